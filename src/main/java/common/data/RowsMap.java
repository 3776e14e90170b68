package common.data;

import java.util.LinkedHashMap;

/**
 * key对应的行集合
 */
public class RowsMap extends LinkedHashMap<String, Rows> {
}
