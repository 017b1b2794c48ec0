/*
 * Runs a daemon thread that takes clickthrough requests from CLICKTHRU_QUEUE. For each request it
 * looks up the redirect's distribution and data source, builds the redirect URL, counts the click,
 * records a response and replies to the sender. A message holds either one DeliveryResponse or an
 * array of them. All responses in a message share one pooled database resource, which is committed
 * and returned after the batch; the message is acknowledged just before that commit. Data sources
 * and distributions are cached by id in ExpiringHashtable instances sized by maxIdleTime. When a
 * receive fails, connect is retried every 10 seconds until a receiver exists.
 */
package com.valneno.listener;

import com.valneno.common.DeliveryResponse;
import com.valneno.common.Distribution;
import com.valneno.content.Content;
import com.valneno.content.HashParameters;
import com.valneno.database.DatabaseResource;
import com.valneno.database.KernelDatabaseException;
import com.valneno.datasource.DataSource;
import com.valneno.datasource.DataSourceException;
import com.valneno.datasource.DataSourceFactory;
import com.valneno.datasource.Field;
import com.valneno.datasource.Table;
import com.valneno.logging.LogController;
import com.valneno.logging.LogMessage;
import com.valneno.messaging.MessagingProvider;
import com.valneno.resource.ResourceException;
import com.valneno.resource.ResourcePool;
import com.valneno.util.ExpiringHashtable;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;

/**
 * This class manages the extraction of a redirect URL and updating
 * the bookkeeping tables in the KernelDatabase
 *
 */
 

 
public class ClickthruProcessor implements Runnable {
	private QueueSession qSes;
	private Queue queue;
	private QueueReceiver qRec;
	private Thread myThread;
	private final static String selector = "target like 'CTP'";
	private final static String IDENT = "CLICKTHRU";
	private static final int RECONNECT_DELAY = 10000;
	private boolean cont = true;
	private LogController logger;
	private MessagingProvider msgProvider;
	private ResourcePool dbPool;
	private ExpiringHashtable dataSources;
	private ExpiringHashtable distCache;
	
	/**
	 * Closes any existing receiver and session, ignoring errors, then opens a new
	 * client-acknowledge session and receiver. If opening fails, it logs the error and leaves qRec
	 * null, which run takes as the signal to sleep and try again.
	 */
	public void connect() {
		if (qRec != null) {
			try {
				qRec.close();
			} catch (Throwable t) {}
		}
		qRec = null;
		if (qSes != null) {
			try {
				qSes.close();
			} catch (Throwable t) {}
		}
		try {
			qSes = msgProvider.getQueueSession(false,QueueSession.CLIENT_ACKNOWLEDGE);
			queue = msgProvider.getQueue("CLICKTHRU_QUEUE");
			qRec = qSes.createReceiver(queue);
		} catch (Throwable t) {
			logger.log(new LogMessage(LogMessage.ERROR,
				"Error connecting to messaging provider", IDENT, t));
		}
	}
	
	/**
	* Constructor.
	* 
	* @param logController LogController object to write messages to
	* @param msgProvider MessagingProvider object for accessing the queue provider
	* @param dbPool DBPool instance
	* @param maxIdleTime long value indicating the amount of time in milliseconds to cache
	* data sources and distributions before they are fetched again
	*/
	
	public ClickthruProcessor(LogController logController, MessagingProvider msgProvider,
		ResourcePool dbPool, long maxIdleTime) {
		this.logger = logController;
		this.msgProvider = msgProvider;
		this.dbPool = dbPool;
		dataSources = new ExpiringHashtable(maxIdleTime);
		distCache = new ExpiringHashtable(maxIdleTime);
		
		// The connection is made before the thread starts because run reads qRec immediately.
		connect();
		
		myThread = new Thread(this);
		myThread.setName("ClickthruProcessor");
		myThread.setDaemon(true);
		myThread.start();
		
		logger.log(LogMessage.DEBUG, "Initialization Complete", IDENT);
	}
	
	public void run() {
		String redirectString = null;
		String subID;
		boolean noReply = false;
		boolean bCache = false;
		ObjectMessage msg = null;
		DeliveryResponse responses[] = null;
		DatabaseResource dbResource;
		int redirID, distID, rcstatus;
		Distribution d = null;
		DataSource source = null;
		Hashtable totalRecord = null;
		
		logger.log(new LogMessage(LogMessage.NOTIFY,"Clickthru Processor active",IDENT));
		
		while (cont) {
			
			// Per-message state is reset on every pass so values from the previous message do not
			// carry into this one's reply.
			noReply = false;
			redirectString = null;
			msg = null;
			bCache = false;
			source = null;
			
			try {
				// If nothing arrives within 5 seconds, receive returns null, the body is skipped
				// and the loop checks cont again.
				msg = (ObjectMessage)qRec.receive(5000);
			} catch (Throwable e) {
				logger.log(new LogMessage(LogMessage.VERBOSE,"unable to receive message",IDENT, e));
				do {
					connect();
					if (qRec == null) {
						try {
							Thread.sleep(RECONNECT_DELAY);
						} catch (Throwable t) {}
					}
				} while (qRec == null);
			}
			
			// Responses can be arrays or single instances of DeliveryResponse
			
			d = null;
			
			if (msg != null) {
				responses = new DeliveryResponse[0];
				Object o = null;
				try {
					o = msg.getObject();
					// A single DeliveryResponse is wrapped in a one-element array so the loop
					// below handles both forms alike. If getObject throws, responses stays empty.
					if (o instanceof DeliveryResponse) {
						responses = new DeliveryResponse[] {(DeliveryResponse)o};
					} else {
						responses = (DeliveryResponse [])o;
					}
				} catch (JMSException e) {}
				
				try {
					dbResource = (DatabaseResource)dbPool.lockResource();
					 
				} catch (ResourceException e) {
					logger.log(LogMessage.CRITICAL, "Unable to lock a database resource",IDENT);
					try {
						// recover asks the provider to redeliver the unacknowledged message, which
						// is retried after a 15-second pause.
						qSes.recover();
					} catch (JMSException e2) {
						logger.log(LogMessage.CRITICAL, "Unable to recover queue state",IDENT,e2);
					}
					try {Thread.sleep(15000);} catch (InterruptedException ie) {}
					continue;
				}
			
				for (int i=0; i<responses.length; i++) {
					DeliveryResponse r = responses[i];
					
					try {
						redirID = r.getRedirectID();
						subID = (String)r.getRecipientID();
						
						// NoReply will be true if the host servlet is not expecting a reply
						
						try {
							// If reading the property throws NullPointerException, the response is
							// treated as needing no reply.
							noReply = msg.getBooleanProperty("bool_NoReply");
						} catch (NullPointerException e) {
							noReply = true;
						}
						
						logger.log(LogMessage.DEBUG,
							new StringBuffer("Received [").append(redirID).append("/").append(subID).append("]").toString(), IDENT);
							
						distID = dbResource.getRedirectDistribution(redirID);
						
						// Only an id above zero leads to the distribution and data source lookup
						// and to building the redirect. In every case the click is still counted
						// below.
						if (distID > 0) {
							d = this.getDistribution(dbResource,distID);
							
							dbResource.getDataSourceProperties(d.getGroupID(),d.getDataSourceID());
							source = this.getDataSource(dbResource,d.getDataSourceID(),d.getGroupID());
							
							if (!noReply) {
								redirectString = dbResource.getRedirect(redirID);
								// A redirect without "<#AC" tags is returned unchanged and marked
								// cacheable in the reply. A redirect with tags is filled in for
								// this recipient and marked not cacheable.
								if (redirectString.indexOf("<#AC") < 0 ) {
									bCache = true;
								} else {
									// custom tags present
									bCache = false;
								}
								
							
								if (!bCache) {
									Table t = source.getCustomerTable();
									Field[] f = t.getFields();
									String[] fieldNames = new String[f.length];
									
									for (int iii=0; iii<f.length; iii++) {
										fieldNames[iii] = f[iii].getFullName();
									}
									
									logger.log(LogMessage.VERBOSE,new StringBuffer("pre-parse: ").append(redirectString).toString(),
										IDENT);
									
									// parse redirect to check for custom tags
									Content content = new Content(t.getFields());
									content.parse("temp",redirectString);
									
									// Fetches the recipient's record by subID with every
									// customer-table field. A missing record becomes an empty
									// Hashtable, so HashParameters always receives a table.
									totalRecord = source.getRecordByID(subID,fieldNames);
									
									// make the record not null
									
									if (totalRecord == null) totalRecord = new Hashtable();
									
									HashParameters params = 
										new HashParameters(totalRecord,
											t.getIDFields()[0].getFullName(),d.getID(),Calendar.getInstance());
									
									redirectString = content.getTree("temp").toString(params, null, true);
									logger.log(LogMessage.VERBOSE,new StringBuffer("post-parse: ").append(redirectString).toString(),
										IDENT);
								}
							}
						} else {
							logger.log(LogMessage.NOTIFY,
								new StringBuffer("No distribution found for redirect ").append(redirID).toString(),
								IDENT);
						}
						
						dbResource.incrementClickthru(redirID);
						
						logger.log(LogMessage.NOTIFY,
							new StringBuffer("Inserting response record: subID=[")
							.append(subID).append("] rdId=[").append(redirID).append("]").toString(), IDENT);
						
						// With no data source, no response row is written and the count is 0. The
						// log below uses the singular "response" only when exactly one row was
						// recorded.
						rcstatus = (source != null) ? source.setResponse(subID,distID,redirID,new Date()) : 0;
						
						if (rcstatus !=1)
							logger.log(LogMessage.VERBOSE,
							 new StringBuffer(String.valueOf(rcstatus)).append(" responses recorded").toString(),
							IDENT);
						else
							logger.log(LogMessage.VERBOSE,
							 new StringBuffer(String.valueOf(rcstatus)).append(" response recorded").toString(),
							IDENT);
					} catch (Throwable t) {
						// Logs the error and rolls back the shared database resource. For a
						// DataSourceException, it also removes that data source from the cache so
						// a later message builds it again. The loop then moves on to the next
						// response.
						logger.log(new LogMessage(LogMessage.ERROR,
							new StringBuffer("Error with message: ").append(t.getMessage()).toString(),IDENT,t)); 
						if (dbResource != null)
						try {
							dbResource.rollback();
						} catch (ResourceException e1) { }
						if (t instanceof DataSourceException && source != null) {
							dataSources.remove(new Integer(d.getDataSourceID()));
						}
					} finally {
						QueueSender qSend = null;
						try {
							// The reply is sent from finally so the waiting sender gets an answer
							// even when processing failed; redirectString may then be null. The
							// int_UrlID property and the copied correlation ID let the requester
							// match the reply to its request.
							if (!noReply) {
								qSend = qSes.createSender((Queue)msg.getJMSReplyTo());
								TextMessage t = qSes.createTextMessage();
								t.setText(redirectString);
								t.setBooleanProperty("bool_Cache",bCache);
								t.setIntProperty("int_UrlID",r.getRedirectID());
								// set the correlation ID
								if (msg.getJMSCorrelationID() != null)
								t.setJMSCorrelationID(msg.getJMSCorrelationID());
								qSend.send(t); 
							}
						} catch (Exception e) {
							logger.log(LogMessage.ERROR,
								"Unable to reply! ClickthruServlet may be waiting for reply indefinitely",IDENT,e);
						} finally {
							if (qSend != null) 
							try {
								qSend.close();
							} catch (JMSException e) {}
						}
					}
				}
				try {
					// Acknowledges the whole message once all its responses are handled. With
					// client acknowledgement, a message left unacknowledged can be redelivered
					// after recover.
					if (msg != null) msg.acknowledge();
				} catch (Throwable t) { }
				try {
					// One commit covers the work for all responses in the message, and then the
					// resource goes back to the pool.
					dbResource.commit();
				} catch (ResourceException e) {
					logger.log(LogMessage.ERROR, "Unable to commit clickthru records",IDENT,e);
				}
				dbPool.freeResource(dbResource);
			}
		}	
	}
	
	
	/**
	 * Returns the cached data source for id ds. On a cache miss, it builds one from the group's
	 * stored properties and the delivery type list, then caches it under ds.
	 */
	private DataSource getDataSource(DatabaseResource dbr,int ds, int grp) 
	throws DataSourceException, KernelDatabaseException {
		DataSource s = (DataSource)dataSources.get(new Integer(ds));
		if (s == null) {
			logger.log(new LogMessage(LogMessage.NOTIFY,
				new StringBuffer("Initializing resources for data source ").append(ds).toString(),
				IDENT));
			
			s = DataSourceFactory.getDataSource(
				dbr.getDataSourceProperties(grp,ds).getProperties(),dbr.getDeliveryTypeList());
			dataSources.put(new Integer(ds),s);
		}
		return s;
	}
	
	private Distribution getDistribution(DatabaseResource dbr, int distID)
	throws KernelDatabaseException {
		// check cache
		Distribution d = (Distribution) distCache.get(new Integer(distID));
		// A null result is not cached, so an unknown distribution id is looked up again on every
		// request.
		if (d == null) {
			// not cached yet, fetch it
			d = dbr.getDistribution(distID);
			if (d != null) {
				distCache.put(new Integer(distID),d);
			}
		}
		return d;
	}
}
