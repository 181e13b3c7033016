/*
 * Declares a filter built from field, operator and value entries, tested item by item through
 * accept.
 */
package com.hs.frmwk.db;

import java.util.HashMap;

public interface BWSearchFilter
{
	public void addFilter( String fieldName, String operator, Object value );

	public HashMap getFilters();

	public boolean accept( Object item );
}
