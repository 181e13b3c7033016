/*
 * Pairs a parameter name with a String, an Integer or a byte array and converts the value when it
 * is read. getStringValue decodes bytes with the platform charset, and getIntValue parses that
 * string form unless an int was stored.
 */
package com.hs.bf.web.beans;

/**
 * A named parameter of a Dispatcher call: a String, an int or bytes.
 */
public class Param
{
	private String name;
	private Object value;

	public Param(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public Param(String name, int value)
	{
		this.name = name;
		this.value = new Integer(value);
	}

	public Param(String name, byte[] value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getStringValue()
	{
		if (value instanceof byte[]) return new String((byte[])value);
		return value == null ? null : value.toString();
	}

	public int getIntValue()
	{
		// Text that is not a number, or a null value, throws NumberFormatException.
		return value instanceof Integer ? ((Integer)value).intValue() : Integer.parseInt(getStringValue());
	}
}
