/*
 * Dispatches incoming RMI calls to a QuerySessionImpl under the stub/skeleton protocol. It checks
 * the caller's interface hash, selects the method by operation number, reads the arguments,
 * invokes the object and writes the result back. Operation numbers are positions in the operations
 * array and must match those in QuerySessionImpl_Stub.
 */
package com.valneno.clientcomms.server;

public final class QuerySessionImpl_Skel implements java.rmi.server.Skeleton
{
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("void close()"),
	new java.rmi.server.Operation("java.util.Hashtable getNext(int)[]")
    };
    
    private static final long interfaceHash = -5291564972253018213L;
    
    public java.rmi.server.Operation[] getOperations() {
	return (java.rmi.server.Operation[]) operations.clone();
    }
    
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash)
	throws java.lang.Exception
    {
	// A caller whose hash differs from interfaceHash, which must equal the stub's, is rejected
	// before any method runs.
	if (hash != interfaceHash)
	    throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	
	com.valneno.clientcomms.server.QuerySessionImpl server = (com.valneno.clientcomms.server.QuerySessionImpl) obj;
	
	switch (opnum) {
	case 0:	// close()V
	    {
		// close takes no arguments, so the input stream is released at once.
		call.releaseInputStream();
		server.close();
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
		break;
	    }
	
	case 1:	// getNext(I)[Ljava/util/Hashtable;
	    {
		int $param_int_1;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_int_1 = in.readInt();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    // The input is released before getNext runs, so the server method starts with the
		    // request fully read.
		    call.releaseInputStream();
		}
		java.util.Hashtable[] $result = server.getNext($param_int_1);
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    // When the query has run out, the null result is written as a null object.
		    out.writeObject($result);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
		break;
	    }
	
	default:
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
}
