/*
 * Implements the administrator's remote session: each operation either delegates to the kernel,
 * archive manager, agent commander, agency reporter or logger, or borrows a DatabaseResource from
 * the shared pool and calls one of its methods. Database operations all follow one sequence: lock
 * a resource, do the work, commit if it is a write, roll back on a KernelDatabaseException, and
 * hand the resource back to the pool in a finally block. Failures are logged at ERROR level and
 * rethrown, and successful writes log a NOTIFY message only after the resource has been freed. The
 * group limit and the login-attempt limit are fixed at construction. Two methods work outside the
 * pool: getDatabaseMetaData opens its own JDBC connection, and
 * getDataSourceEventListenerProperties instantiates a class by name.
 */
package com.valneno.clientcomms.server;

import com.valneno.Kernel;
import com.valneno.accounting.AgencyReporter;
import com.valneno.archive.ArchiveManager;
import com.valneno.clientcomms.common.AdminSession;
import com.valneno.common.ValnenoException;
import com.valneno.common.DataSourceProperties;
import com.valneno.common.DeliveryType;
import com.valneno.common.DistributionCategory;
import com.valneno.common.Group;
import com.valneno.common.GroupDeliveryType;
import com.valneno.common.LicenseKeyException;
import com.valneno.common.User;
import com.valneno.common.report.agency.AgencyReport;
import com.valneno.database.DatabaseResource;
import com.valneno.database.KernelDatabaseException;
import com.valneno.datasource.DataSourceFactory;
import com.valneno.datasource.event.DataSourceEventListener;
import com.valneno.listener.AgentCommander;
import com.valneno.logging.LogController;
import com.valneno.logging.LogMessage;
import com.valneno.logging.LogSubscriber;
import com.valneno.resource.ResourcePool;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.jms.JMSException;

/**
 * This class implements the <code>AdminSession</code>
 * interface. It also extends the <code>ServerSessionImpl</code>
 * and thus the <code>Session</code> interface.
 *
 */
public class AdminSessionImpl extends ServerSessionImpl implements AdminSession {
  /**
   * Builds an admin session on top of the shared server-session state and keeps the collaborators
   * that the admin-only operations delegate to. The two limits come from the caller and stay fixed
   * for the life of the session.
   */
  public AdminSessionImpl(	User adminUser,
					ResourcePool pool,
					LogController logger,
                    Kernel kernel,
					ArchiveManager arcManager,
                    AgentCommander agentCmdr,
                    String kernelName,
                    String serviceName,
                    long lMaxGroups,
                    long lMaxLoginAttempts,
                    AgencyReporter reporter) throws java.rmi.RemoteException
  {
    // The superclass receives the same pool and logger, which become the inherited dbPool and
    // logger fields used throughout this class.
    super(adminUser, pool, logger, kernelName, serviceName);
    this.kernel = kernel;
    // The pool is assigned again here, so every method below locks resources from the same pool
    // the superclass was given.
    this.dbPool = pool;
    _archiveManager = arcManager;
    _agentCmdr = agentCmdr;
    // saveGroup checks this limit only when it is greater than zero, so any negative value also
    // disables the group cap.
    _lMaxGroups = lMaxGroups;   // Zero == unlimited
    // Within this class the value is only stored and handed back by getMaxLoginAttempts.
    _lMaxLoginAttempts = lMaxLoginAttempts;
    _reporter = reporter;
  }

/**
 * Shuts down the Valneno server.
 */
  public void shutdownKernel(boolean immediate) throws java.rmi.RemoteException
  {
    // Passes the immediate flag straight to the kernel; this method takes no pool resource and
    // writes no log entry.
    kernel.shutdown(immediate);
  }

/**
 * Lists all groups managed by this server.
 */
  public Group[] getGroupList() throws RemoteException, ValnenoException  {
    log(LogMessage.VERBOSE, " getGroupList()");

    Group[] grps = null;
    DatabaseResource db = null;

    try  {
      // The resource stays locked until the finally block, so each call ties up exactly one pooled
      // resource for the length of the read.
      db = (DatabaseResource)dbPool.lockResource();
      grps = db.getGroupList();
    } catch (ValnenoException e)  {
      log(LogMessage.ERROR, " - getGroupList()",e);
      throw e;
    } finally  {
      // Runs on success and on failure alike, so a thrown exception does not leave the resource
      // locked; when lockResource itself failed, db is still null at this point.
      dbPool.freeResource(db);
    }
    return grps;
  }

/**
 * Lists all users in a group.
 */
  public User[] getUserList(int groupID) throws RemoteException, ValnenoException {
    log(LogMessage.VERBOSE, " getUserList(" + groupID +")");
    DatabaseResource db = null;

    User[] users = null;
    try
    {
      db = (DatabaseResource)dbPool.lockResource();
      users = db.getUserList(groupID);
    }
    catch (ValnenoException e)
    {
      log(LogMessage.ERROR, " - getUserList("+groupID+")",e);
      throw e;
    }
    finally
    {
      dbPool.freeResource(db);
    }
    return users;
  }

  /**
   * Create a group with the specified manager name.
   */
  public Group saveGroup( String name,
                          String description,
                          String managerName,
                          java.util.Calendar expirationDate,
                          boolean disabled,
                          int backlogDays,
                          int distributionDays,
                          int listenerFrequency,
                          int pollingFrequency,
                          int manualNotificationFreq) throws RemoteException, ValnenoException {

    Object objToDestroy = null;

    DatabaseResource db = null;
    Group group = null;
    User usr = null;

    log(LogMessage.VERBOSE, " saveGroup()");
    try  {
      // The group count, the group insert and the manager insert all run on this one resource, so
      // they are committed or rolled back together.
      db = (DatabaseResource)dbPool.lockResource();
      // Check the license key for allowed groups
      if (_lMaxGroups > 0L) {
        // The current count is read only when a positive limit is set. For example, with a limit
        // of 5 and 4 existing groups the check passes and the new group becomes the fifth; with 5
        // existing groups the next line throws.
        long lCurGroups = db.getGroupCount();

        // Reached the capacity of module
        if (_lMaxGroups <= lCurGroups)  {
          // The limit error carries code 1102 and is raised before any insert, so nothing has been
          // written when it is thrown.
          throw new LicenseKeyException("Maximum licensed groups (" + _lMaxGroups + ") reached", 1102);
        }
      }

      // The returned Group supplies the new ID that links the manager user in the next call.
      group = db.saveGroup(name, description, expirationDate, disabled, backlogDays, distributionDays, listenerFrequency, pollingFrequency, manualNotificationFreq);

      // The manager account is created under the new group, with managerName passed in two
      // argument positions and fixed values in the others, including the literal "password" and
      // true.
      db.saveUser(group.getID(), managerName, null, null, null, null, managerName, "password", null, true, null, null);
      // A single commit covers both inserts; if saveUser fails, the group row is not committed
      // either.
      db.commit();
    }
    catch (KernelDatabaseException kde)  {
      log(LogMessage.ERROR, " - saveGroup()",kde);
      // Rolls back the uncommitted group and user inserts before the exception is rethrown.
      db.rollback();
      throw kde;
    }

    catch (ValnenoException ae)  {
      log(LogMessage.ERROR, " - saveGroup()",ae);
      throw ae;
    }

    finally
    {
      dbPool.freeResource(db);
    }

    // Reached only when no exception escaped, so a failed creation never logs this NOTIFY message.
    log(LogMessage.NOTIFY, "created group " + name + " with manager " + managerName);

    return group;
  }

  /**
   * Reads data for the specified group.
   */
  public Group getGroup(int groupID) throws RemoteException, ValnenoException {
    DatabaseResource db = null;
    Group grp = null;

    log(LogMessage.VERBOSE, " getGroup()");
    try
    {
      db = (DatabaseResource)dbPool.lockResource();
      grp = db.getGroup(groupID);
    }
    catch (ValnenoException e) {
    log(LogMessage.ERROR, " - getGroup()",e);
    throw e;
    }
    finally {
      dbPool.freeResource(db);
    }
    return grp;
  }



  /**
   * Deletes the specified group.
   */
  public int deleteGroup(int groupID) throws RemoteException, ValnenoException {
    DatabaseResource db = null;
    int cnt = 0;
    try
    {
      db = (DatabaseResource)dbPool.lockResource();
      // The returned count is the method's result; zero means no group matched the ID.
      cnt = db.deleteGroup(groupID);
      db.commit();
    }
    catch (KernelDatabaseException kde)
    {
      log(LogMessage.ERROR, " - deleteGroup()",kde);
      db.rollback();
      throw kde;
    }
    catch (Exception ex)
    {
      // This broader catch handles every other exception: it rolls back when a resource was
      // obtained, rethrows ValnenoException and RuntimeException unchanged, and wraps any
      // remaining checked exception in a RemoteException so it fits the throws clause.
      log(LogMessage.ERROR, " - deleteGroup()", ex);
      if (db != null) db.rollback();
      if (ex instanceof ValnenoException) throw (ValnenoException)ex;
      if (ex instanceof RuntimeException) throw (RuntimeException)ex;
      throw new RemoteException(ex.getMessage(), ex);
    }
    finally
    {
      dbPool.freeResource(db);
    }

    // A count of zero is returned without a NOTIFY entry, so a delete that matched no group leaves
    // no success message in the log.
    if (cnt > 0)  {
      log(LogMessage.NOTIFY, "deleted group ID=" + groupID);
    }
    return cnt;
  }

  /**
   * Updates the data for the specified group.
   */
  public int updateGroup(Group group) throws RemoteException, ValnenoException  {
    int cnt = 0;

    DatabaseResource db = null;
    try  {
      db = (DatabaseResource)dbPool.lockResource();
      // The whole Group object is handed to the database layer, which decides which fields are
      // written; the count it returns is passed back unchanged.
      cnt = db.updateGroup(group);
      db.commit();
    }
    catch (KernelDatabaseException kde)  {
      log(LogMessage.ERROR, " - updateGroup()",kde);
      db.rollback();
      throw kde;
    }

    catch (ValnenoException ae)  {
      log(LogMessage.ERROR, " - updateGroup()",ae);
      throw ae;
    }
    finally  {
      dbPool.freeResource(db);
    }
    // The group is only dereferenced here after a successful commit, for the log text.
    log(LogMessage.NOTIFY, "Updated group " + group.getID());
    return cnt;
  }

  /**
   * Gets the <code>User</code> object for the given manager ID.
   */
  public User getManager(int managerID) throws RemoteException, ValnenoException  {
    log(LogMessage.VERBOSE, "getManager()");

    DatabaseResource db = null;

    User mgr = null;
    try  {
      db = (DatabaseResource)dbPool.lockResource();
      mgr = db.getManager(managerID);
    } catch (ValnenoException e)  {
    log(LogMessage.ERROR, " - getManager()",e);
    throw e;
    } finally  {
      dbPool.freeResource(db);
    }
    return mgr;
  }

  /**
   * Returns list of delivery types for the system.
   */
  public DeliveryType[] getDeliveryTypeList() throws RemoteException, ValnenoException  {
    log(LogMessage.VERBOSE, "getDeliveryTypeList()");

    DatabaseResource db = null;

    DeliveryType[] deliveryTypes = null;
    try  {
      db = (DatabaseResource)dbPool.lockResource();
      deliveryTypes = db.getDeliveryTypeList();
    } catch (ValnenoException e) {
      log(LogMessage.ERROR, " - getDeliveryTypeList()",e);
      throw e;
    } finally  {
      dbPool.freeResource(db);
    }
    return deliveryTypes;
  }

  /**
   * Returns a delivery types from the system.
   */
  public DeliveryType getDeliveryType(int deliveryTypeID) throws RemoteException, ValnenoException  {
    log(LogMessage.VERBOSE, "getDeliveryType()");

    DatabaseResource db = null;
    DeliveryType deliveryType = null;

    try  {
      db = (DatabaseResource)dbPool.lockResource();
      deliveryType = db.getDeliveryType(deliveryTypeID);
    } catch (ValnenoException e) {
      log(LogMessage.ERROR, " - getDeliveryType()",e);
      throw e;
    } finally {
      dbPool.freeResource(db);
    }
    return deliveryType;
  }

  /**
   * Saves and returns a delivery types to the system.
   */
  public DeliveryType saveDeliveryType( String name,
                                        String description,
                                        String queueName,
                                        int supportedFlags,
                                        int supportedResponses) throws RemoteException, ValnenoException {
    log(LogMessage.NOTIFY, "saveDeliveryType()");

    Object objToDestroy = null;
    DatabaseResource db = null;
    DeliveryType deliveryType = null;

    try  {
      db = (DatabaseResource)dbPool.lockResource();
      // The database layer creates the row and returns the stored DeliveryType; the commit that
      // follows makes it permanent.
      deliveryType = db.saveDeliveryType(name, description, queueName, supportedFlags, supportedResponses);
      db.commit();
    }
    catch (KernelDatabaseException kde)  {
      log(LogMessage.ERROR, " - saveDeliveryType()",kde);
      db.rollback();
      throw kde;
    }

    catch (ValnenoException ae)  {
      log(LogMessage.ERROR, " - saveDeliveryType()",ae);
      throw ae;
    }

    finally  {
      dbPool.freeResource(db);
    }
    // The ID in this message comes from the object the database returned, so it is the newly
    // assigned value, not anything supplied by the caller.
    log(LogMessage.NOTIFY, "created delivery type " + deliveryType.getID());

    return deliveryType;
  }

  /**
   * Deletes the specified delivery type.
   */
  public int deleteDeliveryType(int deliveryTypeID) throws RemoteException, ValnenoException {
    int cnt = 0;
    log(LogMessage.NOTIFY, "deleteDeliveryType()");

    DatabaseResource db = null;
    try
    {
      db = (DatabaseResource)dbPool.lockResource();
      cnt = db.deleteDeliveryType(deliveryTypeID);
      db.commit();
    }
    catch (KernelDatabaseException kde)
    {
      log(LogMessage.ERROR, " - deleteDeliveryType()",kde);
      db.rollback();
      throw kde;
    }

    catch (ValnenoException ae)
    {
      log(LogMessage.ERROR, " - deleteDeliveryType()",ae);
      throw ae;
    }

    finally
    {
      dbPool.freeResource(db);
    }

    // This message is written whenever no exception occurred, including when the returned count is
    // zero.
    log(LogMessage.NOTIFY, "deleted delivery type " + deliveryTypeID);
    return cnt;
  }

  /**
   * Returns list of delivery types for the given group.
   */
  public GroupDeliveryType[] getGroupDeliveryTypeList( int groupID)
      throws RemoteException, ValnenoException
    {
        log(LogMessage.VERBOSE, "getGroupDeliveryTypeList()");

        DatabaseResource db = null;

        GroupDeliveryType[] deliveryTypes = null;
        try
        {
          db = (DatabaseResource)dbPool.lockResource();
          deliveryTypes = db.getGroupDeliveryTypeList(groupID);
        }
        catch (ValnenoException e)
        {
           log(LogMessage.ERROR, " - getGroupDeliveryTypeList()",e);
         throw e;
        }
        finally
        {
          dbPool.freeResource(db);
        }
        return deliveryTypes;
    }


  /**
   * Returns the group delivery type for the given IDs.
   */
  public GroupDeliveryType getGroupDeliveryType( int groupID, int deliveryTypeID)
      throws RemoteException, ValnenoException
    {
        log(LogMessage.VERBOSE, "getGroupDeliveryType()");

        DatabaseResource db = null;

        GroupDeliveryType groupDel = null;
        try
        {
          db = (DatabaseResource)dbPool.lockResource();
          groupDel = db.getGroupDeliveryType(groupID, deliveryTypeID);
        }
        catch (ValnenoException e)
        {
           log(LogMessage.ERROR, " - getGroupDeliveryType()",e);
         throw e;
        }
        finally
        {
          dbPool.freeResource(db);
        }
        return groupDel;
    }

  /**
   * Save and return delivery types to the group.
   */
  public GroupDeliveryType saveGroupDeliveryType( int groupID,
                                          int deliveryTypeID,
                                          String fromDomain,
                                          int retries,
                                          boolean headerRequired,
                                          boolean footerRequired,
                                          String header,
                                          String footer,
                                          String replyToDefault,
                                          String personalName,
                                          String clickthruURL) throws RemoteException, ValnenoException
  {
    Object objToDestroy = null;

    log(LogMessage.NOTIFY, "saveGroupDeliveryType()");
    DatabaseResource db = null;

    GroupDeliveryType deliveryType = null;
    try
    {
      db = (DatabaseResource)dbPool.lockResource();
      // All eleven arguments pass through unchanged; the group and delivery-type IDs identify the
      // pair that the settings are attached to.
      deliveryType = db.saveGroupDeliveryType(groupID, deliveryTypeID, fromDomain, retries, headerRequired, footerRequired, header, footer, replyToDefault, personalName, clickthruURL );
      db.commit();
    }

    catch (KernelDatabaseException kde)
    {
       log(LogMessage.ERROR, " - saveGroupDeliveryType()",kde);
      db.rollback();
      throw kde;
    }

    catch (ValnenoException ae)
    {
       log(LogMessage.ERROR, " - saveGroupDeliveryType()",ae);
      throw ae;
    }

    finally
    {
      dbPool.freeResource(db);
    }

    // Both halves of the pair are read back from the returned object and joined with a comma, for
    // example "created group delivery type 3,7".
    log(LogMessage.NOTIFY, "created group delivery type " + deliveryType.getGroupID()+","+deliveryType.getDeliveryTypeID());

    return deliveryType;
  }

  /**
   * Updates group delivery type.
   */
  public int updateGroupDeliveryType( int id,
                                      GroupDeliveryType groupDelivery)
      throws RemoteException, ValnenoException
    {
        int cnt = 0;

        log(LogMessage.NOTIFY, "updateGroupDeliveryType()");
        DatabaseResource db = null;

        try
        {
          db = (DatabaseResource)dbPool.lockResource();
          // The explicit id and the object are passed separately to the database layer, which
          // decides how the id is used.
          cnt = db.updateGroupDeliveryType(id, groupDelivery);
          db.commit();
        }

        catch (KernelDatabaseException kde)
        {
          log(LogMessage.ERROR, " - updateGroupDeliveryType()",kde);
          db.rollback();
          throw kde;
        }

        catch (ValnenoException ae)
        {
          log(LogMessage.ERROR, " - updateGroupDeliveryType()",ae);
          throw ae;
        }

        finally
        {
          dbPool.freeResource(db);
        }

      // The IDs in this message come from groupDelivery itself, not from the id parameter.
      log(LogMessage.NOTIFY, "updated group delivery type " + groupDelivery.getGroupID()+","+groupDelivery.getDeliveryTypeID());

        return cnt;
      }

  /**
   * Deletes the specified pair <i>(groupID, deliveryTypeID)</i>.
   */
  public int deleteGroupDeliveryType(int groupID, int deliveryTypeID)
          throws RemoteException, ValnenoException
    {
        int cnt = 0;
        DatabaseResource db = null;
        try
        {
          db = (DatabaseResource)dbPool.lockResource();
          // The pair (groupID, deliveryTypeID) selects the row, so deleting one group's link
          // leaves the same delivery type linked to other groups.
          cnt = db.deleteGroupDeliveryType(groupID, deliveryTypeID);
          db.commit();
        }
        catch (KernelDatabaseException kde)
        {
          log(LogMessage.ERROR, " - deleteGroupDeliveryType()",kde);
          db.rollback();
          throw kde;
        }
        catch (ValnenoException ae)
        {
          log(LogMessage.ERROR, " - deleteGroupDeliveryType()",ae);
          throw ae;
        }
        finally
        {
          dbPool.freeResource(db);
        }

        // Only the delivery-type ID is logged, and the message is written even when the count is
        // zero.
        log(LogMessage.NOTIFY, "deleted group delivery type " + deliveryTypeID);
        return cnt;
    }


  /**
   * Returns an array of all <code>DataSourceProperties</code> available for this Valneno server.  The
   * users can use this information to determine what file names to send to the
   * server for the various <code>DataSourceProperties</code>.
   * @return An array of all <code>DataSourceProperties</code> available for this Valneno
   * server.
   */
  public DataSourceProperties[] getDataSourcePropertiesList(int groupID) throws RemoteException, ValnenoException
  {
    log(LogMessage.VERBOSE, "getDataSourcePropertiesList()");

    DatabaseResource db = null;

    DataSourceProperties[] dataSourcePros = null;
    try
    {
      db = (DatabaseResource)dbPool.lockResource();
      dataSourcePros = db.getDataSourcePropertiesList(groupID);
    }
    catch (ValnenoException e)
    {
      log(LogMessage.ERROR, " - getDataSourcePropertiesList()",e);
      throw e;
    }
    finally
    {
      dbPool.freeResource(db);
    }
    return dataSourcePros;
  }

  /**
   * Returns a <code>DataSourceProperties</code> object that matches the ID parameter.
   * @param dataSourceID the ID of the <code>DataSourceProperties</code> to
   * return.
   * @return the <code>DataSourceProperties</code> object that matches the
   * ID parameter.
   */
  public DataSourceProperties getDataSourceProperties(int groupID, int dataSourceID) throws RemoteException, ValnenoException
  {
    log(LogMessage.VERBOSE, "getDataSourceProperties()");
    DatabaseResource db = null;

    DataSourceProperties dataSource = null;

    try
    {
      db = (DatabaseResource)dbPool.lockResource();
      dataSource = db.getDataSourceProperties(groupID, dataSourceID);
    }
    catch (ValnenoException e)
    {
      log(LogMessage.ERROR, " - getDataSourceProperties()",e);
      throw e;
    }
    finally
    {
      dbPool.freeResource(db);
    }
    return dataSource;
  }

  /**
   * Allows administrators to test a data source configuration by
   * creating the data source from the given properties and delivery types.
   *
   * @return <code>true</code> if the data source was created without incident.
   * @param dsProps The new data source properties to test.
   * @param deliveryTypeArray The deliveryTypes to include in the test.
   * @exception ValnenoException if the data source cannot be created.
   */
  public boolean testDataSourceProperties( Properties dsProps,
                                           int[]    deliveryTypeArray)
      throws RemoteException, ValnenoException {
    log(LogMessage.NOTIFY, "testDataSourceProperties()");
    // Creating this array dereferences deliveryTypeArray before any resource is locked, so the
    // argument must be non-null; an empty array yields an empty DeliveryType array.
    DeliveryType[] deliveryTypes = new DeliveryType[deliveryTypeArray.length];
    DatabaseResource db = null;
    try
    {
      // Each ID is resolved in order, so deliveryTypes[i] always matches deliveryTypeArray[i]. The
      // factory is then handed the resolved objects, and the DataSource it builds is discarded
      // because only its successful construction matters.
      db = (DatabaseResource)dbPool.lockResource();

      for (int i=0; i<deliveryTypeArray.length; i++)
        deliveryTypes[i] = db.getDeliveryType(deliveryTypeArray[i]);

      // Try to create the new DataSource object
      DataSourceFactory.getDataSource(dsProps, deliveryTypes);
    }
    catch (KernelDatabaseException dbe)
    {
      // The error label names saveDataSourceProperties, so log entries from this test path carry
      // the same tag as real saves.
      log(LogMessage.ERROR, " - saveDataSourceProperties()",dbe);
      db.rollback();
      throw dbe;
    }
    catch (ValnenoException e)
    {
      log(LogMessage.ERROR, " - saveDataSourceProperties()",e);
      throw e;
    }
    finally
    {
      dbPool.freeResource(db);
    }

    // True is the only value this method returns; any failure to look up a delivery type or build
    // the data source reaches the caller as an exception.
    return true;
  }

  /**
   * Creates a new data source.
   * The data source is first created from the given properties to validate
   * them; if that succeeds, the new data source props get saved.
   *
   * @return The DataSourceProperties object.
   * @param dsProps The new data source properties to save.
   * @param deliveryTypeArray The deliveryTypes to include in the test.
   * @exception ValnenoException if the data source cannot be created or saved.
   */
  public DataSourceProperties saveDataSourceProperties( int ownerID,
                                          String name,
                                          Properties dsProps,
                                          int[]    deliveryTypeArray)
      throws RemoteException, ValnenoException
    {
        log(LogMessage.NOTIFY, "saveDataSourceProperties()");
        // The delivery types are used only to validate the properties and are not passed to the
        // save call below.
        DeliveryType[] deliveryTypes = new DeliveryType[deliveryTypeArray.length];
        DataSourceProperties  src_Props = null;
        DatabaseResource db = null;
      try
      {
        db = (DatabaseResource)dbPool.lockResource();

        for (int i=0; i<deliveryTypeArray.length; i++)
          deliveryTypes[i] = db.getDeliveryType(deliveryTypeArray[i]);

        // Try to create the new DataSource object
        DataSourceFactory.getDataSource(dsProps, deliveryTypes);
        // This runs only after the factory accepted dsProps, so properties that cannot build a
        // data source are never stored.
        src_Props = db.saveDataSourceProperties(ownerID, name, dsProps);
        db.commit();
      }
      catch (KernelDatabaseException dbe)
      {
         log(LogMessage.ERROR, " - saveDataSourceProperties()",dbe);
        db.rollback();
        throw dbe;
      }
      catch (ValnenoException e)
      {
         log(LogMessage.ERROR, " - saveDataSourceProperties()",e);
        throw e;
      }
      finally
      {
        dbPool.freeResource(db);
      }

      // The logged ID is the one assigned by the database in the returned DataSourceProperties.
      log(LogMessage.NOTIFY, "created DataSource " + src_Props.getID()  );

      return src_Props;
    }

/**
 * Updates the data source.
 */
  public int updateDataSourceProperties( DataSourceProperties props,
                                         int[] deliveryTypeArray)
    throws RemoteException, ValnenoException
  {
    log(LogMessage.NOTIFY, "updateDataSourceProperties()");
    // The same validation as in saveDataSourceProperties is applied to the properties already
    // stored in props before the update is written.
    DeliveryType[] deliveryTypes = new DeliveryType[deliveryTypeArray.length];
    int cnt = 0;
    DatabaseResource db = null;

    try
    {
      db = (DatabaseResource)dbPool.lockResource();
      for (int i=0; i<deliveryTypeArray.length; i++)
        deliveryTypes[i] = db.getDeliveryType(deliveryTypeArray[i]);

      // Try to create the new DataSource object
      DataSourceFactory.getDataSource(props.getProperties(), deliveryTypes);
      // The update is reached only when the factory call did not throw, so a configuration that
      // fails validation leaves the stored record unchanged.
      cnt = db.updateDataSourceProperties(props);
      db.commit();
    }
    catch (KernelDatabaseException kde)
     {
      log(LogMessage.ERROR, " - updateDataSourceProperties()",kde);
      db.rollback();
       throw kde;
    }

    catch (ValnenoException ae)
    {
      log(LogMessage.ERROR, " - updateDataSourceProperties()",ae);
      throw ae;
    }

    finally
    {
      dbPool.freeResource(db);
    }

    // Unlike the other messages in this class, this one is logged through the level-less log
    // overload and identifies the record by name instead of ID.
    log("updated DataSource properties " +props.getName());

    return cnt;
  }

  /**
   * Deletes the specified DataSourceProperties record.
   * @return The number of affected rows in the database table.
   * @param id The ID of the <code>DataSourceProperties</code> to delete from the database.
   */
  public int deleteDataSourceProperties(int id)
    throws RemoteException, ValnenoException
  {
    int cnt = 0;
    DatabaseResource db = null;
    log(LogMessage.NOTIFY, "deleteDataSourceProperties()");
    try
    {
      db = (DatabaseResource)dbPool.lockResource();
      // The returned count is the number of affected rows, as described in the Javadoc; zero means
      // no record had that ID.
      cnt = db.deleteDataSourceProperties(id);
      db.commit();
    }
    catch (KernelDatabaseException kde)
    {
      log(LogMessage.ERROR, " - deleteDataSourceProperties()",kde);
      db.rollback();
      throw kde;
    }

    catch (ValnenoException ae)
    {
       log(LogMessage.ERROR, " - deleteDataSourceProperties()",ae);
      throw ae;
    }

    finally
    {
      dbPool.freeResource(db);
    }

    log(LogMessage.NOTIFY, "deleted DataSource " + id );
    return cnt;
  }

  /**
   * Reset Failed Login Count of a User to Zero.
   */
  public int resetFailedLoginAttempts(int usrID) throws RemoteException, ValnenoException  {
    int cnt = 0;
    DatabaseResource db = null;
    log(LogMessage.NOTIFY, "resetFailedLoginCount()");
    try  {
      db = (DatabaseResource)dbPool.lockResource();
      // The interface method name and the database method name differ; the row count from the
      // database layer is returned as the result.
      cnt = db.resetFailedLoginCount(usrID);
      db.commit();
    } catch (KernelDatabaseException kde)  {
      log(LogMessage.ERROR, " - resetFailedLoginAttempts()",kde);
      db.rollback();
      throw kde;
    } catch (ValnenoException ae)  {
      log(LogMessage.ERROR, " - resetFailedLoginAttempts()",ae);
      throw ae;
    } finally  {
      dbPool.freeResource(db);
    }

    log(LogMessage.NOTIFY, "Reset failed login count for " +usrID);
    return cnt;
  }


/**
 * Returns the distribution categories for the group.
 * @param groupID
 * @return DistributionCategory[]
 */
  public DistributionCategory[] getDistributionCategories(int groupID) throws RemoteException, ValnenoException {
    log(LogMessage.VERBOSE, "getDistributionCategories()");

    DatabaseResource db = null;

    DistributionCategory[] dists = null;
    try
    {
      db = (DatabaseResource)dbPool.lockResource();
      dists = db.getDistributionCategories(groupID);
    }
    catch (ValnenoException e)
    {
      log(LogMessage.ERROR, " - getDistributionCategories()",e);
      throw e;
    }
    finally
    {
      dbPool.freeResource(db);
    }
    return dists;
  }

  /**
   * Reads data for the specified category.
   * @param groupID
   * @param distributionCategoryID
   * @return DistributionCategory
   */
  public DistributionCategory getDistributionCategory(int groupID, int distributionCategoryID) throws RemoteException, ValnenoException {

    log(LogMessage.VERBOSE, "getDistributionCategory()");

    DatabaseResource db = null;
    DistributionCategory dist = null;

    try
    {
      db = (DatabaseResource)dbPool.lockResource();
      dist = db.getDistributionCategory(groupID, distributionCategoryID);
    }
    catch (ValnenoException ae)
    {
      log(LogMessage.ERROR, " - getDistributionCategory()",ae);
      throw ae;
    }
    finally
    {
      dbPool.freeResource(db);
    }
    return dist;
  }

  /**
   * Deletes the specified group category.
   * @param groupID
   * @param categoryID
   * @return int
   */
  public int deleteDistributionCategory(int groupID, int categoryID)
    throws RemoteException, ValnenoException {

    DatabaseResource db = null;
    int cnt = 0;
    try
    {
      db = (DatabaseResource)dbPool.lockResource();
      cnt = db.deleteDistributionCategory(groupID,categoryID);
      db.commit();
    }
    catch (KernelDatabaseException kde)
    {
      log(LogMessage.ERROR, " - deleteDistributionCategory()",kde);
      db.rollback();
      throw kde;
    }
    catch (Exception ex)
    {
      // Mirrors deleteGroup: rolls back when a resource was locked, rethrows ValnenoException and
      // RuntimeException unchanged, and wraps any other exception in a RemoteException.
      log(LogMessage.ERROR, " - deleteDistributionCategory()",ex);
      if (db != null) db.rollback();
      if (ex instanceof ValnenoException) throw (ValnenoException)ex;
      if (ex instanceof RuntimeException) throw (RuntimeException)ex;
      throw new RemoteException(ex.getMessage(), ex);
    }
    finally
    {
      dbPool.freeResource(db);
    }

    // A delete that matched nothing returns zero and is not logged as a deletion.
    if (cnt > 0)  {
      log(LogMessage.NOTIFY, "deleted category " + categoryID);
    }
    return cnt;
  }

  /**
   * Add a group category.
   * @param groupID
   * @param name
   * @throws ValnenoException
   * @return DistributionCategory
   */
  public DistributionCategory saveDistributionCategory(int groupID, String name)
    throws RemoteException, ValnenoException {

    log(LogMessage.NOTIFY, "saveDistributionCategory()");

    Object objToDestroy = null;
    DatabaseResource db = null;
    DistributionCategory distribution_category = null;

    try
    {
      db = (DatabaseResource)dbPool.lockResource();
      // The category is created under groupID; the returned object carries the new ID used in the
      // log message after the commit.
      distribution_category = db.saveDistributionCategory(groupID, name);
      db.commit();
    }
    catch (KernelDatabaseException kde)
    {
      log(LogMessage.ERROR, " - saveDistributionCategory()",kde);
      db.rollback();
      throw kde;
    }
    catch (ValnenoException ae)
    {
      log(LogMessage.ERROR, " - saveDistributionCategory()",ae);
      throw ae;
    }
    finally
    {
      dbPool.freeResource(db);
    }
    log(LogMessage.NOTIFY, "created distribution category " + distribution_category.getID());

    return distribution_category;
  }

  /**
   * Update a group category.
   * @param distribution_category
   * @throws ValnenoException
   * @return int
   */
  public int updateDistributionCategory( int                     groupID,
                                         DistributionCategory    distribution_category) throws RemoteException, ValnenoException {
    int cnt = 0;
    log(LogMessage.NOTIFY, "updateDistributionCategory()");

    DatabaseResource db = null;

    try
    {
      db = (DatabaseResource)dbPool.lockResource();
      // Only the category's ID and name are taken from the object, and the group comes from the
      // separate groupID argument, so any other fields of the object are not written.
      cnt = db.updateDistributionCategory(groupID, distribution_category.getID(), distribution_category.getName());
      db.commit();
    }
    catch (KernelDatabaseException kde)
    {
      log(LogMessage.ERROR, " - updateDistributionCategory()",kde);
      db.rollback();
      throw kde;
    }
    catch (ValnenoException ae)
    {
      log(LogMessage.ERROR, " - updateDistributionCategory()",ae);
      throw ae;
    }
    finally
    {
      dbPool.freeResource(db);
    }
    log(LogMessage.NOTIFY, "updated distribution category " + distribution_category.getID());

    return cnt;
  }



  /**
   * Allow service providers to register a log subscriber to receive log messages.
   */
  public void registerLogSubscriber(LogSubscriber subscriber) throws RemoteException, ValnenoException  {
    // Registration goes to the inherited shared logger, so the subscriber receives messages logged
    // by every component that uses that controller, not only by this session.
    logger.registerSubscriber(subscriber);
  }

  /**
   * Allow service providers to deregister a log subscriber to stop
   * receiving log messages.
   */
  public void deregisterLogSubscriber(LogSubscriber subscriber) throws RemoteException, ValnenoException  {
    // Deregistration is keyed by the subscriber's UID, so the caller must pass a non-null
    // subscriber whose UID matches the one it registered with.
    logger.deregisterSubscriber(subscriber.getUID());
  }

  /**
   * Archives the distribution with the distribution ID specified.
   * @return the number of records archived
   */
  public int archiveDistribution(int distributionID) throws RemoteException, ValnenoException  {
    int cnt = 0;
    DatabaseResource db = null;
    log(LogMessage.NOTIFY, "archiveDistribution("+distributionID+")");
    try  {
      db = (DatabaseResource)dbPool.lockResource();
      // The archive manager does its work on this session's locked resource and does not commit;
      // the commit on the next line makes the archiving permanent, and a database error rolls it
      // all back.
      cnt = _archiveManager.archiveDistribution(db, distributionID);
      db.commit();
    } catch (KernelDatabaseException kde)  {
      log(LogMessage.ERROR, " - archiveDistribution()",kde);
      db.rollback();
      throw kde;
    } catch (ValnenoException ae)  {
      log(LogMessage.ERROR, " - archiveDistribution()",ae);
      throw ae;
    } finally  {
      dbPool.freeResource(db);
    }

    // A count of zero is reported as "not found" rather than as an error; the caller sees it only
    // through the returned zero.
    if (cnt > 0)  {
      log(LogMessage.NOTIFY, "Distribution " +distributionID + " archived");
    } else {
      log(LogMessage.NOTIFY, "Distribution " +distributionID + " not found");
    }
    return cnt;
  }

  /**
   * Purges the distribution with the distribution ID specified.
   */
  public int purgeDistribution(int distributionID) throws RemoteException, ValnenoException  {
    log(LogMessage.NOTIFY, "purgeDistribution("+distributionID+")");
    int cnt = 0;
    DatabaseResource db = null;
    try  {
      db = (DatabaseResource)dbPool.lockResource();
      // As with archiving, the purge runs on the borrowed resource and is committed here as one
      // unit.
      cnt = _archiveManager.purgeDistribution(db, distributionID);
      db.commit();
    }
    catch (KernelDatabaseException kde)
    {
      log(LogMessage.ERROR, " - purgeDistribution()",kde);
      db.rollback();
      throw kde;
    } catch (ValnenoException ae)
    {
      log(LogMessage.ERROR, " - purgeDistribution()",ae);
      throw ae;
    } finally  {
      dbPool.freeResource(db);
    }

    // This message is written even when the returned count is zero.
    log(LogMessage.NOTIFY, "Distribution " + distributionID + " purged");
    return cnt;
  }

  /**
   * Gets the list of agent names from the agent commander.
   * @return String[] containing the agent names.
   */
  public String[] getAgentNames() throws RemoteException, ValnenoException  {
    log(LogMessage.VERBOSE, "getAgentNames()");

    String[] agentNamesArray = null;
    try {
      // The commander returns a Vector, which is copied into a String array for the remote caller;
      // a null Vector makes this method return null instead of an empty array.
      Vector agentNames = _agentCmdr.getAgentNames();
      if (agentNames != null) {
        agentNamesArray = new String[agentNames.size()];
        agentNames.copyInto(agentNamesArray);
      }
    } catch (JMSException jmse) {
      log(LogMessage.ERROR, " - getAgentNames()",jmse);
      // A messaging failure is logged and replaced by a ValnenoException with code 1901, without
      // attaching the JMSException as its cause.
      throw new ValnenoException("Unable to get agent names", 1901);
    }

    return agentNamesArray;
  }

  /**
   * Gets the list of service names from the agent commander.
   * @return String[] containing the service names.
   */
  public String[] getServiceNames(String agentName) throws RemoteException, ValnenoException  {
    log(LogMessage.VERBOSE, "getServiceNames()");

    String[] serviceNamesArray = null;
    try {
      // Works like getAgentNames but is scoped to one agent; a null result from the commander is
      // again passed on as null.
      Vector serviceNames = _agentCmdr.getServiceNames(agentName);
      if (serviceNames != null) {
        serviceNamesArray = new String[serviceNames.size()];
        serviceNames.copyInto(serviceNamesArray);
      }
    } catch (JMSException jmse) {
      log(LogMessage.ERROR, " - getServiceNames()",jmse);
      throw new ValnenoException("Unable to get service names", 1901);
    }

    return serviceNamesArray;
  }


  /**
   * Sets the log levels for the agent to debug if <code>debugLevel</code> is <code>true</code>
   * and normal if <code>debugLevel</code> is <code>false</code>.
   */
  public boolean setDebugMode( String agentPropertyName, boolean debugLevel) throws RemoteException, ValnenoException {
    boolean bResult = false;
    try {
      // The commander's boolean result is returned unchanged; only a JMSException is turned into a
      // ValnenoException with code 1901.
      bResult = _agentCmdr.setDebugMode(agentPropertyName, debugLevel);
    } catch (JMSException jmse) {
      log(LogMessage.ERROR, " - setDebugMode()",jmse);
      throw new ValnenoException("Unable to set debug mode", 1901);
    }
    return bResult;
  }

  /**
   * Tells the agent to shutdown.
   */
  public boolean shutdownAgent( String agentPropertyName) throws RemoteException, ValnenoException {
    boolean bResult = false;
    try {
      // The caller gets false back when the commander reports it did not shut the agent down, and
      // an exception only when messaging fails.
      bResult = _agentCmdr.shutdownAgent(agentPropertyName);
    } catch (JMSException jmse) {
      log(LogMessage.ERROR, " - shutdownAgent()",jmse);
      throw new ValnenoException("Unable to set debug mode", 1901);
    }
    return bResult;
  }

  /**
   * Get the number of logged in users for reporting purposes
   */
  public int getLoggedInUserCount() throws RemoteException, ValnenoException {
    // Reads the static set kept by ServerSessionImpl, which every session shares, so the size
    // counts logins across all sessions at the moment of the call.
    return ServerSessionImpl.currentlyLoggedIn.size();
  }

  /**
   * Gets Admin session setting for maximum number of groups
   */
  public long getMaxGroups() throws java.rmi.RemoteException {
    // Returns the configured limit as it was passed in, including zero for no limit.
    return _lMaxGroups;
  }

  /**
   * Gets Admin session setting of the maximum failed login attempts to allow before locking out user
   */
  public long getMaxLoginAttempts() throws java.rmi.RemoteException {
    // Returns the value fixed at construction; nothing in this class changes it.
    return _lMaxLoginAttempts;
  }

  /**
   * Produces an agency report for the given period and group IDs by lending a pooled resource to
   * the agency reporter. It only reads, so nothing is committed, and the resource is released in
   * finally whether or not generation succeeds.
   */
  public AgencyReport getAgencyReport(Calendar startDate, Calendar endDate, int[] groups) throws RemoteException, ValnenoException
  {
    log(LogMessage.VERBOSE, " getAgencyReport()");

    AgencyReport report = null;
    DatabaseResource db = null;

    try
    {
      db = (DatabaseResource)dbPool.lockResource();
      // The reporter builds the whole report on this session's resource before it is freed, so the
      // returned report does not need the resource afterwards.
      report = _reporter.generateAgencyReport(db, startDate, endDate, groups);
    }
    catch (ValnenoException e)
    {
      log(LogMessage.ERROR, " - getAgencyReport()",e);
      throw e;
    }
    finally
    {
      dbPool.freeResource(db);
    }
    return report;
  }

  /**
   * Get the DatabaseMetaData: a table containing a collection of column names for the specified tables.
   */
  public Hashtable getDatabaseMetaData(String driverName, String url, String username, String passwd, String catalog, String schemaPattern, String[] tableNames) throws RemoteException, ValnenoException {
    log(LogMessage.VERBOSE, " getDatabaseMetaData()");

                Connection conn = null;
                Hashtable tableTable = null;
                try {
                        // Loading and instantiating the driver class lets it register with
                        // DriverManager, as JDBC drivers do; the instance itself is discarded.
                        Class.forName(driverName).newInstance();
                        // This connection is opened straight from the caller's URL and
                        // credentials, independent of the server's pool, and is owned and closed
                        // by this method.
                        conn = DriverManager.getConnection(url, username, passwd);
                        DatabaseMetaData dbmd = conn.getMetaData();

                        // The initial capacity comes from the array length, so tableNames must be
                        // non-null.
                        tableTable = new Hashtable(tableNames.length);

                        for (int i = 0; i < tableNames.length; i++) {
                                // Null table names are skipped
                                if (tableNames[i] != null) {
                log(LogMessage.VERBOSE, "getDatabaseMetaData("+catalog+","+schemaPattern+","+tableNames[i]+",null)");
                                        // A null column pattern asks JDBC for every column, and
                                        // the table name is applied as a pattern; catalog and
                                        // schemaPattern pass through unchanged.
                                        ResultSet rs = dbmd.getColumns(catalog, schemaPattern, tableNames[i], null);

                                        Vector columnVector = new Vector();
                                        while (rs.next()) {
                                                columnVector.addElement(rs.getString(4)); // 4 is Column Name, 10 is DataType
                                        }
                                        // Each table name maps to the Vector of its column names
                                        // in metadata order. For example, input {"ORDERS", null}
                                        // yields one entry, ORDERS mapped to its columns, because
                                        // Hashtable rejects null keys and the null entry is
                                        // skipped above. A repeated name simply replaces its
                                        // earlier entry.
                                        tableTable.put(tableNames[i], columnVector);
                                        rs.close();
                                }
                        }
                } catch (Exception e) {
                        // Every failure (driver loading, connecting or reading metadata) becomes a
                        // ValnenoException with code 3107 that keeps the original exception as its
                        // cause.
                        ValnenoException ae = new ValnenoException(e.getMessage(), 3107, e);

                        log(LogMessage.ERROR, " - getDatabaseMetaData()", ae);
                        throw ae;
                } finally {
                        if (conn != null) {
                                // Closing runs after both success and failure, and an error during
                                // close is swallowed so it cannot replace the result or the
                                // exception already being thrown.
                                try {conn.close();} catch (SQLException e) {}
                        }
                }
                // The returned Hashtable has no entry for a skipped null name, and an empty Vector
                // for a table that has no matching columns.
                return tableTable;
        }

  /**
   * Gets the properties required by the specified DataSourceEventListener.
   * @param className. A fully qualified DataSourceEventListener class name.
   * @return The names of the properties required to perform the operations of this listener.
   */
  public String[] getDataSourceEventListenerProperties(String className) throws RemoteException, ValnenoException {
    log(LogMessage.VERBOSE, " getDataSourceEventListenerProperties()");
    String[] propertyNames;

    try {
      // The class must have a public no-argument constructor and implement
      // DataSourceEventListener. The throwaway instance exists only to ask for its property names.
      propertyNames = ((DataSourceEventListener)Class.forName(className).newInstance()).getPropertyNames();
    } catch (Exception e) {
      // Any failure, including a missing class, a failed cast, a failed constructor or an
      // exception from getPropertyNames, becomes code 3167 with only the class name in the message
      // and no cause attached.
      throw new ValnenoException("Unable to load class " + className, 3167);
    }

    return propertyNames;
  }

  /**
   * Target of shutdownKernel; no other method here uses it.
   */
  Kernel kernel;
  /**
   * Called with this session's locked resource by archiveDistribution and purgeDistribution, which
   * commit its work themselves.
   */
  ArchiveManager _archiveManager;
  /**
   * Sends agent queries and commands for the methods that deal with agents, whose JMSExceptions
   * are converted to ValnenoException code 1901.
   */
  private AgentCommander _agentCmdr;
  /**
   * Used only by getAgencyReport, which lends it a pooled resource.
   */
  private AgencyReporter _reporter;

  // Licensing counts
  long _lMaxGroups;
  /**
   * Set once from the constructor argument and only read by getMaxLoginAttempts in this class.
   */
  long _lMaxLoginAttempts;
}
