/*
 * Turns remote calls on an admin session into direct method calls on an AdminSessionImpl. The RMI
 * runtime passes dispatch the call, an operation number and an interface hash. Dispatch checks the
 * hash, picks a case by number, reads the arguments from the call's input stream in parameter
 * order, releases that stream, calls the server method and writes its return value to the result
 * stream. The operations table lists signatures at the indexes the switch cases use, so the table,
 * the case numbers and the caller's numbering have to change together. The only data shared
 * between calls is the two static constants.
 */
package com.valneno.clientcomms.server;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

/**
 * Implements the java.rmi.server.Skeleton contract: getOperations describes the methods and
 * dispatch runs one of them. The class has no instance fields; dispatch works only with locals and
 * the two static finals.
 */
public final class AdminSessionImpl_Skel
    implements Skeleton
{
    /**
     * Signature table in which each index is the operation number dispatch switches on, from
     * archiveDistribution at 0 to updateGroupDeliveryType at 44, 45 entries in all. Entries are
     * sorted by method name in character-code order. For example, getDataSourceProperties sorts
     * before getDatabaseMetaData because uppercase S comes before lowercase b. Adding a method in
     * the middle would therefore renumber every later entry and its case.
     */
    private static final Operation[] operations = {
        new Operation("int archiveDistribution(int)"),
        new Operation("int deleteDataSourceProperties(int)"),
        new Operation("int deleteDeliveryType(int)"),
        new Operation("int deleteDistributionCategory(int, int)"),
        new Operation("int deleteGroup(int)"),
        new Operation("int deleteGroupDeliveryType(int, int)"),
        new Operation("void deregisterLogSubscriber(com.valneno.logging.LogSubscriber)"),
        new Operation("com.valneno.common.report.agency.AgencyReport getAgencyReport(java.util.Calendar, java.util.Calendar, int[])"),
        new Operation("java.lang.String getAgentNames()[]"),
        new Operation("java.lang.String getDataSourceEventListenerProperties(java.lang.String)[]"),
        new Operation("com.valneno.common.DataSourceProperties getDataSourceProperties(int, int)"),
        new Operation("com.valneno.common.DataSourceProperties getDataSourcePropertiesList(int)[]"),
        new Operation("java.util.Hashtable getDatabaseMetaData(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String[])"),
        new Operation("com.valneno.common.DeliveryType getDeliveryType(int)"),
        new Operation("com.valneno.common.DeliveryType getDeliveryTypeList()[]"),
        new Operation("com.valneno.common.DistributionCategory getDistributionCategories(int)[]"),
        new Operation("com.valneno.common.DistributionCategory getDistributionCategory(int, int)"),
        new Operation("com.valneno.common.Group getGroup(int)"),
        new Operation("com.valneno.common.GroupDeliveryType getGroupDeliveryType(int, int)"),
        new Operation("com.valneno.common.GroupDeliveryType getGroupDeliveryTypeList(int)[]"),
        new Operation("com.valneno.common.Group getGroupList()[]"),
        new Operation("int getLoggedInUserCount()"),
        new Operation("com.valneno.common.User getManager(int)"),
        new Operation("long getMaxGroups()"),
        new Operation("long getMaxLoginAttempts()"),
        new Operation("java.lang.String getServiceNames(java.lang.String)[]"),
        new Operation("java.util.Properties getSystemProperties()"),
        new Operation("com.valneno.common.User getUserList(int)[]"),
        new Operation("void logout()"),
        new Operation("int purgeDistribution(int)"),
        new Operation("void registerLogSubscriber(com.valneno.logging.LogSubscriber)"),
        new Operation("int resetFailedLoginAttempts(int)"),
        new Operation("com.valneno.common.DataSourceProperties saveDataSourceProperties(int, java.lang.String, java.util.Properties, int[])"),
        new Operation("com.valneno.common.DeliveryType saveDeliveryType(java.lang.String, java.lang.String, java.lang.String, int, int)"),
        new Operation("com.valneno.common.DistributionCategory saveDistributionCategory(int, java.lang.String)"),
        new Operation("com.valneno.common.Group saveGroup(java.lang.String, java.lang.String, java.lang.String, java.util.Calendar, boolean, int, int, int, int, int)"),
        new Operation("com.valneno.common.GroupDeliveryType saveGroupDeliveryType(int, int, java.lang.String, int, boolean, boolean, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)"),
        new Operation("boolean setDebugMode(java.lang.String, boolean)"),
        new Operation("boolean shutdownAgent(java.lang.String)"),
        new Operation("void shutdownKernel(boolean)"),
        new Operation("boolean testDataSourceProperties(java.util.Properties, int[])"),
        new Operation("int updateDataSourceProperties(com.valneno.common.DataSourceProperties, int[])"),
        new Operation("int updateDistributionCategory(int, com.valneno.common.DistributionCategory)"),
        new Operation("int updateGroup(com.valneno.common.Group)"),
        new Operation("int updateGroupDeliveryType(int, com.valneno.common.GroupDeliveryType)")
    };
    
    /**
     * Fingerprint of the remote interface that dispatch compares with the hash sent by the caller.
     * A caller built against a different method list is rejected instead of having its operation
     * numbers mapped onto the wrong methods here. The value belongs with the operations table and
     * is not meant to be changed on its own.
     */
    private static final long interfaceHash = 5116504417064978816L;
    
    /**
     * Returns a copy of the array, so a caller that reorders or overwrites entries cannot disturb
     * the shared static table that the operation numbers depend on. The clone is shallow: the
     * Operation objects are shared and only the array is new.
     */
    public Operation[] getOperations() {
	return (Operation[]) operations.clone();
    }
    
    /**
     * Runs one remote call: obj is the exported server object, opnum selects the method (0 to 44,
     * matching the operations table) and hash must equal interfaceHash. Exceptions thrown by the
     * server method are not caught here and leave dispatch unchanged for the runtime to handle.
     * Only stream failures are wrapped: UnmarshalException while reading arguments and
     * MarshalException while writing the result.
     */
    public void dispatch(Remote obj, RemoteCall theCall, int opnum, long hash)
	throws Exception
    {
	// The hash check comes before the cast and before any read. A mismatched call therefore fails
	// without consuming argument data or touching the server object.
	if (hash != interfaceHash)
	    throw new SkeletonMismatchException("interface hash mismatch");
	
	// The cast throws ClassCastException if the runtime passes an object of another class. Every
	// case below calls the server method through this typed reference.
	AdminSessionImpl server = (AdminSessionImpl) obj;
	// Cases that take arguments read them, release the input stream, call the method, open the
	// result stream and write the value. Cases without arguments skip the read and void cases skip
	// the write. The order is fixed so that all request data is consumed before the method runs.
	switch (opnum) {
	case 0:
	{
	    // int archiveDistribution(int)
	    int int0;
	    // A primitive int parameter is read with readInt, which cannot throw
	    // ClassNotFoundException. For that reason this case catches only IOException.
	    try {
		ObjectInput in = theCall.getInputStream();
		int0 = in.readInt();
	    } catch (IOException e) {
		// A request that ends before the four bytes of the int, or a broken connection, raises an
		// IOException here. It reaches the caller as an UnmarshalException with the original cause
		// kept.
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		// The finally block releases the input stream on both the success path and the failure
		// path, so a failed read does not leave the input side open.
		theCall.releaseInputStream();
	    }
	    // Runs only after the argument has been read in full. An exception from
	    // archiveDistribution leaves dispatch before the result stream is opened.
	    int result = server.archiveDistribution(int0);
	    try {
		// Passing true to getResultStream marks a normal return. The int result follows as four
		// bytes written by writeInt.
		ObjectOutput out = theCall.getResultStream(true);
		out.writeInt(result);
	    } catch (IOException e) {
		// A failure while writing happens after the server method has already run. Its effect
		// stands even though the caller receives a MarshalException.
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 1:
	{
	    // int deleteDataSourceProperties(int)
	    int int0;
	    try {
		ObjectInput in = theCall.getInputStream();
		int0 = in.readInt();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // Same steps as case 0: one int read by readInt, and the int returned by
	    // deleteDataSourceProperties written back with writeInt.
	    int result = server.deleteDataSourceProperties(int0);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeInt(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 2:
	{
	    // int deleteDeliveryType(int)
	    int int0;
	    try {
		ObjectInput in = theCall.getInputStream();
		int0 = in.readInt();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // deleteDeliveryType receives the single int read above. Its int result goes back through
	    // writeInt after the normal-return header.
	    int result = server.deleteDeliveryType(int0);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeInt(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 3:
	{
	    // int deleteDistributionCategory(int, int)
	    int int0;
	    int int1;
	    try {
		ObjectInput in = theCall.getInputStream();
		// The two ints are read in declared order. A request carrying 7 then 2 becomes
		// deleteDistributionCategory(7, 2), so swapping these reads would swap the arguments
		// without raising any error.
		int0 = in.readInt();
		int1 = in.readInt();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    int result = server.deleteDistributionCategory(int0, int1);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeInt(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 4:
	{
	    // int deleteGroup(int)
	    int int0;
	    try {
		ObjectInput in = theCall.getInputStream();
		int0 = in.readInt();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // deleteGroup is called with the one int read above. Its int result is written after the
	    // normal-return header.
	    int result = server.deleteGroup(int0);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeInt(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 5:
	{
	    // int deleteGroupDeliveryType(int, int)
	    int int0;
	    int int1;
	    try {
		ObjectInput in = theCall.getInputStream();
		// Two ints, read in the order the parameters are declared. The first becomes the first
		// argument of deleteGroupDeliveryType.
		int0 = in.readInt();
		int1 = in.readInt();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    int result = server.deleteGroupDeliveryType(int0, int1);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeInt(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 6:
	{
	    // void deregisterLogSubscriber(com.valneno.logging.LogSubscriber)
	    com.valneno.logging.LogSubscriber arg0;
	    try {
		ObjectInput in = theCall.getInputStream();
		// If the stream holds an object of another type, the cast throws ClassCastException, which
		// is not wrapped; the finally still releases the input stream. A null in the stream passes
		// the cast and reaches deregisterLogSubscriber as null.
		arg0 = (com.valneno.logging.LogSubscriber) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    server.deregisterLogSubscriber(arg0);
	    try {
		// For a void method, getResultStream(true) is still called but nothing is written after
		// it. The caller then sees a normal return with no value.
		theCall.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 7:
	{
	    // com.valneno.common.report.agency.AgencyReport getAgencyReport(java.util.Calendar, java.util.Calendar, int[])
	    java.util.Calendar arg0;
	    java.util.Calendar arg1;
	    int[] arg2;
	    try {
		ObjectInput in = theCall.getInputStream();
		// Three objects are read in the order Calendar, Calendar, int[], and each readObject
		// consumes exactly one of them. Reading them in any other order would fail the casts with
		// ClassCastException.
		arg0 = (java.util.Calendar) in.readObject();
		arg1 = (java.util.Calendar) in.readObject();
		// The int[] arrives as one serialized object rather than element by element, so its length
		// comes from the stream and can be zero.
		arg2 = (int[]) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // The report is written with writeObject, so its class must be serializable for the reply
	    // to succeed. A null result is written as null.
	    com.valneno.common.report.agency.AgencyReport result = server.getAgencyReport(arg0, arg1, arg2);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 8:
	{
	    // java.lang.String getAgentNames()[]
	    theCall.releaseInputStream();
	    java.lang.String[] result = server.getAgentNames();
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 9:
	{
	    // java.lang.String getDataSourceEventListenerProperties(java.lang.String)[]
	    java.lang.String arg0;
	    try {
		ObjectInput in = theCall.getInputStream();
		// One String read as an object. A null String passes the cast and is handed to
		// getDataSourceEventListenerProperties as null.
		arg0 = (java.lang.String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // The String[] result goes back as a single serialized array through writeObject.
	    java.lang.String[] result = server.getDataSourceEventListenerProperties(arg0);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 10:
	{
	    // com.valneno.common.DataSourceProperties getDataSourceProperties(int, int)
	    int int0;
	    int int1;
	    try {
		ObjectInput in = theCall.getInputStream();
		// Two ints in declared order, with no object reads, so this case needs no
		// ClassNotFoundException handler.
		int0 = in.readInt();
		int1 = in.readInt();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    com.valneno.common.DataSourceProperties result = server.getDataSourceProperties(int0, int1);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 11:
	{
	    // com.valneno.common.DataSourceProperties getDataSourcePropertiesList(int)[]
	    int int0;
	    try {
		ObjectInput in = theCall.getInputStream();
		int0 = in.readInt();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // The array of DataSourceProperties is written as one object. An empty array and a null
	    // result are both written as they are.
	    com.valneno.common.DataSourceProperties[] result = server.getDataSourcePropertiesList(int0);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 12:
	{
	    // java.util.Hashtable getDatabaseMetaData(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String[])
	    java.lang.String arg0;
	    java.lang.String arg1;
	    java.lang.String arg2;
	    java.lang.String arg3;
	    java.lang.String arg4;
	    java.lang.String arg5;
	    java.lang.String[] arg6;
	    try {
		ObjectInput in = theCall.getInputStream();
		// Seven objects come in parameter order: six Strings, then a String array. Each read must
		// line up with the position the caller wrote, because nothing in the stream labels the
		// values.
		arg0 = (java.lang.String) in.readObject();
		arg1 = (java.lang.String) in.readObject();
		arg2 = (java.lang.String) in.readObject();
		arg3 = (java.lang.String) in.readObject();
		arg4 = (java.lang.String) in.readObject();
		arg5 = (java.lang.String) in.readObject();
		arg6 = (java.lang.String[]) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // The Hashtable returned by getDatabaseMetaData is serialized with all its entries. A key
	    // or value that is not serializable makes writeObject fail, and the caller receives a
	    // MarshalException.
	    java.util.Hashtable result = server.getDatabaseMetaData(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 13:
	{
	    // com.valneno.common.DeliveryType getDeliveryType(int)
	    int int0;
	    try {
		ObjectInput in = theCall.getInputStream();
		int0 = in.readInt();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // getDeliveryType receives the int read above. Its DeliveryType result is written with
	    // writeObject and may be null.
	    com.valneno.common.DeliveryType result = server.getDeliveryType(int0);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 14:
	{
	    // com.valneno.common.DeliveryType getDeliveryTypeList()[]
	    theCall.releaseInputStream();
	    com.valneno.common.DeliveryType[] result = server.getDeliveryTypeList();
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 15:
	{
	    // com.valneno.common.DistributionCategory getDistributionCategories(int)[]
	    int int0;
	    try {
		ObjectInput in = theCall.getInputStream();
		int0 = in.readInt();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // getDistributionCategories takes one int and returns an array, which is written as a
	    // single object.
	    com.valneno.common.DistributionCategory[] result = server.getDistributionCategories(int0);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 16:
	{
	    // com.valneno.common.DistributionCategory getDistributionCategory(int, int)
	    int int0;
	    int int1;
	    try {
		ObjectInput in = theCall.getInputStream();
		// The two ints are read in order. The first becomes the first parameter of
		// getDistributionCategory and the second becomes the second.
		int0 = in.readInt();
		int1 = in.readInt();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    com.valneno.common.DistributionCategory result = server.getDistributionCategory(int0, int1);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 17:
	{
	    // com.valneno.common.Group getGroup(int)
	    int int0;
	    try {
		ObjectInput in = theCall.getInputStream();
		int0 = in.readInt();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // getGroup is called with the single int read above, and the Group it returns is
	    // serialized into the reply.
	    com.valneno.common.Group result = server.getGroup(int0);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 18:
	{
	    // com.valneno.common.GroupDeliveryType getGroupDeliveryType(int, int)
	    int int0;
	    int int1;
	    try {
		ObjectInput in = theCall.getInputStream();
		int0 = in.readInt();
		int1 = in.readInt();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // getGroupDeliveryType receives both ints in the order they were read.
	    com.valneno.common.GroupDeliveryType result = server.getGroupDeliveryType(int0, int1);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 19:
	{
	    // com.valneno.common.GroupDeliveryType getGroupDeliveryTypeList(int)[]
	    int int0;
	    try {
		ObjectInput in = theCall.getInputStream();
		int0 = in.readInt();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // The GroupDeliveryType array is written with writeObject in one step.
	    com.valneno.common.GroupDeliveryType[] result = server.getGroupDeliveryTypeList(int0);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 20:
	{
	    // com.valneno.common.Group getGroupList()[]
	    theCall.releaseInputStream();
	    com.valneno.common.Group[] result = server.getGroupList();
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 21:
	{
	    // int getLoggedInUserCount()
	    theCall.releaseInputStream();
	    // The int result is written as four bytes with writeInt, matching the int return type in
	    // the table.
	    int result = server.getLoggedInUserCount();
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeInt(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 22:
	{
	    // com.valneno.common.User getManager(int)
	    int int0;
	    try {
		ObjectInput in = theCall.getInputStream();
		int0 = in.readInt();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // getManager receives the one int read above. The User it returns is written as an object.
	    com.valneno.common.User result = server.getManager(int0);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 23:
	{
	    // long getMaxGroups()
	    theCall.releaseInputStream();
	    // The long result is written with writeLong as eight bytes, matching the long return type.
	    // Writing it with writeInt would send four bytes that the caller reads wrongly.
	    long result = server.getMaxGroups();
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeLong(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 24:
	{
	    // long getMaxLoginAttempts()
	    theCall.releaseInputStream();
	    // Same as case 23: no arguments, and an eight-byte long written back with writeLong.
	    long result = server.getMaxLoginAttempts();
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeLong(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 25:
	{
	    // java.lang.String getServiceNames(java.lang.String)[]
	    java.lang.String arg0;
	    try {
		ObjectInput in = theCall.getInputStream();
		// The single String argument is read with readObject, so both IOException and
		// ClassNotFoundException are handled.
		arg0 = (java.lang.String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    java.lang.String[] result = server.getServiceNames(arg0);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 26:
	{
	    // java.util.Properties getSystemProperties()
	    theCall.releaseInputStream();
	    // The Properties object is written whole with writeObject, including all its entries.
	    java.util.Properties result = server.getSystemProperties();
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 27:
	{
	    // com.valneno.common.User getUserList(int)[]
	    int int0;
	    try {
		ObjectInput in = theCall.getInputStream();
		int0 = in.readInt();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // getUserList takes the int read above and returns an array that is written as one object.
	    com.valneno.common.User[] result = server.getUserList(int0);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 28:
	{
	    // void logout()
	    theCall.releaseInputStream();
	    server.logout();
	    try {
		theCall.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 29:
	{
	    // int purgeDistribution(int)
	    int int0;
	    try {
		ObjectInput in = theCall.getInputStream();
		int0 = in.readInt();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // purgeDistribution receives the one int read above, and its int result is written with
	    // writeInt.
	    int result = server.purgeDistribution(int0);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeInt(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 30:
	{
	    // void registerLogSubscriber(com.valneno.logging.LogSubscriber)
	    com.valneno.logging.LogSubscriber arg0;
	    try {
		ObjectInput in = theCall.getInputStream();
		// Read and cast as in case 6. The received LogSubscriber is passed to
		// registerLogSubscriber exactly as deserialized.
		arg0 = (com.valneno.logging.LogSubscriber) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    server.registerLogSubscriber(arg0);
	    try {
		theCall.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 31:
	{
	    // int resetFailedLoginAttempts(int)
	    int int0;
	    try {
		ObjectInput in = theCall.getInputStream();
		int0 = in.readInt();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // resetFailedLoginAttempts receives the int read above. Its int result goes back with
	    // writeInt.
	    int result = server.resetFailedLoginAttempts(int0);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeInt(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 32:
	{
	    // com.valneno.common.DataSourceProperties saveDataSourceProperties(int, java.lang.String, java.util.Properties, int[])
	    int int0;
	    java.lang.String arg1;
	    java.util.Properties arg2;
	    int[] arg3;
	    try {
		ObjectInput in = theCall.getInputStream();
		// Primitive and object reads share one stream here: the int first, then a String, a
		// Properties and an int[]. Because the readObject calls can throw ClassNotFoundException,
		// this case needs the second catch.
		int0 = in.readInt();
		arg1 = (java.lang.String) in.readObject();
		arg2 = (java.util.Properties) in.readObject();
		arg3 = (int[]) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // The four values are passed in the order they were read. The DataSourceProperties that
	    // saveDataSourceProperties returns is serialized into the reply.
	    com.valneno.common.DataSourceProperties result = server.saveDataSourceProperties(int0, arg1, arg2, arg3);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 33:
	{
	    // com.valneno.common.DeliveryType saveDeliveryType(java.lang.String, java.lang.String, java.lang.String, int, int)
	    java.lang.String arg0;
	    java.lang.String arg1;
	    java.lang.String arg2;
	    int int3;
	    int int4;
	    try {
		ObjectInput in = theCall.getInputStream();
		// Three Strings are read as objects, then two ints as primitives. Reading an int where the
		// caller wrote an object would misread the stream.
		arg0 = (java.lang.String) in.readObject();
		arg1 = (java.lang.String) in.readObject();
		arg2 = (java.lang.String) in.readObject();
		int3 = in.readInt();
		int4 = in.readInt();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    com.valneno.common.DeliveryType result = server.saveDeliveryType(arg0, arg1, arg2, int3, int4);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 34:
	{
	    // com.valneno.common.DistributionCategory saveDistributionCategory(int, java.lang.String)
	    int int0;
	    java.lang.String arg1;
	    try {
		ObjectInput in = theCall.getInputStream();
		int0 = in.readInt();
		arg1 = (java.lang.String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // saveDistributionCategory receives the int and then the String, in the order they were
	    // read.
	    com.valneno.common.DistributionCategory result = server.saveDistributionCategory(int0, arg1);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 35:
	{
	    // com.valneno.common.Group saveGroup(java.lang.String, java.lang.String, java.lang.String, java.util.Calendar, boolean, int, int, int, int, int)
	    java.lang.String arg0;
	    java.lang.String arg1;
	    java.lang.String arg2;
	    java.util.Calendar arg3;
	    boolean arg4;
	    int arg5;
	    int arg6;
	    int arg7;
	    int arg8;
	    int arg9;
	    try {
		ObjectInput in = theCall.getInputStream();
		// Ten parameters in declared order: three Strings, a Calendar, a boolean and then five
		// ints. The five ints have the same type, so misordering them would go undetected.
		arg0 = (java.lang.String) in.readObject();
		arg1 = (java.lang.String) in.readObject();
		arg2 = (java.lang.String) in.readObject();
		arg3 = (java.util.Calendar) in.readObject();
		// A boolean is read with readBoolean as a single byte, with no object header.
		arg4 = in.readBoolean();
		arg5 = in.readInt();
		arg6 = in.readInt();
		arg7 = in.readInt();
		arg8 = in.readInt();
		arg9 = in.readInt();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // All ten values go to saveGroup in read order, and the Group it returns is serialized
	    // back.
	    com.valneno.common.Group result = server.saveGroup(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 36:
	{
	    // com.valneno.common.GroupDeliveryType saveGroupDeliveryType(int, int, java.lang.String, int, boolean, boolean, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	    int int0;
	    int int1;
	    java.lang.String arg2;
	    int int3;
	    boolean arg4;
	    boolean arg5;
	    java.lang.String arg6;
	    java.lang.String arg7;
	    java.lang.String arg8;
	    java.lang.String arg9;
	    java.lang.String arg10;
	    try {
		ObjectInput in = theCall.getInputStream();
		// Eleven parameters: two ints, a String, an int, two booleans and five Strings. They are
		// read strictly in that sequence, since primitives and objects are interleaved in the
		// stream.
		int0 = in.readInt();
		int1 = in.readInt();
		arg2 = (java.lang.String) in.readObject();
		int3 = in.readInt();
		arg4 = in.readBoolean();
		arg5 = in.readBoolean();
		arg6 = (java.lang.String) in.readObject();
		arg7 = (java.lang.String) in.readObject();
		arg8 = (java.lang.String) in.readObject();
		arg9 = (java.lang.String) in.readObject();
		arg10 = (java.lang.String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // saveGroupDeliveryType receives the eleven values in read order, and its
	    // GroupDeliveryType result is written with writeObject.
	    com.valneno.common.GroupDeliveryType result = server.saveGroupDeliveryType(int0, int1, arg2, int3, arg4, arg5, arg6, arg7, arg8, arg9, arg10);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 37:
	{
	    // boolean setDebugMode(java.lang.String, boolean)
	    java.lang.String arg0;
	    boolean arg1;
	    try {
		ObjectInput in = theCall.getInputStream();
		arg0 = (java.lang.String) in.readObject();
		// A String object is read first and then a primitive boolean, matching the parameter order
		// of setDebugMode.
		arg1 = in.readBoolean();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    boolean result = server.setDebugMode(arg0, arg1);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		// The boolean result is written with writeBoolean as one byte, matching the boolean return
		// type.
		out.writeBoolean(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 38:
	{
	    // boolean shutdownAgent(java.lang.String)
	    java.lang.String arg0;
	    try {
		ObjectInput in = theCall.getInputStream();
		arg0 = (java.lang.String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // shutdownAgent receives the String read above, and its boolean result is written with
	    // writeBoolean.
	    boolean result = server.shutdownAgent(arg0);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 39:
	{
	    // void shutdownKernel(boolean)
	    boolean arg0;
	    try {
		ObjectInput in = theCall.getInputStream();
		// The only parameter is a primitive boolean, so, as in the int-only cases, only
		// IOException needs catching.
		arg0 = in.readBoolean();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // The normal-return header is written only after shutdownKernel returns. If it throws, the
	    // exception leaves dispatch and no header is written.
	    server.shutdownKernel(arg0);
	    try {
		theCall.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 40:
	{
	    // boolean testDataSourceProperties(java.util.Properties, int[])
	    java.util.Properties arg0;
	    int[] arg1;
	    try {
		ObjectInput in = theCall.getInputStream();
		// A Properties object and then an int[] are read, each as one serialized object.
		arg0 = (java.util.Properties) in.readObject();
		arg1 = (int[]) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // testDataSourceProperties receives both values, and its boolean result is written with
	    // writeBoolean.
	    boolean result = server.testDataSourceProperties(arg0, arg1);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 41:
	{
	    // int updateDataSourceProperties(com.valneno.common.DataSourceProperties, int[])
	    com.valneno.common.DataSourceProperties arg0;
	    int[] arg1;
	    try {
		ObjectInput in = theCall.getInputStream();
		// A whole DataSourceProperties is deserialized from the stream, so its class must be
		// loadable here; otherwise the ClassNotFoundException handler wraps the failure.
		arg0 = (com.valneno.common.DataSourceProperties) in.readObject();
		arg1 = (int[]) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // updateDataSourceProperties receives both values in read order. Its int result is written
	    // with writeInt.
	    int result = server.updateDataSourceProperties(arg0, arg1);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeInt(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 42:
	{
	    // int updateDistributionCategory(int, com.valneno.common.DistributionCategory)
	    int int0;
	    com.valneno.common.DistributionCategory arg1;
	    try {
		ObjectInput in = theCall.getInputStream();
		int0 = in.readInt();
		// The int is read first, then the DistributionCategory object, in parameter order.
		arg1 = (com.valneno.common.DistributionCategory) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    int result = server.updateDistributionCategory(int0, arg1);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeInt(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 43:
	{
	    // int updateGroup(com.valneno.common.Group)
	    com.valneno.common.Group arg0;
	    try {
		ObjectInput in = theCall.getInputStream();
		// The Group is read as one object, and its cast throws ClassCastException if the stream
		// holds another type.
		arg0 = (com.valneno.common.Group) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // updateGroup receives the deserialized Group, and its int result is written with
	    // writeInt.
	    int result = server.updateGroup(arg0);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeInt(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 44:
	{
	    // int updateGroupDeliveryType(int, com.valneno.common.GroupDeliveryType)
	    int int0;
	    com.valneno.common.GroupDeliveryType arg1;
	    try {
		ObjectInput in = theCall.getInputStream();
		int0 = in.readInt();
		// The last entry in the table, index 44: an int followed by a GroupDeliveryType object.
		arg1 = (com.valneno.common.GroupDeliveryType) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // updateGroupDeliveryType receives both values in read order, and its int result goes back
	    // with writeInt.
	    int result = server.updateGroupDeliveryType(int0, arg1);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeInt(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	// Any opnum outside 0 to 44, including a negative value, ends up here. At this point no
	// argument has been read and no server method has been called.
	default:
	    throw new UnmarshalException("invalid method number");
	}
    }
}
