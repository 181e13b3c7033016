package com.hs.bf.web.xmlrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * The rules that the engine calls rest on: row states and the filter mask.
 */
public class ResultSetRulesTest
{
	private static final String XML = "<HWRECORDSET NAME=\"HWUsers\" RECORD=\"HWUSER\"><HWRECBODY>"
		+ "<HWUSER><ID>1</ID><NAME>A &amp; B</NAME></HWUSER><HWUSER><ID>2</ID><NAME/></HWUSER></HWRECBODY></HWRECORDSET>";

	private static XMLResultSetImpl parse(byte[] xml)
	{
		XMLResultSetImpl rs = new XMLResultSetImpl();
		rs.parse(new ByteArrayInputStream(xml));
		return rs;
	}

	@Test
	public void rowStatesAndFilterMaskChooseTheRowsWritten()
	{
		XMLResultSetImpl rs = parse(XML.getBytes());
		assertEquals("A & B", rs.getFieldValueAt(0, "NAME"));
		assertEquals("", rs.getFieldValueAt(1, "NAME"));
		rs.setFieldValueAt(1, "NAME", "changed");
		int added = rs.add();
		rs.setFieldValueAt(added, "ID", "3");
		rs.setRowDirty(0, 'D');
		rs.setFilter(14);
		XMLResultSetImpl written = parse(rs.toByteArray());
		assertEquals(3, written.getRowCount());
		assertEquals("D", String.valueOf(written.getRowDirty(0)));
		assertEquals("M", String.valueOf(written.getRowDirty(1)));
		assertEquals("A", String.valueOf(written.getRowDirty(2)));
		rs.setFilter(4);
		assertEquals(1, parse(rs.toByteArray()).getRowCount());
		rs.setFilter(1);
		assertEquals(0, parse(rs.toByteArray()).getRowCount());
		// an added row stays A when it is changed; a forced remove drops the row
		rs.setFieldValueAt(added, "NAME", "new");
		assertEquals('A', rs.getRowDirty(added));
		rs.remove(0, true);
		assertEquals(2, rs.getRowCount());
		// parse replaces the rows it held
		rs.parse(new ByteArrayInputStream(XML.getBytes()));
		assertEquals(2, rs.getRowCount());
		assertTrue(rs.toString().contains("<HWRECORDSET NAME=\"HWUsers\" RECORD=\"HWUSER\">"));
	}
}
