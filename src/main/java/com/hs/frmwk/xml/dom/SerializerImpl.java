/*
 * Writes an Element tree recursively as XML text, with no declaration. Attributes follow
 * getAttributeNames order, and inside an element the child elements come first, then its own text.
 */
package com.hs.frmwk.xml.dom;

import java.io.IOException;
import java.io.Writer;

public class SerializerImpl implements Serializer
{
	public void serialize(Writer writer, Element element) throws IOException
	{
		writer.write("<" + element.getName());
		String[] names = element.getAttributeNames();
		for (int i = 0; names != null && i < names.length; i++)
			writer.write(" " + names[i] + "=\"" + encode(element.getAttribute(names[i])) + "\"");
		String text = element.getText();
		// An element with no children and null or empty text is written self-closing, such as
		// <b/>.
		if (element.getChildCount() == 0 && (text == null || text.length() == 0))
		{
			writer.write("/>");
			return;
		}
		writer.write(">");
		for (int i = 0; i < element.getChildCount(); i++)
			serialize(writer, element.childAt(i));
		// Text follows the children, so mixed content like <a>x<b/></a> is written back as
		// <a><b/>x</a>.
		if (text != null)
			writer.write(encode(text));
		writer.write("</" + element.getName() + ">");
	}

	private static String encode(String s)
	{
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char ch = s.charAt(i);
			switch (ch)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}
}
