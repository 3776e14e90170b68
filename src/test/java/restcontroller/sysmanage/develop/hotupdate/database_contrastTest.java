/*
 * Builds a second database, yos_online, from copies of four tables, fills both sides with
 * overlapping sys_datafunction rows and the contrast parameters, and starts both servers before
 * any test runs. DBContrast on the local instance is expected to report changed and one-sided rows
 * for each table marked for contrast in yos_online's registry, in contrast_sequence order.
 * compareData is also tested directly on hand-built rows.
 */
package restcontroller.sysmanage.develop.hotupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import common.RestServer;
import common.YosException;
import common.data.Row;
import common.data.Rows;
import common.data.db.DBConnect;
import common.data.db.initialization.DBInitialization;
import common.data.db.initialization.DBInitializationTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import utility.tools.WebRequest;

/**
 * DBContrast between this instance (port 18082, the database of yos.properties) and a second
 * instance of the service (port 18081) on database yos_online, started in a class loader of its
 * own that finds a yos.properties naming yos_online first.
 */
public class database_contrastTest {
	private static final DBConnect dbConnect = new DBConnect();
	private static final String DBContrast = "{\"classname\":\"sysmanage.develop.hotupdate.database_contrast\",\"method\":\"DBContrast\"}";

	@BeforeClass
	public static void startTwoInstances() throws Exception {
		// Ensures the local registry and tables exist before they are copied.
		DBInitialization.main(new String[0]);
		ArrayList<String> sqllist = new ArrayList<>(Arrays.asList("drop database if exists yos_online", "create database yos_online"));
		// Copies only the structure; the data comes in the statements below.
		for (String table : new String[] {"sys_object", "sys_objectcols", "sys_parameter", "sys_datafunction"}) {
			sqllist.add("create table yos_online." + table + " like " + table);
		}
		// The online registry marks sys_datafunction (sequence 1) and then sys_parameter (sequence
		// 2) for contrast, and the assertions rely on that order. Both sides hold the token
		// 'secret'. The rows named 'same' differ only in ID and isused, yet must not be reported;
		// 'changed' differs in sqlstr, and 'onlylocal' and 'onlyonline' exist on one side each.
		sqllist.addAll(Arrays.asList("insert into yos_online.sys_object select * from sys_object",
				"insert into yos_online.sys_objectcols select * from sys_objectcols",
				"insert into yos_online.sys_object (table_name,contrast,contrast_sequence) values ('sys_parameter',1,2)",
				"update yos_online.sys_object set contrast=1,contrast_sequence=1 where table_name='sys_datafunction'",
				"insert into yos_online.sys_parameter values ('system_db_contrast_token','secret')",
				"insert into yos_online.sys_datafunction (sys_datafunctionid,functionname,sqlstr,isused) values (11,'same','select 1',1),(12,'changed','select 2 online',0),(14,'onlyonline','select 4',0)",
				"delete from sys_parameter",
				"insert into sys_parameter values ('system_db_contrast_url','http://localhost:18081'),('system_db_contrast_token','secret')",
				"delete from sys_datafunction",
				"insert into sys_datafunction (sys_datafunctionid,functionname,sqlstr,isused) values (1,'same','select 1',0),(2,'changed','select 2 local',0),(3,'onlylocal','select 3',0)"));
		// Every statement runs before the servers start, each on its own connection.
		dbConnect.runSqlUpdate(sqllist);

		ClassLoader onlineLoader = DBInitializationTest.withDatabase("yos_online");
		// Started by name through the other loader, so that copy of RestServer and the code it
		// calls read yos_online's properties.
		onlineLoader.loadClass("common.RestServer").getMethod("main", String[].class).invoke(null, (Object) new String[] {"18081"});
		RestServer.main(new String[] {"18082"});
	}

	@AfterClass
	public static void dropOnlineDatabase() throws YosException {
		// Removes the second database after all tests.
		dbConnect.runSqlUpdate("drop database yos_online");
	}

	private static String post(String body, String url) throws YosException {
		return new WebRequest().doPost(body, url);
	}

	@Test
	public void listsTheChangedAndOneSidedRows() throws Exception {
		JSONArray tables = JSONObject.parseObject(post(DBContrast, "http://localhost:18082/rest")).getJSONArray("data");
		// Two contrast tables: sys_datafunction with its differences, and sys_parameter, whose
		// status 0 is asserted below.
		assertEquals(2, tables.size());
		TreeSet<String> functionnames = new TreeSet<>();
		for (Object difference : tables.getJSONObject(0).getJSONArray("data")) {
			JSONObject localdata = ((JSONObject) difference).getJSONObject("localdata");
			JSONObject onlinedata = ((JSONObject) difference).getJSONObject("onlinedata");
			// A one-sided difference carries an empty object on the other side, so the name is
			// taken from whichever side is filled.
			functionnames.add(localdata.isEmpty() ? onlinedata.getString("functionname") : localdata.getString("functionname"));
		}
		assertEquals("[changed, onlylocal, onlyonline]", functionnames.toString());
		assertEquals("sys_parameter", tables.getJSONObject(1).getString("table_name"));
		assertEquals(0, tables.getJSONObject(1).getIntValue("status"));
	}

	@Test
	public void wrongTokenOrEmptyParametersAnswerErrors() throws Exception {
		// The online instance refuses a wrong token on /dbcontrast directly.
		assertEquals(0, JSONObject.parseObject(post("{\"contrast_token\":\"guess\"}", "http://localhost:18081/dbcontrast")).getIntValue("code"));
		// Emptying the local token must make DBContrast answer with its parameter error. The token
		// is restored in finally because the other test needs it.
		dbConnect.runSqlUpdate("update sys_parameter set paramvalue='' where paramname='system_db_contrast_token'");
		try {
			assertEquals("数据库差异对比参数设置无效", JSONObject.parseObject(post(DBContrast, "http://localhost:18082/rest")).getString("msg"));
		} finally {
			dbConnect.runSqlUpdate("update sys_parameter set paramvalue='secret' where paramname='system_db_contrast_token'");
		}
	}

	private static Row row(String table_name, String column_name, String column_title, int sequence) {
		Row row = new Row();
		row.put("table_name", table_name);
		row.put("column_name", column_name);
		row.put("column_title", column_title);
		row.put("sequence", sequence);
		// Each row gets a changedate; the online rows drop it below, and the last assertion
		// requires it to be absent from every reported row.
		row.put("changedate", "2026-01-0" + sequence);
		return row;
	}

	@Test
	public void compareDataReportsChangedOnlyOnlineAndOnlyLocalRowsIgnoringExcludedFields() throws Exception {
		Rows localData = new Rows();
		localData.addAll(Arrays.asList(row("t", "same", "title", 1), row("t", "changed", "local title", 1), row("t", "onlylocal", "title", 1)));
		JSONArray onlinedataArray = new JSONArray();
		// With key fields table_name and column_name joined into keys: tsame matches, tchanged
		// matches with a different title, usame exists only online, and tonlylocal exists only
		// locally. sequence differs everywhere but is excluded.
		for (Row online : Arrays.asList(row("t", "same", "title", 2), row("t", "changed", "online title", 2), row("u", "same", "title", 2))) {
			online.remove("changedate");
			onlinedataArray.add(online.toJsonObject());
		}
		JSONArray differences = new JSONArray();
		// Passes the local rows, the online JSON rows, the excluded fields, the key fields, and
		// the array that receives the differences.
		new database_contrast(new JSONObject()).compareData(localData, onlinedataArray, new String[] {"sequence"}, new String[] {"table_name", "column_name"}, differences);

		// Expected order: the changed row first, then the online-only row, then the local-only
		// row.
		assertEquals(3, differences.size());
		JSONObject changed = differences.getJSONObject(0);
		assertEquals("local title", changed.getJSONObject("localdata").getString("column_title"));
		assertEquals("online title", changed.getJSONObject("onlinedata").getString("column_title"));
		assertTrue(differences.getJSONObject(1).getJSONObject("localdata").isEmpty());
		assertEquals("u", differences.getJSONObject(1).getJSONObject("onlinedata").getString("table_name"));
		assertEquals("onlylocal", differences.getJSONObject(2).getJSONObject("localdata").getString("column_name"));
		assertTrue(differences.getJSONObject(2).getJSONObject("onlinedata").isEmpty());
		// Neither the excluded sequence nor the local-only changedate may appear anywhere in the
		// output.
		assertTrue(!differences.toJSONString().contains("changedate") && !differences.toJSONString().contains("sequence"));
	}
}
