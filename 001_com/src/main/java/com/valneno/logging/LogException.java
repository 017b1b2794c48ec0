/*
 * Logging failure that carries a text, a numeric code and the UID of the subscriber or source that
 * raised it, with an optional cause.
 */
package com.valneno.logging;

import com.valneno.common.ValnenoException;

public class LogException extends ValnenoException {
  private String uid;

  public LogException(String text, int code, String uid) {
    super(text, code);
    this.uid = uid;
  }

  public LogException(String text, int code, String uid, Throwable e) {
    super(text, code, e);
    this.uid = uid;
  }

  public String getUID() {
    return uid;
  }
}
