package com.valneno.clientcomms.common;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Encapsulates an Valneno session. Users can gain access to 
 *   administrator, user, and manager sessions depending on the the role
 *   assigned to their user ID.
 */

public interface ServerSession extends Remote {
    
    /**
     * Sent as the apiVersion argument of ServerSessionFactory.login. As a compile-time constant it
     * is inlined into callers, so clients pick up a change only on recompile.
     */
    public static final String API_VERSION = "CURR_REV_8";
    
    /**
     * Logout from the session.
     */
    public void logout(
    )throws RemoteException; 

    /**
     * Gets the valneno system properties.
     * @return the system properties specific to Valneno.
     */

    public Properties getSystemProperties(
    ) throws RemoteException;
}
