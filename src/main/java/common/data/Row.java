/*
 * One result row as an insertion-ordered map from column label to value, with readers that return
 * text, booleans and integers.
 */
package common.data;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;

/**
 * 一行数据：字段名对应字段值
 */
public class Row extends LinkedHashMap<String, Object> {

	/**
	 * 字段值的文本，null或不存在的字段为""
	 */
	public String getString(String fieldname) {
		Object value = get(fieldname);
		return value == null ? "" : value.toString();
	}

	/**
	 * 数据库中的1/0
	 */
	public boolean getBoolean(String fieldname) {
		String value = getString(fieldname);
		// '1' or 'true' in any case reads as true; null, absent or anything else reads as false.
		return value.equals("1") || value.equalsIgnoreCase("true");
	}

	public Integer getInteger(String fieldname) {
		Object value = get(fieldname);
		// Numbers are truncated by intValue(). Other values are parsed from their text, so a null
		// or missing field throws NumberFormatException.
		return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(getString(fieldname));
	}

	public JSONObject toJsonObject() {
		return new JSONObject(new LinkedHashMap<String, Object>(this));
	}
}
