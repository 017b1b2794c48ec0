package com.valneno.content;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Represents a field parameter.  This token specifies a field from a tagged message
 * that should be replaced.
 * (Field parameter format is:  <#ACFIELD NAME="field_name"#>)
 *
 */
public class FieldToken extends TagToken {
	static final long serialVersionUID = 7352758450916176021L;

	public FieldToken() {
		super();
	}

	/**
	 * Created a tokens representing a field parameter with the given field name.
	 * @param field	The name of the field to be used (typically "TABLE.FIELD").
	 */
	public FieldToken(String field) {
		super("FIELD");
		addParam("NAME", field);
	}

	/**
	 * Creates a FieldToken from another token.
	 * @param t		Another TagToken. Its tag and parameters are used by the new FieldToken.
	 */
	public FieldToken(TagToken t) {
		super(t.tag);
		// The params map is shared, not copied, so changes made through either token show in both.
		this.params = t.params;
	}

	/**
	 * Return the 'field name' in the form TABLE.FIELD (i.e. "CUSTOMER.CUST_NAME").
	 * Returns null if no name is set.
	 */
	public String getFieldName() {
		String fieldName = (String) params.get("NAME");
		//strip quotes
		if (fieldName != null && !fieldName.equals("") && fieldName.charAt(0) == '"') {
			// Only the leading quote is checked; the last character is dropped in any case, so
			// "\"A.B\"" becomes A.B.
			fieldName = fieldName.substring(1, fieldName.length() - 1);
		}

		return fieldName;
	}

	/**
	 * Retrieves string representation of this field.
	 * @param p A QueryParameter containing a value for the field represented by this object.  If null is passed
	 * an empty value is used.
	 */
	public String toString(QueryParameters p, String baseUrl, boolean makeLink, boolean includeParams) throws ContentException {
		Object fieldVal;
		String val;

		fieldVal = "";

		if (p != null) {
			// A null field name reaches getParameter; HashParameters passes it to Hashtable.get,
			// which throws NullPointerException.
			fieldVal = p.getParameter(getFieldName());
		}

		// A missing value renders as the DEFAULT param, or as "" when no default is set.
		if (fieldVal == null) {
			fieldVal = getDefault();
			if (fieldVal == null) {
				fieldVal = "";
			}
		}

		if (makeLink) {
			// makeLink URL-encodes the value so it can sit inside a URL query string.
			fieldVal = URLEncoder.encode(fieldVal.toString());
		}

		if (nextToken != null) {
			val = fieldVal.toString() + nextToken.toString(p, baseUrl, makeLink, includeParams);
		} else {
			val = fieldVal.toString();
		}

		return val;
	}

	/**
	 * Appends the string representation of this field.
	 * @param p A QueryParameter containing a value for the field represented by this object.  If null is passed
	 * an empty value is used.
	 */
	public void toString(StringBuffer data, QueryParameters p, String baseUrl, boolean makeLink, boolean includeParams) throws ContentException {
		Object fieldVal;

		fieldVal = "";

		if (p != null) {
			fieldVal = p.getParameter(getFieldName());
		}

		if (fieldVal == null) {
			fieldVal = getDefault();
			if (fieldVal == null) {
				fieldVal = "";
			}
		}

		if (makeLink) {
			fieldVal = URLEncoder.encode(fieldVal.toString());
		}

		data.append(fieldVal);

		if (nextToken != null) {
			nextToken.toString(data, p, baseUrl, makeLink, includeParams);
		}
	}

	/**
	 * Sets the default value to be used if necessary
	 * @param _default	Default value for the field
	 */
	public void setDefault(String _default) {
		// Stored as a DEFAULT param, so it also appears in toTextRepresentation.
		addParam("DEFAULT", _default);
	}

	/**
	 * Returns the default value of the field
	 */
	public String getDefault() {
		return (String) params.get("DEFAULT");
	}

	public String toTextRepresentation() {
		getFieldName();
		String retVal = "<#ACFIELD";

		// Attributes follow Hashtable key order, which is unspecified, so the rebuilt tag may list
		// them in any order.
		for (Enumeration keys = params.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			retVal += " " + key + "=\"" + params.get(key) + "\"";
		}

		retVal += "#>";
		if (nextToken != null) {
			retVal += nextToken.toTextRepresentation();
		}

		return retVal;
	}

	/**
	 * @see com.valneno.content.Token#attachFields(Vector)
	 */
	public void attachFields(Vector v) {
		// The name is added even when it is null.
		v.addElement(getFieldName());

		if (nextToken != null) {
			nextToken.attachFields(v);
		}

	}

}
