/*
 * Logs in once as admin, starts processes whose relevant datum a carries a unique value, and
 * checks HWQueryHelper and HWSessionEx against the database rows those calls read and write. The
 * session from login() is shared by all tests and passed to every engine call. start() creates a
 * process and returns its id. act() reads an activity's state and the current value of a directly
 * from the act and rlvntdata tables through BWDBHelper, so assertions see what the engine stored
 * rather than what it reported.
 */
package com.hs.bf.web.beans;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.frmwk.db.BWDBHelper;
import com.hs.frmwk.db.BWDBHelperFactory;

/**
 * HWQueryHelper and HWSessionEx on the engine stand-in's starting data.
 */
public class EngineSqlTest
{
	/**
	 * Server id passed to startProcess and engineCompleteActivity, and bound as the first
	 * parameter of QUERY_GET_PROCDEF.
	 */
	static final String SVR = "0000000001";
	static String session;

	@BeforeClass
	public static void login() throws Exception
	{
		session = new HWSession().logIn("localhost", 0, "admin", "admin", true);
	}

	static int start(String a) throws Exception
	{
		HWInteger pid = new HWInteger();
		// The value is concatenated into the XML unescaped, so callers pass only letters and
		// digits; the recordset holds one HWRELDATUM named a.
		byte[] vars = ("<HWRECORDSET NAME=\"HWRelData\" RECORD=\"HWRELDATUM\"><HWRECBODY><HWRELDATUM><NAME>a</NAME><VALUE>" + a
			+ "</VALUE></HWRELDATUM></HWRECBODY></HWRECORDSET>").getBytes("UTF-8");
		// pid is an out-parameter that startProcess fills with the new process id, read back on
		// the next line.
		new HWSession().startProcess(session, SVR, 1, "sql test", false, false, 10, 11, "", vars, null, null, null, true, pid);
		return pid.getValue();
	}

	static String act(int pid, int seq) throws Exception
	{
		BWDBHelper h = BWDBHelperFactory.getBWDBHelper();
		try {
			// The query joins state, ':' and the value of a, so a completed activity whose a is 77
			// comes back as "C:77".
			h.setPreparedSQL("select a.state || ':' || r.value from act a, rlvntdata r where a.procid = r.procid and r.rlvntdataname = 'a' and a.procid = ? and a.actseq = ?");
			h.setInt(1, pid);
			h.setInt(2, seq);
			h.executeQuery();
			// Returns null when the process or activity has no row; the finally block closes the
			// helper even if the query throws.
			return h.next() ? h.getRSString(1) : null;
		} finally {
			h.close();
		}
	}

	@Test
	public void queryHelperRunsQueriesThroughTheSqlPipe() throws Exception
	{
		HWQueryHelper q = new HWQueryHelper();
		q.setQuery(HWQueryHelper.QUERY_GET_PROCDEF);
		// Parameters are set by position; QUERY_GET_PROCDEF takes two, and a third index is
		// rejected below.
		q.setString(1, SVR);
		q.setInt(2, 1);
		q.execQuery(session, null);
		assertEquals(1, q.getResult().getRowCount());
		assertEquals("Purchase request", q.getResult().getFieldValueAt(0, "NAME"));

		q.setQuery("select loginid, disporder from member where memberid = ? or name = ?");
		q.setString(1, "0000000102");
		// The quote in O'Brien checks that string parameters are quoted rather than pasted raw
		// into the SQL.
		q.setString(2, "O'Brien");
		q.execQuery(session, "bpm");
		assertEquals("bob", q.getResult().getFieldValueAt(0, "LOGINID"));
		// A null DISPORDER column reads back as an empty string, not null.
		assertEquals("", q.getResult().getFieldValueAt(0, "DISPORDER"));

		// Query number 99 is unknown and index 3 exceeds the two placeholders; both fail at set
		// time with HWQueryHelperException.
		try { q.setQuery(99); fail(); } catch (HWQueryHelperException e) {}
		try { q.setInt(3, 1); fail(); } catch (HWQueryHelperException e) {}
		q.setQuery("select * from no_such_table");
		// A failing SQL statement surfaces as HWException from execQuery.
		try { q.execQuery(session, null); fail(); } catch (HWException e) {}
	}

	@Test
	public void queryHelperQuotesDates() throws Exception
	{
		HWQueryHelper q = new HWQueryHelper();
		// The row comes back only if the bound date is rendered as a quoted literal that compares
		// greater than '2000'.
		q.setQuery("select name from procdef where procdefid = 1 and ? > '2000'");
		q.setDate(1, new Date());
		q.execQuery(session, null);
		assertEquals("Purchase request", q.getResult().getFieldValueAt(0, "NAME"));
	}

	@Test
	public void sessionExSearchesAndCompletes() throws Exception
	{
		// The nanoTime suffix keeps the value unique, so the search can match only this process.
		int pid = start("s" + System.nanoTime());
		// substring(2) drops the one-letter state and the colon, leaving the stored value of a.
		String value = act(pid, 1).substring(2);
		HWSessionEx ex = new HWSessionEx();
		// alice is a member of the Reviewers group, the participant of activity 2
		XMLResultSet rs = ex.SearchWitemByRlvntData(session, null, "1", "0000000101", "a", value);
		assertEquals(1, rs.getRowCount());
		assertEquals(Integer.toString(pid), rs.getFieldValueAt(0, "PROCESSID"));
		assertEquals("2", rs.getFieldValueAt(0, "SEQUENCE"));
		// A value that no process holds finds no work item.
		assertEquals(0, ex.SearchWitemByRlvntData(session, null, "1", "0000000102", "a", value + "x").getRowCount());
		// The process definition id is parsed as a number, so trailing SQL text is rejected with
		// NumberFormatException.
		try { ex.SearchWitemByRlvntData(session, null, "1 or 1=1", "0000000101", "a", value); fail(); } catch (NumberFormatException e) {}

		HWInteger count = new HWInteger();
		// pid matches exactly one procs row, so count must come back as 1; the returned result
		// file is then deleted.
		String path = ex.oleDBSqlProcess(session, "", "update procs set dscpt = 'x' where procid = " + pid, count);
		assertEquals(1, count.getValue());
		new File(path).delete();

		File vars = File.createTempFile("vars", ".xml");
		Files.write(vars.toPath(), ("<HWRECORDSET NAME=\"HWRelData\" RECORD=\"HWRELDATUM\"><HWRECBODY><HWRELDATUM><NAME>a</NAME>"
			+ "<VALUE>77</VALUE></HWRELDATUM></HWRECBODY></HWRECORDSET>").getBytes("UTF-8"));
		// The vars file sets a to 77, so completing activity 1 must leave state C with that value.
		ex.engineCompleteActivity(session, SVR, pid, 1, null, null, null, vars.getPath(), new String[] { "" });
		assertEquals("C:77", act(pid, 1));
		// Completing an activity that is already complete throws HWException.
		try { ex.engineCompleteActivity(session, SVR, pid, 1, null, null, null, null, null); fail(); } catch (HWException e) {}
		vars.delete();
	}

	@Test
	public void sessionExPassesAttachments() throws Exception
	{
		int pid = start("f" + System.nanoTime());
		new HWSessionEx().engineCompleteActivity(session, SVR, pid, 1, null, null, new String[] { "/tmp/x.txt" }, null, null);
		// The attachment path reaches the dispatcher as a FILE element.
		assertTrue(Dispatcher.attachFileNames.contains("<FILE PATH=\"/tmp/x.txt\"/>"));
	}
}
