/*
 * Consumes delivery outcomes from the OUTCOME_QUEUE JMS queue and applies each one to the kernel
 * database and to the recipient's data source. Failures and exhausted bounces mark the recipient
 * undeliverable, while retryable bounces and content errors are sent again to the delivery type's
 * queue. HTML-capability replies set a rich-content flag and a read receipt, and subscribe or
 * unsubscribe replies change list membership. Replies that cannot be applied are forwarded as ad
 * hoc email to the distribution's reply-to address. run() handles one message per pass in a
 * transacted session with one pooled database resource, committing or rolling back both, and
 * reuses distributions and data sources from two expiring caches.
 */
package com.valneno.listener;

import com.valneno.accounting.AccountingException;
import com.valneno.accounting.AccountingLogWriter;
import com.valneno.common.ValnenoException;
import com.valneno.common.AdHocMessage;
import com.valneno.common.DeliveryRequest;
import com.valneno.common.DeliveryResponse;
import com.valneno.common.DeliveryType;
import com.valneno.common.Distribution;
import com.valneno.common.Flags;
import com.valneno.common.GroupDeliveryType;
import com.valneno.common.Payload;
import com.valneno.content.Content;
import com.valneno.content.HashParameters;
import com.valneno.database.DatabaseResource;
import com.valneno.database.KernelDatabaseException;
import com.valneno.datasource.DataSource;
import com.valneno.datasource.DataSourceException;
import com.valneno.datasource.DataSourceFactory;
import com.valneno.datasource.DataSourceMetaData;
import com.valneno.datasource.Field;
import com.valneno.datasource.ParserException;
import com.valneno.logging.LogController;
import com.valneno.logging.LogMessage;
import com.valneno.messaging.MessagingProvider;
import com.valneno.messaging.MessagingProviderException;
import com.valneno.resource.ResourceException;
import com.valneno.resource.ResourcePool;
import com.valneno.util.ExpiringHashtable;

import java.io.Serializable;
import java.util.Hashtable;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

public class OutcomeProcessor implements Runnable {

    /**
     * Volatile so that a die() call from another thread is seen by the loop in run(); the loop
     * checks it only between passes, so stopping can take up to the 5-second receive timeout plus
     * the time to finish the current message.
     */
    private volatile boolean die = false;
    /**
     * Cache of built DataSource objects keyed by an Integer data source ID; the ValnenoException
     * handler in run() evicts an entry so the next lookup rebuilds it from database properties.
     */
    private ExpiringHashtable dataSources = null;
    private MessagingProvider msgProvider = null;
    /**
     * Session shared by the receiver in run() and recreated by connect(); requeueMessage and
     * sendAdHocMessage open their own sessions, so their commits are independent of this one.
     */
    private QueueSession qSession = null;
    private Queue queue = null;
    private QueueReceiver qReceiver = null;
    private AccountingLogWriter acctLog = null;
    private ResourcePool dbPool = null;
    /**
     * Tag passed with every log message from this class.
     */
    private static final String IDENT = "OUTCOME";
    private LogController logController = null;
    /**
     * Cache of Distribution objects keyed by an Integer distribution ID; only distributions that
     * were found are stored, see getDistribution.
     */
    private ExpiringHashtable distCache = null;

    /**
     * cacheExpiry is handed to both expiring caches. The caches must exist before run() starts,
     * and connect() logs its own failures instead of throwing, so only the accounting log writer
     * can make construction fail.
     */
    public OutcomeProcessor(LogController logController, ResourcePool dbPool, MessagingProvider msgProvider, String accountingLogPath, long cacheExpiry)
                throws AccountingException {

        this.logController = logController;
        this.dbPool = dbPool;
        this.msgProvider = msgProvider;

        dataSources = new ExpiringHashtable(cacheExpiry);
        distCache = new ExpiringHashtable(cacheExpiry);
        logController.log(new LogMessage(LogMessage.NOTIFY,
            "OutcomeProcessor $Revision: 1.66 $", IDENT));

        // The messaging connection is opened before the accounting writer is created. If the
        // writer throws AccountingException, the constructor fails even though the session and
        // receiver are already open.
        connect();
        acctLog = new AccountingLogWriter(accountingLogPath);
    }

    /**
     * Each pass waits for one message, applies every outcome in it against a single locked
     * database resource, then commits the queue session so the message counts as consumed. The
     * catch blocks roll back the database work and, except for NullPointerException, the queue
     * session, so that message is redelivered in the JMS transacted model. The finally block
     * commits and returns the resource on every pass.
     */
    public void run() {
        DataSource group = null;
        Distribution distribution = null;
        ObjectMessage message = null;
        DeliveryResponse[] outcomes = null;
        DatabaseResource resource = null;

        while (!die) {
            // These are reset once per message, not per outcome. Within a batch they keep the last
            // values set, and the ValnenoException handler reads them to choose which data source
            // to evict.
            group = null;
            distribution = null;
            resource = null;

            try {
                // Waits up to 5000 ms; on timeout message is null, nothing is processed, and the
                // session commit below still runs before die is checked again.
                message = (ObjectMessage)qReceiver.receive(5000);
                if (null != message) {
                    outcomes = null;
                    // A message body may hold either one DeliveryResponse or an array of them; a
                    // single response is wrapped so the loop below handles both the same way.
                    if (message.getObject() instanceof DeliveryResponse)
                        outcomes = new DeliveryResponse[] {(DeliveryResponse)message.getObject()};
                    else
                        outcomes = (DeliveryResponse[])message.getObject();

                    logController.log(new LogMessage(LogMessage.VERBOSE,
                        "Received Object Message: " + outcomes.length + " units", IDENT));

                    // One pooled resource is locked for the whole batch, so all outcomes in a
                    // message share one database transaction; the finally block releases it.
                    resource = (DatabaseResource)dbPool.lockResource();
                    for (int i = 0; i < outcomes.length; i++) {
                        DeliveryResponse outcome = outcomes[i];

                        // Null entries in the array are skipped.
                        if (null == outcome)
                            continue;

                        // Each break in this switch, including the ones inside the catch blocks
                        // for NumberFormatException, leaves only the switch. The loop then moves
                        // on to the next outcome, so a skipped recipient does not end the batch.
                        switch (outcome.getStatus()) {
                            case DeliveryResponse.FAILURE:

                                logController.log(new LogMessage(LogMessage.VERBOSE, "Processing failed delivery", IDENT));

                                // A distribution ID of -1 leaves the outcome without any database
                                // update or accounting record.
                                if (outcome.getDistributionID() == -1) {
                                    logController.log(new LogMessage(LogMessage.VERBOSE, "Discarding failed test message", IDENT));
                                    break;
                                }

                                // The failure is counted before the distribution is looked up, so
                                // it is recorded even when the distribution has since been deleted
                                // and the rest of this case is skipped.
                                resource.recordFailedDelivery(outcome.getDistributionID());

                                distribution = getDistribution(resource, outcome.getDistributionID());

                                if (distribution == null) {
                                    logController.log(LogMessage.DEBUG, "Response contained deleted dist: " + outcome.getDistributionID(), IDENT);
                                    break;
                                }

                                group = getDataSource(resource, distribution.getDataSourceID(), distribution.getGroupID());

                                // numeric customer IDs: skip recipients whose ID is not a number
                                if (group.getCustomerTable().getIDFields()[0].getType() == Field.NUMBER)
                                    try {
                                        // Only a parse check: the parsed value is discarded. For
                                        // example, a recipient ID of "abc" against a numeric ID
                                        // field throws NumberFormatException and the outcome is
                                        // skipped, with no flag, address error or accounting
                                        // record.
                                        Long.parseLong(outcome.getRecipientID().toString());
                                    }
                                    catch (NumberFormatException e) {
                                        break;
                                    }

                                // The undeliverable flag is written only when the data source
                                // reports support for it on this delivery type; the address error
                                // below is set in either case.
                                if (group.supportsFlag(distribution.getDeliveryType(), 0))
                                    group.setFlag(outcome.getRecipientID(), distribution.getDeliveryType(), Flags.UNDELIVERABLE, Flags.FV_TRUE);

                                group.setAddressError(outcome.getRecipientID(), distribution.getID(), true);

                                // The accounting entry uses the group ID carried in the outcome,
                                // while the BOUNCE entry below takes it from the distribution.
                                acctLog.record(outcome.getGroupID(), outcome.getDistributionID(), outcome.getRecipientID(), "FAILURE", outcome.getSentCount());
                                break;
                            case DeliveryResponse.BOUNCED:

                                logController.log(new LogMessage(LogMessage.VERBOSE, "Processing bounced delivery", IDENT));

                                // A bounce is handled in one of three ways: it is ignored if the
                                // distribution has expired, treated as a permanent failure once
                                // the send count reaches the group delivery type's retry limit, or
                                // otherwise sent again.
                                distribution = getDistribution(resource, outcome.getDistributionID());

                                if (distribution != null) {
                                    GroupDeliveryType gdt = resource.getGroupDeliveryType(distribution.getGroupID(), distribution.getDeliveryType());

                                    if (distribution.getStatus() == Distribution.EXPIRED) {
                                        logController.log(new LogMessage(LogMessage.VERBOSE, "Bounced message is from an expired distribution - discarding", IDENT));
                                    }
                                    else if (outcome.getSentCount() >= gdt.getRetries()) {

                                        logController.log(new LogMessage(LogMessage.VERBOSE, "Bounced message exceeds retry limit - discarding", IDENT));

                                        group = getDataSource(resource, distribution.getDataSourceID(), distribution.getGroupID());

                                        if (group.getCustomerTable().getIDFields()[0].getType() == Field.NUMBER)
                                            try {
                                                Long.parseLong(outcome.getRecipientID().toString());
                                            }
                                            catch (NumberFormatException e) {
                                                break;
                                            }

                                        if (group.supportsFlag(distribution.getDeliveryType(), 0))
                                            group.setFlag(outcome.getRecipientID(), distribution.getDeliveryType(), Flags.UNDELIVERABLE, Flags.FV_TRUE);

                                        // The bounce is counted on the distribution only when
                                        // setAddressError returns one or more; a return of zero
                                        // leaves the distribution counters alone.
                                        if (group.setAddressError(outcome.getRecipientID(), distribution.getID(), true) >= 1)
                                            resource.recordForBouncedDelivery(outcome.getDistributionID());
                                    } else {

                                        logController.log(new LogMessage(LogMessage.VERBOSE, "Attempting to redeliver bounced message", IDENT));

                                        // The resend is counted before the data source is loaded
                                        // and the message is queued again; an exception in those
                                        // later steps rolls this count back with the rest of the
                                        // batch.
                                        resource.recordForResendDelivery(outcome.getDistributionID());

                                        group = getDataSource(resource, distribution.getDataSourceID(), distribution.getGroupID());

                                        requeueMessage(distribution, outcome, resource, group);
                                    }
                                } else {
                                    logController.log(LogMessage.DEBUG, "Response contained deleted dist: " + outcome.getDistributionID(), IDENT);
                                }
                                // Runs for all three bounce paths, including the expired one,
                                // whenever the distribution still exists; a deleted distribution
                                // gets no BOUNCE record.
                                if (distribution != null) {
                                    acctLog.record(distribution.getGroupID(), outcome.getDistributionID(), outcome.getRecipientID(), "BOUNCE", outcome.getSentCount());
                                }
                                break;

                            case DeliveryResponse.RICH_CONTENT_CAPABLE:

                                logController.log(new LogMessage(LogMessage.DEBUG, "Processing HTML Capability request", IDENT));

                                distribution = getDistribution(resource, outcome.getDistributionID());
                                if (null != distribution) {
                                    group = getDataSource(resource, distribution.getDataSourceID(), distribution.getGroupID());

                                    if (group.getCustomerTable().getIDFields()[0].getType() == Field.NUMBER)
                                        try {
                                            Long.parseLong(outcome.getRecipientID().toString());
                                        }
                                        catch (NumberFormatException e) {
                                            break;
                                        }

                                    // The read receipt below is set whatever this call returns;
                                    // the count only decides whether the update is logged.
                                    if (group.setFlag(outcome.getRecipientID(), distribution.getDeliveryType(), Flags.RICH_CONTENT, Flags.FV_HTML) > 0)
                                        logController.log(new LogMessage(LogMessage.VERBOSE, "HTML Indicator updated", IDENT));

                                    group.setReadReceipt(outcome.getRecipientID(), distribution.getID());
                                }
                                break;

                            case DeliveryResponse.UNSUBSCRIBE_REQUEST:
                                logController.log(new LogMessage(LogMessage.VERBOSE, "Processing Unsubscribe request", IDENT));

                                distribution = getDistribution(resource, outcome.getDistributionID());
                                if (distribution != null) {
                                    group = getDataSource(resource, distribution.getDataSourceID(), distribution.getGroupID());

                                    if (group.getCustomerTable().getIDFields()[0].getType() == Field.NUMBER)
                                        try {
                                            Long.parseLong(outcome.getRecipientID().toString());
                                        }
                                        catch (NumberFormatException e) {
                                            break;
                                        }

                                    // A list ID of -1 means the reply named no list and the
                                    // distribution's default list is used. If the result is still
                                    // negative, the request is forwarded instead of changing
                                    // membership.
                                    int listID = outcome.getListID();

                                    logController.log(new LogMessage(LogMessage.VERBOSE, "Unsubscribe request is for list " + outcome.getListID(), IDENT));

                                    if (listID == -1) {
                                        listID = distribution.getDefaultListID();
                                        logController.log(new LogMessage(LogMessage.VERBOSE, "Unsubscribe will use default list " + listID, IDENT));
                                    }

                                    if (listID >= 0) {
                                        int count = 0;

                                        try {
                                            // false removes the recipient from the list. The count
                                            // it returns decides which log line is written below.
                                            count = group.setListMembership(outcome.getRecipientID(), outcome.getDistributionID(), listID, false);
                                        } catch (DataSourceException e) {

                                            // lists not supported by the data source: forward the request to the reply-to address
                                            if (e.getCode() != 3152)
                                                throw e;

                                            String replyTo = distribution.getReplyTo();

                                            if (null != replyTo && !replyTo.equals("")) {
                                                Content replyContent = distribution.getContent();

                                                // The reply-to value is parsed as a template under
                                                // the name "temp-temp". getRelevantFields then gives
                                                // the recipient fields it needs, and getParsedTree
                                                // renders it with that recipient's data to get the
                                                // forwarding address.
                                                replyContent.parse("temp-temp", replyTo);

                                                // getRecipient returns null both for a missing
                                                // recipient and for any lookup error, so both cases
                                                // end in the "not found" log below.
                                                Hashtable data = getRecipient(outcome.getRecipientID(), group, replyContent.getRelevantFields());

                                                if (null != data) {
                                                    String to = replyContent.getParsedTree("temp-temp",
                                                                        new HashParameters(data, "temp", -1), null, false, "");

                                                    AdHocMessage m = new AdHocMessage();
                                                    m.setReceiptTo(to);
                                                    m.setFrom(outcome.getSender());
                                                    m.setSubject(outcome.getSubject());
                                                    // The forwarded message carries the original sender,
                                                    // subject and body from the outcome, so the reply-to
                                                    // owner receives the recipient's request as it was
                                                    // sent.
                                                    m.setBody(outcome.getData());
                                                    m.setCampaignID(outcome.getDistributionID());
                                                    // This is a cast, so it assumes the recipient ID
                                                    // object is a String.
                                                    m.setRecipientID((String)outcome.getRecipientID());
                                                    sendAdHocMessage(m);
                                                } else
                                                    logController.log(new LogMessage(LogMessage.NOTIFY, "Recipient " + outcome.getRecipientID() + " not found", IDENT));
                                            } else
                                                logController.log(new LogMessage(LogMessage.NOTIFY, "No reply-to found for campaign " + outcome.getDistributionID(), IDENT));
                                        }

                                        // When the request is forwarded, count stays 0, so the
                                        // "ignored" line is logged even though a message was sent.
                                        if (count > 0)
                                            logController.log(new LogMessage(LogMessage.VERBOSE, "Unsubscribe processed successfully", IDENT));
                                        else
                                            logController.log(new LogMessage(LogMessage.VERBOSE, "Unsubscribe request ignored", IDENT));
                                    }
                                    else {

                                        // Reached only when the outcome named no list and the
                                        // distribution has no default list, so the decision is
                                        // left to the reply-to owner.
                                        logController.log(new LogMessage(LogMessage.NOTIFY, "Forwarding unspecified unsubscribe request", IDENT));

                                        String replyTo = distribution.getReplyTo();

                                        if (null != replyTo && !replyTo.equals("")) {
                                            Content replyContent = distribution.getContent();

                                            replyContent.parse("temp-temp", replyTo);

                                            Hashtable data = getRecipient(outcome.getRecipientID(), group, replyContent.getRelevantFields());

                                            if (null != data) {
                                                String to = replyContent.getParsedTree("temp-temp",
                                                                    new HashParameters(data, "temp", -1), null, false, "");

                                                AdHocMessage m = new AdHocMessage();
                                                m.setReceiptTo(to);
                                                m.setFrom(outcome.getSender());
                                                m.setSubject(outcome.getSubject());
                                                m.setBody(outcome.getData());
                                                m.setCampaignID(outcome.getDistributionID());
                                                m.setRecipientID((String)outcome.getRecipientID());
                                                sendAdHocMessage(m);
                                            } else
                                                logController.log(new LogMessage(LogMessage.NOTIFY, "Recipient " + outcome.getRecipientID() + " not found", IDENT));
                                        } else
                                            logController.log(new LogMessage(LogMessage.NOTIFY, "No reply-to found for campaign " + outcome.getDistributionID(), IDENT));

                                    }
                                }
                                break;

                            case DeliveryResponse.SUBSCRIBE_REQUEST:
                                logController.log(new LogMessage(LogMessage.VERBOSE, "Processing Subscribe request", IDENT));



                                distribution = getDistribution(resource, outcome.getDistributionID());
                                if (distribution != null) {
                                    group = getDataSource(resource, distribution.getDataSourceID(), distribution.getGroupID());

                                    if (group.getCustomerTable().getIDFields()[0].getType() == Field.NUMBER)
                                        try {
                                            Long.parseLong(outcome.getRecipientID().toString());
                                        }
                                        catch (NumberFormatException e) {
                                            break;
                                        }

                                    // The same list resolution is used as for unsubscribe: -1
                                    // falls back to the distribution's default list, and a
                                    // negative result forwards the request.
                                    int listID = outcome.getListID();
                                    if (listID == -1)
                                        listID = distribution.getDefaultListID();
                                    if (listID >= 0) {
                                        int count = 0;

                                        try {
                                            // true adds the recipient to the list.
                                            count = group.setListMembership(outcome.getRecipientID(), outcome.getDistributionID(), listID, true);
                                        } catch (DataSourceException e) {

                                            if (e.getCode() != 3152)
                                                throw e;

                                            // Unlike the unsubscribe path, an empty reply-to here
                                            // is not logged; the request is dropped without
                                            // notice.
                                            String replyTo = distribution.getReplyTo();

                                            if (null != replyTo && !replyTo.equals("")) {
                                                Content replyContent = distribution.getContent();

                                                replyContent.parse("temp-temp", replyTo);

                                                Hashtable data = getRecipient(outcome.getRecipientID(), group, replyContent.getRelevantFields());

                                                if (null != data) {
                                                    String to = replyContent.getParsedTree("temp-temp",
                                                                        new HashParameters(data, "temp", -1), null, false, "");

                                                    AdHocMessage m = new AdHocMessage();
                                                    m.setReceiptTo(to);
                                                    m.setFrom(outcome.getSender());
                                                    m.setSubject(outcome.getSubject());
                                                    m.setBody(outcome.getData());
                                                    m.setCampaignID(outcome.getDistributionID());
                                                    m.setRecipientID((String)outcome.getRecipientID());
                                                    sendAdHocMessage(m);
                                                } else
                                                    logController.log(new LogMessage(LogMessage.NOTIFY, "Recipient " + outcome.getRecipientID() + " not found", IDENT));
                                            }
                                        }

                                        if (count > 0)
                                            logController.log(new LogMessage(LogMessage.VERBOSE, "Subscribe processed successfully", IDENT));
                                        else
                                            logController.log(new LogMessage(LogMessage.VERBOSE, "Subscribe request ignored", IDENT));
                                    }
                                    else {

                                        logController.log(new LogMessage(LogMessage.NOTIFY, "Forwarding unspecified subscribe request", IDENT));

                                        // As above, a missing reply-to ends this path with no log
                                        // line.
                                        String replyTo = distribution.getReplyTo();

                                        if (null != replyTo && !replyTo.equals("")) {
                                            Content replyContent = distribution.getContent();

                                            replyContent.parse("temp-temp", replyTo);

                                            Hashtable data = getRecipient(outcome.getRecipientID(), group, replyContent.getRelevantFields());

                                            if (null != data) {
                                                String to = replyContent.getParsedTree("temp-temp",
                                                                    new HashParameters(data, "temp", -1), null, false, "");

                                                AdHocMessage m = new AdHocMessage();
                                                m.setReceiptTo(to);
                                                m.setFrom(outcome.getSender());
                                                m.setSubject(outcome.getSubject());
                                                m.setBody(outcome.getData());
                                                m.setCampaignID(outcome.getDistributionID());
                                                m.setRecipientID((String)outcome.getRecipientID());
                                                sendAdHocMessage(m);
                                            } else
                                                logController.log(new LogMessage(LogMessage.NOTIFY, "Recipient " + outcome.getRecipientID() + " not found", IDENT));
                                        }
                                    }


                                }
                                break;

                            case DeliveryResponse.PERM_CONTENT_ERROR:
                            case DeliveryResponse.TEMP_CONTENT_ERROR:
                                logController.log(new LogMessage(LogMessage.VERBOSE, "Processing content error", IDENT));

                                distribution = getDistribution(resource, outcome.getDistributionID());
                                if (distribution != null) {
                                    // Both content error types share this code. The retry limit
                                    // from the group delivery type and the outcome's send count
                                    // decide whether to requeue, exactly as for bounces.
                                    GroupDeliveryType gdt = resource.getGroupDeliveryType(distribution.getGroupID(),
                                                    distribution.getDeliveryType());

                                    // PERM_CONTENT_ERROR is never retried
                                    if (outcome.getSentCount() < gdt.getRetries() && outcome.getStatus() != DeliveryResponse.PERM_CONTENT_ERROR) {

                                        group = getDataSource(resource, distribution.getDataSourceID(), distribution.getGroupID());

                                        requeueMessage(distribution, outcome, resource, group);
                                    } else {

                                        logController.log(new LogMessage(LogMessage.VERBOSE, "Content failures exceed retry limit - discarding", IDENT));
                                        // The distribution is counted as having a content error
                                        // only when the data source reports that the error was set
                                        // on at least one record.
                                        int violations = 0;

                                        if (distribution != null) {
                                            group = getDataSource(resource, distribution.getDataSourceID(), distribution.getGroupID());
                                            violations = group.setContentError(outcome.getRecipientID(), distribution.getID(), true);
                                        }

                                        if (violations >= 1) {
                                            resource.recordContentError(outcome.getDistributionID());
                                        }

                                    }
                                }
                                // The FAILURE record is written for every content error, including
                                // when the distribution is gone or the message was requeued.
                                acctLog.record(outcome.getGroupID(), outcome.getDistributionID(), outcome.getRecipientID(), "FAILURE", outcome.getSentCount());
                                break;
                            // The recipient-ID numeric check is not applied here; the recipient
                            // lookup for forwarding is used as it is.
                            case DeliveryResponse.UNHANDLED:
                                logController.log(new LogMessage(LogMessage.NOTIFY, "Unhandled request received for campaign " + outcome.getDistributionID(), IDENT));

                                distribution = getDistribution(resource, outcome.getDistributionID());

                                // UNHANDLED requests are forwarded to the distribution's
                                // reply-to address, filled from the recipient's record.
                                if (null != distribution) {
                                    group = getDataSource(resource, distribution.getDataSourceID(), distribution.getGroupID());

                                    String replyTo = distribution.getReplyTo();

                                    if (null != replyTo && !replyTo.equals("")) {
                                        Content replyContent = distribution.getContent();

                                        replyContent.parse("temp-temp", replyTo);

                                        Hashtable data = getRecipient(outcome.getRecipientID(), group, replyContent.getRelevantFields());

                                        if (null != data) {
                                            String to = replyContent.getParsedTree("temp-temp",
                                                                new HashParameters(data, "temp", -1), null, false, "");

                                            AdHocMessage m = new AdHocMessage();
                                            m.setReceiptTo(to);
                                            m.setFrom(outcome.getSender());
                                            m.setSubject(outcome.getSubject());
                                            m.setBody(outcome.getData());
                                            m.setCampaignID(outcome.getDistributionID());
                                            m.setRecipientID((String)outcome.getRecipientID());
                                            sendAdHocMessage(m);
                                        } else
                                            logController.log(new LogMessage(LogMessage.NOTIFY, "Recipient " + outcome.getRecipientID() + " not found", IDENT));
                                    } else
                                        logController.log(new LogMessage(LogMessage.NOTIFY, "No reply-to found for campaign " + outcome.getDistributionID(), IDENT));
                                } else
                                    logController.log(new LogMessage(LogMessage.NOTIFY, "Campaign " + outcome.getDistributionID() + " is no longer accessible", IDENT));
                                break;
                            default:
                                // Unknown status codes are logged and skipped; the rest of the
                                // batch goes on.
                                logController.log(new LogMessage(LogMessage.CRITICAL, "Invalid response code " + outcome.getStatus() + " received", IDENT));
                                break;
                        }
                    }
                }
                // Acknowledges the message only after every outcome in it has been applied; a
                // thrown exception skips this commit and goes to a rollback path instead.
                qSession.commit();

            } catch (AccountingException e) {
                logController.log(LogMessage.ERROR, "Error processing event", IDENT, e);
                if (resource != null)
                    try {
                        resource.rollback();
                    } catch (ResourceException e2) {}
                try {
                    qSession.rollback();
                } catch (JMSException e2) {}
            } catch (ValnenoException e) {
                logController.log(LogMessage.ERROR, "Error processing event", IDENT, e);
                // Evicts the cached data source so the next use rebuilds it from database
                // properties. The ID comes from distribution as it was last set, which may belong
                // to an earlier outcome in the same batch.
                if (group != null)
                    dataSources.remove(new Integer(distribution.getDataSourceID()));
                if (resource != null)
                    try {
                        resource.rollback();
                    } catch (ResourceException e2) {}
                try {
                    qSession.rollback();
                } catch (JMSException e2) {}
            } catch (JMSException e) {
                logController.log(LogMessage.ERROR, "Error processing event", IDENT, e);
                if (resource != null)
                    try {
                        resource.rollback();
                    } catch (ResourceException e2) {}
                try {
                    qSession.rollback();
                } catch (JMSException e2) {}
                // After a messaging error the old receiver and session are closed and replaced
                // before the next pass.
                connect();
            } catch (NullPointerException e) {
                logController.log(LogMessage.ERROR, "Error processing event", IDENT, e);
                if (resource != null)
                    try {
                        resource.rollback();
                    } catch (ResourceException e2) {}
                try {
                    // Here the queue session is committed rather than rolled back. The message is
                    // therefore consumed and not redelivered, while its database work has been
                    // rolled back.
                    qSession.commit();
                } catch (JMSException e2) {}
            } finally {
                if (resource != null)
                    try {
                        // Runs after every pass, including after a catch block has already rolled
                        // back; errors from the commit are ignored.
                        resource.commit();
                    } catch (ResourceException e) {}
                // The resource is returned to the pool whenever one was locked, whatever the
                // outcome of the pass.
                if (dbPool != null && resource != null)
                    dbPool.freeResource(resource);
            }
        }
    }

    /**
     * Only sets the flag; the session and receiver stay open, and run() returns after its current
     * receive or batch ends.
     */
    public void die() {
        die = true;
    }

    /**
     * Closes any existing receiver and session, ignoring errors, then opens a new transacted
     * session and receiver. On failure the error is logged but not thrown, and qReceiver is left
     * null.
     */
    private void connect() {
        logController.log(LogMessage.VERBOSE, "Connecting to messaging", IDENT);

        if (qReceiver != null) {
            try {
                qReceiver.close();
            } catch (Throwable t) {}
        }
        qReceiver = null;

        if (qSession != null) {
            try {
                qSession.close();
            } catch (Throwable t) {}
        }

        try {
            // A transacted session; under JMS the acknowledge mode is ignored for such sessions,
            // and messages are acknowledged by qSession.commit() in run().
            qSession = msgProvider.getQueueSession(true, QueueSession.CLIENT_ACKNOWLEDGE);
            queue = msgProvider.getQueue("OUTCOME_QUEUE");
            // JMS message selector: only messages whose success property is null are received from
            // this queue.
            qReceiver = qSession.createReceiver(queue, "success IS NULL");
        } catch (Throwable t) {
            logController.log(new LogMessage(LogMessage.CRITICAL, "connect(): Unable to connect to messaging provider", IDENT, t));
        }
    }

    /**
     * Sends one recipient again for a distribution. It loads the delivery type to find its queue
     * and builds a single-request payload from the recipient's current record, keeping the
     * outcome's send count. It then sends the payload on a separate transacted session that is
     * committed in the finally block.
     */
    private void requeueMessage(Distribution distribution, DeliveryResponse outcome, DatabaseResource resource, DataSource group) throws JMSException, ValnenoException {

        QueueSession session = null;
        QueueSender sender = null;
        Queue deliveryQueue = null;
        ObjectMessage msg = null;
        DeliveryType deliveryType = null;

        try {
            deliveryType = resource.getDeliveryType(distribution.getDeliveryType());
            try {
                deliveryQueue = msgProvider.getQueue(deliveryType.getQueueName());
                session = msgProvider.getQueueSession(true, QueueSession.CLIENT_ACKNOWLEDGE);
            } catch (MessagingProviderException e) {
                logController.log(new LogMessage(LogMessage.ERROR, "Queue " + deliveryType.getQueueName() + " not found", IDENT));
                // A missing queue is logged and the resend is dropped; the finally block does
                // nothing because no session was opened.
                return;
            }
            sender = session.createSender(deliveryQueue);

            int priority = distribution.getPriority();

            Content content = distribution.getContent();

            // Subject, reply-to and personal name are parsed into the content before
            // getRelevantFields, so the fields those templates use are fetched along with those of
            // the body.
            content.parse("-subject", distribution.getSubject());
            content.parse("-replyto", distribution.getReplyTo());
            content.parse("-personalname", distribution.getPersonalName());

            String[] fields = content.getRelevantFields();

            Hashtable data = getRecipient(outcome.getRecipientID(), group, fields);

            if (null != data) {

                // The outcome's send count is carried forward, so later outcomes for this request
                // can be compared with the retry limit again.
                DeliveryRequest request = new DeliveryRequest(data, distribution.getID(), outcome.getSentCount());

                DataSourceMetaData meta = group.getMetaData();

                // HTML capability flag: the field name and its two known values
                String htmlField = meta.getFlagItems(deliveryType.getID(), Flags.RICH_CONTENT, Flags.FV_FIELD);
                String htmlNoValue = meta.getFlagItems(deliveryType.getID(), Flags.RICH_CONTENT, Flags.FV_TEXT);
                String htmlYesValue = meta.getFlagItems(deliveryType.getID(), Flags.RICH_CONTENT, Flags.FV_HTML);

                // No content-support value is set when the data source has no HTML flag field for
                // this delivery type. Otherwise a value equal to the text value gives 4, one equal
                // to the HTML value gives 5, and any other value, including a missing one, gives
                // 3.
                if (null != htmlField) {
                    Object htmlData = data.get(htmlField);
                    if (null != htmlData && htmlData.toString().equals(htmlNoValue))
                        request.setContentSupported(4);
                    else if (null != htmlData && htmlData.toString().equals(htmlYesValue))
                        request.setContentSupported(5);
                    else
                        request.setContentSupported(3);
                }

                // A payload for this distribution holding exactly one request.
                Payload payload = new Payload(distribution.getID(), 1);
                payload.push(request);

                msg = session.createObjectMessage();
                msg.setObject(payload);
                // Time to live is the distribution end time minus now in milliseconds. For
                // example, an end time ten minutes away gives 600000, so the resent message lapses
                // when the distribution ends.
                sender.send(msg, DeliveryMode.PERSISTENT, priority, (distribution.getEndTime().getTime().getTime() - System.currentTimeMillis()));
            } else
                logController.log(new LogMessage(LogMessage.NOTIFY, "Recipient " + outcome.getRecipientID() + " not found", IDENT));

        }
        finally {
            if (session != null) {
                // The commit runs even when an exception was thrown above or the recipient was not
                // found; in those cases nothing was sent, so it commits no message.
                session.commit();
                if (sender != null)
                    sender.close();
                session.close();
            }
        }
    }

    /**
     * Queues an ad hoc message on EMAIL_QUEUE in its own transacted session, which is committed
     * right after the send. If the queue or session cannot be obtained, the message is logged and
     * dropped rather than thrown.
     */
    private void sendAdHocMessage(AdHocMessage request) throws JMSException {
        QueueSession session = null;
        Queue messageQueue = null;
        ObjectMessage msg = null;

        try {
            messageQueue = msgProvider.getQueue("EMAIL_QUEUE");
            session = msgProvider.getQueueSession(true, QueueSession.CLIENT_ACKNOWLEDGE);
        } catch (MessagingProviderException e) {
            logController.log(new LogMessage(LogMessage.ERROR, "Queue EMAIL_QUEUE not found", IDENT));
            return;
        }

        QueueSender sender = null;
        try {
            msg = session.createObjectMessage();
            msg.setJMSPriority(5);
            msg.setObject(request);
            sender = session.createSender(messageQueue);

            sender.send(msg);
            session.commit();
        } finally {
            if (sender != null)
                sender.close();
            // Closed on both the success and the exception path; a JMSException from sending or
            // committing still goes to the caller, so the batch in run() rolls back.
            session.close();
        }
    }

    /**
     * The cache is keyed only by data source ID; groupID is used only to read properties when
     * building a missing entry. Two groups that share a data source ID therefore share the first
     * instance built.
     */
    private DataSource getDataSource(DatabaseResource resource, int dataSourceID, int groupID) throws DataSourceException, KernelDatabaseException {
        DataSource group = (DataSource)dataSources.get(new Integer(dataSourceID));
        if (null == group) {
            logController.log(new LogMessage(LogMessage.NOTIFY, "Initializing resources for data source " + dataSourceID, IDENT));
            // Built from the data source's stored properties and the full list of delivery types,
            // then cached until the expiring table drops it.
            group = DataSourceFactory.getDataSource(resource.getDataSourceProperties(groupID, dataSourceID).getProperties(), resource.getDeliveryTypeList());
            dataSources.put(new Integer(dataSourceID), group);
        }
        return group;
    }

    /**
     * Any failure, parser or other, gives null, the same result as a recipient that does not
     * exist, so callers see errors only as "not found".
     */
    private Hashtable getRecipient(Serializable recipientID,
                            DataSource dataSource, String[] fields) {
        Hashtable data = null;
        try {
            data = dataSource.getRecordByID(recipientID, fields);
        } catch (ParserException e) {
            data = null;
        } catch (Throwable t) {}
        return data;
    }

    /**
     * Returns the cached distribution if present, otherwise loads it from the database and caches
     * it only if found. A deleted distribution (null) is looked up again on every call, and a
     * cached one is reused until the cache drops it, so database changes appear only after that.
     */
    private Distribution getDistribution(DatabaseResource dbResource, int distributionID) throws KernelDatabaseException {
        Distribution dist = (Distribution)distCache.get(new Integer(distributionID));
        if (dist == null) {
            dist = dbResource.getDistribution(distributionID);
            if (dist != null) {
                distCache.put(new Integer(distributionID), dist);
            }
        }
        return dist;
    }

}
