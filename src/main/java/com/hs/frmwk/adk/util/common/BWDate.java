/*
 * Wraps a point in time, held to whole seconds, and reads and edits its fields in GMT through a
 * Gregorian calendar. Each constructor fixes three values at once: the instant, its GMT text and
 * its local text. It then points the calendar at that instant. Getters, setters, add, the
 * comparisons and toTimestamp work on the calendar only. After any setter or add, the instant,
 * both strings and toLocalTimestamp still show the value from construction.
 */
package com.hs.frmwk.adk.util.common;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class BWDate
{
	/**
	 * Public, and read directly on the other instance by the comparison methods; every constructor
	 * builds it in GMT.
	 */
	public Calendar cal = null;
	private TimeZone tZone = null;
	private DateFormat GMTFormatter = null;
	private DateFormat TimestampFormatter = null;
	private DateFormat LocalTimestampFormatter = null;
	private DateFormat LocalFormatter = null;
	private Date m_currentDate = null;
	private String m_GMTDateStr = null;
	private String m_LocalDateStr = null;

	public static final int YEAR = Calendar.YEAR;
	public static final int MONTH = Calendar.MONTH;
	public static final int DATE = Calendar.DATE;
	public static final int HOUR = Calendar.HOUR;
	public static final int MINUTE = Calendar.MINUTE;
	public static final int SECOND = Calendar.SECOND;

	// Each instance has its own formatters: SimpleDateFormat is not safe across threads.
	{
		// tZone is still null whenever this block runs, because it runs before each constructor
		// body, so every instance gets all four formatters.
		if (tZone == null)
		{
			tZone = TimeZone.getTimeZone("GMT");
			GMTFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			GMTFormatter.setTimeZone(tZone);
			LocalFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			LocalFormatter.setTimeZone(TimeZone.getDefault());

			// The dash pattern matches the start of Timestamp.toString() and the text given to the
			// String constructors; the slash pattern above builds the stored strings and the round
			// trip in the long constructor.
			TimestampFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			TimestampFormatter.setTimeZone(tZone);
			LocalTimestampFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			LocalTimestampFormatter.setTimeZone(TimeZone.getDefault());
		}
	}

	/**
	 * The fields are read in the default time zone with the month counted from 0, as in Calendar,
	 * unlike setMonth, which takes 1 to 12; month 0 is January.
	 */
	public static BWDate getNewInstance(int years,int months,int date,int hours,int minutes,int secs)
	{
		return new BWDate(new GregorianCalendar(years,months,date,hours,minutes,secs).getTime().getTime());
	}

	public BWDate()
	{
		this( System.currentTimeMillis() );
	}

	public BWDate( long millis )
	{
		cal = new GregorianCalendar( tZone );
		// Formatting to seconds and parsing back drops the milliseconds, so 1500 ms is held as
		// 1000 ms.
		m_GMTDateStr = GMTFormatter.format( new Date(millis) );
		m_LocalDateStr = LocalFormatter.format( new Date(millis) );
		try
		{
			m_currentDate = GMTFormatter.parse( m_GMTDateStr );
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		cal.setTime( m_currentDate );
	}

	public BWDate( Timestamp stamp )
	{
		this(stamp,true);
	}
	public BWDate( Timestamp stamp,boolean bGMT )
	{
		cal = new GregorianCalendar( tZone );
		try
		{
			// Timestamp.toString() gives wall-clock text in the default zone, which bGMT true
			// reads as GMT: a stamp printing 09:00 becomes 09:00 GMT. The fraction after the
			// seconds is left unparsed, because DateFormat.parse stops where the pattern ends.
			if( bGMT )
			{
				m_currentDate = TimestampFormatter.parse( stamp.toString() );
				m_GMTDateStr = GMTFormatter.format( m_currentDate );
				m_LocalDateStr = LocalFormatter.format( m_currentDate );
			}
			else
			{
				m_currentDate = LocalTimestampFormatter.parse( stamp.toString() );
				m_GMTDateStr = GMTFormatter.format( m_currentDate );
				m_LocalDateStr = LocalFormatter.format( m_currentDate );
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		cal.setTime( m_currentDate );
	}

	public BWDate( String BizFlowDataString )
	{
		this(BizFlowDataString,true);
	}
	public BWDate( String BizFlowDataString,boolean bGMT )
	{
		cal = new GregorianCalendar(tZone);
		try {
			if( bGMT )
			{
				// The dash-form text is kept as the GMT string unchanged, so toGMTString returns
				// dashes here, while the other constructors store slashes.
				m_GMTDateStr = BizFlowDataString;
				m_currentDate = TimestampFormatter.parse( m_GMTDateStr );
				m_LocalDateStr = LocalFormatter.format( m_currentDate );
			}
			else
			{
				// The text is kept as the local string and read in the default zone; the GMT
				// string is then formatted with slashes.
				m_LocalDateStr = BizFlowDataString;
				m_currentDate = LocalTimestampFormatter.parse( m_LocalDateStr );
				m_GMTDateStr = GMTFormatter.format( m_currentDate );
			}
		} catch (ParseException e) {
			// A string in another format throws IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
		cal.setTime( m_currentDate );
	}

	/**
	 * Every getter reads the calendar, so all of them give GMT fields, not local ones.
	 */
	public int getYear()
	{
		return cal.get( Calendar.YEAR );
	}

	public int getMonth()
	{
		// Calendar counts months 0 to 11; adding 1 gives 1 to 12.
		return (cal.get(MONTH)) + 1;
	}
	
	public int getDay()
	{
		// Day of the week as Calendar numbers it, from 1 for Sunday to 7 for Saturday.
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	public int getDate()
	{
		return cal.get(Calendar.DATE);
	}

	public int getHours()
	{
		// HOUR_OF_DAY gives 0 to 23; the HOUR constant above is Calendar's 12-hour field.
		return cal.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinutes()
	{
		return cal.get(Calendar.MINUTE);
	}

	public int getSeconds()
	{
		return cal.get(Calendar.SECOND);
	}

	/**
	 * Setters change only the calendar; getTime, both strings and toLocalTimestamp keep the
	 * constructed value.
	 */
	public void setYear(int Year)
	{
		cal.set( YEAR, Year );
	}

	public void setMonth(int Month)
	{
		// Takes 1 to 12 and stores 0 to 11; the calendar is lenient by default, so 13 rolls over
		// into January of the next year.
		cal.set( MONTH, (Month - 1) );
	}

	public void setDate(int Date)
	{
		cal.set( DATE, Date );
	}
	
	public void setDay(int day)
	{
		cal.set( Calendar.DAY_OF_WEEK , day);
	}
	
	
	public void setHours( int Hours )
	{
		cal.set( Calendar.HOUR_OF_DAY, Hours );
	}

	public void setMinutes( int Minute )
	{
		cal.set( MINUTE, Minute );
	}

	public void setSeconds( int Sec )
	{
		cal.set( SECOND, Sec );
	}

	/**
	 * Moves this object's calendar to 00:00:00 of its GMT day and leaves it there, so later
	 * getters and comparisons see the changed time.
	 */
	public Timestamp getFirstTimestampOfDay()
	{
		setHours( 0 );
		setMinutes( 0 );
		setSeconds( 0 );
		return toTimestamp();
	}

	/**
	 * Also moves the calendar itself, here to 23:59:59 GMT of the same day.
	 */
	public Timestamp getLastTimestampOfDay()
	{
		setHours( 23 );
		setMinutes( 59 );
		setSeconds( 59 );
		return toTimestamp();
	}

	public long getTime()
	{

		// Returns the instant from construction, unaffected by setters or add.
		return m_currentDate.getTime();
	}

	public void add( int field , int amount)
	{
		// field is a Calendar field constant, for example add(BWDate.DATE, -1) for the day before;
		// overflow carries into larger fields.
		cal.add(field,amount);
	}

	public Timestamp toTimestamp()
	{
		// Timestamp.valueOf reads the GMT wall-clock text in the default zone, so the result
		// prints GMT time. With the default zone at UTC+9, 12:00 GMT gives a Timestamp that prints
		// 12:00 but holds 03:00 GMT. BWDate(Timestamp) with bGMT true reverses this.
		return Timestamp.valueOf( TimestampFormatter.format( cal.getTime() ) );
	}

	public Timestamp toLocalTimestamp()
	{
		// Keeps the real instant from construction; it prints in local time.
		return new Timestamp(m_currentDate.getTime());
	}

	public String toGMTString()
	{
		return m_GMTDateStr;
	}
	public String toLocalString()
	{
		return m_LocalDateStr;
	}

	public boolean GT( BWDate when )
	{
		return cal.after( when.cal );
	}

	public boolean LT( BWDate when )
	{
		return cal.before( when.cal );
	}

	public boolean GE( BWDate when )
	{
		// Calendar.equals also compares calendar settings; for calendars built by these
		// constructors those settings match, so only equal milliseconds decide.
		if(cal.after( when.cal ) || cal.equals( when.cal ))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean LE( BWDate when )
	{
		if(cal.before( when.cal ) || cal.equals( when.cal ))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 *   yyyyMMdd 비교
	 */
	public boolean equalDate( BWDate when )
	{
		// The fields are GMT, so two instants on the same local day can differ here when the
		// default zone is offset from GMT.
		if(getYear() == when.getYear() && getMonth() == when.getMonth() && getDate() == when.getDate() )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public boolean equalDateTime( BWDate when )
	{
		// Compares down to the minute; seconds are ignored, so 10:15:05 and 10:15:59 match.
		if(getYear() == when.getYear() && getMonth() == when.getMonth() && getDate() == when.getDate()
		&& getHours() == when.getHours() && getMinutes() == when.getMinutes())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

}
