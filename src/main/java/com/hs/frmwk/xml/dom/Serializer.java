package com.hs.frmwk.xml.dom;

import java.io.IOException;
import java.io.Writer;

public interface Serializer
{
	/**
	 * Writes element and its children as XML text.
	 */
	public void serialize(Writer writer, Element element) throws IOException;
}
