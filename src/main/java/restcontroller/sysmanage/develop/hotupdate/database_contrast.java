/*
 * Compares configuration tables in this database with those of a remote system. queryDBContrast
 * exports every sys_object table flagged contrast=1, in contrast_sequence order, as objects
 * holding table_name, table_comment, sequence and the table's rows without audit columns.
 * DBContrast posts a token to the configured remote URL and reads back an array of objects with
 * table_name, table_comment and data. For each table it knows, it chooses the local rows, the
 * columns to ignore and the key columns, then calls compareData. compareData matches rows by key
 * and appends a localdata/onlinedata pair for each row that differs or exists on only one side.
 */
package restcontroller.sysmanage.develop.hotupdate;

import beans.parameter.Parameter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import common.Controller;
import common.YosException;
import common.annotation.API;
import common.data.Row;
import common.data.Rows;
import common.data.RowsMap;

import utility.tools.WebRequest;

/**
 * 数据库差异对比
 */
public class database_contrast extends Controller{
	
	//默认排除字段
	private static String[] default_exclude_fields=new String[] {"createdate","createuserid","createby","changeuserid","changeby","changedate","rowindex"};
	
	public database_contrast(JSONObject content) throws YosException {
		super(content);
	}

	/**
	 * 生成用于远程对比所需JSON数据
	 * @return
	 * @throws YosException 
	 */
	public JSONArray queryDBContrast() throws YosException {
		// Receives one object per flagged table; the query below orders tables by
		// contrast_sequence, so the array keeps that order.
		JSONArray dataArray=new JSONArray();
		
		//数据表
		Rows sys_objects=dbConnect.runSqlQuery("select table_name,table_comment,contrast_sequence from sys_object where contrast=1 order by contrast_sequence");
		
		for(Row sys_object:sys_objects) {
			// Passing true makes fastjson keep insertion order, so each exported object lists
			// table_name, table_comment, sequence and data in that order.
			JSONObject dataObject=new JSONObject(true);
			
			String table_name=sys_object.getString("table_name");
			String table_comment=sys_object.getString("table_comment");
			int sequence=sys_object.getInteger("contrast_sequence");
			
			// The column map and the unique column name decide which ordering the query below can
			// use.
			RowsMap columnsMap=getTableColumns(table_name);
			
			String uniquecolumnname=getuniquecolumnname(table_name);
			
			String sql;
			// The five sys_systemapp child tables are joined to their parents so each row also
			// carries systemapp and systemappname (plus the parent's table column for tablecols);
			// DBContrast keys these tables on systemapp rather than on their id columns.
			if(table_name.equalsIgnoreCase("sys_systemapp_options")) {
				sql="select t1.*,t2.systemapp,t2.systemappname from sys_systemapp_options t1 inner join sys_systemapp t2 on t1.systemappid=t2.systemappid order by optionid";
			}else if(table_name.equalsIgnoreCase("sys_systemapp_tables")) {
				sql="select t1.*,t2.systemapp,t2.systemappname from sys_systemapp_tables t1 inner join sys_systemapp t2 on t1.systemappid=t2.systemappid order by tableid";
			}else if(table_name.equalsIgnoreCase("sys_systemapp_tablecols")) {
				sql="select t1.*,t2.table,t3.systemapp,t3.systemappname from sys_systemapp_tablecols t1 inner join sys_systemapp_tables t2 on t1.tableid=t2.tableid inner join sys_systemapp t3 on t2.systemappid=t3.systemappid order by tablecolid";
			}else if(table_name.equalsIgnoreCase("sys_systemapp_hiddenfield")) {
				sql="select t1.*,t2.systemapp,t2.systemappname from sys_systemapp_hiddenfield t1 inner join sys_systemapp t2 on t1.systemappid=t2.systemappid order by hiddenfieldid";
			}else if(table_name.equalsIgnoreCase("sys_systemapp_wedgits")) {
				// Unlike the other joined queries, this one has no order by, so the database
				// decides the row order.
				sql="select t1.*,t2.systemapp,t2.systemappname from sys_systemapp_wedgits t1 inner join sys_systemapp t2 on t1.systemappid=t2.systemappid";
			}else if(columnsMap.containsKey(uniquecolumnname)) {
				sql="select * from "+table_name+" order by "+uniquecolumnname;
			}else if(columnsMap.containsKey("createdate")) {
				sql="select * from "+table_name+" order by createdate";
			}else if(columnsMap.containsKey("changedate")) {
				sql="select * from "+table_name+" order by changedate";
			}else {
				sql="select * from "+table_name;
			}
			
			Rows rows=dbConnect.runSqlQuery(sql);
			// Audit columns and rowindex are dropped after the query runs, so createdate can still
			// sort rows without being exported.
			rows.removeColumn(default_exclude_fields);
			
			dataObject.put("table_name",table_name);
			dataObject.put("table_comment",table_comment);
			dataObject.put("sequence",sequence);
			dataObject.put("data",rows);
			dataArray.add(dataObject);
		}
		
		return dataArray;
	}
	
	/**
	 * 数据库差异对比调用具体请求方法
	 * @return
	 * @throws YosException
	 */
	@SuppressWarnings("unchecked")
	@API(title="数据库差异对比")
	public String DBContrast() throws YosException {
		String system_db_contrast_url=Parameter.get("system_db_contrast_url");
		String system_db_contrast_token=Parameter.get("system_db_contrast_token");
		
		// Both parameters must be non-empty; otherwise the method returns an error before any
		// request is sent.
		if(system_db_contrast_url.equals("")||system_db_contrast_token.equals("")) {
			return getErrReturnObject().setErrMsg("数据库差异对比参数设置无效").toString();
		}
		
		JSONObject requestObject=new JSONObject();
		requestObject.put("contrast_token",system_db_contrast_token);
		WebRequest webRequest=new WebRequest();
		// The token is the only request field, and the endpoint is the configured URL with
		// /dbcontrast appended.
		String result=webRequest.doPost(requestObject.toString(), system_db_contrast_url+"/dbcontrast");
		// The body must parse as a JSON array whose elements are objects with table_name,
		// table_comment and a data array of row objects, as read below.
		JSONArray resultArray=JSONArray.parseArray(result);
		JSONArray dbContrastArray=new JSONArray();
		
		//获取表字段字典
		RowsMap table_columnsMap=dbConnect.runSqlQuery("select table_name,column_name from sys_objectcols").toRowsMap("table_name");
		
		for(Object resultItem:resultArray) {
			JSONObject resultObject=(JSONObject)resultItem;
			String table_name=resultObject.getString("table_name");
			String table_comment=resultObject.getString("table_comment");
			JSONObject dbContrastObject=new JSONObject();
			
			dbContrastObject.put("table_name", table_name);
			dbContrastObject.put("table_comment", table_comment);
			
			// sys_objectcols, loaded just above, serves as the list of locally known tables; a
			// table missing from it gets status 0 and no data entry.
			if(table_columnsMap.containsKey(table_name)) {
				JSONArray dbContrastdataArray=new JSONArray();
				JSONArray onlinedataArray=resultObject.getJSONArray("data");
				
				// The match on table_name is exact and case-sensitive. Each case picks the local
				// query, the columns ignored during comparison and the key columns that identify a
				// row. A known table without a case here still gets an empty data array.
				switch(table_name) {
					case "sys_object":
						Rows localData=dbConnect.runSqlQuery("select * from "+table_name);
						// E.g. sys_object rows are matched by table_name alone and
						// uniquecolumnmaxid is ignored, so differing counters never count as a
						// change.
						String[] exclude_fields=new String[] {"uniquecolumnmaxid","contrast_sequence","contrast","sequence","status","issystem"};
						String[] keyfields=new String[] {"table_name"};
						compareData(localData,onlinedataArray,exclude_fields,keyfields,dbContrastdataArray);
						break;
					case "sys_objectcols":
						localData=dbConnect.runSqlQuery("select * from "+table_name);
						exclude_fields=new String[] {"sequence","status"};
						keyfields=new String[] {"table_name","column_name"};
						compareData(localData,onlinedataArray,exclude_fields,keyfields,dbContrastdataArray);
						break;
					case "sys_cacheobject":
						localData=dbConnect.runSqlQuery("select * from "+table_name);
						exclude_fields=new String[] {"sys_cacheobjectid"};
						keyfields=new String[] {"table_name"};
						compareData(localData,onlinedataArray,exclude_fields,keyfields,dbContrastdataArray);
						break;
					case "sys_cacheobjectcols":
						localData=dbConnect.runSqlQuery("select * from "+table_name);
						exclude_fields=new String[] {"sys_cacheobjectid","sys_cacheobjectcolsid"};
						keyfields=new String[] {"table_name","column_name"};
						compareData(localData,onlinedataArray,exclude_fields,keyfields,dbContrastdataArray);
						break;
					case "sys_parameter":
						localData=dbConnect.runSqlQuery("select * from "+table_name);
						exclude_fields=new String[] {"sys_parameterid","sequence","paramvalue"};
						keyfields=new String[] {"paramname"};
						compareData(localData,onlinedataArray,exclude_fields,keyfields,dbContrastdataArray);
						break;
					case "sys_datafunction":
						localData=dbConnect.runSqlQuery("select * from "+table_name);
						exclude_fields=new String[] {"sys_datafunctionid","createdate","isused"};
						keyfields=new String[] {"functionname"};
						compareData(localData,onlinedataArray,exclude_fields,keyfields,dbContrastdataArray);
						break;
					case "sys_remind_config":
						localData=dbConnect.runSqlQuery("select * from "+table_name);
						exclude_fields=new String[] {"sys_remind_configid","changeuserid"};
						keyfields=new String[] {"remindname"};
						compareData(localData,onlinedataArray,exclude_fields,keyfields,dbContrastdataArray);
						break;
					case "sys_services":
						localData=dbConnect.runSqlQuery("select * from "+table_name);
						exclude_fields=new String[] {"serviceid","lastruntime","successed","timelong"};
						keyfields=new String[] {"classname"};
						compareData(localData,onlinedataArray,exclude_fields,keyfields,dbContrastdataArray);
						break;
					case "sys_adspace":
						localData=dbConnect.runSqlQuery("select * from "+table_name);
						exclude_fields=new String[] {"sys_adspaceid"};
						// Composite key: a row matches only when both location and systemclient
						// agree.
						keyfields=new String[] {"location","systemclient"};
						compareData(localData,onlinedataArray,exclude_fields,keyfields,dbContrastdataArray);
						break;
					case "sys_coderule":
						localData=dbConnect.runSqlQuery("select * from "+table_name);
						exclude_fields=new String[] {"sys_coderuleid"};
						keyfields=new String[] {"coderuletype"};
						compareData(localData,onlinedataArray,exclude_fields,keyfields,dbContrastdataArray);
						break;
					case "sys_optiontype":
						localData=dbConnect.runSqlQuery("select * from "+table_name);
						exclude_fields=new String[] {"optiontypeid"};
						keyfields=new String[] {"typename"};
						compareData(localData,onlinedataArray,exclude_fields,keyfields,dbContrastdataArray);
						break;
					case "sys_systemtag":
						localData=dbConnect.runSqlQuery("select * from "+table_name);
						exclude_fields=new String[] {"sys_systemtagid"};
						keyfields=new String[] {"ownertable"};
						compareData(localData,onlinedataArray,exclude_fields,keyfields,dbContrastdataArray);
						break;
					case "sys_system":
						localData=dbConnect.runSqlQuery("select * from "+table_name);
						exclude_fields=new String[] {"sequence","iconurl"};
						keyfields=new String[] {"systemid"};
						compareData(localData,onlinedataArray,exclude_fields,keyfields,dbContrastdataArray);
						break;
					case "sys_systemclient":
						localData=dbConnect.runSqlQuery("select * from "+table_name);
						exclude_fields=new String[] {"iconurl"};
						keyfields=new String[] {"systemclientid"};
						compareData(localData,onlinedataArray,exclude_fields,keyfields,dbContrastdataArray);
						break;
					case "sys_systemmodule":
						localData=dbConnect.runSqlQuery("select * from "+table_name);
						exclude_fields=new String[] {"iconurl","iconurl_mainnav","sequence"};
						keyfields=new String[] {"systemmoduleid"};
						compareData(localData,onlinedataArray,exclude_fields,keyfields,dbContrastdataArray);
						break;
					case "sys_systemapp":
						localData=dbConnect.runSqlQuery("select * from "+table_name);
						exclude_fields=new String[] {"iconurl","sequence","siteids","systemappid"};
						keyfields=new String[] {"systemmoduleid","systemapp"};
						compareData(localData,onlinedataArray,exclude_fields,keyfields,dbContrastdataArray);
						break;
					case "sys_systemapp_options":
						// Joined so systemapp can form part of the key, while optionid and
						// systemappid are excluded from the comparison.
						localData=dbConnect.runSqlQuery("select t1.*,t2.systemapp,t2.systemappname from "+table_name+" t1 inner join sys_systemapp t2 on t1.systemappid=t2.systemappid");
						exclude_fields=new String[] {"optionid","siteids","systemappid"};
						keyfields=new String[] {"systemapp","option"};
						compareData(localData,onlinedataArray,exclude_fields,keyfields,dbContrastdataArray);
						break;
					case "sys_systemapp_tables":
						localData=dbConnect.runSqlQuery("select t1.*,t2.systemapp,t2.systemappname from "+table_name+" t1 inner join sys_systemapp t2 on t1.systemappid=t2.systemappid");
						exclude_fields=new String[] {"tableid","siteids","systemappid"};
						keyfields=new String[] {"systemapp","table"};
						compareData(localData,onlinedataArray,exclude_fields,keyfields,dbContrastdataArray);
						break;
					case "sys_systemapp_tablecols":
						// Two joins: tableid resolves the parent table row, whose table column
						// becomes part of the three-part key.
						localData=dbConnect.runSqlQuery("select t1.*,t2.table,t3.systemapp,t3.systemappname from "+table_name+" t1 inner join sys_systemapp_tables t2 on t1.tableid=t2.tableid inner join sys_systemapp t3 on t2.systemappid=t3.systemappid");
						exclude_fields=new String[] {"tableid","tablecolid","sequence"};
						keyfields=new String[] {"systemapp","table","columnname"};
						compareData(localData,onlinedataArray,exclude_fields,keyfields,dbContrastdataArray);
						break;
					case "sys_systemapp_hiddenfield":
						localData=dbConnect.runSqlQuery("select t1.*,t2.systemapp,t2.systemappname from "+table_name+" t1 inner join sys_systemapp t2 on t1.systemappid=t2.systemappid");
						exclude_fields=new String[] {"hiddenfieldid","systemappid"};
						keyfields=new String[] {"systemapp","field"};
						compareData(localData,onlinedataArray,exclude_fields,keyfields,dbContrastdataArray);
						break;
					case "sys_systemapp_wedgits":
						localData=dbConnect.runSqlQuery("select t1.*,t2.systemapp,t2.systemappname from "+table_name+" t1 inner join sys_systemapp t2 on t1.systemappid=t2.systemappid");
						exclude_fields=new String[] {"wedgitid","systemappid"};
						keyfields=new String[] {"systemapp","wedgit"};
						compareData(localData,onlinedataArray,exclude_fields,keyfields,dbContrastdataArray);
						break;
				}
				
				// data holds only the differences compareData found; an empty array means no
				// difference was found for that table.
				dbContrastObject.put("data", dbContrastdataArray);
			}else {
				dbContrastObject.put("status", 0);
			}
			
			dbContrastArray.add(dbContrastObject);
		}
		
		// Entries follow the order of the remote array.
		return getSucReturnObject().setData(dbContrastArray).toString();
		
	}
	
	/**
	 * 开始比对，比出来的不同的将收集到dbContrastdataArray
	 * @param localData   本地数据对象
	 * @param onlinedataArray   在线数据数据
	 * @param exclude_fields    排除的字段
	 * @param keyfields    关键字段
	 * @param dbContrastdataArray   返回的差异结果数组
	 * @throws YosException
	 */
	public void compareData(Rows localData,JSONArray onlinedataArray,String[] exclude_fields,String[] keyfields,JSONArray dbContrastdataArray) throws YosException {
		// Both the default audit columns and the table-specific ones are removed from local rows
		// before indexing, so neither takes part in the field comparison or appears in localdata.
		localData.removeColumn(default_exclude_fields);
		localData.removeColumn(exclude_fields);
		
		//本地数据RowsMap以便后续每条记录循环
		RowsMap localDataRowsMap=localData.toRowsMap(keyfields);
		
		// Each online object is checked against the local row with the same key; local rows still
		// in the map after this loop exist only locally.
		for(Object onlinedata:onlinedataArray) {
			JSONObject onlinedataObject=(JSONObject)onlinedata;
			for(String exclude_field:exclude_fields) {
				// This removes fields from the objects inside onlinedataArray itself.
				onlinedataObject.remove(exclude_field);
			}
			
			// The key is the key field values joined without a separator, e.g. systemapp "sales"
			// and option "list" give "saleslist", and a missing field adds "null". The lookup
			// below finds a row only if toRowsMap(keyfields) builds its keys the same way.
			String keyfieldvalue="";
			for(String keyfield:keyfields) {
				keyfieldvalue+=onlinedataObject.getString(keyfield);
			}
			
			JSONObject localdataObject=new JSONObject();
			boolean isdatachange=false;
			JSONObject dbContrastdataObject=new JSONObject();
			
			if(localDataRowsMap.containsKey(keyfieldvalue)) {
				// Only the first local row with this key is compared.
				Row localdataRow=localDataRowsMap.get(keyfieldvalue).get(0);
				
				//每个字段比较一下是否一样
				for(String fieldname:onlinedataObject.keySet()) {
					// Fields are compared as strings, and only fields present in the online object
					// are checked, so a column found only locally never marks a row as changed.
					// The loop does not stop at the first mismatch.
					if(!localdataRow.getString(fieldname).equals(onlinedataObject.getString(fieldname))) {
						isdatachange=true;
					}
				}
				
				if(isdatachange) {
					// The local row is converted only when a difference exists; unchanged rows are
					// not reported.
					localdataObject=localdataRow.toJsonObject();
				}
			}else {
				// There is no local row with this key, so the row is reported with an empty
				// localdata object.
				isdatachange=true;
			}
			
			// Afterwards the key is removed from the map whether or not a difference was found, so
			// a second online object with the same key is reported as having no local row.
			if(isdatachange) {
				dbContrastdataObject.put("localdata",localdataObject);
				dbContrastdataObject.put("onlinedata",onlinedataObject);
				dbContrastdataArray.add(dbContrastdataObject);
			}
			
			//移除掉对比过的
			localDataRowsMap.remove(keyfieldvalue);
		}
		
		//本地新加的记录
		for(String key:localDataRowsMap.keySet()) {
			// Keys left in the map were never matched by an online object, so each is reported
			// with its first local row and an empty onlinedata object.
			JSONObject dbContrastdataObject=new JSONObject();
			// The Row itself is stored here, not the toJsonObject result used for changed rows.
			dbContrastdataObject.put("localdata", localDataRowsMap.get(key).get(0));
			dbContrastdataObject.put("onlinedata", new JSONObject());
			dbContrastdataArray.add(dbContrastdataObject);
		}
	}
	
}
