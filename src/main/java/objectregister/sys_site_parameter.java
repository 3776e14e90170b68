/*
 * Defines the site parameter table: a bigint key, sys_site_parameterid, whose comment repeats the
 * fixed UniqueCol title, and one JSON column for the order types that allow repeated items.
 */
package objectregister;

import common.data.db.initialization.base.YosObject;
import common.data.db.initialization.base.YosObjectCol;

import java.util.ArrayList;

public class sys_site_parameter implements YosObject{
	@Override
	public String table_comment() {
		return "站点参数设置";
	}
	@Override
	public UniqueCol uniquecolumn() {
		return new UniqueCol("sys_site_parameterid","数据ID");
	}

	@Override
	public ArrayList <YosObjectCol> table_cols(){
		ArrayList <YosObjectCol> arrayList=new ArrayList <YosObjectCol>();
		arrayList.add(new JsonCol("orderdefaultrepeat","允许重复添加商品的订单类型"));
		return arrayList;
	}
}
