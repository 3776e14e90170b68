/*
 * Defines the system app registry table with the key systemappid, a smallint flag for choosing
 * files from the media center that defaults to 0, and a 500-character home page path.
 */
package objectregister;

import common.data.db.initialization.base.YosObject;
import common.data.db.initialization.base.YosObjectCol;

import java.util.ArrayList;

public class sys_systemapp implements YosObject{
	@Override
	public String table_comment() {
		return "系统应用注册表";
	}
	@Override
	public UniqueCol uniquecolumn() {
		return new UniqueCol("systemappid","应用id");
	}

	@Override
	public ArrayList <YosObjectCol> table_cols(){
		ArrayList <YosObjectCol> arrayList=new ArrayList <YosObjectCol>();
		arrayList.add(new SmallIntCol("selectfileinattachment","是否允许从媒体中心选择文件",0));
		arrayList.add(new VarcharCol("apppath_index","首页路径", 500));
		return arrayList;
	}
}
