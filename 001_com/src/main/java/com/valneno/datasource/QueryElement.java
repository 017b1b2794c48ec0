package com.valneno.datasource;

/**
 * A query element represents a single field/comparator/value condition
 * of a query. Subclasses handle the specific value types and implement
 * the evaluation of the condition against given parameters.
 */
public abstract class QueryElement implements Queryable {


  /**
   * Fixed stream ID shared by serialized subclasses.
   */
  static final long serialVersionUID = 691053601123389759L;

  protected String fieldName;
  protected int comparator= EQUALS;
  protected Object value;

  /**
   * Comparators for string values. Subclasses hide this field and the static getter with their own
   * lists.
   */
  static int[] comps;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int EQUALS = 0;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int NOT_EQUAL = 1;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int IS_ONE_OF = 2;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int IS_NOT_ONE_OF = 3;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int CONTAINS = 4;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int STARTS_WITH = 5;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int ENDS_WITH = 6;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int GREATER_THAN = 7;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int LESS_THAN = 8;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int GREATER_OR_EQUAL = 9;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int LESS_OR_EQUAL = 10;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int IS_NULL = 11;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int IS_NOT_NULL = 12;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int EQUALS_NOCASE = 13;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int NOT_EQUAL_NOCASE = 14;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int IS_ONE_OF_NOCASE = 15;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int IS_NOT_ONE_OF_NOCASE = 16;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int CONTAINS_NOCASE = 17;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int STARTS_WITH_NOCASE = 18;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int ENDS_WITH_NOCASE = 19;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int DOES_NOT_CONTAIN_NOCASE = 20;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int DOES_NOT_START_WITH_NOCASE = 21;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int DOES_NOT_END_WITH_NOCASE = 22;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int DOES_NOT_CONTAIN = 23;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int DOES_NOT_START_WITH = 24;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int DOES_NOT_END_WITH = 25;

  static {
    // Slot 0 stays 0, which is EQUALS.
    comps = new int[12];
    comps[1] = NOT_EQUAL;
    comps[2] = IS_ONE_OF;
    comps[3] = IS_NOT_ONE_OF;
    comps[4] = CONTAINS;
    comps[5] = DOES_NOT_CONTAIN;
    comps[6] = STARTS_WITH;
    comps[7] = DOES_NOT_START_WITH;
    comps[8] = ENDS_WITH;
    comps[9] = DOES_NOT_END_WITH;
    comps[10] = IS_NULL;
    comps[11] = IS_NOT_NULL;
  }

  /**
   * Default constructor created for serialization compatibility
   */
  public QueryElement() {
  }

  /**
   * The value is stored as given; subclasses decide its runtime type.
   */
  public QueryElement(String field, int comparator, Object value) {
    this.fieldName = field;
    this.comparator = comparator;
    this.value = value;
  }

  public String getField() { return fieldName; }

  public int getComparator() { return comparator; }

  public Object getValue() { return value; }

  public abstract boolean evaluate(QueryParameters data);

  /**
   * Returns a text representation of the value.
   *
   * @return String usable for GUI's, parsing checks and such
   */
  public abstract String getStringValue();

  /**
   * Static, so it is resolved by the class named at the call and not by an instance's runtime
   * type.
   */
  public static int[] getValidComparators() {
    return comps;
  }

  /**
   * Returns the valid comparator IDs for a Field data type
   */
  public static int[] getValidComparators(int dataType) {
    // RAW and unknown types fall back to the string comparators.
    if(dataType == Field.STRING) {
      return StringQueryElement.getValidComparators();
    }
    else if(dataType == Field.NUMBER) {
      return NumberQueryElement.getValidComparators();
    }
    else if(dataType == Field.DATE) {
      return DateQueryElement.getValidComparators();
    }
    else {
      return StringQueryElement.getValidComparators();
    }
  }
}
