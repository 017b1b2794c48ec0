/*
 * Pins every RMI socket to one fixed port. Server sockets bind to knownPort and client sockets
 * connect to it, whatever port RMI passes in, so a registry and the objects it exports can share
 * one known port.
 */
package com.valneno.clientcomms.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

public class KnownPortSocketFactory extends RMISocketFactory {

    private int knownPort;
    private int backlog;
    private InetAddress addr;

    public KnownPortSocketFactory(int port, int backlog, InetAddress addr) {
        super();
        this.knownPort = port;
        this.addr = addr;
        this.backlog = backlog;
    }

    /**
     * Leaves addr null, so createServerSocket binds on all local addresses with the default
     * backlog and createSocket connects to the host it is given.
     */
    public KnownPortSocketFactory(int port) {
        super();
        this.knownPort = port;
    }

    public ServerSocket createServerSocket(int port) throws IOException {
        if (addr == null)
            return new ServerSocket(knownPort);
        else
            return new ServerSocket(knownPort, backlog, addr); 
    }

    public Socket createSocket(String host, int port) throws IOException {
        if (addr == null)
            return new Socket(host, knownPort);
        else
            return new Socket(addr, knownPort);

    }
}
