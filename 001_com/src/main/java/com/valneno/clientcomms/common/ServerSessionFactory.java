package com.valneno.clientcomms.common;

import com.valneno.common.ValnenoException;
import com.valneno.common.User;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Provides methods to acquire a Valneno remote session.
 */

public interface ServerSessionFactory extends Remote {

    /**
     * Validates a user and creates a remote session.
     * @param userName the name of the user who is logging in.
     * @param password the password for the given user.
     * @param apiVersion the API version of the client.
     * @throws RemoteException if the method call could not be completed.
     * @throws ValnenoException for all other exceptions.
     * @return a remote interface for the user session.
     */

    public ServerSession login(
        String userName, String password, String apiVersion
    ) throws RemoteException, ValnenoException;


   
    /**
     * Validate a user session and acquires a user record.
     * @param userName the name of the user who is logging in.
     * @param password the password for the given user.
     * @throws RemoteException if the method call could not be completed.
     * @throws ValnenoException for all other exceptions.
     * @return a user record that represents the user session.
     */

    public User validateUser(
        String userName, String password
    ) throws RemoteException, ValnenoException;

}
