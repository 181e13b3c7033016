/*
 * Turns SAX events into a tree of ElementImpl nodes. startElement attaches each new element to the
 * innermost open one, or makes it the root; characters appends text to that element's buffer;
 * endElement pops it and fixes its text. The open list is the stack of unclosed elements, and it
 * and root are reset at the start of every parse, so one instance handles one stream at a time.
 */
package com.hs.frmwk.xml.dom;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds the Element tree with the SAX parser of the JAXP factory.
 */
public class ParserImpl extends DefaultHandler implements Parser
{
	private Element root = null;
	private ArrayList open = new ArrayList();

	public void parse(InputStream is) throws IOException
	{
		// Resetting first means an earlier failed parse leaves no stale root or half-open
		// elements.
		root = null;
		open.clear();
		try
		{
			SAXParserFactory.newInstance().newSAXParser().parse(is, this);
		}
		catch (IOException e)
		{
			// An IOException from reading passes through unchanged; parser configuration and SAX
			// errors are rethrown as an IOException that keeps only their message.
			throw e;
		}
		catch (Exception e)
		{
			throw new IOException("Cannot parse xml: " + e.getMessage());
		}
	}

	public Element getDocumentElement()
	{
		return root;
	}

	public void startElement(String uri, String localName, String qName, Attributes atts)
	{
		ElementImpl element = new ElementImpl(qName);
		for (int i = 0; i < atts.getLength(); i++)
			element.setAttribute(atts.getQName(i), atts.getValue(i));
		// The first element of the document, when nothing is open yet, becomes the root.
		if (open.isEmpty())
			root = element;
		else
			((ElementImpl)open.get(open.size() - 1)).children.add(element);
		open.add(element);
	}

	/**
	 * SAX may deliver one run of text in several chunks, so the text is collected until the
	 * element closes.
	 */
	public void characters(char[] ch, int start, int length)
	{
		((ElementImpl)open.get(open.size() - 1)).buffer.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName)
	{
		ElementImpl element = (ElementImpl)open.remove(open.size() - 1);
		String text = element.buffer.toString();
		// Example: for <a> <b/> </a>, a has a child and only white space, so its text becomes
		// null; <a/> keeps ""; text mixed with children is kept as one joined string.
		element.text = (element.children.size() > 0 && text.trim().length() == 0) ? null : text;
		// Once the text is fixed the buffer is no longer needed; any later text goes to the
		// parent, which is now on top of open.
		element.buffer = null;
	}

	static class ElementImpl implements Element
	{
		private String name;
		/**
		 * Insertion order follows document order, and setting a name that already exists keeps its
		 * position.
		 */
		private LinkedHashMap attributes = new LinkedHashMap();
		private ArrayList children = new ArrayList();
		private String text = null;
		private StringBuffer buffer = new StringBuffer();

		ElementImpl(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

		public String getAttribute(String name)
		{
			return (String)attributes.get(name);
		}

		public void setAttribute(String name, String value)
		{
			attributes.put(name, value);
		}

		public String[] getAttributeNames()
		{
			if (attributes.isEmpty())
				return null;
			return (String[])attributes.keySet().toArray(new String[attributes.size()]);
		}

		public String getText()
		{
			return text;
		}

		public void setText(String text)
		{
			this.text = text;
		}

		public int getChildCount()
		{
			return children.size();
		}

		public Element childAt(int index)
		{
			return (Element)children.get(index);
		}
	}
}
