/*
 * Defines the system reminder settings table: a bigint key, sys_remind_configid, plus a
 * 50-character client column and a JSON message-content column, both built with short
 * constructors.
 */
package objectregister;

import common.data.db.initialization.base.YosObject;
import common.data.db.initialization.base.YosObjectCol;

import java.util.ArrayList;

public class sys_remind_config implements YosObject{
	@Override
	public String table_comment() {
		return "系统提醒设置";
	}
	@Override
	public UniqueCol uniquecolumn() {
		return new UniqueCol("sys_remind_configid","系统提醒设置ID");
	}

	@Override
	public ArrayList <YosObjectCol> table_cols(){
		ArrayList <YosObjectCol> arrayList=new ArrayList <YosObjectCol>();
		
		arrayList.add(new VarcharCol("wechatservice_systemclient","微信公众号操作端",50));
		
		arrayList.add(new JsonCol("wechatservice_content","微信公众号消息内容"));
		
		return arrayList;
	}
}
