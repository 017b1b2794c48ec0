/*
 * Serves remote calls on a user session object by turning each incoming call into a local method
 * call, and that method's return value into the reply. The RMI runtime calls dispatch with the
 * target object, the open call, an operation number and an interface hash. The hash is checked
 * first, and the operation number then picks one branch of the switch. Each branch reads its
 * arguments from the call's input stream in a fixed order, releases that stream, calls the
 * matching method on the target, and writes the result to a result stream opened as a normal
 * return. The operation number is the position of the method's signature in the static operations
 * table, so the table and the switch must stay in step, and the argument order must match what the
 * calling side writes.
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
 * Holds no instance fields. Every per-call value lives in local variables of dispatch, so nothing
 * carries over from one call to the next.
 */
public final class UserSessionImpl_Skel implements Skeleton {
	/**
	 * Signatures of the 40 remote methods, listed in order of method name, with the three
	 * getDistributionList overloads ordered by parameter list. The index of each entry is the
	 * operation number that dispatch switches on: index 0 is createNewQuery and index 39 is
	 * updateSelf. Inserting or reordering an entry shifts every later number, and the switch cases
	 * must be renumbered to match.
	 */
	private static final Operation[] operations = new Operation[] {
			new Operation("com.valneno.datasource.Query createNewQuery(int)"),
			new Operation("int deleteContent(int)"),
			new Operation("int deleteDistribution(int)"),
			new Operation("int deleteQuery(int)"),
			new Operation("com.valneno.content.Content getContent(int)"),
			new Operation(
					"com.valneno.common.ContentInfo getContentList(int)[]"),
			new Operation(
					"com.valneno.common.DataSourceInfo getDataSourceInfo(int)"),
			new Operation(
					"com.valneno.common.DataSourceInfo getDataSourceInfoList()[]"),
			new Operation(
					"com.valneno.datasource.DataSourceMetaData getDataSourceMetaData(int)"),
			new Operation(
					"com.valneno.common.RedirectInfo getDataSourceRedirects(int)[]"),
			new Operation(
					"com.valneno.common.DeliveryType getDeliveryTypeList(int)[]"),
			new Operation(
					"com.valneno.common.Distribution getDistribution(int)"),
			new Operation(
					"com.valneno.common.DistributionAdditionalInfo getDistributionAdditionalInfo(int)"),
			new Operation(
					"com.valneno.common.DistributionCategory getDistributionCategories()[]"),
			new Operation(
					"com.valneno.common.DistributionCategory getDistributionCategory(int)"),
			new Operation(
					"com.valneno.common.DistributionInfo getDistributionList()[]"),
			new Operation(
					"com.valneno.common.DistributionInfo getDistributionList(int)[]"),
			new Operation(
					"com.valneno.common.DistributionInfo getDistributionList(int[], boolean, java.util.Calendar, java.util.Calendar, int)[]"),
			new Operation(
					"com.valneno.common.GroupDeliveryType getGroupDeliveryTypeList()[]"),
			new Operation("com.valneno.common.ListInfo getMailingLists(int)[]"),
			new Operation("com.valneno.datasource.Query getQuery(int)"),
			new Operation("com.valneno.common.QueryInfo getQueryList(int)[]"),
			new Operation(
					"com.valneno.clientcomms.common.QuerySession getQuerySession(com.valneno.datasource.Query, java.lang.String[])"),
			new Operation(
					"int getRecordCount(com.valneno.datasource.Query)"),
			new Operation(
					"com.valneno.common.RedirectInfo getRedirectInfo(int)[]"),
			new Operation(
					"com.valneno.clientcomms.common.ReportSession getReportSession()"),
			new Operation(
					"java.util.Hashtable getSampleRecords(com.valneno.datasource.Query, java.lang.String[], java.io.Serializable, int)[]"),
			new Operation("com.valneno.common.User getSelf()"),
			new Operation("com.valneno.common.Group getSelfGroup()"),
			new Operation("long getServerTime()"),
			new Operation("java.util.Properties getSystemProperties()"),
			new Operation("void logout()"),
			new Operation("com.valneno.content.Content saveContent(com.valneno.content.Content)"),
			new Operation("com.valneno.common.Distribution saveDistribution(java.lang.String, int, java.util.Calendar, java.util.Calendar, int, com.valneno.content.Content, com.valneno.datasource.Query, int, java.lang.String, boolean, boolean, java.lang.String, java.lang.String, int, int, int)"),
			new Operation("com.valneno.datasource.Query saveQuery(com.valneno.datasource.Query)"),
			new Operation("void sendTestMessage(int, int, java.lang.String, com.valneno.content.Content, java.lang.String)"),
			new Operation("int updateContent(com.valneno.content.Content)"),
			new Operation("int updateDistributionDistributionCategory(int, int)"),
			new Operation("int updateQuery(com.valneno.datasource.Query)"),
			new Operation("int updateSelf(com.valneno.common.User)") };

	private static final long interfaceHash = 1542011259815647764L;

	/**
	 * Returns a copy so callers cannot replace or reorder entries of the shared table that defines
	 * the numbering. The array clone is shallow, so the Operation objects themselves are shared
	 * with the static table.
	 */
	public Operation[] getOperations() {
		return (Operation[]) operations.clone();
	}

	/**
	 * Called once per incoming call. opnum selects the method, and hash identifies the interface
	 * the caller was built against. Exceptions thrown by the invoked session method are not caught
	 * here and leave dispatch unchanged, after the input stream has already been released.
	 */
	public void dispatch(Remote obj, RemoteCall theCall, int opnum, long hash)
			throws Exception {
		// A caller built against a different interface carries a different hash, so its call is
		// rejected before any argument bytes are read. The literal here holds the same value as
		// interfaceHash.
		if (hash != 1542011259815647764L) {
			throw new SkeletonMismatchException("interface hash mismatch");
		}
		// The target must be a UserSessionImpl. Any other remote object makes this cast fail with
		// ClassCastException before the switch runs.
		com.valneno.clientcomms.server.UserSessionImpl server = (com.valneno.clientcomms.server.UserSessionImpl) obj;
		// Every branch ends in return or throw, so control never falls through into the next case.
		// Numbers with no case go to the default branch.
		switch (opnum) {
		case 0:
			int id0;
			// Arguments are read inside a try whose finally releases the input stream. The stream
			// is therefore released both after a good read and after a failed one, and in either
			// case before the session method runs.
			try {
				ObjectInput in = theCall.getInputStream();

				id0 = in.readInt();

			} catch (IOException e) {
				// A short or corrupt argument stream surfaces as UnmarshalException wrapping the
				// IOException. This keeps argument faults apart from exceptions thrown by
				// createNewQuery itself, which propagate unwrapped.
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			com.valneno.datasource.Query $result = server.createNewQuery(id0);
			try {
				// Passing true asks for a result stream that marks a normal return. writeObject
				// then serializes the returned Query, and a null result is written as a null
				// reference.
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result);

			} catch (IOException e) {
				// Only failures while sending the reply are wrapped here. By this point
				// createNewQuery has already run, so its effects stay in place even if marshalling
				// the return fails.
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 1:
			int id1;
			try {
				ObjectInput in = theCall.getInputStream();

				id1 = in.readInt();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			int $result1 = server.deleteContent(id1);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				// A primitive int result is written with writeInt rather than as an object. The
				// caller must therefore read it back with readInt as four raw bytes.
				out.writeInt($result1);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 2:
			int id2;
			try {
				ObjectInput in = theCall.getInputStream();

				id2 = in.readInt();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			int $result2 = server.deleteDistribution(id2);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeInt($result2);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 3:
			int id3;
			try {
				ObjectInput in = theCall.getInputStream();

				id3 = in.readInt();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			int $result3 = server.deleteQuery(id3);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeInt($result3);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 4:
			int id4;
			try {
				ObjectInput in = theCall.getInputStream();

				id4 = in.readInt();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			com.valneno.content.Content $result4 = server.getContent(id4);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result4);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		// Same one-int pattern as cases 0 to 4. The ContentInfo array goes back as a single
		// object, so an empty array and a null result reach the caller as different values.
		case 5:
			int categoryId;
			try {
				ObjectInput in = theCall.getInputStream();

				categoryId = in.readInt();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			com.valneno.common.ContentInfo[] $result5 = server
					.getContentList(categoryId);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result5);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 6:
			int id5;
			try {
				ObjectInput in = theCall.getInputStream();

				id5 = in.readInt();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			com.valneno.common.DataSourceInfo $result6 = server
					.getDataSourceInfo(id5);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result6);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 7:
			// getDataSourceInfoList takes no arguments, so nothing is read. The input stream is
			// still released before the call, closing the argument phase the same way as the
			// branches that do read.
			theCall.releaseInputStream();
			com.valneno.common.DataSourceInfo[] $result7 = server
					.getDataSourceInfoList();
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result7);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 8:
			int id6;
			try {
				ObjectInput in = theCall.getInputStream();

				id6 = in.readInt();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			com.valneno.datasource.DataSourceMetaData $result8 = server
					.getDataSourceMetaData(id6);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result8);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 9:
			int id7;
			try {
				ObjectInput in = theCall.getInputStream();

				id7 = in.readInt();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			com.valneno.common.RedirectInfo[] $result9 = server
					.getDataSourceRedirects(id7);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result9);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 10:
			int id8;
			try {
				ObjectInput in = theCall.getInputStream();

				id8 = in.readInt();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			com.valneno.common.DeliveryType[] $result10 = server
					.getDeliveryTypeList(id8);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result10);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 11:
			int id9;
			try {
				ObjectInput in = theCall.getInputStream();

				id9 = in.readInt();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			com.valneno.common.Distribution $result11 = server
					.getDistribution(id9);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result11);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 12:
			int id10;
			try {
				ObjectInput in = theCall.getInputStream();

				id10 = in.readInt();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			com.valneno.common.DistributionAdditionalInfo $result12 = server
					.getDistributionAdditionalInfo(id10);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result12);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 13:
			// No arguments are read for getDistributionCategories. The category array is written
			// whole with one writeObject call.
			theCall.releaseInputStream();
			com.valneno.common.DistributionCategory[] $result13 = server
					.getDistributionCategories();
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result13);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 14:
			int id11;
			try {
				ObjectInput in = theCall.getInputStream();

				id11 = in.readInt();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			com.valneno.common.DistributionCategory $result14 = server
					.getDistributionCategory(id11);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result14);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 15:
			// Operation 15 is the no-argument getDistributionList, 16 reads one int, and 17 reads
			// five values, so the overloads are told apart only by the operation number. For
			// example, opnum 16 with the int 5 calls getDistributionList(5), while opnum 15 reads
			// nothing and calls the no-argument overload.
			theCall.releaseInputStream();
			com.valneno.common.DistributionInfo[] $result15 = server
					.getDistributionList();
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result15);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 16:
			int id12;
			try {
				ObjectInput in = theCall.getInputStream();

				id12 = in.readInt();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			com.valneno.common.DistributionInfo[] $result16 = server
					.getDistributionList(id12);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result16);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		// Five arguments are read in signature order. The status array and the two Calendars
		// arrive as objects, while desc and maxResults are primitives. Because readObject can
		// throw ClassNotFoundException when a sent class is not available locally, that exception
		// is wrapped the same way as an I/O failure.
		case 17:
			int[] statuses;
			boolean desc;
			java.util.Calendar begin;
			java.util.Calendar end;
			int maxResults;
			try {
				ObjectInput in = theCall.getInputStream();

				// A null array or a null Calendar is passed to the session method as it is. An
				// object of another type fails the cast with ClassCastException, which is not
				// among the caught exceptions, so it leaves dispatch without being wrapped as
				// UnmarshalException.
				statuses = (int[]) in.readObject();

				desc = in.readBoolean();

				begin = (java.util.Calendar) in.readObject();

				end = (java.util.Calendar) in.readObject();

				maxResults = in.readInt();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			com.valneno.common.DistributionInfo[] $result17 = server
					.getDistributionList(statuses, desc, begin, end,
							maxResults);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result17);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 18:
			// Takes no arguments. The GroupDeliveryType array result is sent as one object.
			theCall.releaseInputStream();
			com.valneno.common.GroupDeliveryType[] $result18 = server
					.getGroupDeliveryTypeList();
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result18);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 19:
			int id13;
			try {
				ObjectInput in = theCall.getInputStream();

				id13 = in.readInt();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			com.valneno.common.ListInfo[] $result19 = server
					.getMailingLists(id13);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result19);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 20:
			int id14;
			try {
				ObjectInput in = theCall.getInputStream();

				// The query id is read as a primitive int, and the Query returned by getQuery is
				// written as an object, in the same shape as createNewQuery in case 0.
				id14 = in.readInt();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			com.valneno.datasource.Query $result20 = server.getQuery(id14);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result20);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 21:
			int id15;
			try {
				ObjectInput in = theCall.getInputStream();

				id15 = in.readInt();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			com.valneno.common.QueryInfo[] $result21 = server
					.getQueryList(id15);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result21);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 22:
			com.valneno.datasource.Query query;
			java.lang.String[] propertieList;
			try {
				ObjectInput in = theCall.getInputStream();

				// The Query and the property name array are read in that order, so the caller must
				// write them in the same order. Either may be null and is forwarded unchanged to
				// getQuerySession.
				query = (com.valneno.datasource.Query) in.readObject();

				propertieList = (java.lang.String[]) in
						.readObject();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			com.valneno.clientcomms.common.QuerySession $result22 = server
					.getQuerySession(query, propertieList);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result22);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 23:
			com.valneno.datasource.Query query1;
			try {
				ObjectInput in = theCall.getInputStream();

				// getRecordCount receives its Query as a serialized object but sends the count
				// back as a primitive int.
				query1 = (com.valneno.datasource.Query) in.readObject();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			int $result23 = server.getRecordCount(query1);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeInt($result23);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 24:
			int id16;
			try {
				ObjectInput in = theCall.getInputStream();

				id16 = in.readInt();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			com.valneno.common.RedirectInfo[] $result24 = server
					.getRedirectInfo(id16);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result24);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 25:
			theCall.releaseInputStream();
			// No arguments are read. The ReportSession returned by the session goes back through
			// writeObject like any other result.
			com.valneno.clientcomms.common.ReportSession $result25 = server
					.getReportSession();
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result25);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 26:
			com.valneno.datasource.Query query2;
			java.lang.String[] propertieList1;
			java.io.Serializable lastKey;
			int recordCount;
			try {
				ObjectInput in = theCall.getInputStream();

				query2 = (com.valneno.datasource.Query) in.readObject();

				propertieList1 = (java.lang.String[]) in
						.readObject();

				// lastKey may be any Serializable object, including null. It and recordCount are
				// forwarded untouched to getSampleRecords, whose Hashtable array result is written
				// as one object.
				lastKey = (java.io.Serializable) in.readObject();

				recordCount = in.readInt();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			java.util.Hashtable[] $result26 = server
					.getSampleRecords(query2, propertieList1, lastKey,
							recordCount);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result26);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 27:
			theCall.releaseInputStream();
			// getSelf and getSelfGroup in the next case take no arguments, so the only data
			// exchanged is the returned object.
			com.valneno.common.User $result27 = server.getSelf();
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result27);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 28:
			theCall.releaseInputStream();
			com.valneno.common.Group $result28 = server.getSelfGroup();
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result28);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 29:
			theCall.releaseInputStream();
			// The server time is a long and is written with writeLong as eight raw bytes, not as a
			// boxed object.
			long $result29 = server.getServerTime();
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeLong($result29);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 30:
			theCall.releaseInputStream();
			// The returned Properties object is serialized as a whole, with all its entries,
			// through writeObject.
			java.util.Properties $result30 = server.getSystemProperties();
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result30);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 31:
			theCall.releaseInputStream();
			// logout returns nothing, but the result stream is still opened with true. The caller
			// then receives a normal-return header with no value after it.
			server.logout();
			try {
				theCall.getResultStream(true);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 32:
			com.valneno.content.Content contentToSave;
			try {
				ObjectInput in = theCall.getInputStream();

				// saveContent takes a single Content object. Its reply is also a Content object,
				// unlike updateContent in case 36, which returns an int.
				contentToSave = (com.valneno.content.Content) in.readObject();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			com.valneno.content.Content $result31 = server.saveContent(contentToSave);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result31);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 33:
			java.lang.String distributionTitle;
			int maxPerUserPeriod;
			java.util.Calendar startDate;
			java.util.Calendar endDate;
			int maxPerInterval;
			com.valneno.content.Content content2;
			com.valneno.datasource.Query query3;
			int minNumDest;
			java.lang.String intervalDatePart;
			boolean allowJava;
			boolean allowSuspend;
			java.lang.String senderName;
			java.lang.String senderAddr;
			int groupTypeID;
			int userTypeID;
			int format;
			// Sixteen arguments are read strictly in the signature order of saveDistribution,
			// interleaving readInt, readBoolean and readObject. The sender must write each value
			// in the same position and in the same primitive-or-object form, or every later field
			// is read from the wrong bytes.
			try {
				ObjectInput in = theCall.getInputStream();

				distributionTitle = (java.lang.String) in.readObject();

				maxPerUserPeriod = in.readInt();

				startDate = (java.util.Calendar) in.readObject();

				endDate = (java.util.Calendar) in.readObject();

				maxPerInterval = in.readInt();

				content2 = (com.valneno.content.Content) in.readObject();

				query3 = (com.valneno.datasource.Query) in.readObject();

				minNumDest = in.readInt();

				intervalDatePart = (java.lang.String) in.readObject();

				allowJava = in.readBoolean();

				allowSuspend = in.readBoolean();

				senderName = (java.lang.String) in.readObject();

				senderAddr = (java.lang.String) in.readObject();

				groupTypeID = in.readInt();

				userTypeID = in.readInt();

				format = in.readInt();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			// All sixteen values, including any null objects, are passed through without checks.
			// Any validation is left to saveDistribution.
			com.valneno.common.Distribution $result32 = server.saveDistribution(distributionTitle, maxPerUserPeriod, startDate, endDate, maxPerInterval, content2, query3, minNumDest, intervalDatePart, allowJava, allowSuspend, senderName, senderAddr, groupTypeID, userTypeID, format);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result32);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 34:
			com.valneno.datasource.Query queryToSave;
			try {
				ObjectInput in = theCall.getInputStream();

				// The Query to save arrives as one object, and whatever Query saveQuery returns is
				// written back as an object.
				queryToSave = (com.valneno.datasource.Query) in.readObject();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			com.valneno.datasource.Query $result33 = server.saveQuery(queryToSave);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeObject($result33);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 35:
			int deliveryOptions;
			int uniqueID;
			java.lang.String logMessage;
			com.valneno.content.Content content;
			java.lang.String noteText;
			try {
				ObjectInput in = theCall.getInputStream();

				// The two ints come first, then the three objects, matching the sendTestMessage
				// signature position by position.
				deliveryOptions = in.readInt();

				uniqueID = in.readInt();

				logMessage = (java.lang.String) in.readObject();

				content = (com.valneno.content.Content) in.readObject();

				noteText = (java.lang.String) in.readObject();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			// sendTestMessage returns nothing, so, as with logout, the reply below carries only
			// the normal-return marker.
			server.sendTestMessage(deliveryOptions, uniqueID, logMessage, content, noteText);
			try {
				theCall.getResultStream(true);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 36:
			com.valneno.content.Content contentToUse;
			try {
				ObjectInput in = theCall.getInputStream();

				contentToUse = (com.valneno.content.Content) in.readObject();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			// updateContent returns an int, written with writeInt. All four update operations and
			// all three delete operations reply with a primitive int in this way.
			int $result34 = server.updateContent(contentToUse);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeInt($result34);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 37:
			int distributionID;
			int distributionCategoryID;
			try {
				ObjectInput in = theCall.getInputStream();

				// Two ints are read in order: the distribution id first, then the category id.
				// Both are plain ints, so a caller that writes them the other way round gets no
				// error and the values arrive swapped. For example, bytes for 12 then 3 arrive as
				// distributionID 12 and distributionCategoryID 3.
				distributionID = in.readInt();

				distributionCategoryID = in.readInt();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			int $result35 = server.updateDistributionDistributionCategory(
					distributionID, distributionCategoryID);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeInt($result35);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 38:
			com.valneno.datasource.Query queryToUse;
			try {
				ObjectInput in = theCall.getInputStream();

				// The Query to update is read as one object. Its int result is returned the same
				// way as updateContent's.
				queryToUse = (com.valneno.datasource.Query) in.readObject();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			int $result36 = server.updateQuery(queryToUse);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeInt($result36);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		case 39:
			com.valneno.common.User user;
			try {
				ObjectInput in = theCall.getInputStream();

				// The User to apply is read as a single object and handed to updateSelf unchanged.
				// A null User is passed through as null.
				user = (com.valneno.common.User) in.readObject();

			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			int $result37 = server.updateSelf(user);
			try {
				ObjectOutput out = theCall.getResultStream(true);

				out.writeInt($result37);

			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			return;

		// Reached for any number outside 0 to 39, such as a negative opnum or 40, none of which
		// has an entry in the operations table.
		default:
			throw new UnmarshalException("invalid method number");
		}

	}
}
