/*
 * Holds the attributes of one session XML element in the order they were parsed. reset parses the
 * XML and replaces the tag name and every attribute, get finds one by name ignoring case, and
 * toString writes them back as a single empty element whose values are escaped with
 * XMLResultSetImpl.encode. The root's children and text are dropped, so a round trip keeps only
 * the tag name and attributes.
 */
package com.hs.bf.web.beans;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import com.hs.bf.web.xmlrs.XMLResultSetImpl;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The engine's session information: the attributes of a SESSIONINFO element
 * (KEY, USERID, SERVERID, IP, PORT, DEPTID, USERTYPE, ...), read by name ignoring case.
 */
public class HWSessionInfo implements Serializable
{
	private String tagName = "SESSIONINFO";
	/**
	 * Insertion order makes toString write the attributes in the order reset read them.
	 */
	private Map attributes = new LinkedHashMap();

	public HWSessionInfo()
	{
	}

	public void reset(String sessionInfoXML) throws Exception
	{
		attributes.clear();
		// A null document empties the map but keeps the previous tag name, so toString then gives
		// just <TAGNAME/>.
		if (sessionInfoXML == null) return;
		org.w3c.dom.Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream(sessionInfoXML.getBytes("UTF-8"))).getDocumentElement();
		tagName = root.getTagName();
		NamedNodeMap attrs = root.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
		{
			Node attr = attrs.item(i);
			attributes.put(attr.getNodeName(), attr.getNodeValue());
		}
	}

	public String get(String name)
	{
		for (Iterator it = attributes.entrySet().iterator(); it.hasNext(); )
		{
			Map.Entry entry = (Map.Entry)it.next();
			// A linear scan lets get("loginid") match an attribute written LOGINID; if two names
			// differ only in case, the first one parsed wins.
			if (((String)entry.getKey()).equalsIgnoreCase(name)) return (String)entry.getValue();
		}
		return null;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer("<").append(tagName);
		for (Iterator it = attributes.entrySet().iterator(); it.hasNext(); )
		{
			Map.Entry entry = (Map.Entry)it.next();
			sb.append(' ').append(entry.getKey()).append("=\"").append(XMLResultSetImpl.encode((String)entry.getValue())).append('"');
		}
		return sb.append("/>").toString();
	}
}
