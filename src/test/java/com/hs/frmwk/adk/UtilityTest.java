/*
 * Checks date, currency, dump-file, file and resource utilities against files in a TemporaryFolder
 * that is fresh for each test. Most tests round-trip data: a date is parsed and turned back into a
 * timestamp, values are written to a dump file and read back in the same order, and files are
 * compressed, merged or copied and then read back. ResourceBag's main runs in a child JVM, and the
 * files it writes are loaded again in this JVM. read() and write() use UTF-8, and write() returns
 * its file so it can wrap tmp.newFile.
 */
package com.hs.frmwk.adk;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.hs.frmwk.adk.resource.ResourceBag;
import com.hs.frmwk.adk.util.common.BWDate;
import com.hs.frmwk.adk.util.common.BWInteger;
import com.hs.frmwk.adk.util.common.BWString;
import com.hs.frmwk.adk.util.file.BWFileUtil;
import com.hs.frmwk.adk.util.file.DumpFile;

/**
 * BWDate, BWInteger.toCurrency, DumpFile, BWFileUtil and the main of ResourceBag.
 */
public class UtilityTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static File write(File f, String text) throws Exception
	{
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void dateAndCurrency()
	{
		// Months come back counted from 1, so March is 3.
		BWDate d = new BWDate("2024-03-05 14:30:15");
		assertEquals(2024, d.getYear());
		assertEquals(3, d.getMonth());
		assertEquals(5, d.getDate());
		assertEquals(14, d.getHours());
		// Time 0 formats as the epoch in GMT whatever the local time zone.
		assertEquals("1970/01/01 00:00:00", new BWDate(0L).toGMTString());
		assertTrue(new BWDate(d.toTimestamp()).equalDateTime(d));
		BWDate later = new BWDate("2024-03-05 14:30:15");
		// One day later is 2024-03-06 14:30:15: greater in time, different in date.
		later.add(BWDate.DATE, 1);
		assertTrue(later.GT(d) && d.LE(later) && !later.equalDate(d));

		// Digits group in threes from the right; 999 gets no separator and a minus sign stays in
		// front.
		assertEquals("1,234,567", new BWInteger(1234567).toCurrency());
		assertEquals("999", new BWInteger(999).toCurrency());
		assertEquals("-123,456", new BWInteger(-123456).toCurrency());
	}

	@Test
	public void datesOnSeveralThreads() throws Exception
	{
		String[] dates = {"2010-01-10 00:30:10", "2011-02-11 01:31:11", "2012-03-12 02:32:12", "2013-04-13 03:33:13"};
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<String>> results = new ArrayList<>();
		// Each of four threads parses its own date 5000 times and returns the first result that
		// differs. Shared state broken by concurrent parsing would therefore show up as a wrong
		// string.
		for (String s : dates)
			results.add(pool.submit(() -> {
				for (int i = 0; i < 5000; i++) {
					String back = new BWDate(s).toTimestamp().toString();
					// Timestamp.toString adds a fraction such as ".0", hence startsWith rather
					// than equals.
					if (!back.startsWith(s))
						return back;
				}
				return s;
			}));
		for (int t = 0; t < dates.length; t++)
			assertEquals(dates[t], results.get(t).get());
		pool.shutdown();
	}

	@Test
	public void dumpFileRoundTrip() throws Exception
	{
		File body = write(tmp.newFile("body.txt"), "file body");
		DumpFile out = new DumpFile();
		// open() with no name creates the dump file itself; its name is read back with
		// getFileName.
		out.open();
		out.writeInt(42);
		out.writeString("abc");
		// A null string must read back as null, not "".
		out.writeString(null);
		out.writeFile(body.getPath());
		// An empty file is stored and restored as well.
		out.writeFile(tmp.newFile("empty").getPath());
		out.writeInt(7);
		out.close();
		String dumpName = out.getFileName();
		// The source file is gone once it has been written into the dump.
		assertFalse(body.exists());

		DumpFile in = new DumpFile();
		// Values must be read in exactly the order they were written: int, two strings, two files,
		// int.
		in.open(dumpName);
		BWInteger n = new BWInteger();
		BWString s = new BWString();
		in.readInt(n);
		in.readString(s);
		assertEquals(42, n.getValue());
		assertEquals("abc", s.getValue());
		in.readString(s);
		assertNull(s.getValue());
		File back = new File(tmp.getRoot(), "back.txt");
		in.readFile(back.getPath());
		in.readFile(new File(tmp.getRoot(), "empty2").getPath());
		in.readInt(n);
		assertEquals(7, n.getValue());
		// close(true) also deletes the dump file, as the last assertion checks.
		in.close(true);
		assertEquals("file body", read(back));
		assertFalse(new File(dumpName).exists());
	}

	@Test
	public void fileUtilities() throws Exception
	{
		File a = write(tmp.newFile("a.txt"), "first");
		File b = write(tmp.newFile("b.bin"), "second part");
		BWFileUtil.zipFile(a);
		byte[] zipped = Files.readAllBytes(a.toPath());
		// 0x1f 0x8b is the gzip header, so zipFile compresses in place under the same name.
		assertEquals((byte)0x1f, zipped[0]);
		assertEquals((byte)0x8b, zipped[1]);
		BWFileUtil.unZipFile(a);
		assertEquals("first", read(a));
		BWFileUtil.unZipFile(a);	// not gzip: the file stays
		assertEquals("first", read(a));
		File c = write(tmp.newFile("c.txt"), "third");
		// The link named c.txt.com writes to /dev/full, where every write fails for lack of space.
		// The test expects c.txt to keep its 5 bytes of plain text when compression fails there.
		Files.createSymbolicLink(new File(tmp.getRoot(), "c.txt.com").toPath(), Paths.get("/dev/full"));	// a full disk
		BWFileUtil.zipFile(c);
		assertTrue(c.length() == 5 && read(c).equals("third"));

		File merged = new File(tmp.getRoot(), "merged");
		// Merging then splitting must give back both parts exactly, 5 and 11 bytes.
		BWFileUtil.mergeFile(a, b, merged);
		File a2 = new File(tmp.getRoot(), "a2");
		File b2 = new File(tmp.getRoot(), "b2");
		BWFileUtil.splitFile(merged, a2, b2);
		assertEquals("first", read(a2));
		assertEquals("second part", read(b2));

		File copy = new File(tmp.getRoot(), "sub/dir/c.txt");
		// The target's missing parent directories sub/dir are created by the copy.
		BWFileUtil.copyFile(b.getPath(), copy.getPath());
		assertEquals("second part", read(copy));
		// The extension is the text after the last dot of the file name; a dot that only appears
		// in a directory name gives "".
		assertEquals("txt", BWFileUtil.getExtName(copy.getName()));
		assertEquals("gz", BWFileUtil.getExtName("a.tar.gz"));
		assertEquals("", BWFileUtil.getExtName("x.d/readme"));
		// Removes the directory together with everything under it.
		BWFileUtil.delete(new File(tmp.getRoot(), "sub"));
		assertFalse(new File(tmp.getRoot(), "sub").exists());
	}

	@Test
	public void resourceBagMain() throws Exception
	{
		File dir = tmp.newFolder("res");
		for (String lang : new String[] {"en", "ja", "ko"})
			write(new File(dir, "res_" + lang + ".xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<resources>\n"
				+ " <property name=\"img\" value=\"/images/" + lang + "\"/>\n <section sectionid=\"images\">\n"
				+ "  <item itemid=\"IMG_LOGOUT\">${img}/logout.gif</item>\n  <item itemid=\"T\">a &amp; \u00e9</item>\n"
				+ " </section>\n</resources>\n");
		File work = tmp.newFolder("work");
		// Runs ResourceBag's main in a child JVM with this classpath and work as its directory,
		// passing the folder, prefix and suffix; stderr is merged into stdout.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), ResourceBag.class.getName(), dir.getPath(), "res_", ".xml")
			.directory(work).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream is = p.getInputStream();
		// Output is drained before waitFor, so the child cannot block on a full pipe.
		for (int c; (c = is.read()) != -1;)
			out.write(c);
		assertEquals(0, p.waitFor());
		// Expects each language's expanded logo path in the order en, ja, ko; \r is stripped in
		// case lines end in CRLF.
		assertTrue(out.toString(), out.toString().replace("\r", "").contains("/images/en/logout.gif\n/images/ja/logout.gif\n/images/ko/logout.gif\n"));

		// the files written back load again with the same strings
		ResourceBag.reloadAllResources(work.getPath(), "res_", ".xml");
		assertEquals(3, ResourceBag.getLanguageCount());
		assertEquals("/images/ja/logout.gif", ResourceBag.getResourceString("ja", "images.IMG_LOGOUT"));
		assertEquals("a & \u00e9", ResourceBag.getResourceString("ko", "images", "T"));
		// The written file keeps the unexpanded ${img} form, while lookups return the expanded
		// path.
		assertTrue(read(new File(work, "res_ko.xml")).contains(">${img}/logout.gif</item>"));
	}
}
