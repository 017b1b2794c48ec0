/*
 * Client-side proxy for the session factory. Each method opens a call on the remote reference with
 * its operation number and the shared interface hash, writes its string arguments, invokes the
 * call and reads back the typed result. The call is released in a finally block. Failures are
 * sorted by the catch clauses: some are rethrown as declared, and the rest are wrapped in
 * UnexpectedException.
 */
package com.valneno.clientcomms.server;

import com.valneno.clientcomms.common.ServerSession;
import com.valneno.clientcomms.common.ServerSessionFactory;
import com.valneno.common.ValnenoException;
import com.valneno.common.User;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class ServerSessionFactoryImpl_Stub extends RemoteStub
    implements ServerSessionFactory, Remote
{
    private static final Operation operations[] = {
        new Operation("com.valneno.clientcomms.common.ServerSession login(java.lang.String, java.lang.String, java.lang.String)"),
        new Operation("com.valneno.common.User validateUser(java.lang.String, java.lang.String)")
    };
    /**
     * Sent with every call; the skeleton compares it with its own copy and refuses the call on a
     * mismatch.
     */
    private static final long interfaceHash = 51834261914526579L;

    public ServerSessionFactoryImpl_Stub(RemoteRef remoteref)
    {
        super(remoteref);
    }

    /**
     * Only the RemoteRef constructor sets ref here, and every method calls through ref.
     */
    public ServerSessionFactoryImpl_Stub()
    {
    }

    public ServerSession login(String username, String password, String clientVersion)
        throws ValnenoException, RemoteException
    {
        // RuntimeException, RemoteException and ValnenoException pass through unchanged. Any
        // other checked exception is wrapped in UnexpectedException.
        try
        {
            // Index 0 selects login in the skeleton's switch; the operations array is passed along
            // with it.
            RemoteCall remotecall = ref.newCall(this, operations, 0, interfaceHash);
            try
            {
                ObjectOutput objectoutput = remotecall.getOutputStream();
                // Argument order is part of the protocol: the skeleton reads username, password
                // and client version in exactly this sequence.
                objectoutput.writeObject(username);
                objectoutput.writeObject(password);
                objectoutput.writeObject(clientVersion);
            }
            catch(IOException ioexception)
            {
                throw new MarshalException("error marshalling arguments", ioexception);
            }
            // Sends the call and waits for the reply; an exception thrown by the server method is
            // raised from here rather than returned.
            ref.invoke(remotecall);
            Object result;
            try
            {
                ObjectInput objectinput = remotecall.getInputStream();
                // Casting on read means that a reply of another type fails with a
                // ClassCastException, which the RuntimeException clause passes on unchanged.
                result = (ServerSession)objectinput.readObject();
            }
            catch(IOException ioexception2)
            {
                throw new UnmarshalException("error unmarshalling return", ioexception2);
            }
            catch(ClassNotFoundException classnotfoundexception)
            {
                throw new UnmarshalException("error unmarshalling return", classnotfoundexception);
            }
            finally
            {
                // done runs even when reading the reply fails, so the call is released on every
                // path after invoke.
                ref.done(remotecall);
            }
            return (ServerSession)result;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ValnenoException accucastexception)
        {
            throw accucastexception;
        }
        catch(Exception exception)
        {
            // Reached only by checked exceptions outside the declared list, for example a checked
            // exception from ref.invoke that is neither a RemoteException nor a ValnenoException.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public User validateUser(String username, String password)
        throws ValnenoException, RemoteException
    {
        try
        {
            // Index 1 selects validateUser; it carries the same hash as login because both
            // operations belong to one interface.
            RemoteCall remotecall = ref.newCall(this, operations, 1, interfaceHash);
            try
            {
                ObjectOutput objectoutput = remotecall.getOutputStream();
                objectoutput.writeObject(username);
                objectoutput.writeObject(password);
            }
            catch(IOException ioexception)
            {
                throw new MarshalException("error marshalling arguments", ioexception);
            }
            // Exceptions raised here are sorted by the same catch clauses as in login.
            ref.invoke(remotecall);
            Object result;
            try
            {
                ObjectInput objectinput = remotecall.getInputStream();
                result = (User)objectinput.readObject();
            }
            catch(IOException ioexception2)
            {
                throw new UnmarshalException("error unmarshalling return", ioexception2);
            }
            catch(ClassNotFoundException classnotfoundexception)
            {
                throw new UnmarshalException("error unmarshalling return", classnotfoundexception);
            }
            finally
            {
                ref.done(remotecall);
            }
            // The value was already cast when it was read; this cast only gives the local variable
            // the declared return type.
            return (User)result;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ValnenoException accucastexception)
        {
            throw accucastexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
}
