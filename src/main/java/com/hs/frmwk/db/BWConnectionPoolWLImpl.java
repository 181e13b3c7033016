package com.hs.frmwk.db;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;

/**
 * BWConnectionPool implementation that takes connections from a weblogic DBCP
 * through the weblogic pool driver.
 *
 */
public class BWConnectionPoolWLImpl implements BWConnectionPool {

	/**
	 * Static, so the log flag applies to every instance of this class.
	 */
	protected static boolean m_bLogWrite = false;
	protected static int m_MaxRowSize = 0;
	/**
	 * Shared by every instance and loaded once at class load.
	 */
	protected static Driver m_Driver = null;

	private String m_Name = null;
	private String m_WLPoolName = null;
	private String m_WLDataSourceName = null;
	
	private BWPoolInfo m_info = null;
	
	static {
		try {
			// Loaded by class name, so this class needs no compile-time reference to the weblogic
			// classes. If loading fails, m_Driver stays null and initialize fails.
			m_Driver = (Driver)Class.forName("weblogic.jdbc.pool.Driver").newInstance();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * Get Pool information used for initializing Pool. 
	 */
	public BWPoolInfo getPoolInfo() {
		// Returns a new BWPoolInfo built from the stored one rather than the stored object itself.
		BWPoolInfo info = new BWPoolInfo(m_info);
		return info;
	}
	
	/**
	 * Get pool name. 
	 */
	public String getName() {
		return m_Name; 
	}

	/**
	 * Initializing Connection Pool for Weblogic DBCP
	 * @param info - pool info object contain DB and connection pool information
	 */
	public void initialize(BWPoolInfo info) throws Exception {

		if (m_bLogWrite)
			System.out.println("BWConnectionPoolWLImpl::Initialize() Start");

		m_info = new BWPoolInfo(info);
		m_Name = m_info.getString("name");

		try {
			m_WLPoolName = m_info.getString("name");
		} catch (Exception ex) {
		}

		try {
			// The data source name is optional; a failed read is ignored and getConnection does
			// not use it.
			m_WLDataSourceName = m_info.getString("datasourcename");
		} catch (Exception ex) {
		}

		// A null pool name stops initialization here.
		if (m_WLPoolName == null && m_WLPoolName == null) {
			throw new Exception("poolname & datasourcename are null");
		}

		// So does a pool driver that could not be loaded, rather than each getConnection later.
		if (m_Driver == null) {
			throw new Exception("weblogic.jdbc.pool.Driver is not loaded");
		}

		if (m_bLogWrite)
			System.out.println("BWConnectionPoolWLImpl::Initialize() End");
	}

    /**
     * Get Connection object from weblogic DBCP. 
     * Release it with freeConnection (or close of BWDBHelper) when done.
     * @return BWConnection object
     */
	public synchronized BWConnection getConnection() throws SQLException {

		Connection conn = null;

		if (m_WLPoolName != null) {
			// The pool URL is built from the pool name, for example pool "orders" gives
			// "jdbc:weblogic:pool:orders". No connection properties are passed.
			conn = m_Driver.connect("jdbc:weblogic:pool:" + m_WLPoolName, null);
		}
		
		BWConnection bwconn = new BWConnection(conn);
		
		return bwconn;
	}
	
	/**
	 * Return/Release Connection Object to weblogic DBCP 
	 * @param con - BWConnection object
	 */
	public synchronized void freeConnection(BWConnection con) throws SQLException
	{
		// This class keeps no connections of its own; freeing only closes the wrapper.
		con.close();
	}
	
	/**
	 * Do nothing for release pool
	 */
	public synchronized void release() throws SQLException
	{
	}
	
	/**
	 * Print out the process of trace log
	 * @param bLogWrite - if true then print out process, if false then not print out
	 */
	public void setLogState(boolean bLogWrite)
	{
		m_bLogWrite = bLogWrite;
	}
	
	/**
	 * Default Max row size of retrieving the data from DB(query/storedprocedure)
	 * @param size - the limit size of getting result set
	 */
	public void setDefaultMaxRowSize(int size)
	{
		m_MaxRowSize = size;
	}

	/**
	 * Dump statistic of Connection Pools; not implemented, prints a notice only.
	 */
	public void dumpStatisticInfo(PrintStream out)
	{
		dumpStatisticInfo(out, false);
	}

	/**
	 * Dump statistic of Connection Pools; not implemented, prints a notice only.
	 */
	public void dumpStatisticInfo(PrintStream out, boolean isHTML)
	{
		out.println("Not implemented");
		if(isHTML)
			out.println("<BR>");
	}
}
