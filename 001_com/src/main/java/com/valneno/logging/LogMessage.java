package com.valneno.logging;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.util.Calendar;

public class LogMessage implements Serializable {
  static final long serialVersionUID = -2583671575590831475L;
  private short severity;
  private Throwable thr;
  private String event;
  private Calendar eventTime = Calendar.getInstance();
  private String creator;

  public static short CRITICAL = 0,
      ERROR = 1,
      NOTIFY = 2, // Information only
      DEBUG = 3, // Information for debugging only
      VERBOSE = 4;

  public static final String logLevels[] = { "*CRITICAL*", "ERROR     ", "NOTIFY    ", "DEBUG     ", "VERBOSE   " };

  public String getEvent() {
    return event;
  }

  public Calendar getEventTime() {
    return eventTime;
  }

  public short getSeverity() {
    return severity;
  }

  public String getCreator() {
    return creator;
  }

  /**
   * Returns true/false if we have a throwable
   * 
   */
  public boolean hasThrowable() {
    if (thr == null) return false;
    return true;
  }

  /**
   * Returns the throwable associated with the event
   */
  public Throwable getThrowable() {
    return thr;
  }

  /**
   * Creates an event with timestamp and whatnot
   * 
   * @param sev
   *          the severity constant to use
   * @param e
   *          the event
   */
  public LogMessage(short sev, String e, String c) {
    severity = sev;
    event = e;
    creator = c;
  }

  /**
   * Creates an event with timestamp and whatnot
   * 
   * @param sev
   *          the severity constant to use
   * @param e
   *          the event
   */
  public LogMessage(short sev, String e, String c, Throwable t) {
    severity = sev;
    event = e;
    creator = c;
    thr = t;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    NumberFormat nf = NumberFormat.getInstance();
    nf.setMinimumIntegerDigits(2);
    sb.append(nf.format(eventTime.get(Calendar.HOUR_OF_DAY))).append(":").append(nf.format(eventTime.get(Calendar.MINUTE)))
        .append(":").append(nf.format(eventTime.get(Calendar.SECOND))).append(".");
    nf.setMinimumIntegerDigits(3);
    sb.append(nf.format(eventTime.get(Calendar.MILLISECOND))).append(" ").append(logLevels[severity]).append(" ")
        .append(spaceout(creator, 10)).append(": ").append(event);
    if (thr != null) {
      StringWriter sw = new StringWriter();
      sb.append(System.getProperty("line.separator")).append("-- Exception Follows:").append(System.getProperty("line.separator"));
      thr.printStackTrace(new PrintWriter(sw));
      sb.append(sw.toString()).append("-- End of Exception");
    }
    return sb.toString();
  }

  public static String spaceout(String thr, int len) {
    String ret = thr;
    if (thr == null) return ret;
    for (int i = len; i > thr.length(); i--) {
      ret += " ";
    }
    return ret;
  }

  public static void main(String args[]) {
  }

}
