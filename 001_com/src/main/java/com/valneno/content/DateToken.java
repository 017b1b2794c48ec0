/*
 * Renders a date: either the current date or a copy of the distribution start date from the query
 * parameters, shifted by day, month and year offsets and formatted with a SimpleDateFormat
 * pattern. addParam sets the pattern and the offsets from FORMAT and MOD params. Both toString
 * forms build the same text and then render the next token in the chain.
 */
package com.valneno.content;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Implements the Date parameter.
 *
 */
public class DateToken extends TagToken {

	public static final int CURRDATE = 1;
	public static final int STARTDATE = 2;

	private String format = "MMMM dd, yyyy";
	/**
	 * Set once by the constructor: CURRDATE only for the tag TODAY in any letter case, STARTDATE
	 * for every other tag.
	 */
	private int type;

	/**
	 * Offsets set by a MOD param; zero leaves that unit unchanged.
	 */
	int modD;
	int modM;
	int modY;

	public DateToken(String tag) {
		super(tag);
		if ("TODAY".equalsIgnoreCase(tag)) {
			type = CURRDATE;
		} else {
			type = STARTDATE;
		}
	}

	public void toString(StringBuffer data, QueryParameters p, String baseUrl, boolean recursed, boolean weblinks) throws ContentException {
		Calendar c = null;
		Date d = null;

		if (type == CURRDATE) {
			c = Calendar.getInstance();
		} else {
			// Cloned so the offsets below don't move the Calendar the parameters hold; with no
			// start date nothing is appended, but later tokens still render.
			c = p.getDistStart() == null ? null : (Calendar) p.getDistStart().clone();
		}

		if (c != null) {
			// Days are added first, then months, then years: from Jan 31, one day gives Feb 1, and
			// one month after that gives Mar 1.
			if (modD != 0) {
				c.add(Calendar.DATE, modD);
			}
			if (modM != 0) {
				c.add(Calendar.MONTH, modM);
			}
			if (modY != 0) {
				c.add(Calendar.YEAR, modY);
			}

			d = c.getTime();

			data.append((new SimpleDateFormat(format)).format(d).trim());
		}

		if (nextToken != null) {
			nextToken.toString(data, p, baseUrl, recursed, weblinks);
		}
	}

	public String toString(QueryParameters p, String baseUrl, boolean recursed, boolean weblinks) throws ContentException {
		String returnVal = "";
		Date d = null;
		Calendar c = null;

		if (type == CURRDATE) {
			c = Calendar.getInstance();
		} else {
			c = p.getDistStart() == null ? null : (Calendar) p.getDistStart().clone();
		}

		if (c != null) {
			if (modD != 0) {
				c.add(Calendar.DATE, modD);
			}
			if (modM != 0) {
				c.add(Calendar.MONTH, modM);
			}
			if (modY != 0) {
				c.add(Calendar.YEAR, modY);
			}

			d = c.getTime();

			returnVal = (new SimpleDateFormat(format)).format(d).trim();
		}

		if (nextToken != null)
			returnVal += nextToken.toString(p, baseUrl, recursed, weblinks);

		return returnVal;
	}

	/**
	* Adds a key-value parameter to this token.
	*/
	public void addParam(String keyword, String value) {
		super.addParam(keyword, value);

		if (keyword.equals("FORMAT")) {
			if (value.startsWith("\"")) {
				value = value.substring(1);
			}
			if (value.endsWith("\"")) {
				value = value.substring(0, value.length() - 1);
			}

			format = value;
			return;
		}

		if (keyword.equals("MOD")) {
			if (value.startsWith("\"")) {
				value = value.substring(1);
			}
			if (value.endsWith("\"")) {
				value = value.substring(0, value.length() - 1);
			}

			// MOD is either "days" or "months/days[/years]"
			try {
				// "3" sets modD 3; "1/15" sets modM 1 and modD 15; "1/15/2" also sets modY 2. A
				// bad number stops parsing silently, keeping offsets already set.
				if (value.indexOf("/") != -1) {
					StringTokenizer st = new StringTokenizer(value, "/");
					modM = Integer.parseInt(st.nextToken());
					modD = Integer.parseInt(st.nextToken());
					if (st.hasMoreTokens()) {
						modY = Integer.parseInt(st.nextToken());
					}
				} else {
					modD = Integer.parseInt(value);
				}
			} catch (Throwable t) {
			}
		}
	}

}
