/*
 * Builds a condition on a numeric field from a boxed number, a primitive, an array of either, or
 * text, and evaluates it against a parameter set. Text is parsed with the shared NumberFormat, or,
 * for the list comparators, split on commas into Doubles. Primitive arrays are boxed into a Number
 * array that becomes the value. evaluate widens the parameter to a Double and compares it with the
 * stored value, or with each list member through matches, which widens that side too.
 */
package com.valneno.datasource;

import java.text.NumberFormat;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Specialized QueryElement for dealing with numeric values
 */
public class NumberQueryElement extends QueryElement {

  static final long serialVersionUID = 2705312705048137375L;

  static int[] comps;

  static {
    // Slot 0 is left at its default 0, which is EQUALS, so the table holds ten comparators and
    // none of the text-matching ones.
    comps = new int[10];
    comps[1] = NOT_EQUAL;
    comps[2] = IS_ONE_OF;
    comps[3] = IS_NOT_ONE_OF;
    comps[4] = GREATER_THAN;
    comps[5] = LESS_THAN;
    comps[6] = GREATER_OR_EQUAL;
    comps[7] = LESS_OR_EQUAL;
    comps[8] = IS_NULL;
    comps[9] = IS_NOT_NULL;
  }

  static NumberFormat nf = null;
  static {
    // The instance follows the default locale, so its decimal separator may differ between
    // machines; grouping is off so output has no separators, and the fraction limit keeps
    // formatting from rounding stored values.
    nf = NumberFormat.getInstance();
    nf.setMinimumFractionDigits(0);
    nf.setMaximumFractionDigits(Integer.MAX_VALUE);
    nf.setGroupingUsed(false);
  }

  /**
   * Default constructor created for serialization compatibility
   */
  public NumberQueryElement() {
  }

  public NumberQueryElement(String field, int comparator, Number number) {
    super(field, comparator, number);
  }

  public NumberQueryElement(String field, int comparator, String number) throws ParserException {
    // Only IS_NULL and IS_NOT_NULL keep the value set here; every other branch below replaces it.
    super(field, comparator, new Integer(1));
    if(comparator == IS_ONE_OF || comparator == IS_NOT_ONE_OF) {
      Vector vec = new Vector();
      // StringTokenizer skips empty tokens, so "1, 2.5,,3" gives the Doubles 1.0, 2.5 and 3.0, and
      // an empty string gives an empty array.
      StringTokenizer st = new StringTokenizer(number, ",");
      String tmp;
      while(st.hasMoreTokens()) {
        tmp = st.nextToken();
        try {
          vec.addElement(Double.valueOf(tmp.trim()));
        }
        catch(Exception ex) {
          throw new ParserException("Invalid number: "+tmp);
        }
      }
      Number[] vals = new Number[vec.size()];
      vec.copyInto(vals);
      value = vals;
    }
    else if(comparator == IS_NULL || comparator == IS_NOT_NULL) {
      // no value needed
    }
    else {
      // A comma is rejected up front because parse would otherwise stop at it and quietly keep
      // only the first number.
      if(number.indexOf(",") != -1) throw new ParserException("Expected single value but received a list: "+number);
      try {
        // parse returns a Long for integral text such as "42", so it is turned into the Double
        // 42.0; any failure, including null text, becomes a ParserException.
        value = nf.parse(number);
        if(value instanceof Double) return;
        value = new Double(((Number)value).doubleValue());
      }
      catch(Exception ex) {
        throw new ParserException("Invalid number: "+number);
      }
    }
  }
  public NumberQueryElement(String fieldName, int comparator, byte value) {
    super(fieldName, comparator, new Byte(value));
  }

  public NumberQueryElement(String fieldName, int comparator, double value) {
    super(fieldName, comparator, new Double(value));
  }

  public NumberQueryElement(String fieldName, int comparator, float value) {
    super(fieldName, comparator, new Float(value));
  }

  public NumberQueryElement(String fieldName, int comparator, int value) {
    super(fieldName, comparator, new Integer(value));
  }

  public NumberQueryElement(String fieldName, int comparator, long value) {
    super(fieldName, comparator, new Long(value));
  }

  public NumberQueryElement(String fieldName, int comparator, short value) {
    super(fieldName, comparator, new Short(value));
  }

  public NumberQueryElement(String fieldName, int comparator, Number[] values) {
    super(fieldName, comparator, values);
  }

  public NumberQueryElement(String fieldName, int comparator, byte[] values) {
    // The primitive array constructors box each element and set the fields directly rather than
    // through super.
    Byte[] vals = new Byte[values.length];
    for (int i = 0; i < values.length; i++)
      vals[i] = new Byte(values[i]);
    this.fieldName = fieldName;
    this.comparator = comparator;
    value = vals;
  }

  public NumberQueryElement(String fieldName, int comparator, double[] values) {
    Double[] vals = new Double[values.length];
    for (int i = 0; i < values.length; i++)
      vals[i] = new Double(values[i]);
    this.fieldName = fieldName;
    this.comparator = comparator;
    value = vals;
  }

  public NumberQueryElement(String fieldName, int comparator, float[] values) {
    Float[] vals = new Float[values.length];
    for (int i = 0; i < values.length; i++)
      vals[i] = new Float(values[i]);
    this.fieldName = fieldName;
    this.comparator = comparator;
    value = vals;
  }

  public NumberQueryElement(String fieldName, int comparator, int[] values) {
    Integer[] vals = new Integer[values.length];
    for (int i = 0; i < values.length; i++)
      vals[i] = new Integer(values[i]);
    this.fieldName = fieldName;
    this.comparator = comparator;
    value = vals;
  }

  public NumberQueryElement(String fieldName, int comparator, long[] values) {
    Long[] vals = new Long[values.length];
    for (int i = 0; i < values.length; i++)
      vals[i] = new Long(values[i]);
    this.fieldName = fieldName;
    this.comparator = comparator;
    value = vals;
  }

  public NumberQueryElement(String fieldName, int comparator, short[] values) {
    Short[] vals = new Short[values.length];
    for (int i = 0; i < values.length; i++)
      vals[i] = new Short(values[i]);
    this.fieldName = fieldName;
    this.comparator = comparator;
    value = vals;
  }

  /**
   * Implementation of the evaluate() method from super class
   *
   * @param data a QueryParameter implementation used to get values for this field
   * @return boolean result of evaluation
   */
  public boolean evaluate(QueryParameters data) {
    boolean val = false;
    Number comp = (Number)data.getParameter(fieldName);
    if(comp != null) {
      // Widening makes different boxed types comparable, since matches relies on Double.equals: an
      // Integer 5 parameter and a stored Long 5 both become 5.0 and match.
      if(!(comp instanceof Double)) comp = new Double(comp.doubleValue());
      switch (comparator) {
        // With a list value, EQUALS and NOT_EQUAL see a non-Number in matches, so EQUALS yields
        // false and NOT_EQUAL true.
        case EQUALS: val = matches(comp, value); break;
        case NOT_EQUAL: val = !matches(comp, value); break;
        case IS_ONE_OF:
          Number[] vals = (Number[])value;
          for(int i=0;i<vals.length;i++) {
            if(matches(comp, vals[i])) {
              val = true; break;
            }
          }
          break;
        case IS_NOT_ONE_OF:
          val=true;
          vals = (Number[])value;
          for(int i=0;i<vals.length;i++) {
            if(matches(comp, vals[i])) {
              val = false; break;
            }
          }
          break;
        // The range comparators cast value to Number, so they need a single stored number.
        case GREATER_THAN: if (comp.doubleValue() > ((Number)value).doubleValue()) val = true; break;
        case LESS_THAN: if (comp.doubleValue() < ((Number)value).doubleValue()) val = true; break;
        case GREATER_OR_EQUAL: if (comp.doubleValue() >= ((Number)value).doubleValue()) val = true; break;
        case LESS_OR_EQUAL: if (comp.doubleValue() <= ((Number)value).doubleValue()) val = true; break;
        case IS_NOT_NULL: val = true; break;
      }
    }
    else {
      // A missing parameter satisfies only IS_NULL; every other comparator, including NOT_EQUAL
      // and IS_NOT_ONE_OF, yields false.
      if(comparator == IS_NULL) val = true;
    }
    return val;
  }

  private static boolean matches(Number comp, Object v) {
    // Double.equals compares bit patterns, so 0.0 and -0.0 do not match while NaN matches NaN.
    return v instanceof Number && comp.equals(new Double(((Number)v).doubleValue()));
  }

  public static int[] getValidComparators() {
    return comps;
  }

  public String getStringValue() {
    if (value==null)
      return "";
    else if (value instanceof Number)
      return nf.format((Number)value);
    else {
      // Any non-Number value is taken as a list and joined with commas, so {1.0, 2.5} gives
      // "1,2.5".
      Number[] vals = (Number[]) value;
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < vals.length; i++) {
        buf.append(nf.format(vals[i]));
        if (i < vals.length - 1) buf.append(",");
      }
      return buf.toString();
    }
  }
}
