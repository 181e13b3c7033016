/*
 * Exercises BPMFunction's static calls after a single init. Each test creates its own process
 * instances from definition 1, changes them through BPMFunction and checks the result either
 * through BPMFunction again or directly in the engine tables with sql. The static info, parsed
 * from the global session that init opens, is the caller's identity in every call, and session is
 * the HWSession passed where a call takes one. Values made unique with System.nanoTime keep
 * repeated runs apart from rows left in the shared tables.
 */
package com.hs.bf.bpm.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.beans.HWString;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.frmwk.db.BWDBHelper;
import com.hs.frmwk.db.BWDBHelperFactory;

/**
 * BPMFunction's static calls as a plug-in makes them, after init with a starting user, on the
 * engine stand-in's starting data (definition 1: activity 1 for admin, 2 for the Reviewers group).
 */
public class BPMFunctionTest
{
	/**
	 * SVR is the server ID the tests write into every svrid column they insert; REVIEWERS is the
	 * member ID that getParticipantID returns for activity 2.
	 */
	static final String SVR = "0000000001", REVIEWERS = "0000000021";
	static HWSessionInfo info = new HWSessionInfo();
	static HWSession session = new HWSessionFactory().newInstance();

	@BeforeClass
	public static void init() throws Exception
	{
		Properties p = new Properties();
		p.setProperty("com.hs.bf.bpm.adtServerIP", "localhost");
		// Port 0 is also the one used by the direct HWSession.logIn in groupsAndParticipants.
		p.setProperty("com.hs.bf.bpm.adtServerPort", "0");
		p.setProperty("com.hs.bf.bpm.adtLoginID", "admin");
		p.setProperty("com.hs.bf.bpm.adtPasswordID", "admin");
		p.setProperty("com.hs.bf.bpm.adtLogLevel", "0");
		BPMFunction.init(p);
		// Parsed once here and shared by every test as the caller's session.
		info.reset(BPMFunction.getGlobalSessionInfoXML());
	}

	/**
	 * Runs one prepared statement with args bound in order from index 1. For a select it returns
	 * column 1 of the first row as a string, or null when there is no row; any other statement is
	 * executed as an update, committed, and gives null.
	 */
	static String sql(String query, Object... args) throws Exception
	{
		BWDBHelper h = BWDBHelperFactory.getBWDBHelper();
		try {
			h.setPreparedSQL(query);
			for (int i = 0; i < args.length; i++) h.setObject(i + 1, args[i]);
			// Only a lowercase select prefix counts as a query; "SELECT ..." would be run as an
			// update.
			if (!query.startsWith("select")) {
				h.executeUpdate();
				h.commit();
				return null;
			}
			h.executeQuery();
			return h.next() ? h.getRSString(1) : null;
		} finally {
			h.close();
		}
	}

	@Test
	public void sessionGlobalsAndHelpers() throws Exception
	{
		BPMFunction.init("no-such.properties"); // logged; the settings stay
		assertEquals("admin", info.get("LOGINID"));
		HWSessionInfo byLogin = new HWSessionInfo();
		// Removing 0000000102's usrsession rows means no session exists for that login, so the
		// next call must create one.
		sql("delete from usrsession where memberid = ?", "0000000102");
		assertTrue(BPMFunction.updateSessionInfobyLoginID(0, "bob", byLogin, session)); // it opened one: the caller logs out
		assertEquals("0000000102", byLogin.get("USERID"));
		assertEquals("Bob", BPMFunction.getMemberFromLoginID(0, session, info, "bob").get("NAME"));
		assertEquals("0000000102", BPMFunction.getUserIDByLoginID(0, "bob"));
		assertNotNull(BPMFunction.getServerTime());

		assertEquals("ACME", BPMFunction.getGlobalProcessVariable(0, "CompanyName", info));
		// A fresh value on every run means the read-back proves this set took effect, not one from
		// an earlier run.
		String limit = Long.toString(System.nanoTime());
		assertTrue(BPMFunction.setGlobalProcessVariable(0, "ApprovalLimit", limit, info));
		assertEquals(limit, BPMFunction.getGlobalProcessVariables(0, info).get("ApprovalLimit"));
		// An unknown global variable gives false instead of being created or throwing.
		assertFalse(BPMFunction.setGlobalProcessVariable(0, "NoSuchVariable", "1", info));

		// In the Java source the list separator is written "~\\_"; b=9 is found after the a=bulk
		// pair.
		assertEquals("9", BPMFunction.getPVFromRlvntDataList(0, "a=bulk~\\_b=9~\\_", "b"));
		// 00:00:00 plus 90 minutes gives 01:30:00, in the same yyyy/MM/dd HH:mm:ss form as the
		// input.
		assertEquals("2024/01/01 01:30:00", BPMFunction.getDiffMinute("2024/01/01 00:00:00", 90));
		assertEquals(2, BPMFunction.getToken("x-y", "-").length);
	}

	@Test
	public void processesAndVariables() throws Exception
	{
		// A unique CustomID lets getProcessByCID and getProcessIDByCID find exactly this instance.
		String cid = "PR-" + System.nanoTime();
		// Initial values are name=value pairs separated by ';', and the CustomID pair sets the ID
		// looked up further down.
		int pid = BPMFunction.createInstance(0, info, 1, "a=1;b=2;CustomID=" + cid, "request", "test");
		String id = Integer.toString(pid);
		Hashtable vars = BPMFunction.getProcessVariables(0, id, info);
		// getProcessVariables puts an (I) prefix before each variable name.
		assertEquals("1", vars.get("(I)a"));
		assertEquals("2", vars.get("(I)b"));

		BPMFunction.setProcessVariable(0, id, "a", "10", info);
		assertEquals("10", BPMFunction.getProcessVariable(0, id, "a", null, info));
		// With "D" the result is "0", the same value getProcessDefinitionVariables gives, while
		// null reads the instance's 10.
		assertEquals("0", BPMFunction.getProcessVariable(0, id, "a", "D", info));
		assertEquals("0", BPMFunction.getProcessDefinitionVariables(0, id, info).get("a"));
		// The string form is name==value pairs joined by ||; the Hashtable form below sets only
		// the names it holds.
		BPMFunction.setProcessVariables(0, id, "a==11||b==12", info);
		Hashtable set = new Hashtable();
		set.put("b", "13");
		BPMFunction.setProcessVariables(0, id, set, info);
		vars = BPMFunction.getProcessVariables(0, id, info);
		assertEquals("11", vars.get("(I)a"));
		assertEquals("13", vars.get("(I)b"));
		// The unknown kind "X" throws.
		try { BPMFunction.getProcessVariable(0, id, "a", "X", info); fail(); } catch (Exception e) {}

		// Parallel arrays of names, values and one type code per variable. "PR" is the start of
		// cid; with "OTHER" the same variable finds no rows.
		XMLResultSet byPV = BPMFunction.getProcessByPV(0, SVR, "PR", new String[] { "a", "b" }, new String[] { "11", "13" },
			new String[] { "S", "S" }, session, info);
		assertEquals(1, byPV.getRowCount());
		assertEquals(id, byPV.getFieldValueAt(0, "ID"));
		assertEquals(0, BPMFunction.getProcessByPV(0, SVR, "OTHER", new String[] { "a" }, new String[] { "11" },
			new String[] { "S" }, session, info).getRowCount());
		assertEquals(id, BPMFunction.getProcessByCID(0, SVR, "PR", cid, session, info).getFieldValueAt(0, "ID"));
		// After the process is deleted, getProcessIDByCID returns 0 instead of throwing, while
		// deleting it a second time throws HWException.
		assertEquals(pid, BPMFunction.getProcessIDByCID(0, info, cid));

		BPMFunction.deleteProcess(0, pid, info);
		assertEquals(0, BPMFunction.getProcessIDByCID(0, info, cid));
		try { BPMFunction.deleteProcess(0, pid, info); fail(); } catch (HWException e) {}
	}

	@Test
	public void workitemsAndActivities() throws Exception
	{
		int pid = BPMFunction.createInstance(0, info, 1, "a=5", "request", "test");
		String id = Integer.toString(pid);
		HWString member = new HWString(), seq = new HWString(), resp = new HWString();
		// getWorkitemInfo fills the three HWString holders and returns a code: 0 for the open item
		// here, and 78788 for the same call after completion.
		assertEquals(0, BPMFunction.getWorkitemInfo(0, SVR, pid, 1, member, seq, resp, session));
		assertEquals("0000000100", member.getValue());
		// handed to alice, who has no open session: the call logs her in to complete it
		sql("update witem set prtcp = ? where procid = ? and actseq = 1", "0000000101", pid);
		sql("delete from usrsession where memberid = ?", "0000000101");
		BPMFunction.workitemComplete(0, SVR, pid, 1, null, session);
		// cmpltusr records the participant the item was handed to, not the admin session that made
		// the call.
		assertEquals("0000000101", sql("select cmpltusr from witem where procid = ? and actseq = 1", pid));
		// A count of 0 shows that the session the call opened for the participant was closed
		// again.
		assertEquals("0", sql("select count(*) from usrsession where memberid = ?", "0000000101"));
		assertEquals(78788, BPMFunction.getWorkitemInfo(0, SVR, pid, 1, member, seq, resp, session));

		XMLResultSet acts = BPMFunction.getActivities(0, SVR, id, session, info);
		// Row 0 is activity 1, in state C once its only work item completed.
		assertEquals("C", acts.getFieldValueAt(0, "STATE"));
		assertEquals("S", acts.getFieldValueAt(0, "TRANSITIONTYPE"));
		// getActSeqFromActID searches the set already fetched, by activity ID;
		// getActSeqFromActName queries by display name; both give sequence 2.
		assertEquals("2", BPMFunction.getActSeqFromActID(0, acts, "REVIEW"));
		assertEquals("2", BPMFunction.getActSeqFromActName(0, SVR, id, "Review", session, info));
		// The first participant of activity 2 is the Reviewers group's own ID, not one of its
		// members.
		assertEquals(REVIEWERS, BPMFunction.getParticipantID(0, id, "2", System.getProperty("java.io.tmpdir") + "/", info)[0]);

		// A witemsk row for work item 2 makes getWorkitemsExStatus report STATE K for the row
		// whose SEQUENCE is 2.
		sql("insert into witemsk (svrid, procid, actseq, witemseq) values (?, ?, 2, 2)", SVR, pid);
		XMLResultSet ex = BPMFunction.getWorkitemsExStatus(0, SVR, id, session, info);
		assertEquals("K", ex.getFieldValueAt(ex.lookupField("SEQUENCE", "2"), "STATE"));
		// A second witemsk row, for sequence 9, makes the whole call throw.
		sql("insert into witemsk (svrid, procid, actseq, witemseq) values (?, ?, 2, 9)", SVR, pid);
		try { BPMFunction.getWorkitemsExStatus(0, SVR, id, session, info); fail(); } catch (Exception e) {}

		BPMFunction.updateActDeadline(0, SVR, pid, 2, 1, 2, 3, session, info);
		assertEquals("93780", sql("select deadline from act where procid = ? and actseq = 2", pid));
		sql("insert into actcustomproperty values (?, ?, 2, 'color', 'red')", SVR, pid);
		assertEquals("red", BPMFunction.getActivityCP(0, SVR, id, "2", "color", session, info));
		sql("insert into actcustomproperty values (?, ?, 2, 'size', 'XL')", SVR, pid);
		// The process-variable level and the process level each get their own size and color, so
		// each getter below is shown to read only its own table.
		sql("insert into rlvntinstcustomproperty values (?, ?, 1, 'color', 'blue'), (?, ?, 1, 'size', 'S')", SVR, pid, SVR, pid);
		sql("insert into procscustomproperty values (?, ?, 'color', 'green'), (?, ?, 'size', 'M')", SVR, pid, SVR, pid);
		String[] names = { "size", "weight", "color" };
		// Values come back in the order of names, with null for a name the level lacks (weight).
		assertEquals(Arrays.asList("XL", null, "red"), Arrays.asList(BPMFunction.getActivityCP(0, SVR, id, "2", names, session, info)));
		assertEquals(Arrays.asList("S", null, "blue"), Arrays.asList(BPMFunction.getProcVarCP(0, SVR, id, "1", names, session, info)));
		assertEquals(Arrays.asList("M", null, "green"), Arrays.asList(BPMFunction.getProcessCP(0, SVR, id, names, session, info)));
		// Completing activity 2 directly moves it to C, and a second completion throws
		// HWException.
		BPMFunction.activityComplete(0, pid, 2, info);
		assertEquals("C", BPMFunction.getActivities(0, SVR, id, session, info).getFieldValueAt(1, "STATE"));
		try { BPMFunction.activityComplete(0, pid, 2, info); fail(); } catch (HWException e) {}
	}

	@Test
	public void workitemHandedOnKeepsPriorityAndHistory() throws Exception
	{
		int pid = BPMFunction.createInstance(0, info, 1, "a=3", "request", "test");
		sql("update witem set priority = 5 where procid = ? and witemseq = 1", pid);
		sql("insert into witem (svrid, procid, witemseq, actseq, prtcp, state) values (?, ?, 3, 1, '0000000102', 'I')", SVR, pid);
		// Links 0000000102's item 3 back to original item 1: item 3 takes over priority 5, item 1
		// is marked completed by 0000000100, and a forward-history row records from-sequence 1.
		BPMFunction.updateOriginalWorkitemSeq(0, SVR, pid, 1, 1, "0000000102", "0000000100", "Admin");
		assertEquals("5", sql("select priority from witem where procid = ? and witemseq = 3", pid));
		assertEquals("0000000100", sql("select cmpltusr from witem where procid = ? and witemseq = 1", pid));
		assertEquals("1", sql("select fromseq from witemfhi where procid = ? and witemseq = 3 and fromusr = '0000000100'", pid));
	}

	@Test
	public void variablesFromAnXmlElement() throws Exception
	{
		int pid = BPMFunction.createInstance(0, info, 1, "a=1", "request", "test");
		String id = Integer.toString(pid);
		// With b's value type set to P, setPVfromElement turns the owner's login into a member
		// reference, [U] plus the member ID, instead of storing the text.
		sql("update rlvntdata set valuetype = 'P' where procid = ? and rlvntdataname = 'b'", pid);
		XMLResultSet vars = BPMFunction.getProcVarResultSet(0, SVR, id, false, session, info);
		Element order = new Element("order").addContent(new Element("amount").setText("42"))
			.addContent(new Element("owner").setText("bob"));
		// Each pair maps a child element of order to a process variable; the last argument of
		// setPVfromElement picks the pair used in that call, 0 then 1.
		String[][] map = { { "amount", "a" }, { "owner", "b" } };
		BPMFunction.setPVfromElement(0, session, info, vars, order, map, 0);
		BPMFunction.setPVfromElement(0, session, info, vars, order, map, 1);
		// setPVfromElement changes only the fetched result set; updateRelevantData writes it back
		// before the values are read again.
		session.updateRelevantData(info.toString(), vars.toByteArray(), null);
		Hashtable values = BPMFunction.getProcessVariables(0, id, info);
		assertEquals("42", values.get("(I)a"));
		assertEquals("[U]0000000102", values.get("(I)b"));
		order.getChild("owner").setText("nobody");
		// An owner that matches no login cannot be turned into a member reference, so the call
		// throws.
		try { BPMFunction.setPVfromElement(0, session, info, vars, order, map, 1); fail(); } catch (Exception e) {}
	}

	@Test
	public void groupsAndParticipants() throws Exception
	{
		HWString msg = new HWString();
		assertEquals(0, BPMFunction.addParticipant(0, REVIEWERS, "0000000100", msg, session, info));
		assertEquals(3, BPMFunction.getParticipantCount(0, REVIEWERS, info));
		assertEquals(0, BPMFunction.deleteParticipant(0, REVIEWERS, "0000000100", msg, session, info));
		// The list is ;-separated: A: entries add a member and D: entries remove one, all in one
		// call, as the participants read next show.
		assertEquals(0, BPMFunction.updateParticipant(0, REVIEWERS, "A:0000000100;D:0000000101", msg, session, info));
		// getParticipant returns login IDs, not member IDs.
		assertEquals(Arrays.asList("bob", "admin"), Arrays.asList(BPMFunction.getParticipant(0, REVIEWERS, info)));
		// Reverses the previous change, so the group is left with its starting members.
		assertEquals(0, BPMFunction.updateParticipant(0, REVIEWERS, "A:0000000101;D:0000000100", msg, session, info));

		String name = "Testers" + System.nanoTime();
		// Creates the group under parent 0000000020 in the Organization hierarchy with 0000000102
		// as its first member; its new ID is then read from the member table by name.
		assertEquals(0, BPMFunction.createGroup(0, "Organization", "0000000020", name, "A:0000000102", msg, session, info));
		String gid = sql("select memberid from member where name = ?", name);
		assertEquals(Arrays.asList("bob"), Arrays.asList(BPMFunction.getParticipant(0, gid, info)));
		// Renaming keeps the member ID, and A:0000000101 adds a second participant.
		assertEquals(0, BPMFunction.updateGroup(0, "Organization", gid, name + "2", "A:0000000101", msg, session, info));
		assertEquals(gid, sql("select memberid from member where name = ?", name + "2"));
		assertEquals(2, BPMFunction.getParticipantCount(0, gid, info));

		// another user holds the group checked out: no change without force
		HWSession bob = new HWSession();
		String bobInfo = bob.logIn("localhost", 0, "bob", "bob", true);
		bob.checkOutUserGroup(bobInfo, SVR, gid, "USERGROUP", false, new com.hs.bf.web.beans.HWInteger());
		assertEquals(4031, BPMFunction.deleteGroup(0, "Organization", gid, msg, session, info));
		bob.checkInUserGroup(bobInfo, SVR, gid, "USERGROUP");
		// Once the other session checks the group in, the same delete returns 0 and removes the
		// member row.
		assertEquals(0, BPMFunction.deleteGroup(0, "Organization", gid, msg, session, info));
		assertNull(sql("select memberid from member where memberid = ?", gid));
		// An unknown hierarchy name gives the code 855456 rather than an exception, and an unknown
		// group ID in addParticipant gives a non-zero code.
		assertEquals(855456, BPMFunction.createGroup(0, "NoSuchHierarchy", "0000000020", name, null, msg, session, info));
		assertNotEquals(0, BPMFunction.addParticipant(0, "0000009999", "0000000100", msg, session, info));
	}
}
