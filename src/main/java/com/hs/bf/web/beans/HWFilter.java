package com.hs.bf.web.beans;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import com.hs.bf.web.xmlrs.XMLResultSetImpl;

/**
 * A filter of an engine query: (field, operator, value) conditions and named sub filters,
 * written as <FILTER NAME=".."><CONDITION FIELD=".." OPERATOR=".." VALUE=".."/><FILTER ..>..</FILTER></FILTER>.
 * Operators: E and = (equal), IN with a value like ('R','E'), EXIST with the sub filters of that name.
 */
public class HWFilter
{
	private String name;
	private List conditions = new ArrayList();
	private List subFilters = new ArrayList();

	public HWFilter()
	{
	}

	public HWFilter(String name)
	{
		this.name = name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void addFilter(String field, String operator, String value)
	{
		conditions.add(new String[] { field, operator, value });
	}

	public void addSubFilter(String name, HWFilter subFilter)
	{
		subFilter.setName(name);
		subFilters.add(subFilter);
	}

	public void removeAllFilters()
	{
		conditions.clear();
		subFilters.clear();
	}

	public byte[] toByteArray() throws UnsupportedEncodingException
	{
		return toString().getBytes("UTF-8");
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer("<FILTER NAME=\"").append(XMLResultSetImpl.encode(name)).append("\">");
		for (int i = 0; i < conditions.size(); i++)
		{
			String[] c = (String[])conditions.get(i);
			sb.append("<CONDITION FIELD=\"").append(XMLResultSetImpl.encode(c[0]))
				.append("\" OPERATOR=\"").append(XMLResultSetImpl.encode(c[1]))
				.append("\" VALUE=\"").append(XMLResultSetImpl.encode(c[2])).append("\"/>");
		}
		for (int i = 0; i < subFilters.size(); i++)
		{
			sb.append(subFilters.get(i).toString());
		}
		return sb.append("</FILTER>").toString();
	}
}
