package com.hs.frmwk.db;

import java.io.PrintStream;
import java.sql.SQLException;

/**
 * WISQ DBCP(DB connection pool) interface .<br> <br> The implementation of this
 * interface is the DB connection pool.<br>
 * 
 */
public interface BWConnectionPool {

	/**
	 * constants definition
	 */
	public static final String BW_DB_VENDOR_ORACLE = "oracle";

	/**
	 * Lower-case values for the "vendor" pool property, one per database family.
	 */
	public static final String BW_DB_VENDOR_MSSQL = "mssql";

	public static final String BW_DB_VENDOR_SYBASE = "sybase";

	/**
	 * The vendor names here are lower case, while the field comment in the DBCP implementation
	 * lists them in upper case.
	 */
	public static final String BW_DB_VENDOR_DB2 = "db2";

	/**
	 * Initialize/open db connection pool
	 * 
	 * @param props
	 *            BWPoolInfo instance that stores db connection pool property
	 *            info
	 * 
	 */
	void initialize(BWPoolInfo props) throws java.lang.Exception;

	/**
	 * 
	 * Get BWPoolInfo instance of this DB connection pool.
	 * 
	 */
	BWPoolInfo getPoolInfo();

	/**
	 * 
	 * Get DB connection pool name.
	 * 
	 * @return DB connection pool name String
	 */
	String getName();

	/**
	 * Get DB connection from DB connection pool
	 * 
	 * @return an opened connection in a pool
	 */
	BWConnection getConnection() throws SQLException;

	/**
	 * Free a connection in DB connection pool
	 * 
	 * @param conwrap
	 *            The connection to be freed
	 */
	void freeConnection(BWConnection conwrap) throws SQLException;

	/**
	 * Close/Release db connection pool
	 * 
	 */
	void release() throws SQLException;

	/**
	 * Set the log record mode of DB connection pool. Enable/Disable
	 * BWDBConnectionPool class.
	 * 
	 * @param bLogWrite
	 *            The flag set true/false
	 */
	void setLogState(boolean bLogWrite);

	/**
	 * Set the default count of max rows returned.
	 * 
	 * @param maxrows
	 *            The max rows count to be returned
	 */
	void setDefaultMaxRowSize(int maxrows);

	/**
	 * Dump the statistic info of this DBCP.
	 */
	void dumpStatisticInfo(PrintStream out);

	/**
	 * Dump the statistic info of this DBCP.
	 * 
	 * @param isHTML
	 */
	void dumpStatisticInfo(PrintStream out, boolean isHTML);
}
