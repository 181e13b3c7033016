/*
 * Holds one pool's settings as string properties, read by name, with missing keys reported as
 * exceptions.
 */
package com.hs.frmwk.db;

import java.util.Properties;

public class BWPoolInfo 
{
	
	private Properties m_props = null;
	
	
	
	/**
	 * Copies the entries, so setString on the copy (a blanked password) leaves the original as it was.
	 */
	public BWPoolInfo(BWPoolInfo info)
	{
		m_props = new Properties();
		m_props.putAll(info.m_props); 
	}
	
	
	public BWPoolInfo(Properties props)
	{
		// Keeps the given object itself, so later changes to it show here.
		m_props = props; 
		
	}
	
	public String getString(String name) throws Exception
	{
		String ret = m_props.getProperty(name);
		if(ret == null)
		{
			throw new Exception(new StringBuffer("'").append(name).append("' is not defined").toString()); 
		}
		
		return ret;
	}
	
	public int getInt(String name) throws Exception
	{
		int ret = 0;
		String value = m_props.getProperty(name);
		if(value == null)
		{
			throw new Exception(new StringBuffer("'").append(name).append("' is not defined").toString()); 
		}
		// A value that is not a decimal int makes Integer.valueOf throw NumberFormatException.
		ret = Integer.valueOf(value).intValue();
		return ret;
	}	
	
	public void setString(String name, String value) 
	{
		m_props.setProperty(name, value);
			
	}
	
}
