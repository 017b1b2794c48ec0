package com.valneno.content;

import com.valneno.common.ValnenoException;

/**
 * Exception thrown whenever a problem occurs parsing the message body.
 *
 */
public class ParserException extends ValnenoException {

  static final long serialVersionUID = 4836829193663842089L;

  /**
   * Constructs a new Parser Exception
   */
  public ParserException(String message) {
    // Every parser error carries code 3120; the other constructor also keeps the cause.
    super(message, 3120);
  }

  /**
   * Constructs a new Parser Exception with the given cause
   */
  public ParserException(String message, Throwable parent) {
    super(message, 3120,parent);
  }
}
