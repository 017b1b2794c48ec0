/*
 * Receives remote calls for a manager session object over Java RMI's skeleton protocol, runs the
 * matching method on that object, and writes the method's result back onto the call. The RMI
 * runtime hands dispatch a remote object, an open call, an operation number and an interface hash.
 * dispatch checks the hash, uses the number to pick a case, and reads that method's arguments from
 * the call's input stream in parameter order. It then releases the stream, invokes the method,
 * opens the result stream and writes the return value. The operations table and the switch share
 * one numbering, so table entry N describes case N, and no state is kept between calls beyond two
 * static constants.
 */
package com.valneno.clientcomms.server;

import com.valneno.clientcomms.common.QuerySession;
import com.valneno.clientcomms.common.ReportSession;
import com.valneno.common.ContentInfo;
import com.valneno.common.DataSourceInfo;
import com.valneno.common.DeliveryType;
import com.valneno.common.Distribution;
import com.valneno.common.DistributionAdditionalInfo;
import com.valneno.common.DistributionCategory;
import com.valneno.common.DistributionInfo;
import com.valneno.common.Group;
import com.valneno.common.GroupDeliveryType;
import com.valneno.common.ListInfo;
import com.valneno.common.QueryInfo;
import com.valneno.common.RedirectInfo;
import com.valneno.common.User;
import com.valneno.content.Content;
import com.valneno.datasource.DataSourceMetaData;
import com.valneno.datasource.Query;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Implements java.rmi.server.Skeleton and has no instance fields, so everything a call needs
 * arrives through the arguments of dispatch rather than from earlier calls.
 */
public final class ManagerSessionImpl_Skel implements Skeleton {

    /**
     * Signatures of the 51 remote methods, one per dispatch case, listed alphabetically by method
     * name, with the three getDistributionList overloads at indexes 18, 19 and 20. The array index
     * is the operation number: index 0 is approveDistribution and index 50 is updateUser, matching
     * case 0 and case 50 below. Inserting or reordering an entry without renumbering the switch,
     * and the numbers callers send, would route calls to the wrong method. An array return type is
     * written with [] after the parameter list, as in getContentList(int)[].
     */
    private static final Operation[] operations = {
        new Operation("int approveDistribution(int)"),
        new Operation("com.valneno.datasource.Query createNewQuery(int)"),
        new Operation("int deleteContent(int)"),
        new Operation("int deleteDistribution(int)"),
        new Operation("int deleteDistributionCategory(int)"),
        new Operation("int deleteQuery(int)"),
        new Operation("int deleteUser(int)"),
        new Operation("com.valneno.content.Content getContent(int)"),
        new Operation("com.valneno.common.ContentInfo getContentList(int)[]"),
        new Operation("com.valneno.common.DataSourceInfo getDataSourceInfo(int)"),
        new Operation("com.valneno.common.DataSourceInfo getDataSourceInfoList()[]"),
        new Operation("com.valneno.datasource.DataSourceMetaData getDataSourceMetaData(int)"),
        new Operation("com.valneno.common.RedirectInfo getDataSourceRedirects(int)[]"),
        new Operation("com.valneno.common.DeliveryType getDeliveryTypeList(int)[]"),
        new Operation("com.valneno.common.Distribution getDistribution(int)"),
        new Operation("com.valneno.common.DistributionAdditionalInfo getDistributionAdditionalInfo(int)"),
        new Operation("com.valneno.common.DistributionCategory getDistributionCategories()[]"),
        new Operation("com.valneno.common.DistributionCategory getDistributionCategory(int)"),
        new Operation("com.valneno.common.DistributionInfo getDistributionList()[]"),
        new Operation("com.valneno.common.DistributionInfo getDistributionList(int)[]"),
        new Operation("com.valneno.common.DistributionInfo getDistributionList(int[], boolean, java.util.Calendar, java.util.Calendar, int)[]"),
        new Operation("com.valneno.common.Group getGroup()"),
        new Operation("com.valneno.common.GroupDeliveryType getGroupDeliveryTypeList()[]"),
        new Operation("com.valneno.common.ListInfo getMailingLists(int)[]"),
        new Operation("int getPendingDistributionCount()"),
        new Operation("com.valneno.datasource.Query getQuery(int)"),
        new Operation("com.valneno.common.QueryInfo getQueryList(int)[]"),
        new Operation("com.valneno.clientcomms.common.QuerySession getQuerySession(com.valneno.datasource.Query, java.lang.String[])"),
        new Operation("int getRecordCount(com.valneno.datasource.Query)"),
        new Operation("com.valneno.common.RedirectInfo getRedirectInfo(int)[]"),
        new Operation("com.valneno.clientcomms.common.ReportSession getReportSession()"),
        new Operation("java.util.Hashtable getSampleRecords(com.valneno.datasource.Query, java.lang.String[], java.io.Serializable, int)[]"),
        new Operation("com.valneno.common.User getSelf()"),
        new Operation("com.valneno.common.Group getSelfGroup()"),
        new Operation("long getServerTime()"),
        new Operation("java.util.Properties getSystemProperties()"),
        new Operation("com.valneno.common.User getUser(int)"),
        new Operation("com.valneno.common.User getUserList()[]"),
        new Operation("void logout()"),
        new Operation("com.valneno.content.Content saveContent(com.valneno.content.Content)"),
        new Operation("com.valneno.common.Distribution saveDistribution(java.lang.String, int, java.util.Calendar, java.util.Calendar, int, com.valneno.content.Content, com.valneno.datasource.Query, int, java.lang.String, boolean, boolean, java.lang.String, java.lang.String, int, int, int)"),
        new Operation("com.valneno.common.DistributionCategory saveDistributionCategory(java.lang.String)"),
        new Operation("com.valneno.datasource.Query saveQuery(com.valneno.datasource.Query)"),
        new Operation("com.valneno.common.User saveUser(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, boolean, java.lang.String, java.util.Properties)"),
        new Operation("void sendTestMessage(int, int, java.lang.String, com.valneno.content.Content, java.lang.String)"),
        new Operation("int updateContent(com.valneno.content.Content)"),
        new Operation("int updateDistributionCategory(com.valneno.common.DistributionCategory)"),
        new Operation("int updateDistributionDistributionCategory(int, int)"),
        new Operation("int updateQuery(com.valneno.datasource.Query)"),
        new Operation("int updateSelf(com.valneno.common.User)"),
        new Operation("int updateUser(com.valneno.common.User)")
    };
    
    /**
     * Identifies the remote interface this skeleton accepts calls for. dispatch rejects any call
     * whose hash differs, so a caller built against a different set of methods fails at once
     * instead of being matched on operation number alone.
     */
    private static final long interfaceHash = 3410784778561013611L;
    
    /**
     * Returns a copy so that a caller writing into the returned array cannot change the table
     * dispatch relies on. The clone is shallow, so the Operation objects themselves are shared
     * with the static array.
     */
    public Operation[] getOperations() {
        return (Operation[]) operations.clone();
    }
    
    /**
     * Serves one remote call by checking the hash, casting the target, then reading arguments,
     * invoking, and writing the result for the given opnum. IOException while reading becomes
     * UnmarshalException and IOException while writing becomes MarshalException. Anything thrown
     * by the invoked method, or a ClassCastException from a cast, leaves dispatch unwrapped
     * through its throws Exception clause. For example, opnum 34 with a matching hash reads
     * nothing, calls getServerTime, and writes the long with writeLong.
     */
    @SuppressWarnings("unchecked")
    public void dispatch(Remote obj, RemoteCall theCall, int opnum, long hash)
        throws Exception
    {
        // Checked before the cast and before any stream is touched, so a mismatched caller gets
        // SkeletonMismatchException without any server method running.
        if (hash != interfaceHash)
            throw new SkeletonMismatchException("interface hash mismatch");
        
        // The cast fixes the concrete target class. An object of any other class raises
        // ClassCastException here, before any argument is read.
        com.valneno.clientcomms.server.ManagerSessionImpl server = (com.valneno.clientcomms.server.ManagerSessionImpl) obj;
        // Every case has the same shape. Arguments are read inside a try, the input stream is
        // released in finally, the method is called outside any try, and the result is then
        // written; only the read and write calls change with the parameter and return types.
        switch (opnum) {
        case 0: // approveDistribution(int)
        {
            int $param_int_1;
            try {
                // Primitive int parameters are read with readInt and object parameters with
                // readObject, one after another in parameter order. This pairing and order must
                // mirror how the arguments were written, or every later value would be taken from
                // the wrong bytes.
                ObjectInput in = theCall.getInputStream();
                $param_int_1 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                // Released in finally, so the input side is let go whether reading succeeded or
                // threw. The argument stream is thus released before approveDistribution starts.
                theCall.releaseInputStream();
            }
            // Runs only if every argument was read; if unmarshalling threw, approveDistribution is
            // never called. An exception thrown here passes straight out of dispatch, and no
            // result stream is opened.
            int $result = server.approveDistribution($param_int_1);
            try {
                // The true argument requests a result stream for a normal return, as opposed to
                // false for an exceptional one.
                ObjectOutput out = theCall.getResultStream(true);
                out.writeInt($result);
            } catch (IOException e) {
                // By this point approveDistribution has already run, so a failure to write the int
                // reply does not undo its effect. The caller sees a MarshalException even though
                // the server-side change took place.
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 1: // createNewQuery(int)
        {
            int $param_int_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_int_1 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            // The Query goes out through writeObject, so a null result travels as a null
            // reference, and a non-null result must be serializable for the write to succeed.
            Query $result = server.createNewQuery($param_int_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 2: // deleteContent(int)
        {
            int $param_int_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_int_1 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            // Integer results go out with writeInt as four raw bytes, so unlike object results
            // there is no null case.
            int $result = server.deleteContent($param_int_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeInt($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 3: // deleteDistribution(int)
        {
            int $param_int_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_int_1 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            // The int handed to deleteDistribution is exactly the value the caller wrote. Nothing
            // between the read and this call inspects it, so negative or unknown ids reach the
            // server method unchanged.
            int $result = server.deleteDistribution($param_int_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeInt($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 4: // deleteDistributionCategory(int)
        {
            int $param_int_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_int_1 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            // deleteDistributionCategory follows the same read-release-invoke-write order as the
            // other single-int cases. Only the method called differs, so a change to that pattern
            // has to be repeated case by case.
            int $result = server.deleteDistributionCategory($param_int_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeInt($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 5: // deleteQuery(int)
        {
            int $param_int_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_int_1 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            int $result = server.deleteQuery($param_int_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeInt($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 6: // deleteUser(int)
        {
            int $param_int_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_int_1 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            // deleteUser has already run before the reply is written. A MarshalException on the
            // reply therefore does not mean the deletion was skipped.
            int $result = server.deleteUser($param_int_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeInt($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 7: // getContent(int)
        {
            int $param_int_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_int_1 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            // The whole Content object returned by getContent is serialized onto the result stream
            // in one writeObject call.
            Content $result = server.getContent($param_int_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 8: // getContentList(int)
        {
            int $param_int_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_int_1 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            // An array such as ContentInfo[] is written as a single object with writeObject. Java
            // serialization keeps an empty array and a null array distinct.
            ContentInfo[] $result = server.getContentList($param_int_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 9: // getDataSourceInfo(int)
        {
            int $param_int_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_int_1 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            DataSourceInfo $result = server.getDataSourceInfo($param_int_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 10: // getDataSourceInfoList()
        {
            // A method with no parameters skips getInputStream entirely but still calls
            // releaseInputStream, so the input side is released before the server method runs, as
            // in the cases that read arguments.
            theCall.releaseInputStream();
            DataSourceInfo[] $result = server.getDataSourceInfoList();
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 11: // getDataSourceMetaData(int)
        {
            int $param_int_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_int_1 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            // Whatever getDataSourceMetaData returns is serialized as one object. A class that
            // cannot be serialized fails here with an IOException, which is reported as
            // MarshalException after the lookup has already been done.
            DataSourceMetaData $result = server.getDataSourceMetaData($param_int_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 12: // getDataSourceRedirects(int)
        {
            int $param_int_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_int_1 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            // getDataSourceRedirects (case 12) and getRedirectInfo (case 29) both return
            // RedirectInfo[] from one int but are separate operations with separate numbers.
            RedirectInfo[] $result = server.getDataSourceRedirects($param_int_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 13: // getDeliveryTypeList(int)
        {
            int $param_int_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_int_1 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            DeliveryType[] $result = server.getDeliveryTypeList($param_int_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 14: // getDistribution(int)
        {
            int $param_int_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_int_1 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            // Both reading and writing pass through Java serialization, so the Distribution
            // returned here reaches the caller as a serialized copy of the object graph, not as a
            // shared reference.
            Distribution $result = server.getDistribution($param_int_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 15: // getDistributionAdditionalInfo(int)
        {
            int $param_int_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_int_1 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            DistributionAdditionalInfo $result = server.getDistributionAdditionalInfo($param_int_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 16: // getDistributionCategories()
        {
            theCall.releaseInputStream();
            // A second no-argument case: no reads, an early release, then the array result written
            // as one object.
            DistributionCategory[] $result = server.getDistributionCategories();
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 17: // getDistributionCategory(int)
        {
            int $param_int_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_int_1 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            DistributionCategory $result = server.getDistributionCategory($param_int_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 18: // getDistributionList()
        {
            theCall.releaseInputStream();
            // The no-argument getDistributionList is case 18, distinct from the int overload in
            // case 19 and the five-parameter overload in case 20. The operation number, not the
            // signature text, decides which overload runs.
            DistributionInfo[] $result = server.getDistributionList();
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 19: // getDistributionList(int)
        {
            int $param_int_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_int_1 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            DistributionInfo[] $result = server.getDistributionList($param_int_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 20: // getDistributionList(int[], boolean, java.util.Calendar, java.util.Calendar, int)
        {
            int[] $param_arrayOf_int_1;
            boolean $param_boolean_2;
            Calendar $param_Calendar_3;
            Calendar $param_Calendar_4;
            int $param_int_5;
            try {
                ObjectInput in = theCall.getInputStream();
                // An int[] travels as an object, so it is read with readObject and cast. A null
                // array written by the caller arrives as null and is passed on unchanged.
                $param_arrayOf_int_1 = (int[]) in.readObject();
                // A boolean written with writeBoolean must be read back with readBoolean at this
                // exact position, between the array and the first Calendar.
                $param_boolean_2 = in.readBoolean();
                // Both Calendar parameters are full serialized objects read in order, so either
                // may arrive as null if the caller sent null.
                $param_Calendar_3 = (Calendar) in.readObject();
                $param_Calendar_4 = (Calendar) in.readObject();
                // For opnum 20 the read order is object, boolean, object, object, int: five reads
                // in all. The final int is a raw four-byte value, not an object.
                $param_int_5 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            // All five values are passed positionally in the order read; swapping the two
            // Calendars here would swap them for the server method without any error.
            DistributionInfo[] $result = server.getDistributionList($param_arrayOf_int_1, $param_boolean_2, $param_Calendar_3, $param_Calendar_4, $param_int_5);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 21: // getGroup()
        {
            theCall.releaseInputStream();
            // getGroup and getSelfGroup (case 33) share a return type but are separate operations
            // selected by different numbers.
            Group $result = server.getGroup();
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 22: // getGroupDeliveryTypeList()
        {
            theCall.releaseInputStream();
            GroupDeliveryType[] $result = server.getGroupDeliveryTypeList();
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 23: // getMailingLists(int)
        {
            int $param_int_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_int_1 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            ListInfo[] $result = server.getMailingLists($param_int_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 24: // getPendingDistributionCount()
        {
            theCall.releaseInputStream();
            // The count is written as a plain int, so the reply is always exactly four bytes after
            // the return header.
            int $result = server.getPendingDistributionCount();
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeInt($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 25: // getQuery(int)
        {
            int $param_int_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_int_1 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            Query $result = server.getQuery($param_int_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 26: // getQueryList(int)
        {
            int $param_int_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_int_1 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            QueryInfo[] $result = server.getQueryList($param_int_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 27: // getQuerySession(com.valneno.datasource.Query, java.lang.String[])
        {
            Query $param_Query_1;
            String[] $param_arrayOf_String_2;
            try {
                ObjectInput in = theCall.getInputStream();
                // The Query is read before the String[]; both use readObject, so a class that
                // cannot be loaded for the Query stops the call before the array is read.
                $param_Query_1 = (Query) in.readObject();
                $param_arrayOf_String_2 = (String[]) in.readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            // Whatever getQuerySession returns is passed to writeObject. How it appears on the
            // stream depends on the class of the returned object, not on anything decided in this
            // case.
            QuerySession $result = server.getQuerySession($param_Query_1, $param_arrayOf_String_2);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 28: // getRecordCount(com.valneno.datasource.Query)
        {
            Query $param_Query_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_Query_1 = (Query) in.readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            // getRecordCount receives a Query rebuilt from the stream, so it works on a copy of
            // the caller's object rather than the caller's instance.
            int $result = server.getRecordCount($param_Query_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeInt($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 29: // getRedirectInfo(int)
        {
            int $param_int_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_int_1 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            RedirectInfo[] $result = server.getRedirectInfo($param_int_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 30: // getReportSession()
        {
            theCall.releaseInputStream();
            ReportSession $result = server.getReportSession();
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 31: // getSampleRecords(com.valneno.datasource.Query, java.lang.String[], java.io.Serializable, int)
        {
            Query $param_Query_1;
            String[] $param_arrayOf_String_2;
            Serializable $param_Serializable_3;
            int $param_int_4;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_Query_1 = (Query) in.readObject();
                $param_arrayOf_String_2 = (String[]) in.readObject();
                // Declared as Serializable, so the cast accepts an object of any serializable
                // class. Which concrete types make sense is left to getSampleRecords.
                $param_Serializable_3 = (Serializable) in.readObject();
                // The trailing int is read last, after three objects; for opnum 31 the full order
                // is object, object, object, int.
                $param_int_4 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            // Each Hashtable in the returned array is serialized together with its keys and
            // values. A value of a class that cannot be serialized makes the write below fail with
            // MarshalException.
            Hashtable[] $result = server.getSampleRecords($param_Query_1, $param_arrayOf_String_2, $param_Serializable_3, $param_int_4);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 32: // getSelf()
        {
            theCall.releaseInputStream();
            // getSelf takes no parameters, so the only input the server method has is the target
            // object cast above.
            User $result = server.getSelf();
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 33: // getSelfGroup()
        {
            theCall.releaseInputStream();
            Group $result = server.getSelfGroup();
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 34: // getServerTime()
        {
            theCall.releaseInputStream();
            long $result = server.getServerTime();
            try {
                ObjectOutput out = theCall.getResultStream(true);
                // A long result is written with writeLong as eight bytes, the only eight-byte
                // primitive return in this table.
                out.writeLong($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 35: // getSystemProperties()
        {
            theCall.releaseInputStream();
            // The Properties table is serialized as one object; the whole table travels, not
            // single entries.
            Properties $result = server.getSystemProperties();
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 36: // getUser(int)
        {
            int $param_int_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_int_1 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            User $result = server.getUser($param_int_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 37: // getUserList()
        {
            theCall.releaseInputStream();
            // getUserList (case 37) returns an array, while getUser (case 36) takes an int and
            // returns one User; they are separate operation numbers.
            User[] $result = server.getUserList();
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 38: // logout()
        {
            theCall.releaseInputStream();
            // logout returns nothing, so there is no result value to hold or write.
            server.logout();
            try {
                // Still called with true even though no value follows, so the call is marked as a
                // normal return for a void method.
                theCall.getResultStream(true);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 39: // saveContent(com.valneno.content.Content)
        {
            Content $param_Content_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_Content_1 = (Content) in.readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            Content $result = server.saveContent($param_Content_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        // Sixteen parameters are read in this order: String, int, two Calendars, int, Content,
        // Query, int, String, two booleans, two Strings, three ints. That is four Strings, six
        // ints, two Calendars, two booleans, one Content and one Query.
        case 40: // saveDistribution(java.lang.String, int, java.util.Calendar, java.util.Calendar, int, com.valneno.content.Content, com.valneno.datasource.Query, int, java.lang.String, boolean, boolean, java.lang.String, java.lang.String, int, int, int)
        {
            String $param_String_1;
            int $param_int_2;
            Calendar $param_Calendar_3;
            Calendar $param_Calendar_4;
            int $param_int_5;
            Content $param_Content_6;
            Query $param_Query_7;
            int $param_int_8;
            String $param_String_9;
            boolean $param_boolean_10;
            boolean $param_boolean_11;
            String $param_String_12;
            String $param_String_13;
            int $param_int_14;
            int $param_int_15;
            int $param_int_16;
            try {
                ObjectInput in = theCall.getInputStream();
                // A String parameter is an object on the stream, so it comes through readObject
                // and can arrive as null, unlike the int read next.
                $param_String_1 = (String) in.readObject();
                $param_int_2 = in.readInt();
                $param_Calendar_3 = (Calendar) in.readObject();
                $param_Calendar_4 = (Calendar) in.readObject();
                $param_int_5 = in.readInt();
                // Content and Query are read back to back with readObject, and each has its own
                // class that must be loadable here, or the call ends with UnmarshalException.
                $param_Content_6 = (Content) in.readObject();
                $param_Query_7 = (Query) in.readObject();
                $param_int_8 = in.readInt();
                $param_String_9 = (String) in.readObject();
                // The two booleans sit between the String in $param_String_9 and the String in
                // $param_String_12; reading them in any other spot would misalign every later
                // read.
                $param_boolean_10 = in.readBoolean();
                $param_boolean_11 = in.readBoolean();
                $param_String_12 = (String) in.readObject();
                $param_String_13 = (String) in.readObject();
                $param_int_14 = in.readInt();
                $param_int_15 = in.readInt();
                // The last of three consecutive readInt calls. If the caller wrote 1, 2 and 3,
                // they arrive as $param_int_14 = 1, $param_int_15 = 2 and $param_int_16 = 3.
                $param_int_16 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            // Arguments are passed in read order; nothing here checks the order against the
            // meaning of each parameter, so two same-typed values swapped by the caller go through
            // unnoticed.
            Distribution $result = server.saveDistribution($param_String_1, $param_int_2, $param_Calendar_3, $param_Calendar_4, $param_int_5, $param_Content_6, $param_Query_7, $param_int_8, $param_String_9, $param_boolean_10, $param_boolean_11, $param_String_12, $param_String_13, $param_int_14, $param_int_15, $param_int_16);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 41: // saveDistributionCategory(java.lang.String)
        {
            String $param_String_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_String_1 = (String) in.readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            // saveDistributionCategory receives the single String exactly as read; a null String
            // sent by the caller reaches it as null.
            DistributionCategory $result = server.saveDistributionCategory($param_String_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 42: // saveQuery(com.valneno.datasource.Query)
        {
            Query $param_Query_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_Query_1 = (Query) in.readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            // The saved Query comes back as a new serialized object, separate from the Query read
            // from the stream above.
            Query $result = server.saveQuery($param_Query_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 43: // saveUser(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, boolean, java.lang.String, java.util.Properties)
        {
            String $param_String_1;
            String $param_String_2;
            String $param_String_3;
            String $param_String_4;
            String $param_String_5;
            String $param_String_6;
            String $param_String_7;
            String $param_String_8;
            boolean $param_boolean_9;
            String $param_String_10;
            Properties $param_Properties_11;
            try {
                ObjectInput in = theCall.getInputStream();
                // The first eight parameters are Strings read one after another with readObject;
                // their positions alone tell them apart.
                $param_String_1 = (String) in.readObject();
                $param_String_2 = (String) in.readObject();
                $param_String_3 = (String) in.readObject();
                $param_String_4 = (String) in.readObject();
                $param_String_5 = (String) in.readObject();
                $param_String_6 = (String) in.readObject();
                $param_String_7 = (String) in.readObject();
                $param_String_8 = (String) in.readObject();
                // The boolean comes ninth, between the eighth and the ninth String, and is the
                // only primitive read in this case.
                $param_boolean_9 = in.readBoolean();
                $param_String_10 = (String) in.readObject();
                // The Properties parameter is read last; for opnum 43 that makes eleven reads:
                // eight objects, a boolean, and two more objects.
                $param_Properties_11 = (Properties) in.readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            User $result = server.saveUser($param_String_1, $param_String_2, $param_String_3, $param_String_4, $param_String_5, $param_String_6, $param_String_7, $param_String_8, $param_boolean_9, $param_String_10, $param_Properties_11);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 44: // sendTestMessage(int, int, java.lang.String, com.valneno.content.Content, java.lang.String)
        {
            int $param_int_1;
            int $param_int_2;
            String $param_String_3;
            Content $param_Content_4;
            String $param_String_5;
            try {
                ObjectInput in = theCall.getInputStream();
                // Two ints come first, then three objects; for opnum 44 the order is int, int,
                // String, Content, String.
                $param_int_1 = in.readInt();
                $param_int_2 = in.readInt();
                $param_String_3 = (String) in.readObject();
                $param_Content_4 = (Content) in.readObject();
                $param_String_5 = (String) in.readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            // sendTestMessage returns nothing, so, as with logout, the only thing left after the
            // call is to open the result stream.
            server.sendTestMessage($param_int_1, $param_int_2, $param_String_3, $param_Content_4, $param_String_5);
            try {
                // Passing true marks a normal return with no value. If sendTestMessage throws,
                // this line is not reached and the exception leaves dispatch instead.
                theCall.getResultStream(true);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 45: // updateContent(com.valneno.content.Content)
        {
            Content $param_Content_1;
            try {
                ObjectInput in = theCall.getInputStream();
                // updateContent receives a Content rebuilt from the stream, so any change it makes
                // to that object is not seen by the caller except through the int reply.
                $param_Content_1 = (Content) in.readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            int $result = server.updateContent($param_Content_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeInt($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 46: // updateDistributionCategory(com.valneno.common.DistributionCategory)
        {
            DistributionCategory $param_DistributionCategory_1;
            try {
                ObjectInput in = theCall.getInputStream();
                // The DistributionCategory is read as a whole object and cast; an object of
                // another class on the stream raises ClassCastException, which is not wrapped in
                // UnmarshalException.
                $param_DistributionCategory_1 = (DistributionCategory) in.readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            int $result = server.updateDistributionCategory($param_DistributionCategory_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeInt($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 47: // updateDistributionDistributionCategory(int, int)
        {
            int $param_int_1;
            int $param_int_2;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_int_1 = in.readInt();
                // The two ints are read in the order written. If the caller wrote 7 then 3,
                // $param_int_1 is 7 and $param_int_2 is 3, and they reach
                // updateDistributionDistributionCategory in that order.
                $param_int_2 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            int $result = server.updateDistributionDistributionCategory($param_int_1, $param_int_2);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeInt($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 48: // updateQuery(com.valneno.datasource.Query)
        {
            Query $param_Query_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_Query_1 = (Query) in.readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            // updateQuery returns an int, written with writeInt, while saveQuery (case 42) returns
            // a Query written with writeObject.
            int $result = server.updateQuery($param_Query_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeInt($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 49: // updateSelf(com.valneno.common.User)
        {
            User $param_User_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_User_1 = (User) in.readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            // updateSelf (case 49) and updateUser (case 50) read the same kind of argument but are
            // separate operations, so the opnum alone decides which method receives the User.
            int $result = server.updateSelf($param_User_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeInt($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        case 50: // updateUser(com.valneno.common.User)
        {
            User $param_User_1;
            try {
                ObjectInput in = theCall.getInputStream();
                $param_User_1 = (User) in.readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            // The last entry in the table; adding an operation after it means a new table entry
            // and a new case at index 51.
            int $result = server.updateUser($param_User_1);
            try {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeInt($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        
        // Reached for any opnum outside 0 to 50, such as -1 or 51, after the hash check has
        // passed. No arguments are read and no server method runs.
        default:
            throw new UnmarshalException("invalid method number");
        }
    }
    
}
