package com.valneno.content;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 *  This class represents a logical comparison between some element and a date value
 *  Ex:  ${birthday} > '8/2003'
 */
public class DateConditionalElement extends ConditionalElement
{
	static final long serialVersionUID = -3936099105744381383L;
	
	/**
	 * sdf is built from this pattern once, at class initialisation. Reassigning it later does not
	 * change parsing or formatting. Example: "2003-08-02 14:05:00".
	 */
	public static String INTERNAL_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static SimpleDateFormat sdf = null;
	

	static int comps[];
	static
	{
		sdf = new SimpleDateFormat(INTERNAL_FORMAT);
		TimeZone tz = TimeZone.getDefault();
		sdf.setTimeZone(tz);

		// Dates get ordering and null tests, but no substring or membership tests.
		comps = new int[] {
			EQUALS, NOT_EQUAL, GREATER_THAN, LESS_THAN,
			GREATER_OR_EQUAL, LESS_OR_EQUAL, IS_NULL, IS_NOT_NULL
		};
	}

	public DateConditionalElement()
	{
		super();
	}

	public DateConditionalElement(String field, int comparator, Date value)
	{
		super(field, comparator, value);
	}
	/**
	 *	@param value	The string will be parsed into a date.
	 */
	public DateConditionalElement(String field, int comparator, String value) throws ParseException
	{
		super(field, comparator, null);

		// For null tests value stays null. Otherwise the text must match INTERNAL_FORMAT or
		// ParseException is thrown.
		if(!(comparator == IS_NULL || comparator == IS_NOT_NULL))
			this.value = sdf.parse(value);
	}
	/**
	 *	@param timeMillis	The length of time(long) since the epoch
	 */
	public DateConditionalElement(String field, int comparator, long timeMillis)
	{
		super(field, comparator, new Date(timeMillis));
	}

	/**
	 * Evaluates with a SQL like WHERE representation.  In otherwords, if you say,
	 * "where last_update_date >= null", then this will return FALSE !!!
	 */
	public boolean evaluate(QueryParameters params)
	{
		boolean result = false;
		// The parameter must be a Date or null, or the cast throws ClassCastException.
		Date param = (Date)params.getParameter(fieldName);
		Date paramVal = (Date)value;

		//A missing parameter only matches an IS NULL test.
		if(param == null)
		{
			// A missing parameter matches only IS_NULL, so every other comparator returns false,
			// as a SQL WHERE would.
			if(comparator == IS_NULL) //to support matching NULL 
				result=true;
		}
		else //Here we have valid paramter to replace the field in the WHERE
		{
			// Ordering is tested from the stored value's side. GREATER_THAN holds when the
			// parameter is later than value: with value 2003-08-01 and parameter 2003-09-01,
			// before() is true. value must be non-null for these comparators.
			switch(comparator)
			{
				case NOT_EQUAL:
					result = !paramVal.equals(param);
					break;
				case EQUALS:
					result = paramVal.equals(param);
					break;
				case GREATER_THAN:
					result = paramVal.before(param);
					break;
				case LESS_THAN:
					result = paramVal.after(param);
					break;
				case GREATER_OR_EQUAL:
					result = paramVal.before(param) || paramVal.equals(param);
					break;
				case LESS_OR_EQUAL:
					result = paramVal.after(param) || paramVal.equals(param);
					break;
				// IS_NULL with a present parameter, and membership or substring comparators, fall
				// through and return false.
				case IS_NOT_NULL:
					result = true;
					break;
			}
		}

		return result;
	}

	public static String sqlize(Date d)
	{
		// A null date is written as the unquoted SQL keyword null.
		String ret = "null";

		if(d != null && !d.equals("null"))
		{
			String date = sdf.format(d);
			StringBuffer newStr = new StringBuffer();
			newStr.append("'");
			for(int i=0; i<date.length(); i++)
			{
				char c = date.charAt(i);
				newStr.append(c);
				// Doubles single quotes as in a SQL string literal, e.g. '2003-08-02 14:05:00'.
				if(c == '\'')
					newStr.append('\'');
			}
			newStr.append("'");

			ret = newStr.toString();
		}

		return ret;
	}

	/**
	 * Return the comparison operators that apply to dates.
	 */
	public int[] getValidComparators()
	{
		return comps;
	}
	
	public String getStringValue()
	{
		// An element without a value, such as one for a null test, reports "".
		if(value != null)
			return sdf.format((Date)value);
		else
			return "";
	}

	public static void main(String args[])
	{
		try
		{
			DateConditionalElement cne = new DateConditionalElement("X", ConditionalElement.EQUALS, sdf.format(new java.util.Date()));

		}
		catch(Exception e)
		{}
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append(this.getField());

		// Comparators outside the date set produce just the field name with no operator.
		switch(this.getComparator())
		{
			case EQUALS:
				buffer.append(" = ").append(DateConditionalElement.sqlize((Date)this.getValue()));
				break;
			case NOT_EQUAL:
				buffer.append(" != ").append(DateConditionalElement.sqlize((Date)this.getValue()));
				break;
			case GREATER_THAN:
				buffer.append(" > ").append(DateConditionalElement.sqlize((Date)this.getValue()));
				break;
			case LESS_THAN:
				buffer.append(" < ").append(DateConditionalElement.sqlize((Date)this.getValue()));
				break;
			case GREATER_OR_EQUAL:
				buffer.append(" >= ").append(DateConditionalElement.sqlize((Date)this.getValue()));
				break;
			case LESS_OR_EQUAL:
				buffer.append(" <= ").append(DateConditionalElement.sqlize((Date)this.getValue()));
				break;
			case IS_NULL:
				buffer.append(" IS NULL");
				break;
			case IS_NOT_NULL:
				buffer.append(" IS NOT NULL");
				break;
		}

		return buffer.toString();
	}
}
