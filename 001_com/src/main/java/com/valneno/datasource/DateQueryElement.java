package com.valneno.datasource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Specialized QueryElement for dealing with Date/Time values
 */
public class DateQueryElement extends QueryElement {

  /**
   * Fixed stream ID, so changing fields needs care to keep older serialized elements readable.
   */
  static final long serialVersionUID = 7284011329520489441L;

  public static String INTERNAL_FORMAT = "yyyy-MM-dd HH:mm:ss";

  /**
   * Slot 0 is never assigned and stays 0, which is EQUALS, so the list opens with EQUALS followed
   * by the ordered comparators.
   */
  static int[] comps;
  private static SimpleDateFormat sdf = null;

  static {
    // One formatter is shared by every instance. Values are rendered and read as e.g. "2024-03-05
    // 14:07:09", interpreted in the JVM's default zone.
    sdf = new SimpleDateFormat(INTERNAL_FORMAT);
    sdf.setTimeZone(TimeZone.getDefault());
    comps = new int[8];
    comps[1] = NOT_EQUAL;
    comps[2] = GREATER_THAN;
    comps[3] = LESS_THAN;
    comps[4] = GREATER_OR_EQUAL;
    comps[5] = LESS_OR_EQUAL;
    comps[6] = IS_NULL;
    comps[7] = IS_NOT_NULL;
  }

  /**
   * Default constructor created for serialization compatibility
   */
  public DateQueryElement() {
  }

  public DateQueryElement(String field, int comparator, Date value) {
    super(field, comparator, value);
  }

  public DateQueryElement(String field, int comparator, String value) throws ParserException {
    try {
      fieldName = field;
      this.comparator = comparator;
      if (value == null) return;

      // the null/not-null comparators take no date
      if (!(comparator == IS_NULL || comparator == IS_NOT_NULL)) {
        this.value = sdf.parse(value);
      }
    }
    catch(ParseException ex) {
      throw new ParserException("Unable to parse date", ex);
    }
  }

  public DateQueryElement(String fieldName, int comparator, long value) {
    super(fieldName, comparator, new Date(value));
  }

  /**
   * Implementation of the evaluate() method from super class
   *
   * @param data a QueryParameter implementation used to get values for this field
   * @return boolean result of evaluation
   */
  public boolean evaluate(QueryParameters data) {
    // Returns false if no branch below matches, including comparators this type does not list.
    boolean val = false;
    Date comp = (Date)data.getParameter(fieldName);
    Date baseV = (Date)value;
    // The null/not-null comparators test the parameter; with a null stored date every other
    // comparator yields false.
    if (comparator == IS_NULL) return comp == null;
    if (comparator == IS_NOT_NULL) return comp != null;
    if (comp == null && comparator != NOT_EQUAL) return false;
    if(baseV != null) {

      switch (comparator) {
        case EQUALS: val = baseV.equals(comp); break;
        case NOT_EQUAL: val = !baseV.equals(comp); break;
        // The stored value is the bound and the parameter the field value, so "field > bound" is
        // written as bound.before(field).
        case GREATER_THAN: val = baseV.before(comp); break;
        case LESS_THAN: val = baseV.after(comp); break;
        case GREATER_OR_EQUAL: val = baseV.before(comp) || baseV.equals(comp); break;
        case LESS_OR_EQUAL: val = baseV.after(comp) || baseV.equals(comp); break;
        case IS_NOT_NULL: val = true; break;
      }
    }
    else {
      if(comparator == IS_NULL) val = true;
    }
    return val;
  }


  /**
   * Returns a String holding a SQL-querysafe single quoted date/time
   *
   * @param date Date
   * @return String sqlized date
   */
  public static String sqlize(Date date) {
    if (date == null || date.equals("null"))
      return "null";
    // The internal format has no quote characters, but any that appeared would be doubled to stay
    // inside the SQL literal.
    String tmp = sdf.format(date);
    StringBuffer buf = new StringBuffer();
    buf.append("'");
    for (int i = 0; i < tmp.length(); i++) {
      char c = tmp.charAt(i);
      buf.append(c);
      if (c == '\'') buf.append('\'');
    }
    buf.append("'");
    return buf.toString();
  }

  public static int[] getValidComparators() {
    return comps;
  }

  public String getStringValue() {
    // Uses the same format as sqlize, without the quotes.
    if (value != null)
      return sdf.format((Date)value);
    return "";
  }

  public static void main(String[] args) {
    try {
      DateQueryElement sqe = new DateQueryElement("X", EQUALS, sdf.format(new Date()));
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

}
