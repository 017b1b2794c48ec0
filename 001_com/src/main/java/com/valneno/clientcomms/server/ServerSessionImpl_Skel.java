/*
 * Server-side dispatcher for a client session. It checks the interface hash, then runs
 * getSystemProperties (operation 0) or logout (operation 1) on the ServerSessionImpl and writes
 * the result back. Only these two session methods can be reached through this table.
 */
package com.valneno.clientcomms.server;

import java.io.IOException;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.Properties;

public final class ServerSessionImpl_Skel
    implements Skeleton
{
    private static final Operation operations[] = {
        new Operation("java.util.Properties getSystemProperties()"),
        new Operation("void logout()")
    };
    /**
     * Calls carrying any other hash are refused before the operation number is examined.
     */
    private static final long interfaceHash = 6485613751640444002L;

    public Operation[] getOperations()
    {
        try
        {
            return (Operation[])operations.clone();
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    public void dispatch(Remote remote, RemoteCall remotecall, int opnum, long hash)
        throws Exception
    {
        if(hash != interfaceHash)
            throw new SkeletonMismatchException("interface hash mismatch");
        ServerSessionImpl serversessionimpl = (ServerSessionImpl)remote;
        switch(opnum)
        {
        case 0:
            // Neither operation takes arguments, so the input stream is released without being
            // read, before the session method runs.
            remotecall.releaseInputStream();
            Properties properties = serversessionimpl.getSystemProperties();
            try
            {
                ObjectOutput objectoutput = remotecall.getResultStream(true);
                objectoutput.writeObject(properties);
            }
            catch(IOException ioexception)
            {
                throw new MarshalException("error marshalling return", ioexception);
            }
            break;

        case 1:
            remotecall.releaseInputStream();
            // Runs before any result is opened, so an exception from logout reaches the caller
            // instead of a normal return.
            serversessionimpl.logout();
            try
            {
                // Nothing is written for a void method; opening the result stream with true is
                // what signals a normal return.
                remotecall.getResultStream(true);
            }
            catch(IOException ioexception2)
            {
                throw new MarshalException("error marshalling return", ioexception2);
            }
            break;

        default:
            // Any operation number other than 0 or 1 is rejected.
            throw new UnmarshalException("invalid method number");
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable)
        throws T
    {
        throw (T)throwable;
    }

    public ServerSessionImpl_Skel()
    {
    }
}
