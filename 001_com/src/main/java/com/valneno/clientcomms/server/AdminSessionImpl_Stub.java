/*
 * Client-side proxy that forwards every admin-session method to a remote server object over Java
 * RMI. Each method opens a RemoteCall on the inherited RemoteRef, passing its fixed operation
 * index and the interface hash. It writes its arguments to the call's stream in parameter order,
 * invokes, reads back a typed result if there is one, and releases the call. The static operations
 * table, filled once when the class loads, holds the method signatures by index, so each method's
 * index must match its table slot and the server's view of both. Every method ends in the same
 * catch chain: runtime exceptions, remote exceptions and any declared ValnenoException pass
 * through unchanged, and any other checked exception is wrapped in UnexpectedException.
 */
package com.valneno.clientcomms.server;

import com.valneno.clientcomms.common.AdminSession;
import com.valneno.clientcomms.common.ServerSession;
import com.valneno.common.ValnenoException;
import com.valneno.common.DataSourceProperties;
import com.valneno.common.DeliveryType;
import com.valneno.common.DistributionCategory;
import com.valneno.common.Group;
import com.valneno.common.GroupDeliveryType;
import com.valneno.common.User;
import com.valneno.common.report.agency.AgencyReport;
import com.valneno.logging.LogSubscriber;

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
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Has no instance fields of its own. All per-call state lives in the RemoteCall local to each
 * method, so concurrent calls on one stub do not share argument or result buffers at this level.
 */
public final class AdminSessionImpl_Stub extends RemoteStub implements AdminSession, ServerSession, Remote {
   /**
    * Indexed by the opnum argument of newCall. Entry 7, for example, is the getAgencyReport
    * signature, which is why getAgencyReport passes 7. The static initializer fills it before any
    * method can run.
    */
   private static final Operation[] operations;
   /**
    * Holds the same value that every method passes literally as the last newCall argument. The
    * server side identifies the interface by this hash, so it has to stay consistent with the
    * operations table.
    */
   private static final long interfaceHash = 5116504417064978816L;

   /**
    * Leaves the inherited ref unassigned. Every method below dereferences ref to create and invoke
    * calls, so an instance needs a RemoteRef before it can place any call.
    */
   public AdminSessionImpl_Stub() {
   }

   /**
    * Stores the reference in the RemoteStub superclass. Each method then reads it as this.ref to
    * open, invoke and finish its calls.
    */
   public AdminSessionImpl_Stub(RemoteRef ref) {
      super(ref);
   }

   /**
    * Round trip for operation 0, with one int out and one int back. For example,
    * archiveDistribution(42) writes the four bytes of 42, blocks until the server answers, and
    * returns the server's int without interpreting it.
    */
   public int archiveDistribution(int distributionId) throws ValnenoException, RemoteException {
      try {
         // Opens the call and tags it with index 0 and the interface hash. The index selects "int
         // archiveDistribution(int)" from operations, so pointing it at another slot would run a
         // different server method on these same argument bytes.
         RemoteCall call = this.ref.newCall(this, operations, 0, 5116504417064978816L);

         try {
            // Arguments must be written before invoke sends the call. This stream belongs to this
            // call only.
            ObjectOutput out = call.getOutputStream();
            out.writeInt(distributionId);
         } catch (IOException e) {
            // Turns any stream failure while writing into MarshalException. That type extends
            // RemoteException, so the outer RemoteException catch rethrows it untouched.
            throw new MarshalException("error marshalling arguments", e);
         }

         // Sends the request and blocks for the reply. If the server method throws
         // ValnenoException or a RemoteException, it is rethrown from here and the result read
         // below is skipped.
         this.ref.invoke(call);

         int result;
         try {
            ObjectInput in = call.getInputStream();
            // Reads exactly the four bytes of the int the server wrote. Reading a value of a
            // different width would consume the wrong number of bytes from the reply.
            result = in.readInt();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            // Sits in finally so the call is released both after a successful read and when the
            // read fails with UnmarshalException.
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 1, with the same int-in, int-out shape as archiveDistribution. The returned int is
    * handed back exactly as the server produced it, with no check on this side.
    */
   public int deleteDataSourceProperties(int id) throws ValnenoException, RemoteException {
      try {
         // Index 1 is the second entry of operations, "int deleteDataSourceProperties(int)".
         RemoteCall call = this.ref.newCall(this, operations, 1, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeInt(id);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         int result;
         try {
            ObjectInput in = call.getInputStream();
            result = in.readInt();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 2, with one int out and one int back. Zero or negative ids are sent as they are,
    * because nothing here validates the argument.
    */
   public int deleteDeliveryType(int id) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 2, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeInt(id);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         int result;
         try {
            ObjectInput in = call.getInputStream();
            result = in.readInt();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 3 writes two ints in parameter order, groupId first and categoryId second. writeInt
    * carries no names or type tags, so a call with (5, 9) and one with (9, 5) both go through
    * here. Only the order in which the server reads them decides which value is taken as the
    * group.
    */
   public int deleteDistributionCategory(int groupId, int categoryId) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 3, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeInt(groupId);
            out.writeInt(categoryId);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         int result;
         try {
            ObjectInput in = call.getInputStream();
            // A single int result, read after both int arguments were consumed on the server side.
            result = in.readInt();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 4, one int in and one int out, following the same call, invoke, read, done sequence
    * as archiveDistribution.
    */
   public int deleteGroup(int groupId) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 4, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeInt(groupId);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         int result;
         try {
            ObjectInput in = call.getInputStream();
            result = in.readInt();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 5 sends groupId then typeId as two raw ints and reads one int back. As with
    * operation 3, swapping the two arguments at a call site produces no error here.
    */
   public int deleteGroupDeliveryType(int groupId, int typeId) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 5, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeInt(groupId);
            out.writeInt(typeId);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         int result;
         try {
            ObjectInput in = call.getInputStream();
            result = in.readInt();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 6 returns void, so invoke is followed only by done. The subscriber travels through
    * writeObject, so it must be serializable; the RMI stream replaces an exported remote object
    * with its stub. Otherwise writing fails with an IOException that surfaces as MarshalException.
    */
   public void deregisterLogSubscriber(LogSubscriber subscriber) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 6, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeObject(subscriber);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);
         // There is no result to read, so done follows invoke directly instead of sitting in a
         // finally around a read.
         this.ref.done(call);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 7 sends start, end and ids as three serialized objects in that order, so the server
    * works on copies of them. If the same Calendar instance is passed as both start and end, the
    * stream writes it once plus a back-reference, and the server receives one shared object.
    */
   public AgencyReport getAgencyReport(Calendar start, Calendar end, int[] ids) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 7, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeObject(start);
            out.writeObject(end);
            // An int array goes through writeObject, not writeInt, so a null ids value is sent as
            // a null reference rather than failing here.
            out.writeObject(ids);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         AgencyReport result;
         try {
            ObjectInput in = call.getInputStream();
            // readObject can raise ClassNotFoundException when the report's class cannot be loaded
            // on this side, and it is mapped to UnmarshalException like IOException. A reply of
            // another type fails this cast with ClassCastException, which the RuntimeException
            // branch rethrows.
            result = (AgencyReport)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 8 takes no arguments, so no output stream is requested and newCall goes straight to
    * invoke. The result is a deserialized String array, or null if the server returned null.
    */
   public String[] getAgentNames() throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 8, 5116504417064978816L);
         this.ref.invoke(call);

         String[] result;
         try {
            ObjectInput in = call.getInputStream();
            // The operations entry for index 8 spells the return type as "java.lang.String
            // getAgentNames()[]", and this cast matches that array type.
            result = (String[])in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 9 sends one String through writeObject and receives a String array. A null listener
    * is transmitted as a null reference, not rejected locally.
    */
   public String[] getDataSourceEventListenerProperties(String listener) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 9, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeObject(listener);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         String[] result;
         try {
            ObjectInput in = call.getInputStream();
            result = (String[])in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 10 sends groupId then id as raw ints and receives one deserialized
    * DataSourceProperties, which is a copy independent of any server-side object.
    */
   public DataSourceProperties getDataSourceProperties(int groupId, int id) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 10, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeInt(groupId);
            out.writeInt(id);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         DataSourceProperties result;
         try {
            ObjectInput in = call.getInputStream();
            result = (DataSourceProperties)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 11 sends one int and receives an array. A null reply and an empty array are both
    * possible results and both reach the caller unchanged.
    */
   public DataSourceProperties[] getDataSourcePropertiesList(int groupId) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 11, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeInt(groupId);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         DataSourceProperties[] result;
         try {
            ObjectInput in = call.getInputStream();
            // The whole array and its elements are rebuilt from the reply stream here, so a
            // missing element class raises ClassNotFoundException, which becomes
            // UnmarshalException.
            result = (DataSourceProperties[])in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 12 writes seven objects: the six Strings arg1 to arg6 in order, then the names
    * array. It returns a raw Hashtable whose keys and values are untyped, so the caller has to
    * cast entries to whatever the server put in.
    */
   public Hashtable getDatabaseMetaData(String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String[] names) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 12, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeObject(arg1);
            out.writeObject(arg2);
            out.writeObject(arg3);
            out.writeObject(arg4);
            out.writeObject(arg5);
            out.writeObject(arg6);
            out.writeObject(names);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         Hashtable result;
         try {
            ObjectInput in = call.getInputStream();
            // Only the outer type is checked by this cast. Wrong entry types inside the table show
            // up later, at the caller's own casts.
            result = (Hashtable)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 13, with one int out and one deserialized DeliveryType back. A null reply passes
    * the cast and is returned as null.
    */
   public DeliveryType getDeliveryType(int id) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 13, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeInt(id);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         DeliveryType result;
         try {
            ObjectInput in = call.getInputStream();
            result = (DeliveryType)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 14 has no arguments, so it skips the output stream and reads a DeliveryType array
    * straight after invoke.
    */
   public DeliveryType[] getDeliveryTypeList() throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 14, 5116504417064978816L);
         this.ref.invoke(call);

         DeliveryType[] result;
         try {
            ObjectInput in = call.getInputStream();
            result = (DeliveryType[])in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 15 sends groupId and reads back an array. It sits next to operation 16, which
    * returns a single object, so an index mix-up between the two would surface as a
    * ClassCastException at the cast.
    */
   public DistributionCategory[] getDistributionCategories(int groupId) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 15, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeInt(groupId);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         DistributionCategory[] result;
         try {
            ObjectInput in = call.getInputStream();
            result = (DistributionCategory[])in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 16 sends groupId then categoryId as raw ints and reads a single
    * DistributionCategory. It is the singular counterpart of operation 15.
    */
   public DistributionCategory getDistributionCategory(int groupId, int categoryId) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 16, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeInt(groupId);
            out.writeInt(categoryId);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         DistributionCategory result;
         try {
            ObjectInput in = call.getInputStream();
            result = (DistributionCategory)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 17, with one int out and one deserialized Group back, following the same error
    * mapping as the other object-returning methods.
    */
   public Group getGroup(int groupId) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 17, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeInt(groupId);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         Group result;
         try {
            ObjectInput in = call.getInputStream();
            result = (Group)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 18 sends groupId then typeId and returns one GroupDeliveryType, the read
    * counterpart of deleteGroupDeliveryType's argument pair.
    */
   public GroupDeliveryType getGroupDeliveryType(int groupId, int typeId) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 18, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeInt(groupId);
            out.writeInt(typeId);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         GroupDeliveryType result;
         try {
            ObjectInput in = call.getInputStream();
            result = (GroupDeliveryType)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 19 sends one int and returns an array of GroupDeliveryType, which may be null or
    * empty as the server decides.
    */
   public GroupDeliveryType[] getGroupDeliveryTypeList(int groupId) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 19, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeInt(groupId);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         GroupDeliveryType[] result;
         try {
            ObjectInput in = call.getInputStream();
            result = (GroupDeliveryType[])in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 20 has no arguments and returns a Group array read directly after invoke.
    */
   public Group[] getGroupList() throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 20, 5116504417064978816L);
         this.ref.invoke(call);

         Group[] result;
         try {
            ObjectInput in = call.getInputStream();
            result = (Group[])in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 21 has no arguments and returns an int read with readInt. No ClassNotFoundException
    * branch is needed, since primitive reads never load classes.
    */
   public int getLoggedInUserCount() throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 21, 5116504417064978816L);
         this.ref.invoke(call);

         int result;
         try {
            ObjectInput in = call.getInputStream();
            result = in.readInt();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 22 sends groupId and reads one User object. A null reply is returned as null.
    */
   public User getManager(int groupId) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 22, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeInt(groupId);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         User result;
         try {
            ObjectInput in = call.getInputStream();
            result = (User)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Declares only RemoteException, so the catch chain has no ValnenoException step. An
    * ValnenoException arriving here would reach the caller wrapped in UnexpectedException.
    */
   public long getMaxGroups() throws RemoteException {
      // Index 23, with no arguments, so the output stream is never opened.
      try {
         RemoteCall call = this.ref.newCall(this, operations, 23, 5116504417064978816L);
         this.ref.invoke(call);

         long result;
         try {
            ObjectInput in = call.getInputStream();
            // readLong takes eight bytes, matching the long result in the operations entry "long
            // getMaxGroups()".
            result = in.readLong();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 24 has the same shape as getMaxGroups: no arguments, an eight-byte long result, and
    * the reduced catch chain without a ValnenoException step.
    */
   public long getMaxLoginAttempts() throws RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 24, 5116504417064978816L);
         this.ref.invoke(call);

         long result;
         try {
            ObjectInput in = call.getInputStream();
            result = in.readLong();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 25 sends agentName as a serialized String and returns a String array. A null name
    * is sent as a null reference.
    */
   public String[] getServiceNames(String agentName) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 25, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeObject(agentName);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         String[] result;
         try {
            ObjectInput in = call.getInputStream();
            result = (String[])in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 26 takes no arguments and declares only RemoteException. The returned Properties is
    * a deserialized copy, so changing it does not affect anything on the server.
    */
   public Properties getSystemProperties() throws RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 26, 5116504417064978816L);
         this.ref.invoke(call);

         Properties result;
         try {
            ObjectInput in = call.getInputStream();
            result = (Properties)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 27 sends groupId and receives a User array, with the same unmarshalling and cast
    * rules as getGroupList.
    */
   public User[] getUserList(int groupId) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 27, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeInt(groupId);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         User[] result;
         try {
            ObjectInput in = call.getInputStream();
            result = (User[])in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 28 has no arguments and no result, so the body is newCall, invoke and done only.
    * Declaring just RemoteException means the catch chain has no ValnenoException step.
    */
   public void logout() throws RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 28, 5116504417064978816L);
         this.ref.invoke(call);
         this.ref.done(call);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }

   }

   /**
    * Operation 29, with one int out and one int back, matching archiveDistribution's shape at a
    * different index. Confusing 0 with 29 would call the other distribution operation with the
    * same id.
    */
   public int purgeDistribution(int distributionId) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 29, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeInt(distributionId);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         int result;
         try {
            ObjectInput in = call.getInputStream();
            result = in.readInt();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 30, the registering counterpart of operation 6. It serializes the subscriber in the
    * same way and reads nothing back.
    */
   public void registerLogSubscriber(LogSubscriber subscriber) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 30, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeObject(subscriber);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);
         this.ref.done(call);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 31 sends userId and returns the server's int unchanged.
    */
   public int resetFailedLoginAttempts(int userId) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 31, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeInt(userId);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         int result;
         try {
            ObjectInput in = call.getInputStream();
            result = in.readInt();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 32 interleaves a primitive and objects in one stream: groupId through writeInt,
    * then name, properties and ids through writeObject. The server must read one int followed by
    * three objects in exactly this sequence.
    */
   public DataSourceProperties saveDataSourceProperties(int groupId, String name, Properties properties, int[] ids) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 32, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeInt(groupId);
            // From this point arguments are written as objects. A null name, Properties or ids
            // array is sent as null rather than rejected here.
            out.writeObject(name);
            out.writeObject(properties);
            out.writeObject(ids);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         DataSourceProperties result;
         try {
            ObjectInput in = call.getInputStream();
            result = (DataSourceProperties)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 33 writes text1, text2 and text3 as objects, then value1 and value2 as raw ints.
    * Swapping the two ints at a call site goes through silently, since nothing on the wire
    * distinguishes them.
    */
   public DeliveryType saveDeliveryType(String text1, String text2, String text3, int value1, int value2) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 33, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeObject(text1);
            out.writeObject(text2);
            out.writeObject(text3);
            out.writeInt(value1);
            out.writeInt(value2);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         DeliveryType result;
         try {
            ObjectInput in = call.getInputStream();
            result = (DeliveryType)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 34 sends groupId as an int, then name as an object, and reads back the saved
    * DistributionCategory as a fresh deserialized instance.
    */
   public DistributionCategory saveDistributionCategory(int groupId, String name) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 34, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeInt(groupId);
            out.writeObject(name);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         DistributionCategory result;
         try {
            ObjectInput in = call.getInputStream();
            result = (DistributionCategory)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 35 writes ten values: three Strings, a Calendar, a boolean, then five ints. The
    * five ints are bare four-byte values, so calling with value1 = 3 and value2 = 7 swapped
    * delivers 7 and 3 to the server without any error on either side.
    */
   public Group saveGroup(String text1, String text2, String text3, Calendar date, boolean flag, int value1, int value2, int value3, int value4, int value5) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 35, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeObject(text1);
            out.writeObject(text2);
            out.writeObject(text3);
            // The Calendar is serialized with its full state, so later changes the caller makes to
            // date after this call have no effect on what the server received.
            out.writeObject(date);
            out.writeBoolean(flag);
            out.writeInt(value1);
            out.writeInt(value2);
            out.writeInt(value3);
            out.writeInt(value4);
            out.writeInt(value5);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         Group result;
         try {
            ObjectInput in = call.getInputStream();
            result = (Group)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 36 sends eleven values in the order int, int, String, int, boolean, boolean, then
    * five Strings. Each boolean is one byte, so transposing flag1 and flag2 flips both meanings on
    * the server with no error raised.
    */
   public GroupDeliveryType saveGroupDeliveryType(int groupId, int typeId, String text1, int value, boolean flag1, boolean flag2, String text2, String text3, String text4, String text5, String text6) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 36, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeInt(groupId);
            out.writeInt(typeId);
            out.writeObject(text1);
            out.writeInt(value);
            // The two booleans follow the value int directly, so the server has to read them
            // before the remaining five String objects.
            out.writeBoolean(flag1);
            out.writeBoolean(flag2);
            out.writeObject(text2);
            out.writeObject(text3);
            out.writeObject(text4);
            out.writeObject(text5);
            out.writeObject(text6);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         GroupDeliveryType result;
         try {
            ObjectInput in = call.getInputStream();
            result = (GroupDeliveryType)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 37 sends agentName as an object and enabled as a one-byte boolean. It reads back
    * one boolean with readBoolean, which needs no class loading.
    */
   public boolean setDebugMode(String agentName, boolean enabled) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 37, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeObject(agentName);
            out.writeBoolean(enabled);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         boolean result;
         try {
            ObjectInput in = call.getInputStream();
            // Reads a single byte, so the result is whatever boolean the server wrote; there is no
            // default if the read fails, since failure throws UnmarshalException instead.
            result = in.readBoolean();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 38 sends one String and returns the server's boolean exactly as received.
    */
   public boolean shutdownAgent(String agentName) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 38, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeObject(agentName);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         boolean result;
         try {
            ObjectInput in = call.getInputStream();
            result = in.readBoolean();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 39 sends one boolean and expects no result, so done follows invoke directly. Only
    * RemoteException is declared, so any other checked exception is wrapped.
    */
   public void shutdownKernel(boolean flag) throws RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 39, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeBoolean(flag);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);
         this.ref.done(call);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 40 sends a Properties object and an int array, both serialized, and reads back a
    * boolean.
    */
   public boolean testDataSourceProperties(Properties properties, int[] ids) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 40, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeObject(properties);
            out.writeObject(ids);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         boolean result;
         try {
            ObjectInput in = call.getInputStream();
            result = in.readBoolean();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 41 serializes the whole DataSourceProperties plus ids. Changes the server makes to
    * its copy never flow back into the caller's object, so the returned int is the only feedback.
    */
   public int updateDataSourceProperties(DataSourceProperties properties, int[] ids) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 41, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            // The properties object is written in full, including every field it serializes,
            // before ids, and the server reads them in that order.
            out.writeObject(properties);
            out.writeObject(ids);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         int result;
         try {
            ObjectInput in = call.getInputStream();
            result = in.readInt();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 42 sends groupId as an int and then the category as a serialized object, and
    * returns the server's int.
    */
   public int updateDistributionCategory(int groupId, DistributionCategory category) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 42, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeInt(groupId);
            out.writeObject(category);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         int result;
         try {
            ObjectInput in = call.getInputStream();
            result = in.readInt();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 43 serializes the entire Group and reads back one int. The caller's Group is not
    * updated by this call.
    */
   public int updateGroup(Group group) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 43, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            // The Group and everything it references are written here, so a non-serializable
            // member fails with MarshalException before any request is sent.
            out.writeObject(group);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         int result;
         try {
            ObjectInput in = call.getInputStream();
            result = in.readInt();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 44 is the last index. operations holds 45 entries, so 44 is the highest index any
    * newCall here may use.
    */
   public int updateGroupDeliveryType(int groupId, GroupDeliveryType type) throws ValnenoException, RemoteException {
      try {
         RemoteCall call = this.ref.newCall(this, operations, 44, 5116504417064978816L);

         try {
            ObjectOutput out = call.getOutputStream();
            out.writeInt(groupId);
            out.writeObject(type);
         } catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         this.ref.invoke(call);

         int result;
         try {
            ObjectInput in = call.getInputStream();
            result = in.readInt();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         } finally {
            this.ref.done(call);
         }

         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (ValnenoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   static {
      // Order must match the operation indices passed to newCall
      Operation[] ops = new Operation[]{new Operation("int archiveDistribution(int)"), new Operation("int deleteDataSourceProperties(int)"), new Operation("int deleteDeliveryType(int)"), new Operation("int deleteDistributionCategory(int, int)"), new Operation("int deleteGroup(int)"), new Operation("int deleteGroupDeliveryType(int, int)"), new Operation("void deregisterLogSubscriber(com.valneno.logging.LogSubscriber)"), new Operation("com.valneno.common.report.agency.AgencyReport getAgencyReport(java.util.Calendar, java.util.Calendar, int[])"), new Operation("java.lang.String getAgentNames()[]"), new Operation("java.lang.String getDataSourceEventListenerProperties(java.lang.String)[]"), new Operation("com.valneno.common.DataSourceProperties getDataSourceProperties(int, int)"), new Operation("com.valneno.common.DataSourceProperties getDataSourcePropertiesList(int)[]"), new Operation("java.util.Hashtable getDatabaseMetaData(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String[])"), new Operation("com.valneno.common.DeliveryType getDeliveryType(int)"), new Operation("com.valneno.common.DeliveryType getDeliveryTypeList()[]"), new Operation("com.valneno.common.DistributionCategory getDistributionCategories(int)[]"), new Operation("com.valneno.common.DistributionCategory getDistributionCategory(int, int)"), new Operation("com.valneno.common.Group getGroup(int)"), new Operation("com.valneno.common.GroupDeliveryType getGroupDeliveryType(int, int)"), new Operation("com.valneno.common.GroupDeliveryType getGroupDeliveryTypeList(int)[]"), new Operation("com.valneno.common.Group getGroupList()[]"), new Operation("int getLoggedInUserCount()"), new Operation("com.valneno.common.User getManager(int)"), new Operation("long getMaxGroups()"), new Operation("long getMaxLoginAttempts()"), new Operation("java.lang.String getServiceNames(java.lang.String)[]"), new Operation("java.util.Properties getSystemProperties()"), new Operation("com.valneno.common.User getUserList(int)[]"), new Operation("void logout()"), new Operation("int purgeDistribution(int)"), new Operation("void registerLogSubscriber(com.valneno.logging.LogSubscriber)"), new Operation("int resetFailedLoginAttempts(int)"), new Operation("com.valneno.common.DataSourceProperties saveDataSourceProperties(int, java.lang.String, java.util.Properties, int[])"), new Operation("com.valneno.common.DeliveryType saveDeliveryType(java.lang.String, java.lang.String, java.lang.String, int, int)"), new Operation("com.valneno.common.DistributionCategory saveDistributionCategory(int, java.lang.String)"), new Operation("com.valneno.common.Group saveGroup(java.lang.String, java.lang.String, java.lang.String, java.util.Calendar, boolean, int, int, int, int, int)"), new Operation("com.valneno.common.GroupDeliveryType saveGroupDeliveryType(int, int, java.lang.String, int, boolean, boolean, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)"), new Operation("boolean setDebugMode(java.lang.String, boolean)"), new Operation("boolean shutdownAgent(java.lang.String)"), new Operation("void shutdownKernel(boolean)"), new Operation("boolean testDataSourceProperties(java.util.Properties, int[])"), new Operation("int updateDataSourceProperties(com.valneno.common.DataSourceProperties, int[])"), new Operation("int updateDistributionCategory(int, com.valneno.common.DistributionCategory)"), new Operation("int updateGroup(com.valneno.common.Group)"), new Operation("int updateGroupDeliveryType(int, com.valneno.common.GroupDeliveryType)")};
      // Assigned once when the class loads. The indices 0 to 44 passed by the methods above are
      // positions in this array, so inserting an entry in the middle would shift every later
      // method onto the wrong signature.
      operations = ops;
   }
}
