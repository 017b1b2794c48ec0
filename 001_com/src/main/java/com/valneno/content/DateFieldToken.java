package com.valneno.content;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements the DateField parameter.
 */
public class DateFieldToken extends FieldToken {

	/**
	 * Built in each constructor from the format in effect at that moment, and rebuilt whenever a
	 * FORMAT is passed to addParam.
	 */
	private SimpleDateFormat sdf;

	static final long serialVersionUID = -1503697519339041633L;

	/**
	 * hh is the 12-hour clock and a appends the AM/PM marker, so the time part renders like
	 * "02:05PM".
	 */
	private String format = "MM/dd/yyyy hh:mma";

	public DateFieldToken(String fieldName) {
		super(fieldName);
		sdf = new SimpleDateFormat(format);
	}

	public DateFieldToken(TagToken token) {
		super(token);

		// This is the same params map as token's, since the parent constructor shares it rather
		// than copying it.
		String fmt = (String) params.get("FORMAT");

		if (fmt != null) {
			// Every leading and trailing quote is removed here, while addParam removes at most one
			// from each end.
			while (fmt.startsWith("\""))
				fmt = fmt.substring(1);

			while (fmt.endsWith("\""))
				fmt = fmt.substring(0, fmt.length() - 1);
			format = fmt;
		}

		sdf = new SimpleDateFormat(format);
	}

	public DateFieldToken(String fieldName, String fmt) {
		super(fieldName);
		addParam("FORMAT", fmt);
		sdf = new SimpleDateFormat(format);
	}

	/**
	 * Retrieves string representation of this field, formatting date values. Falls back to the default value
	 * if the field has no value; any error while reading the value yields an empty string.
	 * @exception ContentException If a following token fails
	 */
	public String toString(QueryParameters p, String baseUrl, boolean recursed, boolean weblinks) throws ContentException {
		// Starting from "" means a null field name or null p skips the default; DEFAULT is used
		// only when the lookup itself returns null.
		Object fieldVal = "";
		String val = "";

		try {
			String fieldName = getFieldName();

			if (fieldName != null && p != null) {
				fieldVal = p.getParameter(fieldName);
			}

			if (fieldVal == null && getDefault() != null) {
				fieldVal = getDefault();
			}

			// Non-Date values pass through unchanged and render with their own toString.
			if (fieldVal instanceof Date) {
				fieldVal = sdf.format((Date) fieldVal);
			}

		} catch (Exception e) {
			// Any failure in the lookup or formatting renders as an empty value instead of
			// stopping the message.
			fieldVal = "";
		}

		if (fieldVal == null)
			fieldVal = "";

		if (recursed == true) {
			// Inside a URL the value is URL-encoded so it stays within its query parameter.
			fieldVal = URLEncoder.encode(fieldVal.toString());
		}

		if (nextToken != null) {
			val = fieldVal.toString() + nextToken.toString(p, baseUrl, recursed, weblinks);
		} else {
			val = fieldVal.toString();
		}

		return val;
	}

	/**
	 * Appends the string representation of this field, formatting date values. Falls back to the default value
	 * if the field has no value; any error while reading the value yields an empty string.
	 * @exception ContentException If a following token fails
	 */
	public void toString(StringBuffer data, QueryParameters p, String baseUrl, boolean recursed, boolean weblinks) throws ContentException {
		// Same rules as the String form, appending into data instead of returning a string.
		Object fieldVal;
		fieldVal = "";

		try {
			String fieldName = getFieldName();

			if (fieldName != null && p != null) {
				fieldVal = p.getParameter(fieldName);
			}

			if (fieldVal == null && getDefault() != null) {
				fieldVal = getDefault();
			}

			if (fieldVal instanceof Date) {
				fieldVal = sdf.format((Date) fieldVal);
			}

		} catch (Exception e) {
			fieldVal = "";
		}

		if (fieldVal == null)
			fieldVal = "";

		if (recursed == true) {
			fieldVal = URLEncoder.encode(fieldVal.toString());
		}

		data.append(fieldVal);

		if (nextToken != null) {
			nextToken.toString(data, p, baseUrl, recursed, weblinks);
		}
	}

	/**
	* Adds a key-value parameter to this token.
	*/
	public void addParam(String keyword, String value) {
		super.addParam(keyword, value);

		// Only one quote is stripped from each end here.
		if (keyword.equals("FORMAT")) {
			if (value.startsWith("\"")) {
				value = value.substring(1);
			}
			if (value.endsWith("\"")) {
				value = value.substring(0, value.length() - 1);
			}

			format = value;
			sdf = new SimpleDateFormat(format);
		}
	}

}
