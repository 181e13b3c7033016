/*
 * Declares a cursor over an in-memory list of record beans: records are added, the cursor is moved
 * with next, first or absolute, and getBean returns the record at the cursor, with page size and
 * current page kept alongside.
 */
package com.hs.frmwk.db;

import java.io.Serializable;

public interface BWResultSet extends Serializable
{

	public void add(Object recordObj) throws Exception;

	public boolean next() throws Exception;

	public boolean first() throws Exception;

	public boolean absolute(int row) throws Exception;

	public boolean afterLast() throws Exception;

	public void setMBean(Class recordClass) throws Exception;

	public Object getBean() throws Exception;

	public int getRowCount() throws Exception;

	public void setPageItemCount(int pageItem) throws Exception;

	public int getPageItemCount() throws Exception;

	public void setCurrentPage(int currentPage) throws Exception;

	public int getCurrentPage() throws Exception;

	public String toString();
}
