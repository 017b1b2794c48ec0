/*
 * Base for log destinations, each with a UID and a numeric level that callers compare against
 * message severity; subclasses supply open, close and write.
 */
package com.valneno.logging;

import java.io.Serializable;

public abstract class LogSubscriber implements Serializable {

  private String uid;
  protected int logLevel;

  public LogSubscriber(String uid) {
    this.uid = uid;
  }

  public String getUID() {
    return uid;
  }

  public void setLogLevel(int l) {
    logLevel = l;
  }

  public int getLogLevel() {
    return logLevel;
  }

  public abstract void open() throws LogException;

  public abstract void close() throws LogException;

  public abstract void write(LogMessage msg) throws LogException;

}
