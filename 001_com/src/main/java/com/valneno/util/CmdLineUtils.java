/*
 * Console prompting and file copying helpers, all static. Each prompt prints a message, often with
 * the default in brackets, reads one line from the given BufferedReader and maps a blank reply to
 * the default. Read errors are ignored, and end of input stops any re-prompt loop. getInteger and
 * getDirectory build on getNumber, getString and getBoolean, and copyTree recurses through
 * copyFile.
 */
package com.valneno.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class CmdLineUtils {

  static String fileSep = System.getProperty("file.separator");
  public static final int BLOCK_SIZE = 1024 * 64;  //64K
  public static final String FORMAT = "yyyy/MM/dd HH:mm";

  
  public CmdLineUtils() {
  }


  static public void getAnyKey(String msg, BufferedReader in) {
    System.out.print(msg);
    try {
      in.readLine();
    } catch (IOException e) {
    }
  }


  /**
   * Repeats until the answer is acceptable: a lone hyphen means null, a blank reply takes
   * defaultValue, and anything else is trimmed. Null is rejected unless bNullAllowed, but at end
   * of input the loop ends and null can still come back.
   */
  static public String getString(String msg, String defaultValue, 
      boolean bNullAllowed, BufferedReader in) {

    String resp = null;
    String ret = null;

    do {

     System.out.print(msg);
     if (defaultValue != null) System.out.print(" [" + defaultValue + "] ");
     System.out.print("> ");

     try {
       resp = in.readLine();
     } catch (Exception e) { }

     if (resp != null && resp.equals("-")) {
       ret = null;
     } else if (resp == null || resp.trim().length() == 0) {
       ret = defaultValue;
     } else {
       ret = resp.trim();
     }

     if (ret == null && !bNullAllowed)
       System.out.println("** You may not leave this line blank.");

   } while (ret == null && !bNullAllowed && resp != null);

   return ret;
  }


  static public String getParagraph(String msg, BufferedReader in) throws IOException {

      StringBuffer buff = new StringBuffer();
      String line = "";

      System.out.println(msg + " -- '.' on a line by itself to end.");
      while (line != null && !line.equals(".")) {
         line = in.readLine();
         if (line != null && !line.equals(".")) buff.append(line).append("\n");
      }
      return buff.toString();
  }


  /**
   * Asks once with no retry; a blank reply or end of input gives defaultValue, and any other reply
   * is true only when it starts with y or Y, so yes is true and no or x is false.
   */
  static public boolean getBoolean(String msg, boolean defaultValue,
      BufferedReader in) {

    boolean ret = defaultValue;
    String resp = null;

     System.out.print(msg);

     if (defaultValue)  //default to true
       System.out.print(" [Y/n] ?");
     else
       System.out.print(" [y/N] ?");

     try {
       resp = in.readLine();
     } catch (Exception e) { }

     if (resp == null || resp.trim().length() == 0)
       ret = defaultValue;
     else
       ret = (resp.startsWith("y") || resp.startsWith("Y"));

    return ret;
  }


  /**
   * A null from getNumber becomes -1, so the caller sees -1 both for no answer and for a typed -1.
   */
  static public int getInteger(String msg, String defaultValue,
      boolean bNullAllowed, BufferedReader in) {

      String result = getNumber(msg, defaultValue, bNullAllowed, in);

        int ret = -1;
        if (result != null) {
            ret = Integer.parseInt(result);
        }
        return ret;
  }


  /**
   * The answer is returned as the text of the parsed int, so 007 with spaces comes back as 7. A
   * blank reply with a null default fails to parse and is reported as invalid; the loop re-asks
   * only while the result is null, null is not allowed and input remains.
   */
  static public String getNumber(String msg, String defaultValue,
      boolean bNullAllowed, BufferedReader in) {

    String ret = null;
    String resp = null;
    String submit = null;

    do {   //ask for a valid response

        System.out.print(msg);
        if (defaultValue != null)
            System.out.print(" [" + defaultValue + "] ");
        System.out.print("> ");

        try {
            resp = in.readLine();
        } catch (Exception e) { }

        if (resp == null || resp.trim().length() == 0)
            submit = defaultValue;
        else
            submit = resp.trim();

        try {
            ret = new StringBuffer().append(Integer.parseInt(submit)).toString();
        } catch (Throwable e) {
            System.out.println("*** You must enter a valid integer.");
            ret = null;
        } //catch

    } while (ret == null && !bNullAllowed && resp != null);

    return ret;
  }

  
  /**
   * Parses one comma-separated line, e.g. 3, 10,4 into {3, 10, 4}, trimming each piece; a bad
   * piece prints a message and re-asks. An empty line returns null when bNullAllowed and is
   * otherwise rejected, and end of input breaks out and returns nums as last set.
   */
  static public int [] getNumbers(String msg, boolean bNullAllowed, BufferedReader in) {

    //try to parse and break up a comma-separated string of integers
    String ret = null;
    int [] nums = null;
    StringTokenizer t;

    while ( true ) {   //ask for a valid response

        System.out.print(msg);
        System.out.print("> ");

        try {
            ret = in.readLine();
        } catch (Exception e) { }


        try {
            if (ret == null) break;   //end of input
            t = new StringTokenizer(ret, ",");
            if (t.countTokens() > 0) {
                nums = new int[t.countTokens()];
            } else {
                if (bNullAllowed) {
                    break;   //return no numbers
                } else {
                    throw new NumberFormatException();
                }
            }

            int ctr = 0;
            while (t.hasMoreTokens()) {
                nums[ctr++] = Integer.parseInt(t.nextToken().trim());
            }
            break;
        } catch (NumberFormatException e) {
            System.out.println("*** You must enter valid integers.");
        } //catch
    } //while

    return nums;
  }


  /**
   * Loops through getString until a usable directory is given; when bRequired is false a blank or
   * hyphen answer returns null at once. A missing directory is created with mkdirs, without asking
   * when bMustExist is set, otherwise only after a yes and only if it then exists.
   */
  static public String getDirectory(String msg, String defaultDir,
    boolean bRequired,
    boolean bMustExist,
    BufferedReader in) {
  
    boolean bDirectoryOK = false;
    String dir = "";

    do {
        
        dir = getString(msg, defaultDir, !bRequired, in);
        if (dir != null) {
            File f = new File(dir);
            if (!f.exists()) {
                if (bMustExist) {
                    f.mkdirs();
                    bDirectoryOK = true;
                } else {
                    if (getBoolean("Directory doesn't exist, create it", true, in)) {
                        f.mkdirs();
                        if (!f.exists()) {
                            System.out.println("*** unable to create directory!");
                            bDirectoryOK = false;
                        } else {
                            bDirectoryOK = true;
                        }
                    } else {
                        bDirectoryOK = false;
                    }
                } 
            } else {
                bDirectoryOK = true;
            }
        }
        
        if (!bDirectoryOK && bRequired) {
            System.out.println("*** You MUST enter a valid directory!");
        }
    } while (!bDirectoryOK && bRequired);

    return dir;
  }


  /**
   * Lists choices by zero-based index, starring defaultChoice, plus an extra index choices.length
   * meaning null when bNullAllowed, which returns -1. With three choices and nulls allowed, 3
   * gives -1 and 4 re-asks.
   */
  static public int getChoice(String msg, String choices[], int defaultChoice,
      boolean bNullAllowed, BufferedReader in) {

    String resp = null;
    boolean bError;
    int choice = -1;

    while ( true ) {   //ask for a valid response

      System.out.println(msg + ":\n");

      for (int i=0; i<choices.length; i++) {
        System.out.println((i == defaultChoice? "* (":"  (") + i + ") " +
            choices[i]);
      }

      if (bNullAllowed)  //choices are zero-based
        System.out.println("  (" + choices.length + ") null");

      System.out.print("\nChoose one > ");

      bError = false;
      try {
        resp = in.readLine();
      } catch (Exception e) { }

      // A blank reply becomes the default choice's text, which normally fails to parse, so the
      // catch below returns defaultChoice; with no default, a blank or non-numeric reply re-asks.
      if (resp == null || resp.trim().length() == 0)
        resp = defaultChoice >= 0 ? choices[defaultChoice] : "";
      else
        resp = resp.trim();

      try {
        int asking = Integer.parseInt(resp);
        if (asking >= choices.length + (bNullAllowed? 1:0) || asking < 0)
          bError = true;
        if (asking < choices.length)
          choice = asking;
        else
          choice = -1;
      } catch (Throwable e) {
        if (defaultChoice < 0) {
          System.out.println("*** You must enter a valid choice.");
          bError = true;
        } else {
          choice = defaultChoice;
        }
      }

      if (!bError) break;

    }

    return choice;
  }


  static public void copyFile(String src, String dest) {
    copyFile(new File(src), dest);
  }


  /**
   * Copies in 64K blocks; a missing source is skipped without output, and any failure prints the
   * stack trace, closes both streams and deletes the destination file.
   */
  static public void copyFile(File src, String destName) {

    if (!src.exists())
      return;
    byte[] buff = new byte[BLOCK_SIZE];
    InputStream in = null;
    OutputStream out = null;
    int amt;

    try {
      in = new FileInputStream(src);
      out = new FileOutputStream(destName);
      do {
        amt = in.read(buff);
        if (amt >= 0 && amt <= BLOCK_SIZE) out.write(buff, 0, amt);
      } while (amt == BLOCK_SIZE);
      if (in != null) in.close();
      if (out != null) out.close();
      return;
    } catch (Throwable t) {
      t.printStackTrace();
      try { if (in != null) in.close(); } catch (IOException e) { }
      try { if (out != null) out.close(); } catch (IOException e) { }
    }
    //error
    File delete = new File(destName);
    delete.delete();
  }


  /**
   * A plain file is copied straight to destDir used as a file name; a directory gets destDir
   * created and each entry copied recursively, joined with the platform separator.
   */
  static public void copyTree(String dir, String destDir) {

      File startPoint = new File(dir);
      if (!startPoint.isDirectory()) {
        copyFile(startPoint, destDir);
        return;
      }
      File destDirFile = new File(destDir);
      if (!destDirFile.exists()) {
        destDirFile.mkdirs();
      }

      String [] fileList = startPoint.list();

      for (int i=0; i<fileList.length; i++) {
        copyTree(dir + fileSep + fileList[i], destDir + fileSep + fileList[i]);
      }
  }


  /**
   * Reads a date in FORMAT, a four-digit year, month and day, then 24-hour time. A hyphen gives
   * null, blank gives defaultValue, and a reply that fails to parse re-asks even when null is
   * allowed, until input ends.
   */
  static public Calendar getCalendar(String msg, Calendar defaultValue,
    boolean bNullAllowed, BufferedReader in) {
    
    DateFormat parser = new SimpleDateFormat(FORMAT);

    ParsePosition pos = new ParsePosition(0);

    Calendar ret = null;
    Date defDate = null;
    if (defaultValue != null) defDate = defaultValue.getTime();
    String resp = null;
    Date response = null;
    boolean bBadDate = false;

    do {
      bBadDate = false;
      System.out.print(msg);
      if (defaultValue != null) System.out.print(" [" + parser.format(defDate) + "] ");
      System.out.print("> ");

      try {
        resp = in.readLine();
      } catch (Exception e) {
      }

      if (resp != null && resp.equals("-")) {
        ret = null;
      } else if (resp == null || resp.trim().length() == 0) {
        ret = defaultValue;
      } else {
        try {
            response = parser.parse(resp.trim());
            ret = Calendar.getInstance();
            ret.setTime(response);
        } catch (Exception e) {
            System.out.println("** Please enter the date as " + FORMAT + ".");
            bBadDate = true;
        }
      }
      if (ret == null && !bNullAllowed && !bBadDate) {
        System.out.println("** You may not leave this line blank.");
      }
    } while (((ret == null && !bNullAllowed) || bBadDate) && resp != null);

   return ret;
  }
  
  
  /**
   * Blocks until a line is entered, ignoring its content and any read error.
   */
  public static void getMorePrompt(BufferedReader r) {
      System.out.print("(press ENTER)\n");
      try {
          r.readLine();
      } catch (Exception e) {
      }
  }
  

}
