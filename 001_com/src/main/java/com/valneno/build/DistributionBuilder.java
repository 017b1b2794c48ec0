package com.valneno.build;

import com.valneno.common.ValnenoException;
import com.valneno.common.DeliveryRequest;
import com.valneno.common.DeliveryType;
import com.valneno.common.Distribution;
import com.valneno.common.Flags;
import com.valneno.common.Payload;
import com.valneno.content.Content;
import com.valneno.database.DatabaseResource;
import com.valneno.database.KernelDatabaseException;
import com.valneno.datasource.DataSource;
import com.valneno.datasource.DataSourceException;
import com.valneno.datasource.DataSourceFactory;
import com.valneno.datasource.DataSourceMetaData;
import com.valneno.datasource.Query;
import com.valneno.datasource.RecordIterator;
import com.valneno.datasource.Table;
import com.valneno.logging.LogController;
import com.valneno.logging.LogMessage;
import com.valneno.messaging.MessagingProvider;
import com.valneno.messaging.MessagingProviderException;
import com.valneno.resource.ResourcePool;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

/**
 * This class constructs the delivery queue for a single distribution object
 *
*/


public class DistributionBuilder extends Thread {

  /**
   * die is set from the manager thread and read only at the start of each fetch iteration.
   */
  private volatile boolean die = false;
  private QueueSession qSession;
  private Queue queue;
  private Distribution distribution;
  private int distributionId;
  private LogController logController;
  private ResourcePool dbPool;
  private MessagingProvider msgProvider;
  /**
   * This field is reused by every lock/free pair in run. Each block locks a fresh resource and
   * frees it before the next.
   */
  private DatabaseResource res;
  private int deliveryMode = DeliveryMode.PERSISTENT;

  private int fetchSize;

  /**
   * mqDelay is static. Each construction with a parseable mq.delay overwrites it for all builders.
   * An absent or invalid value keeps the previous one, and 0 means no pause.
   */
  private static long mqDelay;


  public DistributionBuilder( int distributionId, LogController logController, MessagingProvider msgProvider, ResourcePool dbPool,
    boolean volatileMode, int fetchSize) {

    super();
    this.setName("DistributionBuilder #"+distributionId);
    this.distributionId = distributionId;
    this.logController = logController;
    this.dbPool = dbPool;
    this.msgProvider = msgProvider;
    if (volatileMode)
      deliveryMode = DeliveryMode.NON_PERSISTENT;
    else
      deliveryMode = DeliveryMode.PERSISTENT;

    this.fetchSize = fetchSize;

    String mqsource = System.getProperty("mq.delay");
    if (mqsource != null && mqsource.length()>0) {
      try {
        mqDelay = Long.parseLong(mqsource);
        logController.log( new LogMessage(LogMessage.NOTIFY, "Using an mq.delay of "+mqDelay+" msecs", "BUILD"));
      } catch (NumberFormatException nfe) {
        logController.log( new LogMessage(LogMessage.ERROR, "mq.delay is not a number - ignoring", "BUILD"));
      }
    }

  }
  /**
   * This is where we do the heavy lifting. We need to get a distribution object
   * and produce a list of recipient objects to queue for delivery. The strategy
   * is to get a recipient list based on the distributions query object. If
   * the datasource permits, the recipient list is built first in the
   * recipient table and then queried back for this distribution.
   */
  public void run() {
    DataSource ds = null;
    try {

      try {
        // get the delivery types for distribution, we'll need that
        DeliveryType deliveryType = null;

        try {
          // get a distribution object ID associated with this thread
          res = (DatabaseResource) dbPool.lockResource();
          distribution = res.getDistribution(distributionId);

          deliveryType = res.getDeliveryType(distribution.getDeliveryType());
        } finally {
          dbPool.freeResource(res);
        }

        try {
          queue = msgProvider.getQueue(deliveryType.getQueueName());
          // The session is transacted, so sends stay invisible until the session commits after
          // each batch. The acknowledge mode is ignored for transacted sessions.
          qSession = msgProvider.getQueueSession(true, Session.CLIENT_ACKNOWLEDGE);
        } catch (MessagingProviderException mpe) {
          logController.log(new LogMessage(LogMessage.ERROR, "Queue "+deliveryType.getQueueName()+" not found" , "BUILD"));
          throw new BuildException(4000, "distributionBuilder():unable to access required queue resources for campaign "+distribution.getID(), mpe);
        }


        // Now, produce a recipient list by running the distribution query.
        // The result set might be huge so the records are fetched in chunks
        // and the state is saved on each iteration.

        // important note obtaining the data source at this point should not
        // be allowed to fail. otherwise, we can stall forever
        try {
          res = (DatabaseResource) dbPool.lockResource();
          ds = DataSourceFactory.getDataSource(res.getDataSourceProperties(distribution.getGroupID(), distribution.getDataSourceID()).getProperties(),
            res.getDeliveryTypeList());
        } finally {
          dbPool.freeResource(res);
        }
        String htmlField = null;
        String htmlNoValue = null;
        String htmlYesValue = null;

        DataSourceMetaData attrs = ds.getMetaData();
        // A null htmlField leaves every request's setContentSupported unset. The no and yes values
        // of the HTML flag are matched against the record field as strings.
        htmlField = attrs.getFlagItems(deliveryType.getID(), Flags.RICH_CONTENT, Flags.FV_FIELD);
        htmlNoValue = attrs.getFlagItems(deliveryType.getID(), Flags.RICH_CONTENT, Flags.FV_TEXT);
        htmlYesValue = attrs.getFlagItems(deliveryType.getID(), Flags.RICH_CONTENT, Flags.FV_HTML);

        // The two branches differ only in how the query is built. The queueing loop below is
        // duplicated in the else branch, and both copies must change together.
        if (attrs.supportsRecipientLists()) {
          // we can either have a build state of 1 (not started) or 2 (started) here
          Query q = null;
          // Any status other than APPROVED means an earlier run already built the recipient list, so the
          // list is queried again rather than rebuilt.
          if (distribution.getStatus() != Distribution.APPROVED) {
            // we need to check the last queued ID, if there is one, this is not
            // our first try, so we just create a report query that sits on the recipient list


            logController.log(new LogMessage(LogMessage.NOTIFY, "Campaign "+distribution.getID()+" resuming from partial build", "BUILD"));

            q = ds.createQuery();
            // select * from customers, recipients where rcpti.dist_id = <id>
            q.addPrimaryTable(ds.getCustomerTable());
            q.addTable(ds.getRecipientTable());
            Table[] tables = distribution.getContent().getRelevantTables();
            // The customer and recipient tables are already in the query, so tables with either
            // name are skipped to avoid adding them twice.
            for (int i=0; i<tables.length; i++) {
              if (!tables[i].getName().equals(ds.getCustomerTable().getName()) &&
                !tables[i].getName().equals(ds.getRecipientTable().getName()))
                q.addTable(tables[i]);
            }

            // 0: equality on the distribution ID field
            q.setRootNode(q.createQueryElement(
                    ds.getDistributionIDField(), 0, String.valueOf( distribution.getID())));

            if (distribution.getLastQueuedID()!=null) { // continue queueing
              logController.log(new LogMessage(LogMessage.NOTIFY, "Campaign "+distribution.getID()+" query generating using last queued ID "+distribution.getLastQueuedID(), "BUILD"));
              // The root node is replaced by the resume element built from the last committed
              // customer ID, so records sent before that point are not queued again.
              q.setRootNode(q.getResumeQueryable(distribution.getLastQueuedID().toString()));
            }

          } else {

            // recipient list support is on, we pass the query usual way
            Query fullQuery = distribution.getQuery();

            // The recipient list is built first, and only then is build state 2 committed. A run
            // that sees state 2 can therefore query an existing list.
            ds.buildRecipientList(distribution.getID(), fullQuery);

            try {
              res = (DatabaseResource) dbPool.lockResource();
              res.setDistributionBuildState(distribution.getID(), 2); // build started
              res.commit();
            } catch (KernelDatabaseException kde) {
              res.rollback();
              throw kde;
            } finally {
              dbPool.freeResource(res);
            }

            // simple query remaining here
            // select * from customers, recipients where rcpti.dist_id = <id>
            q = ds.createQuery();
            q.addPrimaryTable(ds.getCustomerTable());
            q.addTable(ds.getRecipientTable());
            Table[] tables = distribution.getContent().getRelevantTables();
            for (int i=0; i<tables.length; i++) {
              if (!tables[i].getName().equals(ds.getCustomerTable().getName()) &&
                !tables[i].getName().equals(ds.getRecipientTable().getName()))
                q.addTable(tables[i]);
            }

            // 0: equality on the distribution ID field
            q.setRootNode(q.createQueryElement(
                    ds.getDistributionIDField(), 0, String.valueOf( distribution.getID())));
          }

          // Subject, reply-to and personal name are parsed only so that getRelevantFields includes
          // the fields they reference. They are removed again once the iterator exists.
          Content content = distribution.getContent();
          // Customer Substitutions
          // Now that we have the field list, set the substitution keys and
          // product objects. The DataSource object will attempt to pull the recipient's
          // data when it is available.
          content.parse("-subject", distribution.getSubject());
          content.parse("-replyto", distribution.getReplyTo());
          content.parse("-personalname", distribution.getPersonalName());

          RecordIterator ri = ds.getRecords(q, content.getRelevantFields());

          content.remove("-subject");
          content.remove("-replyto");
          content.remove("-personalname");

          // This holds one fetch of records. It is cleared only after both the database and the
          // JMS commit, so ht still points into the last batch when the resume ID is read.
          Vector vData = new Vector(fetchSize); // hold our data here
          int totalRecords = 0;
          Hashtable ht = null;

          QueueSender sender = qSession.createSender(queue);

          // loop through records and add payload to JMS Queue object
          int distPriority = distribution.getPriority();

          while (ri.getNext(vData)) {
            // A stop request drops the batch just fetched and leaves the build state the delete
            // set.
            if (die) { return; }
            // payload to be inserted onto queue
            Payload payload = new Payload(distribution.getID(), vData.size());
            // Get a recipient list for the distribution
            for (int i = 0; i < vData.size(); i++) {
              ht = (Hashtable) vData.elementAt(i);
              // create a request for this guy
              DeliveryRequest deliveryRequest = new DeliveryRequest(ht, distribution.getID(), 0);

              // mark the content the recipient supports if the HTML flag field is set
              // (4: text, 5: HTML, 3: unknown)
              if (htmlField != null) {
                Object data = ht.get(htmlField);
                // A null field value, or one matching neither flag, marks the request as 3.
                if ((data != null) && data.toString().equals(htmlNoValue))
                  deliveryRequest.setContentSupported(4);
                else
                if ((data != null) && data.toString().equals(htmlYesValue))
                  deliveryRequest.setContentSupported(5);
                else

                  deliveryRequest.setContentSupported(3);
              }

              // insert this recipient into the payload
              payload.push(deliveryRequest);
              totalRecords++;

            } // endfor loop through records in fetch

            // check for distribution expiration here; if the distribution
            // expires before the build is complete, the build state is set
            // to 3 and the builder stops queueing

            // time remaining to deliver
            long timeleft = distribution.getEndTime().getTime().getTime()-System.currentTimeMillis();
            // Expiry is checked after the payload is assembled but before it is sent. An expired
            // build sends nothing from this batch and records state 3.
            if (timeleft<=0) {
              // if expiration time reached kill the distribution and return
              try {
                res = (DatabaseResource) dbPool.lockResource();
                res.setDistributionBuildState(distribution.getID(), 3);
                res.commit();
              } catch (KernelDatabaseException kde) {
                res.rollback();
                throw kde;
              } finally {
                dbPool.freeResource(res);
              }

              logController.log(new LogMessage(LogMessage.NOTIFY, "Campaign "+distribution.getID()+" expired during build phase", "BUILD"));
              return;
            }

            /* ---------------- MESSAGE ENQUEUEING ---------------- */
            ObjectMessage msg = ((Session) qSession).createObjectMessage();
            msg.setObject(payload);
            // timeleft doubles as the JMS time-to-live. With an end time 60 seconds away, the
            // message expires 60000 ms after sending, at the distribution's end time.
            sender.send(msg, deliveryMode, distPriority, timeleft);


            /* ---------------- DATABASE UPDATES ---------------- */
            Serializable lqid = (Serializable) ht.get(ds.getCustomerTable().getIDFields()[0].getFullName());
            if (lqid==null) {
              // This is thrown after send but before the session commit. The pending message is
              // discarded when the session is closed in finally.
              throw new BuildException(4001, "distributionBuilder(): Last queued ID is null");
            }

            // The queued count and last queued ID are committed together, before the JMS commit
            // makes this batch's message visible.
            try {
              res = (DatabaseResource) dbPool.lockResource();
              res.updateQueuedCount(distribution.getID(), vData.size());
              res.updateLastQueuedID(distribution.getID(), lqid);
              res.commit();
            } catch (KernelDatabaseException kde) {
              res.rollback();
              throw kde;
            } finally {
              dbPool.freeResource(res);
            }
            // commit the JMS session as well
            ((Session) qSession).commit();
            vData.removeAllElements();
            // This is an optional pause between batches, taken only after both commits.
            if (mqDelay > 0) {
              try {
                Thread.sleep(mqDelay);
              } catch (InterruptedException ie) { };
            }

          } // loop next result set

          logController.log(new LogMessage(LogMessage.NOTIFY, "Campaign "+distribution.getID()+" queueing completed with "+totalRecords+" recipients", "BUILD"));

          // Queueing is complete, all we need to do is update the distribution object
          try {
            res = (DatabaseResource) dbPool.lockResource();
            res.setDistributionBuildState(distribution.getID(), 3);
            res.commit();
          } catch (KernelDatabaseException kde) {
            res.rollback();
            throw kde;
          } finally {
            dbPool.freeResource(res);
          }

        } else // recipient lists unsupported
        {
          // we can either have a build state of 1 (not started) or 2 (started) here
          Query q = null;
          if (distribution.getStatus() != Distribution.APPROVED) {
            // we need to check the last queued ID, if there is one, this is not
            // our first try, so we resume the query from it

            logController.log(new LogMessage(LogMessage.NOTIFY, "Campaign "+distribution.getID()+" resuming from partial build", "BUILD"));

            // give ds the query - ds should handle the special cases using the kernel dist
            q = distribution.getQuery();
            Table[] tables = distribution.getContent().getRelevantTables();
            for (int i=0; i<tables.length; i++) {
              if (!tables[i].getName().equals(ds.getCustomerTable().getName()) &&
                !tables[i].getName().equals(ds.getRecipientTable().getName()))
                q.addTable(tables[i]);
            }

            if (distribution.getLastQueuedID()!=null) // continue queueing
              q.setRootNode(q.getResumeQueryable(distribution.getLastQueuedID().toString()));

          } else {

            try {
              res = (DatabaseResource) dbPool.lockResource();
              // State 2 is committed before any record is read, so a restart takes the resume
              // branch.
              res.setDistributionBuildState(distribution.getID(), 2); // build started
              res.commit();
            } catch (KernelDatabaseException kde) {
              res.rollback();
              throw kde;
            } finally {
              dbPool.freeResource(res);
            }

            // give ds the query - ds should handle the special cases using the kernel dist
            q = distribution.getQuery();
            Table[] tables = distribution.getContent().getRelevantTables();
            for (int i=0; i<tables.length; i++) {
              if (!tables[i].getName().equals(ds.getCustomerTable().getName()) &&
                !tables[i].getName().equals(ds.getRecipientTable().getName()))
                q.addTable(tables[i]);
            }
          }

          Content content = distribution.getContent();
          // Customer Substitutions
          // Now that we have the field list, set the substitution keys and
          // product objects. The DataSource object will attempt to pull the recipient's
          // data when it is available.
          content.parse("-subject", distribution.getSubject());
          content.parse("-replyto", distribution.getReplyTo());
          content.parse("-personalname", distribution.getPersonalName());

          RecordIterator ri = ds.getRecords(q, content.getRelevantFields());

          content.remove("-subject");
          content.remove("-replyto");
          content.remove("-personalname");

          Vector vData = new Vector(fetchSize); // hold our data here
          int totalRecords = 0;
          Hashtable ht = null;

          QueueSender sender = qSession.createSender(queue);

          // loop through records and add payload to JMS Queue object
          int distPriority = distribution.getPriority();

          while (ri.getNext(vData)) {
            if (die) { return; }
            // payload to be inserted onto queue
            Payload payload = new Payload(distribution.getID(), vData.size());
            // Get a recipient list for the distribution
            for (int i = 0; i < vData.size(); i++) {
              ht = (Hashtable) vData.elementAt(i);

              // create a request for this guy
              DeliveryRequest deliveryRequest = new DeliveryRequest(ht, distribution.getID(), 0);

              // mark the content the recipient supports if the HTML flag field is set
              // (4: text, 5: HTML, 3: unknown)
              if (htmlField != null) {
                Object data = ht.get(htmlField);
                if ((data != null) && data.toString().equals(htmlNoValue))
                  deliveryRequest.setContentSupported(4);
                else
                if ((data != null) && data.toString().equals(htmlYesValue))
                  deliveryRequest.setContentSupported(5);
                else

                  deliveryRequest.setContentSupported(3);

              }
              // insert this recipient into the payload
              payload.push(deliveryRequest);
              totalRecords++;

            } // endfor loop through records in fetch

            // check for distribution expiration here -- see earlier comments
            // time remaining to deliver
            long timeleft = distribution.getEndTime().getTime().getTime()-System.currentTimeMillis();
            if (timeleft<=0) {
              // if expiration time reached kill the distribution and return
              try {
                res = (DatabaseResource) dbPool.lockResource();
                res.setDistributionBuildState(distribution.getID(), 3);
                res.commit();
              } catch (KernelDatabaseException kde) {
                res.rollback();
                throw kde;
              } finally {
                dbPool.freeResource(res);
              }

              logController.log(new LogMessage(LogMessage.NOTIFY, "Campaign "+distribution.getID()+" expired during build phase", "BUILD"));
              return;
            }

            /* ---------------- MESSAGE ENQUEUEING ---------------- */
            ObjectMessage msg = ((Session) qSession).createObjectMessage();
            msg.setObject(payload);
            sender.send(msg, deliveryMode, distPriority, timeleft);


            /* ---------------- DATABASE UPDATES ---------------- */
            Serializable lqid = (Serializable) ht.get(ds.getCustomerTable().getIDFields()[0].getFullName());
            if (lqid==null) {
              throw new BuildException(4001, "distributionBuilder(): Last queued ID is null");
            }

            try {
              res = (DatabaseResource) dbPool.lockResource();
              res.updateQueuedCount(distribution.getID(), vData.size());
              res.updateLastQueuedID(distribution.getID(), lqid);
              res.commit();
            } catch (KernelDatabaseException kde) {
              res.rollback();
              throw kde;
            } finally {
              dbPool.freeResource(res);
            }
            // commit the JMS session as well
            ((Session) qSession).commit();
            vData.removeAllElements();
            if (mqDelay > 0) {
              try {
                Thread.sleep(mqDelay);
              } catch (InterruptedException ie) { };
            }

          } // loop next result set

          logController.log(new LogMessage(LogMessage.NOTIFY, "Campaign "+distribution.getID()+" queueing completed with "+totalRecords+" recipients", "BUILD"));

          // Queueing is complete, all we need to do is update the distribution object
          try {
            res = (DatabaseResource) dbPool.lockResource();
            res.setDistributionBuildState(distribution.getID(), 3);
            res.commit();
          } catch (KernelDatabaseException kde) {
            res.rollback();
            throw kde;
          } finally {
            dbPool.freeResource(res);
          }

        } // recipient lists unsupported

      } catch (JMSException je) {
        // Only JMS and Valneno exceptions are logged here. Others propagate after the finally
        // block runs.
        logController.log(new LogMessage(LogMessage.CRITICAL, "Exception building campaign "+distributionId, "BUILD", je));
      } catch (ValnenoException ae) {
        logController.log(new LogMessage(LogMessage.CRITICAL, "Exception building campaign "+distributionId, "BUILD", ae));
      }

    } finally {
      // undefined state. quit!
      BuildManager.builders.remove(new Integer(distributionId));
      try {
        // Closing a transacted session discards any send that was not committed.
        if (qSession!=null) { qSession.close(); }
      } catch (JMSException jmse) { }
      if (ds!=null) {
        try { ds.close(); } catch (DataSourceException dse) { }
      }
      logController.log(new LogMessage(LogMessage.NOTIFY, "Builder for campaign "+distributionId+" exiting", "BUILD"));
    }
  }
  /**
   * Retrieves the ID value of the distribution object represented by this thread
   *
   * @return int; ID of the distribution object
   */
  protected int getDistributionID() {
    // This reads the distribution loaded in run, not the constructor's distributionId.
    return distribution.getID();
  }

  /**
   * Kills the thread
   */
  protected void die() {
    die = true;
  }


} // class
