/*
 * Opens one queue connection and one topic connection from factories supplied by a
 * MessagingController, sets itself as exception listener on both and starts them. Sessions come
 * from these two connections, while queue and topic lookup, creation, deletion and shutdown are
 * passed to the controller. Every JMS or naming failure is rethrown as MessagingProviderException
 * with code 1901. When either connection reports an error, onException calls controller.rebind and
 * rebuilds both connections, retrying every five seconds until all steps succeed. The _bClosing
 * flag, set by close and shutdown, stops that path, and _boolReconnecting makes errors that arrive
 * during an attempt return at once.
 */
package com.valneno.messaging;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.naming.NamingException;

/**
 * loosely-coupled access to messaging functionality
 */
public class MessagingProvider
        implements
            ExceptionListener {

    /**
     * Set once in the constructor; supplies the factories and receives every delegated queue and
     * topic call.
     */
    private MessagingController controller;
    /**
     * The factory and connection fields are replaced on each reconnection, so a session request
     * after a reconnect uses the new connection.
     */
    private QueueConnectionFactory qcf;
    private QueueConnection qconn;

    private TopicConnectionFactory tcf;
    private TopicConnection tconn;
    
    /**
     * set while a reconnection attempt is in progress
     */
    private Boolean _boolReconnecting = new Boolean(false);

    /**
     * A hook to shutdown cleanly. If invoked this will prevent any reconnection
     * attempts due to the connection closing due to the shutdown
     */
    private boolean _bClosing = false;
    /**
     * @param controller provider of messaging functionality
     */
    public MessagingProvider(MessagingController controller) throws MessagingProviderException {
        // The queue side is built and started before the topic side, so a failure on the topic
        // side leaves a started queue connection that the catch blocks must close.
        try {
            this.controller = controller;
            this.qcf = controller.getQueueConnectionFactory();
            this.qconn = qcf.createQueueConnection();
            // The listener is set before start so that failures after the connection starts reach
            // onException.
            qconn.setExceptionListener(this);
            qconn.start();
            this.tcf = controller.getTopicConnectionFactory();
            this.tconn = tcf.createTopicConnection();
            tconn.setExceptionListener(this);
            tconn.start();
        } catch (javax.naming.NamingException e) {
            // Either connection may still be null here, depending on which step failed;
            // closeQuietly skips nulls.
            closeQuietly(qconn);
            closeQuietly(tconn);
            throw new MessagingProviderException(
                    1901,
                    "Naming Exception",
                    e);

        } catch (javax.jms.JMSException e) {
            closeQuietly(qconn);
            closeQuietly(tconn);
            throw new MessagingProviderException(
                    1901,
                    "Unable to establish queue connection",
                    e);
        }
    }

    /**
     * provide access to a JMS queue
     */
    public Queue getQueue(String strQueue) throws MessagingProviderException {
        try {
            // Only the controller is used here, not qconn, so this works even while the queue
            // connection is being rebuilt.
            return controller.getQueue(strQueue);
        } catch (javax.jms.JMSException e) {
            throw new MessagingProviderException(
                    1901,
                    "Unable to establish queue connection",
                    e);
        } 
    }
    
    /**
     * Each call makes a new session on the current queue connection; the provider keeps no
     * reference to it, so the caller owns it, for example getQueueSession(false,
     * Session.AUTO_ACKNOWLEDGE).
     */
    public QueueSession getQueueSession(boolean bTransactional, int mode) throws MessagingProviderException {
        try {
            return qconn.createQueueSession(bTransactional, mode);
        } catch (javax.jms.JMSException e) {
            throw new MessagingProviderException(
                    1901,
                    "Unable to establish queue connection",
                    e);
        }
    }
    
    /**
     * create a queue on the MOM
     */
    public void createQueue(String strQueue, String strCharacteristics)
            throws MessagingProviderException {
        try {
            // The characteristics string goes to the controller unchanged.
            controller.createQueue(strQueue, strCharacteristics);
        } catch (javax.jms.JMSException e) {
            throw new MessagingProviderException(
                    1901,
                    "Unable to establish queue connection",
                    e);
        }
    }

    /**
     * destroy a queue on the MOM
     */
    public void destroyQueue(String strQueue) throws MessagingProviderException {
        try {
            controller.destroyQueue(strQueue);
        } catch (javax.jms.JMSException e) {
            throw new MessagingProviderException(
                    1901,
                    "Unable to establish queue connection",
                    e);
        }
    }
    
    public void createTopic(String strTopic, String strCharacteristics)
            throws MessagingProviderException {
        try {
            controller.createTopic(strTopic, strCharacteristics);
        } catch (javax.jms.JMSException e) {
            throw new MessagingProviderException(
                    1901,
                    "Unable to establish topic connection",
                    e);
        }
    }
    
    /**
     * destroy a topic on the MOM
     */
    public void destroyTopic(String strQueue) throws MessagingProviderException {
        try {
            controller.destroyTopic(strQueue);
        } catch (javax.jms.JMSException e) {
            throw new MessagingProviderException(
                    1901,
                    "Unable to establish topic connection",
                    e);
        }
    }
    
    /**
     * Like getQueueSession, but on the topic connection; a new untracked session on each call.
     */
    public TopicSession getTopicSession(boolean bTransactional, int mode) throws MessagingProviderException {
        try {
            return tconn.createTopicSession(bTransactional, mode);
        } catch (javax.jms.JMSException e) {
            throw new MessagingProviderException(
                    1901,
                    "Unable to establish topic connection",
                    e);
        }
    }
    
    /**
     * provide access to a JMS topic
     */
    public Topic getTopic(String strTopicName) throws MessagingProviderException
    {
        try
        {
            return controller.getTopic(strTopicName);
        }
        catch (javax.jms.JMSException e)
        {
            throw new MessagingProviderException
            (1901,
             "Unable to establish topic connection", e);
        }
    }

    /**
     * The flag is set before closing so that onException, if the connections report errors while
     * closing, returns instead of reconnecting.
     */
    public void close() {
        try {
            this._bClosing = true;
            closeQuietly(qconn);
            closeQuietly(tconn);
        } catch (Throwable dc) {
            // swallow the exception
        }
    }

    /**
     * A JMSException from close is ignored so that cleanup of the first connection never prevents
     * closing the second.
     */
    private void closeQuietly(javax.jms.Connection c) {
        if (c == null) return;
        try {
            c.close();
        } catch (JMSException x) {
            // swallow the exception
        }
    }

    /**
     * shut down the MOM; kept out of the reconnection path
     */
    public void shutdown()
        throws MessagingProviderException
    {
        try
        {
            // Set first, as in close(), so the connections the halted router drops start no
            // reconnection. The connections held here are not closed.
            this._bClosing = true;
            controller.shutdown();
        }
        catch (javax.jms.JMSException e)
        {
            // the router still runs, so a failure later reconnects as before
            this._bClosing = false;
            throw new MessagingProviderException(
            1901,
            "Unable to shutdown JMS provider", e);
        }
    }

    /**
     * Runs the whole retry loop on the thread that delivers the error, so that thread is held
     * until reconnection succeeds.
     */
    public void onException(javax.jms.JMSException e) {
        if (_bClosing) return;
        // The flag is read and set inside the lock, so errors that find an attempt already flagged
        // return without starting a second loop.
        synchronized(_boolReconnecting) {
            if (_boolReconnecting.booleanValue()) return;
            _boolReconnecting = new Boolean(true);
        }
        
        System.err.println("Attempting reconnection.");
        boolean done = false;
        // The loop has no attempt limit; it ends only when rebind and both rebuilds complete
        // without a JMSException or NamingException.
        while (!done) {
            try {        
                controller.rebind();
                        
                System.err.println("Communication to MQ re-established");
        
                // The old connections are closed before being replaced, so a retry after the topic
                // side fails does not leave the earlier queue connection open.
                this.qcf = controller.getQueueConnectionFactory();
                closeQuietly(qconn);
                this.qconn = qcf.createQueueConnection();
                // Each new connection gets this listener again, so a later failure starts another
                // reconnection.
                qconn.setExceptionListener(this);
                qconn.start();
                System.err.println("Queue Connection restarted after error");        
                this.tcf = controller.getTopicConnectionFactory();
                closeQuietly(tconn);
                this.tconn = tcf.createTopicConnection();
                tconn.setExceptionListener(this);
                tconn.start();
                System.err.println("Topic Connection restarted after error");
                        
                // The flag is cleared only after both connections are started, so errors raised
                // during the attempt are dropped rather than starting another loop.
                _boolReconnecting = new Boolean(false);
                done = true;
            } catch (JMSException je) {
                try {
                // After a failure the next pass starts again from rebind and the queue side; for
                // example, three topic-side failures cost 15 seconds of sleep and open and close
                // three queue connections.
                Thread.sleep(5000);
                } catch (InterruptedException x) {
                    // swallow the exception
                }
                
            } catch (NamingException ne) {
                try {
                    // Naming failures from the factory getters are retried in the same way as JMS
                    // failures.
                    Thread.sleep(5000);
                    } catch (InterruptedException x) {
                        // swallow the exception
                    }
            }
        }
    }

}
