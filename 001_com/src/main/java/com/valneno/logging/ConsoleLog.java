/*
 * Log subscriber that prints each message's text form to standard output and flushes after every
 * line; open and close do nothing.
 */
package com.valneno.logging;

import java.io.PrintWriter;

public class ConsoleLog extends LogSubscriber {

  public ConsoleLog(String uid) {
    super(uid);
  }

  PrintWriter out = new PrintWriter(System.out);

  public void open() {
  }

  public void close() {
  }

  public void write(LogMessage m) throws LogException {
    out.println(m.toString());
    out.flush();
  }
}
