/*
 * Splits the rows of a BWResultSet into pages of pageSize rows and moves its cursor to the start
 * of a chosen page. Without a filter, page starts are derived from the row index. After search(),
 * recordCount and pageCount count only accepted rows, and pageStartIndex supplies each page's
 * starting row. setData must come first, since every other call uses bwrs.
 */
package com.hs.frmwk.db;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.log4j.Category;

/**
 * Pages over a BWResultSet. With a search filter, only rows that search() marked VALID are
 * visited and counted.
 */
public class BWPagination implements Serializable
{
	static Category cat = Category.getInstance(BWPagination.class.getName());
	protected BWResultSet bwrs = null;
	protected int pageSize = 10;
	protected int pageCount = 0;
	protected int recordCount = 0;
	protected int currentPage = 1;
	/**
	 * With a filter, entry k is the absolute row position of the first accepted row of page k+1.
	 */
	protected ArrayList pageStartIndex = new ArrayList(10);
	
	
	protected BWSearchFilter m_filter = null;
	
	public BWPagination()
	{
		super();
		initialize();
	}
	private void initialize()
	{
		this.pageCount = 0;
		this.recordCount = 0;
		this.currentPage = 1;
	}
	public void setData(BWResultSet bwrs) throws Exception
	{
		this.bwrs = bwrs;
		this.recordCount = bwrs.getRowCount();
		this.initPageCount();
	}
	public void setPageSize(int pageSize) throws Exception
	{
		if(pageSize > 0)
		{
			if(this.pageSize != pageSize)
			{
				this.pageSize = pageSize;
				this.initPageCount();
			}
		}
		else
		{
			throw new IllegalArgumentException("Page size must be greater than zero.");
		}
	}
	/**
	 * Rounds up: 25 records at size 10 give 2 full pages plus 1 for the remainder, so 3.
	 */
	private void initPageCount() throws Exception
	{
		if(this.recordCount > 0)
		{
			if(this.recordCount % this.pageSize > 0)
			{
				this.pageCount = this.recordCount/this.pageSize + 1;
			}
			else
			{
				this.pageCount = recordCount/this.pageSize;
			}
			// With a filter, the page starts are rebuilt from the VALID marks that search() left,
			// for the new page size.
			if (this.m_filter != null)
			{
				this.initPageStartIndex();
			}
		}
		else
		{
			this.pageCount = 0;
		}
	}
	/**
	 * Only runs with a filter set. Walks all rows, as search() does, so the page starts are
	 * absolute row positions.
	 */
	private void initPageStartIndex() throws Exception
	{
		if (this.recordCount > 0)
		{
			this.bwrs.absolute(-1);	// goto first
			this.pageStartIndex.clear();
			int posIndex = 0;
			int tmpIndex = 0;
			while (this.bwrs.next())
			{
				BWDBBean source = (BWDBBean) getBean();
				// a VALID state marks a record accepted by the search filter
				if(source.getState() == BWDBBean.VALID)
				{
					if(tmpIndex == 0)
					{
						this.pageStartIndex.add(new Integer(posIndex));
					}
					tmpIndex++;
					if(tmpIndex >= this.pageSize)
					{
						tmpIndex = 0;
					}
				}
				posIndex++;
			}
			int firstAbsPos = ((Integer) this.pageStartIndex.get(0)).intValue();
			// Leaves the cursor where search() leaves it, just before the first accepted row.
			this.bwrs.absolute(firstAbsPos - 1);
		}
	}
	
	public int getPageSize()
	{
		return this.pageSize;
	}
	public int getPageCount()
	{
		return this.pageCount;
	}
	public int getRecordCount()
	{
		return this.recordCount;
	}
	/**
	 * With a filter, the loop keeps advancing past rows not marked VALID and returns false only
	 * when the result set runs out.
	 */
	public boolean next() throws Exception
	{
		if (this.m_filter != null)
		{
			int nAccept;
			while (true)
			{
				boolean bRet =  this.bwrs.next();
				if (!bRet) return false;
				BWDBBean source = (BWDBBean) getBean();
				nAccept = source.getState();
				if (nAccept == BWDBBean.VALID) return true;
			}
		}
		else
			return this.bwrs.next();
	}

	public boolean first() throws Exception
	{
		if (this.m_filter != null)
		{
			if (this.recordCount > 0)
			{
				int firstAbsPos = ((Integer) this.pageStartIndex.get(0)).intValue();
				this.bwrs.absolute(firstAbsPos);
				return true;
			}
			else
				return false;
		}
		else
			return this.bwrs.first();
	}
	
	public void setCurrentPage(int pageIndex) throws Exception
	{
		if(this.recordCount > 0)
		{
			// The accepted range is 1 to pageCount. With no records the call does nothing and
			// currentPage stays as it was.
			if(pageIndex <= 0 ||pageIndex > this.pageCount)
			{
				throw new IllegalArgumentException("Page Index["+pageIndex+"]: Invalid, greater than 0 and smaller than " + this.pageCount);
			}
			else
			{
				if (this.m_filter == null) 
				{
					int index = 0;
					this.currentPage = pageIndex;
					// Page 3 at size 10 gives index 20, so absolute(19) is called.
					index = (this.currentPage -1 ) * this.pageSize;
					this.bwrs.absolute(index-1);
				}
				else
				{
					this.currentPage = pageIndex;
					this.bwrs.absolute(((Integer)this.pageStartIndex.get(pageIndex-1)).intValue()-1);
				}
			}
		}
		return;
	}
	public int getCurrentPage() throws Exception
	{
		return this.currentPage;
	}
	public boolean afterLast() throws Exception
	{
		if (this.m_filter != null)
			throw new Exception ("not implmented");
		else
			return this.bwrs.afterLast();
	}
  public Object getBean() throws Exception {
	   return bwrs.getBean();
	
  }
	/**
	 * Clearing m_filter first makes the this.next() calls below walk every row, so each bean gets
	 * a fresh state. initialize() then zeroes recordCount, which ends up as the number of accepted
	 * rows.
	 */
	public void search(BWSearchFilter filter) throws Exception
	{
		this.m_filter = null;	//:	Release old filter
		this.recordCount      = this.bwrs.getRowCount();

		if (this.recordCount > 0)
		{
			this.pageStartIndex.clear();
			//	initialize tmp vars
			this.initialize();

			this.bwrs.absolute(-1);	// goto first

			int posIndex = 0;
			int tmpIndex = 0;

			while (this.next())
			{
				BWDBBean source = (BWDBBean) this.getBean();

				boolean bAccept = filter.accept(source);

				if (!bAccept)
					source.setState(BWDBBean.INVALID);
				else
				{
					source.setState(BWDBBean.VALID);

					if (tmpIndex == 0)
					{
						this.pageStartIndex.add(new Integer(posIndex));
					}
					this.recordCount ++;
					tmpIndex ++;

					// Counts a page each time one fills, and the check after the loop adds a last,
					// partly filled page. For example, 23 accepted rows at size 10 give 2 here
					// plus 1, with starts at the 1st, 11th and 21st accepted rows.
					if (tmpIndex >= this.pageSize)
					{
						tmpIndex = 0;
						this.pageCount++;
					}
				}

				posIndex ++;
			}

			if (tmpIndex > 0)
			{
				this.pageCount++;
			}
		}
		
		// The filter is set only after the walk, so later next() calls skip rows not marked VALID.
		this.m_filter = filter;
		
		if (this.recordCount > 0)
		{
			int firstAbsPos = ((Integer) this.pageStartIndex.get(0)).intValue();
			this.bwrs.absolute(firstAbsPos-1);
		}
		
		this.currentPage      = 1;		
	}
	
	public BWSearchFilter getFilter()
	{
		return this.m_filter;
	}
	
}
