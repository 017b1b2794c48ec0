/*
 * Represents one test of a named string field against a stored value and decides it against a set
 * of query parameters. The String constructor splits a comma-separated value into a trimmed String
 * array for the four list comparators. It upper-cases the stored value when the comparator code
 * falls in a set range, and getStringValue joins an array back with commas. evaluate reads the
 * field's value from QueryParameters by fieldName and treats a null value as matching only the
 * null test. Otherwise it switches on the comparator code to a single String operation. The codes
 * are QueryElement's own, and comps lists the ones this class offers.
 */
package com.valneno.datasource;

import java.util.StringTokenizer;
import java.util.Vector;

public class StringQueryElement extends QueryElement {
	static final long serialVersionUID = 265917645561359287L;

    /**
     * Comparator names used by this class, the same codes as QueryElement's.
     */
    public final static int EQUALS_COMPARATOR = EQUALS;
    public final static int NOT_EQUALS_COMPARATOR = NOT_EQUAL;
    public final static int EQUALS_LIST_COMPARATOR = IS_ONE_OF;
    public final static int NOT_EQUALS_LIST_COMPARATOR = IS_NOT_ONE_OF;
    public final static int CONTAINS_COMPARATOR = CONTAINS;
    public final static int BEGINS_WITH_COMPARATOR = STARTS_WITH;
    public final static int ENDS_WITH_COMPARATOR = ENDS_WITH;
    public final static int GREATER_THAN_COMPARATOR = GREATER_THAN;
    public final static int LESS_THAN_COMPARATOR = LESS_THAN;
    public final static int GREATER_THAN_EQUALS_COMPARATOR = GREATER_OR_EQUAL;
    public final static int LESS_THAN_EQUALS_COMPARATOR = LESS_OR_EQUAL;
    public final static int NULL_COMPARATOR = IS_NULL;
    public final static int NOT_NULL_COMPARATOR = IS_NOT_NULL;
    public final static int EQUALS_IGNORE_CASE_COMPARATOR = EQUALS_NOCASE;
    public final static int NOT_EQUALS_IGNORE_CASE_COMPARATOR = NOT_EQUAL_NOCASE;
    public final static int EQUALS_LIST_IGNORE_CASE_COMPARATOR = IS_ONE_OF_NOCASE;
    public final static int NOT_EQUALS_LIST_IGNORE_CASE_COMPARATOR = IS_NOT_ONE_OF_NOCASE;
    public final static int CONTAINS_IGNORE_CASE_COMPARATOR = CONTAINS_NOCASE;
    public final static int BEGINS_WITH_IGNORE_CASE_COMPARATOR = STARTS_WITH_NOCASE;
    public final static int ENDS_WITH_IGNORE_CASE_COMPARATOR = ENDS_WITH_NOCASE;
    public final static int NOT_CONTAINS_IGNORE_CASE_COMPARATOR = DOES_NOT_CONTAIN_NOCASE;
    public final static int NOT_BEGINS_WITH_IGNORE_CASSE_COMPARATOR = DOES_NOT_START_WITH_NOCASE;
    public final static int NOT_ENDS_WITH_IGNORE_CASE_COMPARATOR = DOES_NOT_END_WITH_NOCASE;
    public final static int NOT_CONTAINS_COMPARATOR = DOES_NOT_CONTAIN;
    public final static int NOT_BEGINS_WITH_COMPARATOR = DOES_NOT_START_WITH;
    public final static int NOT_ENDS_WITH_COMPARATOR = DOES_NOT_END_WITH;

    /**
     * Each case-sensitive comparator is followed by its ignore-case partner where one exists, then
     * come the four orderings and the two null tests; getValidComparators hands out this same
     * array.
     */
    static int[] comps = {
        EQUALS_COMPARATOR,
        EQUALS_IGNORE_CASE_COMPARATOR,
        NOT_EQUALS_COMPARATOR,
        NOT_EQUALS_IGNORE_CASE_COMPARATOR,
        EQUALS_LIST_COMPARATOR,
        EQUALS_LIST_IGNORE_CASE_COMPARATOR,
        NOT_EQUALS_LIST_COMPARATOR,
        NOT_EQUALS_LIST_IGNORE_CASE_COMPARATOR,
        CONTAINS_COMPARATOR,
        CONTAINS_IGNORE_CASE_COMPARATOR,
        NOT_CONTAINS_COMPARATOR,
        NOT_CONTAINS_IGNORE_CASE_COMPARATOR,
        BEGINS_WITH_COMPARATOR,
        BEGINS_WITH_IGNORE_CASE_COMPARATOR,
        NOT_BEGINS_WITH_COMPARATOR,
        NOT_BEGINS_WITH_IGNORE_CASSE_COMPARATOR,
        ENDS_WITH_COMPARATOR,
        ENDS_WITH_IGNORE_CASE_COMPARATOR,
        NOT_ENDS_WITH_COMPARATOR,
        NOT_ENDS_WITH_IGNORE_CASE_COMPARATOR,
        GREATER_THAN_COMPARATOR,
        LESS_THAN_COMPARATOR,
        GREATER_THAN_EQUALS_COMPARATOR,
        LESS_THAN_EQUALS_COMPARATOR,
        NULL_COMPARATOR,
        NOT_NULL_COMPARATOR
    };
    

    public StringQueryElement() {
        super();
    }
    
    
    /**
     * Builds an element from one string, which for list comparators is replaced by a String array
     * and otherwise may be upper-cased, depending on the comparator code.
     */
    public StringQueryElement(String fieldName, int comparator, String valueString) {
        super(fieldName, comparator, valueString);
        
        if ((comparator == EQUALS_LIST_COMPARATOR) ||
            (comparator == NOT_EQUALS_LIST_COMPARATOR) ||
            (comparator == EQUALS_LIST_IGNORE_CASE_COMPARATOR) ||
            (comparator == NOT_EQUALS_LIST_IGNORE_CASE_COMPARATOR)) {
            
            Vector vector = new Vector();
            
            // StringTokenizer drops empty pieces, so "a,,b" yields two items and a string of only
            // commas yields an empty array.
            StringTokenizer tokenizer = new StringTokenizer(valueString, ",");
            String valItem = null;

            while (tokenizer.hasMoreTokens()) {
                valItem = tokenizer.nextToken();
                
                // Upper-cases the item only when the comparator's code lies between
                // EQUALS_IGNORE_CASE_COMPARATOR and ENDS_WITH_IGNORE_CASE_COMPARATOR inclusive;
                // the test is on numeric codes, so it depends on how QueryElement numbers them.
                if ((comparator >= EQUALS_IGNORE_CASE_COMPARATOR) && (comparator <= ENDS_WITH_IGNORE_CASE_COMPARATOR)) {
                    valItem = valItem.toUpperCase();
                }
                
                // Trimming comes after splitting, so "red, Green ,blue" becomes {"red", "Green",
                // "blue"}; spaces inside an item are kept.
                vector.addElement(valItem.trim());
            }
            
            // Replaces the raw string stored by the superclass with the array, so evaluate and
            // getStringValue find a String[] for these comparators.
            String[] valueArray = new String[vector.size()];
            vector.copyInto(valueArray);
            this.value = valueArray;
        } else {
            // For a single value the upper bound is NOT_ENDS_WITH_IGNORE_CASE_COMPARATOR; the
            // ignore-case cases in evaluate use equalsIgnoreCase or upper-case both sides, so this
            // step does not change their outcome, only the text getStringValue returns.
            if ((comparator >= EQUALS_IGNORE_CASE_COMPARATOR) && (comparator <= NOT_ENDS_WITH_IGNORE_CASE_COMPARATOR)) {
                this.value = ((String) this.value).toUpperCase();
            }
            
            return;
        }
    }
    

    /**
     * Takes an already split list and passes it to the superclass without the splitting, trimming
     * or upper-casing the String constructor does, so callers supply items exactly as evaluate
     * should compare them.
     */
    public StringQueryElement(String fieldName, int comparator, String[] valueStrings) {
        super(fieldName, comparator, valueStrings);
    }
    
    
    /**
     * Any comparator code with no case below yields false, since result starts false and nothing
     * sets it.
     */
    public boolean evaluate(QueryParameters queryParameters) {
        boolean result = false;
        // The parameter must be a String or null; any other type makes this cast throw
        // ClassCastException.
        String fieldValue = (String) queryParameters.getParameter(fieldName);
        String[] list = null;
        
        // A non-null field never satisfies NULL_COMPARATOR, as the switch has no case for it, and
        // a null field satisfies nothing else, NOT_NULL_COMPARATOR included.
        if (fieldValue != null) {
            switch (comparator) {
                case EQUALS_COMPARATOR:
                    result = (fieldValue.equals(value));
                    break;
                
                case NOT_EQUALS_COMPARATOR:
                    result = !(fieldValue.equals(value));
                    break;
                
                case EQUALS_LIST_COMPARATOR:
                    list = (String[]) value; 
                    
                    // The loop does not stop at the first match; the outcome is the same, and an
                    // empty list leaves the result false.
                    for (int i = 0; i < list.length; i++) {
                        if (list[i].equals(fieldValue)) {
                            result = true;
                        }
                    }
                    
                    break;
                
                case NOT_EQUALS_LIST_COMPARATOR:
                    // Starts true and turns false on any match, so an empty list makes every
                    // non-null value pass.
                    result = true;
                    list = (String[]) value; 
                    
                    for (int i = 0; i < list.length; i++) {
                        if (list[i].equals(fieldValue)) {
                            result = false;
                        }
                    }
                    
                    break;
                
                // An empty value string is found at index 0 of any field, so CONTAINS matches and
                // NOT_CONTAINS fails for it; startsWith and endsWith likewise hold for an empty
                // value.
                case CONTAINS_COMPARATOR:
                    if (fieldValue.indexOf((String) value) != -1) {
                        result = true;        
                    }

                    break;
                
                case NOT_CONTAINS_COMPARATOR:
                    if (fieldValue.indexOf((String) value) == -1) {
                        result = true;        
                    }

                    break;
                
                case BEGINS_WITH_COMPARATOR:
                    if (fieldValue.startsWith((String) value)) {
                        result = true;
                    }
                    
                    break;
                
                case NOT_BEGINS_WITH_COMPARATOR:
                    if (! fieldValue.startsWith((String) value)) {
                        result = true;
                    }
                    
                    break;
                
                case ENDS_WITH_COMPARATOR:
                    if (fieldValue.endsWith((String) value)) {
                        result = true;
                    }
                    
                    break;
                
                case NOT_ENDS_WITH_COMPARATOR:
                    if (! fieldValue.endsWith((String) value)) {
                        result = true;
                    }
                    
                    break;
                
                // Orderings use String.compareTo, which compares UTF-16 code units one by one, so
                // "10" is less than "9" and "Z" is less than "a".
                case GREATER_THAN_COMPARATOR:
                    result = (fieldValue.compareTo((String) value) > 0);
                    break;
                
                case LESS_THAN_COMPARATOR:
                    result = (fieldValue.compareTo((String) value) < 0);
                    break;
                
                case GREATER_THAN_EQUALS_COMPARATOR:
                    result = (fieldValue.compareTo((String) value) >= 0);
                    break;
                
                case LESS_THAN_EQUALS_COMPARATOR:
                    result = (fieldValue.compareTo((String) value) <= 0);
                    break;

                // Reached only with a non-null field, so it always holds here.
                case NOT_NULL_COMPARATOR:
                    result = true;
                    break;

                case EQUALS_IGNORE_CASE_COMPARATOR:
                    result = (fieldValue.equalsIgnoreCase((String) value));
                    break;
                
                case NOT_EQUALS_IGNORE_CASE_COMPARATOR:
                    result = !(fieldValue.equalsIgnoreCase((String) value));
                    break;
                
                case EQUALS_LIST_IGNORE_CASE_COMPARATOR:
                    list = (String[]) value; 
                    
                    for (int i = 0; i < list.length; i++) {
                        if (list[i].equalsIgnoreCase(fieldValue)) {
                            result = true;
                        }
                    }
                    
                    break;
                
                case NOT_EQUALS_LIST_IGNORE_CASE_COMPARATOR:
                    result = true;
                    list = (String[]) value; 
                    
                    for (int i = 0; i < list.length; i++) {
                        if (list[i].equalsIgnoreCase(fieldValue)) {
                            result = false;
                        }
                    }
                    
                    break;
                
                // Both sides are upper-cased at compare time, so the stored case does not matter:
                // "Hello World" against "lo w" becomes "HELLO WORLD" containing "LO W", which
                // holds.
                case CONTAINS_IGNORE_CASE_COMPARATOR:
                    if (fieldValue.toUpperCase().indexOf(((String) value).toUpperCase()) != -1) {
                        result = true;        
                    }

                    break;

                case NOT_CONTAINS_IGNORE_CASE_COMPARATOR:
                    if (fieldValue.toUpperCase().indexOf(((String) value).toUpperCase()) == -1) {
                        result = true;        
                    }

                    break;

                case BEGINS_WITH_IGNORE_CASE_COMPARATOR:
                    if (fieldValue.toUpperCase().startsWith(((String) value).toUpperCase())) {
                        result = true;        
                    }

                    break;

                case NOT_BEGINS_WITH_IGNORE_CASSE_COMPARATOR:
                    if (! fieldValue.toUpperCase().startsWith(((String) value).toUpperCase())) {
                        result = true;        
                    }

                    break;

                case ENDS_WITH_IGNORE_CASE_COMPARATOR:
                    if (fieldValue.toUpperCase().endsWith(((String) value).toUpperCase())) {
                        result = true;        
                    }

                    break;

                case NOT_ENDS_WITH_IGNORE_CASE_COMPARATOR:
                    if (! fieldValue.toUpperCase().endsWith(((String) value).toUpperCase())) {
                        result = true;        
                    }

                    break;

            }
        } else {
            if (comparator == NULL_COMPARATOR) {
                result = true;
            }
        }
        
        return result;
    }
 
    
    /**
     * Returns comps itself rather than a copy, so a caller that writes into the array changes it
     * for every later caller.
     */
    public static int[] getValidComparators() {
        return StringQueryElement.comps;
    }
    

    /**
     * Gives "" when value is unset, the string itself, or list items joined with bare commas, so
     * {"RED","BLUE"} gives "RED,BLUE" and an empty array gives ""; any other type of value makes
     * the cast throw ClassCastException.
     */
    public String getStringValue() {
        if (value == null) {
            return "";
        } else if (value instanceof String) {
            return (String) value;
        } else {
            String[] list = (String[]) value;
            StringBuffer strBuf = new StringBuffer();
            
            for (int i = 0; i < list.length; i++) {
                strBuf.append(list[i]);
                
                // Puts a comma between items only, none after the last.
                if (i < list.length - 1) {
                    strBuf.append(",");
                }
            }
            
            return strBuf.toString();
        }
    }
}
