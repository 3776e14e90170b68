/*
 * Holds one column's definition in protected fields that are read through getters and filled in by
 * classes in this package or by subclasses. Only the change status is private and can be set from
 * outside.
 */
package common.data.db.initialization.base;

/**
 * 表字段定义，由YosObject中的各字段类型类赋值
 */
public class YosObjectCol {
	protected String column_name;
	protected String column_title;
	protected String column_comment;
	protected YosObject.ColumnType column_type;
	protected int numeric_precision;
	protected int numeric_scale;
	/**
	 * Unless set otherwise, a column is nullable, not unique and not data-logged, with an empty
	 * default and sequence 0. Precision and scale start at 0, and the type at null.
	 */
	protected boolean is_nullable = true;
	protected boolean uniqued = false;
	protected boolean savedatalog = false;
	protected String column_default = "";
	protected int sequence = 0;
	/**
	 * Starts as null until setColstatus is called.
	 */
	private YosObject.ChangeStatus colstatus;

	public String getColumn_name() {
		return column_name;
	}

	public String getColumn_title() {
		return column_title;
	}

	public String getColumn_comment() {
		return column_comment;
	}

	public YosObject.ColumnType getColumn_type() {
		return column_type;
	}

	public int getNumeric_precision() {
		return numeric_precision;
	}

	public int getNumeric_scale() {
		return numeric_scale;
	}

	public boolean getIs_nullable() {
		return is_nullable;
	}

	public boolean getUniqued() {
		return uniqued;
	}

	public boolean getSavedatalog() {
		return savedatalog;
	}

	public String getColumn_default() {
		return column_default;
	}

	public int getSequence() {
		return sequence;
	}

	public YosObject.ChangeStatus getColstatus() {
		return colstatus;
	}

	public void setColstatus(YosObject.ChangeStatus colstatus) {
		this.colstatus = colstatus;
	}
}
