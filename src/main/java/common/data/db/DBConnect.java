/*
 * Runs SQL over a new JDBC connection for each call, with settings read afresh from yos.properties
 * each time. Nothing is pooled or kept open, and each statement takes effect under JDBC's default
 * auto-commit. Queries return Rows keyed by column label, with date and time values converted to
 * text. Every SQLException becomes a YosException with the failing SQL appended.
 */
package common.data.db;

import common.YosException;
import common.data.Row;
import common.data.Rows;
import common.data.SQLFactory;
import common.parameter.properties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

/**
 * 按yos.properties连接数据库，执行查询与更新
 */
public class DBConnect {

	private Connection getConnection() throws YosException {
		Properties dbProperties = properties.getYosProperties();
		try {
			// Loads the driver class named by system.db.driver before asking DriverManager for a
			// connection.
			Class.forName(dbProperties.getProperty("system.db.driver"));
			return DriverManager.getConnection(dbProperties.getProperty("system.db.url"), dbProperties.getProperty("system.db.username"), dbProperties.getProperty("system.db.password"));
		} catch (ClassNotFoundException | SQLException e) {
			throw new YosException(e.getMessage());
		}
	}

	/**
	 * 数据库名称：连接地址参数(?之后)之前、最后一个/之后的部分
	 */
	public String getDBName() throws YosException {
		String url = properties.getYosProperties().getProperty("system.db.url").split("\\?")[0];
		return url.substring(url.lastIndexOf("/") + 1);
	}

	public Rows runSqlQuery(String sql, Object... params) throws YosException {
		Rows rows = new Rows();
		// The connection, statement and result set close at the end of this block even on failure,
		// so every value is copied into rows first.
		try (Connection conn = getConnection(); PreparedStatement statement = prepare(conn, sql, params);
				ResultSet resultSet = statement.executeQuery()) {
			ResultSetMetaData metaData = resultSet.getMetaData();
			while (resultSet.next()) {
				Row row = new Row();
				// JDBC column indexes start at 1.
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					Object value = resultSet.getObject(i);
					// 日期时间取数据库的文本形式，与对方JSON导出的值可直接比较
					if (value instanceof Date || value instanceof Temporal) {
						value = resultSet.getString(i);
					}
					// Keyed by label, so an alias such as maxid becomes the key; when two columns
					// share a label, the later one overwrites the earlier.
					row.put(metaData.getColumnLabel(i), value);
				}
				rows.add(row);
			}
		} catch (SQLException e) {
			throw new YosException(e.getMessage() + ": " + sql);
		}
		return rows;
	}

	public Rows runSqlQuery(SQLFactory sqlFactory) throws YosException {
		// The SQL already has its values substituted, so it runs with no bound parameters.
		return runSqlQuery(sqlFactory.getSQL());
	}

	public void runSqlUpdate(String sql, Object... params) throws YosException {
		try (Connection conn = getConnection(); PreparedStatement statement = prepare(conn, sql, params)) {
			statement.executeUpdate();
		} catch (SQLException e) {
			throw new YosException(e.getMessage() + ": " + sql);
		}
	}

	/**
	 * 依次执行全部语句
	 */
	public void runSqlUpdate(ArrayList<String> sqllist) throws YosException {
		for (String sql : sqllist) {
			// Each statement runs on its own connection. A failure stops the loop, and statements
			// that already ran stay applied.
			runSqlUpdate(sql);
		}
	}

	/**
	 * params依次填入sql中的?
	 */
	private PreparedStatement prepare(Connection conn, String sql, Object[] params) throws SQLException {
		PreparedStatement statement = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			// PreparedStatement parameter indexes start at 1, so params[0] fills the first ?.
			statement.setObject(i + 1, params[i]);
		}
		return statement;
	}
}
