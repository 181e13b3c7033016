/*
 * Holds one SQL statement with '?' placeholders, taken either from a static table by numeric ID or
 * passed in as text, and collects one text value per placeholder. The setX methods turn typed
 * values into SQL literal text, and replaceParam splices them into the statement in order.
 * execQuery sends the finished string through HWSessionEx.oleDBSqlProcess and parses the returned
 * file into an XMLResultSet. Calls must go setQuery, then the setters, then execQuery, then
 * getResult, because setQuery resets the statement, the parameter slots and the result held on the
 * instance.
 */
package com.hs.bf.web.beans;

import com.hs.bf.web.xmlrs.XMLRawResultSetImplEx;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.frmwk.web.xslt.DateFormatHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 *
 *  数据库SQL操作操作类
 */
public class HWQueryHelper
{
    
    /**
    * 
	 * Log4j Category
	 */
    static Category cat = Category.getInstance("com.hs.bf.web.beans.HWQueryHelper");
    /**
	* QUERY
	*/
    //流程模板
	public static int QUERY_GET_PROCDEF = 1;
	/**
	 * Key for the process-instance query; setQuery(int) looks it up boxed as an Integer, matching
	 * how initialize stores it.
	 */
	public static int QUERY_GET_PROC = 2;

    /**
     * SQL 执行语句
     */
    private String m_stmt = null;
    /**
    * 存放SQL 语句参数
    */
    private Vector m_vecParam = null;
    /**
    *该类所获取的结果集
    */
    private XMLResultSet m_resultSet = null;

	
	/**
	 * 参数字符
	 */
	final static String PARAM_CHAR = "?";
    
	/**
	 * HashMap 存放类支持的SQL　语句
	 */   
	protected static volatile HashMap queryTable = null;

   /**
    * HWQueryHelper无参构造函数
    */
    public HWQueryHelper()
    {
         // Each construction rebuilds the shared static queryTable as well as this instance's
         // parameter vector.
         initialize();
    }

    /**
	 * 初始化类 queryTable
	 */
    private void initialize()
    {
		// Must exist before any setQuery call, since clearStmt calls removeAllElements on it.
		m_vecParam = new Vector() ;

		//DECLARE_QUERY
		HashMap table = new HashMap() ;
		String queryString;		
				
		//流程模板信息	
	    queryString = " select name, dscpt, 1 "
                    + " from procdef "
                    + " where svrid = ? " 
                    + " and procdefid = ? ";
		// Both stored queries have two placeholders (server ID, then the definition or instance
		// ID), so setQuery pre-fills two empty slots for either.
		table.put(new Integer(QUERY_GET_PROCDEF),queryString);
	    
		//流程实例信息
	    queryString = " select name, dscpt, 1 "
                    + " from procs "
                    + " where svrid = ? " 
                    + " and procid = ? ";
		table.put(new Integer(QUERY_GET_PROC), queryString);
		queryTable = table ;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /** 
     * 传入查询语句ID.
     */
    public void setQuery(int sqlID)
        throws HWQueryHelperException, Exception
    {
        clearStmt() ;

        // An unknown ID yields null here, which isNullStmt turns into an HWQueryHelperException.
        m_stmt = (String)queryTable.get(new Integer(sqlID)) ;
cat.debug("setQuery["+sqlID+"] "+m_stmt) ;
        if(isNullStmt())
            {
            throw new HWQueryHelperException("Invalid Query ID") ;
        }

        // 按 ? 的个数预先填充空参数

        for(int i = 0 ; i < getParamCount() ; i++)
            m_vecParam.addElement("") ;
    }

    /** 传入查询语句.*/
    public void setQuery(String query)
        throws HWQueryHelperException, Exception
    {
        // Clearing first also replaces any earlier result with an empty result set.
        clearStmt() ;

        m_stmt = query ;
cat.debug("setQuery : "+m_stmt) ;
        if(isNullStmt())
        {
            throw new HWQueryHelperException("Invalid Query ID") ;
        }

        // One empty slot per '?' character; for example " a = ? and b = ? " gives two slots, which
        // setParam later fills by 1-based index.
        for(int i = 0 ; i < getParamCount() ; i++)
            m_vecParam.addElement("") ;
    }

    /** 获取所执行的查询语句，（无参数）*/
    public String getQuery()
    {
        // Returns the statement with its '?' placeholders still in place; substitution happens
        // only inside execQuery.
        return m_stmt ;
    }

    /** 获取参数列表*/
    public Vector getParam()
    {
        // Returns the instance's own vector, so changes made through it are used by the next
        // execQuery.
        return m_vecParam ;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /** 执行存放在m_stmt和m_vecParam中的查询语句*/
    public void execQuery(String sessionInfoXML, String pipeName) throws HWException, HWQueryHelperException, Exception
    {
        // Any slot never set is still "" and leaves nothing where its '?' stood.
        String query = replaceParam() ;
System.out.println("execQuery : "+query) ;
cat.debug("execQuery : "+query) ;
        HWInteger recordsAffected = new HWInteger() ;
        String retFilePath = null ;
        FileInputStream rawFile = null ;

        HWSessionEx hwSessionEx = new HWSessionEx() ;

		try{
			// Returns the path of a file holding the raw result, which is parsed and then deleted
			// below.
			retFilePath = hwSessionEx.oleDBSqlProcess(sessionInfoXML, pipeName, query, recordsAffected);
			rawFile = new FileInputStream(retFilePath);
			m_resultSet = new XMLRawResultSetImplEx() ;			
			m_resultSet.parse(rawFile) ;
        }catch(HWException he){ throw he ;}
		finally 
		{
			try { if ( rawFile != null ) rawFile.close() ; } catch ( Exception ee ) {}
            // Runs whether parsing succeeded or not; if oleDBSqlProcess threw, retFilePath is null
            // and the exception from new File is swallowed.
            try { new File(retFilePath).delete(); } catch(Exception ee) {}
		}	
    }

    /** 将参数值依次替换查询语句中的 ? */
    private String replaceParam()
        throws HWQueryHelperException, Exception
    {
        String query = m_stmt ;

        // idx moves past each inserted value, so a '?' inside a value is never taken as a
        // placeholder. Example: "where a = ? and b = ?" with values "'x?'" and "2": the first '?'
        // is at 10, the text becomes "where a = 'x?' and b = ?", idx becomes 14, and the next
        // search finds the '?' after "b =".
        int idx = 0 ;
        for(int i = 0 ; i < m_vecParam.size() ; i++)
            {
            String value = (String)m_vecParam.elementAt(i) ;

            idx = query.indexOf(PARAM_CHAR, idx) ;
            // Reached when there are more values than '?' characters after idx, for example if
            // extra elements were added through getParam.
            if(idx < 0)
            {    
                throw new HWQueryHelperException("Unhandled exception") ;
            }

            query = query.substring(0,idx) + value + query.substring(idx+1, query.length()) ;
            idx += value.length() ;
        }

        return query ;
    }

    /** 获取所执行SQL语句的结果集*/
    public XMLResultSet getResult()
        throws HWException, Exception
    {
        // Before execQuery this is the empty set made by clearStmt; before any setQuery it is
        // null.
        return m_resultSet ;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////


    /** 设置SQL语句参数[int, float, long, String, Date]*/
    public void setInt(int parameterIndex, int value)
        throws HWQueryHelperException, Exception
    {
        // Numbers are inserted unquoted as their Java string form.
        setParam(parameterIndex, Integer.toString(value)) ;
    }

    public void setFloat(int parameterIndex, float value)
        throws HWQueryHelperException, Exception
    {
        // Float.toString may give exponent form, such as 1.0E10 for 1e10f.
        setParam(parameterIndex, Float.toString(value)) ;
    }

    public void setLong(int parameterIndex, long value)
        throws HWQueryHelperException, Exception
    {
        setParam(parameterIndex, Long.toString(value)) ;
    }

    public void setString(int parameterIndex, String value)
        throws HWQueryHelperException, Exception
    {
        // 单引号加倍转义，防止SQL注入
        String escaped = (value == null) ? null : value.replace("'", "''") ;
        // null becomes an unquoted NULL; otherwise the value is quoted with inner quotes doubled,
        // so O'Brien becomes 'O''Brien'.
        setParam(parameterIndex, (escaped == null) ? "NULL" : "\'"+escaped+"\'") ;
    }

    public void setStringNoQuat(int parameterIndex, String value)
        throws HWQueryHelperException, Exception
    {
        // The caller's text is inserted verbatim, without quotes or quote doubling.
        setParam(parameterIndex, value) ;
    }

    public void setDate(int parameterIndex, Date value)
        throws HWQueryHelperException, Exception
    {
        DateFormatHelper dateFom = new DateFormatHelper() ;
        // The date is rendered in GMT with a fixed pattern, then wrapped in single quotes.
        String curGMTDate  = dateFom.formatDate(value, "yyyy/MM/dd HH:mm:ss", "GMT+00:00") ;
        setParam(parameterIndex, "\'"+curGMTDate+"\'") ;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /** 该类的对象的默认配置 */
    private void clearStmt()
    {
        m_stmt = null ;
        m_vecParam.removeAllElements() ;
        m_resultSet = new XMLRawResultSetImplEx() ;
    }

    /** 是否传入合法的SQL语句 */
    private boolean isNullStmt()
    {
        // An empty statement is treated the same as a missing one.
        if(m_stmt == null || "".equals(m_stmt))
            return true ;
        
        return false ;
    }

    /** 获取参数个数 */
    private int getParamCount()
        throws Exception
    {
        int idx = 0, paramCnt = 0 ;

        while(true)
        {
            // Counts every '?' character in the text, whatever its context, by searching again
            // from one past each hit.
            idx = m_stmt.indexOf(PARAM_CHAR, idx) ;
            if(idx < 0) break ;

            idx++ ;
            paramCnt++ ;
        }

        return paramCnt ;
    }

    /** 过渡函数，该类所有原语均最终调用此法被执行*/
    private void setParam(int parameterIndex, String value)
        throws HWQueryHelperException, Exception
    {
        // setQuery must come first; without a statement there are no slots to fill.
        if(isNullStmt())
        {
            throw new HWQueryHelperException("Invalid Query Statement") ;
        }
        if(parameterIndex < 1)
        {
            throw new HWQueryHelperException("Invalid parameterIndex") ;
        }
        try
            {
            // The index is 1-based; Vector throws ArrayIndexOutOfBoundsException past the slot
            // count, and that is turned into an HWQueryHelperException.
            m_vecParam.setElementAt(value, parameterIndex-1) ;
                }
        catch(ArrayIndexOutOfBoundsException e)
            {
            throw new HWQueryHelperException("Invalid parameterIndex") ;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////

}
