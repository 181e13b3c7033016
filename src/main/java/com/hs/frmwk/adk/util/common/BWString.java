/*
 * A mutable holder of one String, null until setValue is called; toString returns the raw value,
 * so it can be null.
 */
package com.hs.frmwk.adk.util.common;

import java.io.Serializable;

public class BWString
	implements Serializable
{
	private String s = null;

	public BWString()
	{
		super();
	}

	public String getValue()
	{
		return s;
	}

	public void setValue(String s)
	{
		this.s = s;
	}

	public String toString()
	{
		return s;
	}
}
