package com.valneno.datasource;

/**
 * Exception thrown when an error occurs while processing a query.
 */
public class QueryException extends Exception {


  /**
   * Fixed stream ID.
   */
  static final long serialVersionUID = -8640734021946580341L;

  /**
   * Leaves the message null.
   */
  public QueryException() {
  }

  public QueryException(String s) {
    super(s);
  }
}
