/*
 * Server-side RMI dispatcher for the session factory. The runtime hands each incoming call to
 * dispatch with an operation number and an interface hash. dispatch reads the string arguments
 * through a filter that admits only java.lang.String, calls login or validateUser on the exported
 * ServerSessionFactoryImpl, and writes the returned object back as a normal result. Operation
 * numbers index the operations table, so its order must match the stub's table, where login is 0
 * and validateUser is 1.
 */
package com.valneno.clientcomms.server;

import com.valneno.clientcomms.common.ServerSession;
import com.valneno.common.User;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class ServerSessionFactoryImpl_Skel
    implements Skeleton
{
    private static final Operation operations[] = {
        new Operation("com.valneno.clientcomms.common.ServerSession login(java.lang.String, java.lang.String, java.lang.String)"),
        new Operation("com.valneno.common.User validateUser(java.lang.String, java.lang.String)")
    };
    /**
     * Must equal the hash the stub sends with every call; dispatch rejects any call whose hash
     * differs before it looks at the operation number.
     */
    private static final long interfaceHash = 51834261914526579L;

    // both operations take only string arguments
    private static final ObjectInputFilter ARGUMENT_FILTER =
        ObjectInputFilter.Config.createFilter("java.lang.String;!*");

    public Operation[] getOperations()
    {
        try
        {
            // Returns a copy so that callers cannot reorder the shared table that defines the
            // operation numbers.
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
        // The cast is unchecked, so a skeleton handed some other remote type fails here with a
        // ClassCastException.
        ServerSessionFactoryImpl serversessionfactoryimpl = (ServerSessionFactoryImpl)remote;
        switch(opnum)
        {
        case 0:
            String username;
            String password;
            String clientVersion;
            try
            {
                ObjectInput objectinput = remotecall.getInputStream();
                // The filter must be set before the first readObject, so that a non-String object
                // in the stream is rejected instead of being built; if the stream is not an
                // ObjectInputStream, no filter is applied.
                restrictArguments(objectinput);
                // The read order must match the stub's write order: username, then password, then
                // client version.
                username = (String)objectinput.readObject();
                password = (String)objectinput.readObject();
                clientVersion = (String)objectinput.readObject();
            }
            catch(IOException ioexception)
            {
                throw new UnmarshalException("error unmarshalling arguments", ioexception);
            }
            catch(ClassNotFoundException classnotfoundexception)
            {
                throw new UnmarshalException("error unmarshalling arguments", classnotfoundexception);
            }
            finally
            {
                // Released in finally so the input side of the call is freed whether or not
                // unmarshalling succeeded, and before login runs.
                remotecall.releaseInputStream();
            }
            // Exceptions from login, such as the CommsException with code 6002 for a wrong client
            // version, propagate out of dispatch to the RMI runtime without a result being
            // written.
            ServerSession serversession = serversessionfactoryimpl.login(username, password, clientVersion);
            try
            {
                // Passing true marks a normal return rather than an exceptional one.
                ObjectOutput objectoutput = remotecall.getResultStream(true);
                objectoutput.writeObject(serversession);
            }
            catch(IOException ioexception1)
            {
                throw new MarshalException("error marshalling return", ioexception1);
            }
            break;

        case 1:
            String strUsername;
            String strPassword;
            try
            {
                ObjectInput objectinput1 = remotecall.getInputStream();
                // Same filtering as for login; validateUser takes only two strings, so exactly two
                // objects are read.
                restrictArguments(objectinput1);
                strUsername = (String)objectinput1.readObject();
                strPassword = (String)objectinput1.readObject();
            }
            catch(IOException ioexception2)
            {
                throw new UnmarshalException("error unmarshalling arguments", ioexception2);
            }
            catch(ClassNotFoundException classnotfoundexception1)
            {
                throw new UnmarshalException("error unmarshalling arguments", classnotfoundexception1);
            }
            finally
            {
                remotecall.releaseInputStream();
            }
            User user = serversessionfactoryimpl.validateUser(strUsername, strPassword);
            try
            {
                ObjectOutput objectoutput1 = remotecall.getResultStream(true);
                objectoutput1.writeObject(user);
            }
            catch(IOException ioexception3)
            {
                throw new MarshalException("error marshalling return", ioexception3);
            }
            break;

        default:
            // Any opnum other than 0 or 1, for example 2, ends here.
            throw new UnmarshalException("invalid method number");
        }
    }

    // limits the argument stream to the string types the operations expect
    private static void restrictArguments(ObjectInput objectinput)
    {
        if(objectinput instanceof ObjectInputStream)
            ((ObjectInputStream)objectinput).setObjectInputFilter(ARGUMENT_FILTER);
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable)
        throws T
    {
        // The unchecked cast lets T be inferred as RuntimeException at the call site, so a checked
        // throwable escapes without a throws clause; the RuntimeException return type only lets
        // callers write throw rethrow(...).
        throw (T)throwable;
    }

    public ServerSessionFactoryImpl_Skel()
    {
    }
}
