package com.valneno.accounting;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends one delimited record per line to a file named after the current day, inside a directory
 * checked at construction.
 */
public class AccountingLogWriter
{
    /**
     * Fields are separated by two 0x06 control characters. A field value that contains this pair
     * makes the record split wrongly.
     */
    private static final char[] delimChars = new char[] { 0x06, 0x06 };
    private final static String DELIMITER = new String(delimChars);

    /**
     * Each record ends with two 0x19 characters, which are written before the line separator.
     */
    private static final char[] eolChars = new char[] { 0x19, 0x19 };
    private final static String EOL_MARKER = new String(eolChars);

    /**
     * The platform line separator is used, so files written on different systems end their lines
     * differently.
     */
    private final static String newline = System.getProperty("line.separator");


    /**
     * Both formatters use the default time zone. They and fout are instance fields, so one
     * instance should not run record() from several threads at once.
     */
    private SimpleDateFormat shortformatter = new SimpleDateFormat ("yyyyMMdd");
    private SimpleDateFormat timeformatter = new SimpleDateFormat ("HHmmss");

    private FileWriter fout;
    private String path;


    /**
     * AccountingLogWriter constructor.
     *
     * Constructs an instance of the Accounting Log Writer using the specified
     * path for the on-disk accounting logs.
     *
     * @param path the on-disk path for the accounting logs.
     *
     * @exception AccountingException thrown if the path does not exist or is
     * not a readable and writable directory.
     */
    public AccountingLogWriter (String path)
        throws AccountingException
    {
        File accrecpath = null;
        boolean haserror = false;

        // check if the path is valid for being used as a directory
        accrecpath = new File (path);
        // The directory is checked only here. If it is later removed or made read-only, the
        // failure surfaces as an AccountingException from record().
        if (!accrecpath.exists() ||
            !accrecpath.isDirectory() ||
            !accrecpath.canRead() || !accrecpath.canWrite()) {
            // path not valid, so it can't be used.
            haserror = true;
        }

        // Construction fails with exception ID 0; record() uses the same ID.
        if (haserror) {
            // the path provided is nonexistant, or is not a readable and
            // writable directory.
            throw new AccountingException (0, "AccountingLogWriter(): " +
                                           "unable to create accounting file");
        }

        // at this point, the path provided is valid
        this.path = path;
    }


    /**
     * Stores accounting information.
     *
     * Given a record type, a message id, a destination, a user name and the
     * number of charges incurred, store a timestamped accounting record for
     * billing purposes.  Records are appended to a log file named after the
     * current day.
     *
     * This method will not preemptively check for potential errors in the data
     * which is published.  All routines which call this method must have a
     * means of generating an accounting record from their parent event (ie. a
     * message) as well as generating non-event driven records.
     *
     * @param type    the type of the accounting record; usually pertains to
     *                the common message headers.
     * @param id      the ID of the message which generated the event for which
     *                this accounting event is being recorded.
     * @param dest    a serializable object pertaining to the event used to
     *                generate the record.
     * @param uid     the user name for which this event has occurred. May be
     *                null in cases where user resolution did not occur.
     * @param value   the number of chargeable units this record represents.
     *
     * @exception AccountingException if any exceptions related to accounting
     *                                processing occur.
     */
    public void record (int type, int id, Serializable dest, String uid,
                        int value) throws AccountingException
    {
        try {
            // one timestamp for both the file name and the record
            Date now = new Date();

            // figure out what the log for the current day should be called
            String filename =
                    path + "/" + "ACCOUNTING." +
                        shortformatter.format (now);

            // assemble the accounting record to write to that file
            StringBuffer sb = new StringBuffer();

            // add the current timestamp for this event
            sb.append (timeformatter.format (now));
            // A record reads time, type, id, dest, uid, value, for example 093015, 3, 42, dest,
            // user, 1, joined by the delimiter.
            sb.append (DELIMITER);

            // add the message type
            sb.append (type);
            sb.append (DELIMITER);

            // add the message id
            sb.append (id);
            sb.append (DELIMITER);

            // add the object representing the message event
            sb.append (dest);
            // Because dest is appended through its string form, a null dest is written as "null".
            sb.append (DELIMITER);

            // add the userid for this event, if present
            sb.append (uid);
            // A null uid is written as the text "null" rather than as an empty field.
            sb.append (DELIMITER);

            // add the numeric value for this event
            sb.append (value);

            // "extras" section - reserve space
            sb.append (EOL_MARKER);

            // new line is written to make searches easier
            sb.append (newline);

            // open the file in append mode
            fout = new FileWriter (filename, true);

            // append the string we've built to the file.  this will cause the
            // file to be created if it doesn't exist
            fout.write (sb.toString());

            // flush out the data and close the file
            fout.flush();
            // Closing after each record means no handle is kept open, and the daily file changes
            // whenever the date changes.
            fout.close();
        } catch (IOException e) {
            // rethrow the underlying exception as an AccountingException
            throw new AccountingException (0, "AccountingLogWriter(): " +
                                           "unable to store accounting record",
                                           e);
        }
    }
}
