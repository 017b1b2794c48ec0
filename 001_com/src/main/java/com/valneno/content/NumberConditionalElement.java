package com.valneno.content;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Represents a conditional element condition using
 * numbers.
 *
 */
public class NumberConditionalElement extends ConditionalElement {

  static final long serialVersionUID = 4852986129038919678L;

  /**
   * Shared formatter with no grouping and no forced fraction digits, so 1234.5 formats as
   * "1234.5". It follows the default locale's separators.
   */
  static NumberFormat nf = null;

  static {
    nf = NumberFormat.getInstance();
    nf.setMinimumFractionDigits(0);
    nf.setMaximumFractionDigits(Integer.MAX_VALUE);
    nf.setGroupingUsed(false);
  }

  public NumberConditionalElement() {
  }

  /**
  * Builds a condition to be applied to a field; returning no
  * data unless the condition is met.
  *
  * @param fieldname      Name of the field to check for content.
  * @param comparator     The comparator used to compare the content to the value.
  * @param aNumber        The number to compare to.
  */
  public NumberConditionalElement(String fieldname, int comparator, Number aNumber) {
    super(fieldname, comparator, aNumber);
  }

  /**
  * Builds a condition to be applied to a field; returning no
  * data unless the condition is met.
  *
  * @param fieldname      Name of the field to check for content.
  * @param comparator     The comparator used to compare the content to the value.
  * @param aValue         The number, formatted as a string to compare to.
  * @throws ParserException if the number could not be resolved
  * @throws ParseException if a list was given where a single value was expected
  */
  public NumberConditionalElement(String fieldname, int comparator, String aValue)
        throws ParseException, ParserException {

    // For comparators 11 and 12 the value stays Integer 1; evaluate does not read it for those.
    super(fieldname, comparator, new Integer(1));

    // IN and NOT IN take a comma-separated list parsed as Doubles. "1, 2.5" gives [1.0, 2.5];
    // empty items are skipped, so "1,,2" gives two values and "" gives an empty array.
    if(comparator == 2 || comparator == 3) {
      // create array
      Vector tmp = new Vector();
      StringTokenizer st = new StringTokenizer(aValue,",");
      String e;
      while(st.hasMoreTokens()) {
        e = st.nextToken();
        try {
          tmp.addElement(new Double(e.trim()));
        } catch(Exception exc) {
          throw new ParserException("Invalid number: " + e);
        }
      }
      Number[] ns = new Number[tmp.size()];
      tmp.copyInto(ns);
      value = ns;
    } else if((comparator == 11 || comparator == 12)) {
      // no value
    } else {
      // single value
      if(aValue.indexOf(",") != -1) {
        throw new ParseException("Expected single value but received a list: " + aValue, 0);
      }
      try {
        // NumberFormat.parse reads a leading number and may ignore trailing text, so "12abc"
        // yields 12. The result may be a Long or a Double.
        value = nf.parse(aValue);
      } catch(Exception exc) {
        throw new ParserException("Invalid number: " + aValue);
      }
    }
  }

  /**
   * Constructs a conditional with a single byte value
   */
  public NumberConditionalElement(String aFieldName, int aComparator, byte value) {
    super(aFieldName, aComparator, new Byte(value));
  }

  /**
   * Constructs a conditional with a single double value
   */
  public NumberConditionalElement(String aFieldName, int aComparator, double value) {
    super(aFieldName, aComparator, new Double(value));
  }

  /**
   * Constructs a conditional with a single float value
   */
  public NumberConditionalElement(String aFieldName, int aComparator, float value) {
    super(aFieldName, aComparator, new Float(value));
  }

  /**
   * Constructs a conditional with a single int value
   */
  public NumberConditionalElement(String aFieldName, int aComparator, int value) {
    super(aFieldName, aComparator, new Integer(value));
  }

  /**
   * Constructs a conditional with a single long value
   */
  public NumberConditionalElement(String aFieldName, int aComparator, long value) {
    super(aFieldName, aComparator, new Long(value));
  }

  /**
   * Constructs a conditional with a single short value
   */
  public NumberConditionalElement(String aFieldName, int aComparator, short value) {
    super(aFieldName, aComparator, new Short(value));
  }

  /**
   * Construct a Conditional with a list of numbers as this
   * condition's value set
   *
   */
  public NumberConditionalElement(String aFieldName, int aComparator, Number[] u) {
    super(aFieldName, aComparator, u);
  }

  /**
   * Constructs a Conditional w/ a list of bytes as the value set
   */
  public NumberConditionalElement(String aFieldName, int aComparator, byte[] value) {
    // The array constructors set fieldName, comparator and value directly, storing boxed copies of
    // each element.
    Byte[] bs = new Byte[value.length];
    for(int i = 0; i < value.length; i++) {
      bs[i] = new Byte(value[i]);
    }
    fieldName = aFieldName;
    comparator = aComparator;
    this.value = bs;
  }

  /**
   * Constructs a Conditional w/ a list of doubles as the value set
   */
  public NumberConditionalElement(String aFieldName, int aComparator, double[] value) {
    Double[] bs = new Double[value.length];
    for(int i = 0; i < value.length; i++) {
      bs[i] = new Double(value[i]);
    }
    fieldName = aFieldName;
    comparator = aComparator;
    this.value = bs;
  }

  /**
   * Constructs a Conditional w/ a list of floats as the value set
   */
  public NumberConditionalElement(String aFieldName, int aComparator, float[] value) {
    Float[] bs = new Float[value.length];
    for(int i = 0; i < value.length; i++) {
      bs[i] = new Float(value[i]);
    }
    fieldName = aFieldName;
    comparator = aComparator;
    this.value = bs;
  }

  /**
   * Constructs a Conditional w/ a list of ints as the value set
   */
  public NumberConditionalElement(String aFieldName, int aComparator, int[] value) {
    Integer[] bs = new Integer[value.length];
    for(int i = 0; i < value.length; i++) {
      bs[i] = new Integer(value[i]);
    }
    fieldName = aFieldName;
    comparator = aComparator;
    this.value = bs;
  }

  /**
   * Constructs a Conditional w/ a list of longs as the value set
   */
  public NumberConditionalElement(String aFieldName, int aComparator, long[] value) {
    Long[] bs = new Long[value.length];
    for(int i = 0; i < value.length; i++) {
      bs[i] = new Long(value[i]);
    }
    fieldName = aFieldName;
    comparator = aComparator;
    this.value = bs;
  }

  /**
   * Constructs a Conditional w/ a list of shorts as the value set
   */
  public NumberConditionalElement(String aFieldName, int aComparator, short[] value) {
    Short[] bs = new Short[value.length];
    for(int i = 0; i < value.length; i++) {
      bs[i] = new Short(value[i]);
    }
    fieldName = aFieldName;
    comparator = aComparator;
    this.value = bs;
  }

  /**
   * The field value must be a Number, or the cast throws. A missing value satisfies only
   * comparator 11, so != and NOT IN are false for it.
   */
  public boolean evaluate(QueryParameters queryData) {
    boolean result = false;
    Number obj = (Number)queryData.getParameter(fieldName);

    if(obj == null) {
      if(comparator == 11) // a missing value only satisfies IS NULL
        return true;
      else
        return false;
    }
    // Both sides are compared as Double, so Integer 5 equals Long 5. Double.equals treats NaN as
    // equal to NaN and 0.0 as unequal to -0.0.
    Number testValue = new Double(obj.doubleValue());

    // Comparators 0, 1 and 7 to 10 need a single Number value; 2 and 3 need a Number[]. Any other
    // shape throws ClassCastException.
    switch(comparator) {
      case 0:
      result = testValue.equals(new Double(((Number)value).doubleValue()));
      break;
      case 1:
      result = (!testValue.equals(new Double(((Number)value).doubleValue())));
      break;
      case 2:
      Number[] handlers = (Number[])value;
      for(int i = 0; i < handlers.length; i++) {
        if(new Double(handlers[i].doubleValue()).equals(testValue)) {
          result = true;
        }
      }
      break;
      case 3:
      result = true;
      handlers = (Number[])value;
      for(int i = 0; i < handlers.length; i++) {
        if(new Double(handlers[i].doubleValue()).equals(testValue)) {
          result = false;
        }
      }
      break;
      case 7:
      // Relational tests use primitive doubles, so a NaN on either side makes them false.
      if(testValue.doubleValue() > (((Number)value).doubleValue())) {
        result = true;
      }
      break;
      case 8:
      if(testValue.doubleValue() < (((Number)value).doubleValue())) {
        result = true;
      }
      break;
      case 9:
      if(testValue.doubleValue() >= (((Number)value).doubleValue())) {
        result = true;
      }
      break;
      case 10:
      if(testValue.doubleValue() <= (((Number)value).doubleValue())) {
        result = true;
      }
      break;
      case 12:
        // we actually have data for this field
        result = true;
      break;
      // Unknown comparators, and 11 when a value is present, evaluate to false.
      default:
      break;
    }

    return result;
  }

  public int[] getValidComparators() {
    return comps;
  }

  /**
   * Returns "" for null, and joins lists with "," and no spaces: [1, 2.5] gives "1,2.5". At most
   * three fraction digits are kept, so 1.23456 gives "1.235".
   */
  public String getStringValue() {
    if(value == null) {
      return "";
    }
    if(value instanceof Number) {
     return nf.format((Number)value);
    }
    Number[] values = (Number[])value;
    StringBuffer sb = new StringBuffer();
    for(int i = 0; i < values.length; i++) {
      sb.append(nf.format(values[i]));
      if(i < values.length - 1)
       sb.append(",");
    }
    return sb.toString();
  }

  /**
  * Converts this condition to a string representation.
  */
  public String toString() {
    // IN and NOT IN read the first element unconditionally, so they need at least one value here.
    // Items are joined with ", ".
    StringBuffer sb = new StringBuffer();
    sb.append(this.getField());
    switch(this.getComparator()) {
      case 0:
      sb.append(" = ").append(nf.format(((Number)this.getValue())));
      break;
      case 1:
      sb.append(" != ").append(nf.format(((Number)this.getValue())));
      break;
      case 2:
      Number[] handlers = (Number[])this.getValue();
      sb.append(" IN (");
      sb.append(nf.format(handlers[0]));
      for(int i = 1; i < handlers.length; i++) {
        sb.append(", ").append(nf.format(handlers[i]));
      }
      sb.append(")");
      break;
      case 3:
      handlers = (Number[])this.getValue();
      sb.append(" NOT IN (");
      sb.append(nf.format(handlers[0]));
      for(int i = 1; i < handlers.length; i++) {
        sb.append(", ").append(nf.format(handlers[i]));
      }
      sb.append(")");
      break;
      case 7:
      sb.append(" > ").append(nf.format(((Number)this.getValue())));
      break;
      case 8:
      sb.append(" < ").append(nf.format(((Number)this.getValue())));
      break;
      case 9:
      sb.append(" >= ").append(nf.format(((Number)this.getValue())));
      break;
      case 10:
      sb.append(" <= ").append(nf.format(((Number)this.getValue())));
      break;
      case 11:
      sb.append(" IS NULL");
      break;
      case 12:
      sb.append(" IS NOT NULL");
      break;
      default:
      break;
    }
    return sb.toString();
  }

  /**
   * Comparator codes this class handles; 4 to 6 are not among them.
   */
  static int[] comps = new int[] { 0, 1, 2, 3, 7, 8, 9, 10, 11, 12 };

}
