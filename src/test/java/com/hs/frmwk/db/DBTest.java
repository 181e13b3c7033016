/*
 * Tests the database framework against in-memory H2 and HSQLDB databases: connection pools, the
 * BWDBHelper query, update, transaction and bean calls, stored procedures, BWPagination and
 * BWXmlMapper. All tests share the static pool registry of BWDBHelperFactory. A test that adds a
 * pool removes it in a finally block, so a later check of the pool count is not thrown off. Each
 * helper taken from the factory is closed in finally, so its connection goes back to the pool even
 * when an assertion fails.
 */
package com.hs.frmwk.db;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import org.junit.Test;

import com.hs.frmwk.adk.util.xml.BWXmlMapper;

/**
 * Pools from dbconfig.xml, BWDBHelper, BWPagination, BWXmlMapper on the default pool's H2.
 */
public class DBTest
{
	/**
	 * Prefix of the registry keys. A pool is added and fetched by its bare name ("dbcp"), but
	 * getPoolInfo, doesExist and removePool take the prefixed key.
	 */
	static final String PRE = "com.hs.bf.db.pool.";

	/**
	 * Row bean filled by setMBean. Columns ID, NAME and KIND map to these fields by name.
	 */
	public static class Item extends BWDBBean
	{
		public int id;
		public String name;
		public char kind;
	}

	/**
	 * Builds a pool description with fixed settings: vendor oracle, one initial and at most two
	 * connections, and a DUAL validation query.
	 */
	static BWPoolInfo poolInfo(String name, String impl, String driver, String url, String user, String pwd)
	{
		Properties p = new Properties();
		p.setProperty("name", name);
		p.setProperty("impl", impl);
		p.setProperty("driver", driver);
		p.setProperty("url", url);
		p.setProperty("user", user);
		p.setProperty("password", pwd);
		p.setProperty("vendor", "oracle");
		p.setProperty("initconn", "1");
		p.setProperty("maxconn", "2");
		p.setProperty("validationquery", "SELECT 1 FROM DUAL");
		return new BWPoolInfo(p);
	}

	/**
	 * Opens a helper on the named pool and returns the int in the first column of the first row.
	 * The test fails if the query gives no row. The helper is closed in finally.
	 */
	static int count(String poolName, String sql) throws Exception
	{
		BWDBHelper h = BWDBHelperFactory.getBWDBHelper(poolName, "DBTest");
		try {
			h.executeQuery(sql);
			assertTrue(h.next());
			return h.getRSInt(1);
		} finally {
			h.close();
		}
	}

	@Test
	public void poolsFromDbConfig() throws Exception
	{
		BWDBHelper h = BWDBHelperFactory.getBWDBHelper();
		h.executeQuery("SELECT 7 FROM DUAL");
		assertTrue(h.next());
		assertEquals(7, h.getRSInt(1));
		h.close();
		assertEquals(1, count("bpm", "SELECT 1 FROM DUAL"));

		// Count taken before this test adds its three pools; the later checks expect pools + 3.
		int pools = BWDBHelperFactory.getPoolInfoList().size();
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections, so the
		// dbcp, int and wl pools all reach one database.
		String url = "jdbc:h2:mem:pools;DB_CLOSE_DELAY=-1;MODE=Oracle";
		// The wl pool below is given empty driver, URL, user and password, so it can only reach
		// this database through these weblogic.pool.wl.* properties. They must be set before that
		// addPool call.
		System.setProperty("weblogic.pool.wl.url", url);
		System.setProperty("weblogic.pool.wl.user", "sa");
		System.setProperty("weblogic.pool.wl.password", "pw");
		BWPoolInfo given = poolInfo("dbcp", BWConnectionPoolDbcpImpl.class.getName(), "org.h2.Driver", url, "sa", "pw");
		BWDBHelperFactory.addPool(given);
		BWDBHelperFactory.addPool(poolInfo("int", BWConnectionPoolInternalImpl.class.getName(), "org.h2.Driver", url, "sa", "pw"));
		BWDBHelperFactory.addPool(poolInfo("wl", BWConnectionPoolWLImpl.class.getName(), "", "", "", ""));
		for (String name : Arrays.asList("dbcp", "int", "wl"))
			assertEquals(name, 1, count(name, "SELECT 1 FROM DUAL"));
		// A second pool under a name already registered must throw.
		try {
			BWDBHelperFactory.addPool(poolInfo("int", BWConnectionPoolInternalImpl.class.getName(), "org.h2.Driver", url, "sa", "pw"));
			fail("same pool twice");
		} catch (Exception expected) {
		}

		// the caller's info keeps its password; only the copy handed out is blanked
		assertEquals("", BWDBHelperFactory.getPoolInfo(PRE + "dbcp").getString("password"));
		assertEquals("pw", given.getString("password"));
		assertEquals(pools + 3, BWDBHelperFactory.getPoolInfoList().size());
		ByteArrayOutputStream dump = new ByteArrayOutputStream();
		BWDBHelperFactory.dumpPoolInfo(new PrintStream(dump, true));
		assertTrue(dump.toString().contains("Total Pool count: " + (pools + 3)));
		assertTrue(dump.toString().contains("Pool: bpm"));

		// Removal and existence checks use the prefixed key.
		BWDBHelperFactory.removePool(PRE + "dbcp");
		assertFalse(BWDBHelperFactory.doesExist(PRE + "dbcp"));
		// Takes a connection from the int pool and returns it unclosed to the pool, so that reload
		// is what must close it.
		BWDBHelper freed = BWDBHelperFactory.getBWDBHelper("int");
		Connection pooled = freed.getConnection();
		freed.close();
		BWDBHelperFactory.reload();
		// the old pools' connections are closed, not left open
		assertTrue(pooled.isClosed());
		// After reload only the configured pools remain: the added pools are gone and the list
		// holds one entry.
		assertFalse(BWDBHelperFactory.doesExist(PRE + "int"));
		assertEquals(1, BWDBHelperFactory.getPoolInfoList().size());
		assertEquals(1, count("bpm", "SELECT 1 FROM DUAL"));
	}

	@Test
	public void internalPoolRecoversWhenAClosedConnectionCannotBeReplaced() throws Exception
	{
		// This connection keeps mem:gone alive. The pool's URL adds IFEXISTS=TRUE, so once the
		// database is shut down the pool cannot create a fresh one.
		Connection db = DriverManager.getConnection("jdbc:h2:mem:gone", "sa", "pw");
		BWPoolInfo info = poolInfo("gone", BWConnectionPoolInternalImpl.class.getName(), "org.h2.Driver",
			"jdbc:h2:mem:gone;IFEXISTS=TRUE", "sa", "pw");
		// One slot, so a slot still held by the failed attempt would block the count below.
		info.setString("maxconn", "1");
		BWDBHelperFactory.addPool(info);
		try {
			BWDBHelper h = BWDBHelperFactory.getBWDBHelper("gone");
			// SHUTDOWN closes the database and every connection to it, including the one now back
			// in the pool.
			h.executeUpdate("SHUTDOWN");
			h.close();
			try {
				BWDBHelperFactory.getBWDBHelper("gone");
				fail("the database is gone");
			} catch (SQLException expected) {
			}
			// Reopening without IFEXISTS creates the database again. The pool can connect only if
			// the failed attempt freed its slot.
			db = DriverManager.getConnection("jdbc:h2:mem:gone", "sa", "pw");
			// the failed replacement did not keep the pool's only slot
			assertEquals(1, count("gone", "SELECT 1 FROM DUAL"));
		} finally {
			// Closing a connection that SHUTDOWN already closed is a no-op in JDBC.
			db.close();
			BWDBHelperFactory.removePool(PRE + "gone");
		}
	}

	@Test
	public void helperQueriesUpdatesTransactionsBeans() throws Exception
	{
		BWDBHelper h = BWDBHelperFactory.getBWDBHelper();
		try {
			h.executeUpdate("CREATE TABLE BWT_ITEM (ID INT PRIMARY KEY, NAME VARCHAR(20))");
			h.setPreparedSQL("INSERT INTO BWT_ITEM VALUES (?, ?)");
			h.setInt(1, 1);
			h.setString(2, "one");
			assertEquals(1, h.executeUpdate());
			// The first insert is committed. The second is undone by the rollback, so COUNT(*) is
			// 1, which shows the helper does not auto-commit.
			h.commit();
			assertEquals(1, h.executeUpdate("INSERT INTO BWT_ITEM VALUES (2, 'two')"));
			h.rollback();
			h.executeQuery("SELECT COUNT(*) FROM BWT_ITEM");
			assertTrue(h.next());
			assertEquals(1, h.getRSInt(1));

			// From here on getBWResultSet returns rows as Item beans.
			h.setMBean(Item.class);
			h.setPreparedSQL("SELECT ID, NAME FROM BWT_ITEM WHERE ID = ?");
			h.setInt(1, 1);
			h.executeQuery();
			BWResultSet rs = h.getBWResultSet();
			assertEquals(1, rs.getRowCount());
			assertTrue(rs.next());
			Item item = (Item)rs.getBean();
			assertEquals(1, item.id);
			assertEquals("one", item.name);

			// an SQL error other than a lost connection reaches the caller
			try {
				h.executeQuery("SELECT ID FROM BWT_NO_SUCH_TABLE");
				fail("missing table");
			} catch (SQLException expected) {
			}
		} finally {
			h.close();
		}
	}

	@Test
	public void procedureWithOutParameters() throws Exception
	{
		// HSQLDB with Oracle syntax runs the CREATE PROCEDURE ... BEGIN ATOMIC form used below.
		// User SA has an empty password.
		BWDBHelperFactory.addPool(poolInfo("hsql", BWConnectionPoolInternalImpl.class.getName(),
			"org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:proc;sql.syntax_ora=true", "SA", ""));
		BWDBHelper h = BWDBHelperFactory.getBWDBHelper("hsql");
		try {
			h.executeUpdate("CREATE PROCEDURE BWT_GREET(IN P_NAME VARCHAR(20), OUT P_MSG VARCHAR(40), OUT P_LEN INT)"
				+ " BEGIN ATOMIC SET P_MSG = 'Hello ' || P_NAME; SET P_LEN = CHAR_LENGTH(P_NAME); END");
			// Values and directions are parallel vectors: 1 marks IN and 2 marks OUT. An OUT slot
			// holds a placeholder of its type ("" for a string, 0 for an int). The result keeps
			// the IN value and fills each OUT slot: for "Ann" this gives "Hello Ann" and
			// CHAR_LENGTH 3.
			Vector params = new Vector(Arrays.asList("Ann", "", Integer.valueOf(0)));
			Vector dirs = new Vector(Arrays.asList(Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(2)));
			assertEquals(Arrays.asList("Ann", "Hello Ann", Integer.valueOf(3)), h.executeProcedure("BWT_GREET", params, dirs));
			// a null string out parameter comes back as null
			h.executeUpdate("CREATE PROCEDURE BWT_NONE(OUT P_MSG VARCHAR(40)) BEGIN ATOMIC SET P_MSG = NULL; END");
			assertEquals(Arrays.asList((Object)null), h.executeProcedure("BWT_NONE", new Vector(Arrays.asList("")), new Vector(Arrays.asList(Integer.valueOf(2)))));

			// an empty string leaves a char field at its default
			h.setMBean(Item.class);
			// KIND is an empty string for a char field. Row count 1 shows that the mapping kept
			// the row instead of failing.
			h.executeQuery("SELECT 1 AS ID, '' AS KIND FROM DUAL");
			assertEquals(1, h.getBWResultSet().getRowCount());
		} finally {
			h.close();
			BWDBHelperFactory.removePool(PRE + "hsql");
		}
	}

	@Test
	public void paginationWithSearchFilter() throws Exception
	{
		BWDBHelper h = BWDBHelperFactory.getBWDBHelper();
		try {
			h.executeUpdate("CREATE TABLE BWT_PAGE (ID INT, NAME VARCHAR(20))");
			// Rows with IDs 1 to 7 in order.
			for (int i = 1; i <= 7; i++)
				h.executeUpdate("INSERT INTO BWT_PAGE VALUES (" + i + ", 'n" + i + "')");
			h.setMBean(Item.class);
			h.executeQuery("SELECT ID, NAME FROM BWT_PAGE ORDER BY ID");
			BWPagination pg = new BWPagination();
			pg.setData(h.getBWResultSet());
			pg.setPageSize(3);
			// The filter keeps odd IDs, so 1, 3, 5 and 7 give 4 records. With page size 3 that
			// makes two pages: 1, 3, 5 and then 7.
			pg.search(new BWSearchFilter() {
				HashMap filters = new HashMap();
				public void addFilter(String fieldName, String operator, Object value) { filters.put(fieldName, value); }
				public HashMap getFilters() { return filters; }
				public boolean accept(Object item) { return ((Item)item).id % 2 == 1; }
			});
			assertEquals(4, pg.getRecordCount());
			assertEquals(2, pg.getPageCount());
			StringBuffer page1 = new StringBuffer();
			// Stops after three rows or when next reports no more, whichever comes first.
			for (int i = 0; i < 3 && pg.next(); i++)
				page1.append(((Item)pg.getBean()).id);
			assertEquals("135", page1.toString());
			pg.setCurrentPage(2);
			assertTrue(pg.next());
			assertEquals(7, ((Item)pg.getBean()).id);
			assertFalse(pg.next());
			// a new page size keeps the page starts at the rows' own positions
			pg.setPageSize(2);
			pg.setCurrentPage(2);
			assertTrue(pg.next());
			assertEquals(5, ((Item)pg.getBean()).id);
		} finally {
			h.close();
		}
	}

	@Test
	public void xmlMapperWritesRecordset() throws Exception
	{
		BWDBHelper h = BWDBHelperFactory.getBWDBHelper();
		try {
			h.executeUpdate("CREATE TABLE BWT_XML (ID INT, NAME VARCHAR(20))");
			h.executeUpdate("INSERT INTO BWT_XML VALUES (1, 'a<b&c')");
			h.executeUpdate("INSERT INTO BWT_XML VALUES (2, NULL)");
			StringWriter out = new StringWriter();
			new BWXmlMapper(h.getConnection(), "SELECT ID, NAME FROM BWT_XML ORDER BY ID").serialize(out);
			// A NULL value gives an empty element, and < and & in values are escaped.
			assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<HWRECORDSET NAME=\"HWApprecord\" RECORD=\"HWAPPRECORD\"><HWRECBODY>"
				+ "<HWAPPRECORD><ID>1</ID><NAME>a&lt;b&amp;c</NAME></HWAPPRECORD>"
				+ "<HWAPPRECORD><ID>2</ID><NAME/></HWAPPRECORD></HWRECBODY></HWRECORDSET>", out.toString());

			// a failed query reaches the caller of the stream form, and its statement is closed
			final Connection con = h.getConnection();
			final Statement[] made = new Statement[1];
			// Proxy that forwards every Connection call but records the statement that
			// createStatement returns, so the test can check afterwards that it was closed.
			Connection spy = (Connection)Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {Connection.class}, (p, m, a) -> m.getName().equals("createStatement") ? made[0] = con.createStatement() : m.invoke(con, a));
			try {
				new BWXmlMapper(spy, "SELECT NOPE FROM BWT_XML").serialize(new ByteArrayOutputStream());
				fail("no error");
			} catch (RuntimeException e) {
				assertTrue(made[0].isClosed());
			}
		} finally {
			h.close();
		}
	}
}
