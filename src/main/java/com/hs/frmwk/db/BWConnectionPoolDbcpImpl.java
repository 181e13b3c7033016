package com.hs.frmwk.db;

import java.io.PrintStream;
import java.sql.SQLException;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * WISQ DBCP(DB connection pool) class .<br> <br> The implementation class of
 * BWConnectionPool interface.<br> This implementation uses Jakarta DBCP
 * component.<br> <br> The implementation must implement BWConnectionPool
 * interface.<br>
 * 
 */
public class BWConnectionPoolDbcpImpl implements BWConnectionPool {
	/* print debug log */
	private boolean printInfo = false;
	/* connection pool info */
	private BWPoolInfo poolInfo;
	/* basic datasource properties */
	private String name; // Pool name
	private String vendor; // DB vendor (ORACLE/SYBASE/MSSQL/DB2)
	private String url; // DB URL
	private String user; // DB user id
	private String password; // DB user password
	private String driver; // DB driver
	private int maxActive; // maximum connections
	private int maxIdle; // Minimum connections (also) = initial connection
							// count.
	private long maxWait = 60000; // milliseconds - maximum wait that a client
									// will wait for a connection to be returned
	private long minEvictableIdleTimeMillis = 600000;
	private boolean testOnBorrow = true;
	private boolean testOnReturn = false;
	private boolean testWhileIdle = false;
	/**
	 * DUAL is an Oracle table. For other databases, supply "validationquery", because with
	 * testOnBorrow this runs on every borrow.
	 */
	private String validationQuery = "SELECT COUNT(*) FROM DUAL";
	/* jakarta built-in DBCP object */
	private BasicDataSource dataSource;

	/* ========== implement BWConnectionPool methods ========== */

	/**
	 * Get BWPoolInfo instance of this DB connection pool.
	 * 
	 * 
	 */
	public BWPoolInfo getPoolInfo() {
		// Callers get a copy with the password blanked; poolInfo itself keeps the real value.
		BWPoolInfo temp = new BWPoolInfo(poolInfo);
		temp.setString("password", "");
		return temp;
	}

	/**
	 * Get DB connection pool name.
	 * 
	 * @return DB connection pool name String
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Initialize/open db connection pool
	 * 
	 * @param info
	 *            BWPoolInfo instance that stores db connection pool property
	 *            info
	 * 
	 */
	public void initialize(BWPoolInfo info) throws java.lang.Exception {
		if (printInfo)
			System.out
					.println("BWConnectionPoolDbcpImpl.initialize() Starts");
		this.poolInfo = new BWPoolInfo(info);

		// Each key is read in its own try, so a lookup that throws leaves that field at its
		// default above, or at null/0 where there is none, instead of aborting initialize.
		try {
			this.name = poolInfo.getString("name");
		} catch (Exception ex) {
		}
		try {
			this.vendor = poolInfo.getString("vendor");
		} catch (Exception ex) {
		}
		try {
			this.url = poolInfo.getString("url");
		} catch (Exception ex) {
		}
		try {
			this.user = poolInfo.getString("user");
		} catch (Exception ex) {
		}
		try {
			this.password = poolInfo.getString("password");
		} catch (Exception ex) {
		}
		try {
			this.driver = poolInfo.getString("driver");
		} catch (Exception ex) {
		}
		try {
			this.maxActive = poolInfo.getInt("maxconn");
		} catch (Exception ex) {
		}
		try {
			this.maxIdle = poolInfo.getInt("initconn");
		} catch (Exception ex) {
		}
		try {
			this.maxWait = poolInfo.getInt("maxwait");
		} catch (Exception ex) {
		}
		try {
			this.minEvictableIdleTimeMillis = poolInfo.getInt("minevictable");
		} catch (Exception ex) {
		}
		try {
			// Only the exact string "true" enables a flag. Any other returned value turns it off,
			// including the default true of testOnBorrow; only a lookup that throws keeps the
			// default.
			this.testOnBorrow = "true".equals(poolInfo.getString("testonborrow"));
		} catch (Exception ex) {
		}
		try {
			this.testOnReturn = "true".equals(poolInfo.getString("testonreturn"));
		} catch (Exception ex) {
		}
		try {
			this.testWhileIdle = "true".equals(poolInfo.getString("testwhileidle"));
		} catch (Exception ex) {
		}
		try {
			this.validationQuery = poolInfo.getString("validationquery");
		} catch (Exception ex) {
		}

		// url and driver are the only required keys; user and password may stay null.
		if (this.url == null || this.driver == null)
			throw new RuntimeException("DB URL or DRIVER is null!");

		/* set params for jakarta DBCP */
		this.maxWait = Math.max(-1, this.maxWait); // wait forever when it is -1
		// Negative values clamp to 0, which DBCP treats as no eviction for idle time alone.
		this.minEvictableIdleTimeMillis = Math.max(0,
				this.minEvictableIdleTimeMillis);

		dataSource = new BasicDataSource ();	
		dataSource.setDriverClassName (driver); 		
		dataSource.setUsername (user);
		dataSource.setPassword (password);
		dataSource.setUrl (url);		
		dataSource.setMaxActive (maxActive);
		// "initconn" drives both maxIdle and initialSize. The pool opens that many connections
		// when it is first used and keeps at most that many idle.
		dataSource.setMaxIdle (maxIdle);		
		dataSource.setInitialSize (maxIdle);
		dataSource.setMaxWait (maxWait);
		dataSource.setMinEvictableIdleTimeMillis (minEvictableIdleTimeMillis);
		dataSource.setTestOnBorrow (testOnBorrow);
		dataSource.setTestOnReturn (testOnReturn);
		dataSource.setTestWhileIdle (testWhileIdle);
		dataSource.setValidationQuery (validationQuery);

		if (printInfo) {
			System.out.println("BWConnectionPoolDbcpImpl::Initialize() ends");
			this.printBasicDataSource();
		}
		
	}

	/**
	 * Get DB connection from DB connection pool
	 * 
	 * @return an opened connection in a pool
	 */
	public BWConnection getConnection() throws SQLException {

		// Each borrow gets a fresh wrapper, so per-connection statistics restart on every checkout
		// and autocommit is forced on.
		return new BWConnection(dataSource.getConnection());
	}

	/**
	 * Free a connection in DB connection pool
	 * 
	 * @param conwrap
	 *            The connection to be freed
	 */
	public void freeConnection(BWConnection conwrap) throws SQLException {
		// Closing a connection borrowed from BasicDataSource returns it to that pool rather than
		// closing the physical link.
		conwrap.close();
	}

	/**
	 * Close/Release db connection pool
	 * 
	 */
	public void release() throws SQLException {
		dataSource.close();
	}

	/**
	 * Set the log record mode of DB connection pool. Enable/Disable
	 * BWDBConnectionPool class.
	 * 
	 * @param bLogWrite   The flag set true/false
	 */
	public void setLogState(boolean bLogWrite) {
		this.printInfo = bLogWrite;
	}

	/**
	 * Set the default count of max rows returned.
	 * dummy for Jakarta DBCP
	 * 
	 * @param maxrows   The max rows count to be returned
	 */
	public void setDefaultMaxRowSize(int maxrows) {
		// do nothing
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
		// maxIdle is reported as the minimum count. numActive counts only borrowed connections,
		// and the free figure is maxActive minus borrowed, e.g. 10 - 3 = 7.
		int maxConnCount = dataSource.getMaxActive();
		int initConnCount = dataSource.getMaxIdle();
		int totalSize = dataSource.getNumActive();
		int freeSize = dataSource.getNumIdle();
		out.println("Max connection count: " + maxConnCount);
		if (isHTML)
			out.println("<BR>");
		out.println("Min connection count: " + initConnCount);
		if (isHTML)
			out.println("<BR>");
		out.println("Current connection count: " + totalSize);
		if (isHTML)
			out.println("<BR>");
		out.println("Current idle connection count: " + freeSize);
		if (isHTML)
			out.println("<BR>");
		out.println("Free connection count: " + (maxConnCount - totalSize));
		if (isHTML)
			out.println("<BR>");
		out.println("-------------------------------------------------------");
		if (isHTML)
			out.println("<BR>");
	}

	/* ========== utilities ========== */

    private void printBasicDataSource() {
        System.out.println("=== BWConnectionPoolDbcpImpl DataSource Information Starts ===");
        System.out.println("DRIVER: " + dataSource.getDriverClassName ()); 		
        System.out.println("USER: " + dataSource.getUsername ());
        // The password is never echoed, only masked.
        System.out.println("PWD: ********");
        System.out.println("URL: " + dataSource.getUrl ());		
        System.out.println("maxActive: " + dataSource.getMaxActive ());
        System.out.println("maxIdle: " + dataSource.getMaxIdle ());		
        System.out.println("initialSize: " + dataSource.getInitialSize ());
        System.out.println("maxWait: " + dataSource.getMaxWait ());
        System.out.println("minEvictableIdleTimeMillis: " + dataSource.getMinEvictableIdleTimeMillis ());
        System.out.println("testOnBorrow: " + dataSource.getTestOnBorrow ());
        System.out.println("testOnReturn: " + dataSource.getTestOnReturn ());
        System.out.println("testWhileIdle: " + dataSource.getTestWhileIdle ());
        System.out.println("validationQuery: " + dataSource.getValidationQuery ());
        System.out.println("=== BWConnectionPoolDbcpImpl DataSource Information Ends ===");
    }
}
