/*
 * Keeps a process-wide table of named connection pools. The table is filled once when the class
 * loads and rebuilt by reload(). createPools finds each pool by a property ending in ".vendor",
 * gathers that pool's own entries through fillPoolInfo and hands them to addPool. addPool loads
 * the class named by "impl" and stores the pool under "com.hs.bf.db.pool." plus the pool name. The
 * getBWDBHelper methods take a connection from a named pool or from the default pool, switch
 * autocommit off and wrap it in a BWDBHelper.
 */
package com.hs.frmwk.db;

import com.hs.bf.adk.config.DBConfigBag;

import java.io.PrintStream;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class BWDBHelperFactory 
{
	/**
	 * Turns the console trace in createPools on or off.
	 */
	protected static boolean m_bLogWrite = true;

	
	final static String BW_POOL_VENDOR_NO = "nopool";
	final static String BW_POOL_VENDOR_INTERNAL = "internal";
	final static String BW_POOL_VENDOR_WEBLOGIC = "weblogic";
	final static String BW_POOL_VENDOR_WEBSPHERE = "websphere";

	private static final int INITIAL_CAPACITY = 2;  
	private static final int MAX_CAPACITY = 100;

	/**
	 * Maps the prefixed pool key to its BWConnectionPool. doesExist, removePool and getPoolInfo
	 * expect that full key, while the named getBWDBHelper methods add the prefix themselves.
	 */
	private static Hashtable m_Pools = null;
	/**
	 * Set by createPools to the first pool added or to the configured default, and used by the
	 * no-argument getBWDBHelper.
	 */
	private static BWConnectionPool m_defaultPool = null;

	static
	{
		// The table has to exist before createPools runs, because addPool stores into it.
		m_Pools = new Hashtable();

		createPools(DBConfigBag.getProperties());		
	}

	public static boolean doesExist(String sPoolName)
	{
		return m_Pools.containsKey(sPoolName);
	}

	/**
	 * poolName is given without the prefix and must name a pool already added, since the lookup
	 * result is used without a check. The connection comes back with autocommit off, so changes
	 * stay uncommitted until a commit is issued on it.
	 */
	public static BWDBHelper getBWDBHelper(String poolName,String caller) throws SQLException 
	{

		String sPoolName = new StringBuffer("com.hs.bf.db.pool.").append(poolName).toString();

		BWConnectionPool pool =  (BWConnectionPool)m_Pools.get(sPoolName);

		BWConnection con = null;

		con = pool.getConnection();
		con.setAutoCommit(false);
	
		BWDBHelper helper = new BWDBHelper(pool, con, caller);  
		
	
		return helper;
	}


	/**
	 * Works like the named form but uses m_defaultPool, which createPools must have set.
	 */
	public static BWDBHelper getBWDBHelper() throws SQLException 
	{
		BWConnection con = m_defaultPool.getConnection();
		con.setAutoCommit(false);
		BWDBHelper helper = new BWDBHelper(m_defaultPool, con);

		return helper;
	}


	public static BWDBHelper getBWDBHelper(String poolName) throws SQLException 
	{

		String sPoolName = new StringBuffer("com.hs.bf.db.pool.").append(poolName).toString();

		BWConnectionPool pool =  (BWConnectionPool)m_Pools.get(sPoolName);

		BWConnection con = pool.getConnection();

		con.setAutoCommit(false);
	
		BWDBHelper helper = new BWDBHelper(pool, con);
	
		return helper;
	}


	/**
	 * Synchronized, so the existence check and the put happen as one step. The class named by
	 * "impl" is built through its no-argument constructor and initialized with the whole info
	 * before it is stored, so a failing initialize leaves no entry behind. A missing "name" or
	 * "impl" makes getString throw.
	 */
	public static synchronized BWConnectionPool addPool(BWPoolInfo info) 
		throws ClassNotFoundException, InstantiationException, IllegalAccessException, Exception
	{
		BWConnectionPool pool = null;

		Class poolClass = null;

		String name = new StringBuffer("com.hs.bf.db.pool.").append(info.getString("name")).toString();

		System.out.println(new StringBuffer("helperfactory name = ").append(name).toString());

		if (m_Pools.containsKey(name) == false)
		{					
			poolClass = Class.forName(info.getString("impl"));
			pool = (BWConnectionPool)poolClass.newInstance();
			
			pool.initialize(info);
			
			// Adds new Connection pool to hashtable.
			m_Pools.put(name, pool);
		}
		else
		{
			// A second pool with the same key is refused rather than replacing the first.
			throw new Exception(new StringBuffer("Pool [").append(name).append("] already exist").toString());
		}
		return pool;
	}


	public static synchronized void removePool(String poolName) throws Exception
	{
		// The entry is removed first and then released, and an unknown key throws.
		BWConnectionPool pool = (BWConnectionPool)m_Pools.remove(poolName);

		if (pool != null)
		{
			pool.release();
		}
		else
		{
			throw new Exception(new StringBuffer(String.valueOf(poolName)).append(" doesn't exist").toString());
		}
	}


	public static BWPoolInfo getPoolInfo(String poolName) throws Exception
	{
		BWPoolInfo ret = null;
		BWConnectionPool pool = null;

		pool = (BWConnectionPool)m_Pools.get(poolName);

		if (pool != null)
		{
			ret = pool.getPoolInfo();
		}
		else
		{
			throw new Exception(new StringBuffer(String.valueOf(poolName)).append(" doesn't exist").toString());
		}

		return ret;
	}


	/**
	 * The order follows the Hashtable enumeration, not the order in which pools were added.
	 */
	public static Vector getPoolInfoList() throws Exception
	{
		Vector ret = new Vector();
		BWConnectionPool pool = null;

		for (Enumeration e = m_Pools.elements(); e.hasMoreElements();)
		{
			pool = (BWConnectionPool)e.nextElement();

			ret.add(pool.getPoolInfo());
		}

		return ret;
	}


	/**
	 * Each property whose name ends in ".vendor" starts one pool. For example, "main.vendor" gives
	 * pool name "main", fillPoolInfo collects its entries, and addPool stores it as
	 * "com.hs.bf.db.pool.main". A pool that fails to load or initialize is printed and skipped,
	 * and the rest still load.
	 */
	public static void createPools(Properties props)
	{
		String name = null;
		int initConn = 0;
		int maxConn = 0;
		BWPoolInfo info = null;
		BWConnectionPool pool = null;

		boolean bFirst = true;
		
		String poolName ;
		
		String defaultPoolName = props.getProperty("com.hs.bf.db.pool.defaultPool");

		for (Enumeration e = props.propertyNames(); e.hasMoreElements();)
		{
			name = (String)e.nextElement();

			if (name.endsWith(".vendor"))
			{
				int nLen = name.lastIndexOf(".");

				poolName = name.substring(0, nLen);
			
				if (m_bLogWrite)System.out.println(new StringBuffer("DB Pool Name: ").append(poolName).toString());
					
				info = fillPoolInfo(poolName, props);
				
				pool = null;
				try
				{	
					if (info != null)
					{
						pool = addPool(info);
						
						// 	pool is not null and defaultPoolName is not setted.
						if ((defaultPoolName == null || defaultPoolName.length() <= 0) && bFirst && pool != null)	
						{
							m_defaultPool = pool;
							bFirst = false;
							
							if (m_bLogWrite)System.out.println(new StringBuffer("Default Pool: ").append(pool.getName()).toString());
						}				
					}			
					}
				catch (ClassNotFoundException e1)
				{
					e1.printStackTrace();
					// continue skips the "Pool initialized" message for the failed pool.
					continue;
				}
				catch (Exception e2)
				{
					e2.printStackTrace();
					continue;
				}
				
				if (m_bLogWrite)System.out.println(new StringBuffer("Pool initialized: ").append(poolName).toString());
				
			}
		}

		//	defaultPoolName is set: use it if such a pool exists
		if (defaultPoolName != null)
		{
			if (m_bLogWrite)System.out.println(new StringBuffer("Default Pool setting: ").append(defaultPoolName).toString());
			
			BWConnectionPool defaultPool = (BWConnectionPool)m_Pools.get(defaultPoolName);

			if (defaultPool != null)
			{
				m_defaultPool = defaultPool;
			}else{
				if (m_bLogWrite)System.out.println(new StringBuffer("Pool [").append(defaultPoolName).append("] doesn't exist").toString());
			}
		}
	}


	/**
	 * Copies every property that starts with poolName plus a dot and strips that prefix. For pool
	 * "main", "main.impl" becomes "impl", while the dot keeps "mainx.impl" out. "name" is set
	 * first, so a "main.name" entry would overwrite it.
	 */
	private static BWPoolInfo fillPoolInfo(String poolName, Properties props)
	{
		Properties tempProps = new Properties();	

		tempProps.setProperty("name", poolName);

		String destStr = new StringBuffer(String.valueOf(poolName)).append(".").toString();		
		int destStrLen = destStr.length();
 
		String outName = null;		
		// Collects the properties belonging to this pool
		for (Enumeration e  = props.propertyNames(); e.hasMoreElements();)
		{
			String name = (String)e.nextElement();

			int indexOf = name.indexOf(destStr);

			// An index of 0 means the name starts with the prefix.
			if (indexOf == 0)
			{
				outName = name.substring(destStrLen);    //strip off
				tempProps.setProperty(outName, props.getProperty(name));
			}
		}

		return new BWPoolInfo(tempProps);
	}


	public static void dumpPoolInfo(PrintStream out)
	{
		dumpPoolInfo(out, false);
	}

	public static void reload() 
	{		
		// The old pools close their connections before the table is rebuilt.
		for (Enumeration e = m_Pools.elements(); e.hasMoreElements();)
		{
			try
			{
				((BWConnectionPool)e.nextElement()).release();
			}
			catch (SQLException ex)
			{
				// A pool whose release throws is printed, and the loop goes on to the next one.
				ex.printStackTrace();
			}
		}
		// A fresh table replaces the old one, and createPools refills it from the current
		// configuration.
		m_Pools = new Hashtable();
		
		createPools(DBConfigBag.getProperties());
	}

	/**
	 * Prints a count, then for each pool an index, its name and its own statistics between rule
	 * lines. With isHTML, a <BR> follows each line so the output breaks in a browser.
	 */
	public static void dumpPoolInfo(PrintStream out, boolean isHTML)
	{
		BWConnectionPool pool = null;

		Enumeration e = m_Pools.elements();

		int size = m_Pools.size();
		int i = 0;

		out.println(new StringBuffer("Total Pool count: ").append(size).toString());
		if (isHTML)
		{
			out.println("<BR>");
		}
		while (e.hasMoreElements())
		{
			pool = (BWConnectionPool)e.nextElement();

			out.println(new StringBuffer("[").append(i).append("] Pool: ").append(pool.getName()).toString());
			if (isHTML)
			{
				out.println("<BR>");
			}
			out.println("=======================================================");
			if (isHTML)
			{
				out.println("<BR>");
			}


			pool.dumpStatisticInfo(out, isHTML);

			out.println("=======================================================");
			if (isHTML)
			{
				out.println("<BR>");
			}

			i++;
		}
	}
}
