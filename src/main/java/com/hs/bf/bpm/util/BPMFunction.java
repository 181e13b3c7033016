/*
 * Static helpers for workflow actions that talk to a BPM server through HWSession calls and to its
 * database through BWDBHelper, next to abstract hooks that subclasses implement. init must run
 * first: it reads the server address, port and a service account from properties, logs that
 * account in, and keeps the returned session XML in a shared static field. That field later serves
 * as the identity for some lookups and as the fallback when a per-user session cannot be found or
 * opened. Many helpers build an HWFilter, fetch an XML stream, parse it into an XMLResultSet, read
 * or change rows and send the set back; others run SQL directly for sessions, workitem priority,
 * deadlines and custom properties. Group maintenance checks a user group out, updates it and
 * checks it in again in a finally block, and all logging goes through three level-gated helpers.
 */
package com.hs.bf.bpm.util;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.beans.HWInteger;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.beans.HWString;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.frmwk.db.BWDBHelper;
import com.hs.frmwk.db.BWDBHelperFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * @brief	Workflow Action Class
 * @details BPMFunction.java
 * 
 */
public abstract class BPMFunction {

	// LOGGER
	static Logger logger = Logger
			.getLogger("com.hs.bf.bpm.util.BPMFunction");

	private static boolean needRefreshCacheInfo = true;

	/**
	 * Marker that getIndexFromActID searches for inside an activity's DESCRIPTION; the activity ID
	 * is the text between this marker and the next ACT_ID_POSTFIX.
	 */
	private static final String ACT_ID_PREFIX = "ActID=";
	/**
	 * Terminator of the ActID value; a description with no & after the marker yields no ID for
	 * that row, so the row is never matched.
	 */
	private static final String ACT_ID_POSTFIX = "&";

	/**
	 * State value that getWorkitemsExStatus writes into each workitem row whose sequence is listed
	 * in the witemsk table for the process.
	 */
	public static final String WITEM_SKIP_STATE = "K";

	// 서버 로드 파라미터 설정
	protected static String NAME_DEFAULT_SERVERIP = "com.hs.bf.bpm.adtServerIP";
	/**
	 * Property keys read by init(Properties). The port key must be present and numeric, because
	 * its value goes straight into Integer.parseInt with no null check.
	 */
	protected static String NAME_DEFAULT_SERVERPORT = "com.hs.bf.bpm.adtServerPort";
	protected static String NAME_DEFAULT_LOGINID = "com.hs.bf.bpm.adtLoginID";
	protected static String NAME_DEFAULT_LOGINPWD = "com.hs.bf.bpm.adtPasswordID";
	/**
	 * Optional key: when absent, DEFAULT_LOGLEVEL keeps its starting value of 100, which lets
	 * BPMerr, BPMlog and BPMdebug all print.
	 */
	protected static String NAME_DEFAULT_LOGLEVEL = "com.hs.bf.bpm.adtLogLevel";

	// Default Log Level
	protected static int DEFAULT_LOGLEVEL = 100;
	// Default IP
	protected static String DEFAULT_SERVERIP = "";
	// Default Port
	protected static int DEFAULT_SERVERPORT = 0;
	// Default Login ID
	protected static String DEFAULT_LOGINID = "";
	// Default Login pwd
	protected static String DEFAULT_LOGINPWD = "";

	/**
	 * One factory shared by every static helper here that needs a fresh HWSession without one
	 * being passed in.
	 */
	private static HWSessionFactory hwGlobalSessionFactory = new HWSessionFactory();

	/**
	 * Session XML of the service account, set by a successful init and null until then.
	 * getWorkitemInfo and getServerTime use it as their identity, and the updateSessionInfoby
	 * methods fall back to it when an SSO login fails.
	 */
	protected static String hwGlobalSessionInfoXML = null;

	/**
	 * Filled by updateGroupInternal on first use and reused on every later call; nothing here
	 * resets it, so it keeps the hierarchy list read on that first call.
	 */
	protected static XMLResultSet hwRSUsrGrpHierarchies = null;

	/**
	 * Ignores its argument and always rebinds logger to the class-named log4j logger; the logging
	 * helpers call it with null when logger has been cleared.
	 */
	protected static void setLogger(Logger slogger) {
		BPMFunction.logger = Logger.getLogger("com.hs.bf.bpm.util.BPMFunction");
	}

	/**
	 * @brief getGlobalSessionInfoXML
	 * @details getGlobalSessionInfoXML
	 * 
	 * @return String
	 */
	public static String getGlobalSessionInfoXML() {
		// Null before init has logged in successfully.
		return BPMFunction.hwGlobalSessionInfoXML;
	}

	/**
	 * @brief init
	 * @details init
	 * 
	 */
	public static void init(String propPath) {
		Properties props = null;
		try {
			props = new Properties();
			// The inner finally closes the stream even when load fails. Any failure, a missing
			// file included, is logged and props set to null, so no login is attempted.
			InputStream resourceStream = new FileInputStream(propPath);
			try {
				props.load(resourceStream);
			} finally {
				resourceStream.close();
			}
		} catch (Exception e) {
			BPMerr(0, new StringBuffer("\tBPMFunction init ERROR!!!! =>[")
					.append(e.toString()).append("]").toString());
			e.printStackTrace(System.out);
			props = null;
		}
		// Only a fully loaded Properties object reaches the login overload.
		if (props != null) {
			init(props);
		}
	}

	/**
	 * @brief init
	 * @details init
	 * 
	 * @param:
	 *            props Properties
	 */
	public static void init(Properties props) {
		// These statics are overwritten on every call, so a later init replaces the server and
		// account for all helpers. parseInt runs outside the try block below, so a missing or
		// non-numeric port throws NumberFormatException to the caller before any login happens.
		BPMFunction.DEFAULT_SERVERIP = props.getProperty(BPMFunction.NAME_DEFAULT_SERVERIP);
		BPMFunction.DEFAULT_SERVERPORT = Integer.parseInt(props.getProperty(BPMFunction.NAME_DEFAULT_SERVERPORT));
		BPMFunction.DEFAULT_LOGINID = props.getProperty(BPMFunction.NAME_DEFAULT_LOGINID);
		BPMFunction.DEFAULT_LOGINPWD = props.getProperty(BPMFunction.NAME_DEFAULT_LOGINPWD);

		// t1 and t2 only time the login for the log line. errorNumber, errorMessage and
		// MsgLoginError are filled on failure but never returned or stored.
		long t1 = System.currentTimeMillis();
		long t2 = 0;
		int errorNumber = 0;
		String errorMessage = "";
		String MsgLoginError = "";
		HWSession hwSession = null;

		// The new log level takes effect before the login messages below, so those messages are
		// already filtered by it.
		if (props.getProperty(BPMFunction.NAME_DEFAULT_LOGLEVEL) != null) {
			BPMFunction.DEFAULT_LOGLEVEL = Integer.parseInt(props
					.getProperty(BPMFunction.NAME_DEFAULT_LOGLEVEL));
		}
		try {
			BPMlog(0, "\tSTART Server-User login");
			BPMdebug(0, new StringBuffer("\t\tlogin ID: [")
					.append(BPMFunction.DEFAULT_LOGINID).append("]")
					.toString());
			// The session object is local and discarded; only the session XML string that logIn
			// returns is kept for later calls.
			hwSession = BPMFunction.hwGlobalSessionFactory.newInstance();

			// On success the global session XML is replaced. On any failure it keeps its previous
			// value (null on the first call), and the exception is logged, not rethrown.
			BPMFunction.hwGlobalSessionInfoXML = hwSession.logIn(
					BPMFunction.DEFAULT_SERVERIP,
					BPMFunction.DEFAULT_SERVERPORT,
					BPMFunction.DEFAULT_LOGINID,
					BPMFunction.DEFAULT_LOGINPWD,
					true);

			BPMdebug(0, new StringBuffer("\t\tSessionInfoString [")
					.append(BPMFunction.hwGlobalSessionInfoXML).append("]")
					.toString());
			t2 = System.currentTimeMillis();
			BPMlog(0, new StringBuffer("\tEND Server-User login [")
					.append(t2 - t1).append("]").toString());
			t1 = t2;
		} catch (HWException hwe) {
			errorNumber = hwe.getNumber();
			errorMessage = hwe.toString();
			BPMerr(0, new StringBuffer(
					"\tEND Server-User login, ERROR!!! =>[").append(
					errorMessage).append("]").toString());
		} catch (Exception e) {
			// Failures other than HWException get the fixed code 99999, kept only in the local
			// variable.
			errorNumber = 99999;
			errorMessage = e.toString();
			BPMerr(0, new StringBuffer(
					"\tEND Server-User login, ERROR!!!! =>[").append(
					errorMessage).append("]").toString());
			e.printStackTrace(System.out);
		}
	}
	
	/**
	 * @brief getPVFromRlvntDataList
	 * @details getPVFromRlvntDataList
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            rlvntDataList String
	 * @param:
	 *            pvName String
	 * @return String
	 */
	public static String getPVFromRlvntDataList(long m_id,
			String rlvntDataList, String pvName) {
		// Reads one name=value entry from a list in which every entry ends with the
		// three-character separator ~\_. Putting the separator in front lets the first entry match
		// like the rest, and because the prefix is as long as the separator, index1 in the
		// prefixed string equals the start of the name in the original. Example: list
		// A=1~\_B=22~\_ and name B give index1 6; the value starts at 6+1+1=8 and ends at the
		// separator at 10, which gives 22.
		String ret = null;
		if ((rlvntDataList != null) && (!"".equals(rlvntDataList))
				&& (pvName != null) && (!"".equals(pvName))) {
			int pvNameLength = pvName.length();
			int index1 = ("~\\_" + rlvntDataList).indexOf("~\\_" + pvName + "=");
			if (index1 >= 0) {
				// The search for the end starts at the first character of the value, so a
				// separator inside an earlier entry cannot end it.
				int index2 = rlvntDataList.indexOf("~\\_", index1
						+ pvNameLength + 1);
				// An entry with no separator after its value, such as an unterminated last entry,
				// yields null.
				if (index2 >= 0) {
					ret = rlvntDataList.substring(index1 + pvNameLength + 1,
							index2);
				}
			}
		}
		// Null covers empty arguments, an absent name and an unterminated value; each case is
		// reported only at debug level.
		if (ret == null) {
			BPMdebug(m_id, new StringBuffer(
					"getPVFromRlvntDataList(), rlvntDataList [").append(
					rlvntDataList).append("], pvName [").append(pvName).append(
					"]").toString());
		}
		return ret;
	}

	/**
	 * @brief updateSessionInfobyLoginID
	 * @details updateSessionInfobyLoginID
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            loginID String
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @param:
	 *            hwSession HWSession
	 * @return boolean
	 */
	public static boolean updateSessionInfobyLoginID(long m_id, String loginID,
			HWSessionInfo hwSessionInfo, HWSession hwSession) throws Exception {
		// The result tells the caller whether this call opened a new SSO session that it must
		// close with logOut later, as workitemComplete does in its finally block.
		boolean ret = false; // if ret ==true, need logOut
		BPMlog(m_id, new StringBuffer("updateSessionInfobyLoginID start : ")
				.append(hwSessionInfo.toString()).toString());
		HWString userFilePath = new HWString();
		String sessionInfoXML = null;
		// An existing database session for the login ID is reused as is; no login happens and the
		// method returns false.
		sessionInfoXML = getSessionInfoXMLbyLoginID(m_id, loginID);
		BPMdebug(m_id, new StringBuffer("SessionKey-from-LoginID[").append(
				loginID).append("]=>[").append(sessionInfoXML).append("]")
				.toString());
		if (sessionInfoXML == null) {
			try {
				String sCategory = "MIC";
				BPMlog(m_id, new StringBuffer("[SSO] loginID=").append(loginID).toString());
				BPMlog(m_id, new StringBuffer("[SSO] DEFAULT_SERVERIP=").append(BPMFunction.DEFAULT_SERVERIP).toString());
				BPMlog(m_id, new StringBuffer("[SSO] DEFAULT_SERVERPORT=").append(BPMFunction.DEFAULT_SERVERPORT).toString());
				BPMlog(m_id, new StringBuffer("[SSO] sCategory=").append(sCategory).toString());
				// The SSO login uses the server configured by init, a fixed local client address
				// and the category MIC; the XML it returns replaces the null lookup result.
				sessionInfoXML = hwSession
						.loginBySSO(
								BPMFunction.DEFAULT_SERVERIP,
								BPMFunction.DEFAULT_SERVERPORT,
								"127.0.0.1", sCategory, loginID, true,
								userFilePath);
				ret = true;
			} catch (Exception e) {
				// If SSO fails, the service account's global session XML is used instead and ret
				// stays false, so the caller never logs out that shared session.
				sessionInfoXML = hwGlobalSessionInfoXML;
				BPMlog(m_id, new StringBuffer("Exception-[").append(
						e.toString()).append("], SessionKey-from-Global-Session[")
						.append(hwGlobalSessionInfoXML).append("]").toString());
				e.printStackTrace(System.out);
			}
		}
		// hwSessionInfo is rebuilt from whichever XML was obtained; if init never logged in and
		// SSO also failed, that XML is null.
		hwSessionInfo.reset(sessionInfoXML);
		BPMlog(m_id, new StringBuffer("updateSessionInfobyLoginID end : ").append(sessionInfoXML).toString());
		return ret;
	}

	/**
	 * @brief updateSessionInfobyMemberID
	 * @details updateSessionInfobyMemberID
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            memberID String
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @param:
	 *            hwSession HWSession
	 * @return boolean
	 */
	public static boolean updateSessionInfobyMemberID(long m_id, String memberID,
			HWSessionInfo hwSessionInfo, HWSession hwSession) throws Exception {
		// Same contract as updateSessionInfobyLoginID: true only when a new SSO session was opened
		// here and must be logged out by the caller.
		boolean ret = false; // if ret ==true, need logOut
		String sessionInfoXML = null;
		sessionInfoXML = getSessionInfoXMLbyMemberID(m_id, memberID);
		
		BPMdebug(m_id, new StringBuffer("SessionKey-from-MemberID[").append(
				memberID).append("]=>[").append(sessionInfoXML).append("]").toString());
		
		if (sessionInfoXML == null) {
			String loginID = null;
			// The login ID is read from the member table because the SSO call takes a login ID.
			// When no member row matches, loginID stays null and is still passed to SSO.
			BWDBHelper helper = BWDBHelperFactory.getBWDBHelper();
			try {
				helper.setPreparedSQL("select loginid from member where memberid = ?");
				helper.setString(1, memberID);
				helper.executeQuery();
				if (helper.next()) {
					loginID = helper.getRSString("loginid");
				}
			} finally {
				// The helper is closed in finally; a query failure escapes this method because
				// there is no catch around it.
				helper.close();
			}
			HWString userFilePath = new HWString();
			try {
				// Differs from the login-ID variant only in the PLM category and the false final
				// flag.
				sessionInfoXML = hwSession.loginBySSO(BPMFunction.DEFAULT_SERVERIP,
						BPMFunction.DEFAULT_SERVERPORT, "127.0.0.1", "PLM",
						loginID, false, userFilePath);
				ret = true;
			} catch (Exception e) {
				// As in the login-ID variant, a failed SSO login falls back to the global session
				// and leaves ret false.
				sessionInfoXML = hwGlobalSessionInfoXML;
				BPMlog(m_id, new StringBuffer("Exception-[").append(
						e.toString()).append("], SessionKey-from-Global-Session[")
						.append(hwGlobalSessionInfoXML).append("]").toString());
				e.printStackTrace(System.out);
			}
		}
		hwSessionInfo.reset(sessionInfoXML);
		return ret;
	}

	/**
	 * @brief getSessionInfoXMLbyLoginID
	 * @details getSessionInfoXMLbyLoginID
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            loginID String
	 * @return String
	 */
	protected static String getSessionInfoXMLbyLoginID(long m_id, String loginID)
			throws Exception {
		String ret = null;
		BWDBHelper helper = null;
		try {

			// Joins live session rows to member rows by member ID; when a login ID has several
			// sessions, only the first row returned is used.
			String query = "select u.sessionkey KEY, m.memberid MEMBERID, m.svrid SERVERID, m.deptid DEPTID, m.loginid LOGINID "
					+ " from usrsession u, member m where u.memberid = m.memberid and m.loginid = ?";
			helper = BWDBHelperFactory.getBWDBHelper();
			helper.setPreparedSQL(query);
			helper.setString(1, loginID);
			helper.executeQuery();
			if (helper.next() == true) {
				String key = helper.getRSString("KEY");
				String userID = helper.getRSString("MEMBERID");
				String serverID = helper.getRSString("SERVERID");
				String deptID = helper.getRSString("DEPTID");

				// Builds one SESSIONINFO element from the stored session key and member data plus
				// the server IP and port from init. Example: key K1, member M1, server S1 and
				// department D1 give SESSIONINFO with KEY K1, USERID M1, SERVERID S1, IP and PORT
				// from the properties, DEPTID D1 and USERTYPE U. Values are appended as they are,
				// without XML escaping.
				ret = new StringBuffer("<SESSIONINFO KEY=\"").append(key)
						.append("\" USERID=\"").append(userID).append(
								"\" SERVERID=\"").append(serverID).append(
								"\" IP=\"").append(BPMFunction.DEFAULT_SERVERIP)
						.append("\" PORT=\"").append(
								BPMFunction.DEFAULT_SERVERPORT).append(
								"\" DEPTID=\"").append(deptID).append(
								"\" USERTYPE=\"U\"/>").toString();

			} else {
				// No row means no live session; the null result makes updateSessionInfobyLoginID
				// go on to an SSO login.
				BPMdebug(m_id, new StringBuffer(
						"getSessionInfoXMLbyLoginID return value is null.[loginID=")
						.append(loginID).append("]").toString());
			}
		} catch (Exception e) {
			// Database errors are logged and also give null, so the caller treats them the same as
			// a missing session.
			BPMerr(m_id, new StringBuffer(
					"getSessionInfoXMLbyLoginID[").append(loginID).append(
					"], ERROR!!! =>[").append(e.toString()).append("]")
					.toString());
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return ret;
	}

	/**
	 * @brief getSessionInfoXMLbyMemberID
	 * @details getSessionInfoXMLbyMemberID
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            memberID String
	 * @return String
	 */
	private static String getSessionInfoXMLbyMemberID(long m_id, String memberID)
			throws Exception {
		String ret = null;
		BWDBHelper helper = null;
		try {

			// Same query as the login-ID lookup but keyed on member ID; LOGINID is read but not
			// placed in the XML.
			String query = "select u.sessionkey KEY, m.memberid MEMBERID, m.svrid SERVERID, m.deptid DEPTID, m.loginid LOGINID "
					+ "from usrsession u, member m where u.memberid = m.memberid and m.memberid = ?";
			helper = BWDBHelperFactory.getBWDBHelper();
			helper.setPreparedSQL(query);
			helper.setString(1, memberID);
			helper.executeQuery();
			if (helper.next() == true) {
				String key = helper.getRSString("KEY");
				String userID = helper.getRSString("MEMBERID");
				String serverID = helper.getRSString("SERVERID");
				String deptID = helper.getRSString("DEPTID");
				String loginID = helper.getRSString("LOGINID");

				// Same attributes in the same order as the login-ID variant, so both results feed
				// HWSessionInfo.reset the same way.
				ret = new StringBuffer("<SESSIONINFO KEY=\"").append(key)
						.append("\" USERID=\"").append(userID).append(
								"\" SERVERID=\"").append(serverID).append(
								"\" IP=\"").append(BPMFunction.DEFAULT_SERVERIP)
						.append("\" PORT=\"").append(
								BPMFunction.DEFAULT_SERVERPORT).append(
								"\" DEPTID=\"").append(deptID).append(
								"\" USERTYPE=\"U\"/>").toString();

			} else {
				BPMdebug(m_id, new StringBuffer(
						"getSessionInfoXMLbyMemberID return value is null.[memberID=")
						.append(memberID).append("]").toString());
			}
		} catch (Exception e) {
			// Errors give null, which makes updateSessionInfobyMemberID fall through to the
			// member-table lookup and SSO login.
			BPMerr(m_id, new StringBuffer(
					"getSessionInfoXMLbyMemberID[").append(memberID).append(
					"], ERROR!!! =>[").append(e.toString()).append("]")
					.toString());
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return ret;
	}

	/**
	 * @brief updateOriginalWorkitemSeq
	 * @details updateOriginalWorkitemSeq
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            ServerID String
	 * @param:
	 *            ProcessID int
	 * @param:
	 *            ActivitySequence int
	 * @param:
	 *            fromWorkitemSequence int
	 * @param:
	 *            toUserID String
	 */
	public static void updateOriginalWorkitemSeq(long m_id, String ServerID,
			int ProcessID, int ActivitySequence, int fromWorkitemSequence,
			String toUserID) throws Exception {
		// Copies the priority of the source workitem (fromWorkitemSequence) onto the newest
		// workitem, the highest witemseq, that toUserID holds in the same process and activity. If
		// toUserID has no workitem there, the MAX subquery is null and no row changes; if the
		// source row is missing, the scalar subquery yields null for priority.
		String query = " UPDATE witem "
				+ " SET priority = ( SELECT priority FROM witem WHERE procid = ? "
				+ " AND actseq = ? AND witemseq = ? ) "
				+ " WHERE procid = ?	AND actseq = ?	AND witemseq =  ( SELECT MAX(witemseq) FROM witem WHERE procid = ? AND actseq = ? AND prtcp = ? )  ";
		BWDBHelper helper = null;
		try {
			helper = BWDBHelperFactory.getBWDBHelper();

			// A single statement still runs in an explicit transaction, with the same commit and
			// rollback handling as the three-statement overload.
			helper.beginTransaction();

			helper.setPreparedSQL(query);

			// Parameters 1 to 3 pick the source row, 4 and 5 the target's process and activity,
			// and 6 to 8 the MAX subquery, so ProcessID and ActivitySequence are each bound three
			// times.
			helper.setInt(1, ProcessID);
			helper.setInt(2, ActivitySequence);
			helper.setInt(3, fromWorkitemSequence);
			helper.setInt(4, ProcessID);
			helper.setInt(5, ActivitySequence);
			helper.setInt(6, ProcessID);
			helper.setInt(7, ActivitySequence);
			helper.setString(8, toUserID);

			helper.executeUpdate();

			helper.commit();

		} catch (Exception e) {
			// Rollback errors are swallowed so that the original exception is the one rethrown.
			try {
				helper.rollback();
			} catch (Exception e1) {}
			throw e;
		} finally {
			// The helper is closed on every path, after the commit or after the rollback and
			// rethrow.
			if (helper != null) {
				helper.close();
			}
		}
	}

	/**
	 * @brief updateOriginalWorkitemSeq
	 * @details updateOriginalWorkitemSeq
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            ServerID String
	 * @param:
	 *            ProcessID int
	 * @param:
	 *            ActivitySequence int
	 * @param:
	 *            fromWorkitemSequence int
	 * @param:
	 *            toUserID String
	 * @param:
	 *            fromUserID String
	 * @param:
	 *            fromUserName String
	 */
	public static void updateOriginalWorkitemSeq(long m_id, String ServerID,
			int ProcessID, int ActivitySequence, int fromWorkitemSequence,
			String toUserID, String fromUserID, String fromUserName)
			throws Exception {
		// Same priority copy as the shorter overload, with the same eight bindings.
		String query1 = " UPDATE witem "
				+ " SET priority = ( SELECT priority FROM witem WHERE procid = ? "
				+ " AND actseq = ? AND witemseq = ? ) "
				+ " WHERE procid = ?	AND actseq = ?	AND witemseq =  ( SELECT MAX(witemseq) FROM witem WHERE procid = ? AND actseq = ? AND prtcp = ? )  ";
		// Records fromUserID and fromUserName as the completing user on the source workitem.
		String query2 = " UPDATE witem "
				+ " SET cmpltusr = ? ,  cmpltusrname = ? "
				+ " WHERE procid = ?	AND actseq = ?	AND witemseq = ?";
		// Inserts a history row that links the source workitem to toUserID's newest workitem,
		// found by MAX(witemseq). An aggregate without GROUP BY always returns one row, so a row
		// is inserted even when toUserID has no workitem, with a null witemseq.
		String query3 = " INSERT INTO witemfhi ( svrid, procid, actseq, witemseq, fromseq, fromusr, fromusrname )"
				+ " SELECT ?, ?, ?, MAX( witemseq ), ?, ?, ? FROM witem WHERE procid = ?	AND actseq = ?	AND prtcp = ? ";
		BWDBHelper helper = null;
		try {
			helper = BWDBHelperFactory.getBWDBHelper();

			// All three statements share one transaction, so a failure in any of them rolls back
			// the earlier ones and priority, completer and history stay consistent.
			helper.beginTransaction();

			helper.setPreparedSQL(query1);
			helper.setInt(1, ProcessID);
			helper.setInt(2, ActivitySequence);
			helper.setInt(3, fromWorkitemSequence);
			helper.setInt(4, ProcessID);
			helper.setInt(5, ActivitySequence);
			helper.setInt(6, ProcessID);
			helper.setInt(7, ActivitySequence);
			helper.setString(8, toUserID);
			helper.executeUpdate();
			// Parameters are cleared before the next statement is prepared so that no binding from
			// the previous statement carries over.
			helper.clearParameters();

			helper.setPreparedSQL(query2);
			helper.setString(1, fromUserID);
			helper.setString(2, fromUserName);
			helper.setInt(3, ProcessID);
			helper.setInt(4, ActivitySequence);
			helper.setInt(5, fromWorkitemSequence);
			helper.executeUpdate();
			helper.clearParameters();

			helper.setPreparedSQL(query3);
			// ServerID is used only for the history row's svrid; both updates match on procid and
			// actseq alone.
			helper.setString(1, ServerID);
			helper.setInt(2, ProcessID);
			helper.setInt(3, ActivitySequence);
			helper.setInt(4, fromWorkitemSequence);
			helper.setString(5, fromUserID);
			helper.setString(6, fromUserName);
			helper.setInt(7, ProcessID);
			helper.setInt(8, ActivitySequence);
			helper.setString(9, toUserID);
			helper.executeUpdate();

			helper.commit();

		} catch (Exception e) {
			try {
				helper.rollback();
			} catch (Exception e1) {}
			throw e;
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
	}

	/**
	 * @brief setPV
	 * @details setPV
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @param:
	 *            hwResultSetProcVar XMLResultSet
	 * @param:
	 *            pvName String
	 * @param:
	 *            pvValue String
	 */
	public static void setPV(long m_id, HWSession hwSession,
			HWSessionInfo hwSessionInfo, XMLResultSet hwResultSetProcVar,
			String pvName, String pvValue) {
		// Looks the variable up by NAME, which works on sets whose lookup field is NAME, as
		// getProcVarResultSet sets it. The change is made in memory only; nothing is sent to the
		// server here, and an unknown name is logged and ignored.
		int index = hwResultSetProcVar.lookupField("NAME", pvName);
		if (index >= 0) {
			hwResultSetProcVar.setFieldValueAt(index, "VALUE", pvValue);
			BPMdebug(m_id, new StringBuffer("\t\t\tsetPV[").append(pvName)
					.append("]=>[").append(pvValue).append("]").toString());
		} else {
			BPMlog(m_id, new StringBuffer("\t\tPV [").append(pvName).append(
					"] doesn't exist").toString());
		}
	}

	/**
	 * @brief setPVfromElement
	 * @details setPVfromElement
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @param:
	 *            hwResultSetProcVar XMLResultSet
	 * @param:
	 *            input Element
	 * @param:
	 *            inputElement String[][]
	 * @param:
	 *            inputIndex int
	 */
	protected static void setPVfromElement(long m_id, HWSession hwSession,
			HWSessionInfo hwSessionInfo, XMLResultSet hwResultSetProcVar,
			Element input, String[][] inputElement, int inputIndex)
			throws Exception {
		// inputElement[inputIndex] is a pair: entry 0 names the child of input to read and entry 1
		// names the process variable to fill.
		int index = hwResultSetProcVar.lookupField("NAME",
				inputElement[inputIndex][1]);
		if (index >= 0) {
			Element childElement = input.getChild(inputElement[inputIndex][0]);
			if (childElement != null) {
				String tmpValue = childElement.getText();
				String tmpType = hwResultSetProcVar.getFieldValueAt(index,
						"VALUETYPE");
				// For a variable whose VALUETYPE is P, the XML text is a login ID. It is resolved
				// to a member ID and stored as [U] followed by that ID. An unknown login ID
				// throws, while a missing variable or child element is only logged.
				if ("P".equals(tmpType)) {
					String memberID = getMemberIDFromLoginID(m_id, hwSession,
							hwSessionInfo, tmpValue);
					if ((memberID == null) || ("".equals(memberID))) {
						throw new Exception(new StringBuffer("LoginID [")
								.append(tmpValue).append("] doesn't exist")
								.toString());
					}
					BPMdebug(m_id, new StringBuffer("\t\t\t  LoginID[").append(
							tmpValue).append("]=>MemberID[").append(memberID)
							.append("]").toString());
					tmpValue = new StringBuffer("[U]").append(memberID)
							.toString();
				}
				// Sets the value in the in-memory result set only; sending it to the server is
				// left to the caller.
				hwResultSetProcVar.setFieldValueAt(index, "VALUE", tmpValue);
				BPMdebug(m_id, new StringBuffer("\t\t\tsetPVfromElement[")
						.append(inputElement[inputIndex][0]).append("][")
						.append(inputElement[inputIndex][1]).append("]=>[")
						.append(tmpValue).append("]").toString());
			} else {
				BPMlog(m_id, new StringBuffer("\t\tXML Element [").append(
						inputElement[inputIndex][1]).append("] doesn't exist")
						.toString());
			}
		} else {
			BPMlog(m_id, new StringBuffer("\t\tPV [").append(
					inputElement[inputIndex][1]).append("] doesn't exist")
					.toString());
		}
	}

	/**
	 * @brief getMemberFromLoginID
	 * @details getMemberFromLoginID
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @param:
	 *            loginID String
	 * @return HashMap
	 */
	public static HashMap getMemberFromLoginID(long m_id, HWSession hwSession,
			HWSessionInfo hwSessionInfo, String loginID) {
		// Returns an empty map, never null, when the user is not found or the server call fails,
		// so callers test for a key instead of for null.
		HashMap ret = new HashMap();
		XMLResultSet hwResultSetPrtcp = new XMLResultSetImpl();
		HWFilter filter = new HWFilter();
		filter.setName("HWUsers");
		// The filter matches the session's server and exactly this login ID, with the same E
		// comparison code the other user and workitem lookups here use.
		filter.addFilter("SERVERID", "E", hwSessionInfo.get("ServerID"));
		filter.addFilter("LOGINID", "E", loginID);
		try {
			InputStream resultStream = hwSession.getUsers(hwSessionInfo.toString(),
					filter.toByteArray());
			filter.removeAllFilters();
			// LOGINID is declared as lookup field before parsing so that the lookupField call
			// below can search the parsed rows.
			hwResultSetPrtcp.setLookupField("LOGINID");
			hwResultSetPrtcp.parse(resultStream);
			int index = hwResultSetPrtcp.lookupField("LOGINID", loginID);
			// Only LOGINID, ID, NAME and EMAIL are copied into the map; other user fields are
			// dropped.
			if (index >= 0) {
				ret.put("LOGINID", hwResultSetPrtcp.getFieldValueAt(index,
						"LOGINID"));
				ret.put("ID", hwResultSetPrtcp.getFieldValueAt(index, "ID"));
				ret.put("NAME", hwResultSetPrtcp.getFieldValueAt(index, "NAME"));
				ret.put("EMAIL", hwResultSetPrtcp.getFieldValueAt(index, "EMAIL"));
			} else {
				BPMlog(m_id, new StringBuffer("Member [").append(loginID).append(
						"] doesn't exist").toString());
			}
		} catch (Exception e) {
			BPMerr(m_id, new StringBuffer(
					"getMemberFromLoginID[").append(loginID).append(
					"], ERROR!!! =>[").append(e.toString()).append("]")
					.toString());
		}
		return ret;
	}

	/**
	 * @brief getMemberIDFromLoginID
	 * @details getMemberIDFromLoginID
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @param:
	 *            loginID String
	 * @return String
	 */
	protected static String getMemberIDFromLoginID(long m_id,
			HWSession hwSession, HWSessionInfo hwSessionInfo, String loginID) {
		// Same server request as getMemberFromLoginID but keeps only ID. Returns null when the
		// user is not found or the call fails, which setPVfromElement turns into an exception.
		String ret = null;
		XMLResultSet hwResultSetPrtcp = new XMLResultSetImpl();
		HWFilter filter = new HWFilter();
		filter.setName("HWUsers");
		filter.addFilter("SERVERID", "E", hwSessionInfo.get("ServerID"));
		filter.addFilter("LOGINID", "E", loginID);
		try {
			InputStream resultStream = hwSession.getUsers(hwSessionInfo.toString(),
					filter.toByteArray());
			filter.removeAllFilters();
			hwResultSetPrtcp.setLookupField("LOGINID");
			hwResultSetPrtcp.parse(resultStream);
			int index = hwResultSetPrtcp.lookupField("LOGINID", loginID);
			if (index >= 0) {
				ret = hwResultSetPrtcp.getFieldValueAt(index, "ID");
			} else {
				// Unlike getMemberFromLoginID, a missing member is logged at error level here.
				BPMerr(m_id, new StringBuffer("Member [").append(loginID).append(
						"] doesn't exist").toString());
			}
		} catch (Exception e) {
			BPMerr(m_id, new StringBuffer(
					"getMemberIDFromLoginID[").append(loginID).append(
					"], ERROR!!! =>[").append(e.toString()).append("]")
					.toString());
		}

		return ret;
	}

	/**
	 * @brief getProcVarResultSet
	 * @details getProcVarResultSet
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            serverID String
	 * @param:
	 *            processID String
	 * @param:
	 *            isDefinition boolean
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return XMLResultSet
	 */
	public static XMLResultSet getProcVarResultSet(long m_id, String serverID,
			String processID, boolean isDefinition, HWSession hwSession,
			HWSessionInfo hwSessionInfo) {
		// Requests public relevant data only; isDefinition chooses whether processID is matched as
		// a definition ID or as an instance ID.
		XMLResultSet ret = new XMLResultSetImpl();
		try {

			long t1 = System.currentTimeMillis();
			long t2 = t1;
			BPMlog(m_id, "\t\tSTART getProcVariable");

			HWFilter filter = new HWFilter();
			filter.setName("HWRelData");
			filter.addFilter("ServerID", "=", serverID);
			filter.addFilter("IsPublic", "=", "True");
			if (isDefinition) {
				filter.addFilter("ProcessDefinitionID", "=", processID);
			} else {
				filter.addFilter("ProcessID", "=", processID);
			}

			InputStream pvInputStream = hwSession
					.getRelevantDataCollection(hwSessionInfo.toString(), filter
							.toByteArray());
			// NAME becomes the lookup field so that setPV and setPVfromElement can find variables
			// by name in the returned set.
			ret.setLookupField("NAME");
			ret.parse(pvInputStream);
			t2 = System.currentTimeMillis();

			BPMlog(m_id, new StringBuffer("\t\tEND getProcVariable [").append(
					t2 - t1).append("]").toString());
			t1 = t2;
		} catch (Exception e) {
			BPMerr(m_id, new StringBuffer(
					"getProcVariable, ERROR!!!! =>[").append(e.toString())
					.append("]").toString());
			e.printStackTrace(System.out);
			// Any failure returns null rather than an empty set, so callers must check for null
			// before using the result.
			ret = null;
		}

		return ret;
	}

	/**
	 * @brief getWitemSeqFromActSeqMemberID
	 * @details getWitemSeqFromActSeqMemberID
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            serverID String
	 * @param:
	 *            processID String
	 * @param:
	 *            actSeq String
	 * @param:
	 *            memberID String
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return int
	 */
	protected static int getWitemSeqFromActSeqMemberID(long m_id, String serverID,
			String processID, String actSeq, String memberID,
			HWSession hwSession, HWSessionInfo hwSessionInfo) throws Exception {
		// Returns 0 when no workitem qualifies; server errors and a non-numeric SEQUENCE propagate
		// as exceptions.
		int ret = 0;
		XMLResultSet hwResultSetWorkitem = new XMLResultSetImpl();
		HWFilter hwFilter = new HWFilter();
		hwFilter.setName("HWWorkitems");
		hwFilter.addFilter("SERVERID", "E", serverID);
		hwFilter.addFilter("PROCESSID", "E", processID);
		hwFilter.addFilter("ACTIVITYSEQUENCE", "E", actSeq);
		InputStream resultStream = hwSession.getWorkitems(hwSessionInfo
				.toString(), hwFilter.toByteArray());
		hwResultSetWorkitem.parse(resultStream);
		int rowCount = hwResultSetWorkitem.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			String witemState = hwResultSetWorkitem.getFieldValueAt(i, "STATE");
			String prtcp = hwResultSetWorkitem.getFieldValueAt(i, "PARTICIPANT");
			BPMlog(m_id, new StringBuffer("\t\t\tWorkitem State [").append(
					witemState).append("]").toString());
			if (("R".equals(witemState) || "I".equals(witemState) || "P".equals(witemState))
					&& (memberID.equals(prtcp))) {
				String witemSeq = hwResultSetWorkitem.getFieldValueAt(i,
						"SEQUENCE");
				BPMlog(m_id, new StringBuffer("\t\t\tWorkitem Seq. [").append(
						witemSeq).append("]").toString());
				ret = Integer.parseInt(witemSeq);
				break;
			}
		}
		return ret;
	}

	/**
	 * @brief getWitemSeqFromActSeq
	 * @details getWitemSeqFromActSeq
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            serverID String
	 * @param:
	 *            processID String
	 * @param:
	 *            actSeq String
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return int
	 */
	protected static int getWitemSeqFromActSeq(long m_id, String serverID,
			String processID, String actSeq, HWSession hwSession,
			HWSessionInfo hwSessionInfo) throws Exception {
		int ret = 0;
		XMLResultSet hwResultSetWorkitem = new XMLResultSetImpl();
		HWFilter hwFilter = new HWFilter();
		hwFilter.setName("HWWorkitems");
		hwFilter.addFilter("SERVERID", "E", serverID);
		hwFilter.addFilter("PROCESSID", "E", processID);
		hwFilter.addFilter("ACTIVITYSEQUENCE", "E", actSeq);
		InputStream resultStream = hwSession.getWorkitems(hwSessionInfo
				.toString(), hwFilter.toByteArray());
		hwResultSetWorkitem.parse(resultStream);
		int rowCount = hwResultSetWorkitem.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			String witemState = hwResultSetWorkitem.getFieldValueAt(i, "STATE");
			if ("R".equals(witemState) || "I".equals(witemState)
					|| "P".equals(witemState)) {
				String witemSeq = hwResultSetWorkitem.getFieldValueAt(i,
						"SEQUENCE");
				BPMlog(m_id, new StringBuffer("\t\t\tWorkitem Seq. [").append(
						witemSeq).append("]").toString());
				ret = Integer.parseInt(witemSeq);
				break;
			}
		}
		return ret;
	}

	/**
	 * @brief getIndexFromActID
	 * @details getIndexFromActID
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            hwResultSetAct XMLResultSet
	 * @param:
	 *            actID String
	 * @return int
	 */
	public static int getIndexFromActID(long m_id, XMLResultSet hwResultSetAct,
			String actID) {
		// Scans activity rows and returns the index of the first whose DESCRIPTION carries
		// ActID=<actID>&. A null set or no match gives -1.
		int ret = -1;
		if (hwResultSetAct != null) {
			int actRowCount = hwResultSetAct.getRowCount();
			for (int j = 0; j < actRowCount; j++) {
				String descSource = hwResultSetAct.getFieldValueAt(j,
						"DESCRIPTION");
				String tempActID = null;
				if (descSource != null) {
					// Example: description ActID=A01&x=1 gives startIndex 0 and endIndex 9, so the
					// extracted ID is the text from 6 to 9, A01.
					int startIndex = descSource.indexOf(ACT_ID_PREFIX);
					if (startIndex >= 0) {
						// The & search starts just after the marker's first character, so an &
						// placed before the marker is never taken as its end.
						int endIndex = descSource.indexOf(ACT_ID_POSTFIX,
								startIndex + 1);
						if (endIndex > 0) {
							tempActID = descSource
									.substring(startIndex
											+ ACT_ID_PREFIX.length(), endIndex);
							// Exact, case-sensitive comparison; actID must not be null once any
							// row carries an ID.
							if (actID.equals(tempActID)) {
								ret = j;
								BPMlog(m_id, new StringBuffer(
										"\tActID[").append(actID).append(
										"]=>Index[").append(ret).append("]")
										.toString());
								break;
							}
						}
					}
				}
			}
			// A miss is logged at error level before -1 is returned.
			if (ret < 0) {
				BPMerr(m_id, new StringBuffer(
						"\tAct.ID[").append(actID).append("]=>not-found!!!")
						.toString());
			}
			return ret;
		}
		return ret;
	}

	/**
	 * @brief getActSeqFromActID
	 * @details getActSeqFromActID
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            hwResultSetAct XMLResultSet
	 * @param:
	 *            actID String
	 * @return String
	 */
	public static String getActSeqFromActID(long m_id, XMLResultSet hwResultSetAct,
			String actID) {
		// Null when the activity ID is not found; otherwise the row's SEQUENCE as text.
		String ret = null;
		int index = getIndexFromActID(m_id, hwResultSetAct, actID);
		if (index >= 0) {
			ret = hwResultSetAct.getFieldValueAt(index, "SEQUENCE");
			BPMlog(m_id, new StringBuffer("\tAct.Seq.[").append(ret).append(
					"]").toString());
		}
		return ret;
	}

	/**
	 * @brief getActSeqFromActName
	 * @details getActSeqFromActName
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            serverID String
	 * @param:
	 *            processID String
	 * @param:
	 *            actName String
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return String
	 */
	public static String getActSeqFromActName(long m_id, String serverID,
			String processID, String actName, HWSession hwSession,
			HWSessionInfo hwSessionInfo) throws Exception {

		// Unlike getActSeqFromActID, a missing name returns the string 0 instead of null, and
		// server errors propagate instead of being logged.
		String ret = "0";
		XMLResultSet hwResultSetAct = new XMLResultSetImpl();
		hwResultSetAct.setLookupField("NAME");
		HWFilter hwFilter = new HWFilter();
		hwFilter.setName("HWActivity");
		hwFilter.addFilter("SERVERID", "E", serverID);
		hwFilter.addFilter("PROCESSID", "E", processID);
		InputStream resultStream = hwSession.getActivities(hwSessionInfo
				.toString(), hwFilter.toByteArray());
		hwResultSetAct.parse(resultStream);
		// The row is found through the NAME lookup field declared before parsing.
		int index = hwResultSetAct.lookupField("NAME", actName);
		if (index >= 0) {
			ret = hwResultSetAct.getFieldValueAt(index, "SEQUENCE");
			BPMlog(m_id, new StringBuffer("\t\t\tAct.[").append(actName)
					.append("]=>Seq.[").append(ret).append("]").toString());
		}
		return ret;
	}

	/**
	 * @brief getActivities
	 * @details getActivities
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            serverID String
	 * @param:
	 *            processID String
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return XMLResultSet
	 */
	public static XMLResultSet getActivities(long m_id, String serverID,
			String processID, HWSession hwSession, HWSessionInfo hwSessionInfo) {
		// Errors are logged and the set is still returned, possibly empty, so a failure looks the
		// same as a process with no activities.
		XMLResultSet ret = new XMLResultSetImpl();
		ret.setLookupField("NAME");
		HWFilter hwFilter = new HWFilter();
		hwFilter.setName("HWActivity");
		hwFilter.addFilter("SERVERID", "E", serverID);
		hwFilter.addFilter("PROCESSID", "E", processID);
		try {
			InputStream resultStream = hwSession.getActivities(hwSessionInfo
					.toString(), hwFilter.toByteArray());
			ret.parse(resultStream);
		} catch (Exception e) {
			BPMerr(m_id, e.toString());
			e.printStackTrace(System.out);
		}
		return ret;
	}

	/**
	 * @brief activityComplete
	 * @details activityComplete
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            serverID String
	 * @param:
	 *            processID int
	 * @param:
	 *            actSeq int
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 */
	public static void activityComplete(long m_id, String serverID,
			int processID, int actSeq, HWSession hwSession,
			HWSessionInfo hwSessionInfo) throws Exception {
		// Passes straight through to the server; m_id is not used and exceptions are rethrown
		// unchanged.
		try {
			hwSession.completeActivity(hwSessionInfo.toString(), serverID,
					processID, actSeq);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * @brief workitemComplete
	 * @details workitemComplete
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            serverID String
	 * @param:
	 *            processID int
	 * @param:
	 *            actSeq int
	 * @param:
	 *            VariablesXML byte[]
	 * @param:
	 *            hwSession HWSession
	 */
	public static void workitemComplete(long m_id, String serverID,
			int processID, int actSeq, byte[] VariablesXML, HWSession hwSession)
			throws Exception {
		// Completes the open workitem of an activity on behalf of its participant. It finds the
		// workitem with the global session, gets a session for the participant, completes the
		// workitem with the supplied variables, and logs out if a new SSO session was opened.
		boolean isAutoLogin = false;
		HWSessionInfo hwSessionInfo = new HWSessionInfo();

		BPMlog(m_id, "\tworkitemComplete()");
		BPMlog(m_id, new StringBuffer("\tprocid-[").append(processID).append(
				"]").toString());
		BPMlog(m_id, new StringBuffer("\tactSeq-[").append(actSeq).append(
				"]").toString());
		try {

			int workSeq = 0;
			int responseID = 0;
			int priority = 0;
			String memberID = null;
			HWString MemberID = new HWString();
			HWString WitemSeq = new HWString();
			HWString RespID = new HWString();
			int errorNumber = getWorkitemInfo(m_id, serverID, processID, actSeq,
					MemberID, WitemSeq, RespID, hwSession);
			if (errorNumber != 0) {
				throw new Exception(new StringBuffer("Error-Not-Found-WorkitemInfo-[")
						.append(processID).append("][").append(actSeq).append(
								"]").toString());
			}
			// The HWString holders were filled by getWorkitemInfo; SEQUENCE and RESPONSEID must be
			// numeric or parseInt throws.
			workSeq = Integer.parseInt(WitemSeq.getValue());
			memberID = MemberID.getValue();
			responseID = Integer.parseInt(RespID.getValue());
			// isAutoLogin is set before the completion call so that the finally block can log out
			// even if completion fails.
			isAutoLogin = updateSessionInfobyMemberID(m_id, memberID, hwSessionInfo,
					hwSession);
			// priority is always 0 on this path.
			workitemComplete(serverID, processID, actSeq, workSeq, responseID,
					priority, VariablesXML, hwSession, hwSessionInfo);
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw e;
		} finally {
			// Only a session opened here by SSO is logged out; a reused database session or the
			// global fallback stays open. Logout errors are printed, not thrown, so they cannot
			// replace an exception already on its way out.
			if (isAutoLogin) {
				try {
					hwSession.logOut(hwSessionInfo.toString());
				} catch (Exception e) {
					e.printStackTrace(System.out);
				}
			}
		}

	}

	/**
	 * @brief getWorkitemInfo
	 * @details getWorkitemInfo
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            serverID String
	 * @param:
	 *            processID int
	 * @param:
	 *            actSeq int
	 * @param:
	 *            MemberID HWString
	 * @param:
	 *            WitemSeq HWString
	 * @param:
	 *            RespID HWString
	 * @param:
	 *            hwSession HWSession
	 * @return int
	 */
	public static int getWorkitemInfo(long m_id, String serverID, int processID,
			int actSeq, HWString MemberID, HWString WitemSeq, HWString RespID,
			HWSession hwSession) throws Exception {
		int errorNumber = 0;
		boolean isFind = false;

		XMLResultSet hwResultSetWorkitem = new XMLResultSetImpl();
		HWSessionInfo hwSessionInfo = new HWSessionInfo();
		HWFilter hwFilter = new HWFilter();
		hwFilter.setName("HWWorkitems");
		hwFilter.addFilter("SERVERID", "E", serverID);
		hwFilter.addFilter("PROCESSID", "E", Integer.toString(processID));
		hwFilter.addFilter("ACTIVITYSEQUENCE", "E", Integer.toString(actSeq));

		// The query runs under the service account's global session, not a user's, so it works
		// before a per-user session exists; it therefore needs init to have logged in.
		hwSessionInfo.reset(hwGlobalSessionInfoXML);
		InputStream resultStream = hwSession.getWorkitems(hwSessionInfo
				.toString(), hwFilter.toByteArray());
		hwResultSetWorkitem.parse(resultStream);

		int rowCount = hwResultSetWorkitem.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			String witemSeq = hwResultSetWorkitem.getFieldValueAt(i, "SEQUENCE");
			String witemState = hwResultSetWorkitem.getFieldValueAt(i, "STATE");
			String prtcp = hwResultSetWorkitem.getFieldValueAt(i, "PARTICIPANT");
			String respID = hwResultSetWorkitem
					.getFieldValueAt(i, "RESPONSEID");
			// The log line prints processID twice, then the activity sequence, workitem sequence,
			// state and response ID.
			BPMlog(m_id, new StringBuffer("\t\t[").append(processID).append(
					"][").append(processID).append("][").append(actSeq).append(
					"][").append(witemSeq).append("]=>[").append(witemState)
					.append("][").append(respID).append("]").toString());

			if ("R".equals(witemState) || "I".equals(witemState)
					|| "P".equals(witemState)) {
				BPMlog(m_id, new StringBuffer("\t\t\t[").append(witemSeq)
						.append("][").append(prtcp).append("]").toString());
				MemberID.setValue(prtcp);
				WitemSeq.setValue(witemSeq);
				RespID.setValue(respID);
				isFind = true;
				break;
			}
		}

		if (isFind == false) {
			errorNumber = 78788;
			BPMlog(m_id, new StringBuffer("\t\t[").append(processID).append(
					"][").append(processID).append("][").append(actSeq).append(
					"]=>Not-Fount-Workitem").toString());
		}
		return errorNumber;
	}

	/**
	 * @brief workitemComplete
	 * @details workitemComplete
	 * 
	 * @param:
	 *            serverID String
	 * @param:
	 *            processID int
	 * @param:
	 *            actSeq int
	 * @param:
	 *            workSeq int
	 * @param:
	 *            responseID int
	 * @param:
	 *            priority int
	 * @param:
	 *            VariablesXML byte[]
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 */
	public static void workitemComplete(String serverID, int processID, int actSeq,
			int workSeq, int responseID, int priority, byte[] VariablesXML,
			HWSession hwSession, HWSessionInfo hwSessionInfo) throws Exception {

		try {

			// Only the identifiers, response, priority and variables come from the caller.
			// Application data, attachments, sub-process info, signature, comments and SQL
			// parameters are sent empty or null, and Completed is fixed at 1.
			byte[] ApplicationXML = null;
			String[] ApplicationFiles = new String[1];
			ApplicationFiles[0] = "";
			byte[] AttachXML = null;
			String[] AttachFiles = new String[1];
			AttachFiles[0] = "";
			String XMLSubProcInfoFile = "";
			String SignFilePath = "";
			byte[] CommentXML = null;
			String SQLParameters = "";
			String[] VariableFileNames = { "" };
			int Completed = 1;

			hwSession.completeWorkitem(hwSessionInfo.toString(), serverID,
					processID, actSeq, workSeq, responseID, Completed, priority,
					ApplicationXML, ApplicationFiles, AttachXML, AttachFiles,
					XMLSubProcInfoFile, SignFilePath, CommentXML,
					SQLParameters, VariablesXML, VariableFileNames);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * @brief getAllProcessByPV
	 * @details getAllProcessByPV
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            serverID String
	 * @param:
	 *            procdefType String
	 * @param:
	 *            pvNames String[]
	 * @param:
	 *            pvValues String[]
	 * @param:
	 *            pvTypes String[]
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return XMLResultSet
	 */
	public static XMLResultSet getAllProcessByPV(long m_id, String serverID,
			String procdefType, String[] pvNames, String[] pvValues,
			String[] pvTypes, HWSession hwSession, HWSessionInfo hwSessionInfo) {
		// Searches first with isInstance true (states R, E, V, S, D, N, J). Only when that yields
		// null or no rows does it retry with the second state set (A, T, C). The second result is
		// returned even if it is also empty or null.
		XMLResultSet ret = null;
		ret = getProcessByPV(m_id, serverID, procdefType, pvNames, pvValues,
				pvTypes, true, hwSession, hwSessionInfo);
		if ((ret == null) || (ret.getRowCount() == 0)) {
			ret = getProcessByPV(m_id, serverID, procdefType, pvNames,
					pvValues, pvTypes, false, hwSession, hwSessionInfo);
		}
		return ret;
	}

	/**
	 * @brief getProcessByPV
	 * @details getProcessByPV
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            serverID String
	 * @param:
	 *            procdefType String
	 * @param:
	 *            pvNames String[]
	 * @param:
	 *            pvValues String[]
	 * @param:
	 *            pvTypes String[]
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return XMLResultSet
	 */
	public static XMLResultSet getProcessByPV(long m_id, String serverID,
			String procdefType, String[] pvNames, String[] pvValues,
			String[] pvTypes, HWSession hwSession, HWSessionInfo hwSessionInfo) {
		// Searches only the first state set; getAllProcessByPV adds the fallback to the second
		// set.
		XMLResultSet ret = null;
		ret = getProcessByPV(m_id, serverID, procdefType, pvNames, pvValues,
				pvTypes, true, hwSession, hwSessionInfo);
		return ret;
	}

	/**
	 * @brief getBPMDefintionTypeByRlvntDataList
	 * @details getBPMDefintionTypeByRlvntDataList
	 * 
	 * @param:
	 *            hwResultSetProcess XMLResultSet
	 * @return String
	 */
	private static String getBPMDefintionTypeByRlvntDataList(
			XMLResultSet hwResultSetProcess) {
		// Reads the definition type of row 0.
		return getBPMDefintionTypeByRlvntDataList(hwResultSetProcess, 0);
	}

	/**
	 * @brief getBPMDefintionTypeByRlvntDataList
	 * @details getBPMDefintionTypeByRlvntDataList
	 * 
	 * @param:
	 *            hwResultSetProcess XMLResultSet
	 * @param:
	 *            index int
	 * @return String
	 */
	private static String getBPMDefintionTypeByRlvntDataList(
			XMLResultSet hwResultSetProcess, int index) {
		// Extracts the text between BPMDefinitionType= and the next ~\_ separator in the row's
		// RLVNTDATALIST. Example: X=1~\_BPMDefinitionType=ECO~\_ yields ECO. Returns null for a
		// null set, an absent key or a value with no separator after it.
		String ret = null;
		if (hwResultSetProcess != null) {
			String rlvntDataList = hwResultSetProcess.getFieldValueAt(index,
					"RLVNTDATALIST");
			int startIndex = rlvntDataList
					.indexOf("BPMDefinitionType=");
			if (startIndex >= 0) {
				int endIndex = rlvntDataList.indexOf("~\\_", startIndex + 1);
				if (endIndex > 0) {
					ret = rlvntDataList.substring(startIndex
							+ "BPMDefinitionType=".length(), endIndex);
				}
			}
		}
		return ret;
	}

	/**
	 * @brief getProcessByPV
	 * @details getProcessByPV
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            serverID String
	 * @param:
	 *            procdefType String
	 * @param:
	 *            pvNames String[]
	 * @param:
	 *            pvValues String[]
	 * @param:
	 *            pvTypes String[]
	 * @param:
	 *            isInstance boolean
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return XMLResultSet
	 */
	public static XMLResultSet getProcessByPV(long m_id, String serverID,
			String procdefType, String[] pvNames, String[] pvValues,
			String[] pvTypes, boolean isInstance, HWSession hwSession,
			HWSessionInfo hwSessionInfo) {
		XMLResultSet ret = new XMLResultSetImpl();
		try {

			long t1 = System.currentTimeMillis();
			long t2 = t1;

			BPMlog(m_id, "\t\tSTART getProcessByPV");

			HWFilter subFilter = null;
			int filterCount = 0;
			// Any null array returns an empty set without contacting the server. pvTypes and
			// pvValues must be at least as long as pvNames; otherwise the index error is caught
			// below and null is returned.
			if ((pvNames == null) || (pvValues == null) || (pvTypes == null)) {
				BPMdebug(m_id, "\t\tProcVar. Empty Array");
				return ret;
			}
			filterCount = pvNames.length;

			HWFilter filter = new HWFilter("HWProcess");

			filter.setName("HWProcess");
			filter.addFilter("SERVERID", "E", serverID);
			// isInstance picks one of two fixed state lists, passed to the server as an IN clause
			// string.
			if (isInstance) {
				filter.addFilter("STATE", "IN", "('R','E','V','S','D','N','J')");
			} else {
				filter.addFilter("STATE", "IN", "('A','T','C')");
			}
			// Each name, value and type triple adds one EXIST condition and one VARIABLE
			// sub-filter. Example: names A and B, values 1 and 2 give two sub-filters, A=1 and
			// B=2.
			for (int i = 0; i < filterCount; i++) {
				subFilter = new HWFilter("VARIABLE");
				subFilter.setName("VARIABLE");
				subFilter.addFilter("VARIABLETYPE", "E", pvTypes[i]);
				subFilter.addFilter("VARIABLENAME", "E", pvNames[i]);
				subFilter.addFilter("VARIABLEVALUE", "E", pvValues[i]);
				filter.addFilter("VARIABLE", "EXIST", "");
				filter.addSubFilter("VARIABLE", subFilter);
			}
			// The filter is serialised for this line even when debug output is off, because the
			// string is built before BPMdebug checks the level.
			BPMdebug(m_id, new StringBuffer("\t\tFilter=>[").append(
					new String(filter.toByteArray(), "UTF-8")).append("]")
					.toString());
			InputStream pvInputStream = hwSession.getProcesses(hwSessionInfo
					.toString(), filter.toByteArray());
			ret.parse(pvInputStream);
			// The stream is closed after a successful parse.
			pvInputStream.close();

			//Filter : BPMDefinitionType
			if (procdefType != null && !"".equals(procdefType)) {
				// When procdefType is given, rows whose definition type differs from it, or has
				// none, are removed after the server search.
				BPMlog(m_id, new StringBuffer("\t\tBPMDefinitionType-[").append(procdefType).append("]").toString());
				int rowCount = ret.getRowCount();
				// Rows are removed from the end backwards so that each removal leaves the indexes
				// of rows not yet checked unchanged. Example: with rows 0 to 2 where only row 1
				// matches, row 2 and then row 0 are removed, and the former row 1 ends up as row
				// 0.
				for (int i = rowCount - 1; i >= 0 ; i--) {
					String tmpDefType = getBPMDefintionTypeByRlvntDataList(ret, i);
					if (!procdefType.equals(tmpDefType)) {
						ret.remove(i, true);
					}
				}				
			} else {
				BPMlog(m_id, "\t\tBPMDefinitionType-null");
			}
			
			t2 = System.currentTimeMillis();

			BPMlog(m_id, new StringBuffer("\t\tEND getProcessByPV [").append(
					t2 - t1).append("]").toString());
			t1 = t2;
		} catch (Exception e) {
			BPMerr(m_id, new StringBuffer(
					"getProcessByPV, ERROR!!!! =>[").append(e.toString())
					.append("]").toString());
			e.printStackTrace(System.out);
			// On any failure the partly filled set is dropped and null is returned.
			ret = null;
		}

		return ret;
	}

	/**
	 * @brief getAllProcessByCID
	 * @details getAllProcessByCID
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            serverID String
	 * @param:
	 *            definitionType String
	 * @param:
	 *            processCID String
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return XMLResultSet
	 */
	public static XMLResultSet getAllProcessByCID(long m_id, String serverID,
			String definitionType, String processCID, HWSession hwSession,
			HWSessionInfo hwSessionInfo) {
		// Same two-step search as getAllProcessByPV, keyed on the process custom ID.
		XMLResultSet ret = null;
		ret = getProcessByCID(m_id, serverID, definitionType, processCID, true,
				hwSession, hwSessionInfo);
		if ((ret == null) || (ret.getRowCount() == 0)) {
			ret = getProcessByCID(m_id, serverID, definitionType, processCID,
					false, hwSession, hwSessionInfo);
		}
		return ret;
	}

	/**
	 * @brief getProcessByCID
	 * @details getProcessByCID
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            serverID String
	 * @param:
	 *            definitionType String
	 * @param:
	 *            processCID String
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return XMLResultSet
	 */
	public static XMLResultSet getProcessByCID(long m_id, String serverID,
			String definitionType, String processCID, HWSession hwSession,
			HWSessionInfo hwSessionInfo) {
		// Searches only the first state set; getAllProcessByCID adds the fallback.
		XMLResultSet ret = null;
		ret = getProcessByCID(m_id, serverID, definitionType, processCID, true,
				hwSession, hwSessionInfo);
		return ret;
	}

	/**
	 * @brief getProcessByCID
	 * @details getProcessByCID
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            serverID String
	 * @param:
	 *            definitionType String
	 * @param:
	 *            processCID String
	 * @param:
	 *            isInstance boolean
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return XMLResultSet
	 */
	public static XMLResultSet getProcessByCID(long m_id, String serverID,
			String definitionType, String processCID, boolean isInstance,
			HWSession hwSession, HWSessionInfo hwSessionInfo) {

		XMLResultSet ret = new XMLResultSetImpl();
		try {
			long t1 = System.currentTimeMillis();
			long t2 = t1;

			// This variant writes its progress straight to standard output instead of through the
			// level-gated helpers, so it prints at any DEFAULT_LOGLEVEL.
			System.out.println("\t\tSTART getProcessByCID");

			HWFilter filter = new HWFilter("HWProcess");

			filter.setName("HWProcess");
			filter.addFilter("SERVERID", "E", serverID);
			if (isInstance) {
				filter.addFilter("STATE", "IN", "('R','E','V','S','D','N','J')");
			} else { // ArchivedProcess
				filter.addFilter("STATE", "IN", "('A','T','C')");
			}
			// Processes must have exactly this custom ID as well as the server and one of the
			// chosen states.
			filter.addFilter("CUSTOMID", "E", processCID);

			System.out.println("\t\tFilter=>["
					+ new String(filter.toByteArray(), "UTF-8") + "]");
			InputStream cidInputStream = hwSession.getProcesses(hwSessionInfo
					.toString(), filter.toByteArray());
			ret.parse(cidInputStream);
			cidInputStream.close();

			//Filter : BPMDefinitionType
			if (definitionType != null && !"".equals(definitionType)) {
				// The type check is a substring test for BPMDefinitionType=<type>~\_. Including
				// the separator stops a type from matching a longer one that begins with it: ECO
				// does not match ECO2. Rows are removed backwards for the same reason as in
				// getProcessByPV.
				int rowCount = ret.getRowCount();
				for (int i = rowCount - 1; i >= 0 ; i--) {
					String rlvntDataList = ret.getFieldValueAt(i, "RLVNTDATALIST");
					String tmpDefType = "BPMDefinitionType=" + definitionType + "~\\_";
					if (rlvntDataList.indexOf(tmpDefType) < 0) {
						ret.remove(i, true);
					}
				}				
			}

			t2 = System.currentTimeMillis();

			System.out.println("\t\tEND getProcessByCID ["
					+ (t2 - t1) + "]");
			t1 = t2;
		} catch (Exception e) {
			System.out.println("getProcessByCID, ERROR!!!! =>["
					+ e.toString() + "]");
			e.printStackTrace(System.out);
			// Errors return null, like getProcessByPV.
			ret = null;
		}

		return ret;
	}

	/**
	 * @brief convertString
	 * @details convertString
	 * 
	 * @param:
	 *            in String
	 * @return String
	 */
	protected static String convertString(String in) {
		// Takes the raw bytes of text that was decoded as ISO8859-1 and decodes them again as
		// KSC5601, the Korean character set. Returns null for null input, and also when a charset
		// is unsupported, because the exception is swallowed.
		String ret = null;
		try {
			if (in != null) {
				ret = new String(in.getBytes("ISO8859-1"), "KSC5601");
			}
		} catch (Exception e) {}
		return ret;
	}

	/**
	 * @brief getServerTime
	 * @details getServerTime
	 * 
	 * @return Date
	 */
	public static Date getServerTime() {

		// Uses a fresh session object with the global session XML from init; returns null if init
		// never logged in or the call fails.
		Date ret = null;
		HWSession hwSession = null;
		try {
			hwSession = BPMFunction.hwGlobalSessionFactory.newInstance();
			ret = hwSession.getCurrentServerTime(BPMFunction.hwGlobalSessionInfoXML);
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}

		return ret;
	}

	/**
	 * @brief getProcDefIDFromType
	 * @details getProcDefIDFromType
	 * 
	 * @param:
	 *            props Properties
	 * @param:
	 *            procdefType String
	 * @return String
	 */
	public static String getProcDefIDFromType(Properties props, String procdefType) {
		// Example: type ECO reads the property com.hs.bf.bpm.procdefid.ECO; the result is null
		// when that property is absent.
		String tmpDefID = new StringBuffer("com.hs.bf.bpm.procdefid.").append(
				procdefType).toString();
		tmpDefID = props.getProperty(tmpDefID);
		return tmpDefID;
	}

	/**
	 * @brief getToken
	 * @details getToken
	 * 
	 * @param:
	 *            param String
	 * @param:
	 *            delim String
	 * @return String[]
	 */
	public static String[] getToken(String param, String delim) {

		// Splits with StringTokenizer, so delim is a set of single characters and empty tokens
		// vanish: a;;b with ; gives a and b. Returns null, never an empty array, for null
		// arguments or input with no tokens.
		String[] tokens = null;
		if ((param != null) && (delim != null)) {
			StringTokenizer st = new StringTokenizer(param, delim);
			int tokenCount = st.countTokens();
			if (tokenCount > 0) {
				tokens = new String[tokenCount];
				int cnt = 0;
				String col = "";
				while (st.hasMoreTokens()) {
					tokens[cnt++] = st.nextToken();
				}
				return tokens;
			} else {
				return tokens;
			}
		} else {
			return tokens;
		}
	}

	/**
	 * @brief BPMerr
	 * @details BPMerr
	 * 
	 * @param:
	 *            id long
	 * @param:
	 *            in String
	 */
	public static void BPMerr(long id, String in) {
		// Error output is suppressed only for a negative level. BPMlog needs at least 3 and
		// BPMdebug at least 100, so the default of 100 prints all three.
		if (BPMFunction.DEFAULT_LOGLEVEL < 0) {
			return;
		}
		if (BPMFunction.logger == null) {
			setLogger(null);
		}
		// Each message goes to log4j and also to standard output, prefixed with the caller's id in
		// brackets, as in [42] ERROR text.
		BPMFunction.logger.error(new StringBuffer("[").append(id)
				.append("] ERROR ").append(in).toString());
		System.out.println(new StringBuffer("[").append(id).append(
				"] ERROR ").append(in).toString());

	}

	/**
	 * @brief BPMlog
	 * @details BPMlog
	 * 
	 * @param:
	 *            id long
	 * @param:
	 *            in String
	 */
	public static void BPMlog(long id, String in) {
		// Ordinary messages need a log level of 3 or more.
		if (BPMFunction.DEFAULT_LOGLEVEL < 3) {
			return;
		}
		if (BPMFunction.logger == null) {
			setLogger(null);
		}
		// Logged at the logger's own configured level instead of a fixed level.
		BPMFunction.logger.log(BPMFunction.logger.getLevel(),
				new StringBuffer("[").append(id).append("] ").append(in)
						.toString());
		System.out.println(new StringBuffer("[").append(id).append("] ").append(
				in).toString());
	}

	/**
	 * @brief BPMdebug
	 * @details BPMdebug
	 * 
	 * @param:
	 *            id long
	 * @param:
	 *            in String
	 */
	public static void BPMdebug(long id, String in) {
		// Debug output needs a log level of 100 or more, which is also the default.
		if (BPMFunction.DEFAULT_LOGLEVEL < 100) {
			return;
		}
		if (BPMFunction.logger == null) {
			setLogger(null);
		}

		BPMFunction.logger.debug(new StringBuffer("[").append(id)
				.append("] ").append(in).toString());
		System.out.println(new StringBuffer("[").append(id).append(
				"] ").append(in).toString());
	}

	/**
	 * Parameters of a process instance to start.
	 */
	public static class VarQ {
		/**
		 * createInstance fills srvr_id, pdef_id, proc_var, proc_nm and proc_expl, setFolder fills
		 * pins_id and parc_id, and proc_id receives the started process ID. flag, customid,
		 * usr_id, act_seq, work_seq, responseid, priority and worktype keep their constructor
		 * defaults on that path.
		 */
		int flag;
		String customid;
		int pdef_id;
		/**
		 * Holds name=value pairs separated by semicolons, which makeVariableXML(m_id,
		 * hwSessionInfo, hwSession, q) applies to the definition's variables.
		 */
		String proc_var;
		String usr_id;
		int act_seq;
		int work_seq;
		int responseid;
		int priority;
		int worktype;

		String srvr_id;
		String proc_nm;
		String proc_expl;
		int pins_id;
		int parc_id;
		int proc_id;

		/**
		 * Every string starts empty rather than null and every number at 0, so a process that
		 * never started reads as proc_id 0.
		 */
		public VarQ() {
			flag = 0;
			customid = "";
			pdef_id = 0;
			proc_var = "";
			usr_id = "";
			act_seq = 0;
			work_seq = 0;
			responseid = 0;
			priority = 0;
			worktype = 0;
			srvr_id = "";
			proc_nm = "";
			proc_expl = "";
			pins_id = 0;
			parc_id = 0;
			proc_id = 0;
		}
	}

	/**
	 * @brief sortStr
	 * @details sortStr
	 * 
	 * @param:
	 *            s String[]
	 * @return String[]
	 */
	public static String[] sortStr(String[] s) {
		// Arrays.asList is a view backed by the array, so sorting the list sorts s itself in
		// natural order; the same array object is returned, not a copy. Null elements make the
		// sort throw.
		String[] sort = s;
		List l = Arrays.asList(sort);
		Collections.sort(l);
		return sort;
	}

	/**
	 * @brief getUserIDByLoginID
	 * @details getUserIDByLoginID
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            loginID String
	 * @return String
	 */
	public static String getUserIDByLoginID(long m_id, String loginID)
			throws HWException, Exception {
		// Returns the first matching member ID or null; database errors propagate after the helper
		// is closed.
		String ret = null;
		BWDBHelper helper = null;
		try {
			helper = BWDBHelperFactory.getBWDBHelper();
			helper
					.setPreparedSQL("select memberid from member where loginid = ?");
			helper.setString(1, loginID);
			helper.executeQuery();
			if (helper.next()) {
				ret = helper.getRSString("memberid");
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return ret;
	}

	/**
	 * @brief activityComplete
	 * @details activityComplete
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            wf_pid int
	 * @param:
	 *            actseq int
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 */
	public static void activityComplete(long m_id, int wf_pid, int actseq,
			HWSessionInfo hwSessionInfo) throws Exception {

		// Takes the server from the SERVERID entry of hwSessionInfo and uses a fresh session
		// object from the shared factory; the one-element ActSeq array holds only actseq.
		try {
			int pid = wf_pid;
			String serverid = hwSessionInfo.get("SERVERID");
			HWSession hwSession = BPMFunction.hwGlobalSessionFactory.newInstance();
			int[] ActSeq = new int[1];
			ActSeq[0] = actseq;
			hwSession.completeActivity(hwSessionInfo.toString(), serverid,
					pid, ActSeq[0]);

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * @brief addParticipant
	 * @details addParticipant
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            groupID String
	 * @param:
	 *            members String
	 * @param:
	 *            resultString HWString
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return int
	 */
	public static int addParticipant(long m_id, String groupID, String members,
			HWString resultString, HWSession hwSession, HWSessionInfo hwSessionInfo)
			throws Exception {
		// Always checks the group out around the update.
		return addParticipant(m_id, groupID, members, true, resultString, hwSession,
				hwSessionInfo);
	}

	/**
	 * @brief addParticipant
	 * @details addParticipant
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            groupID String
	 * @param:
	 *            members String
	 * @param:
	 *            needCheckOut boolean
	 * @param:
	 *            resultString HWString
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return int
	 */
	protected static int addParticipant(long m_id, String groupID, String members,
			boolean needCheckOut, HWString resultString, HWSession hwSession,
			HWSessionInfo hwSessionInfo) throws Exception {
		// Adds each ;-separated member ID to groupID as a user participant. Returns 0 on success,
		// the server's number for an HWException, or 55778 for other failures; in the error cases
		// resultString receives the message.
		String msgError = "";
		int errorNumber = 0;

		BPMlog(m_id, "START-addParticipant");
		BPMdebug(m_id, new StringBuffer("groupID-[").append(groupID).append("]")
				.toString());
		BPMdebug(m_id, new StringBuffer("members-[").append(members).append("]")
				.toString());
		BPMdebug(m_id, new StringBuffer("needCheckOut-[").append(needCheckOut)
				.append("]").toString());
		XMLResultSetImpl hwGroupResultSet = new XMLResultSetImpl();
		try {
			// 1. Add XMLResultSet By action = Add
			int rowCount = updateParticipantRS(m_id, hwGroupResultSet, groupID,
					members, 'A');
			// Skipped when members is null or has no tokens, which leaves errorNumber at 0.
			if (rowCount > 0) {
				// 2. 멤버refresh
				errorNumber = updateParticipant(m_id, groupID,
						hwGroupResultSet, needCheckOut, resultString, hwSession,
						hwSessionInfo);
			}

		} catch (HWException hwe) {

			errorNumber = hwe.getNumber();
			msgError = new StringBuffer("[").append(errorNumber).append("][")
					.append(hwe.toString()).append("]").toString();
			resultString.setValue(msgError);
			BPMerr(m_id, msgError);
			hwe.printStackTrace(System.out);
		} catch (Exception e) {

			errorNumber = 55778;
			msgError = e.toString();
			resultString.setValue(msgError);
			BPMerr(m_id, msgError);
			e.printStackTrace(System.out);
		}
		BPMlog(m_id, "END-addParticipant");
		return errorNumber;
	}

	/**
	 * @brief deleteParticipant
	 * @details deleteParticipant
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            groupID String
	 * @param:
	 *            members String
	 * @param:
	 *            resultString HWString
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return int
	 */
	public static int deleteParticipant(long m_id, String groupID, String members,
			HWString resultString, HWSession hwSession, HWSessionInfo hwSessionInfo)
			throws Exception {
		// Always checks the group out around the update.
		return deleteParticipant(m_id, groupID, members, true, resultString,
				hwSession, hwSessionInfo);
	}

	/**
	 * @brief deleteParticipant
	 * @details deleteParticipant
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            groupID String
	 * @param:
	 *            members String
	 * @param:
	 *            needCheckOut boolean
	 * @param:
	 *            resultString HWString
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return int
	 */
	protected static int deleteParticipant(long m_id, String groupID,
			String members, boolean needCheckOut, HWString resultString,
			HWSession hwSession, HWSessionInfo hwSessionInfo) throws Exception {
		// Removes each ;-separated member ID from groupID, with the same return rules as
		// addParticipant except that the code for non-HW failures is 55779.
		String msgError = "";
		int errorNumber = 0;

		BPMlog(m_id, "START-deleteParticipant");
		BPMdebug(m_id, new StringBuffer("groupID-[").append(groupID).append("]")
				.toString());
		BPMdebug(m_id, new StringBuffer("members-[").append(members).append("]")
				.toString());
		BPMdebug(m_id, new StringBuffer("needCheckOut-[").append(needCheckOut)
				.append("]").toString());
		XMLResultSetImpl hwGroupResultSet = new XMLResultSetImpl();
		try {
			// 1. Delete XMLResultSet By action = Delete
			int rowCount = updateParticipantRS(m_id, hwGroupResultSet, groupID,
					members, 'D');
			// Skipped when members is null or has no tokens, which leaves errorNumber at 0.
			if (rowCount > 0) {
				// 2. 멤버refresh
				errorNumber = updateParticipant(m_id, groupID,
						hwGroupResultSet, needCheckOut, resultString, hwSession,
						hwSessionInfo);
			}

		} catch (HWException hwe) {

			errorNumber = hwe.getNumber();
			msgError = new StringBuffer("[").append(errorNumber).append("][")
					.append(hwe.toString()).append("]").toString();
			resultString.setValue(msgError);
			BPMerr(m_id, msgError);
			hwe.printStackTrace(System.out);
		} catch (Exception e) {

			errorNumber = 55779;
			msgError = e.toString();
			resultString.setValue(msgError);
			BPMerr(m_id, msgError);
			e.printStackTrace(System.out);
		}
		BPMlog(m_id, "END-deleteParticipant");
		return errorNumber;
	}

	/**
	 * @brief updateParticipantRS
	 * @details updateParticipantRS
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            hwGroupResultSet XMLResultSet
	 * @param:
	 *            groupID String
	 * @param:
	 *            members String
	 * @param:
	 *            rowDirtyType char
	 * @return int
	 */
	private static int updateParticipantRS(long m_id,
			XMLResultSet hwGroupResultSet, String groupID, String members,
			char rowDirtyType) {
		// Fills hwGroupResultSet with one user participant row per ;-separated member and gives
		// each row a dirty type. With A or D every row gets that type. With N each token must look
		// like X:id with the colon at position 1; X becomes that row's dirty type and id the
		// participant. Example: A:1001;D:1002 gives an A row for 1001 and a D row for 1002.
		int ret = 0;

		boolean checkRowDirtyType = false;
		if (rowDirtyType == 'N') {
			checkRowDirtyType = true;
		}

		String type = "U";
		hwGroupResultSet.createResultSet("HWGroupParticipants",
				"HWGROUPPARTICIPANT");
		hwGroupResultSet.addField("USERGROUPID");
		hwGroupResultSet.addField("PARTICIPANTID");
		hwGroupResultSet.addField("TYPE");

		String[] memberIDs = BPMFunction.getToken(members, ";");
		if (memberIDs != null && memberIDs.length > 0) {
			for (int i = 0; i < memberIDs.length; i++) {
				String memberID = null;
				if (checkRowDirtyType) {
					int index = memberIDs[i].indexOf(":");
					// Tokens without a colon at position 1 are logged and skipped, but still
					// counted in the returned total.
					if (index != 1) {
						BPMlog(m_id, new StringBuffer("[").append(i).append(
								"]-Invalid-Format-[").append(memberIDs[i])
								.append("]").toString());
						continue;
					}
					memberID = memberIDs[i].substring(index + 1);
					// rowDirtyType is overwritten for each token, while checkRowDirtyType was
					// fixed before the loop, so every remaining token is still parsed in the X:id
					// form.
					rowDirtyType = memberIDs[i].charAt(0);
				} else {
					memberID = memberIDs[i];
				}
				int index = hwGroupResultSet.add();
				hwGroupResultSet.setFieldValueAt(index, "USERGROUPID", groupID);
				hwGroupResultSet.setFieldValueAt(index, "PARTICIPANTID",
						memberID);
				hwGroupResultSet.setFieldValueAt(index, "TYPE", type);
				hwGroupResultSet.setRowDirty(index, rowDirtyType);
			}
			// The same filter value is set again in updateParticipant before the set is
			// serialised.
			hwGroupResultSet.setFilter(14);
			// Returns the token count, not the number of rows added; 0 when members is null or has
			// no tokens.
			ret = memberIDs.length;

			BPMdebug(m_id, new StringBuffer("\tUpdated-row-count-[").append(ret)
					.append("]").toString());
			return ret;
		}
		return ret;
	}

	/**
	 * @brief updateParticipant
	 * @details updateParticipant
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            groupID String
	 * @param:
	 *            members String
	 * @param:
	 *            resultString HWString
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return int
	 */
	public static int updateParticipant(long m_id, String groupID, String members,
			HWString resultString, HWSession hwSession, HWSessionInfo hwSessionInfo)
			throws Exception {
		// Always checks the group out around the update.
		return updateParticipant(m_id, groupID, members, true, resultString,
				hwSession, hwSessionInfo);
	}

	/**
	 * @brief updateParticipant
	 * @details updateParticipant
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            groupID String
	 * @param:
	 *            members String
	 * @param:
	 *            needCheckOut boolean
	 * @param:
	 *            resultString HWString
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return int
	 */
	protected static int updateParticipant(long m_id, String groupID, String members,
			boolean needCheckOut, HWString resultString, HWSession hwSession,
			HWSessionInfo hwSessionInfo) throws Exception {
		// Applies participant changes given per token in the X:id form, as parsed by
		// updateParticipantRS with N. Uses 55780 for non-HW failures; other return rules match
		// addParticipant.
		String msgError = "";
		int errorNumber = 0;

		BPMlog(m_id, "START-updateParticipant");
		BPMdebug(m_id, new StringBuffer("groupID-[").append(groupID).append("]")
				.toString());
		BPMdebug(m_id, new StringBuffer("members-[").append(members).append("]")
				.toString());
		BPMdebug(m_id, new StringBuffer("needCheckOut-[").append(needCheckOut)
				.append("]").toString());
		XMLResultSetImpl hwGroupResultSet = new XMLResultSetImpl();
		try {

			int rowCount = updateParticipantRS(m_id, hwGroupResultSet, groupID,
					members, 'N');
			// Skipped when no tokens were found, which leaves errorNumber at 0.
			if (rowCount > 0) {
				errorNumber = updateParticipant(m_id, groupID,
						hwGroupResultSet, needCheckOut, resultString, hwSession,
						hwSessionInfo);
			}
		} catch (HWException hwe) {

			errorNumber = hwe.getNumber();
			msgError = new StringBuffer("[").append(errorNumber).append("][")
					.append(hwe.toString()).append("]").toString();
			resultString.setValue(msgError);
			BPMerr(m_id, msgError);
			hwe.printStackTrace(System.out);
		} catch (Exception e) {

			errorNumber = 55780;
			msgError = e.toString();
			resultString.setValue(msgError);
			BPMerr(m_id, msgError);
			e.printStackTrace(System.out);
		}
		BPMlog(m_id, "END-updateParticipant");
		return errorNumber;
	}

	/**
	 * @brief updateParticipant
	 * @details updateParticipant
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            checkOutGroupID String
	 * @param:
	 *            hwGroupResultSet XMLResultSetImpl
	 * @param:
	 *            needCheckOut boolean
	 * @param:
	 *            resultString HWString
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return int
	 */
	protected static int updateParticipant(long m_id, String checkOutGroupID,
			XMLResultSetImpl hwGroupResultSet, boolean needCheckOut,
			HWString resultString, HWSession hwSession, HWSessionInfo hwSessionInfo)
			throws Exception {
		// Sends a prepared participant set to the server. When needCheckOut is true, the group is
		// checked out with force on, updated, and checked in again in a finally block, so it is
		// released even if the update throws.
		String msgError = "";
		int errorNumber = 0;
		try {

			// 2. 멤버refresh
			hwGroupResultSet.setFilter(14);
			byte[] participantXML = hwGroupResultSet.toByteArray();
			boolean forceCheckOut = true;
			String mode = "USERGROUP";
			// The server ID comes from the ServerID entry of hwSessionInfo.
			String serverID = hwSessionInfo.get("ServerID");
			HWInteger errorCode = new HWInteger();
			if (needCheckOut) {
				hwSession.checkOutUserGroup(hwSessionInfo.toString(), serverID,
						checkOutGroupID, mode, forceCheckOut, errorCode);
			}
			// When needCheckOut is false no check-out happens and errorNumber is read from the
			// freshly created HWInteger.
			errorNumber = errorCode.getValue();
			// A check-out result of 0 or 4030 lets the update go ahead; any other value skips the
			// update and is returned as errorNumber.
			if ((errorNumber == 0) || (errorNumber == 4030)) {
				try {
					// Only participant XML is sent; the group XML and the other arguments are
					// null.
					hwSession.updateUserGroup(hwSessionInfo.toString(), serverID,
							null, participantXML, null, null);
				} finally {
					if (needCheckOut) {
						hwSession.checkInUserGroup(hwSessionInfo.toString(),
								serverID, checkOutGroupID, mode);
					}
				}
			} else {
				BPMerr(m_id, new StringBuffer("[").append(errorNumber).append(
						"]-CHECKOUT-ERROR").toString());
			}
		} catch (HWException hwe) {
			errorNumber = hwe.getNumber();
			msgError = new StringBuffer("[").append(errorNumber).append("][")
					.append(hwe.toString()).append("]").toString();
			resultString.setValue(msgError);
			BPMerr(m_id, msgError);
			hwe.printStackTrace(System.out);
		} catch (Exception e) {
			// Non-HW failures return 55782, and resultString receives the message.
			errorNumber = 55782;
			msgError = e.toString();
			resultString.setValue(msgError);
			BPMerr(m_id, msgError);
			e.printStackTrace(System.out);
		}
		return errorNumber;
	}

	/**
	 * @brief updateGroupInternal
	 * @details updateGroupInternal
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            nameUGH String
	 * @param:
	 *            actionType char
	 * @param:
	 *            parentGroupID String
	 * @param:
	 *            groupID String
	 * @param:
	 *            groupName String
	 * @param:
	 *            members String
	 * @param:
	 *            resultString HWString
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return int
	 */
	public static int updateGroupInternal(long m_id, String nameUGH, char actionType,
			String parentGroupID, String groupID, String groupName,
			String members, HWString resultString, HWSession hwSession,
			HWSessionInfo hwSessionInfo) {
		// Always checks the group out around the change.
		return updateGroupInternal(m_id, nameUGH, actionType, parentGroupID,
				groupID, groupName, members, true, resultString, hwSession,
				hwSessionInfo);
	}

	/**
	 * @brief updateGroupInternal
	 * @details updateGroupInternal
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            nameUGH String
	 * @param:
	 *            actionType char
	 * @param:
	 *            parentGroupID String
	 * @param:
	 *            groupID String
	 * @param:
	 *            groupName String
	 * @param:
	 *            members String
	 * @param:
	 *            needCheckOut boolean
	 * @param:
	 *            resultString HWString
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return int
	 */
	public static int updateGroupInternal(long m_id, String nameUGH, char actionType,
			String parentGroupID, String groupID, String groupName,
			String members, boolean needCheckOut, HWString resultString,
			HWSession hwSession, HWSessionInfo hwSessionInfo) {
		// Creates (A), modifies (M) or deletes (D) a user group in the hierarchy named nameUGH and
		// refreshes its participants in the same server call. Returns 0 on success, an unaccepted
		// check-out result, the HWException number, 855456 for an unknown hierarchy name or 55808
		// for other failures; resultString carries the message in each case except an
		// HWException's.
		String msgError = "";
		int errorNumber = 0;

		BPMlog(m_id, "START-updateGroupInternal");
		BPMdebug(m_id, new StringBuffer("nameUGH-[").append(nameUGH).append(
				"]").toString());
		BPMdebug(m_id, new StringBuffer("actionType-[").append(actionType)
				.append("]").toString());
		BPMdebug(m_id, new StringBuffer("parentGroupID-[").append(parentGroupID)
				.append("]").toString());
		BPMdebug(m_id, new StringBuffer("groupID-[").append(groupID).append(
				"]").toString());
		BPMdebug(m_id, new StringBuffer("groupName-[").append(groupName).append(
				"]").toString());
		BPMdebug(m_id, new StringBuffer("members-[").append(members).append(
				"]").toString());
		try {
			String checkOutGrpID = null;
			// Hierarchies are fetched once and cached in the static field; later calls reuse that
			// list even when they pass a different session.
			if (hwRSUsrGrpHierarchies == null) {
				hwRSUsrGrpHierarchies = getUsrGrpHierarchies(m_id, hwSession,
						hwSessionInfo);
			}
			// A new group gets a temporary ID of _GROP followed by the current time in
			// milliseconds, and its parent is checked out because the group does not exist yet;
			// for M and D the group itself is checked out.
			if ('A' == actionType) {
				groupID = new StringBuffer("_GROP").append(
						System.currentTimeMillis()).toString(); // 임시사용자그룹생성
				BPMdebug(m_id, new StringBuffer("temp.GroupID-[").append(groupID)
						.append("]").toString());
				checkOutGrpID = parentGroupID;
			} else {
				checkOutGrpID = groupID;
			}
			// The hierarchy is found by its NAME; its ID goes into the group row's HIERARCHYID.
			int rowIndex = hwRSUsrGrpHierarchies.lookupField("NAME", nameUGH);
			if (rowIndex >= 0) {
				String idUGH = hwRSUsrGrpHierarchies.getFieldValueAt(rowIndex,
						"ID");

				// Unlike updateParticipant, the check-out here is not forced.
				boolean forceCheckOut = false;
				String mode = "USERGROUP";
				String serverID = hwSessionInfo.get("ServerID");
				HWInteger errorCode = new HWInteger();
				if (needCheckOut) {
					hwSession.checkOutUserGroup(hwSessionInfo.toString(),
							serverID, checkOutGrpID, mode, forceCheckOut,
							errorCode);
				}
				errorNumber = errorCode.getValue();
				// Same acceptance rule as updateParticipant: a result of 0 or 4030 lets the change
				// go ahead.
				if ((errorNumber == 0) || (errorNumber == 4030)) {
					XMLResultSet xrsUserGroup = new XMLResultSetImpl();
					XMLResultSet xrsUserPrtcpGroup = new XMLResultSetImpl();

					// 1. 사용자그룹
					xrsUserGroup.createResultSet("HWUserGroups", "HWUSERGROUP");

					xrsUserGroup.addField("ID");
					xrsUserGroup.addField("TYPE");
					xrsUserGroup.addField("INHERITTYPE");
					xrsUserGroup.addField("NAME");
					xrsUserGroup.addField("DISPORDER");
					xrsUserGroup.addField("HIERARCHYID");
					xrsUserGroup.addField("PARENTID");
					xrsUserGroup.addField("MANAGERID");
					xrsUserGroup.addField("CHECKOUTUSERID");
					xrsUserGroup.addField("CHECKOUTUSERNAME");

					// A single group row is built. NAME, PARENTID and MANAGERID are set only for A
					// and NAME only for M, so a D row carries just ID, TYPE, INHERITTYPE and
					// HIERARCHYID.
					int index = xrsUserGroup.add();
					xrsUserGroup.setFieldValueAt(index, "TYPE", "G");
					xrsUserGroup.setFieldValueAt(index, "INHERITTYPE", "B");
					xrsUserGroup.setFieldValueAt(index, "HIERARCHYID", idUGH);
					xrsUserGroup.setFieldValueAt(index, "ID", groupID);
					if ('A' == actionType) {
						xrsUserGroup.setFieldValueAt(index, "NAME", groupName);
						xrsUserGroup.setFieldValueAt(index, "PARENTID",
								parentGroupID);
						xrsUserGroup
								.setFieldValueAt(index, "MANAGERID", "0000000000");
					} else if ('M' == actionType) {
						xrsUserGroup.setFieldValueAt(index, "NAME", groupName);
					}
					// actionType is used directly as the row dirty type, so the row's change kind
					// is the same letter the caller passed.
					xrsUserGroup.setRowDirty(index, actionType);

					xrsUserGroup.setFilter(14);

					// 2. 멤버refresh
					byte[] userPrtcp = null;
					// Members are parsed with per-token dirty types in the X:id form. deleteGroup
					// passes null members, so no participant XML is sent.
					int affectedPrtcpCount = updateParticipantRS(m_id,
							xrsUserPrtcpGroup, groupID, members, 'N');
					if (affectedPrtcpCount > 0) {
						userPrtcp = xrsUserPrtcpGroup.toByteArray();
					}

					// 3.Group생성
					try {
						// Group and participant changes go in one call, and the check-in in
						// finally releases whichever group was checked out.
						hwSession.updateUserGroup(hwSessionInfo.toString(),
								serverID, xrsUserGroup.toByteArray(), userPrtcp,
								null, null);
					} finally {
						if (needCheckOut) {
							hwSession.checkInUserGroup(hwSessionInfo.toString(),
									serverID, checkOutGrpID, mode);
						}
					}
				} else {
					msgError = new StringBuffer("[").append(errorNumber)
							.append("]-CHECKOUT-ERROR.").toString();
					resultString.setValue(msgError);
					BPMerr(m_id, msgError);
				}
			} else {
				// The hierarchy name is unknown: nothing is checked out and 855456 is returned.
				errorNumber = 855456;
				msgError = new StringBuffer("[").append(errorNumber).append(
						"]-There is no such user group hierarchy-[").append(
						nameUGH).append("].").toString();
				resultString.setValue(msgError);
				BPMerr(m_id, msgError);
			}

		} catch (HWException hwe) {
			errorNumber = hwe.getNumber();
			msgError = new StringBuffer("[").append(errorNumber).append("][")
					.append(hwe.toString()).append("]").toString();
			resultString.setValue(msgError);
			BPMerr(m_id, msgError);
			hwe.printStackTrace(System.out);
		} catch (Exception e) {
			errorNumber = 55808;
			msgError = e.toString();
			resultString.setValue(msgError);
			BPMerr(m_id, msgError);
			e.printStackTrace(System.out);
		}
		BPMlog(m_id, "END-updateGroupInternal");
		return errorNumber;
	}

	/**
	 * @brief getUsrGrpHierarchies
	 * @details getUsrGrpHierarchies
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return XMLResultSet
	 */
	public static XMLResultSet getUsrGrpHierarchies(long m_id, HWSession hwSession,
			HWSessionInfo hwSessionInfo) throws Exception {
		// Fetches all hierarchies with a filter that has no conditions and makes NAME the lookup
		// field, which updateGroupInternal searches.
		XMLResultSet ret = new XMLResultSetImpl();
		HWFilter filter = new HWFilter();
		filter.setName("HWUserGroupHierarchy");
		InputStream inStream = hwSession.getGroups(hwSessionInfo.toString(),
				filter.toByteArray());
		ret.setLookupField("NAME");
		ret.parse(inStream);
		return ret;
	}

	/**
	 * @brief updateGroup
	 * @details updateGroup
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            nameUGH String
	 * @param:
	 *            groupID String
	 * @param:
	 *            groupName String
	 * @param:
	 *            members String
	 * @param:
	 *            resultString HWString
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return int
	 */
	public static int updateGroup(long m_id, String nameUGH, String groupID,
			String groupName, String members, HWString resultString,
			HWSession hwSession, HWSessionInfo hwSessionInfo) {
		// Modify path: no parent is needed because the group itself is checked out.
		return updateGroupInternal(m_id, nameUGH, 'M', null, groupID,
				groupName, members, resultString, hwSession, hwSessionInfo);
	}

	/**
	 * @brief createGroup
	 * @details createGroup
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            nameUGH String
	 * @param:
	 *            parentGroupID String
	 * @param:
	 *            groupName String
	 * @param:
	 *            members String
	 * @param:
	 *            resultString HWString
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return int
	 */
	public static int createGroup(long m_id, String nameUGH, String parentGroupID,
			String groupName, String members, HWString resultString,
			HWSession hwSession, HWSessionInfo hwSessionInfo) {
		// Create path: groupID is null because updateGroupInternal generates a temporary one.
		return updateGroupInternal(m_id, nameUGH, 'A', parentGroupID, null,
				groupName, members, resultString, hwSession, hwSessionInfo);
	}

	/**
	 * @brief deleteGroup
	 * @details deleteGroup
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            nameUGH String
	 * @param:
	 *            groupID String
	 * @param:
	 *            resultString HWString
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return int
	 */
	public static int deleteGroup(long m_id, String nameUGH, String groupID,
			HWString resultString, HWSession hwSession, HWSessionInfo hwSessionInfo) {
		// Delete path: no name or members are passed, so only the group row is sent.
		return updateGroupInternal(m_id, nameUGH, 'D', null, groupID, null,
				null, resultString, hwSession, hwSessionInfo);
	}

	/**
	 * @brief deleteProcess
	 * @details deleteProcess
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            wf_pid int
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 */
	public static void deleteProcess(long m_id, int wf_pid,
			HWSessionInfo hwSessionInfo) throws Exception {
		// Deletes process wf_pid with the final flag set to true, through a fresh session object.
		// Exceptions propagate, and the local message and number are not used afterwards.
		String msgError = "";
		int errorNumber = 0;

		String SessionInfoXML = hwSessionInfo.toString();
		try {

			HWSession hwSession = BPMFunction.hwGlobalSessionFactory.newInstance();
			hwSession.deleteProcess(SessionInfoXML, wf_pid, true);

		} catch (HWException hwe) {
			msgError = hwe.toString();
			errorNumber = hwe.getNumber();
			throw hwe;

		} catch (Exception e) {
			msgError = e.toString();
			throw e;
		}
	}
	
	/**
	 * @brief getParticipants
	 * @details getParticipants
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            groupID String
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return XMLResultSet
	 */
	public static XMLResultSet getParticipants(long m_id, String groupID, HWSession hwSession, HWSessionInfo hwSessionInfo) throws Exception{
		// Reads the participants of one group with PARTICIPANTID as lookup field; the stream is
		// closed after parsing, and errors propagate.
		XMLResultSet ret = new XMLResultSetImpl();
	    HWFilter hwXMLFilter = new HWFilter();
	 	hwXMLFilter.setName("HWGroupParticipant");
        hwXMLFilter.addFilter("ID", "E", groupID);
        InputStream is = hwSession.getParticipants(hwSessionInfo.toString(), hwXMLFilter.toByteArray());
        ret.setLookupField("PARTICIPANTID");
        ret.parse(is);
        is.close();
        return ret;
	}

	/**
	 * @brief getParticipant
	 * @details getParticipant
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            groupID String
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return String[]
	 */
	public static String[] getParticipant(long m_id, String groupID, HWSession hwSession, HWSessionInfo hwSessionInfo)
	throws Exception{
	
	    // Maps each participant ID of the group to a login ID with one user query per participant,
	    // keeping row 0 of each answer. Returns null instead of an empty array when groupID is
	    // null or the group has no participants.
	    String msgError = "";
	    int errorNumber = 0;
	    XMLResultSet hwResultSetUser = new XMLResultSetImpl();
	    HWFilter hwXMLFilter = new HWFilter();
	    XMLResultSet hwResultSet = new XMLResultSetImpl();
	    String SessionInfoXML = hwSessionInfo.toString();
	
	
	    try {
	
	        List loginid = new ArrayList();
	        if (groupID != null)
	        {
	            hwResultSet = getParticipants(m_id, groupID, hwSession, hwSessionInfo);
	            int maxCount = hwResultSet.getRowCount();
	            for (int j = 0; j < maxCount; j++)
	            {
	                hwXMLFilter.removeAllFilters();
	                hwXMLFilter.setName("HWUser");
	                hwXMLFilter.addFilter("ID", "=", hwResultSet.getFieldValueAt(j, "PARTICIPANTID"));
	                hwResultSetUser.parse(hwSession.getUsers(SessionInfoXML, hwXMLFilter.toByteArray()));
	                loginid.add(hwResultSetUser.getFieldValueAt(0, "LOGINID"));
	            }
	
	
	        }
	        return loginid.isEmpty() ? null : (String[]) loginid.toArray(new String[0]);
	
	
	    } catch (HWException hwe)
	    {
	        msgError = hwe.toString();
	        errorNumber = hwe.getNumber();
	        throw hwe;
	    } catch (Exception e)
	    {
	        msgError = e.toString();
	        throw e;
	    }
	
	}

	/**
	 * @brief getParticipant
	 * @details getParticipant
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            groupID String
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return String[]
	 */
	public static String[] getParticipant(long m_id, String groupID, HWSessionInfo hwSessionInfo)
	throws Exception{
		// Same lookup through a fresh session object from the shared factory.
		HWSession hwSession = BPMFunction.hwGlobalSessionFactory.newInstance();
		return getParticipant(m_id, groupID, hwSession, hwSessionInfo);
	}
	
	/**
	 * @brief getParticipantCount
	 * @details getParticipantCount
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            groupID String
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return int
	 */
	public static int getParticipantCount(long m_id, String groupID, HWSession hwSession, HWSessionInfo hwSessionInfo)
	throws Exception {
	    // Counts the rows that getParticipants returns; exceptions propagate.
	    String msgError = "";
	    int errorNumber = 0;
	    int retVal = 0;
	    HWFilter hwXMLFilter = new HWFilter();
	    XMLResultSet hwResultSet = new XMLResultSetImpl();
	
	
	    try {
	
	        hwResultSet = getParticipants(m_id, groupID, hwSession, hwSessionInfo);
	        retVal = hwResultSet.getRowCount();
	
	
	        return retVal;
	
	    } catch (HWException hwe)
	    {
	        msgError = hwe.toString();
	        errorNumber = hwe.getNumber();
	        throw hwe;
	    } catch (Exception e)
	    {
	        msgError = e.toString();
	        throw e;
	    }
	
	}

	/**
	 * @brief getParticipantCount
	 * @details getParticipantCount
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            groupID String
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return int
	 */
	public static int getParticipantCount(long m_id, String groupID, HWSessionInfo hwSessionInfo)
	throws Exception {
		// Same count through a fresh session object from the shared factory.
		HWSession hwSession = BPMFunction.hwGlobalSessionFactory.newInstance();
		return getParticipantCount(m_id, groupID, hwSession, hwSessionInfo);
	}

	/**
	 * @brief getParticipantID
	 * @details getParticipantID
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            wfpid String
	 * @param:
	 *            actseq String
	 * @param:
	 *            realpath String
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return String[]
	 */
	public static String[] getParticipantID(long m_id, String wfpid, String actseq,
			String realpath, HWSessionInfo hwSessionInfo) throws Exception{
		// Lists the participants of one activity of process wfpid, writes the raw result to a
		// file, and returns the PARTICIPANTID values in row order; an activity without
		// participants gives an empty array.
		String msgError = "";
	    int errorNumber = 0;
	    HWFilter hwXMLFilter = new HWFilter();
	    XMLResultSetImpl hwResultSet = new XMLResultSetImpl();
	    String SessionInfoXML = hwSessionInfo.toString();
	    String[] prtcpId = null;
	
	
	    try {
	    	HWSession hwSession = BPMFunction.hwGlobalSessionFactory.newInstance();

	        hwXMLFilter.setName("HWParticipant");
	        hwXMLFilter.addFilter("SERVERID", "E", hwSessionInfo.get("ServerID"));
	        hwXMLFilter.addFilter("PROCESSID","E",wfpid);
	        hwXMLFilter.addFilter("ACTIVITYSEQUENCE", "E", actseq);
	        byte byteFilter[] = hwXMLFilter.toByteArray();
	
	        InputStream resultStream = hwSession.getParticipants(SessionInfoXML, byteFilter);
	
	        hwResultSet.parse(resultStream);
	
	        // The file goes to realpath + storages/wih/<UserID>/<actseq>prtcp_list.xml: with
	        // actseq 3 the file name is 3prtcp_list.xml, and an existing file is overwritten.
	        String savePath = getPath(m_id, "wih", hwSessionInfo.get("UserID"), actseq + "prtcp_list.xml", realpath);
	        FileOutputStream fos = new FileOutputStream(savePath);
	        // The stream is closed in finally even when serialising fails.
	        try {
	            hwResultSet.serialize(fos);
	        } finally {
	            fos.close();
	        }
	
	        int rowCount = hwResultSet.getRowCount();
	        prtcpId = new String[rowCount];
	
	        for (int j = 0; j < rowCount; j++)
	        {
	            prtcpId[j] = hwResultSet.getFieldValueAt(j,"PARTICIPANTID");
	        }
	    
	
	        return  prtcpId; 
	    } catch (HWException hwe)
	    {
	        msgError = hwe.toString();
	        errorNumber = hwe.getNumber();
	        throw hwe;
	    } catch (Exception e)
	    {
	        msgError = e.toString();
	        throw e;
	    }
	}
	
	// 아래는 getParticipantID에서 사용하는 메소드
	
    /**
     * 경로를 만드는 메소드.
     * 
     * @return String
     */
    protected static String getPath(long m_id, String category, String userDir, String fileName,
                    String realPath) {

        // realPath is used as given with no separator added, so it must already end with one:
        // /app/ and category wih give /app/storages/wih/..., while /app gives /appstorages/wih/...
        String rootPath = realPath;

        StringBuffer sbPath = new StringBuffer(80);
        sbPath.append(rootPath); // 파일을 가져 오기 위한 root.
        sbPath.append("storages");
        sbPath.append(File.separatorChar);
        sbPath.append(category);
        sbPath.append(File.separatorChar);
        sbPath.append(userDir);

        File makeTempDir = new File(sbPath.toString());
        // Directories are created on demand; a failure is only printed, and the path is still
        // returned.
        if (!makeTempDir.exists() || !makeTempDir.isDirectory()) {
            if (!makeTempDir.mkdirs()) {
                System.out.println("<H1>Can't make directory : " + makeTempDir.getPath()
                                + "</H1>");
            }
        }

        // With a file name, an empty file is created if missing (errors ignored) and the file path
        // is returned; without one, the directory path is returned.
        if (fileName != null) {
            StringBuffer sbPathFile = new StringBuffer();
            sbPathFile.append(sbPath.toString());
            sbPathFile.append(File.separatorChar);
            sbPathFile.append(fileName);
            String pathFile = sbPathFile.toString();

            File mkFile = new File(pathFile);
            try {
                if (!mkFile.exists()) {
                    mkFile.createNewFile();
                }
            } catch (Exception ie) {
            }

            return pathFile;
        }
        return sbPath.toString();
    }	

	/**
	 * @brief getProcessVariable
	 * @details getProcessVariable
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            wf_pid String
	 * @param:
	 *            variableName String
	 * @param:
	 *            Scope String
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return String
	 */
	public static String getProcessVariable(long m_id, String wf_pid,
			String variableName, String Scope, HWSessionInfo hwSessionInfo)
			throws Exception {
		try {

			String serverid = hwSessionInfo.get("SERVERID");
			String param = "";

			if (wf_pid == null) {
				throw new Exception("wf_pid should be not null.");
			}

			HWSession hwSession = BPMFunction.hwGlobalSessionFactory.newInstance();

			int pid = Integer.parseInt(wf_pid);

			// dataType is an output holder filled by the server call and not returned.
			HWInteger dataType = new HWInteger();

			if (Scope != null) {

				if (!("D".equals(Scope) || "I".equals(Scope))) {
					throw new Exception("Scope should be 'D' or 'I' or null.");
				}
				param = hwSession.getRelevantDataValue(hwSessionInfo
						.toString(), serverid, pid, Scope, variableName, "",
						dataType);

			} else {
				param = hwSession.getRelevantDataValue(hwSessionInfo
						.toString(), serverid, pid, variableName, "", dataType);
			}

			return param;

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * @brief getProcessVariables
	 * @details getProcessVariables
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            wf_pid String
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return Hashtable
	 */
	public static Hashtable getProcessVariables(long m_id, String wf_pid,
			HWSessionInfo hwSessionInfo) throws Exception {
		// Returns the public variables of the process keyed as (SCOPE)NAME, such as (I)amount, so
		// the same name in two scopes gives two entries. A null wf_pid returns an empty table, and
		// a null key or VALUE makes Hashtable.put throw.
		Hashtable htVariable = new Hashtable();
		try {

			String serverid = hwSessionInfo.get("SERVERID");
			String pid = wf_pid;
			String param = null;

			if (pid != null) {

				HWSession hwSession = BPMFunction.hwGlobalSessionFactory.newInstance();
				String id = pid;
				HWFilter filter = new HWFilter();
				filter.setName("HWRelData");
				filter.addFilter("ServerID", "=", serverid);
				filter.addFilter("IsPublic", "=", "True");
				filter.addFilter("ProcessID", "=", id);

				InputStream resultStream = null;

				resultStream = hwSession.getRelevantDataCollection(
						hwSessionInfo.toString(), filter.toByteArray());

				XMLResultSet hwXmlResultSet = new XMLResultSetImpl();
				hwXmlResultSet.parse(resultStream);
				resultStream.close();

				for (int i = 0; i < hwXmlResultSet.getRowCount(); i++) {
					htVariable.put("(" + hwXmlResultSet.getFieldValueAt(i, "SCOPE")
							+ ")"
							+ hwXmlResultSet.getFieldValueAt(i, "NAME"),
							hwXmlResultSet.getFieldValueAt(i, "VALUE"));
				}
			}

			return htVariable;

		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * @brief getProcessDefinitionVariables
	 * @details getProcessDefinitionVariables
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            wf_pid String
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return Hashtable
	 */
	public static Hashtable getProcessDefinitionVariables(long m_id, String wf_pid,
			HWSessionInfo hwSessionInfo) throws Exception {
		// Same for a process definition, filtered by ID. Keys are plain NAME, so a later row with
		// the same name replaces an earlier one.
		Hashtable htVariable = new Hashtable();
		try {

			String serverid = hwSessionInfo.get("SERVERID");
			String pid = wf_pid;
			String param = null;

			if (pid != null) {

				HWSession hwSession = BPMFunction.hwGlobalSessionFactory.newInstance();
				String id = pid;
				HWFilter filter = new HWFilter();
				filter.setName("HWRelData");
				filter.addFilter("ServerID", "=", serverid);
				filter.addFilter("IsPublic", "=", "True");
				filter.addFilter("ID", "=", id);

				InputStream resultStream = null;

				resultStream = hwSession
						.getDefinitionRelevantDataValueCollection(
								hwSessionInfo.toString(), filter.toByteArray());

				XMLResultSet hwXmlResultSet = new XMLResultSetImpl();
				hwXmlResultSet.parse(resultStream);
				resultStream.close();

				for (int i = 0; i < hwXmlResultSet.getRowCount(); i++) {
					htVariable.put(hwXmlResultSet.getFieldValueAt(i, "NAME"),
							hwXmlResultSet.getFieldValueAt(i, "VALUE"));
				}
			}

			return htVariable;

		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * @brief setProcessVariable
	 * @details setProcessVariable
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            wf_pid String
	 * @param:
	 *            variable String
	 * @param:
	 *            setvalue String
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 */
	public static void setProcessVariable(long m_id, String wf_pid,
			String variable, String setvalue, HWSessionInfo hwSessionInfo)
			throws Exception {
		// Reads all variables of the process and sets VALUE on every row whose NAME equals
		// variable, so rows in several scopes all change. The whole set is then written back, even
		// when no row matched. A null wf_pid does nothing.
		try {

			String serverid = hwSessionInfo.get("SERVERID");
			String pid = wf_pid;

			if (pid != null) {

				String SessionInfoXML = hwSessionInfo.toString();

				HWSessionFactory hwSessionFactory = new HWSessionFactory();
				HWSession hwSession = hwSessionFactory.newInstance();
				String id = pid;
				HWFilter filter = new HWFilter();
				filter.setName("HWProcessVariable");
				filter.addFilter("SERVERID", "=", serverid);
				filter.addFilter("PROCESSID", "=", id);

				InputStream resultStream = null;
				resultStream = hwSession.getRelevantDataCollection(hwSessionInfo
						.toString(), filter.toByteArray());

				XMLResultSet xrsProcVars = new XMLResultSetImpl();
				xrsProcVars.parse(resultStream);
				resultStream.close();

				for (int i = 0; i < xrsProcVars.getRowCount(); i++) {
					if (variable.compareTo(xrsProcVars.getFieldValueAt(i,
							"NAME")) == 0) {
						xrsProcVars.setFieldValueAt(i, "VALUE", setvalue);
					}
				}

				String[] varFiles = { "" };
				hwSession.updateRelevantData(SessionInfoXML, xrsProcVars
						.toByteArray(), varFiles);

			}

		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * @brief setProcessVariables
	 * @details setProcessVariables
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            wf_pid String
	 * @param:
	 *            htVariable Hashtable
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 */
	public static void setProcessVariables(long m_id, String wf_pid,
			Hashtable htVariable, HWSessionInfo hwSessionInfo) throws Exception {
		// Builds the changed set with makeVariableXML, which updates only instance-scope rows and
		// non-empty values, and writes it back; a null wf_pid does nothing.
		try {

			String serverid = hwSessionInfo.get("SERVERID");
			String pid = wf_pid;

			if (pid != null) {

				HWSession hwSession = BPMFunction.hwGlobalSessionFactory.newInstance();
				XMLResultSet xrsProcVars = makeVariableXML(m_id, wf_pid, htVariable,
						hwSessionInfo);

				String[] varFiles = { "" };

				hwSession.updateRelevantData(hwSessionInfo.toString(),
						xrsProcVars.toByteArray(), varFiles);

			}

		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * @brief setProcessVariables
	 * @details setProcessVariables
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            wf_pid String
	 * @param:
	 *            varStr String
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 */
	public static void setProcessVariables(long m_id, String wf_pid, String varStr,
			HWSessionInfo hwSessionInfo) throws Exception {
		// Applies name==value pairs separated by | through makeVariableXML; unlike the Hashtable
		// overload, a null wf_pid throws.
		try {

			String serverid = hwSessionInfo.get("SERVERID");

			if (wf_pid == null) {
				throw new Exception("wf_pid should not be null.");
			}

			HWSession hwSession = BPMFunction.hwGlobalSessionFactory.newInstance();
			XMLResultSet xrsProcVars = makeVariableXML(m_id, wf_pid, varStr,
					hwSessionInfo);

			String[] varFiles = { "" };

			hwSession.updateRelevantData(hwSessionInfo.toString(), xrsProcVars
					.toByteArray(), varFiles);

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * @brief getGlobalProcessVariable
	 * @details getGlobalProcessVariable
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            variable String
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return String
	 */
	public static String getGlobalProcessVariable(long m_id, String variable,
			HWSessionInfo hwSessionInfo) throws Exception {
		// Reads one global variable by name on the session's SERVERID; the HWInteger starting at
		// 78 is passed as the data-type argument.
		String gvValue = "";
		try {
			HWSession hwSession = BPMFunction.hwGlobalSessionFactory.newInstance();
			HWInteger dataType = new HWInteger(78);
			gvValue = hwSession.getGlobalRelevantDataValue(hwSessionInfo
					.toString(), hwSessionInfo.get("SERVERID"), variable, null,
					dataType);

		} catch (Exception e) {
			throw e;
		}
		return gvValue;
	}

	/**
	 * @brief setGlobalProcessVariable
	 * @details setGlobalProcessVariable
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            variable String
	 * @param:
	 *            value String
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return boolean
	 */
	public static boolean setGlobalProcessVariable(long m_id, String variable,
			String value, HWSessionInfo hwSessionInfo) throws Exception {
		// Returns false with no server write when no global variable has that NAME; otherwise the
		// whole collection is sent back with the one value changed.
		boolean bSuccess = false;
		try {
			HWSession hwSession = BPMFunction.hwGlobalSessionFactory.newInstance();

			XMLResultSetImpl xrsGVs = getGlobalRelevantDataCollection(m_id,
					hwSessionInfo);
			int indx = xrsGVs.lookupField("NAME", variable);
			if (indx != -1) {
				xrsGVs.setFieldValueAt(indx, "VALUE", value);
				String[] variableFileNames = null;
				hwSession.updateGlobalRelevantData(hwSessionInfo.toString(),
						xrsGVs.toByteArray(), variableFileNames);
				bSuccess = true;
			} else {
				bSuccess = false;
			}
			return bSuccess;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * @brief getGlobalRelevantDataCollection
	 * @details getGlobalRelevantDataCollection
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return XMLResultSetImpl
	 */
	private static XMLResultSetImpl getGlobalRelevantDataCollection(long m_id,
			HWSessionInfo hwSessionInfo) throws Exception {
		// Fetches the global variables of the session's server in folder 58. The getters and
		// setters all use it, so they read and write the same folder.
		HWSession hwSession = BPMFunction.hwGlobalSessionFactory.newInstance();

		HWFilter gvFilter = new HWFilter();
		gvFilter.setName("HWGRelData");
		gvFilter.addFilter("SERVERID", "E", hwSessionInfo.get("SERVERID"));
		gvFilter.addFilter("FOLDERID", "E", "58");
		InputStream gvCollectionStream = hwSession
				.getGlobalRelevantDataCollection(hwSessionInfo.toString(),
						gvFilter.toByteArray());
		XMLResultSetImpl xrsGVs = new XMLResultSetImpl();
		xrsGVs.parse(gvCollectionStream);
		gvCollectionStream.close();
		return xrsGVs;
	}

	/**
	 * @brief getGlobalProcessVariables
	 * @details getGlobalProcessVariables
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return Hashtable
	 */
	public static Hashtable getGlobalProcessVariables(long m_id,
			HWSessionInfo hwSessionInfo) throws Exception {
		// Keys are NAME and values VALUE; a null in either makes Hashtable.put throw.
		Hashtable ht = new Hashtable();
		try {
			XMLResultSetImpl xrsGVs = getGlobalRelevantDataCollection(m_id,
					hwSessionInfo);
			for (int i = 0; i < xrsGVs.getRowCount(); i++) {
				ht.put(xrsGVs.getFieldValueAt(i, "NAME"), xrsGVs
						.getFieldValueAt(i, "VALUE"));
			}
			return ht;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * @brief setGlobalProcessVariables
	 * @details setGlobalProcessVariables
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            ht Hashtable
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return boolean
	 */
	public static boolean setGlobalProcessVariables(long m_id, Hashtable ht,
			HWSessionInfo hwSessionInfo) throws Exception {
		// All or nothing: the loop stops at the first name not found, and the collection is
		// written only when every name was found. Example: keys X and Y where Y is unknown returns
		// false and writes nothing.
		boolean bSuccess = true;
		try {
			HWSession hwSession = BPMFunction.hwGlobalSessionFactory.newInstance();

			XMLResultSetImpl xrsGVs = getGlobalRelevantDataCollection(m_id,
					hwSessionInfo);
			for (Enumeration en = ht.keys(); en.hasMoreElements()
					& bSuccess;) {
				// Keys and values must be Strings; other types throw ClassCastException.
				String variable = (String) en.nextElement();
				String value = (String) ht.get(variable);
				int indx = xrsGVs.lookupField("NAME", variable);
				if (indx != -1) {
					xrsGVs.setFieldValueAt(indx, "VALUE", value);
					BPMdebug(m_id, new StringBuffer(
							"setGlobalProcessVariables Name=").append(variable)
							.append(",Value=").append(value).toString());
				} else {
					bSuccess = false;
					BPMerr(
							m_id,
							new StringBuffer(
									"setGlobalProcessVariables cannot find global variable : ")
									.append(variable).toString());
				}
			}
			if (bSuccess) {
				String[] variableFileNames = null;
				hwSession.updateGlobalRelevantData(hwSessionInfo.toString(),
						xrsGVs.toByteArray(), variableFileNames);
			}
			return bSuccess;
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * @brief makeVariableXML
	 * @details makeVariableXML
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            wf_pid String
	 * @param:
	 *            htVariable Hashtable
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return XMLResultSet
	 */
	protected static XMLResultSet makeVariableXML(long m_id, String wf_pid,
			Hashtable htVariable, HWSessionInfo hwSessionInfo) throws Exception {
		// Fetches the process's variables and overlays values from htVariable on instance-scope
		// rows (SCOPE I) only. Definition-scope rows, missing names and empty values are left as
		// fetched. Returns null when wf_pid is null.
		try {

			String serverid = hwSessionInfo.get("SERVERID");
			XMLResultSet xrsProcVars = null;

			if (wf_pid != null) {

				HWSession hwSession = BPMFunction.hwGlobalSessionFactory.newInstance();
				InputStream resultStream = null;
				HWFilter filter = new HWFilter();
				filter.setName("HWProcessVariable");
				filter.addFilter("SERVERID", "=", serverid);
				filter.addFilter("PROCESSID", "=", wf_pid);
				resultStream = hwSession.getRelevantDataCollection(hwSessionInfo
						.toString(), filter.toByteArray());
				xrsProcVars = new XMLResultSetImpl();
				xrsProcVars.parse(resultStream);

				if (htVariable != null && htVariable.size() >= 1) {
					for (int i = 0; i < xrsProcVars.getRowCount(); i++) {
						// Every row must carry SCOPE, because equals is called on it directly.
						if (xrsProcVars.getFieldValueAt(i, "SCOPE").equals("I")) {
							String strNewValue = (String) htVariable
									.get(xrsProcVars.getFieldValueAt(i, "NAME"));
							// 파라미터가 공백일경우 무시
							if (strNewValue != null && !"".equals(strNewValue)) {
								xrsProcVars.setFieldValueAt(i, "VALUE",
										strNewValue);
							}
						}
					}
				}
			}

			return xrsProcVars;

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * @brief makeVariableXML
	 * @details makeVariableXML
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            wf_pid String
	 * @param:
	 *            varStr String
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return XMLResultSet
	 */
	protected static XMLResultSet makeVariableXML(long m_id, String wf_pid,
			String varStr, HWSessionInfo hwSessionInfo) throws Exception {
		// varStr holds name==value pairs. StringTokenizer treats each | of the separator as a
		// delimiter on its own, so || and | both split and empty pieces vanish. Example:
		// A==1||B==2 sets A to 1 and B to 2. Returns null when wf_pid is null.
		try {
			String serverid = hwSessionInfo.get("SERVERID");
			XMLResultSet xrsProcVars = null;

			if (wf_pid != null) {

				HWSession hwSession = BPMFunction.hwGlobalSessionFactory.newInstance();
				InputStream resultStream = null;
				HWFilter filter = new HWFilter();
				filter.setName("HWProcessVariable");
				filter.addFilter("SERVERID", "=", serverid);
				filter.addFilter("PROCESSID", "=", wf_pid);
				resultStream = hwSession.getRelevantDataCollection(hwSessionInfo
						.toString(), filter.toByteArray());
				xrsProcVars = new XMLResultSetImpl();
				xrsProcVars.parse(resultStream);

				if (varStr == null)
					varStr = "";

				String separate = "||";

				if (varStr != null && varStr.length() >= 1) {

					StringTokenizer paramTK = new StringTokenizer(varStr,
							separate);

					String proVar = "";
					String proVarName = "";
					String proVarValue = "";
					int index = 0;

					while (paramTK.hasMoreElements()) {
						proVar = paramTK.nextToken();

						// Tokens without == are skipped; the name is everything before the first
						// ==, and the value is everything after it, possibly empty.
						index = proVar.indexOf("==");
						if (index == -1) {
							continue;
						}
						proVarName = proVar.substring(0, index);
						if (index == proVar.length() + 2) {
							proVarValue = "";
						} else {
							proVarValue = proVar.substring(index + 2, proVar
									.length());

							// Every row with the matching name is changed, not only the first.
							for (int i = 0; i < xrsProcVars.getRowCount(); i++) {
								if (proVarName.compareTo(xrsProcVars
										.getFieldValueAt(i, "NAME")) == 0) {
									xrsProcVars.setFieldValueAt(i, "VALUE",
											proVarValue);

								}

							}
						}

					}

				}
			}
			return xrsProcVars;

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * @brief workitemComplete
	 * @details workitemComplete
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            wf_pid int
	 * @param:
	 *            actseq int
	 * @param:
	 *            workseq int
	 * @param:
	 *            responseid int
	 * @param:
	 *            priority int
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 */
	public static void workitemComplete(long m_id, int wf_pid, int actseq,
			int workseq, int responseid, int priority, HWSessionInfo hwSessionInfo)
			throws Exception {
		// Completes a workitem with the caller's session. The server comes from ServerID, no
		// variables or attachments are sent, and Completed is fixed at 1; exceptions propagate.
		boolean retVal = false;
		try {

			byte[] ApplicationXML = null;
			String[] ApplicationFiles = new String[1];
			ApplicationFiles[0] = "";

			byte[] AttachXML = null;
			String[] AttachFiles = null;
			AttachFiles = new String[1];
			AttachFiles[0] = "";

			String XMLSubProcInfoFile = "";
			String SignFilePath = "";

			byte[] CommentXML = null;
			String SQLParameters = "";

			byte[] VariablesXML = null;

			String[] VariableFileNames = { "" };

			int Completed = 1;

			HWSession hwSession = BPMFunction.hwGlobalSessionFactory.newInstance();
			hwSession.completeWorkitem(hwSessionInfo.toString(), hwSessionInfo
					.get("ServerID"), wf_pid, actseq, workseq, responseid,
					Completed, priority, ApplicationXML, ApplicationFiles,
					AttachXML, AttachFiles, XMLSubProcInfoFile, SignFilePath,
					CommentXML, SQLParameters, VariablesXML, VariableFileNames);

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * @brief createInstance
	 * @details createInstance
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @param:
	 *            pPdef_id int
	 * @param:
	 *            pProc_var String
	 * @param:
	 *            pProc_nm String
	 * @param:
	 *            pProc_cmt String
	 * @return int
	 */
	public static int createInstance(long m_id, HWSessionInfo hwSessionInfo,
			int pPdef_id, String pProc_var, String pProc_nm, String pProc_cmt) {
		// Starts a process from definition pPdef_id and returns the new process ID, or 0 when
		// starting fails; failures are printed, not thrown. Steps: look up the definition's
		// folders, build its variables with pProc_var applied, then call startProcess.
		HWSessionFactory hwSessionFactory = new HWSessionFactory();
		HWSession hwSession = hwSessionFactory.newInstance();

		VarQ q = new VarQ();

		q.srvr_id = hwSessionInfo.get("SERVERID");
		q.pdef_id = pPdef_id;
		q.proc_var = pProc_var;
		q.proc_nm = pProc_nm;
		q.proc_expl = pProc_cmt;

		try {
			// setFolder errors are ignored, so both folder IDs stay 0 and the process is started
			// with them.
			setFolder(m_id, hwSessionInfo, q);
		} catch (Exception ie) {}

		InputStream resultStreamInitiate = null;
		HWInteger ProcessID = new HWInteger();
		int ProcDefID = q.pdef_id;
		String InitMsg = null;
		int errorNumber = 0;
		boolean needWorkItem = true;
		boolean urgentFlag = false;
		boolean passwordFlag = false; // 인출암호 설정여부
		String hUrgentFlag = null;
		String hPasswordFlag = null;
		String DefServerID = null;
		byte[] AttachXML = null;
		XMLResultSet variables = null;
		String ProcName = q.proc_nm;
		String Description = q.proc_expl;
		int InstanceFolderID = q.pins_id;
		int ArchiveFolderID = q.parc_id;
		String InitiatorName = "";
		String activitysequence = "";
		String sequence = "";
		// Both file-name arrays are passed as 20 null entries.
		String fileName[] = new String[20];

		String VariableFileNames[] = new String[20];

		try {
			// A null or empty name or description is replaced by a single space before sending.
			if ((ProcName == null) || ProcName.equals("")) {
				ProcName = " ";
			}
			if ((Description == null) || Description.equals("")) {
				Description = " ";
			}

			DefServerID = q.srvr_id;
		} catch (Exception e) {
			InitMsg = e.toString();
			System.out.println(InitMsg);
			System.out.println("InitMsg");
		}

		try {
			if (q.proc_var == null) {
				q.proc_var = "";
			}
			// If the variables cannot be built, variables stays null; the debug line in the next
			// block then fails on it and the method returns 0 without starting a process.
			variables = makeVariableXML(m_id, hwSessionInfo, hwSession, q);
			BPMdebug(m_id, new StringBuffer("VariableXML=")
					.append(variables.toString()).toString());
		} catch (Exception e) {
			System.out.println("makeVariableXML 수행시 에러 발생");
		}

		try {

			BPMdebug(m_id, hwSessionInfo.toString() + "::" + DefServerID + "::"
					+ ProcDefID + "::" + ProcName + "::" + urgentFlag + "::"
					+ passwordFlag + "::" + InstanceFolderID + "::"
					+ ArchiveFolderID + "::" + Description + "::" + variables
					.toString()
					+ "::" + needWorkItem + "::" + ProcessID);

			// ProcessID is an output holder whose text is parsed into q.proc_id; the returned
			// stream is not read.
			resultStreamInitiate = hwSession.startProcess(hwSessionInfo
					.toString(), DefServerID, ProcDefID, ProcName, urgentFlag,
					passwordFlag, InstanceFolderID, ArchiveFolderID,
					Description, variables.toByteArray(), VariableFileNames,
					AttachXML, fileName, needWorkItem, ProcessID);
			q.proc_id = Integer.parseInt(ProcessID.toString());

		} catch (HWException hwe) {
			System.out.println("com.hs.bf.web.beans.HWException 발생");
			System.out.println(InitMsg);
			// The error number is only printed; the method still returns q.proc_id, which is 0.
			errorNumber = hwe.getNumber();
			System.out.println(Integer.toString(errorNumber));
			System.out.println("create end----------------------");
		} catch (Exception e) {
			System.out.println("Exception 발생");
			System.out.println(e.toString());
		}
		return (q.proc_id);

	}

	/**
	 * @brief makeVariableXML
	 * @details makeVariableXML
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            q VarQ
	 * @return XMLResultSetImpl
	 */
	protected static XMLResultSetImpl makeVariableXML(long m_id, HWSessionInfo hwSessionInfo,
			HWSession hwSession, VarQ q) throws Exception {
		// Fetches the definition's relevant data and overlays the values from proc_var, which
		// holds name=value pairs separated by ;. Each pair is split at its first =, and a name not
		// found in the definition is ignored. Example: amount=10;title=Hi sets amount to 10 and
		// title to Hi. Errors are printed and rethrown.
		System.out.println("makeVarXML() start");
		HWFilter hwFilter = new HWFilter();
		int ProcDefID = q.pdef_id;
		XMLResultSetImpl variables = null;

		try {
			hwFilter.setName("HWRelData");
			hwFilter.addFilter("SERVERID", "=", hwSessionInfo.get("ServerID"));
			hwFilter.addFilter("ProcessDefinitionID", "=", Integer
					.toString(ProcDefID));
			InputStream processVariableStream = hwSession
					.getRelevantDataCollection(hwSessionInfo.toString(),
							hwFilter.toByteArray());
			variables = new XMLResultSetImpl();
			variables.parse(processVariableStream);
			processVariableStream.close();
			BPMdebug(m_id, variables.toString());

			String paramStr = q.proc_var;
			if (paramStr == null)
				paramStr = "";

			String separate = ";";

			if (paramStr != null && paramStr.length() >= 1) {
				StringTokenizer paramTK = new StringTokenizer(paramStr,
						separate);
				String proVar = "";
				String proVarName = "";
				String proVarValue = "";
				int index = 0;

				while (paramTK.hasMoreElements()) {
					proVar = paramTK.nextToken();
					index = proVar.indexOf("=");
					// Every token must contain =, because the split takes its position without
					// checking for -1.
					proVarName = proVar.substring(0, index);
					if (index == proVar.length() + 1) {
						proVarValue = "";
					} else {
						proVarValue = proVar.substring(index + 1, proVar
								.length());
					}
					// Uses lookupField by NAME on the freshly parsed set; a miss returns -1 and
					// the pair is skipped.
					int idx = variables.lookupField("NAME", proVarName);
					if (idx != -1) {
						variables.setFieldValueAt(idx, "VALUE", proVarValue);
					}

				}
			}
		} catch (Exception e) {
			System.out.println(e.toString());
			throw e;
		}
		BPMdebug(m_id, variables.toString());
		System.out.println("makeVarXML() end");
		return variables;
	}

	/**
	 * @brief setFolder
	 * @details setFolder
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @param:
	 *            q VarQ
	 */
	protected static void setFolder(long m_id, HWSessionInfo hwSessionInfo, VarQ q)
			throws Exception {
		// Reads definition pdef_id and copies INSTANCEFOLDERID and ARCHIVEFOLDERID from its first
		// row into q; with no row, both stay 0. Errors are printed and rethrown.
		try {
			String serverid = q.srvr_id;

			String pid = (new StringBuffer()).append("").append(q.pdef_id)
					.toString();

			String SessionInfoXML = hwSessionInfo.toString();
			HWSessionFactory hwSessionFactory = new HWSessionFactory();
			HWSession hwSession = hwSessionFactory.newInstance();

			HWFilter filter = new HWFilter();
			filter.setName("HWProcessDefinition");
			filter.addFilter("ServerID", "E", hwSessionInfo.get("ServerID"));
			filter.addFilter("ProcessDefinitionID", "E", (new StringBuffer())
					.append("").append(q.pdef_id).toString());


			InputStream resultStream = null;
			resultStream = hwSession.getProcessDefinitions(SessionInfoXML,
					filter.toByteArray());

			XMLResultSetImpl hwXmlResultSet = new XMLResultSetImpl();
			hwXmlResultSet.parse(resultStream);
			if (hwXmlResultSet.getRowCount() > 0) {
				q.pins_id = Integer.parseInt(hwXmlResultSet.getFieldValueAt(0,
						"INSTANCEFOLDERID"));
				q.parc_id = Integer.parseInt(hwXmlResultSet.getFieldValueAt(0,
						"ARCHIVEFOLDERID"));
				System.out.println("q.pins_id=" + q.pins_id + "::"
						+ "q.arc_id=" + q.parc_id);
			}
		} catch (Exception e) {
			System.out.println("setFolder Err");
			System.out.println(e.toString());
			throw e;
		}

	}

	/**
	 * @brief getProcessIDByCID
	 * @details getProcessIDByCID
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            SessionInfo HWSessionInfo
	 * @param:
	 *            customID String
	 * @return int
	 */
	public static int getProcessIDByCID(long m_id, HWSessionInfo SessionInfo,
			String customID) throws HWException, Exception {

		// Returns the highest process ID with this custom ID among processes in states N, R, E, V,
		// S, D or J, by ordering descending and taking the first row; 0 when none.
		String query = " select procid from procs " + " where customid = ?"
				+ " and state in ('N', 'R', 'E', 'V', 'S', 'D','J')"
				+ " order by procid desc ";
		int procid = 0;
		BWDBHelper helper = null;
		try {
			helper = BWDBHelperFactory.getBWDBHelper();
			helper.setPreparedSQL(query);
			helper.setString(1, customID);
			helper.executeQuery();
			if (helper.next()) {
				procid = helper.getRSInt("procid");
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return procid;
	}

	/**
	 * @brief getWorkitemsExStatus
	 * @details getWorkitemsExStatus
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            serverID String
	 * @param:
	 *            processID String
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return XMLResultSet
	 */
	public static XMLResultSet getWorkitemsExStatus(long m_id, String serverID,
			String processID, HWSession hwSession, HWSessionInfo hwSessionInfo)
			throws HWException, Exception {
		/** processID를 기준으로 모든 작업항목을 가져온다. */
		HWFilter hwFilter = new HWFilter();
		// Loads every workitem of the process. Then, for each workitem sequence recorded in
		// witemsk for that process, it sets STATE to K and marks the row dirty with N, and returns
		// the changed set without sending it. A recorded sequence missing from the server list
		// throws.
		hwFilter.setName("HWWORKITEM");
		hwFilter.addFilter("ServerID", "E", serverID);
		hwFilter.addFilter("PROCESSID", "E", processID);

		XMLResultSet xrsMyWork = new XMLResultSetImpl();
		InputStream resultStream = null;

		try {
			resultStream = hwSession.getWorkitems(hwSessionInfo.toString(),
					hwFilter.toByteArray());
		} catch (Exception e) {
			throw e;
		}

		// SEQUENCE is the lookup field so that each database row can be matched to its workitem.
		xrsMyWork.setLookupField("SEQUENCE");
		xrsMyWork.parse(resultStream);
		resultStream.close();

		BWDBHelper helper = null;
		helper = BWDBHelperFactory.getBWDBHelper();

		String sql = " select witemseq from witemsk " + " where procid = ?";

		try {
			int index = 1;

			helper.setPreparedSQL(sql);
			// processID must be numeric.
			helper.setInt(index++, Integer.parseInt(processID));

			helper.executeQuery();

			char rowDirtyType = 'N';
			while (helper.next()) {
				int witemSeq = helper.getRSInt("witemseq");

				int rowIndex = xrsMyWork.lookupField("SEQUENCE",
						Integer.toString(witemSeq));
				if (rowIndex < 0) {
					String errMsg = new StringBuffer("ProcessID-[").append(
							processID).append("],WitemSeq-[").append(witemSeq)
							.append("]-not-found-ERROR").toString();
					Exception e = new Exception(errMsg);
					BPMFunction.BPMerr(m_id, errMsg);
					throw e;
				}
				xrsMyWork.setFieldValueAt(rowIndex, "STATE", WITEM_SKIP_STATE);
				xrsMyWork.setRowDirty(rowIndex, rowDirtyType);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// The helper is closed whether or not a sequence was missing.
			helper.close();
		}
		return xrsMyWork;
	}

	/**
	 * @brief updateActDeadline
	 * @details updateActDeadline
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            serverID String
	 * @param:
	 *            processID int
	 * @param:
	 *            activitySequence int
	 * @param:
	 *            day int
	 * @param:
	 *            hour int
	 * @param:
	 *            min int
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 */
	public static void updateActDeadline(long m_id, String serverID,
			int processID, int activitySequence, int day, int hour, int min,
			HWSession hwSession, HWSessionInfo hwSessionInfo)
			throws HWException, Exception {
		// Deadline in seconds: day*86400 + hour*3600 + min*60. Example: 1 day, 2 hours and 30
		// minutes give 86400+7200+1800 = 95400. The int total wraps once it passes
		// Integer.MAX_VALUE, at about 24855 days.
		int deadline = (day * 86400) + (hour * 3600) + (min * 60);
		String query = " UPDATE act SET deadline = ? WHERE svrid = ? AND procid = ? AND actseq = ? ";
		BWDBHelper helper = BWDBHelperFactory.getBWDBHelper();
		try {

			// Single update in its own transaction; on failure it is rolled back and the exception
			// rethrown.
			helper.beginTransaction();

			helper.setPreparedSQL(query);
			helper.setInt(1, deadline);
			helper.setString(2, serverID);
			helper.setInt(3, processID);
			helper.setInt(4, activitySequence);
			helper.executeUpdate();

			helper.commit();
		} catch (Exception e) {
			try {
				helper.rollback();
			} catch (Exception e1) {}
			throw e;
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
	}

	/**
	 * @brief getActivityCP
	 * @details getActivityCP
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            serverID String
	 * @param:
	 *            processID String
	 * @param:
	 *            actSeq String
	 * @param:
	 *            cpName String
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return String
	 */
	public static String getActivityCP(long m_id, String serverID,
			String processID, String actSeq, String cpName, HWSession hwSession,
			HWSessionInfo hwSessionInfo) throws Exception {
		// Wraps one name in an array and returns its value, or null when the property is not set.
		String[] in = new String[1];
		in[0] = cpName;
		String[] ret = getActivityCP(m_id, serverID, processID, actSeq, in,
				hwSession, hwSessionInfo);
		return ret[0];
	}

	/**
	 * @brief getActivityCP
	 * @details getActivityCP
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            serverID String
	 * @param:
	 *            processID String
	 * @param:
	 *            actSeq String
	 * @param:
	 *            cpNames String[]
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return String[]
	 */
	public static String[] getActivityCP(long m_id, String serverID,
			String processID, String actSeq, String[] cpNames,
			HWSession hwSession, HWSessionInfo hwSessionInfo) throws Exception {

		// Reads custom properties of one activity into an array parallel to cpNames: each returned
		// row lands at the index of its prprtname. Names with no stored value stay null, and for a
		// duplicate name indexOf finds only the first slot, so the later one stays null. Null or
		// empty cpNames returns null without a query.
		String[] ret = null;
		BWDBHelper helper = null;
		if (cpNames == null || cpNames.length <= 0) {
			return ret;
		}

		ret = new String[cpNames.length];
		helper = BWDBHelperFactory.getBWDBHelper();

		StringBuffer sb = new StringBuffer(255);
		sb.append("SELECT actseq, prprtname, prprtvalue FROM actcustomproperty ");
		sb.append(" WHERE procid = ? ");
		sb.append(" AND actseq = ? ");
		sb.append(" AND svrid = ? ");
		sb.append(" AND prprtname in ( ");
		// One ? placeholder per name, comma-separated: three names give IN ( ? , ? , ? ).
		for (int j = 0; j < cpNames.length; j++) {
			if (j > 0) {
				sb.append(" , ");
			}
			sb.append(" ? ");
		}
		sb.append(") ");

		try {
			int index = 1;

			helper.setPreparedSQL(sb.toString());
			// Binding order follows the SQL text: process, activity, server, then the names;
			// processID and actSeq must be numeric.
			helper.setInt(index++, Integer.parseInt(processID));
			helper.setInt(index++, Integer.parseInt(actSeq));
			helper.setString(index++, serverID);
			for (int j = 0; j < cpNames.length; j++) {
				helper.setString(index++, cpNames[j]);
			}

			helper.executeQuery();

			index = 0;
			while (helper.next()) {
				ret[Arrays.asList(cpNames).indexOf(helper.getRSString("prprtname"))] = helper.getRSString("prprtvalue");
			}

		} catch (Exception e) {
			throw e;
		} finally {
			helper.close();
		}
		return ret;
	}

	/**
	 * @brief getProcVarCP
	 * @details getProcVarCP
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            serverID String
	 * @param:
	 *            processID String
	 * @param:
	 *            pvSeq String
	 * @param:
	 *            cpName String
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return String
	 */
	public static String getProcVarCP(long m_id, String serverID,
			String processID, String pvSeq, String cpName, HWSession hwSession,
			HWSessionInfo hwSessionInfo) throws Exception {
		// Wraps one name in an array and returns its value, or null when the property is not set.
		String[] in = new String[1];
		in[0] = cpName;
		String[] ret = getProcVarCP(m_id, serverID, processID, pvSeq, in,
				hwSession, hwSessionInfo);
		return ret[0];
	}

	/**
	 * @brief getProcVarCP
	 * @details getProcVarCP
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            serverID String
	 * @param:
	 *            processID String
	 * @param:
	 *            pvSeq String
	 * @param:
	 *            cpNames String[]
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return String[]
	 */
	public static String[] getProcVarCP(long m_id, String serverID,
			String processID, String pvSeq, String[] cpNames,
			HWSession hwSession, HWSessionInfo hwSessionInfo) throws Exception {

		// Same as getActivityCP for one relevant-data instance identified by pvSeq, read from
		// rlvntinstcustomproperty.
		String[] ret = null;
		BWDBHelper helper = null;
		if (cpNames == null || cpNames.length <= 0) {
			return ret;
		}

		ret = new String[cpNames.length];
		helper = BWDBHelperFactory.getBWDBHelper();

		StringBuffer sb = new StringBuffer(255);
		sb.append("SELECT rlvntdataseq, prprtname, prprtvalue FROM rlvntinstcustomproperty ");
		sb.append(" WHERE procid = ? ");
		sb.append(" AND rlvntdataseq = ? ");
		sb.append(" AND svrid = ? ");
		sb.append(" AND prprtname in ( ");
		for (int j = 0; j < cpNames.length; j++) {
			if (j > 0) {
				sb.append(" , ");
			}
			sb.append(" ? ");
		}
		sb.append(") ");

		try {
			int index = 1;

			helper.setPreparedSQL(sb.toString());
			helper.setInt(index++, Integer.parseInt(processID));
			helper.setInt(index++, Integer.parseInt(pvSeq));
			helper.setString(index++, serverID);
			for (int j = 0; j < cpNames.length; j++) {
				helper.setString(index++, cpNames[j]);
			}

			helper.executeQuery();

			index = 0;
			while (helper.next()) {
				ret[Arrays.asList(cpNames).indexOf(helper.getRSString("prprtname"))] = helper.getRSString("prprtvalue");
			}

		} catch (Exception e) {
			throw e;
		} finally {
			helper.close();
		}
		return ret;
	}

	/**
	 * @brief getActivitiesWithCP
	 * @details getActivitiesWithCP
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            serverID String
	 * @param:
	 *            processID String
	 * @param:
	 *            cpNames String[]
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return XMLResultSet
	 */
	public static XMLResultSet getActivitiesWithCP(long m_id, String serverID,
			String processID, String[] cpNames, HWSession hwSession,
			HWSessionInfo hwSessionInfo) {
		// Builds an activity list with one extra column per custom property name. When cpNames is
		// null or empty, the fields are defined but no query runs, so the set has no rows. Errors
		// are logged and the rows gathered so far are returned.
		BWDBHelper helper = null;
		XMLResultSet xrs = new XMLResultSetImpl();

		String name = "HWActivities";
		String rowTagName = "HWACTIVITY";

		xrs.createResultSet(name, rowTagName);
		xrs.addField("SERVERID");
		xrs.addField("PROCESSID");
		xrs.addField("NAME");
		xrs.addField("SEQUENCE");
		xrs.addField("STATE");
		xrs.addField("COMPLETIONCOUNT");
		xrs.addField("TYPE");
		xrs.addField("SUBPROCDEFSERVERID");
		xrs.addField("SUBPROCDEFID");
		xrs.addField("PLANCOMPLETIONDATE");
		xrs.addField("TRANSITIONTYPE");
		if (cpNames != null && cpNames.length > 0) {
			for (int j = 0; j < cpNames.length; j++)
				xrs.addField(cpNames[j]);
		}

		try {
			if (cpNames != null && cpNames.length > 0) {

				helper = BWDBHelperFactory.getBWDBHelper();

				StringBuffer sb = new StringBuffer(255);
				// Each name gets its own copy of actcustomproperty (b0, b1, ...) whose value is
				// exposed as PRT_0, PRT_1, ... Example: two names give aliases b0 and b1 and
				// columns PRT_0 and PRT_1.
				sb.append(" select a.* ");
				for (int j = 0; j < cpNames.length; j++) {
					sb.append(" , b").append(j).append(".prprtvalue PRT_")
							.append(j);
				}
				sb.append(" FROM act a ");
				for (int j = 0; j < cpNames.length; j++) {
					sb.append(" , actcustomproperty b").append(j);
				}
				sb.append(" WHERE a.procid = ? ");
				sb.append(" AND a.svrid = ? ");
				for (int j = 0; j < cpNames.length; j++) {
					// The (+) marks make each property join an outer join, so an activity without
					// a property still appears with a null value.
					sb.append(" and b").append(j).append(".actseq(+) = a.actseq ");
					sb.append(" and b").append(j).append(".procid(+) = a.procid ");
					sb.append(" and b").append(j).append(".prprtname(+) = ? ");
				}

				try {

					int index = 1;

					helper.setPreparedSQL(sb.toString());
					helper.setInt(index++, Integer.parseInt(processID));
					helper.setString(index++, serverID);
					for (int j = 0; j < cpNames.length; j++) {
						helper.setString(index++, cpNames[j]);
					}
					helper.executeQuery();

					String prprtValue = null;
					int rowcnt = 0;

					while (helper.next()) {

						// A row is appended before it is filled, and rowcnt tracks its index, so
						// the two stay in step.
						xrs.add();
						int actSeq = helper.getRSInt("actseq");
						String plancmplttime = helper.getRSString("plancmplttime");

						// A negative actseq throws; the outer catch logs it and returns the rows
						// filled so far.
						if (actSeq >= 0) {

							xrs.setFieldValueAt(rowcnt, "SERVERID", serverID);
							xrs.setFieldValueAt(rowcnt, "PROCESSID", processID);
							xrs.setFieldValueAt(rowcnt, "NAME", helper
									.getRSString("name"));
							xrs.setFieldValueAt(rowcnt, "SEQUENCE", new Integer(
									actSeq).toString());
							xrs.setFieldValueAt(rowcnt, "STATE", helper
									.getRSString("state"));
							xrs.setFieldValueAt(rowcnt, "COMPLETIONCOUNT",
									helper.getRSString("cmpltcnt"));
							xrs.setFieldValueAt(rowcnt, "TYPE", helper
									.getRSString("type"));
							xrs.setFieldValueAt(rowcnt, "SUBPROCDEFSERVERID",
									helper.getRSString("subsvrid"));
							xrs.setFieldValueAt(rowcnt, "SUBPROCDEFID",
									new Integer(helper.getRSInt("subprocdefid"))
											.toString());
							xrs.setFieldValueAt(rowcnt, "PLANCOMPLETIONDATE",
									plancmplttime);

							xrs.setFieldValueAt(rowcnt, "TRANSITIONTYPE",
									helper.getRSString("transtype").toString());

							// Property columns are read by their positional alias and stored under
							// the caller's names.
							for (int j = 0; j < cpNames.length; j++) {
								prprtValue = helper.getRSString("PRT_"
										+ j);
								xrs.setFieldValueAt(rowcnt, cpNames[j],
										prprtValue);
							}
						} else {

							String errMsg = new StringBuffer("ProcessID-[")
									.append(processID).append("],ActSeq-[")
									.append(actSeq).append("]-not-found-ERROR")
									.toString();
							Exception e = new Exception(errMsg);
							BPMFunction.BPMerr(m_id, errMsg);
							throw e;
						}
						rowcnt = rowcnt + 1;
					}

				} catch (Exception e) {
					throw e;
				} finally {
					helper.close();
				}
			}
		} catch (Exception e) {
			BPMFunction.BPMerr(m_id, e.toString());
			e.printStackTrace(System.out);
		}

		return xrs;
	}

	/**
	 * @brief getProcVarResultSetWithCP
	 * @details getProcVarResultSetWithCP
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            serverID String
	 * @param:
	 *            processID String
	 * @param:
	 *            cpNames String[]
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return XMLResultSet
	 */
	public static XMLResultSet getProcVarResultSetWithCP(long m_id, String serverID,
			String processID, String[] cpNames, HWSession hwSession,
			HWSessionInfo hwSessionInfo) throws Exception {

		// Same structure as getActivitiesWithCP over rlvntdata and rlvntinstcustomproperty, with
		// field names like getProcVarResultSet's. Unlike that method, any error returns null; with
		// no names, an empty set with the fields defined is returned.
		BWDBHelper helper = null;
		XMLResultSet xrs = new XMLResultSetImpl();

		String name = "HWRelData";
		String rowTagName = "HWRELDATUM";
		xrs.createResultSet(name, rowTagName);
		xrs.addField("SERVERID");
		xrs.addField("PROCESSID");
		xrs.addField("SEQUENCE");
		xrs.addField("VALUETYPE");
		xrs.addField("NAME");
		xrs.addField("VALUE");
		xrs.addField("DISPLAYVALUE");
		xrs.addField("DESCRIPTION");

		if (cpNames != null && cpNames.length > 0) {
			for (int j = 0; j < cpNames.length; j++)
				xrs.addField(cpNames[j]);
		}

		try {
			if (cpNames != null && cpNames.length > 0) {

				helper = BWDBHelperFactory.getBWDBHelper();

				StringBuffer sb = new StringBuffer(255);
				sb.append(" select a.* ");
				for (int j = 0; j < cpNames.length; j++) {
					sb.append(" , b").append(j).append(".prprtvalue PRT_")
							.append(j);
				}
				sb.append(" FROM rlvntdata a ");

				for (int j = 0; j < cpNames.length; j++) {
					sb.append(" , rlvntinstcustomproperty b").append(j);
				}
				sb.append(" WHERE a.procid = ? ");
				sb.append(" AND a.svrid = ? ");
				for (int j = 0; j < cpNames.length; j++) {
					sb.append(" and b").append(j).append(".rlvntdataseq(+) = a.rlvntdataseq ");
					sb.append(" and b").append(j).append(".procid(+) = a.procid ");
					sb.append(" and b").append(j).append(".prprtname(+) = ? ");
				}

				try {

					int index = 1;

					helper.setPreparedSQL(sb.toString());
					helper.setInt(index++, Integer.parseInt(processID));
					helper.setString(index++, serverID);
					for (int j = 0; j < cpNames.length; j++) {
						helper.setString(index++, cpNames[j]);
					}
					helper.executeQuery();

					String prprtValue = null;
					int rowcnt = 0;

					while (helper.next()) {
						xrs.add();
						int rlvntdataseq = helper.getRSInt("rlvntdataseq");
						if (rlvntdataseq >= 0) {
							xrs.setFieldValueAt(rowcnt, "SERVERID", serverID);
							xrs.setFieldValueAt(rowcnt, "PROCESSID", processID);
							xrs.setFieldValueAt(rowcnt, "SEQUENCE", new Integer(
									rlvntdataseq).toString());
							xrs.setFieldValueAt(rowcnt, "VALUETYPE", helper
									.getRSString("valuetype"));
							xrs.setFieldValueAt(rowcnt, "NAME", helper
									.getRSString("rlvntdataname"));
							xrs.setFieldValueAt(rowcnt, "VALUE", helper
									.getRSString("value"));
							xrs.setFieldValueAt(rowcnt, "DISPLAYVALUE",
									helper.getRSString("dispvalue"));
							xrs.setFieldValueAt(rowcnt, "DESCRIPTION",
									helper.getRSString("dscpt"));

							for (int j = 0; j < cpNames.length; j++) {
								prprtValue = helper.getRSString("PRT_"
										+ j);
								xrs.setFieldValueAt(rowcnt, cpNames[j],
										prprtValue);
							}
						} else {

							String errMsg = new StringBuffer("ProcessID-[")
									.append(processID).append(
											"],rlvntdataseq[").append(
											rlvntdataseq).append(
											"]-not-found-ERROR").toString();
							Exception e = new Exception(errMsg);
							BPMFunction.BPMerr(m_id, errMsg);
							throw e;
						}
						rowcnt = rowcnt + 1;

					}// end while
				} catch (Exception e) {
					throw e;
				} finally {
					helper.close();
				}
			}
		} catch (Exception e) {
			BPMFunction.BPMerr(m_id, new StringBuffer(
					"getProcVariable, ERROR!!!! =>[").append(e.toString())
					.append("]").toString());
			e.printStackTrace(System.out);
			xrs = null;
		}

		return xrs;
	}

	/**
	 * @brief getProcessCP
	 * @details getProcessCP
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            serverID String
	 * @param:
	 *            processID String
	 * @param:
	 *            cpName String
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return String
	 */
	public static String getProcessCP(long m_id, String serverID,
			String processID, String cpName, HWSession hwSession, HWSessionInfo hwSessionInfo) throws Exception {
		// Wraps one name in an array and returns its value, or null when the property is not set.
		String[] in = new String[1];
		in[0] = cpName;
		String[] ret = getProcessCP(m_id, serverID, processID, in, hwSession, hwSessionInfo);
		return ret[0];
	}

	/**
	 * @brief getProcessCP
	 * @details getProcessCP
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            serverID String
	 * @param:
	 *            processID String
	 * @param:
	 *            cpNames String[]
	 * @param:
	 *            hwSession HWSession
	 * @param:
	 *            hwSessionInfo HWSessionInfo
	 * @return String[]
	 */
	public static String[] getProcessCP(long m_id, String serverID,
			String processID, String[] cpNames, HWSession hwSession,
			HWSessionInfo hwSessionInfo) throws Exception {

		// Process-level custom properties from procscustomproperty, matched by process and server
		// only, with the same array rules as getActivityCP.
		String[] ret = null;
		BWDBHelper helper = null;
		if (cpNames == null || cpNames.length <= 0) {
			return ret;
		}

		ret = new String[cpNames.length];
		helper = BWDBHelperFactory.getBWDBHelper();

		StringBuffer sb = new StringBuffer(255);
		sb.append("SELECT prprtname, prprtvalue FROM procscustomproperty ");
		sb.append(" WHERE procid = ? ");
		sb.append(" AND svrid = ? ");
		sb.append(" AND prprtname in ( ");
		for (int j = 0; j < cpNames.length; j++) {
			if (j > 0) {
				sb.append(" , ");
			}
			sb.append(" ? ");
		}
		sb.append(") ");

		try {
			int index = 1;

			helper.setPreparedSQL(sb.toString());
			helper.setInt(index++, Integer.parseInt(processID));
			helper.setString(index++, serverID);
			for (int j = 0; j < cpNames.length; j++) {
				helper.setString(index++, cpNames[j]);
			}

			helper.executeQuery();

			index = 0;
			while (helper.next()) {
				ret[Arrays.asList(cpNames).indexOf(helper.getRSString("prprtname"))] = helper.getRSString("prprtvalue");
			}

		} catch (Exception e) {
			throw e;
		} finally {
			helper.close();
		}
		return ret;
	}

	/**
	 * @brief getGmtDateTime
	 * @details getGmtDateTime
	 * 
	 * @param:
	 *            dateStr String
	 * @param:
	 *            isOut boolean
	 * @return Timestamp
	 */
	public static java.sql.Timestamp getGmtDateTime(String dateStr, boolean isOut) {
		// Parses yyyy/MM/dd HH:mm:ss in the JVM's default time zone and shifts the time by 9
		// hours: forward when isOut is true, backward otherwise. Example: 10:00:00 becomes
		// 19:00:00 with isOut true and 01:00:00 with false, moving to the next or previous day
		// when needed.
		Date tm = null;
		SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try {
			tm = sf.parse(dateStr);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(tm);

		if (isOut) {
			calendar.add(Calendar.HOUR, 9);
		} else {
			calendar.add(Calendar.HOUR, -9);
		}

		return new Timestamp(calendar.getTime().getTime());
	}

	/**
	 * @brief getDiffMinute
	 * @details getDiffMinute
	 * 
	 * @param:
	 *            nowDate String
	 * @param:
	 *            diffMinute int
	 * @return String
	 */
	public static String getDiffMinute(String nowDate, int diffMinute) {
		// Adds diffMinute (negative to subtract) and formats the result in the same pattern.
		// Example: 12:10:00 with -30 gives 11:40:00 on the same day. An unparsable input prints a
		// message and returns an empty string.
		Calendar today = Calendar.getInstance();
		String rtnDate = "";

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date d = sdf.parse(nowDate);
			today.setTime(d);
			today.add(Calendar.MINUTE, diffMinute);
			rtnDate = sdf.format(today.getTime());
		} catch (ParseException e) {
			System.out.println("Unable to parse " + nowDate);
		}

		return rtnDate;
	}

	/**
	 * @brief getDiffSecond
	 * @details getDiffSecond
	 * 
	 * @param:
	 *            nowDate String
	 * @param:
	 *            diffSecond int
	 * @return String
	 */
	public static String getDiffSecond(String nowDate, int diffSecond) {
		// Same as getDiffMinute in seconds. Example: 23:59:50 plus 15 seconds rolls over to
		// 00:00:05 of the next day.
		Calendar today = Calendar.getInstance();
		String rtnDate = "";

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date d = sdf.parse(nowDate);
			today.setTime(d);
			today.add(Calendar.SECOND, diffSecond);
			rtnDate = sdf.format(today.getTime());
		} catch (ParseException e) {
			System.out.println("Unable to parse " + nowDate);
		}

		return rtnDate;
	}

	/**
	 * @brief abstract clearCache
	 * @details abstract clearCache
	 * 
	 */

	public abstract void clearCache();

	/**
	 * @brief abstract GetCommandCode
	 * @details abstract GetCommandCode
	 * 
	 * @return String
	 */

	public abstract String GetCommandCode();

	/**
	 * @brief abstract GetInputParamter
	 * @details abstract GetInputParamter
	 * 
	 * @return String[][]
	 */

	public abstract String[][] GetInputParamter();

	/**
	 * @brief abstract GetOutputParamter
	 * @details abstract GetOutputParamter
	 * 
	 * @return String[][]
	 */

	public abstract String[][] GetOutputParamter();

	/**
	 * @brief abstract run
	 * @details abstract run
	 * 
	 * @param:
	 *            m_id long
	 * @param:
	 *            input Element
	 * @param:
	 *            props Properties
	 * @param:
	 *            returnQ ArrayList
	 * @return int
	 */
	public abstract int run(long m_id, Element input, Properties props,
			ArrayList returnQ);

}
