package com.hs.frmwk.db;

import java.io.PrintStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * WISQ DBCP(DB connection pool) class .<br> <br> This class is the wrapper for
 * database connection.<br>
 */
public class BWConnection {
	/**
	 * Time of this object created.
	 */
	private Timestamp m_creationTime = null;
	/**
	 * Whether this object is used now.
	 */
	private boolean m_isused = false;
	/**
	 * Time of this object is occupied last time.
	 */
	private Timestamp m_lastUsedTime = null;
	/**
	 * Time of this object is freed last time.
	 */
	private Timestamp m_lastFreeTime = null;
	/**
	 * How many times this object has been called.
	 */
	private int m_callCount = 0;
	/**
	 * The last caller name.
	 */
	private String m_lastCaller = "";
	/**
	 * How many times this object has been used to create a statement
	 */
	private int m_stmtCount = 0;
	/**
	 * How many times this object has been used to create a prepared statement
	 */
	private int m_pstmtCount = 0;
	/**
	 * How many times this object has been used to create a callable statement
	 */
	private int m_cstmtCount = 0;
	/**
	 * The JDBC Connection object this wrapper wraps.
	 */
	private Connection m_conn = null;

	/**
	 * Constructor for BWConnection
	 * <p>
	 * 
	 * @param con
	 *            JDBC Connection object which would be wrapped by BWConnection
	 *            class
	 */
	public BWConnection(Connection con) throws SQLException {
		this.m_conn = con;
		// Every new wrapper forces autocommit on, so a connection handed out again does not
		// inherit a transaction left open by beginTransaction.
		this.setAutoCommit(true);
		this.m_creationTime = new Timestamp(System.currentTimeMillis());
	}

	/**
	 * Get JDBC Connection wrapped by this object
	 * <p>
	 * 
	 * @return the JDBC Connection wrapped by this object
	 */
	public Connection getConnection() {
		return this.m_conn;
	}

	/**
	 * Record the caller info when this connection is called
	 * <p>
	 * 
	 * @param caller
	 *            the caller name
	 */
	public void fillCallerInfo(String caller) {
		// The used flag stays true until fillStatisticInfo is called; callers must pair the two,
		// since the pools shown change it through neither getConnection nor freeConnection.
		this.m_isused = true;
		this.m_lastUsedTime = new Timestamp(System.currentTimeMillis());
		// The call count only grows, one per fillCallerInfo, for the life of this wrapper.
		this.m_callCount++;
		this.m_lastCaller = caller;
	}

	/**
	 * Record the statistic info when this connection is freed
	 * <p>
	 */
	public void fillStatisticInfo() {
		this.m_isused = false;
		this.m_lastFreeTime = new Timestamp(System.currentTimeMillis());
	}

	/**
	 * Whether this connection is used or not now
	 * <p>
	 * 
	 * @return whether this connection is used or not now
	 */
	public boolean isUsed() {
		return this.m_isused;
	}

	/**
	 * Dump this connection's statistic info
	 * <p>
	 * 
	 * @param out
	 */
	public void dumpStatisticInfo(PrintStream out) {
		dumpStatisticInfo(out, false);
	}

	/**
	 * Dump this connection's statistic info
	 * <p>
	 * 
	 * @param isHTML
	 *            whether the info is rendered to HTML format or not
	 * 
	 * @param out
	 */
	public void dumpStatisticInfo(PrintStream out, boolean isHTML) {
		// In HTML mode a separate <BR> line follows each value, because the tab-prefixed lines
		// alone would run together in a browser.
		out.println("\tCurrent used: " + this.m_isused);
		if (isHTML) {
			out.println("<BR>");
		}
		if (this.m_creationTime != null) {
			out.println("\tCreation time: " + this.m_creationTime.toString());
		} else {
			out.println("\tCreation time: null");
		}
		if (isHTML) {
			out.println("<BR>");
		}
		// m_lastCaller starts as "", so "null" is printed only after a caller name of null was
		// recorded.
		if (this.m_lastCaller != null) {
			out.println("\tLast caller name: " + this.m_lastCaller);
		} else {
			out.println("\tLast caller name: null");
		}
		if (isHTML) {
			out.println("<BR>");
		}
		if (this.m_lastUsedTime != null) {
			out
					.println("\tLast occupied time: "
							+ this.m_lastUsedTime.toString());
		} else {
			out.println("\tLast occupied time: null");
		}
		if (isHTML) {
			out.println("<BR>");
		}
		if (this.m_lastFreeTime != null) {
			out.println("\tLast free time: " + this.m_lastFreeTime.toString());
		} else {
			out.println("\tLast free time: null");
		}
		if (isHTML) {
			out.println("<BR>");
		}
		out.println("\tCall count: " + this.m_callCount);
		if (isHTML) {
			out.println("<BR>");
		}
		out.println("\tStatement creation count: " + this.m_stmtCount);
		if (isHTML) {
			out.println("<BR>");
		}
		out.println("\tPrepared statement creation count: " + this.m_pstmtCount);
		if (isHTML) {
			out.println("<BR>");
		}
		out.println("\tCallable statement creation count: " + this.m_cstmtCount);
		if (isHTML) {
			out.println("<BR>");
		}
	}

	/**
	 * Create a statement and count the creation
	 */
	public Statement createStatement() throws SQLException {
		// The counter is raised before delegating, so a creation that throws is still counted. The
		// same holds for the other two statement kinds.
		this.m_stmtCount++;
		return this.m_conn.createStatement();
	}

	/**
	 * Create a prepared statement and count the creation
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		this.m_pstmtCount++;
		return this.m_conn.prepareStatement(sql);
	}

	/**
	 * Create a callable statement and count the creation
	 */
	public CallableStatement prepareCall(String sql) throws SQLException {
		this.m_cstmtCount++;
		return this.m_conn.prepareCall(sql);
	}

	/**
	 * Convert the SQL into the driver's native grammar
	 */
	public String nativeSQL(String sql) throws SQLException {
		return m_conn.nativeSQL(sql);
	}

	/**
	 * JDBC Connection attribute - autocommit true/false, check Sun spec for
	 * other attributes
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		this.m_conn.setAutoCommit(autoCommit);
	}

	/**
	 * JDBC Connection attribute - autocommit true/false, check Sun spec for
	 * other attributes
	 */
	public boolean getAutoCommit() throws SQLException {
		return this.m_conn.getAutoCommit();
	}

	/**
	 * Begin a transaction by turning autocommit off
	 */
	public void beginTransaction() throws SQLException {
		// JDBC has no explicit begin; switching autocommit off starts the transaction. commit
		// leaves it off, so the connection stays transactional until autocommit is set back to
		// true.
		this.setAutoCommit(false);
	}

	/**
	 * JDBC Functions - commit, rollback
	 */
	public void commit() throws SQLException {
		this.m_conn.commit();
	}

	/**
	 * JDBC Functions - commit, rollback
	 */
	public void rollback() throws SQLException {
		// Rollback is skipped in autocommit mode, where there is no open transaction to undo; the
		// call then does nothing.
		if (!this.getAutoCommit()) {
			this.m_conn.rollback();
		}
	}

	/**
	 * JDBC Functions - close
	 */
	public void close() throws SQLException {
		this.m_conn.close();
	}

	/**
	 * check if the connection is closed or not
	 */
	public boolean isClosed() throws SQLException {
		return this.m_conn.isClosed();
	}

	/**
	 * get database metat data
	 */
	public DatabaseMetaData getMetaData() throws SQLException {
		return this.m_conn.getMetaData();
	}

	/**
	 * set read only or not
	 */
	public void setReadOnly(boolean readOnly) throws SQLException {
		this.m_conn.setReadOnly(readOnly);
	}

	/**
	 * check if it is read only or not
	 */
	public boolean isReadOnly() throws SQLException {
		return this.m_conn.isReadOnly();
	}

	/**
	 * set catalog
	 */
	public void setCatalog(String catalog) throws SQLException {
		this.m_conn.setCatalog(catalog);
	}

	/**
	 * get catalog
	 */
	public String getCatalog() throws SQLException {
		return this.m_conn.getCatalog();
	}

	/**
	 * get SQL warnings
	 */
	public SQLWarning getWarnings() throws SQLException {
		return this.m_conn.getWarnings();
	}

	/**
	 * clear SQL warnings
	 */
	public void clearWarnings() throws SQLException {
		this.m_conn.clearWarnings();
	}
}
