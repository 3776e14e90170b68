/*
 * Query results as a list of rows, with grouping into a RowsMap and removal of columns from every
 * row.
 */
package common.data;

import java.util.ArrayList;

/**
 * 查询结果的行集合
 */
public class Rows extends ArrayList<Row> {

	/**
	 * 按关键字段分组，关键字段的值直接相连作为key，组内保持行的顺序
	 */
	public RowsMap toRowsMap(String... keyfields) {
		RowsMap rowsMap = new RowsMap();
		for (Row row : this) {
			// Key parts are joined with no separator, so keys ('ab','c') and ('a','bc') both give
			// 'abc' and fall into one group.
			StringBuilder key = new StringBuilder();
			for (String keyfield : keyfields) {
				key.append(row.getString(keyfield));
			}
			// A RowsMap is a LinkedHashMap, so groups keep the order of their first row.
			rowsMap.computeIfAbsent(key.toString(), k -> new Rows()).add(row);
		}
		return rowsMap;
	}

	public void removeColumn(String[] fieldnames) {
		for (Row row : this) {
			for (String fieldname : fieldnames) {
				row.remove(fieldname);
			}
		}
	}

	public boolean isNotEmpty() {
		return !isEmpty();
	}
}
