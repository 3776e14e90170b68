/*
 * Manages the uniquecolumnmaxid counter stored per table in sys_object. tableIdQuery lists the
 * registered tables, each with one row produced by its stored SQL fragment. initID resets a
 * table's counter to 0 and setID raises it; both then call tableidmapClean and createTableID with
 * the requested table name.
 */
package restcontroller.sysmanage.develop.datamag.uniquecolumnmaxid;

import com.alibaba.fastjson.JSONObject;

import common.Controller;
import common.YosException;
import common.annotation.API;
import common.data.Row;
import common.data.Rows;
import common.data.RowsMap;
import common.data.SQLFactory;

/**
 * 唯一标记点MaxID管理
 */
public class uniquecolumnmaxid extends Controller{

	public uniquecolumnmaxid(JSONObject content) throws YosException {
		super(content);
	}

	@API(title = "数据表ID值查询")
	public String tableIdQuery() throws YosException {
		// Each row's tabledatasql fragment is joined with "union all" so that every table is read
		// in one query.
		Rows sys_objectRows=dbConnect.runSqlQuery(new SQLFactory(this,"数据表ID值查询"));
		StringBuffer sqlbuffer=new StringBuffer();
		for(Row sys_objectRow:sys_objectRows) {
			if(!sqlbuffer.toString().equals("")) {
				sqlbuffer.append(" union all ");
			}
			sqlbuffer.append(sys_objectRow.getString("tabledatasql"));
		}
		// Grouped by table_name so each sys_object row receives the first result row for its own
		// table.
		RowsMap tabledataRows=dbConnect.runSqlQuery(sqlbuffer.toString()).toRowsMap("table_name");
		for(Row sys_objectRow:sys_objectRows) {
			sys_objectRow.put("tabledata", tabledataRows.get(sys_objectRow.getString("table_name")).get(0));
		}
		
		// Removes the raw SQL fragment from the response.
		sys_objectRows.removeColumn(new String[] {"tabledatasql"});
		
		return getSucReturnObject().setData(sys_objectRows).toString();
	}
	
	@API(title="id初始化")
	public String initID() throws YosException {
		String table_name = content.getString("table_name");
		String objecttable_name = getObjectTableName(table_name);
		// An unregistered name skips the update but still reaches the two calls below.
		if(objecttable_name!=null) {
			//单引号转义，防止SQL注入
			String sqltable_name = objecttable_name.replace("'", "''");
			dbConnect.runSqlUpdate("update sys_object set uniquecolumnmaxid=0 where table_name='"+sqltable_name+"'");
		}
		tableidmapClean(table_name);
		createTableID(table_name);
		return getSucReturnObject().toString();
	}
	
	/**
	 * 获取sys_object中登记的表名，未登记时返回null
	 */
	private String getObjectTableName(String table_name) throws YosException {
		if(table_name==null) {
			return null;
		}
		for(Row row:dbConnect.runSqlQuery("select table_name from sys_object")) {
			String name=row.getString("table_name");
			// The match ignores case and returns the stored spelling, so the update's literal
			// equals the registered value exactly.
			if(table_name.equalsIgnoreCase(name)) {
				return name;
			}
		}
		return null;
	}
	
	@API(title="ID值设置")
	public String setID() throws YosException {
		String table_name = content.getString("table_name");
		long addcount = content.getLong("addcount");
		if(addcount<0)
			return getErrReturnObject().setErrMsg("必须为正数").toString();
		if(addcount>0) {
			// The counter rises by one less than addcount, e.g. addcount 5 adds 4, while addcount
			// 0 skips this block and changes nothing.
			addcount=addcount-1;
			String objecttable_name = getObjectTableName(table_name);
			if(objecttable_name!=null) {
				//单引号转义，防止SQL注入
				String sqltable_name = objecttable_name.replace("'", "''");
				dbConnect.runSqlUpdate("update sys_object set uniquecolumnmaxid=uniquecolumnmaxid+"+addcount+" where table_name='"+sqltable_name+"'");
			}
			tableidmapClean(table_name);
			createTableID(table_name);
		}
		return getSucReturnObject().toString();
	}

}
