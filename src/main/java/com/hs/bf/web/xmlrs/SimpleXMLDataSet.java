/*
 * Collects rows of name/value attributes and writes them as one UTF-8 XML document whose root and
 * row tags come from setName and setRowName. add appends an empty row and returns its index, which
 * setAttribute then uses; each row keeps its attributes in insertion order.
 */
package com.hs.bf.web.xmlrs;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A flat XML data set of rows with attributes: <NAME><ROW ATTR=".."/>..</NAME>.
 */
public class SimpleXMLDataSet {
	private String name = "DATASET";
	private String rowName = "ROW";
	private List rows = new ArrayList();

	public void setName(String name) {
		this.name = name;
	}

	public void setRowName(String rowName) {
		this.rowName = rowName;
	}

	public int add() {
		rows.add(new LinkedHashMap());
		return rows.size() - 1;
	}

	/**
	 * Setting the same name again on a row replaces its value; an index that add never returned
	 * throws IndexOutOfBoundsException.
	 */
	public void setAttribute(int row, String name, String value) {
		((Map)rows.get(row)).put(name, value);
	}

	public byte[] toByteArray() throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><").append(name).append('>');
		for (int i = 0; i < rows.size(); i++) {
			sb.append('<').append(rowName);
			Map row = (Map)rows.get(i);
			for (java.util.Iterator it = row.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry entry = (Map.Entry)it.next();
				// Only the values are escaped; attribute names, like the root and row names, are
				// written exactly as given.
				sb.append(' ').append(entry.getKey()).append("=\"").append(XMLResultSetImpl.encode((String)entry.getValue())).append('"');
			}
			sb.append("/>");
		}
		return sb.append("</").append(name).append('>').toString().getBytes("UTF-8");
	}
}
