/*
 * Looks up one sys_parameter row by name, using a bound parameter, and returns its paramvalue
 * text. If no row matches, it returns an empty string.
 */
package beans.parameter;

import common.YosException;
import common.data.Rows;
import common.data.db.DBConnect;

/**
 * 系统参数(sys_parameter)
 */
public class Parameter {

	/**
	 * 参数值，未设置时为""
	 */
	public static String get(String paramname) throws YosException {
		Rows rows = new DBConnect().runSqlQuery("select paramvalue from sys_parameter where paramname=?", paramname);
		return rows.isEmpty() ? "" : rows.get(0).getString("paramvalue");
	}
}
