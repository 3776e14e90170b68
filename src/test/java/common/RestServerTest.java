/*
 * Seeds sys_datafunction with IDs 1, 2 and 5, starts one server on port 18080 for the whole class,
 * and posts requests to it. The tests check the ID-counter controllers and createTableID against
 * sys_object.uniquecolumnmaxid. They share one database and the static ID map, so each counter
 * test sets uniquecolumnmaxid itself before acting.
 */
package common;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import common.data.db.DBConnect;
import common.data.db.initialization.DBInitialization;

import org.junit.BeforeClass;
import org.junit.Test;

import utility.tools.WebRequest;

/**
 * The controllers through POST /rest of a RestServer started here, on the database of yos.properties.
 */
public class RestServerTest {
	private static final DBConnect dbConnect = new DBConnect();
	private static final String uniquecolumnmaxid = "sysmanage.develop.datamag.uniquecolumnmaxid.uniquecolumnmaxid";

	@BeforeClass
	public static void startServer() throws Exception {
		// Runs first, so the registered tables and their sys_object rows exist before any seeding.
		DBInitialization.main(new String[0]);
		dbConnect.runSqlUpdate("delete from sys_datafunction");
		// Three rows with a highest ID of 5. The expected maxid 5, count 3 and the later 6 and 7
		// all follow from these rows.
		dbConnect.runSqlUpdate("insert into sys_datafunction (sys_datafunctionid,functionname) values (1,'f1'),(2,'f2'),(5,'f5')");
		// Returns once the server is listening; it keeps serving for the rest of the class.
		RestServer.main(new String[] {"18080"});
	}

	private static JSONObject post(String classname, String method, String content) throws YosException {
		// The body is built by concatenation, so content must already be JSON text.
		String body = "{\"classname\":\"" + classname + "\",\"method\":\"" + method + "\",\"content\":" + content + "}";
		return JSONObject.parseObject(new WebRequest().doPost(body, "http://localhost:18080/rest"));
	}

	private static long counter() throws YosException {
		// Reads the stored counter directly from sys_object.
		return Long.parseLong(dbConnect.runSqlQuery("select uniquecolumnmaxid from sys_object where table_name='sys_datafunction'").get(0).getString("uniquecolumnmaxid"));
	}

	@Test
	public void helloWorld() throws Exception {
		// Exact string comparison, which relies on the ordered reply putting code, msg and data in
		// that order.
		assertEquals("{\"code\":1,\"msg\":\"成功\",\"data\":\"HelloWorld\"}",
				new WebRequest().doPost("{\"classname\":\"Test\",\"method\":\"HelloWorld\"}", "http://localhost:18080/rest"));
	}

	@Test
	public void tableIdQueryGivesEachTablesHighestIdAndCount() throws Exception {
		for (Object table : post(uniquecolumnmaxid, "tableIdQuery", "{}").getJSONArray("data")) {
			JSONObject tableObject = (JSONObject) table;
			if (tableObject.getString("table_name").equals("sys_datafunction")) {
				assertEquals(5, tableObject.getJSONObject("tabledata").getIntValue("maxid"));
				assertEquals(3, tableObject.getJSONObject("tabledata").getIntValue("count"));
				return;
			}
		}
		throw new AssertionError("sys_datafunction missing");
	}

	@Test
	public void initIDSetsACounterBehindTheDataToOneMoreThanTheHighestId() throws Exception {
		dbConnect.runSqlUpdate("update sys_object set uniquecolumnmaxid=2 where table_name='sys_datafunction'");
		// Mixed-case table name. With the counter at 2, behind the highest ID 5, the expected
		// result is 6.
		assertEquals(1, post(uniquecolumnmaxid, "initID", "{\"table_name\":\"SYS_DataFunction\"}").getIntValue("code"));
		assertEquals(6, counter());
	}

	@Test
	public void setIDRaisesACounterAheadOfTheDataByAddcount() throws Exception {
		dbConnect.runSqlUpdate("update sys_object set uniquecolumnmaxid=100 where table_name='sys_datafunction'");
		// With the counter at 100, ahead of the data, adding 10 gives 110.
		assertEquals(1, post(uniquecolumnmaxid, "setID", "{\"table_name\":\"sys_datafunction\",\"addcount\":10}").getIntValue("code"));
		assertEquals(110, counter());
		JSONObject negative = post(uniquecolumnmaxid, "setID", "{\"table_name\":\"sys_datafunction\",\"addcount\":-1}");
		assertEquals(0, negative.getIntValue("code"));
		assertEquals("必须为正数", negative.getString("msg"));
		// A rejected negative addcount must leave the counter unchanged.
		assertEquals(110, counter());
	}

	@Test
	public void createTableIDCountsOnFromItsMap() throws Exception {
		Controller controller = new Controller(new JSONObject());
		// Clears the shared map so the first call seeds from the database: max(0, 5) + 1 = 6.
		controller.tableidmapClean("sys_datafunction");
		dbConnect.runSqlUpdate("update sys_object set uniquecolumnmaxid=0 where table_name='sys_datafunction'");
		assertEquals(6, controller.createTableID("sys_datafunction"));
		dbConnect.runSqlUpdate("update sys_object set uniquecolumnmaxid=0 where table_name='sys_datafunction'");
		// Despite the reset column and the different case, this call counts on from the map entry
		// 6, returns 7 and writes 7 back.
		assertEquals(7, controller.createTableID("Sys_Datafunction"));
		assertEquals(7, counter());
	}

	@Test
	public void unknownTablesClassesAndMethodsWithoutAPIAnswerErrors() throws Exception {
		// Each case must come back as a code 0 reply rather than an HTTP failure.
		assertEquals(0, post(uniquecolumnmaxid, "initID", "{\"table_name\":\"no_such_table\"}").getIntValue("code"));
		assertEquals(0, post("NoSuchController", "HelloWorld", "{}").getIntValue("code"));
		assertEquals(0, post("sysmanage.develop.hotupdate.database_contrast", "queryDBContrast", "{}").getIntValue("code"));
	}
}
