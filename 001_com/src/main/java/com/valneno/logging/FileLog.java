package com.valneno.logging;

import java.io.FileWriter;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.Calendar;

public class FileLog extends LogSubscriber {

  private String loggingDir;
  private String fileSep = System.getProperty("file.separator");
  private String lineSep = System.getProperty("line.separator");
  private transient String fwName; // The name of the instantiated filewriter
  private transient Writer out;
  private boolean enabled = true;
  NumberFormat nf;

  public FileLog(String uid) throws LogException {
    this(uid, ".");
  }

  /**
   * Initializes the FileLog with the given directory name.
   *
   * @param loggingDir
   *            The directory name to which we intend to write the log files.
   * @throws LogException
   */
  public FileLog(String uid, String loggingDir) throws LogException {
    super(uid);
    this.loggingDir = loggingDir;
    if (this.loggingDir == null) this.loggingDir = "."; // Default is current dir
    if (this.loggingDir.endsWith("/") || this.loggingDir.endsWith("\\"))
      this.loggingDir = this.loggingDir.substring(0, this.loggingDir.length() - 1);
    nf = NumberFormat.getInstance();
    nf.setMinimumIntegerDigits(2);
    // Check file status
    enforceFile();
  }

  public void open() throws LogException {
    // Check file status
    if (!enabled) fwName = null;
    enforceFile();
  }

  public void close() {
    this.enabled = false;
    if (out != null) {
      try {
        out.close();
      } catch (Exception e) {
        // Don't care
      }
    }
  }

  public void write(LogMessage m) throws LogException {
    enforceFile();
    if (m.getSeverity() > logLevel) return; // Don't write anything with too high
                                            // of logging level
    if (!enabled) return;
    try {
      out.write(m.toString() + lineSep);
      out.flush();
    } catch (Exception e) {
      enforceFile(); // Just in case
      throw new LogException("Unable to write (error): ", 5004, "FileLog", e);
    }
  }

  /**
   * Checks the status of the file and opens a new one if necessary (rollover to
   * new date). Uses the loggingDir (or "." if not set) and pre-pends the name
   * "Log." to the front. Uses the current date to append an extension to the
   * file... e.g. Log.20030401. It does not fall back to other directories if the
   * one we are trying to write in is not writeable. If the file cannot be opened,
   * logging is disabled and a LogException is thrown.
   *
   */
  private void enforceFile() throws LogException {
    Writer w = null;
    Calendar c = Calendar.getInstance();
    int year = c.get(c.YEAR);
    int month = c.get(c.MONTH) + 1;
    int day = c.get(c.DATE);
    String fname = loggingDir + fileSep + "Log." + year + nf.format(month) + nf.format(day);
    if (!fname.equals(fwName)) { // If we need to open a new file
      if (out != null) {
        try {
          out.close();
        } catch (Exception e) {
          // Don't care
        }
      }
      try {
        out = new FileWriter(fname, true); // Open the writer
        enabled = true;
        fwName = fname;
        write(new LogMessage(LogMessage.NOTIFY, "File Log " + fname + " opened.", "FILELOG"));
      } catch (Exception e) {
        enabled = false;
        throw new LogException("Unable to open file " + fname, 5003, "FileLog", e);
      }
    }
  }

  public static void main(String[] args) {
    try {
      FileLog fl = new FileLog("Hola!");
      fl.write(new LogMessage(LogMessage.NOTIFY, "Test Event 3", "FileLog.main"));
      fl.close();
    } catch (Throwable th) {
      th.printStackTrace();
    }
  }
}
