package com.hs.frmwk.xml.dom;

import java.io.IOException;
import java.io.InputStream;

public interface Parser
{
	/**
	 * Reads a whole XML document; a malformed one throws IOException.
	 */
	public void parse(InputStream is) throws IOException;

	/**
	 * The root element of the last document parsed, or null before any.
	 */
	public Element getDocumentElement();
}
