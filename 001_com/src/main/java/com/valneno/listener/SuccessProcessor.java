/*
 * Consumes arrays of delivery outcomes from the outcome queue in a transacted session and tallies
 * successful deliveries per distribution. It periodically commits the tallies to the database, the
 * consumed messages and per-recipient accounting log lines. run() folds each message into
 * accumulators and calls commitChanges() when the queue stays idle for maxWait or the cached
 * delivery count reaches maxCachedMessages. commitChanges() clears the tallies whatever its
 * outcome, and connect() also drops uncommitted tallies. The class starts no thread of its own;
 * die() ends the loop, after which pending tallies are committed and the session closed.
 */
package com.valneno.listener;

import com.valneno.accounting.AccountingException;
import com.valneno.accounting.AccountingLogWriter;
import com.valneno.common.DeliveryResponse;
import com.valneno.database.DatabaseResource;
import com.valneno.database.KernelDatabaseException;
import com.valneno.logging.LogController;
import com.valneno.logging.LogMessage;
import com.valneno.messaging.MessagingProvider;
import com.valneno.resource.ResourceException;
import com.valneno.resource.ResourcePool;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;

public class SuccessProcessor implements Runnable
{
    private volatile boolean die = false;
    
    private MessagingProvider msgProvider;
    private QueueSession qSession;
    private Queue queue;
    private QueueReceiver qReceiver;
    
    private AccountingLogWriter acctLog;
    
    private ResourcePool dbPool;
    
    private final static String IDENT = "SUCCESS";
    
    private LogController logController;
    
    /**
     * Counts deliveries rather than messages, null entries included, cached since the last commit
     * or reconnect; it is compared against maxCachedMessages.
     */
    private long messageCount;
    private int maxCachedMessages;
    private long maxWait;
    
    /**
     * Maps a distribution id (Integer) to its SuccessAccumulator and holds only work not yet
     * committed.
     */
    private Hashtable accumulators = new Hashtable();
    
    public SuccessProcessor(LogController logController, ResourcePool dbPool, MessagingProvider msgProvider, String acctLogPath, int maxCachedMessages, long maxWait) throws AccountingException
    {
        this.logController = logController;
        this.dbPool = dbPool;
        this.msgProvider = msgProvider;
        this.maxCachedMessages = maxCachedMessages;
        this.maxWait = maxWait;
        
        connect();
        
        this.acctLog = new AccountingLogWriter(acctLogPath);
    }
    
    public void run()
    {
        ObjectMessage message;
        
        while (!die)
        {
            message = null;
            try
            {
                // Blocks for up to maxWait milliseconds. A null result means the queue was idle,
                // which flushes any pending tallies. A null qReceiver makes this throw
                // NullPointerException, which the catch below turns into a reconnect.
                message = (ObjectMessage)qReceiver.receive(maxWait);
                if (message == null)
                {
                    if (accumulators.size() > 0) commitChanges();
                    continue;
                }
                
                // The limit is checked before adding, so a batch can go past it by one message.
                // Example: with a limit of 100 and 90 cached, a 30-entry message brings the count
                // to 120, and the next message triggers the commit first.
                if (messageCount >= maxCachedMessages) commitChanges();
                
                DeliveryResponse[] deliveries = (DeliveryResponse[])message.getObject();
                messageCount += deliveries.length;
                
                for (int x=0;x<deliveries.length;x++)
                {
                    if (deliveries[x] == null) continue;
                    Integer distKey = new Integer(deliveries[x].getDistributionID());
                    SuccessAccumulator a = (SuccessAccumulator)accumulators.get(distKey);
                    if (a == null)
                    {
                        // The group id comes from the first delivery seen for the distribution.
                        // The accumulator is created even if no entry succeeds, so a count of zero
                        // can be recorded.
                        a = new SuccessAccumulator(deliveries[x].getGroupID(), deliveries[x].getDistributionID());
                        accumulators.put(distKey, a);
                    }
                    switch (deliveries[x].getStatus())
                    {
                        // Only SUCCESS is counted; every other status is logged and dropped.
                        case DeliveryResponse.SUCCESS:
                            a.increment(new RecipientData(deliveries[x].getRecipientID(), deliveries[x].getSentCount()));
                            break;
                        default:
                            logController.log(new LogMessage(LogMessage.ERROR, "Invalid status received", IDENT));
                    }
                }
                
                logController.log(new LogMessage(LogMessage.VERBOSE, new StringBuffer("Processed ").append(deliveries.length).append(" successful deliveries").toString(), IDENT));
            }
            catch (Exception e)
            {
                logController.log(new LogMessage(LogMessage.ERROR, "Unable to process outcome message", IDENT, e));
                // Sleeps maxWait and reconnects only when there is no receiver or receive itself
                // threw a JMSException. A failure while handling a message that was already
                // received is just logged, and the loop goes on.
                if (qReceiver == null || (message == null && e instanceof JMSException))
                {
                    try { Thread.sleep(maxWait); } catch (InterruptedException ie) { }
                    connect();
                }
            }
        }
        
        // die() takes effect once the current receive returns, up to maxWait later. Leftover
        // tallies are then committed before the receiver and session are closed.
        if (accumulators.size() > 0) commitChanges();
        try
        {
            if (qReceiver != null) qReceiver.close();
            if (qSession != null) qSession.close();
        }
        catch (JMSException je)
        {
            logController.log(new LogMessage(LogMessage.ERROR, "run(): Unable to close messaging session", IDENT, je));
        }
    }
    
    public void die() { die = true; }
    
    /**
     * Records each accumulator's count against its distribution, then commits the database and
     * then the messaging session; the catch blocks decide which side rolls back. The finally
     * always drops the tallies and the count, so rolled-back messages are tallied afresh when they
     * are redelivered.
     */
    private void commitChanges()
    {
        logController.log(new LogMessage(LogMessage.VERBOSE, "Committing changes", IDENT));
        
        if (accumulators.size() <= 0) return;
        
        DatabaseResource db = null;
        try
        {
            Enumeration accums = accumulators.elements();
            db = (DatabaseResource)dbPool.lockResource();
            SuccessAccumulator accum;
            while (accums.hasMoreElements())
            {
                accum = (SuccessAccumulator)accums.nextElement();
                db.recordSuccessfulDeliveries(accum.getDistributionID(), accum.getCount());
            }
            
            // The database commits before the message session. Accounting logs are written only
            // after both commits succeed.
            db.commit();
            qSession.commit();
            
            writeAccountingLogs();
        }
        catch (ResourceException re)
        {
            try
            {
                qSession.rollback();
            }
            catch (JMSException je)
            {
                logController.log(new LogMessage(LogMessage.CRITICAL, "commitChanges(): Unable to rollback messaging session - 0", IDENT, je));
            }
            try
            {
                if (db != null) db.rollback();
            }
            catch (ResourceException resEx)
            {
                logController.log(new LogMessage(LogMessage.CRITICAL, "commitChanges(): Unable to rollback database resource - 0", IDENT, resEx));
            }
        }
        catch (JMSException e)
        {
            logController.log(new LogMessage(LogMessage.CRITICAL, "commitChanges(): Unable to commit messaging session - 1", IDENT, e));
            try
            {
                qSession.rollback();
            }
            catch (JMSException je)
            {
                logController.log(new LogMessage(LogMessage.CRITICAL, "commitChanges(): Unable to rollback messaging session - 1", IDENT, je));
            }
            try
            {
                db.rollback();
            }
            catch (ResourceException resEx)
            {
                logController.log(new LogMessage(LogMessage.CRITICAL, "commitChanges(): Unable to rollback database resource - 1", IDENT, resEx));
            }
        }
        catch (KernelDatabaseException e)
        {
            // Code 2900 rolls back the messaging session so its messages come back. Any other code
            // still writes the accounting logs and leaves the messaging session untouched. The
            // database is rolled back in both cases.
            if (e.getCode() == 2900)
            {
                try
                {
                    qSession.rollback();
                }
                catch (JMSException je)
                {
                    logController.log(new LogMessage(LogMessage.CRITICAL, "commitChanges(): Unable to rollback messaging session - 2", IDENT, je));
                }
            }
            else
            {
                writeAccountingLogs();
            }
            try
            {
                db.rollback();
            }
            catch (ResourceException resEx)
            {
                logController.log(new LogMessage(LogMessage.CRITICAL, "commitChanges(): Unable to rollback database resource - 2", IDENT, resEx));
            }
        }
        finally
        {
            messageCount = 0;
            accumulators.clear();
            
            // db is still null if locking failed, so only a resource that was actually obtained
            // goes back to the pool.
            if (db != null) dbPool.freeResource(db);
        }
    }
    
    private void writeAccountingLogs()
    {
        // Hashtable enumeration order is unspecified, so accounting lines need not follow
        // distribution order. The first failed record stops every remaining write for this commit.
        Enumeration accums = accumulators.elements();
        SuccessAccumulator accum;
        while (accums.hasMoreElements())
        {
            accum = (SuccessAccumulator)accums.nextElement();
            
            Enumeration recs = accum.getRecipients();
            while (recs.hasMoreElements())
            {
                RecipientData rData = (RecipientData)recs.nextElement();
                
                try
                {
                    acctLog.record(accum.getGroupID(), accum.getDistributionID(), rData.getID(), "SUCCESS", rData.getSentCount());
                }
                catch (AccountingException acctEx)
                {
                    logController.log(new LogMessage(LogMessage.CRITICAL, "writeAccountingLogs(): Unable to store accounting information", IDENT, acctEx));
                    return;
                }
                
            }
        }
    }
    
    /**
     * Opens a transacted session, so received messages are acknowledged only when commitChanges()
     * commits the session. The selector takes only messages that carry a success property. On
     * failure qReceiver stays null, and run() retries after maxWait.
     */
    private void connect()
    {
        if (qReceiver != null) try { qReceiver.close(); } catch (Throwable t) {  }
        qReceiver = null;
        if (qSession != null) try { qSession.close(); } catch (Throwable t) {  }
        qSession = null;
        // the closed session's uncommitted messages come again; their tallies must not count twice
        accumulators.clear();
        messageCount = 0;
        
        try
        {
            qSession = msgProvider.getQueueSession(true, Session.CLIENT_ACKNOWLEDGE);
            queue = msgProvider.getQueue("OUTCOME_QUEUE");
            qReceiver = qSession.createReceiver(queue, "success IS NOT NULL");
        }
        catch (Throwable t)
        {
            logController.log(new LogMessage(LogMessage.CRITICAL, "Unable to connect to messaging provider", IDENT, t));
        }
    }
}
