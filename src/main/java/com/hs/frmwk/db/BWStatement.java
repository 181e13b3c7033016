/*
 * Wraps one JDBC Statement, PreparedStatement or CallableStatement, chosen by the constructor, and
 * forwards parameter setters, execution and result-set reads to it. The parameter setters dispatch
 * on m_nState: PREPARED goes to m_pstmt and any other state to m_cstmt. Each query keeps its
 * ResultSet in m_rs and records the upper-cased column names. If setMBean was called first,
 * executeQuery copies every row into a new instance of the bean class by reflection, collects them
 * in the BWResultSet and then closes the ResultSet. close releases the ResultSet and every wrapped
 * statement, ignoring their exceptions.
 */
package com.hs.frmwk.db;

import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class BWStatement {


	/**
	 * Shared by all instances; the SQL text of the String-based calls is written at debug level.
	 */
	static Logger logger = Logger.getLogger("com.hs.frmwk.db");

	private ResultSet m_rs = null;
	/**
	 * Upper-cased column names of the current result set, in column order, so a position in the
	 * list plus one is the JDBC column index.
	 */
	private List m_columnList = null;
	/**
	 * True only when fillColumnList could read the metadata; fillBWResultSet then matches fields
	 * against m_columnList instead of asking the ResultSet.
	 */
	private boolean m_isColumnInfo = false;


	/**
	 * Created by each setMBean call; every later bean-mapped query adds its rows to this same
	 * object until setMBean is called again.
	 */
	private BWResultSet m_ers = null;
	/**
	 * When non-null, executeQuery() and executeQuery(String) map the rows into instances of this
	 * class; executeQueryEx ignores it.
	 */
	private Class m_beanClass = null;

	/**
	 * Codes kept in m_nState and passed to closeStmt to pick the cast for each wrapped statement.
	 */
	public static int STATEMENT_TYPE_STMT = 0;
	public static int STATEMENT_TYPE_PREPARED = 1;
	public static int STATEMENT_TYPE_CALLABLE = 2;

	private Statement m_stmt = null;
	private PreparedStatement m_pstmt = null;
	private CallableStatement m_cstmt = null;


	/**
	 * Each constructor overwrites this default with the kind it was given.
	 */
	int m_nState = STATEMENT_TYPE_PREPARED;

	/**
	 * Must be called before executeQuery for the rows to be mapped; it also replaces any
	 * BWResultSet filled by earlier queries.
	 */
	public void setMBean(Class beanClass) {
		m_beanClass = beanClass;
		m_ers = new BWResultSetImpl();
	}

	public BWResultSet getBWResultSet() {
		return m_ers;
	}

	/**
	 * m_stmt is read only by executeQuery(String), executeQueryEx and executeUpdate(String), so
	 * those are the calls that pair with this constructor.
	 */
	public BWStatement(Statement stmt) {
		m_stmt = stmt;
		m_nState = STATEMENT_TYPE_STMT;
	}

	/**
	 * Pairs with executeQuery(), executeUpdate(), setBinaryStream and setCharacterStream, which
	 * all read m_pstmt directly.
	 */
	public BWStatement(PreparedStatement stmt) {
		m_pstmt = stmt;
		m_nState = STATEMENT_TYPE_PREPARED;
	}

	/**
	 * Pairs with executeSP, registerOutParameter and the get* output-parameter readers, which all
	 * read m_cstmt directly.
	 */
	public BWStatement(CallableStatement stmt) {
		m_cstmt = stmt;
		m_nState = STATEMENT_TYPE_CALLABLE;
	}

	/**
	 * The ResultSet is closed before the statements; all three fields are passed on, and closeStmt
	 * skips the null ones, so only the statement given to the constructor is closed.
	 */
	public void close() {
		closeRS();
		closeStmt(m_stmt, STATEMENT_TYPE_STMT);
		closeStmt(m_pstmt, STATEMENT_TYPE_PREPARED);
		closeStmt(m_cstmt, STATEMENT_TYPE_CALLABLE);
	}

	/**
	 * Close errors are ignored; the column list is emptied but kept so fillColumnList can reuse
	 * it, and m_isColumnInfo keeps its value.
	 */
	private void closeRS() {
		if (m_rs != null) {
			try {
				m_rs.close();
			} catch (Exception ignore) {
			}
			m_rs = null;
		}
		if (m_columnList != null) {
			m_columnList.clear();
		}
	}

	/**
	 * type only selects which cast is used; every branch ends in the same close call with its
	 * exception ignored.
	 */
	private void closeStmt(Statement stmt, int type) {
		if (stmt != null) {
			if (type == STATEMENT_TYPE_STMT) {
				try {
					stmt.close();
				} catch (Exception ignore) {
				}
			} else if (type == STATEMENT_TYPE_PREPARED) {
				try {
					((PreparedStatement)stmt).close();
				} catch (Exception ignore) {
				}
			} else {
				try {
					((CallableStatement)stmt).close();
				} catch (Exception ignore) {
				}
			}
			stmt = null;
		}
	}

	
	public void executeQuery(String sql) throws SQLException, Exception  {
		logger.debug(new StringBuffer("executeQuery: [").append(sql).append("]").toString());	
		// m_rs must be set before fillColumnList and fillBWResultSet, which both read it.
		m_rs = m_stmt.executeQuery(sql);
		fillColumnList(m_rs);
		// Without a bean class the ResultSet stays open for next() and the getRS* readers; with
		// one, fillBWResultSet reads every row and closes it.
		if (m_beanClass != null) {
			fillBWResultSet();	
		}
	}

	/**
	 * Same as executeQuery(String) except that rows are never mapped to beans, even after
	 * setMBean, and the open ResultSet is handed to the caller.
	 */
	public ResultSet executeQueryEx(String sql) throws SQLException, Exception  {
		logger.debug(new StringBuffer("executeQuery: [").append(sql).append("]").toString());
		m_rs = m_stmt.executeQuery(sql);
		fillColumnList(m_rs);
		return m_rs;
	}

	
	/**
	 * First picks the bean fields whose names match a result column, then builds one bean per
	 * remaining row; m_rs is closed whether this succeeds or throws.
	 */
	private void fillBWResultSet() throws Exception {
		logger.debug("fillBWResultSet BEGIN ");
		// getDeclaredFields gives only the fields declared in the bean class itself, not inherited
		// ones.
		Field[] fs = m_beanClass.getDeclaredFields();
		String[] fnames = new String[fs.length];
		String[] ftypes = new String[fs.length];
		int realColCount = 0;
		// Example: columns ID and NAME with fields id, name and count gives fnames [id, name] and
		// realColCount 2; count is never set.
		for (int j = 0; j < fs.length; j++) {
			String tmpColName = fs[j].getName();
			try {
				// With column info, findColumnIndex returns 0 for an unknown name; without it,
				// findColumn throws for an unknown name, the empty catch swallows it, and the
				// field is skipped.
				if ((m_isColumnInfo  && (findColumnIndex(tmpColName) > 0)) || (!m_isColumnInfo && (findColumn(tmpColName) > 0))) {
					fnames[realColCount] = new String(tmpColName);
					ftypes[realColCount] = new String(fs[j].getType().getName());
					realColCount++;
					logger.debug(new StringBuffer("[").append(j).append("] ").append(fs[j].getName()).append(" (")
							.append(fs[j].getType().getName()).append(")").toString());
				}
			} catch (Exception e) {
			}
		}

		// Declared outside the try so the IllegalArgumentException handler can report which row
		// (i) and matched field (j) failed.
		int i = 0;
		int j = 0;

		try {
			logger.debug(new StringBuffer("current row=").append(m_rs.getRow()).toString());
			// Reads from the current cursor position, which right after execution is before the
			// first row.
			while (next()) {
				logger.debug(new StringBuffer("row index = ").append(i).toString());
				Object bean = m_beanClass.newInstance();
				for (j = 0; j < realColCount; j++) {
					int m = 0;
					int n = 0;
					// Finds the position n in fs of the field named fnames[j]; field names are
					// unique within one class, so exactly one m matches.
					for (m = 0; m < fs.length; m++) {
						if (fnames[j].equals(fs[m].getName())) 
							n = m;
					}

					// Chosen by the field's type name; primitive fields use the typed readers,
					// which under JDBC return 0 or false for SQL NULL.
					if ("boolean".compareTo(ftypes[j]) == 0) {
						fs[n].setBoolean(bean, getRSBoolean(fnames[j]));
					} else if ("byte".compareTo(ftypes[j]) == 0) {
						fs[n].setByte(bean, getRSByte(fnames[j]));
					} else if ("char".compareTo(ftypes[j]) == 0) {
						// A null or empty column leaves the char field at its default, and only the
						// first character of a longer value is kept.
						String value = getRSString(fnames[j]);
						if (value != null && value.length() > 0) {
							char c = value.charAt(0);
							fs[n].setChar(bean, c);
						}
					} else if ("double".compareTo(ftypes[j]) == 0) {
						fs[n].setDouble(bean, getRSDouble(fnames[j]));
					} else if ("float".compareTo(ftypes[j]) == 0) {
						fs[n].setFloat(bean, getRSFloat(fnames[j]));
					} else if ("int".compareTo(ftypes[j]) == 0) {
						fs[n].setInt(bean, getRSInt(fnames[j]));
					} else if ("long".compareTo(ftypes[j]) == 0) {
						fs[n].setLong(bean, getRSLong(fnames[j]));
					} else if ("short".compareTo(ftypes[j]) == 0) {
						fs[n].setShort(bean, getRSShort(fnames[j]));
					} else {

						// All non-primitive fields are read with getObject; a SQL NULL is not an
						// instance of any type below, so it is set as null.
						Object columnValue = getRSObject(fnames[j]);
						if ("java.sql.Timestamp".compareTo(ftypes[j]) == 0) {
							// A Date column is re-read with getTimestamp and copied into a new
							// Timestamp with the same milliseconds.
							if (columnValue instanceof java.sql.Date) {
								Timestamp timestamp = getRSTimestamp(fnames[j]);
								fs[n].set(bean, new Timestamp(timestamp.getTime()));
							} else if (columnValue instanceof Time) {
								// A Time value becomes a Timestamp with the same milliseconds.
								fs[n].set(bean, new Timestamp(((Time)columnValue).getTime()));
							} else if (columnValue instanceof Timestamp) {
								Timestamp timestamp = getRSTimestamp(fnames[j]);
								fs[n].set(bean, new Timestamp(timestamp.getTime()));
							} else {
								fs[n].set(bean, columnValue);
							}
						} else if ("java.sql.Date".compareTo(ftypes[j]) == 0) {
							// A Time or Timestamp column becomes a java.sql.Date holding the same
							// milliseconds; a Date is stored unchanged.
							if (columnValue instanceof java.sql.Date) {
								fs[n].set(bean, columnValue);
							} else if (columnValue instanceof Time) {
								fs[n].set(bean, new java.sql.Date(((Time)columnValue).getTime()));
							} else if (columnValue instanceof java.sql.Timestamp) {
								fs[n].set(bean, new java.sql.Date(((java.sql.Timestamp)columnValue).getTime()));
							} else {
								fs[n].set(bean, columnValue);
							}
						} else {
							// Any other field gets the driver's object unchanged; if its type does
							// not fit the field, Field.set throws IllegalArgumentException, which
							// is reported below.
							fs[n].set(bean, columnValue);
						}
					}
				}

				// Added only after every matched field of the row is set.
				m_ers.add(bean);
				i++;
			}
		} catch (java.lang.IllegalArgumentException e1) {
			// Diagnostics go to standard error, not the logger: row, field name, Java type and the
			// JDBC class of the column value.
			System.err.print(new StringBuffer("[").append(i).append("][").append(j).append("] field name '").append(fnames[j])
					.append("', ").toString());
			System.err.println(new StringBuffer("java type: '").append(ftypes[j]).append("', ").toString());
			// A NULL column makes getClass fail, so the catch prints the unknown form instead; the
			// original exception is then rethrown.
			try {
				System.err.println(new StringBuffer("JDBC type: '").append(getRSObject(fnames[j]).getClass().getName()).append("'")
						.toString());
			} catch (Exception e) {
				System.err.println("JDBC type: '[unknown(primitive)]'");
			}
			throw e1;
		} catch (Exception e2) {
			throw e2;
		} finally {
			// Runs on success and on failure, so after bean mapping m_rs is null and the getRS*
			// readers cannot be used.
			closeRS();
		}
		logger.debug("fillBWResultSet END ");
	}

	public int executeUpdate(String sql) throws SQLException {
		int ret = 0;
		logger.debug(new StringBuffer("executeUpdate: [").append(sql).append("]").toString());
		ret = m_stmt.executeUpdate(sql);
		
		return ret;
	}

	/**
	 * Any state other than PREPARED goes to m_cstmt; the setters below follow the same rule, and
	 * parameter indexes are 1-based under JDBC.
	 */
	public void clearParameters() throws SQLException {
		if (m_nState == STATEMENT_TYPE_PREPARED)
			m_pstmt.clearParameters();
		else
			m_cstmt.clearParameters();
	}

	public void setInt(int parameterIndex, int value) throws SQLException {
		if (m_nState == STATEMENT_TYPE_PREPARED)
			m_pstmt.setInt(parameterIndex, value);
		else
			m_cstmt.setInt(parameterIndex, value);
	}

	public void setFloat(int parameterIndex, float value) throws SQLException {
		if (m_nState == STATEMENT_TYPE_PREPARED)
			m_pstmt.setFloat(parameterIndex, value);
		else
			m_cstmt.setFloat(parameterIndex, value);
	}

	public void setDouble(int parameterIndex, double value) throws SQLException {
		if (m_nState == STATEMENT_TYPE_PREPARED)
			m_pstmt.setDouble(parameterIndex, value);
		else
			m_cstmt.setDouble(parameterIndex, value);
	}

	public void setLong(int parameterIndex, long value) throws SQLException {
		if (m_nState == STATEMENT_TYPE_PREPARED)
			m_pstmt.setLong(parameterIndex, value);
		else
			m_cstmt.setLong(parameterIndex, value);
	}

	public void setString(int parameterIndex, String value) throws SQLException {
		if (m_nState == STATEMENT_TYPE_PREPARED)
			m_pstmt.setString(parameterIndex, value);
		else
			m_cstmt.setString(parameterIndex, value);
	}

	public void setBoolean(int parameterIndex, boolean value)
			throws SQLException {
		if (m_nState == STATEMENT_TYPE_PREPARED)
			m_pstmt.setBoolean(parameterIndex, value);
		else
			m_cstmt.setBoolean(parameterIndex, value);
	}

	public void setNull(int parameterIndex, int type) throws SQLException {
		if (m_nState == STATEMENT_TYPE_PREPARED)
			m_pstmt.setNull(parameterIndex, type);
		else
			m_cstmt.setNull(parameterIndex, type);
	}

	public void setDate(int parameterIndex, java.sql.Date value)
			throws SQLException {
		if (m_nState == STATEMENT_TYPE_PREPARED)
			m_pstmt.setDate(parameterIndex, value);
		else
			m_cstmt.setDate(parameterIndex, value);
	}

	public void setTimestamp(int parameterIndex, Timestamp value)
			throws SQLException {
		if (m_nState == STATEMENT_TYPE_PREPARED)
			m_pstmt.setTimestamp(parameterIndex, value);
		else
			m_cstmt.setTimestamp(parameterIndex, value);
	}

	public void setObject(int parameterIndex, Object value) throws SQLException {
		if (m_nState == STATEMENT_TYPE_PREPARED)
			m_pstmt.setObject(parameterIndex, value);
		else
			m_cstmt.setObject(parameterIndex, value);
	}

	public void setObject(int parameterIndex, Object value, int targetSqlType)
			throws SQLException {
		if (m_nState == STATEMENT_TYPE_PREPARED)
			m_pstmt.setObject(parameterIndex, value, targetSqlType);
		else
			m_cstmt.setObject(parameterIndex, value, targetSqlType);
	}

	/**
	 * Always goes to m_pstmt, whatever the state.
	 */
	public void setBinaryStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		m_pstmt.setBinaryStream(parameterIndex, x, length);
	}


	/**
	 * Same flow as executeQuery(String) but on m_pstmt, with no debug log of the SQL.
	 */
	public void executeQuery() throws SQLException, Exception {
		m_rs = m_pstmt.executeQuery();		
		fillColumnList(m_rs);
		if (m_beanClass != null) {
			fillBWResultSet();	
		}	
	}

	public int executeUpdate() throws SQLException {
		int ret = 0;
		ret = m_pstmt.executeUpdate();
		
		return ret;
	}

	/**
	 * The boolean from execute is discarded; output values are read afterwards with the get*
	 * methods below.
	 */
	public void executeSP() throws SQLException {
		m_cstmt.execute();
	}

	/**
	 * The get* readers take output parameters from m_cstmt, which must be registered with
	 * registerOutParameter before executeSP.
	 */
	public int getInt(int parameterIndex) throws SQLException {
		return m_cstmt.getInt(parameterIndex);
	}

	public float getFloat(int parameterIndex) throws SQLException {
		return m_cstmt.getFloat(parameterIndex);
	}

	public double getDouble(int parameterIndex) throws SQLException {
		return m_cstmt.getDouble(parameterIndex);
	}

	public long getLong(int parameterIndex) throws SQLException {
		return m_cstmt.getLong(parameterIndex);
	}

	public String getString(int parameterIndex) throws SQLException {
		return m_cstmt.getString(parameterIndex);
	}

	public boolean getBoolean(int parameterIndex) throws SQLException {
		return m_cstmt.getBoolean(parameterIndex);
	}

	public java.sql.Date getDate(int parameterIndex) throws SQLException {
		return m_cstmt.getDate(parameterIndex);
	}

	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		return m_cstmt.getTimestamp(parameterIndex);
	}

	/**
	 * Refers to the last output parameter read from m_cstmt, not to the ResultSet.
	 */
	public boolean wasNull() throws SQLException {
		return m_cstmt.wasNull();
	}

	public void registerOutParameter(int parameterIndex, int sqlType)
			throws SQLException {
		m_cstmt.registerOutParameter(parameterIndex, sqlType);
	}

	/**
	 * The m_rs accessors work after executeQueryEx or executeQuery without a bean class; after
	 * bean mapping m_rs has been closed and set to null.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		return m_rs.getMetaData();
	}

	public void beforeFirst() throws SQLException {
		m_rs.beforeFirst();
	}

	public boolean next() throws SQLException {
		return m_rs.next();
	}
	
	public boolean first() throws SQLException {
		return m_rs.first();
	}

	/**
	 * Returns the 1-based JDBC index; under JDBC an unknown name raises SQLException rather than
	 * returning 0.
	 */
	public int findColumn(String columnName) throws SQLException {
		return m_rs.findColumn(columnName);
	}

	public boolean getRSBoolean(int columnIndex) throws SQLException {
		return m_rs.getBoolean(columnIndex);
	}

	public boolean getRSBoolean(String columnName) throws SQLException {
		return m_rs.getBoolean(columnName);
	}

	public java.sql.Date getRSDate(int columnIndex) throws SQLException {
		return m_rs.getDate(columnIndex);
	}

	public java.sql.Date getRSDate(String columnName) throws SQLException {
		return m_rs.getDate(columnName);
	}

	public double getRSDouble(int columnIndex) throws SQLException {
		return m_rs.getDouble(columnIndex);
	}

	public double getRSDouble(String columnName) throws SQLException {
		return m_rs.getDouble(columnName);
	}

	public String getRSString(int columnIndex) throws SQLException {
		return m_rs.getString(columnIndex);
	}

	public String getRSString(String columnName) throws SQLException {
		return m_rs.getString(columnName);
	}

	public int getRSInt(int columnIndex) throws SQLException {
		return m_rs.getInt(columnIndex);
	}

	public int getRSInt(String columnName) throws SQLException {
		return m_rs.getInt(columnName);
	}

	public float getRSFloat(int columnIndex) throws SQLException {
		return m_rs.getFloat(columnIndex);
	}

	public float getRSFloat(String columnName) throws SQLException {
		return m_rs.getFloat(columnName);
	}

	public Timestamp getRSTimestamp(int columnIndex) throws SQLException {
		return m_rs.getTimestamp(columnIndex);
	}

	public Timestamp getRSTimestamp(String columnName) throws SQLException {
		return m_rs.getTimestamp(columnName);
	}

	public byte getRSByte(int columnIndex) throws SQLException {
		return m_rs.getByte(columnIndex);
	}

	public byte getRSByte(String columnName) throws SQLException {
		return m_rs.getByte(columnName);
	}

	public long getRSLong(int columnIndex) throws SQLException {
		return m_rs.getLong(columnIndex);
	}

	public long getRSLong(String columnName) throws SQLException {
		return m_rs.getLong(columnName);
	}

	public short getRSShort(int columnIndex) throws SQLException {
		return m_rs.getShort(columnIndex);
	}

	public short getRSShort(String columnName) throws SQLException {
		return m_rs.getShort(columnName);
	}

	public Object getRSObject(int columnIndex) throws SQLException {
		return m_rs.getObject(columnIndex);
	}

	public Object getRSObject(String columnName) throws SQLException {
		return m_rs.getObject(columnName);
	}

	public InputStream getRSBinaryStream(int columnIndex) throws SQLException {
		return m_rs.getBinaryStream(columnIndex);
	}

	public InputStream getRSBinaryStream(String columnName) throws SQLException {
		return m_rs.getBinaryStream(columnName);
	}

	/**
	 * Always goes to m_pstmt, whatever the state.
	 */
	public void setCharacterStream(int columnIndex, Reader stringReader,	int stringSize) throws SQLException {
		m_pstmt.setCharacterStream(columnIndex, stringReader, stringSize);
		return;
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		return m_rs.getBlob(columnIndex);
	}

	public Blob getBlob(String columnName) throws SQLException {
		return m_rs.getBlob(columnName);
	}
	
	public Clob getClob(int columnIndex) throws SQLException {
		return m_rs.getClob(columnIndex);
	}

	public Clob getClob(String columnName) throws SQLException {
		return m_rs.getClob(columnName);
	}

	/**
	 * Any failure, such as unavailable metadata, clears m_isColumnInfo so fillBWResultSet falls
	 * back to findColumn.
	 */
	private void fillColumnList(ResultSet rs) {
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			int count = rsmd.getColumnCount();
			if (m_columnList == null) {
				m_columnList = new ArrayList();
			} else {
				m_columnList.clear();
			}
			for (int i = 1; i <= count; i++) {
				// Upper-cased so findColumnIndex can match field names case-insensitively.
				m_columnList.add(rsmd.getColumnName(i).toUpperCase());
			}
			m_isColumnInfo = true;
		} catch (Exception e) {
			m_isColumnInfo = false;
		}
	}

	/**
	 * Returns the 1-based column index, or 0 when the name is absent or null: with list [ID,
	 * NAME], "name" gives 1 + 1 = 2 and "count" gives -1 + 1 = 0.
	 */
	private int findColumnIndex(String column) {
		if ((m_columnList == null) || (column == null))
			return 0;
		return m_columnList.indexOf(column.toUpperCase()) + 1;
	}
}
