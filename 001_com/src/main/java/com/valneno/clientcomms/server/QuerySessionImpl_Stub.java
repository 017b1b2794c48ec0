/*
 * Acts as the client-side proxy for a QuerySession. Each method opens a RemoteCall on the remote
 * reference with its operation number and the shared interfaceHash, writes the arguments, invokes
 * the call and reads any result before marking the call done. Operation numbers and the hash must
 * match QuerySessionImpl_Skel, or the server rejects the call.
 */
package com.valneno.clientcomms.server;

public final class QuerySessionImpl_Stub extends java.rmi.server.RemoteStub implements com.valneno.clientcomms.common.QuerySession, java.rmi.Remote
{
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("void close()"),
	new java.rmi.server.Operation("java.util.Hashtable getNext(int)[]")
    };
    
    private static final long interfaceHash = -5291564972253018213L;
    
    // constructors
    public QuerySessionImpl_Stub() {
	super();
    }
    
    /**
     * Every call below goes through this RemoteRef, supplied by the RMI runtime.
     */
    public QuerySessionImpl_Stub(java.rmi.server.RemoteRef ref) {
	super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of close()V
    public void close()
	throws java.rmi.RemoteException
    {
	try {
	    // Operation 0 is close, which sends no arguments and reads no result.
	    java.rmi.server.RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 0, interfaceHash);
	    ref.invoke(call);
	    // done is reached only when invoke returns normally.
	    ref.done(call);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    // Any other checked exception is wrapped in UnexpectedException, since close declares only
	    // RemoteException.
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getNext(I)[Ljava/util/Hashtable;
    public java.util.Hashtable[] getNext(int $param_int_1)
	throws com.valneno.common.ValnenoException, java.rmi.RemoteException
    {
	try {
	    java.rmi.server.RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 1, interfaceHash);
	    try {
		java.io.ObjectOutput out = call.getOutputStream();
		out.writeInt($param_int_1);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    java.util.Hashtable[] $result;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		// The reply is cast to Hashtable[], and a null reply after the query has run out passes
		// through as null.
		$result = (java.util.Hashtable[]) in.readObject();
	    } catch (java.io.IOException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling return", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling return", e);
	    } finally {
		// done runs in finally, so the call is released even when unmarshalling fails.
		ref.done(call);
	    }
	    return $result;
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.valneno.common.ValnenoException e) {
	    // A ValnenoException from the server's getNext reaches the client unwrapped because
	    // getNext declares it.
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
}
