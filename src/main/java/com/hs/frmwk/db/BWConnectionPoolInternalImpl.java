package com.hs.frmwk.db;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * WISQ DBCP(DB connection pool) class .<br> <br> The implementation class of
 * BWConnectionPool interface.<br>
 */
public class BWConnectionPoolInternalImpl implements BWConnectionPool {
	/**
	 * This parameter indicates that enabling to record log or not.
	 */
	protected static boolean m_bLogWrite = false;
	/**
	 * The default max rows to be returned in retriving info.
	 */
	protected static int m_MaxRowSize = 0;
	/**
	 * The wisq db connection pool's name.
	 */
	private String m_Name = null;
	/**
	 * The wisq db connection pool's vendor name. i.g. : ORACLE/MS_SQL/SYBASE
	 * etc.
	 */
	private String m_Vendor = null;
	/**
	 * The wisq db connection pool's url.
	 */
	private String m_URL = null;
	/**
	 * The login user of this pool to access a database.
	 */
	private String m_User = null;
	/**
	 * The login password of this pool to access a database.
	 */
	private String m_Pwd = null;
	/**
	 * The driver name of this pool to access a database.
	 */
	private String m_DriverName = null;
	/**
	 * The max connection count in this pool.
	 */
	private int m_MAX_POOL_SIZE = 0;
	/**
	 * The initial connection count in this pool.
	 */
	private int m_MIN_POOL_SIZE = 0;
	/**
	 * The BWPoolInfo instance that stores the init info to this pool.
	 */
	private BWPoolInfo m_info = null;
	/**
	 * The count of checked out connections from this pool.
	 */
	private int checkedOut = 0;
	/**
	 * Available connections
	 */
	private Vector freeConnections = new Vector();
	/**
	 * All connections
	 */
	private Vector allConnections = new Vector();

	/*------------------------------------------------------------------
	 					implement interface methods
	 ------------------------------------------------------------------*/

	/**
	 * Get BWPoolInfo instance of this DB connection pool.
	 * 
	 * @return this DB connection pool's BWPoolInfo instance.
	 */
	public BWPoolInfo getPoolInfo() {
		BWPoolInfo info = new BWPoolInfo(m_info);
		info.setString("password", "");
		return info;
	}

	/**
	 * Get DB connection pool name.
	 * 
	 * @return DB connection pool name String
	 */
	public String getName() {
		return m_Name;
	}

	/**
	 * Initialize/open db connection pool
	 * 
	 * @param info
	 *            BWPoolInfo instance that stores db connection pool property
	 *            info
	 */
	public void initialize(BWPoolInfo info) throws java.lang.Exception {
		if (m_bLogWrite) {
			System.out
					.println("BWConnectionPoolInternalImpl::Initialize() Start");
		}

		/* assign init info to properties of this pool */
		m_info = new BWPoolInfo(info);
		// Unlike the DBCP implementation these lookups are not guarded, so any failing lookup
		// aborts initialize.
		m_Name = m_info.getString("name");
		m_Vendor = m_info.getString("vendor");
		m_URL = m_info.getString("url");
		m_User = m_info.getString("user");
		m_Pwd = m_info.getString("password");
		m_DriverName = m_info.getString("driver");
		m_MAX_POOL_SIZE = m_info.getInt("maxconn");
		// initconn is only reported by dumpStatisticInfo; no connection is opened here, and the
		// first ones are created on demand in getConnection.
		m_MIN_POOL_SIZE = m_info.getInt("initconn");
		/* Initial size to Collections */
		allConnections.ensureCapacity(m_MAX_POOL_SIZE + 1);

		/* Load and register the JDBC driver; connections are created on demand */
		this.loadDrivers();

		if (m_bLogWrite) {
			System.out
					.println("BWConnectionPoolInternalImpl::Initialize() End");
		}
	}

	/**
	 * Dynamic Driver loading
	 * 
	 * @exception ClassNotFoundException
	 *                &\ InstantiationException &\ IllegalAccessException &\
	 *                SQLException
	 */
	private void loadDrivers() throws ClassNotFoundException,
			InstantiationException, SQLException, IllegalAccessException {
		// Registering an explicit driver instance lets DriverManager serve m_URL before the first
		// newConnection.
		Driver driver = (Driver) Class.forName(m_DriverName).newInstance();
		DriverManager.registerDriver(driver);
	}

	/**
	 * Get DB connection from DB connection pool
	 * 
	 * @return an opened connection in a pool
	 */
	public synchronized BWConnection getConnection() throws SQLException {
		BWConnection con = null;
		// Freed wrappers are appended at the end and taken from index 0, so the longest-idle
		// connection is reused first.
		if (freeConnections.size() > 0) {
			/* Pick the first Connection in the Vector and get rid of it. */
			con = (BWConnection) freeConnections.remove(0);
			// checkedOut is raised as soon as a wrapper leaves the free list, before its validity
			// is checked, and lowered again when no connection can be handed out.
			setInternalCount(true);

			try {
				// A closed connection is swapped for a fresh one. Any failure while doing so is
				// reported as a SQLException to the caller.
				if (con.isClosed()) {
					System.out
							.println("Removed bad connection from " + m_Name);

					// 이 Connection 은 쓰지 못하므로 이 Connection 을 Close 하고, 새 객체를
					// 만들어 준다.
					try {
						allConnections.remove(con);
						con.close();
						con = this.newConnection();
						allConnections.add(con);
					}
					// 만약 여기서 만드는 것도 실패한다면 그냥 Exception 을 발생시킨다.
					catch (Exception e) {
						throw new SQLException("Alreay Closed Connection");
					}
				}
			}
			// 만약 접속이 좋지 않아서 이 메소드가 실패하더라도 Close 시도는 해본다.
			catch (SQLException e) {
				try {
					con.close();
				} catch (Exception ex) {
				}
				// No connection is handed out, so the checkout counted above is undone.
				setInternalCount(false);

				e.printStackTrace(System.out);
				throw e;
			}
		} // End if
		else {
			/* limited max pool size handling */
			if (m_MAX_POOL_SIZE == 0 || checkedOut < m_MAX_POOL_SIZE) {
				con = newConnection();
				allConnections.add(con);
				setInternalCount(true);
			} else {
				throw new SQLException("No free connection");
			}
		}

		return con;
	}

	/**
	 * Create a new connection
	 * 
	 * @return a new wrapped BWConnection
	 */
	private BWConnection newConnection() throws SQLException {
		Connection con = null;
		try {
			// Without a user, the URL alone must carry whatever the driver needs to log in.
			if (m_User == null) {
				con = DriverManager.getConnection(m_URL);
			} else {
				con = DriverManager.getConnection(m_URL, m_User, m_Pwd);
			}
			System.out.println("Created a new connection in pool " + m_Name);
		} catch (SQLException e) {
			e.printStackTrace(System.out);
			System.out.println("Can't create a new connection for " + m_URL);

			throw e;
		}

		return new BWConnection(con);
	}

	/**
	 * Free a connection in DB connection pool
	 * 
	 * @param conwrap
	 *            The connection to be freed
	 */
	public synchronized void freeConnection(BWConnection conwrap)
			throws SQLException {
		// Each call appends the wrapper and lowers checkedOut by one, so every checkout must be
		// freed exactly once.
		freeConnections.addElement(conwrap);

		/* limited max pool size handling */
		setInternalCount(false);
	}

	/**
	 * set used internal count
	 * 
	 */
	private synchronized void setInternalCount(boolean isAdd) {
		// Synchronized on the same monitor as getConnection and freeConnection; the lock is
		// reentrant, so calls from them do not block.
		if (isAdd) {
			checkedOut++;
		} else {
			checkedOut--;
		}
	}

	/**
	 * Close/Release db connection pool
	 * 
	 */
	public synchronized void release() throws SQLException {
		// Closes every wrapper ever added, checked out or not, then empties both lists.
		Enumeration conEum = allConnections.elements();
		while (conEum.hasMoreElements()) {
			BWConnection con = (BWConnection) conEum.nextElement();
			try {
				con.close();
				if (m_bLogWrite) {
					System.out.println("Closed connection for pool " + m_Name);
				}
			} catch (SQLException e) {
				e.printStackTrace(System.out);
			}
		}

		allConnections.removeAllElements();
		freeConnections.removeAllElements();
	}

	/**
	 * Set the log record mode of DB connection pool. Enable/Disable
	 * BWDBConnectionPool class.
	 * 
	 * @param bLogWrite
	 *            The flag set true/false
	 */
	public void setLogState(boolean bLogWrite) {
		// m_bLogWrite is static, so this switches logging for every pool of this class, not just
		// this instance.
		m_bLogWrite = bLogWrite;
	}

	/**
	 * Set the default count of max rows returned.
	 * 
	 * @param maxrows
	 *            The max rows count to be returned
	 */
	public void setDefaultMaxRowSize(int maxrows) {
		// Static as well: the value is shared by all instances of this class.
		m_MaxRowSize = maxrows;
	}

	/**
	 * Dump the statistic info of this DBCP.
	 */
	public void dumpStatisticInfo(PrintStream out) {
		dumpStatisticInfo(out, false);
	}

	/**
	 * Dump the statistic info of this DBCP.
	 * 
	 * @param isHTML
	 */
	public void dumpStatisticInfo(PrintStream out, boolean isHTML) {
		// The used count comes from BWConnection.isUsed, which changes only through fillCallerInfo
		// and fillStatisticInfo.
		int totalSize = allConnections.size();
		int usedSize = 0;
		for (int i = 0; i < totalSize; i++) {
			BWConnection con = (BWConnection) allConnections.get(i);
			if (con.isUsed()) {
				usedSize++;
			}
		}
		out.println("Max connection count: " + m_MAX_POOL_SIZE);
		if (isHTML)
			out.println("<BR>");
		out.println("Min connection count: " + m_MIN_POOL_SIZE);
		if (isHTML)
			out.println("<BR>");
		out.println("Current connection count: " + totalSize);
		if (isHTML)
			out.println("<BR>");
		out.println("Free connection count: " + (totalSize - usedSize));
		if (isHTML)
			out.println("<BR>");
		out.println("-------------------------------------------------------");
		if (isHTML)
			out.println("<BR>");
		for (int i = 0; i < totalSize; i++) {
			out.println("(" + i + ")");
			if (isHTML)
				out.println("<BR>");
			BWConnection con = (BWConnection) allConnections.get(i);
			con.dumpStatisticInfo(out, isHTML);
		}
	}
}
