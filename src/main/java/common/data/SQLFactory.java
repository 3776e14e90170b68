/*
 * Loads SQL text from a name.sql resource beside the owner's class and replaces $name$
 * placeholders in place. Parameters must therefore be added before getSQL() is read.
 */
package common.data;

import common.YosException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

/**
 * 读取所属类旁的SQL文本资源(名称.sql)，并以参数替换其中的$参数名$
 */
public class SQLFactory {
	private String sql;

	public SQLFactory(Object owner, String name) throws YosException {
		// Resolved relative to the runtime class of owner, so a subclass looks for the file in its
		// own package.
		InputStream inputStream = owner.getClass().getResourceAsStream(name + ".sql");
		if (inputStream == null) {
			// A missing resource is reported as a YosException naming both the file and the class.
			throw new YosException("SQL resource " + name + " not found beside " + owner.getClass().getName());
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
			sql = reader.lines().collect(Collectors.joining("\n"));
		} catch (Exception e) {
			throw new YosException(e.getMessage());
		}
	}

	/**
	 * 替换$name$，值中的单引号转义为两个单引号
	 */
	public void addParameter(String name, Object value) {
		// Every occurrence is replaced, and a null value becomes the text null. Example: O'Brien
		// is inserted as O''Brien.
		sql = sql.replace("$" + name + "$", String.valueOf(value).replace("'", "''"));
	}

	public String getSQL() {
		return sql;
	}
}
