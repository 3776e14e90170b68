/*
 * Brings the configured database in line with the table definitions declared as YosObject
 * subclasses. SchemaInit first opens the server's INFORMATION_SCHEMA, creates the target database
 * if it is missing, then calls ObjectInit. ObjectInit loads the recorded tables and columns from
 * sys_object and sys_objectcols into two static maps, which getObjectChangeSQL later reads. For
 * each subclass, getObjectChangeSQL queues statements that update those records, and
 * applydbchanges queues the matching create/alter/index DDL. Every statement is collected in one
 * list and sent in a single runSqlUpdate call at the end of ObjectInit.
 */
package common.data.db.initialization;

import common.YosException;
import common.data.Row;
import common.data.Rows;
import common.data.RowsMap;
import common.data.SQLFactory;
import common.data.db.DBConnect;
import common.data.db.initialization.base.YosObject;
import common.data.db.initialization.base.YosObjectCol;
import common.parameter.properties;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import org.reflections.Reflections;

/*
 *
 * 数据库初始化,确认记录系统表的物理状态
 *
 */
public class DBInitialization {

    /**
     * Entry point for running the initialization on its own; the arguments are ignored.
     */
    public static void main(String[] args) throws YosException {
        SchemaInit();
    }

    /**
     * Ensures the database named in system.db.url exists, then always continues to ObjectInit.
     * Errors in the creation step are printed and swallowed, so ObjectInit still runs and reports
     * its own failures through YosException.
     */
    public static void SchemaInit() throws YosException {
        Properties dbProperties = properties.getYosProperties();
        Connection conn = null;
        PreparedStatement statement = null;
        try {
            Class.forName(dbProperties.getProperty("system.db.driver"));
            String url = dbProperties.getProperty("system.db.url");
            int dbnameend = url.contains("?") ? url.indexOf("?") : url.length();
            String dbname = url.substring(url.lastIndexOf("/", dbnameend)+1, dbnameend);
            url = url.substring(0, url.lastIndexOf("/", dbnameend)) + "/INFORMATION_SCHEMA" + url.substring(dbnameend);
            // The connection targets INFORMATION_SCHEMA because the application database may not
            // exist yet and so cannot be connected to.
            conn = DriverManager.getConnection(url, dbProperties.getProperty("system.db.username"), dbProperties.getProperty("system.db.password"));
            /*控制事务不自动提交，并设置事务等级*/
            conn.setAutoCommit(false);
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            boolean havedb = false;
            // The schema name is bound as a parameter, and count(0) always yields one row, aliased
            // count.
            statement = conn.prepareStatement("select count(0)as count from INFORMATION_SCHEMA.SCHEMATA where SCHEMA_NAME=?");
            statement.setString(1, dbname);
            ResultSet resultSet = statement.executeQuery();
            // If no row comes back, havedb stays false and creation is attempted; CREATE DATABASE
            // IF NOT EXISTS makes that harmless.
            if(resultSet.next())
                havedb=resultSet.getLong("count")>0;
            resultSet.close();
            if(!havedb){
                // The name is concatenated into the statement because JDBC placeholders cannot
                // stand for identifiers.
                statement = conn.prepareStatement("CREATE DATABASE IF NOT EXISTS "+dbname+" DEFAULT CHARACTER SET utf8mb4;");
                statement.executeUpdate();
                // An explicit commit is needed because auto-commit was switched off above.
                conn.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                    statement = null;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                if (conn != null) {
                    conn.close();
                    conn = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs only after the INFORMATION_SCHEMA connection is closed; from here on, all database
        // access goes through DBConnect, which uses the application database.
        ObjectInit();
    }


    /**
     * Lowercased table_name mapped to its recorded table_comment. It is filled by ObjectInit and
     * read by getObjectChangeSQL to decide between modifying and adding a table.
     */
    private static HashMap<String, String> sys_tableMap = new HashMap<>();//系统表
    /**
     * Rows of sys_objectcols grouped by table_name; getObjectChangeSQL regroups each table's rows
     * by column_name.
     */
    private static RowsMap sys_table_colsMap = new RowsMap();//系统表字段

    /*系统表初始化*/
    private static void ObjectInit() throws YosException {
        // Reads the recorded structure, discovers every YosObject subclass by reflection, and
        // builds one SQL list from all of them. The maps must be loaded before any
        // getObjectChangeSQL call, because that method compares against them.
        DBConnect dbConnect = new DBConnect();
        //记录当前数据库的表信息跟表字段信息
        Rows tablerows = dbConnect.runSqlQuery("select table_name,table_comment from sys_object ");
        for (Row row : tablerows) {
            // Table names are stored in lowercase.
            sys_tableMap.put(row.getString("table_name").toLowerCase(),row.getString("table_comment"));
        }
        // The whole sys_objectcols table is loaded at once, keyed by table_name exactly as stored.
        sys_table_colsMap = dbConnect.runSqlQuery("select * from sys_objectcols").toRowsMap("table_name");
        //获取所有的对象信息
        Reflections reflections = new Reflections();
        // Each subclass needs a no-argument constructor. A class that cannot be instantiated, or
        // whose comparison throws, is printed and skipped without stopping the others.
        Set<Class<? extends YosObject>> subTypes = reflections.getSubTypesOf(YosObject.class);
        ArrayList<String> sqlist = new ArrayList<>();
        for (Class<? extends YosObject> yosObjectClass : subTypes) {
            try {
                Constructor<? extends YosObject> constructor = yosObjectClass.getDeclaredConstructor();
                getObjectChangeSQL(constructor.newInstance(), sqlist);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Nothing is sent when no class produced a change. Otherwise the record updates and DDL
        // from all classes go in one call, in the order they were appended.
        if(sqlist.size()>0){
            dbConnect.runSqlUpdate(sqlist);
        }
    }

    /**
     * For one object, appends SQL that updates sys_object/sys_objectcols to match its declaration,
     * then delegates the physical table changes to applydbchanges. Statements are only appended to
     * sqlist here, and none are executed.
     */
    private static void getObjectChangeSQL(YosObject yosObject, ArrayList<String> sqlist) throws YosException {
        ArrayList<YosObjectCol> table_cols = yosObject.table_cols();
        /*增加新的对象的唯一主字段*/
        table_cols.add(yosObject.uniquecolumn());
        /*根据表信息以及表字段信息，对数据库进行修改*/
        String table_name = yosObject.getClass().getSimpleName().toLowerCase();
        String table_comment = yosObject.table_comment();
        if(sys_tableMap.containsKey(table_name)){//判断当前表是否存在系统表记录中并且是否存在修改
            // A changed table comment produces the "表修改" statement from SQLFactory, with
            // table_name and table_comment as its parameters.
            if(!(sys_tableMap.get(table_name).equals(table_comment))){
                SQLFactory modifyTable = new SQLFactory(new DBInitialization(),"表修改");
                modifyTable.addParameter("table_name", table_name);
                modifyTable.addParameter("table_comment", table_comment);
                sqlist.add(modifyTable.getSQL());
            }


            // This table's recorded columns keyed by column_name; each key holds a list of rows,
            // of which the first is used.
            RowsMap columnRowsMap = sys_table_colsMap.get(table_name).toRowsMap("column_name");//系统表记录的表对应的信息
            ArrayList<YosObjectCol> changeColList = new ArrayList<>();//记录修改以及增加的字段信息
            /*判断字段是否新增以及修改*/
            for (YosObjectCol yosObjectCol:table_cols){
                // A recorded column is compared field by field; a column with no record is treated
                // as new.
                if(columnRowsMap.containsKey(yosObjectCol.getColumn_name())){
                    Row column = columnRowsMap.get(yosObjectCol.getColumn_name()).get(0);
                    // Everything that 字段修改 records is compared; a change to the type alone does
                    // not mark the column as changed.
                    if(!(yosObjectCol.getColumn_comment().equals(column.getString("column_comment"))&&
                         yosObjectCol.getIs_nullable()==(column.getBoolean("is_nullable")) && yosObjectCol.getColumn_default().equals(column.getString("column_default"))&&
                         yosObjectCol.getColumn_title().equals(column.getString("column_title"))&&
                         yosObjectCol.getNumeric_precision()==column.getInteger("numeric_precision") && yosObjectCol.getNumeric_scale()==column.getInteger("numeric_scale")&&
                         yosObjectCol.getUniqued()==column.getBoolean("uniqued") && yosObjectCol.getSavedatalog()==column.getBoolean("savedatalog"))){
                        // Any mismatch among the compared fields queues the "字段修改" statement with
                        // the object's current values.
                        SQLFactory modifyCol = new SQLFactory(new DBInitialization(),"字段修改");
                        modifyCol.addParameter("table_name", table_name);
                        modifyCol.addParameter("column_name", yosObjectCol.getColumn_name());
                        modifyCol.addParameter("column_title", yosObjectCol.getColumn_title());
                        modifyCol.addParameter("column_default", yosObjectCol.getColumn_default());
                        modifyCol.addParameter("numeric_precision", yosObjectCol.getNumeric_precision());
                        modifyCol.addParameter("numeric_scale", yosObjectCol.getNumeric_scale());
                        modifyCol.addParameter("column_comment", yosObjectCol.getColumn_comment());
                        // Booleans are passed to the SQL templates as 1/0.
                        modifyCol.addParameter("is_nullable", yosObjectCol.getIs_nullable()?1:0);
                        modifyCol.addParameter("savedatalog", yosObjectCol.getSavedatalog()?1:0);
                        modifyCol.addParameter("uniqued", yosObjectCol.getUniqued()?1:0);
                        sqlist.add(modifyCol.getSQL());
                        // Status C together with membership in changeColList is what makes
                        // applydbchanges emit the DDL for this column.
                        yosObjectCol.setColstatus(YosObject.ChangeStatus.C);
                        changeColList.add(yosObjectCol);
                    }
                }else{
                    /*新增字段信息*/
                    SQLFactory insertCol = new SQLFactory(new DBInitialization(),"字段新增");
                    // A new column record also carries column_type and sequence, which the modify
                    // statement does not pass.
                    insertCol.addParameter("table_name", table_name);
                    insertCol.addParameter("column_name", yosObjectCol.getColumn_name());
                    insertCol.addParameter("column_title", yosObjectCol.getColumn_title());
                    insertCol.addParameter("column_default", yosObjectCol.getColumn_default());
                    insertCol.addParameter("numeric_precision", yosObjectCol.getNumeric_precision());
                    insertCol.addParameter("numeric_scale", yosObjectCol.getNumeric_scale());
                    insertCol.addParameter("column_type",yosObjectCol.getColumn_type());
                    insertCol.addParameter("column_comment", yosObjectCol.getColumn_comment());
                    insertCol.addParameter("is_nullable",yosObjectCol.getIs_nullable()?1:0);
                    insertCol.addParameter("savedatalog", yosObjectCol.getSavedatalog()?1:0);
                    insertCol.addParameter("uniqued",yosObjectCol.getUniqued()?1:0);
                    insertCol.addParameter("sequence",yosObjectCol.getSequence());
                    sqlist.add(insertCol.getSQL());
                    // Status A marks a column that is missing from the records. applydbchanges
                    // still chooses add or modify from the live schema, not from this status.
                    yosObjectCol.setColstatus(YosObject.ChangeStatus.A);
                    changeColList.add(yosObjectCol);
                }
            }
            /*表或字段有修改时对结构进行处理*/
            if(!sys_tableMap.get(table_name).equals(table_comment)||!changeColList.isEmpty())
                   applydbchanges(yosObject,YosObject.ChangeStatus.C, changeColList,sqlist);
        }else{//若本地原始结构未记录该表且该表结构未记录，则增加该表
            // A table with no sys_object record gets the "表新增" record, one "字段新增" record per
            // column including the unique column, and a full create table.
            if(!sys_tableMap.containsKey(table_name)){
                /*获取sql*/
                SQLFactory insertTable = new SQLFactory(new DBInitialization(), "表新增");
                insertTable.addParameter("table_name", table_name);
                insertTable.addParameter("table_comment", table_comment);
                // The unique column's name is passed to the table record as uniquecolumnname.
                insertTable.addParameter("uniquecolumnname",yosObject.uniquecolumn().getColumn_name());
                sqlist.add(insertTable.getSQL());
                for (YosObjectCol yosObjectCol:table_cols){
                    /*新增字段信息*/
                    SQLFactory insertCol = new SQLFactory(new DBInitialization(),"字段新增");
                    insertCol.addParameter("table_name", table_name);
                    insertCol.addParameter("column_name", yosObjectCol.getColumn_name());
                    insertCol.addParameter("column_title", yosObjectCol.getColumn_title());
                    insertCol.addParameter("column_default", yosObjectCol.getColumn_default());
                    insertCol.addParameter("numeric_precision", yosObjectCol.getNumeric_precision());
                    insertCol.addParameter("numeric_scale", yosObjectCol.getNumeric_scale());
                    insertCol.addParameter("column_type",yosObjectCol.getColumn_type());
                    insertCol.addParameter("column_comment", yosObjectCol.getColumn_comment());
                    insertCol.addParameter("is_nullable",yosObjectCol.getIs_nullable()?1:0);
                    insertCol.addParameter("savedatalog", yosObjectCol.getSavedatalog()?1:0);
                    insertCol.addParameter("uniqued",yosObjectCol.getUniqued()?1:0);
                    insertCol.addParameter("sequence",yosObjectCol.getSequence());
                    sqlist.add(insertCol.getSQL());
                }
                // The full column list is passed; in the A branch, applydbchanges does not read
                // colstatus, so it is left unset here.
                applydbchanges(yosObject,YosObject.ChangeStatus.A, table_cols,sqlist);
            }
        }
    }
    /**
     * Appends physical DDL for one table and then record-reset statements. It queries
     * INFORMATION_SCHEMA immediately, but the queued statements run later, so every check reflects
     * the database before this run's changes.
     */
    private static void applydbchanges(YosObject yosObject,YosObject.ChangeStatus tablestatus,ArrayList<YosObjectCol> yosObjectCollist,ArrayList<String> sqllist) throws YosException {
        DBConnect dbConnect = new DBConnect();
        // Unlike getObjectChangeSQL, the class's simple name is used here without lowercasing.
        String table_name = yosObject.getClass().getSimpleName();
        String table_comment = yosObject.table_comment();
        switch (tablestatus){
            case C:
                // Whenever a recorded table has any change, the table comment is re-issued, even
                // if only columns differ.
                sqllist.add("alter table "+table_name+" comment '"+table_comment+"';");
                for(YosObjectCol yosObjectCol:yosObjectCollist){
                    YosObject.ChangeStatus colstatus = yosObjectCol.getColstatus();
                    String column_name = yosObjectCol.getColumn_name();
                    String column_type = yosObjectCol.getColumn_type().toString();
                    int numeric_precision = yosObjectCol.getNumeric_precision();
                    int numeric_scale = yosObjectCol.getNumeric_scale();
                    String column_default = yosObjectCol.getColumn_default();
                    boolean is_nullable = yosObjectCol.getIs_nullable();
                    String column_comment = yosObjectCol.getColumn_comment();
                    boolean uniqued = yosObjectCol.getUniqued();
                    //索引名称
                    String oldindexname = table_name+"_"+column_name+"_uindex";
                    String indexname = column_name+"_uindex";
                    //查询数据库是否存在对应的索引
                    boolean isallreadyhaveoldindex = dbConnect.runSqlQuery("select INDEX_NAME from INFORMATION_SCHEMA.STATISTICS where TABLE_SCHEMA=? and TABLE_NAME=? and INDEX_NAME=?",dbConnect.getDBName(),table_name,oldindexname).isNotEmpty();
                    boolean isallreadyhaveindex = dbConnect.runSqlQuery("select INDEX_NAME from INFORMATION_SCHEMA.STATISTICS where TABLE_SCHEMA=? and TABLE_NAME=? and INDEX_NAME=?",dbConnect.getDBName(),table_name,indexname).isNotEmpty();
                    String type = getColumn_type(column_type, numeric_precision, numeric_scale);
                    /*检测字段是否已经存在*/
                    boolean isallreadycolhave = !dbConnect.runSqlQuery("SELECT * FROM INFORMATION_SCHEMA.`COLUMNS` WHERE TABLE_SCHEMA = '"+dbConnect.getDBName()+"' and TABLE_NAME='"+table_name+"' and COLUMN_NAME='"+column_name+"'").isEmpty();
                    switch (colstatus){
                        case A :
                        case C :
                            if(isallreadycolhave)
                                sqllist.add("alter table "+table_name+" modify "+ column_name+" "+type+(column_default.equals("")?" ":" default '"+column_default+"' ")+(is_nullable?"null":"not null")+" comment '"+column_comment+"';");
                            else
                                sqllist.add("alter table "+table_name+" add "+ column_name+" "+ type+(column_default.equals("")?" ":" default '"+column_default+"' ")+(is_nullable?"null":"not null")+" comment '"+column_comment+"';");
                            //处理唯一、索引信息
                            if(uniqued && !isallreadyhaveindex){
                                // A unique index is created only under the current name. When the
                                // column is not unique, the current-name index is dropped, and
                                // only when that one is absent is an old-name index dropped.
                                sqllist.add("create unique index "+indexname+" on "+ table_name+" ("+column_name+");");
                            }else if(!uniqued && isallreadyhaveindex){
                                sqllist.add("drop index "+indexname+" on "+table_name+";");
                            }else if(!uniqued && isallreadyhaveoldindex){
                                sqllist.add("drop index "+oldindexname+" on "+table_name+";");
                            }
                            break;
                    }
                }
                break;
            case A:
                // Builds a single create table statement with every column inline, followed by the
                // table comment.
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("create table ").append(table_name);
                stringBuffer.append("(");
                for(YosObjectCol yosObjectCol:yosObjectCollist){
                    String column_name = yosObjectCol.getColumn_name();
                    String column_type = yosObjectCol.getColumn_type().toString();
                    int numeric_precision = yosObjectCol.getNumeric_precision();
                    int numeric_scale = yosObjectCol.getNumeric_scale();
                    String column_default = yosObjectCol.getColumn_default();
                    boolean is_nullable = yosObjectCol.getIs_nullable();
                    String column_comment = yosObjectCol.getColumn_comment();
                    String type = getColumn_type(column_type, numeric_precision, numeric_scale);
                    // Each column definition ends with a comma, including the last one.
                    stringBuffer.append(column_name+" "+type+(column_default.equals("")?" ":" default '"+column_default+"' ")+(is_nullable?"null":"not null")+" comment '"+column_comment+"',");
                }
                // Removes the last column's trailing comma. The list always contains at least the
                // unique column appended in getObjectChangeSQL, so the removed character is a
                // comma.
                stringBuffer.replace(stringBuffer.length()-1,stringBuffer.length(),"");
                stringBuffer.append(")");
                stringBuffer.append("comment '"+table_comment+"';");
                sqllist.add(stringBuffer.toString());
                /*获取绑定的索引信息*/
                for(YosObjectCol yosObjectCol:yosObjectCollist){
                    String column_name = yosObjectCol.getColumn_name();
                    boolean uniqued = yosObjectCol.getUniqued();
                    //索引名称
                    String oldindexname = table_name+"_"+column_name+"_uindex";
                    String indexname = column_name+"_uindex";
                    //查询数据库是否存在对应的索引
                    boolean isallreadyhaveoldindex = dbConnect.runSqlQuery("select INDEX_NAME from INFORMATION_SCHEMA.STATISTICS where TABLE_SCHEMA=? and TABLE_NAME=? and INDEX_NAME=?",dbConnect.getDBName(),table_name,oldindexname).isNotEmpty();
                    boolean isallreadyhaveindex = dbConnect.runSqlQuery("select INDEX_NAME from INFORMATION_SCHEMA.STATISTICS where TABLE_SCHEMA=? and TABLE_NAME=? and INDEX_NAME=?",dbConnect.getDBName(),table_name,indexname).isNotEmpty();
                    if(uniqued && !isallreadyhaveindex){
                        sqllist.add("create unique index "+indexname+" on "+ table_name+" ("+column_name+");");
                    }else if(!uniqued && isallreadyhaveindex){
                        sqllist.add("drop index "+indexname+" on "+table_name+";");
                    }else if(!uniqued && isallreadyhaveoldindex){
                        sqllist.add("drop index "+oldindexname+" on "+table_name+";");
                    }
                }
                break;
        }
        // Queued after the DDL, so the records' status is cleared and changedate stamped only
        // after this table's structural statements in the batch.
        sqllist.add("update sys_object set status=null,changedate=now() where table_name='"+table_name+"'");
        sqllist.add("update sys_objectcols set status=null where table_name='"+table_name+"'");
        /*判断是否有设置主键，若无则进行设置*/
        if(dbConnect.runSqlQuery("select *from INFORMATION_SCHEMA.KEY_COLUMN_USAGE where TABLE_SCHEMA='"+dbConnect.getDBName()+"' and TABLE_NAME='"+table_name+"' and CONSTRAINT_NAME='PRIMARY'").isEmpty()){
            String uniquecolumnname = yosObject.uniquecolumn().getColumn_name();
            // An empty unique column name means no primary key is added.
            if(!uniquecolumnname.equalsIgnoreCase("")){
                sqllist.add("alter table "+table_name+" add constraint "+table_name +"_pk primary key ("+uniquecolumnname+");");
            }
        }
    }

    /**
     * Only varchar and decimal take a size. For example, ("varchar", 50, 0) gives "varchar(50)"
     * and ("decimal", 12, 2) gives "decimal(12,2)"; any other type, such as "int", is returned
     * unchanged and ignores both numbers.
     */
    private static String getColumn_type(String column_type,int numeric_precision,int numeric_scale){
        if(column_type.equals("varchar"))
            return column_type+"("+numeric_precision+")";
        else if(column_type.equals("decimal"))
            return column_type+"("+numeric_precision+","+numeric_scale+")";
        return column_type;
    }
}
