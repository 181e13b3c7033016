/*
 * Checks both XML config readers on inline documents, then the dbconfig.xml and hwconfig.xml found
 * on the test classpath, and finally that naming a missing file to the Connection reader throws.
 */
package com.hs.bf.adk.config;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.Properties;

import org.junit.Test;

import com.hs.frmwk.db.BWDBHelperFactory;

/**
 * The hwres and Connection readers, and the shipped settings read through them.
 */
public class ConfigTest
{
	@Test
	public void readersAndShippedSettings()
	{
		XMLResourceBundles res = new XMLResourceBundles();
		res.parse(new StringReader("<hwres><item itemid=\"a\">x &amp; y</item><item>no id</item></hwres>"));
		assertEquals("x & y", res.getString("a"));
		// An item without an itemid cannot be found, not even by its text.
		assertNull(res.getString("no id"));

		XMLDBConfigBundles db = new XMLDBConfigBundles();
		db.parse(new StringReader("<Database><Connection Name=\"p\" Default=\"TRUE\" Url=\"jdbc:x\" Vendor=\"oracle\" User=\"\"/></Database>"));
		Properties p = db.getProperties();
		// The connection marked Default="TRUE" becomes the defaultPool value, written as the full
		// pool prefix plus its name.
		assertEquals("com.hs.bf.db.pool.p", p.getProperty("com.hs.bf.db.pool.defaultPool"));
		assertEquals("jdbc:x", p.getProperty("com.hs.bf.db.pool.p.url"));
		assertEquals("oracle", p.getProperty("com.hs.bf.db.pool.p.vendor"));
		// An empty attribute, here User, is left out of the properties rather than stored as "".
		assertNull(p.getProperty("com.hs.bf.db.pool.p.user"));

		Properties shipped = DBConfigBag.getProperties();
		assertEquals("com.hs.bf.db.pool.bpm", shipped.getProperty("com.hs.bf.db.pool.defaultPool"));
		assertEquals("com.hs.frmwk.db.BWConnectionPoolInternalImpl", shipped.getProperty("com.hs.bf.db.pool.bpm.impl"));
		// the engine's default SQL pipe names the default pool
		assertTrue(BWDBHelperFactory.doesExist("com.hs.bf.db.pool." + ConfigBag.getDefaultPipeName()));
	}

	@Test
	public void aMissingConfigFileReachesTheCaller()
	{
		// Parsing by a resource name that does not exist must throw a RuntimeException, unlike
		// DBConfigBag.getProperties, which returns empty properties when its file is absent.
		try { new XMLDBConfigBundles().parse("no-such-dbconfig.xml"); fail(); } catch (RuntimeException e) {}
	}
}
