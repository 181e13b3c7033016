package com.hs.frmwk.web.xslt;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatHelper
{
	/**
	 * Formats date with a SimpleDateFormat pattern in the time zone timeZoneID (e.g. "GMT+00:00").
	 */
	public static String formatDate(Date date, String pattern, String timeZoneID)
	{
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone(timeZoneID));
		return format.format(date);
	}
}
