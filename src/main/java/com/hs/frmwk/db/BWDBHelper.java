package com.hs.frmwk.db;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * DBHelper is a class to control DB
 */
public class BWDBHelper {
	
	/**
	 * A helper holds one BWConnection and at most one current BWStatement. executeQuery,
	 * executeUpdate(String), setPreparedSQL, setCallableSQL and executeProcedure each close the
	 * previous statement first, so its results are gone. The parameter and result accessors act on
	 * that current statement and fail with NullPointerException if none has been created yet.
	 */
	static Logger logger = Logger.getLogger("com.hs.frmwk.db");
    
	private BWConnection m_conn = null;
	private BWConnectionPool m_pool = null;
	private Class m_beanClass = null;
	private BWStatement m_stmt = null;
	
	public BWDBHelper(BWConnectionPool pool, BWConnection con) {
		m_pool = pool;
		m_conn = con;
		// Records "[unknown]" as the caller when no caller name is given.
		m_conn.fillCallerInfo("[unknown]");
	}
	
	/**
	 * Constructor of DBHelper class
	 * @param pool - connection pool the connection belongs to
	 * @param con - BWConnection object
	 * @param caller - caller method name
	 */
	public BWDBHelper(BWConnectionPool pool, BWConnection con, String caller) {
		m_pool = pool;
		m_conn = con;
		m_conn.fillCallerInfo(caller);
	}

	/**
	 * The copy shares the connection but has no pool, statement or bean class. Its close does not
	 * roll back or free the connection, so the original helper must still be closed.
	 */
	public BWDBHelper(BWDBHelper helper) {
		m_pool = null;
		m_conn = helper.m_conn;
	}

	public java.sql.Connection getConnection() {
		return m_conn.getConnection();
	}
	
	/**
	 * Set BWBean Class
	 * @param c - bean class
	 */
	public void setMBean(Class c) {
		// The bean class is applied to the current statement now. It is also kept for the next
		// executeQuery(String) or setPreparedSQL, which use it once and then clear it.
		m_beanClass = c;
		if (m_stmt != null) {
			m_stmt.setMBean(c);
		}
	}

	public BWResultSet getBWResultSet() {
		return m_stmt.getBWResultSet();
	}
	
	/**
	 * Get DatabaseMetaData	 
	 * @return DatabaseMetaData
	 * @exception SQLException
	 */
	public DatabaseMetaData getDatabaseMetaData() throws SQLException {
		return m_conn.getMetaData();
	}
		
	/**
	 * Set AutoCommit
	 * @param autoCommit : is auto commit
	 * @exception SQLException
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		m_conn.setAutoCommit(autoCommit);
	}
		
	/**
	 * Get AutoCommit
	 * @return isAutoCommit
	 * @exception SQLException
	 */
	public boolean getAutoCommit() throws SQLException {
		return m_conn.getAutoCommit();
	}
		
	/**
	 * Begin Transaction
	 * @exception SQLException
	 */
	public void beginTransaction() throws SQLException {
		m_conn.beginTransaction();
	}

	/**
	 * Commit Transaction
	 * @exception SQLException
	 */
	public void commit() throws SQLException {
		m_conn.commit();
	}
		
	/**
	 * RollBack Transaction
	 * @exception SQLException
	 */
	public void rollback() throws SQLException {
		m_conn.rollback();
	}
		
	/**
	 * Close DB
	 * @exception SQLException
	 */
	public void close() throws SQLException {

		// The statement is closed first, before the connection goes back. Failures here are
		// ignored so the connection is still released.
		if (m_stmt != null) {		
			try {
				m_stmt.close();
			} catch (Exception e) {
			}
		}
	
		// Only a helper that knows its pool rolls back and frees the connection. Rollback discards
		// anything not committed, so commit before close. Errors from freeConnection still
		// propagate.
		if (m_pool != null) {
			try {
				m_conn.rollback();
			} catch(Exception e) {
			}
	
			m_conn.fillStatisticInfo();
			m_pool.freeConnection(m_conn);
		}
		
		// After close, every call that uses the connection throws NullPointerException.
		m_conn = null;
	}
		
	/**
	 * Get Statement object
	 * @exception SQLException
	 */
	public BWStatement createStatement() throws SQLException {
		// The statement returned here is not tracked by this helper, so close does not close it;
		// the caller must.
		return new BWStatement(m_conn.createStatement());
	}
	
	/**
	 * Get Prepared Statement object with SQL-query which load from property(file)
	 * @param sqlID - SQL id(key)[property-file]
	 * @exception SQLException
	 */
	public BWStatement prepareStatement(int sqlID) throws SQLException, Exception {
		String sql = null;
		sql = BWQueryLoader.getQuery(sqlID);
		return prepareStatement(sql);
	}
		
	/**
	 * Get Prepared Statement object with SQL-query which load from property(file)
	 * @param setID - SQL id(key)
	 * @param sqlID - sql id in set
	 * @exception SQLException
	 */
	public BWStatement prepareStatement(String setID, int sqlID) throws SQLException, Exception {
		String sql = null;
		sql = BWQueryLoader.getQuery(setID, sqlID);
		return prepareStatement(sql);
	}
		
	/**
	 * Get Prepared Statement object
	 * @param sql - query
	 * @exception SQLException
	 */
	public BWStatement prepareStatement(String sql) throws SQLException {
		// Not tracked by the helper; the caller closes the returned statement.
		return new BWStatement(m_conn.prepareStatement(sql));
	}
		
	
	/**
	 * Get Prepared Call object with SQL-query which load from property(file)
	 * @param sqlID - sql id
	 * @exception SQLException
	 */
	public BWStatement prepareCall(int sqlID) throws SQLException, Exception {
	
		String sql = null;
		sql = BWQueryLoader.getQuery(sqlID);
		return prepareCall(sql);
	}
	
	/**
	 * Get Prepared Call object with SQL-query which load from property(file)
	 * @param setID - SQL id(key)[property-file]
	 * @param sqlID - sql id in set
	 * @exception SQLException
	 */
	public BWStatement prepareCall(String setID, int sqlID) throws SQLException, Exception {
		String sql = null;
		sql = BWQueryLoader.getQuery(setID, sqlID);
		return prepareCall(sql);
	}
		
	/**
	 * Get Prepared Call object
	 * @param sql - query
	 * @exception SQLException
	 */
	public BWStatement prepareCall(String sql) throws SQLException {
		// Not tracked by the helper; the caller closes the returned statement.
		return new BWStatement(m_conn.prepareCall(sql));
	}
		
	/**
	 * Execute querySQL which load from property(file)
	 * @param sqlID - sql id(key)[property-file]
	 * @exception SQLException
	 */
	public void executeQuery(int sqlID) throws SQLException, Exception{

		String sql = null;
		sql = BWQueryLoader.getQuery(sqlID);
		executeQuery(sql);
	}
		
	/**
	 * Execute querySQL which load from property(file)
	 * @param setID - SQL id(key)
	 * @param sqlID - sql id in set
	 * @exception SQLException
	 */
	public void executeQuery(String setID, int sqlID) throws SQLException, Exception {
		String sql = null;
		sql = BWQueryLoader.getQuery(setID, sqlID);
		executeQuery(sql);
	}
		
	/**
	 * Execute querySQL
	 * @param sql - query
	 * @exception SQLException
	 */
	public void executeQuery(String sql) throws SQLException, Exception {
		
		// Any previous statement and its result set are closed before the new query runs.
		this.closeStmt(m_stmt);

		m_stmt = new BWStatement(m_conn.createStatement());
		// The pending bean class is used for this query (and its retry) only and then cleared.
		Class beanClass = m_beanClass;
		if (m_beanClass != null) {
			m_stmt.setMBean(m_beanClass);
			m_beanClass = null;
		}
		
		logger.debug("executeQuery BEGIN [" + sql + "]");
		try{
			m_stmt.executeQuery(sql);
		}catch(SQLException sqe){
			// close() has already given the old connection back, so it must not be used again.
			// After the retry succeeds, this helper takes over the new helper's connection and
			// statement, and the caller's later close frees the new connection. This path needs
			// m_pool, which a helper made by the copy constructor does not have.
			if( 17002 == sqe.getErrorCode()){	// connection error: retry once on a fresh connection
				close();
				BWDBHelper helper = BWDBHelperFactory.getBWDBHelper(m_pool.getName());
				helper.m_beanClass = beanClass;
				try {
					helper.executeQuery(sql);
				} catch (Exception e) {
					helper.close();
					throw e;
				}
				m_conn = helper.m_conn;
				m_stmt = helper.m_stmt;
			} else {
				throw sqe;
			}
		}
		
		logger.debug("executeQuery END");
	}

	/**
	 * Clears m_stmt after closing it, so if creating the next statement fails, m_stmt is null
	 * rather than a closed statement. Close errors are ignored.
	 */
	private void closeStmt(BWStatement stmt) {
		if (m_stmt != null) {
			try { m_stmt.close(); } catch(Exception e){}
			m_stmt = null;
		}
	}
	
	/**
	 * Execute executeUpdateSQL which load from property(file)
	 * @param sqlID - sql id(key)[property-file]
	 * @return update count
	 * @exception SQLException
	 */
	public int executeUpdate(int sqlID) throws SQLException, Exception
	{			
		int ret = 0;
		String sql = null;
		sql = BWQueryLoader.getQuery(sqlID);
		return executeUpdate(sql);
	}
		
	/**
	 * Execute executeUpdateSQL which load from property(file)
	 * @param setID - SQL id(key)[property-file]
	 * @param sqlID - sql id in set
	 * @return update count
	 * @exception SQLException
	 */
	public int executeUpdate(String setID, int sqlID) throws SQLException, Exception {
		int ret = 0;
		String sql = null;
		sql = BWQueryLoader.getQuery(setID, sqlID);
		return executeUpdate(sql);
	}
		
	/**
	 * Execute executeUpdateSQL
	 * @param sql - query
	 * @return update count
	 * @exception SQLException
	 */
	public int executeUpdate(String sql) throws SQLException
	{			
		int ret = 0;
		
		this.closeStmt(m_stmt);
		
		// No bean class is applied to update statements, and the pending one is left for a later
		// query.
		m_stmt = new BWStatement(m_conn.createStatement());
		ret = m_stmt.executeUpdate(sql);
		
		return ret;
	}
				
	/**
	 * Clear parameters of BWStatement Object
	 * @exception SQLException
	 */
	public void clearParameters() throws SQLException {
		m_stmt.clearParameters();
	}
		
	/**
	 * Set Integer type parameter value
	 * @param parameterIndex - index
	 * @param value - Integer type value
	 * @exception SQLException
	 */
	public void setInt(int parameterIndex, int value) throws SQLException {
		m_stmt.setInt(parameterIndex, value);
	}
		
	/**
	 * Set Float type parameter value
	 * @param parameterIndex - index
	 * @param value - float type  value
	 * @exception SQLException
	 */
	public void setFloat(int parameterIndex, float value) throws SQLException {
		m_stmt.setFloat(parameterIndex, value);
	}

	/**
	 * Set Double type parameter value
	 * @param parameterIndex - index
	 * @param value - double type value
	 * @exception SQLException
	 */        	
	public void setDouble(int parameterIndex, double value) throws SQLException {
		m_stmt.setDouble(parameterIndex, value);
	}
		
	/**
	 * Set long type parameter value
	 * @param parameterIndex - index
	 * @param value - long type value
	 * @exception SQLException
	 */
	public void setLong(int parameterIndex, long value) throws SQLException {
		m_stmt.setLong(parameterIndex, value);
	}
		
	/**
	 * Set String type parameter value
	 * @param parameterIndex - index
	 * @param value - String type value
	 * @exception SQLException
	 */
	public void setString(int parameterIndex, String value) throws SQLException {
		m_stmt.setString(parameterIndex, value);
	}
		
	/**
	 * Set Boolean type parameter value
	 * @param parameterIndex - index
	 * @param value - Boolean type value
	 * @exception SQLException
	 */
	public void setBoolean(int parameterIndex, boolean value) throws SQLException {
		m_stmt.setBoolean(parameterIndex, value);
	}
		
	/**
	 * Set Null value to parameter value
	 * @param parameterIndex - index
	 * @param type - java.sql.Types. ex)java.sql.Types.INTEGER
	 * @exception SQLException
	 */
	public void setNull(int parameterIndex, int type) throws SQLException {
		m_stmt.setNull(parameterIndex, type);
	}
		
	/**
	 * Set java.sql.Date type parameter value
	 * @param parameterIndex - index
	 * @param value - Date type value
	 * @exception SQLException
	 */
	public void setDate(int parameterIndex, java.sql.Date value) throws SQLException {
		m_stmt.setDate(parameterIndex, value);
	}
		
	/**
	 * Set java.sql.Timestamp type parameter value
	 * @param parameterIndex - index
	 * @param value - Timestamp type value
	 * @exception SQLException
	 */
	public void setTimestamp(int parameterIndex, java.sql.Timestamp value) throws SQLException {
		m_stmt.setTimestamp(parameterIndex, value);
	}
		
	/**
	 * Set object to parameter value
	 * @param parameterIndex - index
	 * @param value - Object type value
	 * @param targetSqlType - java.sql.Types value
	 * @exception SQLException
	 */
	public void setObject(int parameterIndex, Object value, int targetSqlType)
	throws SQLException {
		m_stmt.setObject(parameterIndex, value, targetSqlType);
	}
		
	/**
	 * Set object to parameter value
	 * @param parameterIndex - index
	 * @param value - Object type value
	 * @exception SQLException
	 */
	public void setObject(int parameterIndex, Object value) throws SQLException {
		m_stmt.setObject(parameterIndex, value);
	}

	/**
	 * Set BinaryStream to parameter value
	 * @param parameterIndex - index
	 * @param x - InputStream type value
	 * @param length - stream length
	 * @exception SQLException
	 */
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		m_stmt.setBinaryStream(parameterIndex, x, length);
	}

	/**
	 * Execute Query of set value to prepared statement
	 * @exception SQLException
	 */
	public void executeQuery() throws SQLException, Exception {
		// Runs the statement prepared by setPreparedSQL with the parameters set since then.
		m_stmt.executeQuery();
	}
		
	/**
	 * Execute Update of set value to prepared statement
	 * @return update count
	 * @exception SQLException
	 */
	public int executeUpdate() throws SQLException {
		int ret = 0;
		// Runs the statement prepared by setPreparedSQL; the count is whatever the statement
		// reports.
		ret = m_stmt.executeUpdate();
		return ret;
	}
		
	/**
	 * Set prepared SQL which load from property(file)
	 * @param sqlID - sql id
	 * @exception SQLException
	 */
	public void setPreparedSQL(int sqlID) throws SQLException, Exception{
		String sql = null;
		sql = BWQueryLoader.getQuery(sqlID);
		setPreparedSQL(sql);
	}
		
	/**
	 * Set prepared SQL which load from property(file)
	 * @param setID - SQL id(key)
	 * @param sqlID - sql id in set
	 * @exception SQLException
	 */
	public void setPreparedSQL(String setID, int sqlID) throws SQLException, Exception {
		String sql = null;
		sql = BWQueryLoader.getQuery(setID, sqlID);
		setPreparedSQL(sql);
	}
		
	/**
	 * Set prepared SQL Query
	 * @param sql - sql query
	 * @exception SQLException
	 */
	public void setPreparedSQL(String sql) throws SQLException {
		// The previous statement is closed first, so parameters must be set again on the new
		// statement.
		this.closeStmt(m_stmt);

		logger.debug("setPreparedSQL: [" + sql + "]");

		m_stmt = new BWStatement(m_conn.prepareStatement(sql));

		// The pending bean class is applied to this prepared statement and then cleared.
		if (m_beanClass != null) {
			m_stmt.setMBean(m_beanClass);
			m_beanClass = null;
		}
	}

	/**
	 * Execute of set prepared Query for call storedprocedure
	 * @exception SQLException
	 */
	public void executeSP() throws SQLException {
		// Expects a statement created by setCallableSQL.
		m_stmt.executeSP();
	}
		
	/**
	 * Get Integer type parameter value from prepared query result
	 * @param parameterIndex - index of parameter of query (ex. SELECT :idx:, aa,bb,cc ...)
	 * @exception SQLException
	 */
	public int getInt(int parameterIndex) throws SQLException {
		return m_stmt.getInt(parameterIndex);
	}
	
	/**
	 * Get Float type parameter value from prepared query result
	 * @param parameterIndex - index of parameter of query (ex. SELECT :idx:, aa,bb,cc ...)
	 * @exception SQLException
	 */
	public float getFloat(int parameterIndex) throws SQLException {
		return m_stmt.getFloat(parameterIndex);
	}

	/**
	 * Get Double type parameter value from prepared query result
	 * @param parameterIndex - index of parameter of query (ex. SELECT :idx:, aa,bb,cc ...)
	 * @exception SQLException
	 */        	
	public double getDouble(int parameterIndex) throws SQLException {
		return m_stmt.getDouble(parameterIndex);
	}
		
	/**
	 * Get long type parameter value from prepared query result
	 * @param parameterIndex - index of parameter of query (ex. SELECT :idx:, aa,bb,cc ...)
	 * @exception SQLException
	 */
	public long getLong(int parameterIndex) throws SQLException {
		return m_stmt.getLong(parameterIndex);
	}
		
	/**
	 * Get String type parameter value from prepared query result
	 * @param parameterIndex - index of parameter of query (ex. SELECT :idx:, aa,bb,cc ...)
	 * @exception SQLException
	 */
	public String getString(int parameterIndex) throws SQLException {
		return m_stmt.getString(parameterIndex);
	}
		
	/**
	 * Get Boolean type parameter value from prepared query result
	 * @param parameterIndex - index of parameter of query (ex. SELECT :idx:, aa,bb,cc ...)
	 * @exception SQLException
	 */
	public boolean getBoolean(int parameterIndex) throws SQLException {
		return m_stmt.getBoolean(parameterIndex);
	}

	/**
	 * Get Date type parameter value from prepared query result
	 * @param parameterIndex - index of parameter of query (ex. SELECT :idx:, aa,bb,cc ...)
	 * @exception SQLException
	 */
	public java.sql.Date getDate(int parameterIndex) throws SQLException {
		return m_stmt.getDate(parameterIndex);
	}
		
	/**
	 * Get Timestamp type parameter value from prepared query result
	 * @param parameterIndex - index of parameter of query (ex. SELECT :idx:, aa,bb,cc ...)
	 * @exception SQLException
	 */
	public java.sql.Timestamp getTimestamp(int parameterIndex) throws SQLException {
		return m_stmt.getTimestamp(parameterIndex);
	}
		
	/**
	 * Verify return parameter value is Null.
	 * @exception SQLException
	 */
	public boolean wasNull() throws SQLException {
		return m_stmt.wasNull();
	}

	/**
	 * Register return parameter for parameter index of call storedprocedure
	 * @param parameterIndex - index of parameter of query (ex. SELECT :idx:, aa,bb,cc ...)
	 * @param sqlType - Type of Return value. 
	 * @exception SQLException
	 */
	public void registerOutParameter(int parameterIndex, int sqlType)
	throws SQLException
	{
		m_stmt.registerOutParameter(parameterIndex, sqlType);
	}
		
	/**
	 * Set callable sql, if this method use, we can use registerOutParameter method.
	 * @param sqlID - sql id
	 * @exception SQLException
	 */
	public void setCallableSQL(int sqlID) throws SQLException, Exception {
		String sql = null;
		sql = BWQueryLoader.getQuery(sqlID);
		setCallableSQL(sql);
	}
					
	/**
	 * Set callable sql, if this method use, we can use registerOutParameter method.
	 * @param setID - SQL id(key)
	 * @param sqlID - sql id in set
	 * @exception SQLException
	 */
	public void setCallableSQL(String setID, int sqlID) throws SQLException, Exception {
		String sql = null;
		sql = BWQueryLoader.getQuery(setID, sqlID);
		setCallableSQL(sql);
	}
		
	/**
	 * Set callable sql, if this method use, we can use registerOutParameter method.
	 * @param sql - callable sql statement
	 * @exception SQLException
	 */
	
	public void setCallableSQL(String sql) throws SQLException {
		this.closeStmt(m_stmt);

		logger.debug("setCallableSQL: [" + sql + "]");
		
		// Unlike setPreparedSQL, no pending bean class is applied here; it stays pending.
		m_stmt = new BWStatement(m_conn.prepareCall(sql));
	}
		
	/**
	 * Get Meta Data(column)
	 * @return ResultSetMetaData object
	 * @exception SQLException
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		return m_stmt.getMetaData();
	}
		
	/**
	 * Move cursor before the first row of resultset
	 * @exception SQLException
	 */
	public void beforeFirst() throws SQLException {
		m_stmt.beforeFirst();
	}

	/**
	 * Move cursor to next line of ResultSet
	 * @return is cursor moved
	 * @exception SQLException
	 */
	public boolean next() throws SQLException {
		return m_stmt.next();
	}
		
	/**
	 * Move cursor to first row of ResultSet
	 * @return Moved first row
	 * @exception SQLException
	 */
	public boolean first() throws SQLException {
		return m_stmt.first();
	}
		
	/**
	 * Get boolean Result value from ResultSet
	 * @param columnIndex - index of column
	 * @exception SQLException
	 */
	public boolean getRSBoolean(int columnIndex) throws SQLException {
		return m_stmt.getRSBoolean(columnIndex);
	}
		
	/**   
	 * Get boolean Result value from ResultSet
	 * @param columnName - name of column
	 * @exception SQLException
	 */
	public boolean getRSBoolean(String columnName) throws SQLException {
		return m_stmt.getRSBoolean(columnName);
	}

	/**
	 * Get Date Result value from ResultSet
	 * @param columnIndex - index of column
	 * @exception SQLException
	 */
	public java.sql.Date getRSDate(int columnIndex) throws SQLException {
		return m_stmt.getRSDate(columnIndex);
	}
		
	/**
	 * Get Date Result value from ResultSet
	 * @param columnName - name of column
	 * @exception SQLException
	 */
	public java.sql.Date getRSDate(String columnName) throws SQLException {
		return m_stmt.getRSDate(columnName);
	}
		
	/**
	 * Get Double Result value from ResultSet
	 * @param columnIndex - index of column
	 * @exception SQLException
	 */
	public double getRSDouble(int columnIndex) throws SQLException {
		return m_stmt.getRSDouble(columnIndex);
	}
		
	/**
	 * Get Double Result value from ResultSet
	 * @param columnName - name of column
	 * @exception SQLException
	 */
	public double getRSDouble(String columnName) throws SQLException {
		return m_stmt.getRSDouble(columnName);
	}

	/**
	 * Get String Result value from ResultSet
	 * @param columnIndex - index of column
	 * @exception SQLException
	 */
	public String getRSString(int columnIndex) throws SQLException {
		return m_stmt.getRSString(columnIndex);
	}
		
	/**
	 * Get String Result value from ResultSet
	 * @param columnName - name of column
	 * @exception SQLException
	 */
	public String getRSString(String columnName) throws SQLException {
		return m_stmt.getRSString(columnName);
	}
		
	/**
	 * Get Integer Result value from ResultSet
	 * @param columnIndex - index of column
	 * @exception SQLException
	 */
	public int getRSInt(int columnIndex) throws SQLException {
		return m_stmt.getRSInt(columnIndex);
	}

	/**
	 * Get Integer Result value from ResultSet
	 * @param columnName - name of column
	 * @exception SQLException
	 */
	public int getRSInt(String columnName) throws SQLException {
		return m_stmt.getRSInt(columnName);
	}

	/**
	 * Get Float Result value from ResultSet
	 * @param columnIndex - index of column
	 * @exception SQLException
	 */
	public float getRSFloat(int columnIndex) throws SQLException {
		return m_stmt.getRSFloat(columnIndex);
	}

	/**
	 * Get Float Result value from ResultSet
	 * @param columnName - name of column
	 * @exception SQLException
	 */
	public float getRSFloat(String columnName) throws SQLException {
		return m_stmt.getRSFloat(columnName);
	}

	/**
	 * Get Timestamp Result value from ResultSet
	 * @param columnIndex - index of column
	 * @exception SQLException
	 */
	public java.sql.Timestamp getRSTimestamp(int columnIndex) throws SQLException {
		return m_stmt.getRSTimestamp(columnIndex);
	}
		
	/**
	 * Get Timestamp Result value from ResultSet
	 * @param columnName - name of column
	 * @exception SQLException
	 */
	public java.sql.Timestamp getRSTimestamp(String columnName) throws SQLException {
		return m_stmt.getRSTimestamp(columnName);
	}

	/**
	 * Get byte Result value from ResultSet
	 * @param columnIndex - index of column
	 * @exception SQLException
	 */
	public byte getRSByte(int columnIndex) throws SQLException {
		return m_stmt.getRSByte(columnIndex);
	}

	/**
	 * Get byte Result value from ResultSet
	 * @param columnName - name of column
	 * @exception SQLException
	 */
	public byte getRSByte(String columnName) throws SQLException {
		return m_stmt.getRSByte(columnName);
	}

	/**
	 * Get long Result value from ResultSet
	 * @param columnIndex - index of column
	 * @exception SQLException
	 */
	public long getRSLong(int columnIndex) throws SQLException {
		return m_stmt.getRSLong(columnIndex);
	}

	/**
	 * Get long Result value from ResultSet
	 * @param columnName - name of column
	 * @exception SQLException
	 */
	public long getRSLong(String columnName) throws SQLException {
		return m_stmt.getRSLong(columnName);
	}

	/**
	 * Get Short Result value from ResultSet
	 * @param columnIndex - index of column
	 * @exception SQLException
	 */
	public short getRSShort(int columnIndex) throws SQLException {
		return m_stmt.getRSShort(columnIndex);
	}

	/**
	 * Get Short Result value from ResultSet
	 * @param columnName - name of column
	 * @exception SQLException
	 */
	public short getRSShort(String columnName) throws SQLException {
		return m_stmt.getRSShort(columnName);
	}

	/**
	 * Get Object Result value from ResultSet
	 * @param columnIndex - index of column
	 * @exception SQLException
	 */
	public Object getRSObject(int columnIndex) throws SQLException {
		return m_stmt.getRSObject(columnIndex);
	}

	/**
	 * Get Object Result value from ResultSet
	 * @param columnName - name of column
	 * @exception SQLException
	 */
	public Object getRSObject(String columnName) throws SQLException {
		return m_stmt.getRSObject(columnName);
	}

	/**
	 * Get InputStream Result value from ResultSet
	 * @param columnIndex - index of column
	 * @exception SQLException
	 */
	public InputStream getRSBinaryStream(int columnIndex) throws SQLException {
		return m_stmt.getRSBinaryStream(columnIndex);
	}
		
	/**
	 * Get InputStream Result value from ResultSet
	 * @param columnName - name of column
	 * @exception SQLException
	 */
	public InputStream getRSBinaryStream(String columnName) throws SQLException {
		return m_stmt.getRSBinaryStream(columnName);
	}

	/**
	 * Execute Procedure
 	 * @param sProcName - procedure name
 	 * @param vParams - vector of parameter value
 	 * @exception Exception
 	 */
	public Vector executeProcedure(String sProcName, Vector vParams) throws Exception {		
		// All parameters are treated as input (direction 1).
		return executeProcedure(sProcName, vParams, null);
	}
		
	/**
	 * Execute Procedure
 	 * @param sProcName - procedure name
 	 * @param vParams - vector of parameter
 	 * @param vDirections - vector of parameter-direction, 1(in) or 2(out)
 	 * @exception Exception
 	 */
	public Vector executeProcedure(String sProcName, Vector vParams,
			Vector vDirections) throws Exception {
	
		Vector reVal = new Vector();
	
		boolean isSelect = false;
	
		StringBuffer sb = new StringBuffer();
		// Builds the JDBC call escape with one placeholder per parameter, for example two params
		// give "{call P(?, ?)}" and none gives "{call P()}".
		sb.append("{call " + sProcName + "(");
	
		if (vParams.size() == 0)
			sb.append(")");
	
		// With no directions given, every parameter is input. A given vector needs an Integer 1 or
		// 2 at each index up to vParams.size() - 1.
		if (vDirections == null) {
			vDirections = new Vector();
			for (int i=0; i<vParams.size(); i++) {
				vDirections.add(new Integer(1));
			}
		}
	
		for (int i=0; i<vParams.size(); i++) {
			if (i == vParams.size() - 1)
				sb.append("?)");
			else
				sb.append("?, ");
		}
	
		sb.append("}");
		// Start time in milliseconds for the debug log below.
		long t = tNow();
	
		// The call statement stays as m_stmt after return, so the output parameters can still be
		// read through getString and the other getters.
		this.closeStmt(m_stmt);

		m_stmt = new BWStatement(m_conn.prepareCall(sb.toString()));
	
		// JDBC parameter indexes are 1-based, so element i binds to placeholder i+1. A null input
		// value matches no type branch and throws.
		for (int i=0; i<vParams.size(); i++) {
			Object oParam = vParams.elementAt(i);
			Object oDirect = vDirections.elementAt(i);
			if (1 == ((Integer)oDirect).intValue()) { // input
				if (oParam instanceof String) {
					m_stmt.setString(i+1, (String)oParam);
				} else if (oParam instanceof Integer) {
					m_stmt.setInt(i+1, ((Integer)oParam).intValue());
				} else if (oParam instanceof Long) {
					m_stmt.setLong(i+1, ((Long)oParam).longValue());
				} else if (oParam instanceof Float) {
					m_stmt.setFloat(i+1, ((Float)oParam).floatValue());
				} else if (oParam instanceof Double) {
					m_stmt.setDouble(i+1, ((Double)oParam).doubleValue());
				} else if (oParam instanceof java.sql.Date) {
					m_stmt.setDate(i+1, (java.sql.Date)oParam);
				} else {
					throw new Exception("[executeProcedure] " + i + "-th param: Not Supported Object Type");
				}
			} else if (2 == ((Integer)oDirect).intValue()) { //output
				// For an output parameter, the object in vParams only chooses the SQL type; its
				// value is not sent. Integer and Long both register as NUMERIC.
				isSelect = true;
				if (oParam instanceof String) {
					m_stmt.registerOutParameter(i+1, java.sql.Types.VARCHAR);
				} else if (oParam instanceof Integer) {
					m_stmt.registerOutParameter(i+1, java.sql.Types.NUMERIC);
				} else if (oParam instanceof Long) {
					m_stmt.registerOutParameter(i+1, java.sql.Types.NUMERIC);
				} else if (oParam instanceof Float) {
					m_stmt.registerOutParameter(i+1, java.sql.Types.FLOAT);
				} else if (oParam instanceof Double) {
					m_stmt.registerOutParameter(i+1, java.sql.Types.DOUBLE);
				} else if (oParam instanceof java.sql.Date) {
					m_stmt.registerOutParameter(i+1, java.sql.Types.DATE);
				} else {
					throw new Exception("[executeProcedure] " + i + "-th param: Not Supported Object Type");
				}
			} else {
				throw new Exception("[ExecuteProcedure] " + i + "-th param: Not Supported Direction Type, 1(in) or 2(out)");
			}
		}

		m_stmt.executeSP();
	
		// The result vector has the same positions as vParams. Inputs are returned as given, and
		// outputs are read back with the same type as the placeholder object.
		for (int i=0; i<vParams.size(); i++) { // result
			Object oParam = vParams.elementAt(i);
			Object oDirect = vDirections.elementAt(i);
			if (1 == ((Integer)oDirect).intValue()) { // input
				reVal.add(oParam);
			} else if (2 == ((Integer)oDirect).intValue()) { // output
				if (oParam instanceof String) {
					reVal.add(m_stmt.getString(i+1));
				} else if (oParam instanceof Integer) {
					reVal.add(new Integer(m_stmt.getInt(i+1)));
				} else if (oParam instanceof Long) {
					reVal.add(new Long(m_stmt.getLong(i+1)));
				} else if (oParam instanceof Float) {
					reVal.add(new Float(m_stmt.getFloat(i+1)));
				} else if (oParam instanceof Double) {
					reVal.add(new Double(m_stmt.getDouble(i+1)));
				} else if (oParam instanceof java.sql.Date) {
					reVal.add(m_stmt.getDate(i+1));
				}
			}
		}
	
		// Logs the call text and the elapsed milliseconds, for example "{call P(?)} 12".
		logger.debug(sb.toString() + " " + (tNow()-t));
		return reVal;
	}

	/**
	 * Wall-clock milliseconds, used only to time executeProcedure.
	 */
	protected static long tNow() {
		return System.currentTimeMillis();
	}

	/**
	 * Acts on the current statement, so call setPreparedSQL or setCallableSQL first.
	 */
	public void setCharacterStream(int columnIndex, Reader stringReader, int stringSize) throws SQLException {
		m_stmt.setCharacterStream(columnIndex, stringReader, stringSize);
	}

	public Blob getRSBlob(int columnIndex) throws SQLException {
		return m_stmt.getBlob(columnIndex);
	}
	
	public Blob getRSBlob(String columnName) throws SQLException {
		return m_stmt.getBlob(columnName);
	}
	
	public Clob getRSClob(int columnIndex) throws SQLException {
		return m_stmt.getClob(columnIndex);
	}
	
	public Clob getRSClob(String columnName) throws SQLException {
		return m_stmt.getClob(columnName);
	}

}
