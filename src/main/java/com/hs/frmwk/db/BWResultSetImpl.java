/*
 * Keeps records in an ArrayList with a cursor index that starts before the first record, so a loop
 * of next then getBean visits every record in insertion order. The record class, page size and
 * current page are only stored and returned; nothing here uses them to slice the list.
 */
package com.hs.frmwk.db;

import java.util.ArrayList;

public class BWResultSetImpl implements BWResultSet
{
	private ArrayList modelBeanSet = null;
	private Class modelBean = null;
	private int totalObjectCount = 0;
	/**
	 * -1 means before the first row; getBean returns null whenever the index is outside 0 to
	 * count-1.
	 */
	private int currentObjectIndex = -1;
	private int pageItemCount = 0;
	private int currentPage = 0;

	public BWResultSetImpl()
	{
		if(modelBeanSet == null)
			modelBeanSet = new ArrayList();
		else
			modelBeanSet.clear();

		totalObjectCount = 0;
		currentObjectIndex = -1;
	}

	public BWResultSetImpl(Class recordClass)
	{
		if(modelBeanSet == null)
			modelBeanSet = new ArrayList();
		else
			modelBeanSet.clear();

		totalObjectCount = 0;
		currentObjectIndex = -1;
		modelBean= recordClass;
	}

	public void add(Object recordObj) throws Exception
	{
		if(modelBeanSet.add(recordObj))
			totalObjectCount++;
	}

	public boolean next() throws Exception
	{
		boolean returnValue = false;

		// Stops on the last record, so after next returns false getBean still gives the last
		// record.
		if(currentObjectIndex < (totalObjectCount-1))
		{
			currentObjectIndex++;
			returnValue = true;
		}
		else
			returnValue = false;

		return returnValue;
	}

	public boolean first() throws Exception
	{
		boolean returnValue = false;

		if(totalObjectCount > 0)
		{
			returnValue = true;
			currentObjectIndex = 0;
		}

		return returnValue;
	}

	public boolean absolute(int row) throws Exception
	{
		boolean returnValue = false;

		// Accepts -1 through the row count, so absolute(-1) or absolute(count) positions before
		// the first or after the last record, where getBean yields null.
		if(totalObjectCount > 0 && (row >= -1 && row <= totalObjectCount))
		{
			returnValue = true;
			currentObjectIndex = row;
		}

		return returnValue;
	}

	public boolean afterLast() throws Exception
	{
		boolean returnValue = false;

		return returnValue;
	}

	public void setMBean(Class recordClass) throws Exception
	{
		modelBean = recordClass;
	}

	public Object getBean() throws Exception
	{
		Object currentObj = null;

		if(totalObjectCount > 0 && (currentObjectIndex >= 0 && currentObjectIndex < totalObjectCount))
		{
			currentObj = modelBeanSet.get(currentObjectIndex);
		}

		return currentObj;
	}

	public int getRowCount() throws Exception
	{
		return totalObjectCount;
	}

	public void setPageItemCount(int pageItem) throws Exception
	{
		pageItemCount = pageItem;
	}

	public int getPageItemCount() throws Exception
	{
		return pageItemCount;
	}

	public void setCurrentPage(int currentPage) throws Exception
	{
		this.currentPage = currentPage;
	}

	public int getCurrentPage() throws Exception
	{
		return this.currentPage;
	}

	public String toString()
	{
		return BWResultSetImpl.class.getName();
	}
}
