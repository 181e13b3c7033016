package com.hs.bf.web.beans;

import com.hs.frmwk.adk.util.common.BWInteger;

/**
 * An int that an engine call sets for its caller.
 */
public class HWInteger extends BWInteger
{
	public HWInteger()
	{
	}

	public HWInteger(int i)
	{
		super(i);
	}
}
