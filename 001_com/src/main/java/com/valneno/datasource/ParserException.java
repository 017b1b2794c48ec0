package com.valneno.datasource;

/**
 * Exception thrown when unable to parse a string into a query.
 */
public class ParserException extends DataSourceException {

  static final long serialVersionUID = 5965816925336354006L;

  public ParserException(String desc) {
    // Both constructors report error code 3120.
    super(desc, 3120);
  }

  public ParserException(String desc, Exception ex) {
    super(desc, 3120, ex);
  }
}
