package com.hs.frmwk.db;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * BWConnectionPool implementation that takes connections from a DataSource
 * looked up in the JNDI environment context (java:comp/env).
 *
 */
public class BWConnectionPoolTCImpl implements BWConnectionPool {

	/**
	 * Static, so setLogState on any instance turns trace output on or off for every instance of
	 * this class.
	 */
	protected static boolean m_bLogWrite = false;
	protected static int m_MaxRowSize = 0;

	private String m_Name = null;
	private String m_WLPoolName = null;
	private String m_WLDataSourceName = null;
	/**
	 * Looked up once when the class loads and shared by every instance.
	 */
	protected static Context m_initCtx = null;
	protected static Context m_envCtx = null;
	/**
	 * The DataSource that initialize looked up for this instance's pool name.
	 */
	protected DataSource m_ds = null;
	
	private BWPoolInfo m_info = null;
	
	static {
		// If this lookup fails, the trace goes to standard output and m_envCtx stays null, so a
		// later initialize fails before its lookup.
		try {
			m_initCtx = new InitialContext();
	    	m_envCtx = (Context) m_initCtx.lookup("java:comp/env");
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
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
	 * Initializing Connection Pool by looking up the DataSource named by the pool name
	 * @param info - pool info object contain DB and connection pool information
	 */
	public void initialize(BWPoolInfo info) throws Exception {

		if (m_bLogWrite)
			System.out.println("BWConnectionPoolTCImpl::Initialize() Start");

		m_info = new BWPoolInfo(info);
		m_Name = m_info.getString("name");
		
		try {
			m_WLPoolName = m_info.getString("name");
		} catch (Exception ex) {
		}

		if (m_bLogWrite) {
			System.out.println("Pool Name ["+m_WLPoolName+"]");
		}

		// A null pool name stops initialization here, before any JNDI lookup.
		if (m_WLPoolName == null && m_WLPoolName == null) {
			throw new Exception("poolname & datasourcename are null");
		}
		
		if (m_envCtx == null) {
			throw new Exception("java:comp/env could not be looked up");
		}

		// The name is resolved relative to java:comp/env, so "jdbc/x" means java:comp/env/jdbc/x.
		m_ds = (javax.sql.DataSource) m_envCtx.lookup(m_WLPoolName);

		if (m_bLogWrite)
			System.out.println("BWConnectionPoolTCImpl::Initialize() End");
	}

    /**
     * Get Connection object from the DataSource. 
     * Release it with freeConnection (or close of BWDBHelper) when done.
     * @return BWConnection object
     */
	public synchronized BWConnection getConnection() throws SQLException {

		Connection conn = null;

		// With no pool name, conn stays null and the returned BWConnection wraps null.
		if (m_WLPoolName != null) {
			conn = m_ds.getConnection();
		}
		
		BWConnection bwconn = new BWConnection(conn);
		
		return bwconn;
	}
	
	/**
	 * Return/Release Connection Object to the pool 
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
		// Static and shared by all instances; only stored here.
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
