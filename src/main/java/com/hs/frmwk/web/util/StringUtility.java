package com.hs.frmwk.web.util;

import java.util.ArrayList;

public class StringUtility
{
	/**
	 * Splits s at every occurrence of delimiter, taken literally (not as a regular expression).
	 * "a.b.c" split at "." gives {"a", "b", "c"}; a string without the delimiter gives {s}.
	 */
	public static String[] split(String s, String delimiter)
	{
		ArrayList tokens = new ArrayList();
		int start = 0;
		int end;
		while (delimiter.length() > 0 && (end = s.indexOf(delimiter, start)) != -1)
		{
			tokens.add(s.substring(start, end));
			start = end + delimiter.length();
		}
		tokens.add(s.substring(start));
		return (String[])tokens.toArray(new String[tokens.size()]);
	}
}
