package com.hs.bf.web.beans;

/**
 * An error of HWQueryHelper's query and parameter handling.
 */
public class HWQueryHelperException extends Exception
{
	public HWQueryHelperException(String message)
	{
		super(message);
	}
}
