package com.valneno;

import static org.junit.jupiter.api.Assertions.*;

import accounting.AccountingServlet;

import com.sun.net.httpserver.HttpServer;
import com.valneno.accounting.AccountingLogWriter;
import com.valneno.accounting.AgencyReporter;
import com.valneno.accounting.DailySummary;
import com.valneno.archive.ArchiveManager;
import com.valneno.build.BuildManager;
import com.valneno.common.AdHocMessage;
import com.valneno.common.ContentContainer;
import com.valneno.common.DeliveryRequest;
import com.valneno.common.DeliveryResponse;
import com.valneno.common.Distribution;
import com.valneno.common.Payload;
import com.valneno.common.report.SubscriptionMetrics;
import com.valneno.common.report.agency.AgencyReport;
import com.valneno.common.report.agency.CampaignReport;
import com.valneno.common.report.agency.GroupReport;
import com.valneno.common.report.agency.UserReport;
import com.valneno.content.Content;
import com.valneno.database.DatabaseResource;
import com.valneno.datasource.DataSource;
import com.valneno.datasource.DataSourceFactory;
import com.valneno.datasource.Query;
import com.valneno.listener.AgentCommander;
import com.valneno.listener.ClickthruProcessor;
import com.valneno.listener.CommandMessage;
import com.valneno.listener.ContentProcessor;
import com.valneno.listener.OutcomeProcessor;
import com.valneno.listener.SuccessProcessor;
import com.valneno.logging.LogController;
import com.valneno.messaging.MessagingProvider;
import com.valneno.resource.Resource;
import com.valneno.resource.ResourcePool;

import java.io.File;
import java.io.Serializable;
import java.io.StringReader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Kernel's worker threads, built as its constructor builds them, with the test on the far side
 * of each queue as the mail agent or clickthru servlet would be.
 */
public class WorkersTest {

	static int port;
	static String server;
	static MessagingProvider mp;
	static LogController log;
	static ResourcePool pool;
	static File dir, acct;
	static Connection cust;
	static DataSource source;
	static int group, type, ds;

	@BeforeAll
	static void start() throws Exception {
		port = TestKernel.startRouter();
		mp = TestKernel.messaging(port);
		TestKernel.createDestinations(mp);
		mp.createQueue("EMAIL_DELIVERY", "E-mail delivery");
		dir = TestKernel.tempDir();
		acct = new File(dir, "accounting");
		acct.mkdir();
		log = TestKernel.log(dir, mp);
		server = TestKernel.startDatabase(TestKernel.ORACLE);
		pool = TestKernel.pool(TestKernel.ORACLE, server, log, 0);

		// the customer database a data source points at
		cust = DriverManager.getConnection("jdbc:h2:mem:customers;DB_CLOSE_DELAY=-1", "sa", "sa");
		Statement st = cust.createStatement();
		st.execute("CREATE TABLE CUST (C_ID INT PRIMARY KEY, NAME VARCHAR(40), EMAIL VARCHAR(80), BAD INT, HTML INT)");
		st.execute("CREATE TABLE RECIP (RC_D_ID INT, RC_C_ID INT REFERENCES CUST(C_ID), RC_DATE TIMESTAMP, RC_READ INT,"
				+ " RC_ADDR_ERR INT, RC_CONT_ERR INT, PRIMARY KEY (RC_D_ID, RC_C_ID))");
		st.execute("CREATE TABLE RESP (RS_ID INT, RS_C_ID INT REFERENCES CUST(C_ID), RS_DATE TIMESTAMP, PRIMARY KEY (RS_ID, RS_C_ID))");
		st.execute("CREATE TABLE MLIST (L_ID INT PRIMARY KEY, L_NAME VARCHAR(40))");
		st.execute("CREATE TABLE MEMBER (LM_C_ID INT REFERENCES CUST(C_ID), LM_L_ID INT REFERENCES MLIST(L_ID), PRIMARY KEY (LM_C_ID, LM_L_ID))");
		st.execute("CREATE TABLE SUBS (S_D_ID INT, S_C_ID INT REFERENCES CUST(C_ID), S_L_ID INT, S_TYPE INT, S_DATE TIMESTAMP,"
				+ " PRIMARY KEY (S_D_ID, S_C_ID, S_L_ID, S_TYPE))");
		st.execute("INSERT INTO CUST VALUES (1, 'Ann', 'ann@example.test', 0, NULL), (2, 'Bob', 'bob@example.test', 0, NULL),"
				+ " (3, 'Cy', 'cy@example.test', 0, NULL)");
		st.execute("INSERT INTO MLIST VALUES (1, 'News')");

		// the Kernel's records, as an admin makes them
		Properties p = new Properties();
		p.load(new StringReader("data.source.class.name=com.valneno.datasource.sql.SQLDataSource\n"
				+ "jdbc.driver.name=org.h2.Driver\ndatabase.url=jdbc:h2:mem:customers\nuser=sa\npassword=sa\n"
				+ "cust.table=CUST\nrecipient.table=RECIP\nresponse.table=RESP\nsubscription.table=SUBS\n"
				+ "list.mgmt.type=2\nlist.table=MLIST\nlistmember.table=MEMBER\n"
				+ "EMAIL.delivery=true\nEMAIL.address.field=EMAIL\n"
				+ "EMAIL.flag.0.supported=true\nEMAIL.flag.0.field=BAD\nEMAIL.flag.0.true=1\nEMAIL.flag.0.false=0\n"
				+ "EMAIL.flag.1.supported=true\nEMAIL.flag.1.field=HTML\nEMAIL.flag.1.unknown=\nEMAIL.flag.1.text=0\nEMAIL.flag.1.html=1\n"));
		group = kernel(res -> res.saveGroup("Shop", "Shop Ltd", null, false, 1, 5, 9, 1, 1)).getID();
		type = kernel(res -> res.saveDeliveryType("EMAIL", "E-mail", "EMAIL_DELIVERY", 3, 0)).getID();
		kernel(res -> res.saveGroupDeliveryType(group, type, "shop.example.test", 2, false, false, "", "", "reply@shop.example.test", "Shop", ""));
		ds = kernel(res -> res.saveDataSourceProperties(group, "customers", p)).getID();
		source = DataSourceFactory.getDataSource(p, kernel(res -> res.getDeliveryTypeList()));
	}

	/**
	 * Saves a distribution to all customers in the given state, running from startMin to endMin
	 * minutes from now.
	 */
	static Distribution distribution(int startMin, int endMin, int state) throws Exception {
		Content content = new Content(source.getCustomerTable().getFields());
		content.parse("text/plain", "Hello <#ACFIELD NAME=\"CUST.NAME\"#>");
		Query q = source.createQuery();
		q.addPrimaryTable(source.getCustomerTable());
		q.setRootNode(q.createQueryElement("CUST.C_ID", Query.GREATER_THAN, "0"));
		Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
		start.add(Calendar.MINUTE, startMin);
		end.add(Calendar.MINUTE, endMin);
		return kernel(res -> res.saveDistribution("Offer", ds, start, end, 0, 3, type, 0, group, 5, state,
				content, q, 0, "Offer for you", false, false, "reply@shop.example.test", "Shop", 0, 1));
	}

	interface Work<T> {
		T on(DatabaseResource res) throws Exception;
	}

	/**
	 * Does one piece of work on a Kernel database resource of the pool, and commits it.
	 */
	static <T> T kernel(Work<T> w) throws Exception {
		DatabaseResource res = (DatabaseResource) pool.lockResource();
		try {
			T t = w.on(res);
			res.commit();
			return t;
		} finally {
			pool.freeResource(res);
		}
	}

	static Distribution read(int id) throws Exception {
		return kernel(res -> res.getDistribution(id));
	}

	/**
	 * BuildManager picks up an approved distribution whose start has come, and its builder queues
	 * the recipients fetch.size at a time and marks it completed; an expired one is marked expired;
	 * one deleted while it is built is killed and stays deleted.
	 */
	@Test
	public void buildQueuesDistribution() throws Exception {
		System.setProperty("mq.delay", "500");
		BuildManager manager = new BuildManager(log, pool, mp, 16, 200, false, 2);
		Thread t = new Thread(manager);
		try {
			Distribution d = distribution(-1, 60, Distribution.APPROVED), old = distribution(-120, -60, Distribution.APPROVED);
			t.setDaemon(true);
			t.start();
			QueueSession qs = mp.getQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			QueueReceiver r = qs.createReceiver(mp.getQueue("EMAIL_DELIVERY"));
			assertEquals(2, ((Payload) ((ObjectMessage) r.receive(5000)).getObject()).getPayloadSize());
			Payload p = (Payload) ((ObjectMessage) r.receive(5000)).getObject();
			assertEquals(1, p.getPayloadSize());
			assertEquals("Cy", ((DeliveryRequest) p.getPayload().firstElement()).getValues().get("CUST.NAME"));
			until(() -> read(d.getID()).getStatus() == Distribution.COMPLETED);
			Distribution done = read(d.getID());
			assertEquals(3, done.getQueuedCount());
			assertEquals(3, ((Number) done.getLastQueuedID()).intValue());
			assertEquals(Distribution.EXPIRED, read(old.getID()).getStatus());

			// deleted as UserSessionImpl.deleteDistribution does, while its builder waits mq.delay
			Distribution gone = distribution(-1, 60, Distribution.APPROVED);
			r.receive(5000);
			kernel(res -> res.deleteDistribution(group, gone.getID()));
			manager.killDistributionBuilder(gone.getID());
			until(() -> manager.getCurrentBuildThreadCount() == 0);
			assertEquals(Distribution.DELETED, read(gone.getID()).getStatus());
			assertEquals(2, read(gone.getID()).getQueuedCount());
			qs.close();
		} finally {
			manager.die();
			t.interrupt();
			System.setProperty("mq.delay", "0");
		}
	}

	/**
	 * A content request on CONTENT_QUEUE gets the distribution's content and delivery settings on
	 * its reply-to queue, under the request's correlation id; an unknown distribution gets an error.
	 */
	@Test
	public void contentServed() throws Exception {
		Distribution d = distribution(-1, 60, Distribution.PENDING);
		new ContentProcessor(log, mp, pool, "http://127.0.0.1/click");
		QueueSession qs = mp.getQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		Queue reply = qs.createTemporaryQueue();
		QueueSender s = qs.createSender(mp.getQueue("CONTENT_QUEUE"));
		QueueReceiver r = qs.createReceiver(reply);
		for (int id : new int[] {d.getID(), 999}) {
			MapMessage m = qs.createMapMessage();
			m.setInt("dId", id);
			m.setStringProperty("target", "CONTENT");
			m.setJMSReplyTo(reply);
			m.setJMSCorrelationID("req-" + id);
			s.send(m);
		}
		ObjectMessage m = (ObjectMessage) r.receive(10000);
		ContentContainer c = (ContentContainer) m.getObject();
		assertEquals("req-" + d.getID(), m.getJMSCorrelationID());
		assertTrue(c.isValid());
		assertEquals("Offer for you", c.getSubject());
		assertEquals("CUST.C_ID", c.getIDField());
		assertEquals("CUST.EMAIL", c.getAddressField());
		assertEquals("http://127.0.0.1/click", c.getRedirectURL());
		assertEquals("shop.example.test", c.getFromDomain());
		assertNotNull(c.getContent().getTree("text/plain"));
		assertFalse(((ContentContainer) ((ObjectMessage) r.receive(10000)).getObject()).isValid());
		qs.close();
	}

	/**
	 * Outcomes on OUTCOME_QUEUE: a failure and a bounce past the group's retries mark the address,
	 * a bounce within them is queued again, rich content sets the flag, an unsubscribe leaves the
	 * list, a content error marks the recipient, an unhandled reply goes on to EMAIL_QUEUE, and an
	 * idle pass frees no connection that another holder has locked since.
	 */
	@Test
	public void outcomesProcessed() throws Exception {
		Distribution d = distribution(-1, 60, Distribution.PENDING);
		source.buildRecipientList(d.getID(), d.getQuery());
		cust.createStatement().execute("INSERT INTO MEMBER VALUES (1, 1)");
		ResourcePool own = TestKernel.pool(TestKernel.ORACLE, server, log, 0);
		OutcomeProcessor processor = new OutcomeProcessor(log, own, mp, acct.getPath(), 60000);
		Thread t = new Thread(processor);
		t.setDaemon(true);
		t.start();
		DeliveryResponse[] out = {response(d, 2, "1", 1), response(d, 3, "2", 1), response(d, 3, "3", 2),
				response(d, 4, "2", 1), response(d, 5, "1", 1), response(d, 7, "2", 1), response(d, 9, "3", 1)};
		out[4].setListID(1);
		out[6].setSender("cy@example.test");
		out[6].setSubject("Question");
		send("OUTCOME_QUEUE", out, false);

		QueueSession qs = mp.getQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		AdHocMessage m = (AdHocMessage) ((ObjectMessage) qs.createReceiver(mp.getQueue("EMAIL_QUEUE")).receive(10000)).getObject();
		assertEquals("reply@shop.example.test cy@example.test Question 3", m.getReceiptTo() + " " + m.getFrom() + " " + m.getSubject() + " " + m.getRecipientID());
		Payload again = (Payload) ((ObjectMessage) qs.createReceiver(mp.getQueue("EMAIL_DELIVERY")).receive(10000)).getObject();
		DeliveryRequest r = (DeliveryRequest) again.pop();
		assertEquals("2 1 3", r.getValues().get("CUST.C_ID") + " " + r.getCurrentSendCount() + " " + r.getContentSupported());
		qs.close();
		until(() -> read(d.getID()).getContentErrorCount() == 1);
		assertEquals(2, read(d.getID()).getAddressErrorCount());
		assertEquals("1,1,null,null|2,null,1,1|3,1,null,null", rows("SELECT RC_C_ID, RC_ADDR_ERR, RC_CONT_ERR, RC_READ FROM RECIP WHERE RC_D_ID = " + d.getID()));
		assertEquals("1,1,null|2,0,1|3,1,null", rows("SELECT C_ID, BAD, HTML FROM CUST"));
		assertEquals("0", rows("SELECT COUNT(*) FROM MEMBER WHERE LM_C_ID = 1"));
		String file = new String(Files.readAllBytes(new File(acct, "ACCOUNTING." + new SimpleDateFormat("yyyyMMdd").format(new Date())).toPath()));
		assertTrue(file.contains(d.getID() + "\u0006\u00062\u0006\u0006FAILURE\u0006\u00061\u0019\u0019"), file);

		// every connection of the processor's pool is now held here, one by one as it frees them
		Resource[] held = new Resource[3];
		for (int i = 0; i < held.length; i++)
			while (!(held[i] = own.lockResource()).isPooled())
				own.freeResource(held[i]);
		Thread.sleep(6000); // one idle pass: the processor waits 5 s for a message
		processor.die();
		for (int i = 0; i < held.length; i++)
			assertTrue(held[i].isInUse());
	}

	/**
	 * A batch holding a failure for a deleted distribution still records the failures of the others.
	 */
	@Test
	public void failureForDeletedCampaignKeepsBatch() throws Exception {
		Distribution d = distribution(-1, 60, Distribution.PENDING);
		source.buildRecipientList(d.getID(), d.getQuery());
		ResourcePool own = TestKernel.pool(TestKernel.ORACLE, server, log, 0);
		OutcomeProcessor processor = new OutcomeProcessor(log, own, mp, acct.getPath(), 60000);
		Thread t = new Thread(processor);
		t.setDaemon(true);
		t.start();
		DeliveryResponse gone = response(d, 2, "2", 1);
		gone.setDistributionID(987654);
		send("OUTCOME_QUEUE", new DeliveryResponse[] {response(d, 2, "1", 1), gone}, false);
		try {
			until(() -> read(d.getID()).getAddressErrorCount() == 1);
		} finally {
			processor.die();
		}
	}

	/**
	 * Successes on OUTCOME_QUEUE are counted for their distribution, committed once
	 * cached.success.messages are held or success.commit.wait passes without one, and written to
	 * the day's accounting file, which DailySummary sums.
	 */
	@Test
	public void successesAccounted() throws Exception {
		Distribution d = distribution(-1, 60, Distribution.PENDING);
		SuccessProcessor processor = new SuccessProcessor(log, pool, mp, acct.getPath(), 2, 1000);
		Thread t = new Thread(processor);
		t.setDaemon(true);
		t.start();
		send("OUTCOME_QUEUE", new DeliveryResponse[] {response(d, 1, "1", 1), response(d, 1, "2", 1)}, true);
		send("OUTCOME_QUEUE", new DeliveryResponse[] {response(d, 1, "3", 1)}, true);
		until(() -> read(d.getID()).getSentCount() == 3);
		// the accounting records are written after the database commit; the thread ends after them
		processor.die();
		t.join(10000);

		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		new DailySummary(acct.getPath(), today);
		String summary = new String(Files.readAllBytes(new File(acct, "DAILY_ACCT_SUMMARY." + today).toPath()));
		assertTrue(summary.contains(d.getID() + ":" + group + ":3"), summary);
	}

	/**
	 * A click on CLICKTHRU_QUEUE gets the redirect URL back, filled from the recipient's record,
	 * and is counted and recorded as a response.
	 */
	@Test
	public void clickthruAnswered() throws Exception {
		Distribution d = distribution(-1, 60, Distribution.PENDING);
		int rd = kernel(res -> res.saveRedirect(d.getID(), group, "offer", "http://127.0.0.1/offer?who=<#ACFIELD NAME=\"CUST.NAME\"#>", "text/plain"));
		new ClickthruProcessor(log, mp, pool, 60000);

		QueueSession qs = mp.getQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		Queue reply = qs.createTemporaryQueue();
		DeliveryResponse click = new DeliveryResponse();
		click.setRedirectID(rd);
		click.setRecipientID("2");
		ObjectMessage m = qs.createObjectMessage(click);
		m.setJMSReplyTo(reply);
		qs.createSender(mp.getQueue("CLICKTHRU_QUEUE")).send(m);
		TextMessage answer = (TextMessage) qs.createReceiver(reply).receive(10000);
		assertEquals("http://127.0.0.1/offer?who=Bob", answer.getText());
		assertFalse(answer.getBooleanProperty("bool_Cache"));
		assertEquals(rd, answer.getIntProperty("int_UrlID"));
		qs.close();
		until(() -> rows("SELECT RS_C_ID FROM RESP WHERE RS_ID = " + rd).equals("2"));
		// the click is committed after the reply
		until(() -> kernel(res -> res.getRedirectInfo(d.getID(), group))[0].getClicks() == 1);
	}

	/**
	 * The commander's thread broadcasts the deleted distributions on COMMAND_TOPIC, and its
	 * requests reach the agents, whose answers come back: names, services, debug mode, shutdown.
	 */
	@Test
	public void agentsCommanded() throws Exception {
		Distribution d = distribution(-1, 60, Distribution.PENDING);
		kernel(res -> res.deleteDistribution(group, d.getID()));

		// the agent, on a connection of its own
		MessagingProvider agent = TestKernel.messaging(port);
		TopicSession ts = agent.getTopicSession(false, Session.AUTO_ACKNOWLEDGE);
		Topic topic = agent.getTopic("COMMAND_TOPIC");
		TopicPublisher pub = ts.createPublisher(topic);
		Vector<String> seen = new Vector<String>();
		ts.createSubscriber(topic, "target IN ('all', 'agent-1')", false).setMessageListener(msg -> {
			try {
				CommandMessage c = (CommandMessage) ((ObjectMessage) msg).getObject();
				seen.add(c.toString());
				Message a = c.getType().equals(CommandMessage.SERVICE_LIST) ? ts.createObjectMessage(new Vector<String>(List.of("smtp")))
						: ts.createTextMessage("agent-1");
				a.setStringProperty("target", msg.getStringProperty("source"));
				pub.publish(a);
			} catch (JMSException e) {
				throw new RuntimeException(e);
			}
		});

		AgentCommander cmdr = new AgentCommander(log, pool, mp);
		Thread t = new Thread(cmdr);
		t.setDaemon(true);
		t.start();
		until(() -> seen.size() > 0);
		assertTrue(seen.get(0).startsWith("command=DELETED_LIST/") && Arrays.asList(seen.get(0).substring(21).split(",")).contains(String.valueOf(d.getID())), seen.get(0));
		assertEquals(List.of("agent-1"), cmdr.getAgentNames());
		assertEquals(List.of("smtp"), cmdr.getServiceNames("agent-1"));
		assertTrue(cmdr.setDebugMode("agent-1", true));
		assertTrue(cmdr.shutdownAgent("agent-1"));
		until(() -> seen.size() == 5);
		assertEquals("command=SET_DEBUG_MODE/SET_DEBUG_MODE true", seen.get(3));
		assertEquals("command=AGENT_DOWN/null", seen.get(4));
		ts.close();
	}

	/**
	 * ArchiveManager moves a due distribution and its redirects to the archive tables, writes its
	 * recipients, responses and subscriptions to archive.path, keeps the subscription totals, and
	 * purges the archive once the group's purge delay has passed.
	 */
	@Test
	public void archivedAndPurged() throws Exception {
		Distribution d = distribution(-3 * 1440, -2 * 1440, Distribution.PENDING);
		source.buildRecipientList(d.getID(), d.getQuery());
		source.setListMembership("1", d.getID(), 1, false);
		source.setListMembership("2", d.getID(), 1, true);
		source.setListMembership("3", d.getID(), 1, true);
		int rd = kernel(res -> res.saveRedirect(d.getID(), group, "offer", "http://127.0.0.1/offer", "text/plain"));
		source.setResponse("2", d.getID(), rd, new Date());

		File path = new File(dir, "archive");
		path.mkdir();
		ArchiveManager manager = new ArchiveManager(pool, path.getPath(), log, 300);
		Thread t = new Thread(manager);
		t.setDaemon(true);
		t.start();
		try {
			until(() -> read(d.getID()) == null);
			assertEquals(4, Files.readAllLines(new File(path, d.getID() + "-RECIP").toPath()).size());
			assertEquals(2, Files.readAllLines(new File(path, d.getID() + "-RESP").toPath()).size());
			assertEquals(4, Files.readAllLines(new File(path, d.getID() + "-SUBS").toPath()).size());
			assertEquals("", rows("SELECT RC_C_ID FROM RECIP WHERE RC_D_ID = " + d.getID()));
			SubscriptionMetrics[] subs = kernel(res -> res.getSubscriptionRequests(d.getID()));
			assertEquals("1 News 2 1", subs[0].getListID() + " " + subs[0].getListName() + " " + subs[0].getOptInCount() + " " + subs[0].getOptOutCount());

			// a day and more after archiving, past the group's purge delay
			try (Connection k = DriverManager.getConnection(server, "kernel", "kernel")) {
				k.createStatement().executeUpdate("UPDATE DISTRIBUTION_ARCHIVE SET DA_ARCHIVE_DATE = DA_ARCHIVE_DATE - 2 WHERE DA_ID = " + d.getID());
			}
			until(() -> kernel(res -> res.getSubscriptionRequests(d.getID())) == null);
		} finally {
			manager.die();
		}
	}

	/**
	 * AgencyReporter turns a finished day's accounting file into its XML report, moves the file to
	 * processed/, posts the report to accounting.url, and reads the reports back for the admin.
	 */
	@Test
	public void agencyReported() throws Exception {
		Distribution d = distribution(-1, 60, Distribution.PENDING);
		File rep = new File(dir, "agency"), posted = new File(dir, "posted");
		rep.mkdir();
		posted.mkdir();
		AccountingLogWriter w = new AccountingLogWriter(rep.getPath());
		w.record(group, d.getID(), "1", "SUCCESS", 1);
		w.record(group, d.getID(), "2", "FAILURE", 1);
		w.record(group, d.getID(), "3", "BOUNCE", 1);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -1);
		String date = new SimpleDateFormat("yyyyMMdd").format(day.getTime());
		new File(rep, "ACCOUNTING." + new SimpleDateFormat("yyyyMMdd").format(new Date())).renameTo(new File(rep, "ACCOUNTING." + date));

		int httpPort = TestKernel.freePort();
		HttpServer servlet = AccountingServlet.start(httpPort, posted);
		try {
			AgencyReporter reporter = new AgencyReporter("http://127.0.0.1:" + httpPort + "/servlet/AgencyAccountingServlet", rep.getPath(), "KEY", true, log);
			assertEquals(1, reporter.processRawFiles());
			assertTrue(new File(rep, "processed/ACCOUNTING." + date).exists());
			assertEquals(1, reporter.submitResults());
			assertTrue(new File(rep, "processed/" + date + ".XML").exists());
			String report = new String(Files.readAllBytes(posted.listFiles()[0].toPath()));
			assertTrue(report.contains("<id>" + d.getID() + "</id>") && report.contains("<message-count>2</message-count>"), report);

			AgencyReport back = kernel(res -> reporter.generateAgencyReport(res, day, day, new int[] {group}));
			CampaignReport c = (CampaignReport) ((UserReport) ((GroupReport) back.getGroupReports().get(0)).getUserReports().get(0)).getCampaignReports().get(0);
			assertEquals(d.getID() + " 2", c.getCampaignID() + " " + c.getMessageCount());
		} finally {
			servlet.stop(0);
		}
	}

	/**
	 * AgencyReporter reads a day's report back when the host's time zone is one the legacy date
	 * parser does not know, and finds nothing to process or submit in a missing directory.
	 */
	@Test
	public void agencyReportedInOtherZone() throws Exception {
		Distribution d = distribution(-1, 60, Distribution.PENDING);
		File rep = new File(dir, "agency-zone");
		rep.mkdir();
		new AccountingLogWriter(rep.getPath()).record(group, d.getID(), "1", "SUCCESS", 1);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -1);
		String date = new SimpleDateFormat("yyyyMMdd").format(day.getTime());
		new File(rep, "ACCOUNTING." + new SimpleDateFormat("yyyyMMdd").format(new Date())).renameTo(new File(rep, "ACCOUNTING." + date));
		// built first, so the reporter's day names keep the zone the files were named in
		AgencyReporter reporter = new AgencyReporter(null, rep.getPath(), "KEY", false, log);
		AgencyReporter none = new AgencyReporter(null, new File(dir, "no-such-dir").getPath(), "KEY", false, log);

		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		try {
			assertEquals(1, reporter.processRawFiles());
			AgencyReport back = kernel(res -> reporter.generateAgencyReport(res, day, day, new int[] {group}));
			CampaignReport c = (CampaignReport) ((UserReport) ((GroupReport) back.getGroupReports().get(0)).getUserReports().get(0)).getCampaignReports().get(0);
			assertEquals(d.getID() + " 1", c.getCampaignID() + " " + c.getMessageCount());
			assertEquals(0, none.processRawFiles());
			assertEquals(0, none.submitResults());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	static DeliveryResponse response(Distribution d, int status, String customer, int sent) {
		DeliveryResponse r = new DeliveryResponse();
		r.setDistributionID(d.getID());
		r.setGroupID(group);
		r.setStatus(status);
		r.setRecipientID(customer);
		r.setSentCount(sent);
		return r;
	}

	/**
	 * Sends an object as the mail agent does, with the success property when it holds successes.
	 */
	static void send(String queue, Serializable o, boolean success) throws Exception {
		QueueSession qs = mp.getQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		ObjectMessage m = qs.createObjectMessage(o);
		if (success)
			m.setBooleanProperty("success", true);
		qs.createSender(mp.getQueue(queue)).send(m);
		qs.close();
	}

	/**
	 * The rows of a customer database query, columns joined by "," and rows by "|".
	 */
	static String rows(String sql) throws Exception {
		StringBuffer sb = new StringBuffer();
		ResultSet rs = cust.createStatement().executeQuery(sql + " ORDER BY 1");
		while (rs.next())
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				sb.append(i > 1 ? "," : sb.length() > 0 ? "|" : "").append(rs.getString(i));
		return sb.toString();
	}

	interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Polls until the check holds, for at most 10 s.
	 */
	static void until(Check c) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !c.ok() && System.currentTimeMillis() < end; )
			Thread.sleep(100);
		assertTrue(c.ok());
	}
}
