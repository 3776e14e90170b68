/*
 * Base class for the REST controllers. It holds the request content and a DBConnect, and builds
 * JSON replies through ReturnObject. It also hands out per-table IDs: createTableID keeps the last
 * ID of each table in a static map that every instance shares. That map is seeded once from
 * sys_object and the table's own data, and each new ID is written back to sys_object.
 * tableidmapClean drops a table's entry, so the next createTableID call re-seeds it from the
 * database.
 */
package common;

import com.alibaba.fastjson.JSONObject;

import common.data.Row;
import common.data.Rows;
import common.data.RowsMap;
import common.data.db.DBConnect;

import java.util.HashMap;

/**
 * REST控制器的父类
 */
public class Controller {
	//各表当前已分配的ID，key为小写表名
	private static final HashMap<String, Long> tableidmap = new HashMap<>();

	protected JSONObject content;
	protected DBConnect dbConnect = new DBConnect();

	public Controller(JSONObject content) throws YosException {
		this.content = content;
	}

	/**
	 * 返回信息：toString()即返回给调用方的JSON
	 */
	public static class ReturnObject {
		/**
		 * Created with ordered=true, so toString() emits code, msg and data in insertion order;
		 * the HelloWorld test compares that exact string.
		 */
		private final JSONObject returnObject = new JSONObject(true);

		private ReturnObject(int code, String msg) {
			returnObject.put("code", code);
			returnObject.put("msg", msg);
		}

		public ReturnObject setData(Object data) {
			returnObject.put("data", data);
			return this;
		}

		public ReturnObject setErrMsg(String errmsg) {
			returnObject.put("msg", errmsg);
			return this;
		}

		@Override
		public String toString() {
			return returnObject.toJSONString();
		}
	}

	public static ReturnObject getSucReturnObject() {
		return new ReturnObject(1, "成功");
	}

	public static ReturnObject getErrReturnObject() {
		// Code 0 marks failure, and msg stays empty until setErrMsg fills it.
		return new ReturnObject(0, "");
	}

	/**
	 * 生成表的下一个ID：首次取sys_object.uniquecolumnmaxid与表中唯一字段最大值的较大者加1，之后在此基础上递增，并写回uniquecolumnmaxid
	 */
	public long createTableID(String table_name) throws YosException {
		// The whole read, increment and write-back runs under the map's lock, so concurrent
		// callers in this JVM cannot receive the same ID.
		synchronized (tableidmap) {
			// The map key is lowercased and sys_object is matched with lower() on both sides, so
			// 'Sys_Datafunction' and 'sys_datafunction' share one counter.
			Long id = tableidmap.get(table_name.toLowerCase());
			Rows sys_objectRows = dbConnect.runSqlQuery("select table_name,uniquecolumnname,uniquecolumnmaxid from sys_object where lower(table_name)=lower(?)", table_name);
			if (sys_objectRows.isEmpty()) {
				throw new YosException("表" + table_name + "未在sys_object中登记");
			}
			Row sys_objectRow = sys_objectRows.get(0);
			String objecttable_name = sys_objectRow.getString("table_name");
			// Seeding happens only when the map has no entry. Later calls ignore the stored
			// uniquecolumnmaxid: with the map at 6 and the column reset to 0, the next ID is still
			// 7.
			if (id == null) {
				Row maxidRow = dbConnect.runSqlQuery("select ifnull(max(" + sys_objectRow.getString("uniquecolumnname") + "),0) as maxid from " + objecttable_name).get(0);
				// Example: uniquecolumnmaxid 0 and a highest existing ID of 5 give 5, so the first
				// ID returned is 6.
				id = Math.max(Long.parseLong(sys_objectRow.getString("uniquecolumnmaxid")), Long.parseLong(maxidRow.getString("maxid")));
			}
			id = id + 1;
			// Written back under the table_name spelling stored in sys_object, not the caller's
			// spelling.
			dbConnect.runSqlUpdate("update sys_object set uniquecolumnmaxid=? where table_name=?", id, objecttable_name);
			tableidmap.put(table_name.toLowerCase(), id);
			return id;
		}
	}

	public void tableidmapClean(String table_name) {
		synchronized (tableidmap) {
			tableidmap.remove(table_name.toLowerCase());
		}
	}

	/**
	 * 表的物理字段，key为column_name
	 */
	public RowsMap getTableColumns(String table_name) throws YosException {
		// The resulting map is keyed by column name, so callers can test whether a column
		// physically exists.
		return dbConnect.runSqlQuery("select COLUMN_NAME as column_name from INFORMATION_SCHEMA.COLUMNS where TABLE_SCHEMA=? and TABLE_NAME=?", dbConnect.getDBName(), table_name).toRowsMap("column_name");
	}

	public String getuniquecolumnname(String table_name) throws YosException {
		Rows rows = dbConnect.runSqlQuery("select uniquecolumnname from sys_object where table_name=?", table_name);
		// Returns an empty string when the table has no sys_object row.
		return rows.isEmpty() ? "" : rows.get(0).getString("uniquecolumnname");
	}
}
