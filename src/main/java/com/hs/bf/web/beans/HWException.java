package com.hs.bf.web.beans;

/**
 * An error of the BPM engine: its number, the call that raised it and the message.
 */
public class HWException extends Exception
{
	private int number;

	public HWException(int number)
	{
		this(number, null, null);
	}

	public HWException(int number, String source, String message)
	{
		super("[" + number + "]" + (source == null ? "" : " " + source) + (message == null ? "" : ": " + message));
		this.number = number;
	}

	public int getNumber()
	{
		return number;
	}
}
