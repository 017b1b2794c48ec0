/*
 * Interactive console tool that administers the queues and topics of a messaging server. main
 * loads an INI file named by the first argument into the static cfg, and the constructor builds a
 * MessagingProvider from its Messaging section. It then loops over a numbered menu read from
 * standard input until the user picks 0 or input ends, and then exits the JVM. Each menu action
 * prompts through CmdLineUtils using the shared reader. Drop, create and shutdown actions ask for
 * confirmation first, and the actions print provider exceptions instead of ending the loop.
 */
package com.valneno.tools;

import com.valneno.messaging.MessagingProvider;
import com.valneno.messaging.MessagingProviderException;
import com.valneno.messaging.SwiftMQController;
import com.valneno.util.CmdLineUtils;
import com.valneno.util.IniFile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;

import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueSession;
import javax.naming.NamingException;

/**
 * System maintenance
 */
public class Sysmain
{
    
    /*
     * Provide default values for various configuration properties
     */
    private final static String DEFAULT_QUEUE_FACTORY = "primaryqcf";
    /**
     * Fallback used by initializeMessaging when queue.password is missing or empty; the topic
     * password below follows the same rule.
     */
    private final static String DEFAULT_QUEUE_PASSWORD = "password";
    private final static String DEFAULT_TOPIC_FACTORY = "primarytcf";
    private final static String DEFAULT_TOPIC_PASSWORD = "password";
    /**
     * Default port, used when messaging.port is absent or is not a valid integer.
     */
    private final static int DEFAULT_MESSAGING_PORT = SwiftMQController.getDefaultPort();
    /**
     * Router name fallback; it only reaches the controller in the remote (host given) branch.
     */
    private final static String DEFAULT_MESSAGING_ROUTER_NAME = "valneno";
    /**
     * One reader over System.in is shared by every prompt, so input that a BufferedReader has
     * already buffered is not lost between prompts.
     */
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    /**
     * Static so main can load it before the constructor runs; it is still null until then, and
     * initializeMessaging would fail without it.
     */
    private static IniFile cfg = null;
    
    /**
     * Set once by initializeMessaging; every menu action goes through it.
     */
    private MessagingProvider msgProvider;
    /**
     * Constructor
     */
    public Sysmain() throws MessagingProviderException, NamingException, Exception, UnknownHostException{
        //init the Messaging Provider
    	initializeMessaging();
    	while (displayPrompts());
    	// Terminates the JVM, so the new Sysmain() call in main never returns after the menu loop.
    	System.exit(0);
    }

    /**
     * Prints the menu once, runs the chosen action and returns false only for 0 or -1, which ends
     * the constructor's loop.
     */
    private boolean displayPrompts(){
    	boolean running=true;
    	int option=0;
    	pln("======================================\n"+
    	    "System Maintenance                    \n"+
    		"======================================\n"+
    		" (1)  Pull message from a queue       \n"+
    		" (2)  Empty a queue (may take awhile) \n"+
    		" (3)  Drop a Queue                    \n"+
    		" (4)  Drop a Topic                    \n"+
    		" (5)  Create a Queue                  \n"+
    		" (6)  Create a Topic                  \n"+
    		" (7)  Drop Valneno Queues/Topics     \n"+
    		" (8)  Create Valneno Queues/Topics   \n"+
    		" (9)  Browse a Queue                  \n"+
    		" (10) Shutdown Message Server         \n"+
    		" (0)  EXIT\n");
    	option = CmdLineUtils.getInteger("-",null,false,in);
    	switch (option) {
    		case -1:    // end of input
    		case 0:
    			running = false;
    			break;
    		case 1:
    			popMessage();
    			break;
    		case 2:
    			cleanQueue();
    			break;
    		case 3:
    			dropQueue();
    			break;
    		case 4:
    			dropTopic();
    			break;
    		case 5:
    			createQueue();
    			break;
    		case 6:
    			createTopic();
    			break;
    		case 7:
    			dropValnenoDestinations();
    			break;
    		case 8: 
    			createValnenoDestinations();
    			break;
    		case 9:
    			browseQueue();
    			break;
    		case 10:
    			shutdownMessagingServer();
    			break;
    		// Any number other than -1 to 10 lands here, and the menu is shown again.
    		default:
    			pln(" Invalid option. please try again\n");
    			break;
    	}
    	return running;
    }
    private void shutdownMessagingServer()
    {
        try {
            // Returns without any change unless the user confirms.
            if (!CmdLineUtils.getBoolean("Are you sure -",false, in)) {
                return;
            }
            msgProvider.shutdown();
        } catch(Exception ex) {
            ex.printStackTrace(System.err);
        }
    }
    private void dropValnenoDestinations()
    {
        try {
            if (!CmdLineUtils.getBoolean("Are you sure -",false, in)) {
                return;
            }
            // Drops the fixed set of application destinations in the same order
            // createValnenoDestinations makes them; if one call throws, the remaining ones are
            // skipped and the exception is printed.
            msgProvider.destroyQueue("LOGGING_QUEUE");
            msgProvider.destroyQueue("EMAIL_QUEUE");
            msgProvider.destroyQueue("OUTCOME_QUEUE");
            msgProvider.destroyQueue("CONTENT_QUEUE");
            msgProvider.destroyQueue("CLICKTHRU_QUEUE");
            msgProvider.destroyTopic("COMMAND_TOPIC");
            msgProvider.destroyQueue("KEEP_ALIVE_QUEUE");
            msgProvider.destroyTopic("KEEP_ALIVE_TOPIC");
        } catch(Exception ex) {
            ex.printStackTrace(System.err);
        }
    }
    private void createValnenoDestinations()
    {
        try {
            if (!CmdLineUtils.getBoolean("Are you sure -",false, in)) {
                return;
            }
            // Each destination gets a description; if a call throws, the ones created before it
            // stay in place.
            msgProvider.createQueue("LOGGING_QUEUE","Logging Queue");
            msgProvider.createQueue("EMAIL_QUEUE","Email Dist Queue");
            msgProvider.createQueue("OUTCOME_QUEUE","Outcome Queue");
            msgProvider.createQueue("CONTENT_QUEUE","Content Queue");
            msgProvider.createQueue("CLICKTHRU_QUEUE","Clickthru Queue");
            msgProvider.createTopic("COMMAND_TOPIC","Command Topic");
            msgProvider.createQueue("KEEP_ALIVE_QUEUE","Keep-Alive Queue");
            msgProvider.createTopic("KEEP_ALIVE_TOPIC","Keep-Alive Topic");
        } catch(Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    private void browseQueue()
    {
        try {
            String name = CmdLineUtils.getString("Enter the queue name -", null, false,in);
            Queue q = msgProvider.getQueue(name);
            if (q != null) {
                // Non-transacted session with automatic acknowledgement; the browser below only
                // reads messages and does not remove them.
                QueueSession session = msgProvider.getQueueSession(false,QueueSession.AUTO_ACKNOWLEDGE);
                QueueBrowser b = session.createBrowser(q);
                Enumeration e = b.getEnumeration();
                long count = 0;
                // Prints every message currently visible to the browser and counts them in a long.
                while (e.hasMoreElements()) {
                    ++count;
                    Object msg = e.nextElement();
                    pln(msg.toString());
                }
                pln(Long.toString(count) + " element(s) total.");
                b.close();
            } else {
                // A null from getQueue is taken to mean the name is unknown.
                pln("Queue " + name + " not found");
            }
        } catch(Exception ex) {
            ex.printStackTrace(System.err);
        }
    }
    /**
     * Purge a queue of all messages
     */
    private void cleanQueue()
    {
    	// This prompt sits outside the try, so an exception from it is not caught here and
    	// propagates out of displayPrompts.
    	String name = CmdLineUtils.getString("Enter the Queue Name", null, false, in);
    	try {
            // A queue that is not found is reported, as in browseQueue.
            Queue q = msgProvider.getQueue(name);
            if (q == null) {
                pln("Queue " + name + " not found");
                return;
            }
            QueueSession session = msgProvider.getQueueSession(false,QueueSession.AUTO_ACKNOWLEDGE);
            // A receiver, unlike a browser, consumes; with automatic acknowledgement each received
            // message is removed.
            MessageConsumer receiver = session.createReceiver(q);
            Message msg = null;
            int i = 0;
            do {
            	// receiveNoWait returns null as soon as no message is immediately available, which
            	// ends the loop; messages arriving after that are not drained.
            	msg = receiver.receiveNoWait();
            	if (msg != null) { i++; }
            	// i counts messages since the last report and is reset at 100. With 250 messages
            	// the loop prints "100 messages cleared" twice, and the final 50 are not reported.
            	// An empty queue prints "0 messages cleared", as does a queue of exactly 100 after
            	// its report.
            	if (i % 100 == 0) {
            		System.out.println(Integer.toString(i) +
            		  " messages cleared");
            		i = 0;
            	}
            } while (msg != null);
            receiver.close();
        } catch(Exception ex) {
        	ex.printStackTrace();
        } 
    }

    private void popMessage()
    {
        try {
            String name = CmdLineUtils.getString("Enter the queue name -", null, false,in);
            Queue q = msgProvider.getQueue(name);
            if (q == null) {
                pln("Queue " + name + " not found");
                return;
            }
            QueueSession session = msgProvider.getQueueSession(false,QueueSession.AUTO_ACKNOWLEDGE);
            MessageConsumer c = session.createReceiver(q);
            // A single non-blocking receive, so at most one message is removed per call.
            Message msg = c.receiveNoWait();
            if (msg == null) { 
                pln("No message available"); 
            } else {
                pln(msg.toString() + " received");
            }
            c.close();
        } catch(Exception ex) {
            ex.printStackTrace(System.err);
        }
        
    }

    private void dropQueue()
    {
        try {
            // The name is read before confirmation and passed on unchecked; whether it exists is
            // left to the provider.
            String name = CmdLineUtils.getString("Enter the queue name -", null, false,in);
            if (!CmdLineUtils.getBoolean("Are you sure -",false, in)) {
                return;
            }
            msgProvider.destroyQueue(name);
            pln("Queue " + name + " deleted");
        } catch(Exception ex) {
            ex.printStackTrace(System.err);
        }
    }
    private void createQueue()
    {
        try {
            String name = CmdLineUtils.getString("Enter the queue name -", null, false,in);
            String desc = CmdLineUtils.getString("Enter a description -", null, false,in);
            if (!CmdLineUtils.getBoolean("Are you sure -",false, in)) {
                return;
            }
            // Runs only after confirmation; any provider failure is printed and the menu
            // continues.
            msgProvider.createQueue(name, desc);
            pln("Queue " + name + " created");
        } catch(Exception ex) {
            ex.printStackTrace(System.err);
        }
    }
    private void dropTopic()
    {
        try {
            String name = CmdLineUtils.getString("Enter the topic name -", null, false,in);
            if (!CmdLineUtils.getBoolean("Are you sure -",false, in)) {
                return;
            }
            msgProvider.destroyTopic(name);
            pln("Topic " + name + " deleted");
        } catch(Exception ex) {
            ex.printStackTrace(System.err);
        }
    }
    private void createTopic()
    {
        try {
            String name = CmdLineUtils.getString("Enter the topic name -", null, false,in);
            String desc = CmdLineUtils.getString("Enter a description -", null, false,in);
            if (!CmdLineUtils.getBoolean("Are you sure -",false, in)) {
                return;
            }
            msgProvider.createTopic(name, desc);
            pln("Topic " + name + " created");
        } catch(Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    /**
     * Initialize the messaging system
     */
    private void initializeMessaging() 
      throws NamingException, MessagingProviderException, 
      UnknownHostException, Exception
    {
        
        //
        // get a real config
        //
        String factory = cfg.getValue("Messaging","queue.factory");
        // A missing or empty value falls back to the default; the three settings below follow the
        // same rule.
        if (factory == null || factory.equals("")) {
            factory = DEFAULT_QUEUE_FACTORY;
        }
        String qpassword = cfg.getValue("Messaging","queue.password");
        if (qpassword == null || qpassword.equals("")) {
            qpassword = DEFAULT_QUEUE_PASSWORD;
        }
        String topicfactory = cfg.getValue("Messaging","topic.factory");
        if (topicfactory == null || topicfactory.equals("")) {
            topicfactory = DEFAULT_TOPIC_FACTORY;
        }
        String tpassword = cfg.getValue("Messaging","topic.password");
        if (tpassword == null || tpassword.equals("")) {
            tpassword = DEFAULT_TOPIC_PASSWORD;
        }
        // No default here: a null host selects in-process messaging below.
        String mhost = cfg.getValue("Messaging","messaging.host");
        int mport = DEFAULT_MESSAGING_PORT;
        String port = cfg.getValue("Messaging","messaging.port");
        // An unparsable port is silently ignored and the default is kept. The port is printed in
        // both modes, although only the remote branch uses it.
        if (port != null) {
            try {
                mport = Integer.parseInt(port);
            } catch(NumberFormatException ex) {
                // ignore.
            }
        }    
        System.out.println("messaging port=" + mport);
        String router = cfg.getValue("Messaging","messaging.router");
        if (router == null || router.equals("")) {
            router = DEFAULT_MESSAGING_ROUTER_NAME;
        }
        SwiftMQController cont = null;
            
        
        // An absent host builds an in-process controller from the factories and passwords alone.
        // Any other value, even an empty string, goes to the remote branch.
        if(mhost == null ) {  // in process messaging
            cont = new SwiftMQController(factory,qpassword,topicfactory,tpassword);
            this.msgProvider = new MessagingProvider (cont);
        } else {  // TCP/IP based remote message server
            
            // InetAddress.getByName throws UnknownHostException for a name it cannot resolve, and
            // that propagates out of the constructor to main. An empty string resolves to the
            // loopback address.
            InetAddress addr = InetAddress.getByName(mhost);
            cont = new SwiftMQController(addr,mport,router,factory,qpassword,topicfactory,tpassword);
            this.msgProvider = new MessagingProvider (cont);
        }
    }
    /*
     * Some convenience methods
     */
    public void p(String desc)
    {
    	System.out.print(desc);
    }
    public void pln(String desc)
    {
    	System.out.println(desc);
    }
    /**
     * Main method
     */
    public static void main(String[] args) {
        // With no arguments only the usage line is printed and nothing connects.
        if(args.length < 1) {
            printUsage();
        } else {
            try {
                // cfg must be assigned before the constructor, because initializeMessaging reads
                // it.
                cfg = new IniFile(args[0]);
                new Sysmain();
            } catch(Exception ex) {
                // Failures in loading the config or connecting end up here and main returns.
                ex.printStackTrace();
            }
        }
    }
    
    private static void printUsage() {
        System.out.println("Usage: java com.valneno.tools.Sysmain <config file>\n\n");
    
    }
}
