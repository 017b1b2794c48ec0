package com.valneno.content;

/**
 * Content error with code 8002. httpErrorCode is set only by the message constructor and stays 0
 * when built with a cause.
 */
public class PermanentContentException extends ContentException {
  int httpErrorCode;

  /**
   * Constructs a PermanentContentException with message and HTTP error code
   * @param message String
   * @param httpErrorCode int
   */
  public PermanentContentException(String message, int httpErrorCode) {
    super(message, 8002);
    this.httpErrorCode = httpErrorCode;
  }

  /**
   * Constructs a PermanentContentException with given cause
   * @param message String
   * @param cause Throwable
   */
  public PermanentContentException(String message, Throwable cause) {
    super(message, 8002, cause);
  }

  public int getHttpErrorCode() {
    return httpErrorCode;
  }
}
