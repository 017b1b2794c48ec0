/*
 * Sends command messages to agent services over the COMMAND_TOPIC topic and, for some commands,
 * waits for replies. Each request gets an id taken from the clock. Before publishing, it creates a
 * temporary subscriber filtered on target='kernel-<id>', and the outgoing message carries
 * source='kernel-<id>', so replies addressed back to that source reach that subscriber. The
 * session, topic and publisher are opened once in the constructor and shared by every command
 * method. run hands control to a CommandTimer built with this commander and the logger.
 */
package com.valneno.listener;

import com.valneno.database.DatabaseResource;
import com.valneno.database.KernelDatabaseException;
import com.valneno.logging.LogController;
import com.valneno.logging.LogMessage;
import com.valneno.messaging.MessagingProvider;
import com.valneno.messaging.MessagingProviderException;
import com.valneno.resource.ResourceException;
import com.valneno.resource.ResourcePool;

import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

/**
 * Agent commander objects are used to send commands to agent services.
 *
 */
public class AgentCommander implements Runnable {
	private LogController logger;
	private MessagingProvider msgProvider;
	private ResourcePool dbPool;
	protected static final String IDENT = "COMMANDER";
	private boolean die = false;
	private TopicSession topicSession;
	private Topic topic;
	private TopicPublisher topicPublisher;
	
	/**
	* Constructor.
	* 
	* @param logger LogController object to write messages to
	* @param dbPool database resource pool
	* @param msgProvider MessagingProvider object for accessing the topic provider
	*/
	
	public AgentCommander(LogController logger, ResourcePool dbPool,  MessagingProvider msgProvider)
		throws MessagingProviderException {
		
		this.logger = logger;
		this.dbPool = dbPool;
		this.msgProvider = msgProvider;
		
		// Because the connection is made here, a failure to obtain the session, topic or publisher
		// is logged and aborts construction with MessagingProviderException.
		connect();
	}
	
	public void run() {
		new CommandTimer(this, logger).run();
	}
	
	public void shutdown() {
		die = true;
	}
	
	/*
	* Assembles and broadcasts a command message to all agent services indicating
	* which distributions have been marked as deleted.
	* 
	*/
	public void broadcastDeletedDistributions() 
		throws JMSException, KernelDatabaseException, ResourceException {
		broadcastDeletedDistributions("all");	
	}
	
	/**
	 * Reads the deleted distribution ids through a pooled database resource, which is returned in
	 * finally even if the lookup throws. It then publishes the ids as one comma-separated list to
	 * the given target. Nothing is published when there are no ids. For example, ids 4, 9 and 12
	 * are sent as "4,9,12".
	 */
	private synchronized void broadcastDeletedDistributions(String agent) 
		throws JMSException, KernelDatabaseException, ResourceException 
	{
		DatabaseResource dbResource = null;
		int[] distIDs = null;
		try
		{
			dbResource = (DatabaseResource)dbPool.lockResource();		
			distIDs = dbResource.getDeletedDistributions();
		} finally {
			dbPool.freeResource(dbResource);
			dbResource = null;
		}
		StringBuffer buffer = new StringBuffer();
		if (distIDs != null && distIDs.length > 0) {
		
			for (int i=0; i<distIDs.length; i++) {
				// Every id gets a leading comma, so the list starts ",4,9,12". The first comma is
				// removed below with substring(1).
				buffer.append(new StringBuffer(",").append(distIDs[i]).toString());
			}
		}
		
		String distList = null;
		
		if (buffer.length() > 0) distList = buffer.toString().substring(1);
		
		if (distList != null) {
			CommandMessage command = new CommandMessage(CommandMessage.DELETED_LIST,distList);
			ObjectMessage msg = topicSession.createObjectMessage();
			msg.setObject(command);
			msg.setStringProperty("target",agent);
			topicPublisher.publish(msg);
		}
	}
	
	/**
	 * Sleeps 10 ms while holding this object's lock, which spaces successive calls on this
	 * commander at least 10 ms apart. Their request ids are therefore normally different.
	 */
	private synchronized long getUniqueTimestamp() {
		long timestamp = System.currentTimeMillis();
		
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {}
		return timestamp;
	}
	
	/**
	* Method that queries all agent services and returns a list (Vector) of Strings
	* containing the identification strings for all agent services currently
	* active. 
	*/
	
	public Vector getAgentNames()
		throws JMSException {
		
		Vector names = new Vector();

		long reqID = getUniqueTimestamp();
		// The reply subscriber exists before the request is published, so an early reply is not
		// missed. The final true argument tells JMS to skip messages published on this same
		// connection, so the request itself is not received.
		MessageConsumer l = topicSession.createSubscriber(topic,new StringBuffer("target='kernel-").append(reqID).append("'").toString(),true);
		CommandMessage command = new CommandMessage(CommandMessage.AGENT_NAME,null);
		ObjectMessage msg = topicSession.createObjectMessage();
		msg.setObject(command);
		msg.setStringProperty("target","all");
		msg.setStringProperty("source",new StringBuffer("kernel-").append(reqID).toString());
		topicPublisher.publish(msg);

		try {
			// Collects one text reply per responding agent. It stops once 3 seconds pass with no
			// further reply, and returns an empty Vector if no agent answers.
			while (true) {
				TextMessage tm = (TextMessage)l.receive(3000);
				if (tm == null) return names;
				names.addElement(tm.getText());	
			}
		} catch (JMSException e) {
			throw e;
		} finally {
			l.close();
		}
	}
	
	public Vector getServiceNames(String agentName)
		throws JMSException {
			
		Vector names = new Vector();

		long reqID = getUniqueTimestamp();
		MessageConsumer l = topicSession.createSubscriber(topic,new StringBuffer("target='kernel-").append(reqID).append("'").toString(),true);
		
		CommandMessage command = new CommandMessage(CommandMessage.SERVICE_LIST,null);
		ObjectMessage msg = topicSession.createObjectMessage();
		msg.setObject(command);
		msg.setStringProperty("target",agentName);
		msg.setStringProperty("source",new StringBuffer("kernel-").append(reqID).toString());
		topicPublisher.publish(msg);

		try {
			// try only once to get the list from the agent
			
			ObjectMessage tm = (ObjectMessage)l.receive(3000);
			// No reply within 3 seconds gives an empty Vector. Otherwise the single reply's
			// payload is returned as the service list.
			if (tm == null) return names;
			return (Vector)tm.getObject();	
		} catch (JMSException e) {
			throw e;
		} finally {
			l.close();
		}
	}
	
	public boolean shutdownAgent(String agentName)
		throws JMSException {
		
		long reqID = getUniqueTimestamp();
		MessageConsumer l = topicSession.createSubscriber(topic,new StringBuffer("target='kernel-").append(reqID).append("'").toString(),true);
		
		CommandMessage command = new CommandMessage(CommandMessage.AGENT_SHUTDOWN,null);
		ObjectMessage msg = topicSession.createObjectMessage();
		msg.setObject(command);
		msg.setStringProperty("target",agentName);
		msg.setStringProperty("source",new StringBuffer("kernel-").append(reqID).toString());
		// The command is published without waiting for any reply, so the true result only means
		// the publish did not throw.
		topicPublisher.publish(msg);
		l.close();
		l = null;
		return true;
		
	}
	
	public boolean setDebugMode(String agentName, boolean debug) 
		throws JMSException {
		
		long reqID = getUniqueTimestamp();
		MessageConsumer l = topicSession.createSubscriber(topic,new StringBuffer("target='kernel-").append(reqID).append("'").toString(),true);
		
		// The text argument repeats the command name followed by the flag, for example
		// "SET_DEBUG_MODE true".
		CommandMessage command = new CommandMessage(CommandMessage.SET_DEBUG_MODE,
			new StringBuffer(CommandMessage.SET_DEBUG_MODE).append(" ").append(debug).toString());
		ObjectMessage msgo = topicSession.createObjectMessage();
		msgo.setObject(command);
		msgo.setStringProperty("target",agentName);
		msgo.setStringProperty("source",new StringBuffer("kernel-").append(reqID).toString());
		topicPublisher.publish(msgo);				
		
		TextMessage tm = null;
		try {
			// Waits up to 10 seconds for a text acknowledgement: true means one arrived in time,
			// false means none did.
			tm = (TextMessage)l.receive(10000);
			if (tm == null) return false;
			else return true;
		} catch (JMSException e) { throw e;
		} finally {
			l.close();
		}
		
	}
	
	private void connect() 
		throws MessagingProviderException {
		try {
			// The session is not transacted and uses client acknowledgement.
			topicSession = msgProvider.getTopicSession(false, Session.CLIENT_ACKNOWLEDGE);
			topic = msgProvider.getTopic("COMMAND_TOPIC");
			
			try {
				// A JMS failure here is wrapped with code 1901, then logged and rethrown by the
				// outer catch.
				topicPublisher = topicSession.createPublisher(topic);
			} catch (JMSException e) {
				throw new MessagingProviderException(1901,
					"Unable to create publisher", e);
			}	
		} catch (MessagingProviderException e) {
			logger.log(new LogMessage(LogMessage.ERROR,
				"Unable to connect to messaging provider", IDENT, e));
			
			throw e;
		}
	}
}
