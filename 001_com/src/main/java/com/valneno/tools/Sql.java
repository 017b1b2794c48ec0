/*
 * Runs an interactive SQL session over a JDBC connection: it reads statements that may span
 * several lines and end in ';' from a reader, and writes the results to a writer. The properties
 * constructor calls handle on the calling thread. The other constructors wire up the streams and
 * start a thread whose run calls handle. handle reads input through getInputLine and deals with
 * the editing commands (c/, l, r, @file) itself. Everything else goes to determineAction, which
 * hands it to listObjects, describeTable, doSelect or executeUpdate. Auto-commit is switched off,
 * so updates set commitOutstanding; prompt shows that state, and handle's exit path asks whether
 * to commit or roll back.
 */
package com.valneno.tools;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.StringTokenizer;

/*
 * Interactive SQL console, run either on the console (stdin/stdout)
 * or on a connected socket.
 */

public class Sql implements Runnable {
    /*
     * Public variables
     */
    public static boolean backup = false;

    /*
     * Instance variables
     */
    private boolean showTypes = false;
    /**
     * Set only by the socket constructor; run closes it once handle returns, and console sessions
     * leave it null.
     */
    Socket sock;
    Thread thread;
    /**
     * Formats DATE, TIME and TIMESTAMP values in backup output; its pattern matches the
     * 'DD-MON-YYYY HH24:MI:SS' mask that doSelect passes to TO_DATE.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

    /*
     * Final variables
     */
    public static final String OPENER="Talvania SQL handler version 1.0.2.0.0";

    /*
     * IO variables
     */
    BufferedReader in;
    PrintWriter out;
    Connection conn;
    
    /**
     * args[0] names a properties file. Its jdbc.driver.url entry is the driver class loaded by
     * Class.forName, and database.url is the connection URL. The whole Properties object also goes
     * to DriverManager, so entries such as user and password reach the driver. handle runs on this
     * thread, so main returns only when the session ends.
     */
    public Sql( String[] args) {
        try {
            out = new PrintWriter( System.out);
            in = new BufferedReader( new InputStreamReader( System.in));

            out.println( "Opening properties...");
            out.flush();
            Properties p = new Properties();
            FileInputStream pis = new FileInputStream( args[0]);
            try {
                p.load( pis);
            } finally {
                pis.close();
            }
            if( p.getProperty( "jdbc.driver.url") != null) {
                Class.forName( p.getProperty( "jdbc.driver.url"));
                out.print( "Opening database connection... ");
                conn = DriverManager.getConnection( p.getProperty( "database.url"), p);
                out.println( "opened.");
                out.flush();
                handle( conn);
            } else {
                System.out.println( "bad props! exiting...");
            }
        } catch( Exception ex) {
            ex.printStackTrace();
        } finally {
            out.flush();
        }
    }

    /**
     * The socket's streams become the session's reader and writer.
     */
    public Sql( Connection connection, Socket sock) throws IOException {
        this( connection, sock.getInputStream(), sock.getOutputStream());
        this.sock = sock;
    }

    /**
     * The writer flushes on each println; prompt and the continuation prompt use print, so they
     * flush explicitly.
     */
    public Sql( Connection conn, InputStream is, OutputStream os) {
        this( conn,
              new BufferedReader( new InputStreamReader( is)),
              new PrintWriter( os, true));
    }

    /**
     * Starts the session thread at once, so in, out and conn must be assigned before thread.start.
     */
    public Sql( Connection conn, BufferedReader in, PrintWriter out) {
        this.in = in;
        this.out = out;
        this.conn = conn;
        thread = new Thread( this);
        thread.start();
    }

    /**
     * Console session on a new thread; this System.out writer does not flush by itself, hence the
     * explicit flushes after each print.
     */
    public Sql( Connection conn) {
        out = new PrintWriter( System.out);
        in = new BufferedReader( new InputStreamReader( System.in));
        this.conn = conn;
        thread = new Thread( this);
        thread.start();
    }

    /**
     * The socket is closed only after handle returns, that is after quit, end of input or a
     * Throwable caught in handle.
     */
    public void run() {
        handle( conn);
        try {
            if( sock == null) return;
            sock.close();
        } catch( Throwable t) {
            t.printStackTrace( out);
        }
    }

    /**
     * Set by every executeUpdate in determineAction and cleared by COMMIT or ROLLBACK; prompt, the
     * continuation prompt and handle's exit question read it.
     */
    boolean commitOutstanding = false;
    
    public void handle( Connection conn) {
        try {
            out.println( OPENER);
            if( conn != null) {
                // With auto-commit off, each update waits for an explicit COMMIT, ROLLBACK or the
                // exit question.
                conn.setAutoCommit(false);
                out.println( "Type 'quit' to exit...\n");

                // One Statement is reused for every command of the session, including those read
                // from @ files.
                Statement qs;
                if( conn != null)
                    qs = conn.createStatement();
                else qs = null;

                String input = "",
                lastInput = "";

                do {
                    prompt();
                    input = getInputLine( in);
                    // End of input counts as quit, so the loop ends and the finally block still
                    // resolves pending work.
                    if( input == null) input = "quit";
                    // Text after the first ';' is dropped, so 'select * from t; junk' becomes
                    // 'select * from t'; quit lines keep theirs, since only the prefix is tested.
                    if( !input.startsWith( "quit")
                        && !input.equals( "")
                        && input.indexOf( ";") != -1) {
                        input = input.substring( 0, input.indexOf( ";"));
                    }

                    // 'c/emp/dept' splits on '/' and replaces every 'emp' in the last statement
                    // with 'dept'. 'c/emp' or 'c/emp/' deletes each 'emp', and 'c/' alone just
                    // reprints the statement.
                    if( input.startsWith( "c/")) {
                        StringTokenizer st = new StringTokenizer( input, "/");
                        st.nextToken();
                        String search = st.hasMoreTokens() ? st.nextToken() : null;
                        String replaceWith = st.hasMoreTokens() ? st.nextToken() : "";
                        if( search != null)
                            lastInput = searchAndReplace( lastInput,
                                                          search,
                                                          replaceWith);
                        out.println( " * " + lastInput);
                    } else if( input.equals( "l")) {
                        out.println( " * " + lastInput);
                    } else if( input.equals( "r")) {
                        // 'r' reruns the last statement; lastInput stays as it was, as it also
                        // does after '@file'.
                        determineAction( lastInput, qs);
                    } else if( input.startsWith( "@")) {
                        processFile( input.substring( 1), qs);
                    } else if( !input.trim().equals( "")) {
                        determineAction( input, qs);
                        lastInput = input;
                    }
                } while ( !input.startsWith( "quit"));
            } else {
                out.println( "No connection available.\n");
                out.flush();
                out.close();
            }
        } catch( Throwable t) {
            t.printStackTrace( out);
        } finally {
            // Reached on any exit from the loop, including a Throwable, so pending updates get a
            // decision before the session ends.
            if( commitOutstanding) {
                // ask if they want to commit or rollback?
                out.print( "** There is a commit outstanding. [C]ommit or [R]ollback?");
                String wc = "";
                try {
                    // Replies are upper-cased, so 'r' means rollback. getInputLine returns only on
                    // ';', quit, c/ or r, so an answer such as 'C' must be typed as 'C;'.
                    while( wc == null
                           || ( !wc.startsWith( "C") && !wc.startsWith( "R"))) {
                        wc = getInputLine( in);
                        if( wc == null) wc = "C"; // end of input, so commit
                        wc = wc.toUpperCase();
                    }
                } catch( Exception ex) {
                    ex.printStackTrace( out);
                    wc = "C"; // error, so commit
                }
                try {
                    if( wc.startsWith( "C"))
                        conn.commit();
                    else conn.rollback();

                    // Auto-commit is switched back on only on this path, after pending work was
                    // committed or rolled back.
                    conn.setAutoCommit( true);
                } catch( Exception ex) {
                    ex.printStackTrace( out);
                }
            }

            out.println( "\nExiting from SQL Handler.");
        }
    }

    /**
     * Without backup, each value is printed as "value", followed by a comma, and SQL NULL shows as
     * "null". With backup set, each row becomes an INSERT statement on one line that can be
     * replayed. The timing spans from before executeQuery to after the last row is printed.
     */
    public void doSelect( String s, Statement qs) throws SQLException {
        long bt = 0, et = 0;
        int numRows = 0;
        bt = System.currentTimeMillis();
        ResultSet rs = qs.executeQuery( s);
        ResultSetMetaData rsmd = rs.getMetaData();
        int cols = rsmd.getColumnCount();
        while( rs.next()) {
            if( backup) {
                // The table name comes from the metadata of column 1 alone.
                out.print( "INSERT INTO " + rsmd.getTableName( 1) + " VALUES (");
            }
            numRows++;
            for( int j=1; j<=cols; j++) {
                if( !backup) {
                    out.print( "\"" + rs.getString( j) + "\",");
                } else {
                    // The column type picks the literal form: dates go through sdf into TO_DATE,
                    // numbers as BigDecimal plain text without an exponent, and the rest through
                    // sqlize. SQL NULL becomes the bare word null in every branch.
                    switch( rsmd.getColumnType( j)) {
                    case Types.DATE:
                    case Types.TIME:
                    case Types.TIMESTAMP: {
                        java.sql.Timestamp ts = rs.getTimestamp( j);
                        out.print( ts == null ? "null"
                                   : "TO_DATE('"+sdf.format( ts) + "','DD-MON-YYYY HH24:MI:SS')");
                        break;
                    }
                    case Types.NUMERIC:
                    case Types.DECIMAL:
                    case Types.SMALLINT:
                    case Types.INTEGER:
                    case Types.BIGINT:
                    case Types.REAL:
                    case Types.FLOAT:
                    case Types.DOUBLE:
                    case Types.BIT:
                    case Types.TINYINT: {
                        java.math.BigDecimal num = rs.getBigDecimal( j);
                        out.print( num == null ? "null" : num.toPlainString());
                        break;
                    }
                    default:
                        out.print( sqlize( rs.getString( j)));
                        break;
                    }
                    // Commas go only between values, so three columns give a,b,c.
                    if( j<=cols-1) {
                        out.print( ",");
                    }
                }
            }
            if( backup) {
                out.print( ");");
            }
            out.println( "");
        }
        et = System.currentTimeMillis();
        
        out.println( "\n"+numRows+" row(s) returned.");
        // Elapsed milliseconds divided by 1000; for example, 1530 ms prints 1.53 seconds.
        out.println( "Operation took "+(((float)(et-bt))/1000.0f)+" seconds.");
        rs.close();
    }

    /**
     * Needs the path of a properties file as the first argument.
     */
    public static void main( String args[]) {
        new Sql( args);
    }

    /**
     * The prompt shows ' (commit)' while updates are waiting for a commit or rollback.
     */
    public void prompt() {
        out.println( "-------------------------------------------------------");
        out.print( "Sql"+(commitOutstanding?" (commit)":"")+"> ");
        out.flush();
    }

    public void processFile( String filespec,
                             Statement qs) throws Exception {
        String result;
        if( filespec.indexOf( ";") != -1) {
            filespec = filespec.substring( 0, filespec.indexOf( ";"));
        }
        filespec = filespec.trim();
        if( filespec.equals( ""))
            return;

        BufferedReader br = null;
        try {
            br = new BufferedReader
                (new InputStreamReader(new FileInputStream( filespec)));
        } catch( FileNotFoundException ex) {
            try {
                br = new BufferedReader( new InputStreamReader( new FileInputStream( filespec+".sql")));
            } catch( FileNotFoundException ex2) {
                out.println( "Cannot open file " + filespec);
                return;
            }
        }

        result = "";
        try {
            // getInputLine prints continuation prompts even while reading the file. The last pass
            // gets null at end of file and prints 'processing [null]' before the loop stops.
            while( result != null) {
                result = getInputLine( br);
                if( result != null && result.indexOf( ";") != -1) {
                    result = result.substring( 0, result.indexOf( ";"));
                }
                out.println( "processing ["+result+"]");
                out.flush();
                if( result != null && !result.equals( ""))
                    determineAction( result, qs);
            }
        } finally {
            br.close();
        }
    }

    /**
     * Joins non-blank trimmed lines with single spaces until the text contains ';', starts with
     * quit or c/, or equals r; lines 'select *' and 'from t;' give 'select * from t;'. Commands
     * such as 'l' therefore need 'l;'. Returns null only when the reader ends, discarding any
     * partial text.
     */
    public String getInputLine( BufferedReader br) throws IOException {
        String line, result = "";
        while( result != null
               && ( result.indexOf( ";") == -1)
               && !result.startsWith( "quit")
               && !result.startsWith( "c/")
               && !result.equals( "r")) {
            line = br.readLine();
            if( line == null) return null;
            
            line = line.trim();
            if( !line.equals( "")) {
                result += " " + line;
                result = result.trim();
                if( result.indexOf( ";") == -1
                    && !result.startsWith( "quit")
                    && !result.startsWith( "c/")
                    && !result.equals( "r")) {
                    // Nine extra spaces make the continuation prompt as wide as 'Sql (commit)> ':
                    // 3 + 9 + 2 = 14 characters, against 5 for 'Sql> '.
                    out.print( "   "
                               + (commitOutstanding?"         ":"")
                               + "> ");
                    out.flush();
                }
            }
        }
        return result;
    }

    /**
     * Builds a single-quoted SQL literal: O'Neil becomes 'O''Neil', and null becomes the bare word
     * null.
     */
    public static String sqlize( String in) {
        if( in == null) {
            return "null";
        }
        StringBuffer out = new StringBuffer();
        out.append( '\'');
        for( int x=0; x<in.length(); x++) {
            char c = in.charAt( x);
            {
                // line breaks are written as CHR, so the statement stays on the one line that a
                // restore reads
                if( c == '\n') {
                    out.append( "'||CHR(10)||'");
                } else if( c == '\r') {
                    out.append( "'||CHR(13)||'");
                } else {
                    out.append( c);
                }
            }
            // Runs after the character itself was appended, so each quote comes out twice.
            if( c == '\'') 
                out.append( '\'');
        }
        out.append( '\'');
        return out.toString();
    }

    /**
     * type is a table type such as TABLE or VIEW, passed to getTables. Result columns 2, 3 and 4
     * are the schema, name and type. Names are padded to 30 characters; longer names are printed
     * in full.
     */
    public void listObjects( String type, Statement qs) throws SQLException {
        DatabaseMetaData dbmd = conn.getMetaData();
        ResultSet rs = dbmd.getTables( null, null, null, new String[] { type });
        while( rs.next()) {
            String tableName = rs.getString( 3),
            tableType = rs.getString( 4);
            while( tableName.length() < 30) {
                tableName += " ";
            }
            out.println( tableName + " " +
                  tableType + " belonging to " + rs.getString( 2));
        }
        rs.close();
    }

    /**
     * Column details come from the metadata of a SELECT * on the table; no rows are read. NOT NULL
     * is printed whenever the column is not reported as nullable, including when nullability is
     * unknown.
     */
    public void describeTable( String table, Statement qs) {
        try {
            ResultSet rs = qs.executeQuery( "SELECT * FROM " + table);
            ResultSetMetaData rsmd = rs.getMetaData();
            out.println( "TABLE '"+table+"':");
            for( int col=1; col <= rsmd.getColumnCount(); col++) {
                String name = rsmd.getColumnName( col);
                String rawType = rsmd.getColumnTypeName( col);
                int size = rsmd.getColumnDisplaySize( col);
                String type = getSqlTypeFromInt( rsmd.getColumnType( col));
                
                while( name.length() < 30) {
                    name += " ";
                }
                out.print( "  " + name + " " + rawType + "("+size+") "
                           + ((rsmd.isNullable( col) == ResultSetMetaData.columnNullable)
                              ? "" : " NOT NULL"));
                // toggletype adds the java.sql.Types constant name from getSqlTypeFromInt.
                if( showTypes) {
                    out.print( " [java.sql.Types." + type + "]");
                }
                if( col < rsmd.getColumnCount()) {
                    out.println( ",");
                } else out.println( "");
            }
            rs.close();
        } catch( Throwable t) {
            t.printStackTrace( out);
        }
    }
    
    /**
     * Commands are matched case-insensitively by prefix in the order shown, so 'listing' counts as
     * LIST. Anything that is not list, desc, togglebk, toggletype, commit, rollback or select goes
     * to executeUpdate. Only SQLException is caught here; other exceptions reach the caller.
     */
    public void determineAction( String output, Statement qs) {
        long bt = 0, et = 0;
        try {
            if( output.toUpperCase().startsWith( "QUIT")) return;
            if( output.toUpperCase().startsWith( "LIST")) {
                String type = null;
                try {
                    // 'list view' lists VIEW; with no second token, nextToken throws and the type
                    // falls back to TABLE.
                    StringTokenizer st = new StringTokenizer( output);
                    st.nextToken();
                    type = st.nextToken().trim().toUpperCase();
                } catch( Throwable t) {
                    type = "TABLE";
                }
                listObjects( type, qs);
            } else if( output.toUpperCase().startsWith( "DESC")) {
                if( output.indexOf( " ") == -1) {
                    out.println( "Usage: desc <table>");
                    return;
                }
                // Everything after the first space, upper-cased, is the table name, so 'desc emp'
                // describes EMP.
                output = output.substring( output.indexOf( " ")).trim();
                output = output.toUpperCase();
                describeTable( output, qs);
            } else if( output.toUpperCase().startsWith( "TOGGLEBK")) {
                // backup is static, so the toggle changes the output of every session in the
                // process.
                if( backup) backup = false;
                else backup = true;
            } else if( output.toUpperCase().startsWith( "TOGGLETYPE")) {
                if( showTypes) showTypes = false;
                else showTypes = true;
                out.println( "show types toggled; new value = "+showTypes);
            } else if( output.toUpperCase().startsWith( "COMMIT")) {
                conn.commit();
                commitOutstanding = false;
            } else if( output.toUpperCase().startsWith( "ROLLBACK")) {
                conn.rollback();
                commitOutstanding = false;
            } else {
                if( output.toUpperCase().startsWith( "SELECT")) {
                    doSelect( output, qs);
                } else {
                    bt = System.currentTimeMillis();
                    int retval = qs.executeUpdate( output);
                    et = System.currentTimeMillis();
                    // Every executeUpdate, DDL included, marks a commit as outstanding.
                    commitOutstanding = true;
                    out.println( retval + " row(s) affected");
                    out.println( "\nOperation took "+(((float)(et-bt))/1000.0f)+" seconds.");
                }
            }
        } catch( SQLException ex) {
            ex.printStackTrace( out);
        }
    }

    /**
     * Replaces every non-overlapping match from left to right by recursing on the text after each
     * match, so replacements are not rescanned: ('aaa','a','aa') gives 'aaaaaa'. search must be
     * non-empty; handle passes only StringTokenizer tokens, which are never empty.
     */
    public static String searchAndReplace( String input,
                                           String search,
                                           String replaceWith) {
        String result = null;
        int pos = 0;
        if(( pos = input.indexOf( search)) == -1) {
            return input; // nothing to replace
        }

        result = input.substring( 0, pos);
        result += replaceWith;
        result += searchAndReplace( input.substring( pos+search.length()),
                                    search,
                                    replaceWith);
        return result;
    }

    /**
     * Maps a java.sql.Types code to its constant name; codes not listed, such as CLOB or BOOLEAN,
     * give OTHER.
     */
    private String getSqlTypeFromInt( int i) {
        String retval = "OTHER";

        switch( i) {
        case Types.NULL: retval = "NULL"; break;
        case Types.BIT: retval = "BIT"; break;
        case Types.TINYINT: retval = "TINYINT"; break;
        case Types.SMALLINT: retval = "SMALLINT"; break;
        case Types.INTEGER: retval = "INTEGER"; break;
        case Types.BIGINT: retval = "BIGINT"; break;
        case Types.FLOAT: retval = "FLOAT"; break;
        case Types.REAL: retval = "REAL"; break;
        case Types.DOUBLE: retval = "DOUBLE"; break;
        case Types.NUMERIC: retval = "NUMERIC"; break;
        case Types.DECIMAL: retval = "DECIMAL"; break;
        case Types.CHAR: retval = "CHAR"; break;
        case Types.VARCHAR: retval = "VARCHAR"; break;
        case Types.LONGVARCHAR: retval = "LONGVARCHAR"; break;
        case Types.DATE: retval = "DATE"; break;
        case Types.TIME: retval = "TIME"; break;
        case Types.TIMESTAMP: retval = "TIMESTAMP"; break;
        case Types.BINARY: retval = "BINARY"; break;
        case Types.VARBINARY: retval = "VARBINARY"; break;
        case Types.LONGVARBINARY: retval = "LONGVARBINARY"; break;
        case Types.OTHER: retval = "OTHER";
        default: break;
        }
        return retval;
    }
    
}
