/*
 * Holds one recipient's field values keyed by field name, plus the distribution id, distribution
 * start date, the name of the field holding the recipient id, and a contentSupported setting.
 * Tokens read values through getParameter and the start date through getDistStart.
 */
package com.valneno.content;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Uses a Hashtable to store query parameters.
 */
public class HashParameters extends Hashtable implements QueryParameters {
	static final long serialVersionUID = 5106010437805727250L;

	/**
	 * Stays -1 unless the Hashtable-copying constructors set it.
	 */
	int distId = -1;
	Calendar startDate;

	String idField;
	private int contentSupported;

	public HashParameters() {
		super();

		contentSupported = 3;
	}

	public HashParameters(int numFields) {
		super(numFields);

		contentSupported = 3;
	}

	public HashParameters(int numFields, float loadFactor) {
		super(numFields, loadFactor);

		contentSupported = 3;
	}

	public HashParameters(Hashtable h, String idField, int distId) {
		this(h, idField, distId, null);
	}

	/**
	 * Copies each entry of h into this table one by one; the start Calendar is kept as given, not
	 * copied.
	 */
	public HashParameters(Hashtable h, String idField, int distId, Calendar startDate) {
		contentSupported = 3;

		this.idField = idField;

		Object o = null;
		for (Enumeration el = h.keys(); el.hasMoreElements();) {
			o = el.nextElement();
			put(o, h.get(o));
		}

		this.distId = distId;
		this.startDate = startDate;
	}

	/* (non-Javadoc)
	 * @see com.valneno.content.QueryParameters#getDistStart()
	 */
	public Calendar getDistStart() {
		return startDate;
	}

	public void setIdField(String idField) {
		this.idField = idField;
	}

	public String getIdField() {
		return idField;
	}

	public int getDistId() {
		return distId;
	}

	/**
	 * @see QueryParameters#getParameter(String)
	 */
	public Object getParameter(String _field) {
		return get(_field);
	}

	/**
	 * @see QueryParameters#getIdParameter()
	 */
	public Object getIdParameter() {
		// With no id field name set there is no id value, so null is returned.
		if (idField != null) {
			return get(idField);
		}
		return null;
	}

	public String toString() {
		StringBuffer retVal = new StringBuffer();
		retVal.append(super.toString() + "\n");
		retVal.append("Fields:\n");

		Enumeration el = keys();
		while (el.hasMoreElements()) {
			// Keys must be Strings here or the cast fails.
			String key = (String) el.nextElement();
			retVal.append("  ");
			retVal.append(key);
			retVal.append("=");
			retVal.append(get(key));
			retVal.append("\n");
		}
		return retVal.toString();
	}

	public int getContentSupported() {
		return contentSupported;
	}

	public void setContentSupported(int val) {
		contentSupported = val;

	}
}
