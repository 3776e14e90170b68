/*
 * Defines a table with the same comment and the same two columns as sys_remind_config; only the
 * key column name, sys_remind_configsid, and its comment differ.
 */
package objectregister;

import common.data.db.initialization.base.YosObject;
import common.data.db.initialization.base.YosObjectCol;

import java.util.ArrayList;

public class sys_remind_configs implements YosObject{
	@Override
	public String table_comment() {
		return "系统提醒设置";
	}
	@Override
	public UniqueCol uniquecolumn() {
		return new UniqueCol("sys_remind_configsid","系统提醒设置_站点ID");
	}

	@Override
	public ArrayList <YosObjectCol> table_cols(){
		ArrayList <YosObjectCol> arrayList=new ArrayList <YosObjectCol>();
		
		arrayList.add(new VarcharCol("wechatservice_systemclient","微信公众号操作端",50));
		
		arrayList.add(new JsonCol("wechatservice_content","微信公众号消息内容"));
		
		return arrayList;
	}
}
