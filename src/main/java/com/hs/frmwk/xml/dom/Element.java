package com.hs.frmwk.xml.dom;

/**
 * An XML element as read by a Parser: name, attributes in document order, text and child elements.
 */
public interface Element
{
	public String getName();

	/**
	 * Returns null when the attribute is absent.
	 */
	public String getAttribute(String name);

	public void setAttribute(String name, String value);

	/**
	 * Names in document order, attributes set later at the end; null when there are none.
	 */
	public String[] getAttributeNames();

	/**
	 * The element's own character data ("" for an empty leaf); null for an element whose only
	 * text is white space between child elements.
	 */
	public String getText();

	public void setText(String text);

	public int getChildCount();

	public Element childAt(int index);
}
