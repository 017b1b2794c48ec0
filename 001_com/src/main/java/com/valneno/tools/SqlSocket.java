/*
 * Listens on a TCP port and starts one Sql session per accepted socket, all sharing the Connection
 * given to the constructor. The constructor binds the ServerSocket and starts the accept loop on
 * its own thread; if binding fails, the error is printed and no thread starts.
 */
package com.valneno.tools;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;

public class SqlSocket implements Runnable {

    ServerSocket ssock;
    Connection conn;

    public SqlSocket( int port, Connection conn) {
        this.conn = conn;
        try {
            ssock = new ServerSocket( port);
            new Thread( this).start();
        } catch( IOException ex) {
            ex.printStackTrace();
        }
    }

    public void run() {
        while( true) {
            try {
                // The Sql constructor starts its own session thread; the loop stops only after an
                // accept failure on a closed socket.
                Socket t = ssock.accept();
                Sql socketHandler = new Sql( conn, t);
            } catch( IOException ex) {
                ex.printStackTrace();
                if( ssock.isClosed()) {
                    break;
                }
            }
        }
    }

    /**
     * Opens a connection with fixed settings and serves sessions on port 9225.
     */
    public static void main( String args[]) {
        try {
            Class.forName( "oracle.jdbc.driver.OracleDriver");
            Connection conn = DriverManager.getConnection( "jdbc:oracle:thin:@db.example:1521:PROD", "DB_USER", "DB_PASSWORD");
            SqlSocket ss = new SqlSocket( 9225, conn);
        } catch( Throwable t) {
            t.printStackTrace();
        }
    }
}
