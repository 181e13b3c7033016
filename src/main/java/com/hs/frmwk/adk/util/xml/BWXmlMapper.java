/*
 * Runs a SQL query over a JDBC connection and writes each row as XML to a writer or stream. The
 * output is an XML declaration, then a root element with fixed NAME and RECORD attributes, then a
 * body element. Inside the body is one record element per row, holding one child element per
 * column named by its column label. The connection and query must be set, either through the
 * two-argument constructor or the setters, before serialize is called. The stream overload wraps
 * the stream in a writer using the encoding field and hands off to the writer overload. Any
 * failure surfaces as a RuntimeException with a fixed message.
 */
package com.hs.frmwk.adk.util.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.List;

/**
 * serialize the resultset into xml stream/writer
 */
public class BWXmlMapper {

	/**
	 * constant 
	 */
	static final String EX_CANNOT_SERIALIZE = "Cannot serialize to xml file.";

	/**
	 * RS_ROOT, RS_BODY and recordName are written as element names, while RS_NAME and RS_ROW are
	 * written as attribute names on the root element.
	 */
	static final String RS_ROOT = "HWRECORDSET";
	static final String RS_BODY = "HWRECBODY";
	static final String RS_NAME = "NAME";
	static final String RS_ROW = "RECORD";

	static final String TAG_OPEN = "<";
	static final String TAG_CLOSE = ">";
	static final String EQUAL = "=";
	static final String QUOTE = "\"";
	static final String SPACE = " ";
	static final String SLASH = "/";
	static final String name = "HWApprecord";
	static final String recordName = "HWAPPRECORD";
	
	protected String encoding = "UTF-8";
	/**
	 * The declaration is built once, from the encoding value current when the instance is created,
	 * so later changes to encoding do not alter it.
	 */
	protected String xmlDir = new StringBuffer(
			"<?xml version=\"1.0\" encoding=\"").append(encoding).append(
			"\"?>").toString();

	private Connection con;
	private String query = "";
	private String[] fieldNames;

	/**
	 * constructor
	 */
	public BWXmlMapper() {
	}

	/**
	 * 
	 * 
	 * @param con
	 *            Connection
	 * @param query
	 *            String DB Query
	 */
	public BWXmlMapper(Connection con, String query) {
		this.con = con;
		this.query = query;
	}

	public void setConnection(Connection con) {
		this.con = con;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * 
	 * serialize the result into OutputStream
	 * 
	 * @param os
	 *            OutputStream Resultset Xml Data.
	 */
	public void serialize(OutputStream os) {
		try {
			OutputStreamWriter writer = new OutputStreamWriter(os, encoding);
			serialize(writer);
		} catch (Exception ex) {
			throw new RuntimeException(EX_CANNOT_SERIALIZE);
		}
	}

	/**
	 * recordCount is only ever incremented, never reset, so it keeps accumulating across serialize
	 * calls on the same instance.
	 */
	protected int recordCount = 0;
	protected int fieldCount = 0;
	protected List records = null;

	/**
	 * 
	 * serialize the data resultset into passed writer
	 * 
	 * @param writer
	 *            Writer Resultset Xml Data.
	 */
	public void serialize(Writer writer) {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			ResultSetMetaData rsmd = null;
			stmt = con.createStatement();
			rs = stmt.executeQuery(query);
			rsmd = rs.getMetaData();
			// JDBC columns are numbered from 1 while fieldNames is 0-based, so the label of column
			// i is stored at fieldNames[i - 1]; labels are written as tag names without escaping.
			fieldCount = rsmd.getColumnCount();
			fieldNames = new String[fieldCount];
			for (int i = 1; i <= fieldCount; i++) {
				fieldNames[i - 1] = rsmd.getColumnLabel(i);
			}

			writer.write(xmlDir);
			writer.write(TAG_OPEN);
			writer.write(RS_ROOT);
			writer.write(SPACE);
			writer.write(RS_NAME);
			writer.write(EQUAL);
			writer.write(QUOTE);
			writer.write(name);
			writer.write(QUOTE);
			writer.write(SPACE);
			writer.write(RS_ROW);
			writer.write(EQUAL);
			writer.write(QUOTE);
			writer.write(recordName);
			writer.write(QUOTE);
			writer.write(TAG_CLOSE);
			writer.write(TAG_OPEN);
			writer.write(RS_BODY);
			writer.write(TAG_CLOSE);
			while (rs.next()) {
				String field = null;
				writer.write(TAG_OPEN);
				writer.write(recordName);
				writer.write(TAG_CLOSE);
				recordCount++;
				for (int i = 1; i <= fieldCount; i++) {
					field = rs.getString(i);
					writer.write(TAG_OPEN);
					writer.write(fieldNames[i - 1]);
					// Both SQL NULL and an empty string become a self-closing element such as
					// <COL/>, so the two cannot be told apart in the output.
					if (field != null && !"".equals(field)) {
						writer.write(TAG_CLOSE);
						writer.write(encodeXMLString(field));
						writer.write(TAG_OPEN);
						writer.write(SLASH);
						writer.write(fieldNames[i - 1]);
						writer.write(TAG_CLOSE);
					} else {
						writer.write(SLASH);
						writer.write(TAG_CLOSE);
					}
				}
				writer.write(TAG_OPEN);
				writer.write(SLASH);
				writer.write(recordName);
				writer.write(TAG_CLOSE);
			}
			writer.write(TAG_OPEN);
			writer.write(SLASH);
			writer.write(RS_BODY);
			writer.write(TAG_CLOSE);
			writer.write(TAG_OPEN);
			writer.write(SLASH);
			writer.write(RS_ROOT);
			writer.write(TAG_CLOSE);
			// Flushing pushes buffered characters, including those held by a wrapping
			// OutputStreamWriter, through to the target; the writer and the connection are left
			// open.
			writer.flush();

		} catch (Exception ex) {
			throw new RuntimeException(EX_CANNOT_SERIALIZE);
		} finally {
			// Close failures are ignored here, so they neither replace an exception already thrown
			// nor stop the statement from being closed.
			try { if (rs != null) rs.close(); } catch (Exception ex) { }
			try { if (stmt != null) stmt.close(); } catch (Exception ex) { }
		}
	}

	/**
	 * 
	 * escape the xml chars (&amp; &lt; &gt;) in a field value
	 * 
	 * @return the escaped string
	 * 
	 * @param source
	 *            node field data
	 */
	protected String encodeXMLString(String source) {
		// Only <, > and & are escaped, e.g. "a<b & c" becomes "a&lt;b &amp; c"; values appear only
		// as element text. source must be non-null, which serialize ensures.
		StringBuffer sb = new StringBuffer(source.length());
		int len = source.length();

		for (int i = 0; i < len; i++) {
			char ch = source.charAt(i);

			switch (ch) {
			case '<':
				sb.append("&lt;");
				break;

			case '>':
				sb.append("&gt;");
				break;

			case '&':
				sb.append("&amp;");
				break;

			default:
				sb.append(ch);
			}
		}
		return sb.toString();
	}
}
