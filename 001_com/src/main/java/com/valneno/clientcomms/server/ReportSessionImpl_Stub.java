/*
 * Client-side proxy for ReportSession. Each method opens a call on the remote reference using its
 * operation number and the shared interface hash, writes its arguments, invokes, then reads and
 * casts the single returned object, always finishing with ref.done. RuntimeException,
 * RemoteException and ValnenoException reach the caller unchanged; any other checked exception is
 * wrapped in UnexpectedException. The operation table and hash must stay identical to
 * ReportSessionImpl_Skel's.
 */
package com.valneno.clientcomms.server;

import com.valneno.clientcomms.common.ReportSession;
import com.valneno.common.ValnenoException;
import com.valneno.common.DistributionInfo;
import com.valneno.common.report.DistributionReport;

import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Calendar;

public final class ReportSessionImpl_Stub
    extends RemoteStub
    implements ReportSession, Remote
{

    private static final Operation[] operations = new Operation[] {
	new Operation("com.valneno.common.DistributionInfo getDistributionList(int[], boolean, java.util.Calendar, java.util.Calendar, int)[]"),
	new Operation("com.valneno.common.report.DistributionReport getDistributionReport(int[])")
    };
    
    /**
     * Same value the skeleton checks; a mismatch makes the server reject the call.
     */
    private static final long interfaceHash = -67235799119115597L;

    public ReportSessionImpl_Stub() {
	super();
    }

    /**
     * The given reference carries every call this stub makes.
     */
    public ReportSessionImpl_Stub(RemoteRef ref) {
	super(ref);
    }

    public DistributionInfo[] getDistributionList(int[] paramArrayOfInt, boolean paramBoolean, Calendar paramCalendar1, Calendar paramCalendar2, int paramInt)
	throws ValnenoException, RemoteException
    {
	try {
	    // Operation 0 selects getDistributionList on the server side.
	    RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
	    try {
		java.io.ObjectOutput out = call.getOutputStream();
		// Write order must match the skeleton's read order exactly.
		out.writeObject(paramArrayOfInt);
		out.writeBoolean(paramBoolean);
		out.writeObject(paramCalendar1);
		out.writeObject(paramCalendar2);
		out.writeInt(paramInt);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    // Sends the call and waits; a ValnenoException thrown on the server surfaces from here and
	    // is rethrown below.
	    ref.invoke(call);
	    try {
		java.io.ObjectInput in = call.getInputStream();
		Object result = in.readObject();
		return (DistributionInfo[]) result;
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		// Runs after success or failure so the call's resources are always released.
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (ValnenoException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    // Only checked exceptions outside the declared ones reach this wrapper.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public DistributionReport getDistributionReport(int[] paramArrayOfInt)
	throws ValnenoException, RemoteException
    {
	try {
	    // Operation 1 selects getDistributionReport on the server side.
	    RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
	    try {
		java.io.ObjectOutput out = call.getOutputStream();
		out.writeObject(paramArrayOfInt);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
		java.io.ObjectInput in = call.getInputStream();
		Object result = in.readObject();
		// The cast fails with ClassCastException, rethrown unchanged, if the server returned
		// another type.
		return (DistributionReport) result;
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (ValnenoException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
}
