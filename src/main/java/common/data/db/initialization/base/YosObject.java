/*
 * Describes database tables in code. Each table class implements this interface to supply a table
 * comment, its unique ID column and an ordered list of further columns. The nested column classes
 * each fix one ColumnType and, for most types, a numeric_precision, then copy constructor
 * arguments into fields inherited from YosObjectCol. Short constructors set only the name, the
 * title and a comment equal to the title, so nullability, uniqueness, savedatalog, default and
 * sequence keep their inherited values. The longest constructor of each class sets those as well.
 * Constructors store every argument as given, with no checks.
 */
package common.data.db.initialization.base;

import java.util.ArrayList;

/**
 * 数据库表定义类的父接口
 */
public interface YosObject {
	public enum ChangeStatus{
		A,
		C
	}
	/**
	 * Every constructor of a column class assigns the same one of these constants, so the class
	 * alone decides the type; UniqueCol also uses bigint.
	 */
	public enum ColumnType{
		//数据库列的类型
		varchar,
		decimal,
		integer,
		bigint,
		smallint,
		date,
		datetime,
		text,
		longtext,
		json
	}
	
	/**
	 * Each shown implementation returns a fixed literal, so repeated calls give equal strings.
	 */
	public String table_comment();
	
	/**
	 * Every implementation builds a new UniqueCol on each call and does not include it in
	 * table_cols().
	 */
	public UniqueCol uniquecolumn();
	
	/**
	 * Each shown implementation builds a new ArrayList on every call and adds columns in a fixed
	 * order, so a caller can change the returned list without changing what the next call returns.
	 */
	public ArrayList <YosObjectCol> table_cols();
	
	/**
	 * Unlike the other column classes, the title is fixed to 数据ID whatever the caller passes; only
	 * the name and the comment come from the arguments.
	 */
	public static class UniqueCol extends YosObjectCol{
		/**
		 * 表的唯一标识列
		 */
		public UniqueCol(String column_name,String column_comment) {
			this.column_name=column_name;
			this.column_title="数据ID";
			this.column_comment=column_comment;
			// Precision 19 is the digit count of the largest signed 64-bit value,
			// 9223372036854775807.
			this.column_type=ColumnType.bigint;
			this.numeric_precision=19;
			// Unique and not-nullable are set unconditionally, so every UniqueCol is a required
			// unique column.
			this.uniqued=true;
			this.is_nullable=false;
			// The default is the text "1", not a number; column_default holds a String in every
			// class here.
			this.column_default="1";
		}
	}
	
	/**
	 * Precision 5 is the digit count of 32767, the largest smallint value.
	 */
	public static class SmallIntCol extends YosObjectCol{
		/**
		 * Leaves is_nullable, uniqued, savedatalog, column_default and sequence untouched, so they
		 * keep whatever YosObjectCol gives them.
		 */
		public SmallIntCol(String column_name,String column_title) {
			this.column_name=column_name;
			this.column_title=column_title;
			this.column_comment=column_title;
			this.column_type=ColumnType.smallint;
			this.numeric_precision=5;
		}
		/**
		 * String.valueOf turns the numeric default into text; for example, 0 is stored as "0",
		 * which is what sys_datafunction passes for isused.
		 */
		public SmallIntCol(String column_name,String column_title,long column_default) {
			this.column_name=column_name;
			this.column_title=column_title;
			this.column_comment=column_title;
			this.column_type=ColumnType.smallint;
			this.numeric_precision=5;
			this.column_default=String.valueOf(column_default);
		}
		/**
		 * This is the only SmallIntCol constructor that takes a comment separate from the title
		 * and also sets the flags and the sequence.
		 */
		public SmallIntCol(String column_name,String column_title,String column_comment
				,boolean is_nullable,boolean uniqued,boolean savedatalog
				,long column_default,int sequence) {
			this.column_name=column_name;
			this.column_title=column_title;
			this.column_comment=column_comment;
			this.column_type=ColumnType.smallint;
			this.numeric_precision=5;
			this.is_nullable=is_nullable;
			this.uniqued=uniqued;
			this.savedatalog=savedatalog;
			this.column_default=String.valueOf(column_default);
			this.sequence=sequence;
		}
	};
	
	/**
	 * Precision 10 is the digit count of 2147483647, the largest integer value. The three
	 * constructor forms mirror those of SmallIntCol.
	 */
	public static class IntCol extends YosObjectCol{
		public IntCol(String column_name,String column_title) {
			this.column_name=column_name;
			this.column_title=column_title;
			this.column_comment=column_title;
			this.column_type=ColumnType.integer;
			this.numeric_precision=10;
		}
		public IntCol(String column_name,String column_title,long column_default) {
			this.column_name=column_name;
			this.column_title=column_title;
			this.column_comment=column_title;
			this.column_type=ColumnType.integer;
			this.numeric_precision=10;
			this.column_default=String.valueOf(column_default);
		}
		public IntCol(String column_name,String column_title,String column_comment
				,boolean is_nullable,boolean uniqued,boolean savedatalog
				,long column_default,int sequence) {
			this.column_name=column_name;
			this.column_title=column_title;
			this.column_comment=column_comment;
			this.column_type=ColumnType.integer;
			this.numeric_precision=10;
			this.is_nullable=is_nullable;
			this.uniqued=uniqued;
			this.savedatalog=savedatalog;
			this.column_default=String.valueOf(column_default);
			this.sequence=sequence;
		}
	};
	/**
	 * Same three constructor forms as IntCol, but with precision 19, the digit count of the
	 * largest bigint; this is the type UniqueCol also uses.
	 */
	public static class BigIntCol extends YosObjectCol{
		public BigIntCol(String column_name,String column_title) {
			
			this.column_name=column_name;
			this.column_title=column_title;
			this.column_comment=column_title;
			this.column_type=ColumnType.bigint;
			this.numeric_precision=19;
		}
		public BigIntCol(String column_name,String column_title,long column_default) {
			
			this.column_name=column_name;
			this.column_title=column_title;
			this.column_comment=column_title;
			this.column_type=ColumnType.bigint;
			this.numeric_precision=19;
			this.column_default=String.valueOf(column_default);
		}
		public BigIntCol(String column_name,String column_title,String column_comment
				,boolean is_nullable,boolean uniqued,boolean savedatalog
				,long column_default,int sequence) {
			
			this.column_name=column_name;
			this.column_title=column_title;
			this.column_comment=column_comment;
			this.column_type=ColumnType.bigint;
			this.numeric_precision=19;
			this.is_nullable=is_nullable;
			this.uniqued=uniqued;
			this.savedatalog=savedatalog;
			this.column_default=String.valueOf(column_default);
			this.sequence=sequence;
		}
	};
	
	/**
	 * Precision and scale come from the caller in every constructor; for example, precision 10
	 * with scale 2 describes values up to 99999999.99.
	 */
	public static class DecimalCol extends YosObjectCol{
		public DecimalCol(String column_name,String column_title
				,int numeric_precision,int numeric_scale) {
			this.column_name=column_name;
			this.column_title=column_title;
			this.column_comment=column_title;
			this.column_type=ColumnType.decimal;
			this.numeric_precision=numeric_precision;
			this.numeric_scale=numeric_scale;
		}
		public DecimalCol(String column_name,String column_title
				,int numeric_precision,int numeric_scale
				,long column_default) {
			this.column_name=column_name;
			this.column_title=column_title;
			this.column_comment=column_title;
			this.column_type=ColumnType.decimal;
			this.numeric_precision=numeric_precision;
			this.numeric_scale=numeric_scale;
			this.column_default=String.valueOf(column_default);
		}
		/**
		 * This full form has no uniqued parameter, so a DecimalCol always keeps the inherited
		 * uniqued value.
		 */
		public DecimalCol(String column_name,String column_title
				,String column_comment,int numeric_precision,int numeric_scale
				,boolean is_nullable
				,boolean savedatalog
				,long column_default,int sequence) {
			this.column_name=column_name;
			this.column_title=column_title;
			this.column_comment=column_comment;
			this.column_type=ColumnType.decimal;
			this.numeric_precision=numeric_precision;
			this.numeric_scale=numeric_scale;
			this.is_nullable=is_nullable;
			this.savedatalog=savedatalog;
			this.column_default=String.valueOf(column_default);
			this.sequence=sequence;
			
		}
		
	}
	
	/**
	 * For varchar, numeric_precision carries the maximum character length, for example 50 for
	 * functionname or 5000 for useragent.
	 */
	public static class VarcharCol extends YosObjectCol{
		public VarcharCol(String column_name,String column_title,int numeric_precision) {
			this.column_name=column_name;
			this.column_title=column_title;
			this.column_comment=column_title;
			this.column_type=ColumnType.varchar;
			this.numeric_precision=numeric_precision;
		}
		public VarcharCol(String column_name,String column_title,String column_comment,int numeric_precision) {
			this.column_name=column_name;
			this.column_title=column_title;
			this.column_comment=column_comment;
			this.column_type=ColumnType.varchar;
			this.numeric_precision=numeric_precision;
		}
		/**
		 * The String default is stored unchanged, so an empty string stays an empty string rather
		 * than becoming null.
		 */
		public VarcharCol(String column_name,String column_title,String column_comment
				,int numeric_precision
				,boolean is_nullable
				,boolean uniqued
				,boolean savedatalog
				,String column_default,int sequence) {
			this.column_name=column_name;
			this.column_title=column_title;
			this.column_comment=column_comment;
			this.column_type=ColumnType.varchar;
			this.numeric_precision=numeric_precision;
			this.is_nullable=is_nullable;
			this.uniqued=uniqued;
			this.savedatalog=savedatalog;
			this.column_default=column_default;
			this.sequence=sequence;
		}
	}
	
	/**
	 * No constructor sets numeric_precision, so text columns keep the inherited value. The full
	 * form has no uniqued parameter.
	 */
	public static class TextCol extends YosObjectCol{
		public TextCol(String column_name,String column_title) {
			this.column_name=column_name;
			this.column_title=column_title;
			this.column_comment=column_title;
			this.column_type=ColumnType.text;
		}
		public TextCol(String column_name,String column_title,String column_comment
				,boolean is_nullable
				,boolean savedatalog,String column_default,int sequence) {
			this.column_name=column_name;
			this.column_title=column_title;
			this.column_comment=column_comment;
			this.column_type=ColumnType.text;
			this.is_nullable=is_nullable;
			this.savedatalog=savedatalog;
			this.column_default=column_default;
			this.sequence=sequence;
		}
	}
	/**
	 * Works like TextCol but with the longtext type, and adds a three-argument form that takes a
	 * separate comment.
	 */
	public static class LongTextCol extends YosObjectCol{
		public LongTextCol(String column_name,String column_title) {
			this.column_name=column_name;
			this.column_title=column_title;
			this.column_comment=column_title;
			this.column_type=ColumnType.longtext;
		}
		public LongTextCol(String column_name,String column_title,String column_comment) {
			this.column_name=column_name;
			this.column_title=column_title;
			this.column_comment=column_comment;
			this.column_type=ColumnType.longtext;
		}
		public LongTextCol(String column_name,String column_title,String column_comment
				,boolean is_nullable
				,boolean savedatalog,String column_default,int sequence) {
			this.column_name=column_name;
			this.column_title=column_title;
			this.column_comment=column_comment;
			this.column_type=ColumnType.longtext;
			this.is_nullable=is_nullable;
			this.savedatalog=savedatalog;
			this.column_default=column_default;
			this.sequence=sequence;
		}
	}
	/**
	 * No constructor takes a default, so column_default is never set for JSON columns;
	 * numeric_precision and uniqued are never set either.
	 */
	public static class JsonCol extends YosObjectCol{
		public JsonCol(String column_name,String column_title) {
			this.column_name=column_name;
			this.column_title=column_title;
			this.column_comment=column_title;
			this.column_type=ColumnType.json;
		}
		public JsonCol(String column_name,String column_title,String column_comment) {
			this.column_name=column_name;
			this.column_title=column_title;
			this.column_comment=column_comment;
			this.column_type=ColumnType.json;
		}
		public JsonCol(String column_name,String column_title,String column_comment
				,boolean is_nullable
				,boolean savedatalog,int sequence) {
			this.column_name=column_name;
			this.column_title=column_title;
			this.column_comment=column_comment;
			this.column_type=ColumnType.json;
			this.is_nullable=is_nullable;
			this.savedatalog=savedatalog;
			this.sequence=sequence;
		}
	}
	/**
	 * Precision is fixed at 19 in both constructors whatever the arguments are; the full form
	 * takes the default as a String.
	 */
	public static class DateTimeCol extends YosObjectCol{
		public DateTimeCol(String column_name,String column_title) {
			this.column_name=column_name;
			this.column_title=column_title;
			this.column_comment=column_title;
			this.column_type=ColumnType.datetime;
			this.numeric_precision=19;
		}
		public DateTimeCol(String column_name,String column_title
				,String column_comment
		,boolean is_nullable
		,boolean savedatalog
		,String column_default
		,int sequence) {
			this.column_name=column_name;
			this.column_title=column_title;
			this.column_comment=column_comment;
			this.column_type=ColumnType.datetime;
			this.numeric_precision=19;
			this.is_nullable=is_nullable;
			this.savedatalog=savedatalog;
			this.column_default=column_default;
			this.sequence=sequence;
		}
	}
	/**
	 * Precision is fixed at 10 in both constructors. The full form takes a String default, which
	 * sys_userrequestlog passes as empty.
	 */
	public static class DateCol extends YosObjectCol{
		public DateCol(String column_name,String column_title) {
			
			this.column_name=column_name;
			this.column_title=column_title;
			this.column_comment=column_title;
			this.column_type=ColumnType.date;
			this.numeric_precision=10;
		}
		public DateCol(String column_name,String column_title
				,String column_comment
				,boolean is_nullable
				,boolean savedatalog
				,String column_default
				,int sequence) {
			
			this.column_name=column_name;
			this.column_title=column_title;
			this.column_comment=column_comment;
			this.column_type=ColumnType.date;
			this.numeric_precision=10;
			this.is_nullable=is_nullable;
			this.savedatalog=savedatalog;
			this.column_default=column_default;
			this.sequence=sequence;
		}
	}
}
