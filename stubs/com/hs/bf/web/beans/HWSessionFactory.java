package com.hs.bf.web.beans;

/**
 * Stand-in for the BPM engine's session factory: hands out stand-in sessions.
 */
public class HWSessionFactory
{
	public HWSession newInstance()
	{
		return new HWSession();
	}
}
