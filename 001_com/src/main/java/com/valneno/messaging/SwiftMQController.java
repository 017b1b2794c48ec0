/*
 * Reaches a SwiftMQ router by JNDI over an smqp URL built from a stored address and port, looks up
 * the queue and topic connection factories once, and opens an admin queue connection that drives
 * the SwiftMQ CLI. The factory getters return the cached factories, while getQueue and getTopic
 * open a new naming context on each call. Queue and topic creation and deletion, and shutdown, run
 * CLI commands against the router selected during construction. CLI and naming failures are
 * rethrown as JMSException carrying only the cause's text, and constructor failures become
 * IllegalStateException. rebind does nothing, so a reconnecting MessagingProvider reuses the
 * factories cached here.
 */
package com.valneno.messaging;

import com.swiftmq.admin.cli.CLI;
import com.swiftmq.admin.cli.CLIException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * All SwiftMQ specific programming constructs are encapsulated in this class
 */
public class SwiftMQController implements MessagingController {
    private String password;
    private String factory;
    private String topicPassword;
    private String topicFactory;
    private String msgRouterName;
    /**
     * Bound to adminQueueCxn and shared by every admin method; it relies on the router having been
     * selected with "sr" in the constructor.
     */
    private CLI cli;
    private QueueConnectionFactory queueConnectionFactory;
    private TopicConnectionFactory topicConnectionFactory;
    /**
     * Held open for the life of the CLI; the only close in this class is on a failed construction.
     */
    private QueueConnection adminQueueCxn;
    private String router;
    /**
     * Together with _port, rebuilds the naming URL on every lookup rather than keeping a context
     * open.
     */
    private InetAddress _addr;
    private int _port;

    public SwiftMQController(String factory, String password, String topicFactory, String topicPassword)
            throws UnknownHostException {
        // Defaults are the local host, port 2001 and router "valneno". UnknownHostException comes
        // from getLocalHost.
        this(InetAddress.getLocalHost(), getDefaultPort(), getDefaultRouterName(), factory, password,
                topicFactory, topicPassword);
        dprint("SwiftMQController constructor #1 - done");
    }

    /**
     * @param addr address of the message router
     * @param port port to connect to message router
     * @param router name of the message router
     * @param factory JMS queue connection factory
     * @param password queue connection password
     * @param topicFactory JMS topic connection factory
     * @param topicPassword topic connection password
     */
    public SwiftMQController(InetAddress addr, int port, String router, String factory, String password, String topicFactory, String topicPassword) {
        dprint("SwiftMQController second constructor");
        this._addr = addr;
        this._port = port;
        this.password = password;
        this.factory = factory;
        this.topicPassword = topicPassword;
        this.topicFactory = topicFactory;
        this.msgRouterName = router;

        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.swiftmq.jndi.InitialContextFactoryImpl");
        String strNamingUrl = new StringBuffer("smqp://")
                .append(_addr.getHostAddress())
                .append(":")
                .append(_port)
                .append("/timeout=45000").toString();
        env.put(Context.PROVIDER_URL, strNamingUrl);

        Context ctx = null;
        boolean ok = false;
        try {
            ctx = new InitialContext(env);
            this.queueConnectionFactory = (QueueConnectionFactory) ctx.lookup(factory);
            // The admin connection is created before the topic factory lookup, so a later failure
            // leaves an open connection that the finally block closes.
            adminQueueCxn = this.queueConnectionFactory.createQueueConnection();

            this.topicConnectionFactory = (TopicConnectionFactory) ctx.lookup(topicFactory);
            // Closing and nulling the context here keeps the finally block from closing it a
            // second time; on failure the finally block closes it instead.
            ctx.close();
            ctx = null;

            cli = new CLI(adminQueueCxn);
            // wait until the message router is available
            cli.waitForRouter(msgRouterName);
            // direct subsequent CLI commands to the message router
            cli.executeCommand(new StringBuffer("sr ").append(msgRouterName).toString());
            // Set only after every step succeeds; the finally block uses it to close the admin
            // connection on each failure path, including runtime failures such as a
            // ClassCastException from a lookup.
            ok = true;
        } catch (NamingException nm) {
            // Every failure goes to dprint, whose body is empty, and is then rethrown as an
            // IllegalStateException, so no half-built controller is returned.
            dprint(new StringBuffer("Error obtaining JNDI context: ").append(nm.toString()).toString());
            throw new IllegalStateException(nm.toString(), nm);
        } catch (CLIException cl) {
            dprint(new StringBuffer("Error accessing SwiftMQ CLI: ").append(cl.toString()).toString());
            throw new IllegalStateException(cl.toString(), cl);
        } catch (javax.jms.JMSException je) {
            dprint(new StringBuffer("Error obtaining Connection Factories: ").append(je.toString()).toString());
            throw new IllegalStateException(je.toString(), je);
        } catch (Exception e) {
            dprint(new StringBuffer("Error in SwiftMQ Controller constructor: ").append(e.toString()).toString());
            throw new IllegalStateException(e.toString(), e);
        } finally {
            closeQuietly(ctx);
            // Close errors are ignored so the exception already being thrown is the one the caller
            // sees.
            if (!ok && adminQueueCxn != null) {
                try {
                    adminQueueCxn.close();
                } catch (JMSException ignored) {
                }
                adminQueueCxn = null;
            }
        }
        dprint("SwiftMQController Second constructor exit");

    }

    public static int getDefaultPort() {
        return 2001;
    }

    public static String getDefaultRouterName() {
        return "valneno";
    }

    public static void dprint(Object arg) {
    }

    /**
     * A NamingException from close is ignored so that, in a finally block, it cannot replace the
     * exception thrown by the try block.
     */
    private static void closeQuietly(Context ctx) {
        if (ctx != null) {
            try {
                ctx.close();
            } catch (NamingException ignored) {
            }
        }
    }

    /**
     * Always returns the factory found in the constructor; nothing here throws the declared
     * exceptions.
     */
    public QueueConnectionFactory getQueueConnectionFactory() throws JMSException, NamingException {
        dprint("SwiftMQController getQueueConnectionFactory()");
        return queueConnectionFactory;
    }

    public TopicConnectionFactory getTopicConnectionFactory() throws JMSException, NamingException {
        dprint("SwiftMQController getTopicConnectionFactory()");
        return topicConnectionFactory;
    }

    public Queue getQueue(String strQueueName) throws JMSException {
        Queue q = null;
        dprint(new StringBuffer("SwiftMQController getQueue('").append(strQueueName).append("')").toString());
        // The naming environment is rebuilt from the stored address and port on each call, in the
        // same way as in the constructor.
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.swiftmq.jndi.InitialContextFactoryImpl");
        String strNamingUrl = new StringBuffer("smqp://")
                .append(_addr.getHostAddress())
                .append(":")
                .append(_port)
                .append("/timeout=45000").toString();
        env.put(Context.PROVIDER_URL, strNamingUrl);
        Context ctx = null;
        try {
            ctx = new InitialContext(env);
            // The queue name is qualified with the router name, e.g. "orders" with the default
            // router becomes "orders@valneno". String.valueOf turns a null name into
            // "null@valneno".
            q = (Queue) ctx.lookup(new StringBuffer(String.valueOf(strQueueName)).append("@").append(msgRouterName).toString());
            ctx.close();
            ctx = null;
        } catch (NamingException e) {
            // Any naming failure, including a name that is not bound, becomes a JMSException with
            // the naming exception's text but no cause attached.
            throw new JMSException(e.toString());
        } finally {
            closeQuietly(ctx);
        }
        dprint("SwiftMQController getQueue - exit");
        return q;
    }

    public Topic getTopic(String strTopicName) throws JMSException {
        Topic t = null;
        dprint(new StringBuffer("SwiftMQController getTopic('").append(strTopicName).append("')").toString());
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.swiftmq.jndi.InitialContextFactoryImpl");
        String strNamingUrl = new StringBuffer("smqp://")
                .append(_addr.getHostAddress())
                .append(":")
                .append(_port)
                .append("/timeout=45000").toString();
        env.put(Context.PROVIDER_URL, strNamingUrl);
        Context ctx = null;
        try {
            ctx = new InitialContext(env);
            // Unlike getQueue, the topic name is looked up exactly as given, with no "@" and
            // router suffix added.
            t = (Topic) ctx.lookup(strTopicName);
            ctx.close();
            ctx = null;
            dprint("SwiftMQController getTopic exit");
        } catch (NamingException e) {
            throw new JMSException(e.toString());
        } finally {
            closeQuietly(ctx);
        }
        return t;
    }

    /**
     * The three commands must run in order because "new" acts on the context set by "cc";
     * createQueue("orders") sends "cc /sys$queuemanager/queues", "new orders", then "save", and a
     * failure skips the commands after it.
     */
    public void createQueue(String strQueue, String strCharacteristics) throws JMSException {
        try {
            dprint(new StringBuffer("SwiftMQController createQueue('").append(strQueue).append("')").toString());
            // Each admin method reissues its "cc" because the shared CLI keeps whatever context
            // the previous call left.
            cli.executeCommand("cc /sys$queuemanager/queues");
            cli.executeCommand(new StringBuffer("new ").append(strQueue).toString());
            cli.executeCommand("save");
        } catch (CLIException e) {
            throw new JMSException(e.toString());
        }
        dprint("SwiftmQController createQueue exit");
    }

    public void createTopic(String strTopic, String strCharacteristics) throws JMSException {
        try {
            dprint(new StringBuffer("SwiftMQController createTopic('").append(strTopic).append("')").toString());
            // Same sequence as createQueue, but in the topic manager's context.
            cli.executeCommand("cc /sys$topicmanager/topics");
            cli.executeCommand(new StringBuffer("new ").append(strTopic).toString());
            cli.executeCommand("save");
        } catch (CLIException e) {
            throw new JMSException(e.toString());
        }
        dprint("SwiftMQController createTopic exit");
    }

    public void destroyQueue(String strQueue) throws JMSException {
        try {
            dprint(new StringBuffer("SwiftMQController destroyQueue('").append(strQueue).append("')").toString());
            cli.executeCommand("cc /sys$queuemanager/queues");
            // Same sequence as createQueue, with "delete" in place of "new".
            cli.executeCommand(new StringBuffer("delete ").append(strQueue).toString());
            cli.executeCommand("save");
        } catch (CLIException e) {
            throw new JMSException(e.toString());
        }
        dprint("SwiftMQController destroyQueue exit");
    }

    public void destroyTopic(String strTopic) throws JMSException {
        try {
            dprint(new StringBuffer("SwiftMQController destroyTopic('").append(strTopic).append("')").toString());
            cli.executeCommand("cc /sys$topicmanager/topics");
            cli.executeCommand(new StringBuffer("delete ").append(strTopic).toString());
            cli.executeCommand("save");
        } catch (CLIException e) {
            throw new JMSException(e.toString());
        }
    }

    public void shutdown() throws JMSException {
        try {
            // Sends "halt" to the router chosen with "sr"; MessagingProvider.shutdown sets its
            // closing flag before calling this.
            cli.executeCommand("halt");
        } catch (CLIException e) {
            throw new JMSException(e.toString());
        }
    }

    /**
     * Does nothing, so MessagingProvider's reconnection loop goes straight to rebuilding
     * connections from the factories cached at construction.
     */
    public void rebind() throws JMSException {
    }
    
}
