/*
 * Checks the XML result set's row states and filter mask, and the raw binary result set reader.
 * The first test parses a two-row recordset, changes one row, adds one and marks one deleted. It
 * then writes the set with several filter masks and parses each output back to count the rows
 * kept. The second test builds a raw stream byte by byte. It feeds that stream through a wrapper
 * that returns at most three bytes per read, so the reader must loop until every field is
 * complete.
 */
package com.hs.bf.web.xmlrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Types;
import java.util.Arrays;

import org.junit.Test;

/**
 * The rules that the engine calls rest on: row states and the filter mask.
 */
public class ResultSetRulesTest
{
	/**
	 * The &amp; entity must decode to "A & B", and the empty NAME element reads back as "".
	 */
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
		// Changing a parsed row marks it M.
		rs.setFieldValueAt(1, "NAME", "changed");
		// add returns the new row's index, 2 here, and marks it A.
		int added = rs.add();
		rs.setFieldValueAt(added, "ID", "3");
		// Row 0 is only marked D; it stays in the set and is still written out with that state.
		rs.setRowDirty(0, 'D');
		rs.setFilter(14);
		// Parsing the written bytes shows which rows and states the filter let through.
		XMLResultSetImpl written = parse(rs.toByteArray());
		// Mask 14 keeps all three marked rows, in their original order.
		assertEquals(3, written.getRowCount());
		assertEquals("D", String.valueOf(written.getRowDirty(0)));
		assertEquals("M", String.valueOf(written.getRowDirty(1)));
		assertEquals("A", String.valueOf(written.getRowDirty(2)));
		rs.setFilter(4);
		// Mask 4 keeps exactly one of the three rows and mask 1 keeps none.
		assertEquals(1, parse(rs.toByteArray()).getRowCount());
		rs.setFilter(1);
		assertEquals(0, parse(rs.toByteArray()).getRowCount());
		// an added row stays A when it is changed; a forced remove drops the row
		rs.setFieldValueAt(added, "NAME", "new");
		assertEquals('A', rs.getRowDirty(added));
		// A forced remove drops row 0 at once, taking the count from 3 to 2.
		rs.remove(0, true);
		assertEquals(2, rs.getRowCount());
		// parse replaces the rows it held
		rs.parse(new ByteArrayInputStream(XML.getBytes()));
		// Two rows, not four: the earlier rows are discarded, not appended to.
		assertEquals(2, rs.getRowCount());
		assertTrue(rs.toString().contains("<HWRECORDSET NAME=\"HWUsers\" RECORD=\"HWUSER\">"));
	}

	@Test
	public void rawRowsWithFloatAndSmallintColumnsReadInPieces() throws Exception
	{
		// fields F FLOAT(3), N SMALLINT, S VARCHAR(2); one row 1.5, -2, ab
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Field count first, then per field a 45-byte name, type, length, a short and an int.
		out.writeInt(3);
		int[] types = { Types.FLOAT, Types.SMALLINT, Types.VARCHAR }, lens = { 3, 2, 2 };
		for (int i = 0; i < 3; i++) {
			// Arrays.copyOf pads each one-letter name with zero bytes to the 45-byte slot.
			out.write(Arrays.copyOf("FNS".substring(i, i + 1).getBytes(), 45));
			out.writeShort(types[i]); out.writeShort(lens[i]); out.writeShort(0); out.writeInt(1);
		}
		out.write(new byte[8]);
		// Header values written in the order the reader consumes them.
		for (int v : new int[] { 1, 1, 23, 1, 1, 0 }) out.writeInt(v);
		out.writeInt(23); out.writeByte(0);
		// Each value is a zero byte, a length, then the bytes: FLOAT as the text "1.5", SMALLINT
		// as a big-endian short so -2 reads back as "-2".
		out.writeByte(0); out.writeInt(3); out.write("1.5".getBytes());
		out.writeByte(0); out.writeInt(2); out.writeShort(-2);
		out.writeByte(0); out.writeInt(2); out.write("ab".getBytes());
		// Capping every bulk read at 3 bytes means a 45-byte name takes 15 reads, so any reader
		// that assumes one read fills its buffer would misparse.
		InputStream pieces = new FilterInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
			public int read(byte[] b, int off, int len) throws IOException { return super.read(b, off, Math.min(len, 3)); }
		};
		XMLRawResultSetImplEx rs = new XMLRawResultSetImplEx();
		rs.parse(pieces);
		assertEquals("1.5", rs.getFieldValueAt(0, 0));
		assertEquals("-2", rs.getFieldValueAt(0, 1));
		assertEquals("ab", rs.getFieldValueAt(0, 2));
		// a read error reaches the caller
		try {
			// The stream throws on its first byte, and the test expects that failure to come out
			// of parse as a RuntimeException.
			rs.parse(new InputStream() { public int read() throws IOException { throw new IOException(); } });
			fail();
		} catch (RuntimeException e) {}
	}
}
