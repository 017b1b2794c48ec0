package com.valneno.content;

import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Enumeration;

/**
 * Formats a number field value at runtime.
 *
 */
public class NumberFieldToken extends FieldToken {

  static final long serialVersionUID = 1725914747492754324L;

  /**
   * Prefix added to field content
   */
  String prefix;

  /**
   * Suffix added to field content
   */
  String suffix;

  /**
   * maximum number of fraction digits; -1 for raw output
   */
  private int size = -1;

  /**
   * true to strip trailing zeros
   */
  boolean trim = false;

  /**
   * Each entry of the parsed tag goes through addParam, so PREFIX, SUFFIX, SIZE and TRIM take
   * effect. The values must be Strings.
   */
  public NumberFieldToken(TagToken fieldToken) {
    super(fieldToken);
    Enumeration enumer = fieldToken.params.keys();
    while(enumer.hasMoreElements()) {
      String str = (String)enumer.nextElement();
      addParam(str, (String)fieldToken.params.get(str));
    }
  }

  /**
   *  Constructs a new Number Field object with the given
   * parameters.
   *
   * @param fieldName The name of the field to use.
   */
  public NumberFieldToken(String fieldName) {
    this(fieldName, null, null, -1, false);
  }

  /**
   *  Constructs a new Number Field object with the given
   * parameters.
   *
   * @param fieldName The name of the field to use.
   * @param prefix    The prefix shown when outputting a field.
   * @param suffix    The suffix shown when outputting a field.
   */
  public NumberFieldToken(String fieldName, String prefix, String suffix) {
    this(fieldName, prefix, suffix, -1, false);
  }

  /**
   * Constructs a new Number Field Token
   *
   * @param fieldName Name of the field
   * @param prefix a prefix to print on output
   * @param suffix a suffix to print on output
   * @param size maximum number of digits to right of decimal
   * @param strip strip trailing zeros
   */
  public NumberFieldToken(String fieldName, String prefix, String suffix, int size, boolean strip) {
    addParam("NAME", fieldName);
    addParam("PREFIX", prefix);
    addParam("SUFFIX", suffix);
    // SIZE is kept only within 0 to 10. Otherwise it is null, addParam ignores it, and size stays
    // -1, which means raw output.
    addParam("SIZE", (size >= 0 && size <= 10) ?String.valueOf(size):null);
    addParam("TRIM", strip?"YES":null);
  }

  /**
   * Adds the parameter to the Tag and picks up the number
   * formatting options.
   *
   */
  public void addParam(String name, String value) {
    super.addParam(name,value);
    String trimmed = null;
    if(name != null && value != null) {
      if(name.equalsIgnoreCase("PREFIX")) {
      	// A quote is removed from each end independently: "\"$\"" gives "$", and "\"$" also gives
      	// "$".
      	prefix = value.substring(value.startsWith("\"")?1:0,value.endsWith("\"")?value.length() - 1:value.length());
      } if(name.equalsIgnoreCase("SUFFIX")) {
        suffix = value.substring(value.startsWith("\"")?1:0,value.endsWith("\"")?value.length() - 1:value.length());
      } if(name.equalsIgnoreCase("SIZE")) {
        trimmed = value.substring(value.startsWith("\"")?1:0,value.endsWith("\"")?value.length() - 1:value.length());
        // A non-numeric SIZE throws NumberFormatException from here.
        size = Integer.parseInt(trimmed);
      } else if(name.equalsIgnoreCase("TRIM")) {
        // Any value other than YES, in any case, clears trim.
        if(value.equalsIgnoreCase("YES"))
          trim = true;
        else
          trim = false;
      }
    }
  }

  /**
  * This method outputs this node to the given stringized
  * representation. Each node will understand how to properly
  * perform this action.
  */
  public String toString(QueryParameters options, String aUrl, boolean encode, boolean stripTags) throws ContentException {
    String result = "";
    if(options != null && options.getParameter(getFieldName()) != null) {
      // With size 2 and no trim, 3.14159 gives "3.14" and 3 gives "3.00"; with trim, 3 gives "3".
      // Grouping follows the default locale, for example "1,234.50".
      if(size > -1) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(size);
        nf.setMinimumFractionDigits(trim?0:size);
        result = (prefix == null?"":prefix) +
      	nf.format(options.getParameter(getFieldName())) +
            (suffix == null?"":suffix);
      } else { // raw output
        result = (prefix == null?"":prefix) +
      	options.getParameter(getFieldName()) +
            (suffix == null?"":suffix);
      }
    } else if(getDefault() != null) {
      result = getDefault();
    }
    // Encoding covers the prefix and suffix as well as the number.
    if(encode)
      result = URLEncoder.encode(result);
    // append next elements
    if(nextToken != null) {
      result += nextToken.toString(options, aUrl, encode, stripTags);
    }
    return result;
  }

  /**
  * This method outputs this node to the given stringized
  * representation. Each node will understand how to properly
  * perform this action.
  */
  public void toString(StringBuffer str, QueryParameters options, String aUrl, boolean encode, boolean stripTags) throws ContentException {
    String result = "";
    if(options != null && options.getParameter(getFieldName()) != null) {
      if(size > -1) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(size);
        nf.setMinimumFractionDigits(trim?0:size);
        result = (prefix == null?"":prefix) +
      	nf.format(options.getParameter(getFieldName())) +
            (suffix == null?"":suffix);
      } else { // raw output
        result = (prefix == null?"":prefix) +
      	options.getParameter(getFieldName()) +
            (suffix == null?"":suffix);
      }
    } else if(getDefault() != null) {
      result = getDefault();
    }
    if(encode) {
      result = URLEncoder.encode(result);
    }
    str.append(result);
    // append next elements
    if(nextToken != null) {
      nextToken.toString(str, options, aUrl, encode, stripTags);
    }
  }

  /**
   * Gives a string representation of this token; simply prepends the
   * current token information.
   *
   */
  public String getDebugStack() {
    String result = "Number: field = " + getParam("NAME") + "\n";
    if(nextToken != null)
      result += nextToken.getDebugStack();
    return result;
  }
}
