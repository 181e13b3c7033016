/*
 * Holds an int that setValue can change in place, and prints it either plainly or with thousands
 * separators.
 */
package com.hs.frmwk.adk.util.common;

import java.io.Serializable;

public class BWInteger
	implements Serializable
{
	private int i = 0;

	public BWInteger()
	{
		super();
	}

	public BWInteger(int i)
	{
		this.i = i;
	}

	public BWInteger(String s) throws NumberFormatException
	{
		try
		{
			// Integer.parseInt throws NumberFormatException for null, empty or out-of-range text,
			// and the caller receives it unchanged.
			i = Integer.parseInt(s);
		}
		catch (NumberFormatException e)
		{
			throw e;
		}
	}

	public int getValue()
	{
		return i;
	}

	public void setValue(int i)
	{
		this.i = i;
	}

	public String toString()
	{
		return Integer.toString(i);
	}
	
	public String toCurrency()
	{
		
		//화폐 표시 포맷(1,000,000)
		StringBuffer tempStr = new StringBuffer();
		// Reverses the text, inserts a comma after every third digit from the units, then reverses
		// back: 1234567 becomes "7654321", then "765,432,1", then "1,234,567".
		tempStr.append(Integer.toString(i));
		tempStr.reverse();

		int strLength = tempStr.length() - (i < 0 ? 1 : 0);	// the sign takes no comma
		int position = 0;    
		for (int index = 1; index < strLength; index++) 
		{
			position++;
			if (index % 3 == 0) 
			{
				tempStr.insert(position, ",");
				position++;
			}
		}
		tempStr.reverse();
		return tempStr.toString();   	
	}
}
