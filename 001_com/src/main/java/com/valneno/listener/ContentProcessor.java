/*
 * Answers content requests for distributions over JMS. A daemon thread, started by the
 * constructor, takes map messages carrying a distribution id from the content queue. For each one
 * it reads the distribution, its group delivery settings and its data source metadata from a
 * pooled database resource, then replies with a ContentContainer to the message's reply-to queue.
 * connect() rebuilds the session and receiver; it runs at construction and again whenever
 * receiving fails, and the thread loops while cont stays true.
 */
package com.valneno.listener;

import com.valneno.common.ContentContainer;
import com.valneno.common.Distribution;
import com.valneno.common.GroupDeliveryType;
import com.valneno.content.Content;
import com.valneno.database.DatabaseResource;
import com.valneno.datasource.DataSourceFactory;
import com.valneno.datasource.DataSourceMetaData;
import com.valneno.logging.LogController;
import com.valneno.logging.LogMessage;
import com.valneno.messaging.MessagingProvider;
import com.valneno.resource.ResourcePool;

import javax.jms.MapMessage;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

public class ContentProcessor implements Runnable
{
	private QueueSession qSes;
	private Queue queue;
	private QueueReceiver qRec;
	private Thread myThread;
	
	/**
	 * With no wildcard in the pattern, LIKE only matches a target property exactly equal to
	 * CONTENT.
	 */
	private final static String selector = "target like 'CONTENT'";
	private final static String IDENT = "CONTENT";
	
	private final static int RECONNECT_DELAY = 10000;
	
	private boolean cont = true;
	
	private LogController logger;
	
	private MessagingProvider msgProvider;
	private ResourcePool dbPool;
	private String _strClickthruURL;
	
	
	/**
	 * Closes any old receiver and session, ignoring errors, then opens a non-transacted
	 * client-acknowledge session. On failure qRec stays null, which run() treats as the signal to
	 * keep retrying.
	 */
	public void connect()
	{
		if (qRec != null) try { qRec.close(); } catch (Throwable t) {  }
		qRec = null;
		if (qSes != null) try { qSes.close(); } catch (Throwable t) {  }
		qSes = null;
		
		try
		{
			qSes = msgProvider.getQueueSession(false, Session.CLIENT_ACKNOWLEDGE);
			queue = msgProvider.getQueue("CONTENT_QUEUE");
			qRec = qSes.createReceiver(queue, selector);
		}
		catch (Throwable e)
		{
			logger.log(new LogMessage(LogMessage.ERROR, "Error connecting to messaging", IDENT, e));
		}
	}
	
	
	public ContentProcessor(LogController ec, MessagingProvider mp, ResourcePool rp, String strClickthruURL)
	{
		logger = ec;
		msgProvider = mp;
		_strClickthruURL = strClickthruURL;
		dbPool = rp;
		
		connect();
		
		// The thread starts only after connect(), so run() finds the receiver already set; as a
		// daemon it does not keep the JVM alive.
		myThread = new Thread(this);
		myThread.setName("ContentProcessor");
		myThread.setDaemon(true);
		myThread.start();
		
		logger.log(LogMessage.DEBUG, "Initialization Complete", IDENT);
	}
	
	public void run()
	{
		Distribution dist;
		Content content;
		GroupDeliveryType delivery_info;
		DataSourceMetaData ds_properties;
		ObjectMessage out_msg;
		DatabaseResource db;
		
		logger.log(new LogMessage(LogMessage.NOTIFY, "Content Processor active", IDENT));
		
		
		while (cont)
		{
			MapMessage in_msg = null;
			
			try
			{
				// Waits up to five seconds, and a null result is a timeout. If qRec is null this
				// throws NullPointerException, which lands in the same catch as a messaging
				// failure.
				in_msg = (MapMessage)qRec.receive(5000);
			}
			catch (Throwable t)
			{
				// Retries connect() every RECONNECT_DELAY (10 seconds) until a receiver exists,
				// and this thread handles no messages in the meantime.
				do
				{
					connect();
					
					//Wait before trying to reconnect
					if (qRec == null)
					{
						try { Thread.sleep(RECONNECT_DELAY); } catch (Throwable sleepEx) {}
					}
				} while (qRec == null);
			}
			
			if (in_msg != null)
			{
				try
				{
					int dist_id = in_msg.getInt("dId");
					// An id of -1 gets no reply, but the message is still acknowledged below.
					if (dist_id != -1)
					{
						logger.log(LogMessage.DEBUG, new StringBuffer("Content request for distribution ").append(dist_id).toString(), IDENT);
						db = null;
						
						dist = null;
						content = null;
						delivery_info = null;
						ds_properties = null;
						
						try
						{
							// The pooled resource is held only for the reads and goes back in the
							// finally, even when a read throws, before the reply is built.
							db = (DatabaseResource)dbPool.lockResource();
							
							dist = db.getDistribution(dist_id);
							if (dist != null)
							{
								content = dist.getContent();

								delivery_info = db.getGroupDeliveryType(dist.getGroupID(), dist.getDeliveryType());
								ds_properties = DataSourceFactory.getDataSource(db.getDataSourceProperties(dist.getGroupID(), dist.getDataSourceID()).getProperties(), db.getDeliveryTypeList()).getMetaData();
							}
						}
						finally
						{
							dbPool.freeResource(db);
						}
						
						ContentContainer con = new ContentContainer();

						// If any piece is missing, the container carries only the error flag and
						// is still sent as the reply.
						if (dist == null || content == null || delivery_info == null)
						{
							con.setError(true);
						}
						else
						{
							con.setContent(content);
							con.setDeliveryTypeID(dist.getDeliveryType());
							
							// A null or empty group clickthru URL falls back to the one passed to
							// the constructor; a non-empty group URL takes precedence.
							if (delivery_info.getClickthruURL() == null || delivery_info.getClickthruURL().equals("")) con.setRedirectURL(_strClickthruURL);
							else con.setRedirectURL(delivery_info.getClickthruURL());
							
							con.setFromDomain(delivery_info.getFromDomain());
							con.setPersonalName(dist.getPersonalName());
							con.setReplyToAddress(dist.getReplyTo());
							con.setDefaultReplyToAddress(delivery_info.getReplyToDefault());

							con.setSubject(dist.getSubject());
							con.setGroupID(dist.getGroupID());
							// Only the first of the customer table's ID fields is used.
							con.setIDField(ds_properties.getCustomerTable().getIDFields()[0].getFullName());
							con.setAddressField(ds_properties.getAddressFieldByDeliveryType(dist.getDeliveryType()));
							
							con.setStartDate(dist.getStartTime());
						}
						
						// Each reply gets its own sender for the message's JMSReplyTo queue,
						// closed in the finally. Copying the correlation ID lets the requester
						// match the reply to its request.
						QueueSender snd = qSes.createSender((Queue)in_msg.getJMSReplyTo());
						try
						{
							out_msg = qSes.createObjectMessage();
							out_msg.setObject(con);
							if (in_msg.getJMSCorrelationID() != null) out_msg.setJMSCorrelationID(in_msg.getJMSCorrelationID());
							snd.send(out_msg);
						}
						finally
						{
							snd.close();
						}
					}
				}
				catch (Throwable t)
				{
					logger.log(new LogMessage(LogMessage.ERROR, "Error with message", IDENT, t));
				}
			}
			
			// The message is acknowledged whether or not processing succeeded, so a failed request
			// is not redelivered. In client-acknowledge mode this also acknowledges every earlier
			// message this session received.
			try {if (in_msg != null) in_msg.acknowledge(); } catch (Throwable aE) {}
		}
	}
}
