package com.hs.bf.web.beans;

import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.frmwk.db.BWDBHelper;
import com.hs.frmwk.db.BWDBHelperFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the BPM engine's client session (the engine server cannot be had here). Every call
 * works in one transaction on the engine tables (stubs/bpm-engine.sql) of the default pool's
 * database and checks the KEY of the session info against usrsession. Results are HWRECORDSET XML
 * with the field names of XMLRawResultSetImplEx's table; filters are HWFilter XML. A process's
 * custom ID is the value of its variable CustomID.
 */
public class HWSession
{
	interface Work
	{
		Object run(Connection c, String[] user) throws Exception;
	}

	static final String OPEN = "('I','R','P','V')";

	// result fields: name, SQL expression over the table aliased t
	static final String[] USERS = { "ID", "t.memberid", "SERVERID", "t.svrid", "NAME", "t.name", "LOGINID", "t.loginid",
		"EMAIL", "t.email", "DEPTID", "t.deptid", "STATE", "t.state", "TYPE", "t.type" };
	static final String[] PROCDEFS = { "ID", "t.procdefid", "SERVERID", "t.svrid", "NAME", "t.name", "VERSION", "t.ver",
		"DESCRIPTION", "t.dscpt", "STATE", "t.state", "FOLDERID", "t.fldrid", "INSTANCEFOLDERID", "t.instfldrid",
		"ARCHIVEFOLDERID", "t.archivefldrid", "CREATOR", "t.creator", "CREATIONDATE", "t.creationdtime" };
	static final String[] ACTS = { "SERVERID", "t.svrid", "PROCESSID", "t.procid", "SEQUENCE", "t.actseq", "NAME", "t.name",
		"DESCRIPTION", "t.dscpt", "STATE", "t.state", "TYPE", "t.type", "PRIORITY", "t.priority", "DEADLINE", "t.deadline",
		"COMPLETIONCOUNT", "t.cmpltcnt", "TRANSITIONTYPE", "t.transtype", "STARTDATE", "t.startdtime",
		"COMPLETIONDATE", "t.cmpltdtime" };
	static final String[] WITEMS = { "SERVERID", "t.svrid", "PROCESSID", "t.procid", "ACTIVITYSEQUENCE", "t.actseq",
		"ACTIVITYNAME", "(select a.name from act a where a.procid = t.procid and a.actseq = t.actseq)",
		"SEQUENCE", "t.witemseq", "STATE", "t.state", "PARTICIPANT", "t.prtcp", "PARTICIPANTNAME", "t.prtcpname",
		"PARTICIPANTTYPE", "t.prtcptype", "PRIORITY", "t.priority", "RESPONSEID", "t.respseq",
		"CREATIONDATE", "t.creationdtime", "COMPLETIONDATE", "t.cmpltdtime", "COMPLETEUSERID", "t.cmpltusr",
		"COMPLETEUSERNAME", "t.cmpltusrname" };
	static final String[] PROCS = { "ID", "t.procid", "SERVERID", "t.svrid", "NAME", "t.name", "STATE", "t.state",
		"DESCRIPTION", "t.dscpt", "INITIATORID", "t.creator", "INITIATORNAME", "t.creatorname",
		"CREATIONDATE", "t.creationdtime", "COMPLETIONDATE", "t.cmpltdtime", "URGENCY", "t.urgent",
		"PROCDEFSERVERID", "t.presvrid", "PROCESSDEFINITIONID", "t.preprocdefid", "FOLDERID", "t.instfldrid",
		"ARCHIVEFOLDERID", "t.archivefldrid", "ATTACHMENTCOUNT", "t.attachcnt", "CUSTOMID", "t.customid",
		"RLVNTDATALIST", "t.rlvntdatalist" };
	static final String[] PROCS_MORE = { "PROCESSID", "t.procid",
		"VARIABLE", "select 1 from rlvntdata r where r.procid = t.procid", "VARIABLETYPE", "r.valuetype",
		"VARIABLENAME", "r.rlvntdataname", "VARIABLEVALUE", "r.value" };
	static final String[] RELDATA = { "SERVERID", "t.svrid", "PROCESSID", "t.procid", "SEQUENCE", "t.rlvntdataseq",
		"NAME", "t.rlvntdataname", "VALUETYPE", "t.valuetype", "VALUE", "t.value", "DISPLAYVALUE", "t.dispvalue",
		"DESCRIPTION", "t.dscpt", "SCOPE", "'I'" };
	static final String[] DEFDATA = { "SERVERID", "t.svrid", "PROCESSID", "t.procdefid", "SEQUENCE", "t.rlvntdatadefseq",
		"NAME", "t.rlvntdatadefname", "VALUETYPE", "t.valuetype", "VALUE", "t.value", "DISPLAYVALUE", "t.dispvalue",
		"DESCRIPTION", "t.dscpt", "SCOPE", "'D'" };
	static final String[] GDATA = { "SERVERID", "t.svrid", "FOLDERID", "t.fldrid", "SEQUENCE", "t.rlvntdataseq",
		"NAME", "t.rlvntdataname", "VALUETYPE", "t.valuetype", "VALUE", "t.value", "DISPLAYVALUE", "t.dispvalue",
		"DESCRIPTION", "t.dscpt" };
	static final String[] GROUPPRTCPS = { "USERGROUPID", "t.usrgrpid", "PARTICIPANTID", "t.prtcp", "TYPE", "t.prtcptype",
		"NAME", "(select m.name from member m where m.memberid = t.prtcp)", "DISPORDER", "t.disporder" };
	static final String[] PRTCPS = { "SERVERID", "t.svrid", "PROCESSID", "t.procid", "ACTIVITYSEQUENCE", "t.actseq",
		"SEQUENCE", "t.witemseq", "PARTICIPANTID", "t.prtcp", "NAME", "t.prtcpname", "TYPE", "t.prtcptype" };
	static final String[] NONE = {};

	public String logIn(String serverIP, int serverPort, String loginID, String password, boolean force) throws HWException
	{
		return login(serverIP, serverPort, loginID, password, true);
	}

	public String loginBySSO(String serverIP, int serverPort, String clientIP, String systemName, String loginID, boolean force, HWString userFilePath) throws HWException
	{
		return login(serverIP, serverPort, loginID, null, false);
	}

	private String login(String ip, int port, String loginID, String password, boolean check) throws HWException
	{
		return (String)run(null, false, (c, u) -> {
			List<String[]> r = rows(c, "select memberid, name, svrid, deptid, loginid, passwd from member where type = 'U' and loginid = ?", loginID);
			if (r.isEmpty() || (check && !str(r.get(0)[5]).equals(str(password))))
				throw new HWException(4001, "logIn", "Invalid login ID or password");
			String key = UUID.randomUUID().toString().replace("-", "");
			u = r.get(0);
			exec(c, "insert into usrsession (sessionkey, memberid, svrid, ip, logindtime) values (?, ?, ?, ?, ?)", key, u[0], u[2], ip, now());
			return "<SESSIONINFO KEY=\"" + key + "\" USERID=\"" + u[0] + "\" SERVERID=\"" + u[2] + "\" IP=\""
				+ XMLResultSetImpl.encode(ip) + "\" PORT=\"" + port + "\" DEPTID=\"" + str(u[3]) + "\" USERTYPE=\"U\" NAME=\""
				+ XMLResultSetImpl.encode(u[1]) + "\" LOGINID=\"" + XMLResultSetImpl.encode(u[4]) + "\"/>";
		});
	}

	public void logOut(String sessionInfoXML) throws HWException
	{
		run(null, false, (c, u) -> exec(c, "delete from usrsession where sessionkey = ?", info(sessionInfoXML).get("KEY")));
	}

	public Date getCurrentServerTime(String sessionInfoXML) throws HWException
	{
		run(sessionInfoXML, (c, u) -> null);
		return new Date();
	}

	public InputStream getUsers(String sessionInfoXML, byte[] filterXML) throws HWException
	{
		return select(sessionInfoXML, filterXML, "member t where t.type = 'U'", USERS, NONE, " order by t.memberid", "HWUsers", "HWUSER");
	}

	public InputStream getProcessDefinitions(String sessionInfoXML, byte[] filterXML) throws HWException
	{
		return select(sessionInfoXML, filterXML, "procdef t where 1 = 1", PROCDEFS, new String[] { "PROCESSDEFINITIONID", "t.procdefid" },
			" order by t.procdefid", "HWProcessDefinitions", "HWPROCESSDEFINITION");
	}

	public InputStream getActivities(String sessionInfoXML, byte[] filterXML) throws HWException
	{
		return select(sessionInfoXML, filterXML, "act t where 1 = 1", ACTS, new String[] { "ACTIVITYSEQUENCE", "t.actseq" },
			" order by t.procid, t.actseq", "HWActivities", "HWACTIVITY");
	}

	public InputStream getWorkitems(String sessionInfoXML, byte[] filterXML) throws HWException
	{
		return select(sessionInfoXML, filterXML, "witem t where 1 = 1", WITEMS, NONE, " order by t.procid, t.witemseq", "HWWorkitems", "HWWORKITEM");
	}

	public InputStream getProcesses(String sessionInfoXML, byte[] filterXML) throws HWException
	{
		return select(sessionInfoXML, filterXML, "procs t where 1 = 1", PROCS, PROCS_MORE, " order by t.procid", "HWProcesses", "HWPROCESS");
	}

	public InputStream getGroups(String sessionInfoXML, byte[] filterXML) throws HWException
	{
		return select(sessionInfoXML, filterXML, "member t where t.type = 'H'", new String[] { "ID", "t.memberid", "SERVERID", "t.svrid",
			"NAME", "t.name", "TYPE", "t.type" }, NONE, " order by t.memberid", "HWUserGroupHierarchies", "HWUSERGROUPHIERARCHY");
	}

	public InputStream getParticipants(String sessionInfoXML, byte[] filterXML) throws HWException
	{
		if (filter(filterXML).getAttribute("NAME").toUpperCase().startsWith("HWGROUPPARTICIPANT"))
			return select(sessionInfoXML, filterXML, "usrgrpprtcp t where 1 = 1", GROUPPRTCPS, new String[] { "ID", "t.usrgrpid" },
				" order by t.disporder", "HWGroupParticipants", "HWGROUPPARTICIPANT");
		return select(sessionInfoXML, filterXML, "witem t where 1 = 1", PRTCPS, NONE, " order by t.witemseq", "HWParticipants", "HWPARTICIPANT");
	}

	/** An instance's variables, or a definition's when the filter names ProcessDefinitionID. */
	public InputStream getRelevantDataCollection(String sessionInfoXML, byte[] filterXML) throws HWException
	{
		if (condition(filter(filterXML), "PROCESSDEFINITIONID") != null)
			return select(sessionInfoXML, filterXML, "rlvntdatadef t where 1 = 1", DEFDATA, new String[] { "PROCESSDEFINITIONID", "t.procdefid" },
				" order by t.rlvntdatadefseq", "HWRelData", "HWRELDATUM");
		return select(sessionInfoXML, filterXML, "rlvntdata t where 1 = 1", RELDATA, NONE, " order by t.procid, t.rlvntdataseq", "HWRelData", "HWRELDATUM");
	}

	/** The definition variables of the process that the filter's ID names. */
	public InputStream getDefinitionRelevantDataValueCollection(String sessionInfoXML, byte[] filterXML) throws HWException
	{
		return select(sessionInfoXML, filterXML, "rlvntdatadef t, procs p where t.svrid = p.presvrid and t.procdefid = p.preprocdefid",
			new String[] { "NAME", "t.rlvntdatadefname", "VALUE", "t.value" }, new String[] { "ID", "p.procid", "SERVERID", "p.svrid" },
			" order by t.rlvntdatadefseq", "HWRelDataDefinitions", "HWRELDATADEFINITION");
	}

	public InputStream getGlobalRelevantDataCollection(String sessionInfoXML, byte[] filterXML) throws HWException
	{
		return select(sessionInfoXML, filterXML, "grlvntdata t where 1 = 1", GDATA, NONE, " order by t.fldrid, t.rlvntdataseq", "HWGRelData", "HWGRELDATUM");
	}

	public String getRelevantDataValue(String sessionInfoXML, String serverID, int processID, String name, String defaultValue, HWInteger valueType) throws HWException
	{
		return getRelevantDataValue(sessionInfoXML, serverID, processID, null, name, defaultValue, valueType);
	}

	/** Scope I (or null) reads the instance's variable, D the variable of its definition. */
	public String getRelevantDataValue(String sessionInfoXML, String serverID, int processID, String scope, String name, String defaultValue, HWInteger valueType) throws HWException
	{
		String sql = "D".equals(scope)
			? "select d.valuetype, d.value from rlvntdatadef d, procs p where p.svrid = ? and p.procid = ? and d.svrid = p.presvrid and d.procdefid = p.preprocdefid and d.rlvntdatadefname = ?"
			: "select valuetype, value from rlvntdata where svrid = ? and procid = ? and rlvntdataname = ?";
		return value(sessionInfoXML, sql, new Object[] { serverID, processID, name }, defaultValue, valueType);
	}

	public String getGlobalRelevantDataValue(String sessionInfoXML, String serverID, String name, String defaultValue, HWInteger valueType) throws HWException
	{
		return value(sessionInfoXML, "select valuetype, value from grlvntdata where svrid = ? and rlvntdataname = ?",
			new Object[] { serverID, name }, defaultValue, valueType);
	}

	private String value(String sessionInfoXML, String sql, Object[] args, String defaultValue, HWInteger valueType) throws HWException
	{
		return (String)run(sessionInfoXML, (c, u) -> {
			List<String[]> r = rows(c, sql, args);
			if (r.isEmpty()) return defaultValue;
			if (valueType != null && r.get(0)[0] != null) valueType.setValue(r.get(0)[0].charAt(0));
			return str(r.get(0)[1]);
		});
	}

	/** Stores the VALUE of each variable row written (rows name their PROCESSID). */
	public void updateRelevantData(String sessionInfoXML, byte[] variablesXML, String[] variableFileNames) throws HWException
	{
		run(sessionInfoXML, (c, u) -> {
			applyVariables(c, -1, variablesXML);
			return null;
		});
	}

	public void updateGlobalRelevantData(String sessionInfoXML, byte[] variablesXML, String[] variableFileNames) throws HWException
	{
		run(sessionInfoXML, (c, u) -> {
			XMLResultSetImpl rs = parse(variablesXML);
			for (int i = 0; i < rs.getRowCount(); i++)
				exec(c, "update grlvntdata set value = ? where svrid = ? and rlvntdataname = ?", rs.getFieldValueAt(i, "VALUE"),
					rs.getFieldValueAt(i, "SERVERID"), rs.getFieldValueAt(i, "NAME"));
			return null;
		});
	}

	public InputStream startProcess(String sessionInfoXML, String defServerID, int processDefinitionID, String processName, boolean urgent, boolean password, int instanceFolderID, int archiveFolderID, String description, byte[] variablesXML, String[] variableFileNames, byte[] attachXML, String[] attachFileNames, boolean needWorkitem, HWInteger processID) throws HWException
	{
		return (InputStream)run(sessionInfoXML, (c, u) -> {
			Object def = processDefinitionID;
			if (rows(c, "select name from procdef where svrid = ? and procdefid = ?", defServerID, def).isEmpty())
				throw new HWException(9201, "startProcess", "Invalid process definition ID " + processDefinitionID);
			Integer pid = Integer.valueOf(rows(c, "select procid_seq.nextval from dual").get(0)[0]);
			String now = now(), urg = urgent ? "T" : "F";
			exec(c, "insert into procs (svrid, procid, name, state, urgent, creator, creatorname, dscpt, presvrid, preprocdefid, passwdflag, "
				+ "instfldrid, archivefldrid, creationdtime) values (?, ?, ?, 'R', ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", u[2], pid, processName, urg,
				u[0], u[1], description, defServerID, def, password ? "T" : "F", instanceFolderID, archiveFolderID, now);
			exec(c, "insert into act (svrid, procid, actseq, name, dscpt, type, priority, deadline, state, defsvrid, startdtime, transtype) "
				+ "select ?, ?, actseq, name, dscpt, type, priority, deadline, 'R', svrid, ?, transtype from actdef where svrid = ? and procdefid = ?",
				u[2], pid, now, defServerID, def);
			exec(c, "insert into witem (svrid, procid, witemseq, actseq, prtcptype, prtcp, prtcpname, state, urgent, creationdtime) "
				+ "select ?, ?, actseq, actseq, prtcptype, prtcp, (select m.name from member m where m.memberid = d.prtcp), 'I', ?, ? "
				+ "from actdef d where svrid = ? and procdefid = ?", u[2], pid, urg, now, defServerID, def);
			exec(c, "insert into rlvntdata (svrid, procid, rlvntdataseq, rlvntdataname, valuetype, value, dispvalue, dscpt) "
				+ "select ?, ?, rlvntdatadefseq, rlvntdatadefname, valuetype, value, dispvalue, dscpt from rlvntdatadef where svrid = ? and procdefid = ?",
				u[2], pid, defServerID, def);
			applyVariables(c, pid.intValue(), variablesXML);
			refreshList(c, pid);
			XMLResultSetImpl att = parse(attachXML);
			for (int i = 0; i < att.getRowCount(); i++)
			{
				String path = attachFileNames != null && i < attachFileNames.length ? attachFileNames[i] : null;
				byte[] content = path == null || path.length() == 0 ? null : Files.readAllBytes(Paths.get(path));
				exec(c, "insert into attach (svrid, procid, attachseq, type, filename, dispname, attachsize, creator, creatorname, creationdtime, content) "
					+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", u[2], pid, i + 1, att.getFieldValueAt(i, "TYPE"),
					att.getFieldValueAt(i, "FILENAME"), att.getFieldValueAt(i, "DISPLAYNAME"), content == null ? 0 : content.length,
					u[0], u[1], now, content);
			}
			exec(c, "update procs set attachcnt = ? where procid = ?", att.getRowCount(), pid);
			processID.setValue(pid.intValue());
			return xml(rows(c, "select " + columns(PROCS) + " from procs t where t.procid = ?", pid), PROCS, "HWProcesses", "HWPROCESS");
		});
	}

	public void completeWorkitem(String sessionInfoXML, String serverID, int processID, int activitySequence, int workitemSequence, int responseID, int completed, int priority, byte[] applicationXML, String[] applicationFiles, byte[] attachXML, String[] attachFiles, String subProcessInfoFile, String signFilePath, byte[] commentXML, String sqlParameters, byte[] variablesXML, String[] variableFileNames) throws HWException
	{
		run(sessionInfoXML, (c, u) -> {
			Object pid = processID, seq = activitySequence;
			if (exec(c, "update witem set state = 'C', cmpltusr = ?, cmpltusrname = ?, cmpltdtime = ?, respseq = ? where svrid = ? and procid = ? "
				+ "and actseq = ? and witemseq = ? and state in " + OPEN, u[0], u[1], now(), responseID, serverID, pid, seq,
				workitemSequence) == 0)
				throw new HWException(9301, "completeWorkitem", "No open workitem " + processID + "/" + activitySequence + "/" + workitemSequence);
			applyVariables(c, processID, variablesXML);
			exec(c, "update act set state = 'C', cmpltdtime = ?, cmpltcnt = cmpltcnt + 1 where procid = ? and actseq = ? and not exists "
				+ "(select 1 from witem w where w.procid = act.procid and w.actseq = act.actseq and w.state in " + OPEN + ")", now(), pid, seq);
			return null;
		});
	}

	public void completeActivity(String sessionInfoXML, String serverID, int processID, int activitySequence) throws HWException
	{
		completeActivity(sessionInfoXML, serverID, processID, activitySequence, null);
	}

	/** Completes the activity and its open workitems, then applies the variables XML (may be null). */
	void completeActivity(String sessionInfoXML, String serverID, int processID, int activitySequence, byte[] variablesXML) throws HWException
	{
		run(sessionInfoXML, (c, u) -> {
			Object pid = processID, seq = activitySequence;
			String now = now();
			if (exec(c, "update act set state = 'C', cmpltdtime = ?, cmpltcnt = cmpltcnt + 1 where svrid = ? and procid = ? and actseq = ? "
				+ "and state <> 'C'", now, serverID, pid, seq) == 0)
				throw new HWException(9302, "completeActivity", "No open activity " + processID + "/" + activitySequence);
			exec(c, "update witem set state = 'C', cmpltusr = ?, cmpltusrname = ?, cmpltdtime = ? where procid = ? and actseq = ? and state in "
				+ OPEN, u[0], u[1], now, pid, seq);
			applyVariables(c, processID, variablesXML);
			return null;
		});
	}

	public void deleteProcess(String sessionInfoXML, int processID, boolean force) throws HWException
	{
		run(sessionInfoXML, (c, u) -> {
			Object pid = processID;
			if (exec(c, "delete from procs where procid = ?", pid) == 0)
				throw new HWException(9303, "deleteProcess", "No process " + processID);
			String[] tables = { "act", "witem", "witemfhi", "witemsk", "rlvntdata", "attach", "actcustomproperty",
				"rlvntinstcustomproperty", "procscustomproperty" };
			for (int i = 0; i < tables.length; i++)
				exec(c, "delete from " + tables[i] + " where procid = ?", pid);
			return null;
		});
	}

	/** errorCode: 0 checked out, 4030 already held by the session user, 4031 held by another user. */
	public void checkOutUserGroup(String sessionInfoXML, String serverID, String groupID, String mode, boolean force, HWInteger errorCode) throws HWException
	{
		run(sessionInfoXML, (c, u) -> {
			List<String[]> r = rows(c, "select checkoutusr from member where memberid = ? and type in ('G', 'H')", groupID);
			if (r.isEmpty()) throw new HWException(9401, "checkOutUserGroup", "No user group " + groupID);
			String holder = r.get(0)[0];
			if (u[0].equals(holder)) errorCode.setValue(4030);
			else if (holder != null && !force) errorCode.setValue(4031);
			else
			{
				exec(c, "update member set checkoutusr = ? where memberid = ?", u[0], groupID);
				errorCode.setValue(0);
			}
			return null;
		});
	}

	public void checkInUserGroup(String sessionInfoXML, String serverID, String groupID, String mode) throws HWException
	{
		run(sessionInfoXML, (c, u) -> exec(c, "update member set checkoutusr = null where memberid = ? and checkoutusr = ?", groupID, u[0]));
	}

	/** Group rows A add (a new ID replaces the caller's), M rename, D delete with their members; member rows A add, D delete. */
	public void updateUserGroup(String sessionInfoXML, String serverID, byte[] groupXML, byte[] memberXML, byte[] reserved1, byte[] reserved2) throws HWException
	{
		run(sessionInfoXML, (c, u) -> {
			Map<String, String> ids = new HashMap<String, String>();
			XMLResultSetImpl g = parse(groupXML);
			for (int i = 0; i < g.getRowCount(); i++)
			{
				String id = g.getFieldValueAt(i, "ID");
				char state = g.getRowDirty(i);
				int n = 1;
				if (state == 'A')
				{
					String newID = String.format("%010d", Integer.valueOf(rows(c, "select memberid_seq.nextval from dual").get(0)[0]));
					ids.put(id, newID);
					exec(c, "insert into member (memberid, svrid, type, name, hierid, parentid, managerid, inherittype, state) "
						+ "values (?, ?, 'G', ?, ?, ?, ?, ?, 'N')", newID, serverID, g.getFieldValueAt(i, "NAME"),
						g.getFieldValueAt(i, "HIERARCHYID"), g.getFieldValueAt(i, "PARENTID"), g.getFieldValueAt(i, "MANAGERID"),
						g.getFieldValueAt(i, "INHERITTYPE"));
				}
				else if (state == 'M')
					n = exec(c, "update member set name = ? where memberid = ? and type = 'G'", g.getFieldValueAt(i, "NAME"), id);
				else if (state == 'D')
				{
					exec(c, "delete from usrgrpprtcp where usrgrpid = ?", id);
					n = exec(c, "delete from member where memberid = ? and type = 'G'", id);
				}
				if (n == 0) throw new HWException(9402, "updateUserGroup", "No user group " + id);
			}
			XMLResultSetImpl m = parse(memberXML);
			for (int i = 0; i < m.getRowCount(); i++)
			{
				String gid = m.getFieldValueAt(i, "USERGROUPID"), prtcp = m.getFieldValueAt(i, "PARTICIPANTID");
				gid = ids.containsKey(gid) ? ids.get(gid) : gid;
				if (m.getRowDirty(i) != 'A' && m.getRowDirty(i) != 'D') continue;
				exec(c, "delete from usrgrpprtcp where usrgrpid = ? and prtcp = ?", gid, prtcp);
				if (m.getRowDirty(i) == 'A' && exec(c, "insert into usrgrpprtcp (svrid, usrgrpid, prtcp, prtcptype, disporder) "
					+ "select g.svrid, g.memberid, p.memberid, p.type, (select count(*) + 1 from usrgrpprtcp x where x.usrgrpid = g.memberid) "
					+ "from member g, member p where g.memberid = ? and g.type = 'G' and p.memberid = ?", gid, prtcp) == 0)
					throw new HWException(9403, "updateUserGroup", "No user group " + gid + " or member " + prtcp);
			}
			return null;
		});
	}

	// ---- shared helpers ----

	/** Runs work in one transaction of the default pool, for the member whose session KEY the session info holds. */
	static Object run(String sessionInfoXML, Work work) throws HWException
	{
		return run(sessionInfoXML, true, work);
	}

	private static Object run(String sessionInfoXML, boolean check, Work work) throws HWException
	{
		BWDBHelper helper = null;
		try
		{
			helper = BWDBHelperFactory.getBWDBHelper();
			Connection c = helper.getConnection();
			String[] user = null;
			if (check)
			{
				List<String[]> r = rows(c, "select m.memberid, m.name, m.svrid, m.loginid from usrsession s, member m "
					+ "where s.memberid = m.memberid and s.sessionkey = ?", sessionInfoXML == null ? null : info(sessionInfoXML).get("KEY"));
				if (r.isEmpty()) throw new HWException(4002, "session", "Invalid session");
				user = r.get(0);
			}
			Object ret = work.run(c, user);
			helper.commit();
			return ret;
		}
		catch (HWException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new HWException(9000, "engine", e.toString());
		}
		finally
		{
			try { if (helper != null) helper.close(); } catch (Exception e) {}
		}
	}

	/** Rows of the table expression from that match the filter, as a result set of the given fields. */
	private InputStream select(String sessionInfoXML, byte[] filterXML, String from, String[] fields, String[] more,
		String order, String name, String rowTag) throws HWException
	{
		return (InputStream)run(sessionInfoXML, (c, u) -> {
			List<Object> args = new ArrayList<Object>();
			String where = where(filter(filterXML), fields, more, args);
			return xml(rows(c, "select " + columns(fields) + " from " + from + where + order, args.toArray()), fields, name, rowTag);
		});
	}

	/** The filter's conditions as SQL: E and = equal, IN a list like ('R','E'), EXIST a related row matching each sub filter of that name. */
	static String where(Element filter, String[] fields, String[] more, List<Object> args) throws HWException
	{
		StringBuffer sb = new StringBuffer();
		Set<String> done = new LinkedHashSet<String>();
		for (Node n = filter.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (!"CONDITION".equals(n.getNodeName())) continue;
			Element e = (Element)n;
			String field = e.getAttribute("FIELD"), op = e.getAttribute("OPERATOR"), value = e.getAttribute("VALUE");
			String col = column(field, fields, more);
			if (col == null) continue; // a field this stand-in does not keep
			if ("EXIST".equalsIgnoreCase(op))
			{
				if (!done.add(field.toUpperCase())) continue;
				for (Node s = filter.getFirstChild(); s != null; s = s.getNextSibling())
					if ("FILTER".equals(s.getNodeName()) && field.equalsIgnoreCase(((Element)s).getAttribute("NAME")))
						sb.append(" and exists (").append(col).append(where((Element)s, fields, more, args)).append(')');
			}
			else if ("IN".equalsIgnoreCase(op))
			{
				sb.append(" and ").append(col).append(" in (null");
				Matcher m = Pattern.compile("'([^']*)'").matcher(value);
				while (m.find())
				{
					sb.append(", ?");
					args.add(m.group(1));
				}
				sb.append(')');
			}
			else if ("E".equalsIgnoreCase(op) || "=".equals(op))
			{
				sb.append(" and ").append(col).append(" = ?");
				args.add(value);
			}
			else throw new HWException(9101, "filter", "Unsupported operator " + op);
		}
		return sb.toString();
	}

	static String column(String field, String[] fields, String[] more)
	{
		for (int i = 0; i < fields.length; i += 2) if (fields[i].equalsIgnoreCase(field)) return fields[i + 1];
		for (int i = 0; i < more.length; i += 2) if (more[i].equalsIgnoreCase(field)) return more[i + 1];
		return null;
	}

	static String columns(String[] fields)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 1; i < fields.length; i += 2) sb.append(i > 1 ? ", " : "").append(fields[i]);
		return sb.toString();
	}

	static String condition(Element filter, String field)
	{
		for (Node n = filter.getFirstChild(); n != null; n = n.getNextSibling())
			if ("CONDITION".equals(n.getNodeName()) && field.equalsIgnoreCase(((Element)n).getAttribute("FIELD")))
				return ((Element)n).getAttribute("VALUE");
		return null;
	}

	static Element filter(byte[] filterXML) throws HWException
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(filterXML)).getDocumentElement();
		}
		catch (Exception e)
		{
			throw new HWException(9100, "filter", e.toString());
		}
	}

	static HWSessionInfo info(String sessionInfoXML) throws Exception
	{
		HWSessionInfo info = new HWSessionInfo();
		info.reset(sessionInfoXML);
		return info;
	}

	/** Rows handed out as stored data: every row unchanged (N). */
	static InputStream xml(List<String[]> rows, String[] fields, String name, String rowTag)
	{
		XMLResultSetImpl rs = new XMLResultSetImpl();
		rs.createResultSet(name, rowTag);
		for (int f = 0; f < fields.length; f += 2) rs.addField(fields[f]);
		for (int r = 0; r < rows.size(); r++)
		{
			int i = rs.add();
			for (int f = 0; f < fields.length; f += 2) rs.setFieldValueAt(i, fields[f], rows.get(r)[f / 2]);
			rs.setRowDirty(i, 'N');
		}
		return new ByteArrayInputStream(rs.toByteArray());
	}

	static XMLResultSetImpl parse(byte[] xml)
	{
		XMLResultSetImpl rs = new XMLResultSetImpl();
		if (xml != null && xml.length > 0) rs.parse(new ByteArrayInputStream(xml));
		return rs;
	}

	/** Stores the VALUE of each row by NAME in the process given (or, when negative, the row's PROCESSID) and refreshes rlvntdatalist. */
	static void applyVariables(Connection c, int processID, byte[] variablesXML) throws SQLException
	{
		XMLResultSetImpl rs = parse(variablesXML);
		Set<Integer> pids = new LinkedHashSet<Integer>();
		for (int i = 0; i < rs.getRowCount(); i++)
		{
			Integer pid = processID >= 0 ? processID : Integer.valueOf(rs.getFieldValueAt(i, "PROCESSID").trim());
			exec(c, "update rlvntdata set value = ? where procid = ? and rlvntdataname = ?", rs.getFieldValueAt(i, "VALUE"), pid,
				rs.getFieldValueAt(i, "NAME"));
			pids.add(pid);
		}
		for (Integer pid : pids) refreshList(c, pid);
	}

	/** procs.rlvntdatalist holds NAME=VALUE~\_ for each variable; customid the variable CustomID. */
	static void refreshList(Connection c, Integer pid) throws SQLException
	{
		StringBuffer sb = new StringBuffer();
		String customID = null;
		for (String[] r : rows(c, "select rlvntdataname, value from rlvntdata where procid = ? order by rlvntdataseq", pid))
		{
			sb.append(r[0]).append('=').append(str(r[1])).append("~\\_");
			if ("CustomID".equalsIgnoreCase(r[0])) customID = r[1];
		}
		exec(c, "update procs set rlvntdatalist = ?, customid = ? where procid = ?", sb.toString(), customID, pid);
	}

	static List<String[]> rows(Connection c, String sql, Object... args) throws SQLException
	{
		PreparedStatement ps = c.prepareStatement(sql);
		try
		{
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			ResultSet rs = ps.executeQuery();
			List<String[]> rows = new ArrayList<String[]>();
			int n = rs.getMetaData().getColumnCount();
			while (rs.next())
			{
				String[] row = new String[n];
				for (int i = 0; i < n; i++) row[i] = rs.getString(i + 1);
				rows.add(row);
			}
			return rows;
		}
		finally
		{
			ps.close();
		}
	}

	static int exec(Connection c, String sql, Object... args) throws SQLException
	{
		PreparedStatement ps = c.prepareStatement(sql);
		try
		{
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			return ps.executeUpdate();
		}
		finally
		{
			ps.close();
		}
	}

	static String now()
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date());
	}

	static String str(String s)
	{
		return s == null ? "" : s;
	}
}
