/*
 * Runs DBInitialization and checks INFORMATION_SCHEMA and the sys_object and sys_objectcols
 * registries. It verifies that registered tables and columns are created, altered back to their
 * definition, added when missing, and left alone when unchanged. Every run goes through
 * runDBInitialization, which fails the test if anything printed to System.err contains
 * 'Exception'. withDatabase builds a class loader whose yos.properties names another database; it
 * is used here and by database_contrastTest. All tests share one database and change it in place.
 */
package common.data.db.initialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import common.YosException;
import common.data.Row;
import common.data.Rows;
import common.data.db.DBConnect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DBInitialization against the database of yos.properties, created with schema.sql alone: the
 * registered tables are created by the first run in the test JVM.
 */
public class DBInitializationTest {
	/**
	 * Each table here must have exactly one sys_object row, a PRIMARY index and a unique index on
	 * its unique column.
	 */
	private static final String[] tables = {"sys_datafunction", "sys_remind_config", "sys_remind_configs",
			"sys_site_parameter", "sys_systemapp", "sys_userrequestlog"};
	private static final DBConnect dbConnect = new DBConnect();

	@BeforeClass
	public static void createTables() throws Exception {
		// Every test then runs against the tables this first run created.
		runDBInitialization();
	}

	/**
	 * A class loader of the project's classes that finds first a yos.properties whose
	 * system.db.url ends in database instead of the configured database name.
	 */
	public static ClassLoader withDatabase(String database) throws Exception {
		File directory = Files.createTempDirectory("yos").toFile();
		// Starts from the current settings so the driver and credentials stay the same.
		Properties yosProperties = common.parameter.properties.getYosProperties();
		String url = yosProperties.getProperty("system.db.url");
		// Keeps the URL up to and including its last '/' and appends database, so whatever
		// followed that slash, including parameters, is replaced. Example: passing
		// 'yos_params?useSSL=false' puts those parameters back.
		yosProperties.setProperty("system.db.url", url.substring(0, url.lastIndexOf("/") + 1) + database);
		try (FileOutputStream outputStream = new FileOutputStream(new File(directory, "yos.properties"))) {
			yosProperties.store(outputStream, null);
		}
		// The temporary directory comes first, so its yos.properties is found before the project's
		// copy.
		ArrayList<URL> urls = new ArrayList<>(Arrays.asList(directory.toURI().toURL()));
		// The cast requires the test's own class loader to be a URLClassLoader; its classpath
		// entries follow the temporary directory.
		urls.addAll(Arrays.asList(((URLClassLoader) DBInitializationTest.class.getClassLoader()).getURLs()));
		return new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getSystemClassLoader());
	}

	private static void runDBInitialization() throws Exception {
		// Uses the test's own loader, so the configured database is the target.
		runDBInitialization(DBInitializationTest.class.getClassLoader());
	}

	/**
	 * Runs the program as loaded by loader, which Reflections also scans, and fails on any
	 * exception that it prints.
	 */
	private static void runDBInitialization(ClassLoader loader) throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures System.err during the run so printed exception traces can fail the test.
		System.setErr(new PrintStream(printed, true, "UTF-8"));
		ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
		// The context class loader is switched so that code finding classes or resources through
		// it sees loader, then restored in finally.
		Thread.currentThread().setContextClassLoader(loader);
		try {
			// Loaded by name through loader, so the copy of DBInitialization that loader supplies
			// is the one that runs.
			loader.loadClass(DBInitialization.class.getName()).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		} finally {
			// Restored in finally so a failing run does not leave later tests with the capture in
			// place.
			System.setErr(err);
			Thread.currentThread().setContextClassLoader(contextLoader);
		}
		// The captured text is the failure message, so any printed trace appears in the test
		// report.
		assertFalse(printed.toString("UTF-8"), printed.toString("UTF-8").contains("Exception"));
	}

	private static Rows column(String table_name, String column_name) throws YosException {
		// CHARACTER_MAXIMUM_LENGTH is read as text through getString, for example '500'.
		return dbConnect.runSqlQuery("select CHARACTER_MAXIMUM_LENGTH as length from INFORMATION_SCHEMA.COLUMNS where TABLE_SCHEMA=? and TABLE_NAME=? and COLUMN_NAME=?",
				dbConnect.getDBName(), table_name, column_name);
	}

	private static Row recorded(String table_name, String column_name) throws YosException {
		// get(0) throws if the column has no record.
		return dbConnect.runSqlQuery("select * from sys_objectcols where table_name=? and column_name=?", table_name, column_name).get(0);
	}

	private static boolean hasIndex(String table_name, String index_name) throws YosException {
		// Index names are looked up in the same schema that getDBName derives from the URL.
		return dbConnect.runSqlQuery("select INDEX_NAME from INFORMATION_SCHEMA.STATISTICS where TABLE_SCHEMA=? and TABLE_NAME=? and INDEX_NAME=?",
				dbConnect.getDBName(), table_name, index_name).isNotEmpty();
	}

	@Test
	public void createsAndRecordsEveryRegisteredTable() throws Exception {
		for (String table : tables) {
			// The registry is matched exactly by name, so exactly one row is required.
			Rows sys_object = dbConnect.runSqlQuery("select * from sys_object where table_name=?", table);
			assertEquals(table, 1, sys_object.size());
			// An empty status is required; a null status also reads as an empty string through
			// getString.
			assertEquals("", sys_object.get(0).getString("status"));
			String uniquecolumnname = sys_object.get(0).getString("uniquecolumnname");
			assertTrue(table, hasIndex(table, "PRIMARY"));
			// Unique indexes are expected to be named after the unique column plus '_uindex'.
			assertTrue(table, hasIndex(table, uniquecolumnname + "_uindex"));
			Rows physical = dbConnect.runSqlQuery("select COLUMN_NAME as column_name from INFORMATION_SCHEMA.COLUMNS where TABLE_SCHEMA=? and TABLE_NAME=?", dbConnect.getDBName(), table);
			// Only records with a null status count as registered. keySet equality ignores order
			// but requires the same names on both sides.
			Rows registered = dbConnect.runSqlQuery("select column_name from sys_objectcols where table_name=? and status is null", table);
			assertEquals(table, registered.toRowsMap("column_name").keySet(), physical.toRowsMap("column_name").keySet());
		}
		// functionname also carries a unique index of its own besides the unique ID column.
		assertTrue(hasIndex("sys_datafunction", "functionname_uindex"));
		// remarks must physically be varchar of length 500.
		assertEquals("500", column("sys_datafunction", "remarks").get(0).getString("length"));
		// The table comment must be set from its definition.
		assertEquals("系统函数注册表", dbConnect.runSqlQuery("select TABLE_COMMENT as c from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA=? and TABLE_NAME='sys_datafunction'", dbConnect.getDBName()).get(0).getString("c"));
	}

	@Test
	public void unchangedTablesAreLeftAsTheyAre() throws Exception {
		// Marks every table with a known changedate; a run that rewrote any registry row would
		// change it, and none may differ afterwards.
		dbConnect.runSqlUpdate("update sys_object set changedate='2000-01-01 00:00:00'");
		runDBInitialization();
		assertTrue(dbConnect.runSqlQuery("select table_name from sys_object where changedate<>'2000-01-01 00:00:00'").isEmpty());
	}

	@Test
	public void changedColumnsAreAlteredBack() throws Exception {
		// Shrinks remarks to 20 in both the record and the table, so the two agree with each other
		// but not with the definition.
		dbConnect.runSqlUpdate("update sys_objectcols set numeric_precision=20 where table_name='sys_datafunction' and column_name='remarks'");
		dbConnect.runSqlUpdate("alter table sys_datafunction modify remarks varchar(20)");
		// Does the same for uniqueness: clears the flag and drops the index.
		dbConnect.runSqlUpdate("update sys_objectcols set uniqued=0 where table_name='sys_datafunction' and column_name='functionname'");
		dbConnect.runSqlUpdate("drop index functionname_uindex on sys_datafunction");
		runDBInitialization();
		// The run must restore length 500 in the table and precision 500 in the record.
		assertEquals("500", column("sys_datafunction", "remarks").get(0).getString("length"));
		assertEquals(500, (int) recorded("sys_datafunction", "remarks").getInteger("numeric_precision"));
		// Both the index and the uniqued flag must come back.
		assertTrue(hasIndex("sys_datafunction", "functionname_uindex"));
		assertTrue(recorded("sys_datafunction", "functionname").getBoolean("uniqued"));
	}

	@Test
	public void newColumnsAreAdded() throws Exception {
		// Removes the column from both the registry and the table, so the run meets it as new.
		dbConnect.runSqlUpdate("delete from sys_objectcols where table_name='sys_systemapp' and column_name='apppath_index'");
		dbConnect.runSqlUpdate("alter table sys_systemapp drop column apppath_index");
		runDBInitialization();
		// The column must be recreated at length 500 with a fresh record whose status is empty.
		assertEquals("500", column("sys_systemapp", "apppath_index").get(0).getString("length"));
		assertEquals("", recorded("sys_systemapp", "apppath_index").getString("status"));
	}

	@Test
	public void urlParametersAreNotTakenForTheDatabaseName() throws Exception {
		// A fresh database holding empty copies of just the two registry tables.
		dbConnect.runSqlUpdate(new ArrayList<>(Arrays.asList("drop database if exists yos_params", "create database yos_params",
				"create table yos_params.sys_object like sys_object", "create table yos_params.sys_objectcols like sys_objectcols")));
		// The database name here carries a query string, which getDBName must strip so
		// INFORMATION_SCHEMA lookups use yos_params.
		ClassLoader loader = withDatabase("yos_params?useSSL=false");
		try {
			// The first run fills yos_params from an empty registry.
			runDBInitialization(loader);
			dbConnect.runSqlUpdate("update yos_params.sys_objectcols set numeric_precision=20 where table_name='sys_datafunction' and column_name='remarks'");
			// The second run is expected to restore precision 500 in the tampered record.
			runDBInitialization(loader);
			assertEquals(500, (int) dbConnect.runSqlQuery("select numeric_precision from yos_params.sys_objectcols where table_name='sys_datafunction' and column_name='remarks'").get(0).getInteger("numeric_precision"));
		} finally {
			// Dropped in finally so a failed assertion does not leave the database behind.
			dbConnect.runSqlUpdate("drop database yos_params");
		}
	}
}
