package com.valneno.clientcomms.common;

import com.valneno.common.ValnenoException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * Interface to a query session which allows the client to obtain
 *   a remote reference to a query on the server. 
 */

public interface QuerySession extends Remote {


    /**
     * Get a list of a specified amount of records acquired from
     *    the query for the current query session.
     * @param recordCount the number of records from the current query
     *    to acquire.
     * @return a list of zero or more records obtained from
     *    from the query.
     * @throws RemoteException if the call could not be completed.
     * @throws ValnenoException for all other exceptions.
     */

    public Hashtable[] getNext(
        int recordCount
    ) throws RemoteException, ValnenoException;

    /**
     * Closes the current query session.
     * @throws RemoteException if the call could not be completed.
     */

    public void close(
    ) throws RemoteException;

}
