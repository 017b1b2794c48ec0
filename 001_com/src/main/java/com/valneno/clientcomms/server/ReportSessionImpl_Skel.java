/*
 * Dispatches incoming remote calls to a ReportSessionImpl. The runtime supplies an operation
 * number and an interface hash; the matching case reads the arguments in the order
 * ReportSessionImpl_Stub writes them, calls the server method, and writes its result back.
 * Operation numbers are indexes into the operations array, which lists the methods in the same
 * order as the stub's array.
 */
package com.valneno.clientcomms.server;

import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class ReportSessionImpl_Skel implements Skeleton {
    
    /**
     * Index is the operation number: 0 is getDistributionList and 1 is getDistributionReport,
     * matching the stub.
     */
    private static final Operation[] operations = new Operation[] {
	new Operation("com.valneno.common.DistributionInfo getDistributionList(int[], boolean, java.util.Calendar, java.util.Calendar, int)[]"),
	new Operation("com.valneno.common.report.DistributionReport getDistributionReport(int[])")
    };
    
    /**
     * Must equal the stub's value; a caller sending any other hash gets SkeletonMismatchException.
     */
    private static final long interfaceHash = -67235799119115597L;

    public Operation[] getOperations() {
	// A copy is returned so callers cannot alter the shared table.
	return (Operation[]) operations.clone();	
    }
    
    public void dispatch(Remote paramRemote,
			 RemoteCall paramRemoteCall,
			 int paramInt,
			 long paramLong)
	throws java.lang.Exception
    {
	if (paramLong != interfaceHash)
	    throw new SkeletonMismatchException("interface hash mismatch");

	com.valneno.clientcomms.server.ReportSessionImpl server = (com.valneno.clientcomms.server.ReportSessionImpl) paramRemote;
	switch (paramInt) {
	case 0: // getDistributionList(int[], boolean, java.util.Calendar, java.util.Calendar, int) 
	{
	    int[] paramVal1;
	    boolean paramVal2;
	    java.util.Calendar paramVal3;
	    java.util.Calendar paramVal4;
	    int paramVal5;
	    try {
		// Read order mirrors the stub's write order: array, boolean, two Calendar objects, int;
		// changing one side requires changing the other.
		java.io.ObjectInput in = paramRemoteCall.getInputStream();
		paramVal1 = (int[]) in.readObject();
		paramVal2 = in.readBoolean();
		paramVal3 = (java.util.Calendar) in.readObject();
		paramVal4 = (java.util.Calendar) in.readObject();
		paramVal5 = in.readInt();
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		// The input stream is released in finally, before the server method runs, even when
		// unmarshalling fails.
		paramRemoteCall.releaseInputStream();
	    }
	    com.valneno.common.DistributionInfo[] result = server.getDistributionList(paramVal1, paramVal2, paramVal3, paramVal4, paramVal5);
	    try {
		// Passing true marks a normal return; exceptions thrown by the server method propagate out
		// of dispatch instead.
		java.io.ObjectOutput out = paramRemoteCall.getResultStream(true);
		out.writeObject(result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 1: // getDistributionReport(int[]) 
	{
	    int[] paramVal1;
	    try {
		java.io.ObjectInput in = paramRemoteCall.getInputStream();
		paramVal1 = (int[]) in.readObject();
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		paramRemoteCall.releaseInputStream();
	    }
	    com.valneno.common.report.DistributionReport result = server.getDistributionReport(paramVal1);
	    try {
		java.io.ObjectOutput out = paramRemoteCall.getResultStream(true);
		out.writeObject(result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	default:
	    // Any operation number other than 0 or 1.
	    throw new UnmarshalException("invalid method number");
	}
    }
}
