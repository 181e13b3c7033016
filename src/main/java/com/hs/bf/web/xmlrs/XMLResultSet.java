/*
 * Declares a result set of rows keyed by field name. It is parsed from XML, read and changed by
 * row index, narrowed by a row-state mask, searched by a field value and written back as bytes.
 */
package com.hs.bf.web.xmlrs;

import java.io.InputStream;

/**
 * A result set of named rows and fields, read from and written to XML.
 */
public interface XMLResultSet {
	public void parse(InputStream input);

	public void parse(InputStream input, String encoding);

	public int getRowCount();

	public String getFieldValueAt(int rowIndex, String fieldName);

	public void setFieldValueAt(int filteredRowIndex, String fieldName, String value);

	public void createResultSet(String name, String rowTagName);

	public void addField(String fieldName);

	public int add();

	/**
	 * When forceRemove is false, XMLResultSetImpl keeps the row and only marks it D.
	 */
	public void remove(int filteredRowIndex, boolean forceRemove);

	public void setFilter(int filter);

	public void setRowDirty(int filteredRowIndex, char state);

	public void setLookupField(String fieldName);

	public int lookupField(String fieldName, String value);

	public byte[] toByteArray();
}
