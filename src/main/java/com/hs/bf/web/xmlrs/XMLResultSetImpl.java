/*
 * Keeps parallel lists: rows holds one field-to-value map per row and states holds one state
 * character per row, while fields records the column order used when writing. parse rebuilds
 * everything through createResultSet, add and setFieldValueAt, then overwrites each new row's
 * state from its DIRTY attribute. setFieldValueAt turns an N row into M, and remove without force
 * marks a row D. toString writes only the rows whose state bit is set in filter. encode is also
 * the escaping that HWFilter, HWSessionInfo and SimpleXMLDataSet use.
 */
package com.hs.bf.web.xmlrs;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The XML result set: an HWRECORDSET document
 * (<HWRECORDSET NAME=".." RECORD=".."><HWRECBODY><ROW><FIELD>value</FIELD>..</ROW>..</HWRECBODY></HWRECORDSET>),
 * the format BWXmlMapper writes. Each row has a state: N unchanged (a parsed row without a DIRTY
 * attribute), A added, M modified, D deleted. setFilter(mask) chooses the rows that are written (1 = N, 2 = A, 4 = M, 8 = D); written
 * rows carry their state in the row's DIRTY attribute, and parse reads it back, so a set that is
 * handed out as stored data marks its rows N first.
 */
public class XMLResultSetImpl implements XMLResultSet {
	public static final String ROOT = "HWRECORDSET";
	public static final String BODY = "HWRECBODY";
	public static final String DIRTY = "DIRTY";
	/**
	 * STATES.indexOf(state) is the bit position tested against filter. A state outside this string
	 * gives -1, and 1 << -1 is the sign bit, so with the default 15 such a row is skipped.
	 */
	private static final String STATES = "NAMD";

	private String name = "";
	private String rowTagName = "RECORD";
	/**
	 * Field names in first-seen order; every written row emits one element per name, including
	 * fields that row never set.
	 */
	private List fields = new ArrayList();
	private List rows = new ArrayList();
	private List states = new ArrayList();
	/**
	 * 15 sets all four state bits, so every row is written until setFilter narrows it.
	 */
	private int filter = 15;
	private String lookupFieldName = null;

	public XMLResultSetImpl() {
	}

	public void parse(InputStream input) {
		parse(input, null);
	}

	public void parse(InputStream input, String encoding) {
		// With a null encoding the XML parser detects the charset itself. Any failure, from an
		// unknown encoding to malformed XML, comes out as IllegalArgumentException carrying the
		// cause's text.
		try {
			InputSource source = encoding == null ? new InputSource(input)
				: new InputSource(new InputStreamReader(input, encoding));
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source).getDocumentElement();
			// This clears earlier content, so parsing into a used set replaces its rows instead of
			// merging. An absent RECORD attribute reads as "", which falls back to RECORD.
			createResultSet(root.getAttribute("NAME"), root.getAttribute("RECORD"));
			// Every element child of the root is taken as a body, not only HWRECBODY, and every
			// element child of a body as a row.
			for (Node body = root.getFirstChild(); body != null; body = body.getNextSibling()) {
				if (!(body instanceof Element)) continue;
				for (Node row = body.getFirstChild(); row != null; row = row.getNextSibling()) {
					if (!(row instanceof Element)) continue;
					int index = add();
					for (Node field = row.getFirstChild(); field != null; field = field.getNextSibling()) {
						// Fields are set before the state because setting a field turns an N row
						// into M; a row marked N first would end up as M.
						if (field instanceof Element) setFieldValueAt(index, field.getNodeName(), field.getTextContent());
					}
					String state = ((Element)row).getAttribute(DIRTY);
					// A missing DIRTY attribute reads as "" and a longer value has more than one
					// character; both give N, so a document without states parses as unchanged
					// rows.
					setRowDirty(index, state.length() == 1 ? state.charAt(0) : 'N');
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot parse the result set: " + e);
		}
	}

	public void createResultSet(String name, String rowTagName) {
		this.name = name;
		this.rowTagName = rowTagName == null || rowTagName.length() == 0 ? "RECORD" : rowTagName;
		fields.clear();
		rows.clear();
		states.clear();
	}

	public void addField(String fieldName) {
		// A duplicate name is ignored, so the field keeps its first position.
		if (!fields.contains(fieldName)) fields.add(fieldName);
	}

	public int getRowCount() {
		return rows.size();
	}

	public String getFieldValueAt(int rowIndex, String fieldName) {
		// Returns null for a field the row never set; an index out of range throws
		// IndexOutOfBoundsException.
		return (String)((Map)rows.get(rowIndex)).get(fieldName);
	}

	public void setFieldValueAt(int filteredRowIndex, String fieldName, String value) {
		addField(fieldName);
		((Map)rows.get(filteredRowIndex)).put(fieldName, value);
		// Only N moves to M: an A row stays added and a D row stays deleted, so an edited deleted
		// row is still written as D.
		if (getRowDirty(filteredRowIndex) == 'N') setRowDirty(filteredRowIndex, 'M');
	}

	public int add() {
		rows.add(new HashMap());
		// New rows start as A, which is why parse overwrites the state afterwards.
		states.add(new Character('A'));
		return rows.size() - 1;
	}

	public void remove(int filteredRowIndex, boolean forceRemove) {
		if (forceRemove) {
			// Both lists drop the entry together, so every later row's index shifts down by one.
			rows.remove(filteredRowIndex);
			states.remove(filteredRowIndex);
		} else {
			// Without force the row keeps its place and index, and it is written only when filter
			// includes bit 8.
			setRowDirty(filteredRowIndex, 'D');
		}
	}

	public void setFilter(int filter) {
		this.filter = filter;
	}

	public char getRowDirty(int filteredRowIndex) {
		return ((Character)states.get(filteredRowIndex)).charValue();
	}

	public void setRowDirty(int filteredRowIndex, char state) {
		states.set(filteredRowIndex, new Character(state));
	}

	public void setLookupField(String fieldName) {
		lookupFieldName = fieldName;
	}

	/**
	 * The index of the first row whose field holds value, or -1.
	 */
	public int lookupField(String fieldName, String value) {
		for (int i = 0; i < rows.size(); i++) {
			// A null value never matches, not even a row whose field is unset; rows of every state
			// are searched and filter is not consulted.
			if (value != null && value.equals(getFieldValueAt(i, fieldName))) return i;
		}
		return -1;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append('<').append(ROOT).append(" NAME=\"").append(encode(name)).append("\" RECORD=\"")
			.append(rowTagName).append("\"><").append(BODY).append('>');
		for (int i = 0; i < rows.size(); i++) {
			char state = getRowDirty(i);
			// Example: filter 6 writes an M row because 6 & (1 << 2) = 4, and skips an N row
			// because 6 & 1 = 0.
			if ((filter & (1 << STATES.indexOf(state))) == 0) continue;
			// The row tag and, below, the field names are written unescaped, so they must already
			// be valid XML names.
			sb.append('<').append(rowTagName).append(' ').append(DIRTY).append("=\"").append(state).append("\">");
			for (int f = 0; f < fields.size(); f++) {
				String field = (String)fields.get(f);
				String value = getFieldValueAt(i, field);
				// Null and "" both give an empty element, which parse reads back as "", so a null
				// value comes back as "" after a round trip.
				if (value == null || value.length() == 0) {
					sb.append('<').append(field).append("/>");
				} else {
					sb.append('<').append(field).append('>').append(encode(value)).append("</").append(field).append('>');
				}
			}
			sb.append("</").append(rowTagName).append('>');
		}
		return sb.append("</").append(BODY).append("></").append(ROOT).append('>').toString();
	}

	public byte[] toByteArray() {
		try {
			return toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	/**
	 * Writes the rows that filter selects and flushes, but leaves os open.
	 */
	public void serialize(OutputStream os) throws IOException {
		os.write(toByteArray());
		os.flush();
	}

	public static String encode(String s) {
		StringBuffer sb = new StringBuffer();
		// A null string encodes as "" instead of throwing. Apostrophes pass through unchanged;
		// every attribute written with this uses double quotes.
		for (int i = 0; s != null && i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&') sb.append("&amp;");
			else if (c == '<') sb.append("&lt;");
			else if (c == '>') sb.append("&gt;");
			else if (c == '"') sb.append("&quot;");
			else sb.append(c);
		}
		return sb.toString();
	}
}
