package com.valneno.accounting;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class takes an accounting file as input - 
 * ACCOUNTING.<date> and builds up a simple file
 * containing the distribution id's (keys), their group id's and
 * the number of messages sent for each distribution
 *
 */
public class DailySummary {

    /**
     * Static so main can load it before the constructor reads it; the same object is also handed
     * to DriverManager as connection properties.
     */
    private static Properties props = new Properties();

    private static final String newline =
        System.getProperty("line.separator");

    private Hashtable distributions = new Hashtable();

    private Connection conn;

    // The prepared jdbc statements to use
    private PreparedStatement insertStmt;
    
    /**
     * No column list, so values must follow the table's column order: distribution id, date parsed
     * as YYYYMMDD, group id, count.
     */
    private String insertStmtSQL = "INSERT INTO DAILY_ACCTG VALUES "+
                                   "(?,TO_DATE(?,'YYYYMMDD'),?,?)";

    // Flag that controls whether or not to access the database
    boolean useDatabase = false;

    /**
     * Main entry point.  
     *
     * @param args a <code>String[]</code> value containing 3 arguments
     *             <config file> <date> <directory>
     */
    public static void main(String[] args) {

        try  {
            if (args.length < 3) {
                printUsageInfo();
                System.exit(1);
            }

            String configFile = args[0];
            String date = args[1];
            String dir = args[2];

            FileInputStream configIn = new FileInputStream(configFile);
            try {
                props.load(configIn);
            }
            finally {
                configIn.close();
            }

            // All the work happens in the constructor.
            new DailySummary(dir,date);

            System.exit(0);
        }
        catch (Throwable e) {
            e.printStackTrace(System.err);
            System.exit(1);
        }
    }

    private static void printUsageInfo() {
        System.out.println("java com.valneno.accounting.DailySummary [Config file] YYYYMMDD <path>");
    }

    /**
     * Scans a daily accounting file to determine the number of
     * messages that were sent to each distribution id in 
     * the file. It creates a DAILY_ACCT_SUMMARY file
     * that contains the distribution id, group id and count for each
     * distribution found in the file. Each record
     * within the file has the following format:
     *
     * <distribution ID>:<group ID>:<count>
     *
     * @param dir - the directory containing the DAILY ACCOUNTING file
     * @param date - the date of the daily accounting file
     * @exception Exception if an error occurs
     */
    public DailySummary (String dir, String date) throws Exception {

        String val = props.getProperty("use.database");
        // Only the exact value "true" enables the database; absent or any other value means file
        // only.
        useDatabase = val != null && "true".equals(val);

        if (useDatabase) {
            connectToDatabase();
        }
        else {
            System.err.println("Only creating file, skipping database");
        }

        // Same ACCOUNTING.<date> name as AgencyReporter, but read one physical line per record
        // with no EOL_MARKER joining.
        String filename = dir + "/" + "ACCOUNTING." + date;
        
        FileReader fr = new FileReader(filename);
        BufferedReader in = new BufferedReader(fr);
        String incomingLine = null;

        try {
            while ((incomingLine = in.readLine()) != null) {
                if (incomingLine.length() != 0) {
                    process(incomingLine);
                }
            }
        }
        finally {
            in.close();
        }

        filename = dir + "/" + "DAILY_ACCT_SUMMARY." + date;

        // false: an existing summary for this date is overwritten.
        FileWriter fw = new FileWriter(filename, false);

        BufferedWriter out = new BufferedWriter(fw);

        Enumeration en = distributions.keys();
        Holder holder = null;
        while (en.hasMoreElements()) {
            String k = (String)en.nextElement();

            holder = (Holder)distributions.get(k);
            // Each record is "id:group:count", e.g. "42:7:130".
            out.write(k+":"+holder.getGroupID()+":"+holder.getCount()+newline);

            // Keys must be numeric; Integer.parseInt throws otherwise and main exits with status
            // 1.
            storeHolder(Integer.parseInt(k), date, holder);
        }

        out.flush();
        out.close();
    }

    private void connectToDatabase() throws Exception {

        // Load the JDBC driver
        Class.forName(props.getProperty("jdbc.driver.url")).newInstance();

        // Connect to the database
        conn = DriverManager.getConnection(props.getProperty("database.url"),
                                           props);

        insertStmt = conn.prepareStatement(insertStmtSQL);

    }

    /**
     * <code>storeHolder</code> stores a DailySummary
     * in the DAILY_ACCTG table
     *
     * @param distID an <code>int</code> value
     * @param date a <code>String</code> value
     * @param holder a <code>Holder</code> value
     * @exception SQLException if an error occurs
     */
    private void storeHolder(int distID, String date, Holder holder) 
        throws SQLException {

        if (!useDatabase) {
            return;
        }
        
        insertStmt.setInt(1, distID);
        insertStmt.setString(2, date);
        insertStmt.setInt(3, holder.getGroupID());
        insertStmt.setLong(4, holder.getCount());
        int result = insertStmt.executeUpdate(); 

        // executeUpdate returns the row count; anything other than 1 is only printed, not treated
        // as an error.
        if (result < 1) {
            System.out.println("Unable to store distribution "+distID);
        }
        else if (result > 1) {
            System.out.println("Too many records saved for "+distID);
        }
    }

    /**
     * <code>process</code> processes a single entry
     * of the ACCOUNTING file
     *
     * @param line a <code>String</code> value containing a single
     *             entry from the ACCOUNTING file
     */
    private void process(String line) {
        
        // Fields are split on AccountingLogWriter's 0x06 delimiter, and the 0x19 end marker is
        // split off the last field.
        StringTokenizer t = new StringTokenizer(line, "\u0006\u0019");

        if (t.hasMoreTokens()) {
            t.nextToken();  // timestamp
        }
        
        int gId = 0;
        String cId = null;
        String status = null;
        // As in AgencyReporter, 2 means an index that fails to parse is not counted.
        int ix = 2;

        try {
            gId = Integer.parseInt(t.nextToken());
        }
        catch (NoSuchElementException nse) {
            // Only a missing group id is tolerated; a line running out of tokens after it throws
            // NoSuchElementException out of the constructor.
            return;
        }

        cId = t.nextToken();
        t.nextToken();
        status = t.nextToken();
        String index = t.nextToken();

        try {
            ix = Integer.parseInt(index);
        }
        catch (Throwable th) {
            ;
        }

        Holder holder = (Holder)distributions.get(cId);
        if (holder == null) {
            holder = new Holder(gId);
            distributions.put(cId, holder);
        }

        // SUCCESS & FAILURE codes mean the message was actually sent
        if (status.startsWith("SUCCESS") || 
            status.startsWith("FAILURE")) {

            // If the index isn't set to 1, then this is not the last
            // attempt, so don't add to the count
            if (ix == 1) {
                holder.incrementCount();
            }
        }
    }
}
