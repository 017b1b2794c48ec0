package com.valneno.clientcomms;

import static org.junit.jupiter.api.Assertions.*;

import com.valneno.TestKernel;
import com.valneno.client.Application;
import com.valneno.clientcomms.common.AdminSession;
import com.valneno.clientcomms.common.CommsException;
import com.valneno.clientcomms.common.ManagerSession;
import com.valneno.clientcomms.common.QuerySession;
import com.valneno.clientcomms.common.ReportSession;
import com.valneno.clientcomms.common.ServerSession;
import com.valneno.clientcomms.common.ServerSessionFactory;
import com.valneno.clientcomms.common.UserSession;
import com.valneno.common.ContentInfo;
import com.valneno.common.DataSourceProperties;
import com.valneno.common.DeliveryRequest;
import com.valneno.common.DeliveryType;
import com.valneno.common.Distribution;
import com.valneno.common.DistributionCategory;
import com.valneno.common.DistributionInfo;
import com.valneno.common.Group;
import com.valneno.common.GroupDeliveryType;
import com.valneno.common.Payload;
import com.valneno.common.RedirectInfo;
import com.valneno.common.User;
import com.valneno.common.ValnenoException;
import com.valneno.common.report.DistributionReport;
import com.valneno.common.report.agency.AgencyReport;
import com.valneno.common.report.agency.CampaignReport;
import com.valneno.common.report.agency.GroupReport;
import com.valneno.common.report.agency.UserReport;
import com.valneno.content.Content;
import com.valneno.datasource.DataSourceException;
import com.valneno.datasource.DataSourceMetaData;
import com.valneno.datasource.Query;
import com.valneno.listener.CommandMessage;
import com.valneno.logging.LogControllerTest;
import com.valneno.logging.LogMessage;
import com.valneno.logging.SnmpLogSubscriber;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringReader;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.ListResourceBundle;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Clients of the Kernel's sessions. The Kernel's parts run in a JVM of their own (TestKernel.launch)
 * and each client finds the session factory through the registry, as a client program does.
 */
public class SessionsTest {

	static final String API = ServerSession.API_VERSION;

	static TestKernel.Assembly kernel;
	static ServerSessionFactory factory;
	static AdminSession admin;
	static ManagerSession manager;
	static UserSession user;
	static Properties props = new Properties();
	static int type, group, ds;

	@BeforeAll
	static void start() throws Exception {
		// a short DGC lease, so that a client that ends without logging out is soon unreferenced
		kernel = TestKernel.launch(TestKernel.ORACLE, "-Djava.rmi.dgc.leaseValue=2000");
		kernel.msgProvider.createQueue("EMAIL_DELIVERY", "E-mail delivery");

		// the customer database a data source points at, on the H2 server the Kernel's JVM reaches
		String url = TestKernel.h2Url("CUSTOMERS");
		Statement st = DriverManager.getConnection(url, "sa", "sa").createStatement();
		st.execute("CREATE TABLE CUST (C_ID INT PRIMARY KEY, NAME VARCHAR(40), EMAIL VARCHAR(80))");
		st.execute("CREATE TABLE MLIST (L_ID INT PRIMARY KEY, L_NAME VARCHAR(40))");
		st.execute("CREATE TABLE MEMBER (LM_C_ID INT REFERENCES CUST(C_ID), LM_L_ID INT REFERENCES MLIST(L_ID), PRIMARY KEY (LM_C_ID, LM_L_ID))");
		st.execute("INSERT INTO CUST VALUES (1, 'Ann', 'ann@example.test'), (2, 'Bob', 'bob@example.test'), (3, 'Cy', 'cy@example.test')");
		st.execute("INSERT INTO MLIST VALUES (1, 'News')");
		st.getConnection().close();
		props.load(new StringReader("data.source.class.name=com.valneno.datasource.sql.SQLDataSource\njdbc.driver.name=org.h2.Driver\n"
				+ "user=sa\npassword=sa\ncust.table=CUST\nlist.mgmt.type=2\nlist.table=MLIST\nlistmember.table=MEMBER\n"
				+ "EMAIL.delivery=true\nEMAIL.address.field=EMAIL\n"));
		props.setProperty("database.url", url);

		// a group whose distributions wait for its manager, with a manager and a user
		factory = (ServerSessionFactory) Naming.lookup(kernel.url);
		admin = (AdminSession) factory.login(TestKernel.ADMIN, TestKernel.PASSWORD, API);
		type = admin.saveDeliveryType("EMAIL", "E-mail", "EMAIL_DELIVERY", 0, 0).getID();
		group = admin.saveGroup("Shop", "Shop Ltd", "boss", null, true, 1, 5, 9, 0, 0).getID();
		admin.saveGroupDeliveryType(group, type, "shop.example.test", 2, false, false, "HEAD", "FOOT", "reply@shop.example.test", "Shop", "");
		ds = admin.saveDataSourceProperties(group, "customers", props, new int[] {type}).getID();
		manager = (ManagerSession) factory.login("boss", "password", API);
		manager.saveUser("Ann", "Lee", "555", "ann@shop.example.test", null, "ann", "secret", null, false, "en", new Properties());
		user = (UserSession) factory.login("ann", "secret", API);
	}

	@AfterAll
	static void stop() {
		kernel.process.destroy();
	}

	/**
	 * The user's distribution to every customer after Ann, of a text with a field and a redirect,
	 * with the group's header, starting tomorrow.
	 */
	static Distribution distribution(String name) throws Exception {
		DataSourceMetaData meta = user.getDataSourceMetaData(ds);
		Content c = new Content(meta.getCustomerTable().getFields());
		c.parse("text/plain", "Hello <#ACFIELD NAME=\"CUST.NAME\"#>, see <#ACREDIRECT NAME=\"shop\" URL=\"http://shop.example.test/\"#>");
		Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
		start.add(Calendar.DATE, 1);
		end.add(Calendar.DATE, 2);
		return user.saveDistribution(name, ds, start, end, type, c, query(meta), 0, "shop.example.test", true, false, null, null, 5, 0, 0);
	}

	static Query query(DataSourceMetaData meta) throws Exception {
		Query q = user.createNewQuery(ds);
		q.setName("after Ann");
		q.setDataSourceID(ds);
		q.addPrimaryTable(meta.getCustomerTable());
		q.setRootNode(q.createQueryElement("CUST.C_ID", Query.GREATER_THAN, "1"));
		return q;
	}

	static boolean contains(DistributionInfo[] list, int id) {
		return list != null && Arrays.stream(list).anyMatch(i -> i.getID() == id);
	}

	/**
	 * Runs a tool's main in a JVM of its own in dir, with the given input, and returns what it
	 * printed.
	 */
	static String tool(File dir, String input, String... args) throws Exception {
		Process p = TestKernel.java(args).directory(dir).start();
		p.getOutputStream().write(input.getBytes());
		p.getOutputStream().close();
		String out = new String(p.getInputStream().readAllBytes());
		assertTrue(p.waitFor(30, TimeUnit.SECONDS), out);
		return out;
	}

	/**
	 * The admin account from the config gets an AdminSession with no database user, the group's
	 * manager a ManagerSession, other users a UserSession; logging out takes a session off the
	 * logged-in count, the admin's too.
	 */
	@Test
	public void login() throws Exception {
		ServerSession s = factory.login(TestKernel.ADMIN, TestKernel.PASSWORD, "curr_rev_8");
		assertTrue(s instanceof AdminSession);
		assertEquals(TestKernel.CLICKTHRU_URL, s.getSystemProperties().getProperty("clickthru.url"));
		int count = admin.getLoggedInUserCount();
		s.logout();
		assertEquals(count - 1, admin.getLoggedInUserCount());
		assertFalse(user instanceof ManagerSession);

		User self = user.getSelf();
		assertEquals("ann", self.getUsername());
		assertEquals("Shop", user.getSelfGroup().getName());
		self.setPhone("556");
		assertEquals(1, user.updateSelf(self));
		assertEquals("556", factory.validateUser("ann", "secret").getPhone());
		self.setID(manager.getSelf().getID());
		assertEquals(500, assertThrows(ValnenoException.class, () -> user.updateSelf(self)).getCode());
		assertTrue(Math.abs(user.getServerTime() - System.currentTimeMillis()) < 60000);
	}

	/**
	 * An obsolete client (6002), a wrong password (6000), a user locked out after
	 * max.login.attempts wrong passwords (6004) until the admin resets the count, and the manager
	 * of an expired group (6003).
	 */
	@Test
	public void loginErrors() throws Exception {
		assertEquals(6002, assertThrows(CommsException.class, () -> factory.login("ann", "secret", "CURR_REV_7")).getCode());
		User cy = manager.saveUser("Cy", null, null, null, null, "cy", "pw", null, false, null, new Properties());
		for (int i = 0; i < 3; i++)
			assertEquals(6000, assertThrows(CommsException.class, () -> factory.login("cy", "wrong", API)).getCode());
		assertEquals(6004, assertThrows(CommsException.class, () -> factory.login("cy", "pw", API)).getCode());
		assertEquals(1, admin.resetFailedLoginAttempts(cy.getID()));
		factory.login("cy", "pw", API).logout();

		Calendar past = Calendar.getInstance();
		past.add(Calendar.DATE, -1);
		admin.saveGroup("Old", "Old Ltd", "oldboss", past, false, 1, 5, 9, 0, 0);
		assertEquals(6003, assertThrows(CommsException.class, () -> factory.login("oldboss", "password", API)).getCode());
	}

	/**
	 * Saving a group creates its manager; delivery types, the group's delivery types and its
	 * distribution categories; the licence figures of a valid key.
	 */
	@Test
	public void adminGroups() throws Exception {
		Group g = admin.saveGroup("Club", "Club Ltd", "clubboss", null, false, 1, 5, 9, 0, 0);
		User boss = admin.getManager(g.getID());
		assertTrue(boss.isManager());
		assertEquals("clubboss", admin.getUserList(g.getID())[0].getUsername());
		assertTrue(factory.login("clubboss", "password", API) instanceof ManagerSession);
		g.setName("Club 2");
		assertEquals(1, admin.updateGroup(g));
		assertEquals("Club 2", admin.getGroup(g.getID()).getName());

		DeliveryType t = admin.saveDeliveryType("FAX", "Fax", "FAX_DELIVERY", 1, 0);
		assertEquals("FAX_DELIVERY", admin.getDeliveryType(t.getID()).getQueueName());
		GroupDeliveryType gdt = admin.saveGroupDeliveryType(g.getID(), t.getID(), "club.test", 2, true, false, "H", "F", "r@club.test", "Club", "");
		gdt.setFromDomain("club2.test");
		assertEquals(1, admin.updateGroupDeliveryType(g.getID(), gdt));
		assertEquals("club2.test", admin.getGroupDeliveryTypeList(g.getID())[0].getFromDomain());
		assertEquals("H", admin.getGroupDeliveryType(g.getID(), t.getID()).getHeader());
		assertEquals(1, admin.deleteGroupDeliveryType(g.getID(), t.getID()));
		assertEquals(1, admin.deleteDeliveryType(t.getID()));

		DistributionCategory c = admin.saveDistributionCategory(g.getID(), "News");
		assertEquals(1, admin.updateDistributionCategory(g.getID(), new DistributionCategory(c.getID(), "Offers")));
		assertEquals("Offers", admin.getDistributionCategories(g.getID())[0].getName());
		assertEquals(1, admin.deleteDistributionCategory(g.getID(), c.getID()));
		assertEquals(1, admin.deleteGroup(g.getID()));
		assertNull(admin.getGroup(g.getID()));

		assertEquals(0, admin.getMaxGroups());
		assertEquals(3, admin.getMaxLoginAttempts());
	}

	/**
	 * Data-source properties are tried on the customer database before they are saved or updated;
	 * the customer database's columns; the property names an event listener asks for.
	 */
	@Test
	public void adminDataSources() throws Exception {
		int[] types = {type};
		assertTrue(admin.testDataSourceProperties(props, types));
		Properties bad = (Properties) props.clone();
		bad.setProperty("cust.table", "NONE");
		assertEquals(3104, assertThrows(DataSourceException.class, () -> admin.testDataSourceProperties(bad, types)).getCode());
		assertEquals(3104, assertThrows(DataSourceException.class, () -> admin.saveDataSourceProperties(group, "bad", bad, types)).getCode());

		DataSourceProperties p = admin.saveDataSourceProperties(group, "more", (Properties) props.clone(), types);
		assertEquals(2, admin.getDataSourcePropertiesList(group).length);
		p.getProperties().setProperty("CUST.NAME.desc", "Name");
		assertEquals(1, admin.updateDataSourceProperties(p, types));
		assertEquals("Name", admin.getDataSourceProperties(group, p.getID()).getProperties().getProperty("CUST.NAME.desc"));
		assertEquals(3104, assertThrows(DataSourceException.class,
				() -> admin.updateDataSourceProperties(new DataSourceProperties(p.getID(), "more", bad), types)).getCode());
		assertEquals(1, admin.deleteDataSourceProperties(p.getID()));
		assertEquals(1, admin.getDataSourcePropertiesList(group).length);

		assertEquals(Arrays.asList("C_ID", "NAME", "EMAIL"), admin.getDatabaseMetaData("org.h2.Driver", props.getProperty("database.url"),
				"sa", "sa", null, null, new String[] {"CUST"}).get("CUST"));
		assertNull(admin.getDataSourceEventListenerProperties("com.valneno.datasource.event.DataSourceAdapter"));
		assertEquals(3167, assertThrows(ValnenoException.class, () -> admin.getDataSourceEventListenerProperties("no.Such")).getCode());
	}

	/**
	 * Agent names, services, debug mode and shutdown over COMMAND_TOPIC, with the test as the
	 * agent "mta1".
	 */
	@Test
	public void adminAgents() throws Exception {
		TopicSession ts = kernel.msgProvider.getTopicSession(false, Session.AUTO_ACKNOWLEDGE);
		Topic topic = kernel.msgProvider.getTopic("COMMAND_TOPIC");
		TopicPublisher answers = ts.createPublisher(topic);
		BlockingQueue<String> commands = new LinkedBlockingQueue<String>();
		ts.createSubscriber(topic, "target='all' OR target='mta1'", false).setMessageListener(m -> {
			try {
				CommandMessage command = (CommandMessage) ((ObjectMessage) m).getObject();
				commands.add(command.toString());
				Message answer = command.getType().equals(CommandMessage.SERVICE_LIST)
						? ts.createObjectMessage(new Vector<String>(Arrays.asList("smtp"))) : ts.createTextMessage("mta1");
				answer.setStringProperty("target", m.getStringProperty("source"));
				answers.publish(answer);
			} catch (Exception e) {
				commands.add(e.toString());
			}
		});
		assertArrayEquals(new String[] {"mta1"}, admin.getAgentNames());
		assertArrayEquals(new String[] {"smtp"}, admin.getServiceNames("mta1"));
		assertTrue(admin.setDebugMode("mta1", true));
		assertTrue(admin.shutdownAgent("mta1"));
		assertEquals("command=AGENT_NAME/null", commands.poll(5, TimeUnit.SECONDS));
		assertEquals("command=SERVICE_LIST/null", commands.poll(5, TimeUnit.SECONDS));
		assertEquals("command=SET_DEBUG_MODE/SET_DEBUG_MODE true", commands.poll(5, TimeUnit.SECONDS));
		assertEquals("command=AGENT_DOWN/null", commands.poll(5, TimeUnit.SECONDS));
		ts.close();
	}

	/**
	 * The agency report of a day's accounting summary names the campaign, its user and group;
	 * archiving a distribution moves it out of the live table, and purging removes the archive.
	 */
	@Test
	public void adminArchiveAndReport() throws Exception {
		Distribution d = distribution("Report");
		Date today = new Date();
		// a day's summary as AgencyReporter writes it into the accounting directory
		Files.writeString(new File(kernel.dir, new SimpleDateFormat("yyyyMMdd").format(today) + ".XML").toPath(),
				"<?xml version=\"1.0\" encoding=\"iso-8859-1\"?><valneno-agency-report><accounting-date>" + today
				+ "</accounting-date><campaign><id>" + d.getID() + "</id><group-id>" + group
				+ "</group-id><message-count>2</message-count></campaign></valneno-agency-report>");
		Calendar now = Calendar.getInstance();
		AgencyReport report = admin.getAgencyReport(now, now, new int[] {group});
		GroupReport g = (GroupReport) report.getGroupReports().firstElement();
		assertEquals("Shop", g.getGroupName());
		UserReport u = (UserReport) g.getUserReports().firstElement();
		assertEquals("ann", u.getUserName());
		CampaignReport c = (CampaignReport) u.getCampaignReports().firstElement();
		assertEquals("Report", c.getCampaignName());
		assertEquals(2, c.getMessageCount());

		assertEquals(1, admin.archiveDistribution(d.getID()));
		assertNull(user.getDistribution(d.getID()));
		assertEquals(1, admin.purgeDistribution(d.getID()));
	}

	/**
	 * A log subscriber registered over RMI travels to the Kernel and gets the Kernel's lines (here
	 * the one a login from an obsolete client logs) until it is deregistered.
	 */
	@Test
	public void adminLogSubscriber() throws Exception {
		try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			socket.setSoTimeout(5000);
			SnmpLogSubscriber snmp = new SnmpLogSubscriber("snmp", "127.0.0.1:" + socket.getLocalPort(), "secret");
			snmp.setLogLevel(LogMessage.NOTIFY);
			admin.registerLogSubscriber(snmp);
			assertThrows(CommsException.class, () -> factory.login("trapped", "pw", "CURR_REV_7"));
			while (!LogControllerTest.trap(socket).contains("from user trapped"))
				;
			admin.deregisterLogSubscriber(snmp);
			assertThrows(CommsException.class, () -> factory.login("untrapped", "pw", "CURR_REV_7"));
			socket.setSoTimeout(1000);
			try {
				while (true)
					assertFalse(LogControllerTest.trap(socket).contains("from user untrapped"));
			} catch (SocketTimeoutException e) {
			}
		}
	}

	/**
	 * shutdownKernel stops the Kernel, which ends its JVM with exit code 0 before it answers.
	 */
	@Test
	public void shutdownKernel() throws Exception {
		TestKernel.Assembly other = TestKernel.launch(TestKernel.ORACLE);
		AdminSession a = (AdminSession) ((ServerSessionFactory) Naming.lookup(other.url)).login(TestKernel.ADMIN, TestKernel.PASSWORD, API);
		assertThrows(RemoteException.class, () -> a.shutdownKernel(false));
		assertTrue(other.process.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, other.process.exitValue());
		File[] logs = other.dir.listFiles((dir, name) -> name.startsWith("Log."));
		assertTrue(Files.readString(logs[0].toPath()).contains("Kernel shutting down."));
	}

	/**
	 * A manager keeps the users of the own group, approves the group's distributions and keeps its
	 * categories.
	 */
	@Test
	public void manager() throws Exception {
		User dan = manager.saveUser("Dan", null, null, null, null, "dan", "pw", null, false, null, new Properties());
		assertEquals(2025, assertThrows(CommsException.class,
				() -> manager.saveUser("Eve", null, null, null, null, "eve", "pw", null, true, null, new Properties())).getCode());
		assertTrue(Arrays.stream(manager.getUserList()).anyMatch(u -> u.getUsername().equals("dan")));
		dan.setFname("Daniel");
		assertEquals(1, manager.updateUser(dan));
		assertEquals("Daniel", manager.getUser(dan.getID()).getFname());
		assertEquals(1, manager.deleteUser(dan.getID()));
		assertNull(manager.getUser(dan.getID()));

		Distribution d = distribution("Approve");
		assertEquals(Distribution.PENDING, d.getStatus());
		int pending = manager.getPendingDistributionCount();
		assertEquals(1, manager.approveDistribution(d.getID()));
		assertEquals(pending - 1, manager.getPendingDistributionCount());
		assertEquals(Distribution.APPROVED, user.getDistribution(d.getID()).getStatus());

		DistributionCategory c = manager.saveDistributionCategory("News");
		assertEquals(1, manager.updateDistributionCategory(new DistributionCategory(c.getID(), "Offers")));
		assertEquals("Offers", user.getDistributionCategory(c.getID()).getName());
		assertEquals(1, manager.deleteDistributionCategory(c.getID()));
	}

	/**
	 * A user's data sources, their metadata and mailing lists; queries, with their record count,
	 * sample records and a cursor; contents.
	 */
	@Test
	public void userQueriesAndContents() throws Exception {
		assertEquals("customers", user.getDataSourceInfo(ds).getName());
		assertEquals(ds, user.getDataSourceInfoList()[0].getID());
		DataSourceMetaData meta = user.getDataSourceMetaData(ds);
		assertEquals(ds, meta.getID());
		assertEquals("News", user.getMailingLists(ds)[0].getName());
		assertEquals("EMAIL", user.getDeliveryTypeList(ds)[0].getName());
		assertEquals("shop.example.test", user.getGroupDeliveryTypeList()[0].getFromDomain());

		Query q = user.saveQuery(query(meta));
		assertEquals(q.getID(), user.getQueryList(ds)[0].getID());
		assertEquals(2, user.getRecordCount(q));
		String[] fields = {"CUST.NAME"};
		assertEquals("Bob", user.getSampleRecords(q, fields, null, 1)[0].get("CUST.NAME"));
		QuerySession cursor = user.getQuerySession(q, fields);
		Hashtable[] records = cursor.getNext(10);
		assertEquals("Cy", records[records.length - 1].get("CUST.NAME"));
		cursor.close();
		q.setName("renamed");
		assertEquals(1, user.updateQuery(q));
		assertEquals("renamed", user.getQuery(q.getID()).getName());
		assertEquals(1, user.deleteQuery(q.getID()));
		assertNull(user.getQueryList(ds));

		Content c = new Content(meta.getCustomerTable().getFields());
		c.setName("Hello");
		c.setDataSourceID(ds);
		c.parse("text/plain", "Hello <#ACFIELD NAME=\"CUST.NAME\"#>");
		c = user.saveContent(c);
		ContentInfo[] contents = user.getContentList(ds);
		assertEquals(c.getID(), contents[contents.length - 1].getID());
		c.setName("Hi");
		assertEquals(1, user.updateContent(c));
		assertEquals("Hi", user.getContent(c.getID()).getName());
		assertEquals(1, user.deleteContent(c.getID()));
		assertNull(user.getContent(c.getID()));
	}

	/**
	 * A distribution saved with its redirects and the group's header, listed three ways, with its
	 * additional info, category and report; a test message on the delivery type's queue; deleting
	 * a distribution tells the agents.
	 */
	@Test
	public void userDistributions() throws Exception {
		Distribution d = distribution("Offer");
		assertEquals(2, d.getTotalCount());
		Distribution saved = user.getDistribution(d.getID());
		assertEquals("reply@shop.example.test", saved.getReplyTo());
		RedirectInfo[] redirects = user.getRedirectInfo(d.getID());
		assertEquals("http://shop.example.test/", redirects[0].getURL());
		assertTrue(Arrays.stream(user.getDataSourceRedirects(ds)).anyMatch(r -> r.getID() == redirects[0].getID()));
		String text = saved.getContent().getTree("text/plain").toString();
		assertTrue(text.startsWith("HEAD\n"), text);
		assertTrue(text.contains("ID=\"" + redirects[0].getID() + "\""), text);

		assertTrue(contains(user.getDistributionList(), d.getID()));
		assertTrue(contains(user.getDistributionList(ds), d.getID()));
		assertTrue(contains(user.getDistributionList(new int[] {Distribution.PENDING}, true, null, null, -1), d.getID()));
		assertEquals(-1, user.getDistributionAdditionalInfo(d.getID()).getOpenCount());
		DistributionCategory c = manager.saveDistributionCategory("Sales");
		assertEquals(1, user.updateDistributionDistributionCategory(d.getID(), c.getID()));
		assertTrue(Arrays.stream(user.getDistributionCategories()).anyMatch(x -> x.getID() == c.getID()));
		ReportSession reports = user.getReportSession();
		assertTrue(contains(reports.getDistributionList(new int[] {Distribution.PENDING}, false, null, null, c.getID()), d.getID()));
		DistributionReport report = reports.getDistributionReport(new int[] {d.getID()});
		assertEquals(1, report.getDistributionMetricsCount());
		assertEquals(Arrays.asList("http://shop.example.test/"), Collections.list(report.getUniqueTextRedirects()));

		QueueSession qs = kernel.msgProvider.getQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		user.sendTestMessage(ds, type, "2", saved.getContent(), "Test");
		Payload payload = (Payload) ((ObjectMessage) qs.createReceiver(kernel.msgProvider.getQueue("EMAIL_DELIVERY")).receive(5000)).getObject();
		assertEquals(-1, payload.getDistributionID());
		DeliveryRequest request = (DeliveryRequest) payload.pop();
		assertEquals("bob@example.test", request.getValues().get("CUST.EMAIL"));
		assertEquals("Test", request.getContentContainer().getSubject());
		assertEquals(6005, assertThrows(ValnenoException.class, () -> user.sendTestMessage(ds, type, "9", saved.getContent(), "Test")).getCode());
		qs.close();

		TopicSession ts = kernel.msgProvider.getTopicSession(false, Session.AUTO_ACKNOWLEDGE);
		TopicSubscriber agent = ts.createSubscriber(kernel.msgProvider.getTopic("COMMAND_TOPIC"));
		assertEquals(1, user.deleteDistribution(d.getID()));
		assertEquals(Distribution.DELETED, user.getDistribution(d.getID()).getStatus());
		CommandMessage deleted = (CommandMessage) ((ObjectMessage) agent.receive(5000)).getObject();
		assertEquals(CommandMessage.DELETED_LIST, deleted.getType());
		assertTrue(Arrays.asList(deleted.getMessage().split(",")).contains(String.valueOf(d.getID())));
		ts.close();
	}

	/**
	 * A client.Application over the user's session, with the status names of its bundle.
	 */
	static Application app() {
		return new Application(user, new ListResourceBundle() {
			protected Object[][] getContents() {
				return new Object[][] {{"PENDING", "Pending"}, {"SCHEDULED", "Scheduled"}, {"IN_PROGRESS", "In progress"},
						{"COMPLETED", "Completed"}, {"DELETED", "Deleted"}, {"UNKNOWN", "Unknown"}};
			}
		});
	}

	/**
	 * client.Application over a live UserSession: what it reads at connect time, the status names
	 * from its bundle, manager calls refused to a user, and its content list kept in step with
	 * saves and deletes.
	 */
	@Test
	public void application() throws Exception {
		Application app = app();
		assertEquals("ann", app.getSelf().getUsername());
		assertEquals("Shop", app.getSelfGroup().getName());
		assertEquals(TestKernel.DOC_BASE_URL + "/en/", app.getHelpDocURL());
		assertEquals("Scheduled", app.getStatusName(Distribution.APPROVED));
		assertEquals("Unknown", app.getStatusName(9));
		assertFalse(app.isManager());
		assertEquals(10003, assertThrows(ValnenoException.class, () -> app.getPendingDistributionCount()).getCode());

		Content c = new Content(app.getDataSourceMetaData(ds).getCustomerTable().getFields());
		c.setDataSourceID(ds);
		c.setName("One");
		c.parse("text/plain", "One");
		int one = app.saveContent(c).getID();
		int known = app.getContentList(ds).length;
		c = new Content(c.getFields());
		c.setDataSourceID(ds);
		c.setName("Two");
		c.parse("text/plain", "Two");
		int two = app.saveContent(c).getID();
		assertEquals(known + 1, app.getContentList(ds).length);
		assertEquals(1, app.deleteContent(one));
		assertEquals(1, app.deleteContent(two));
		assertEquals(known - 1, app.getContentList(ds).length);
	}

	/**
	 * client.Application before it has listed anything: deleting one content leaves the other
	 * listed, and deleting a query it cannot find deletes nothing.
	 */
	@Test
	public void applicationDeletesBeforeListing() throws Exception {
		Application app = app();
		Content c = new Content(app.getDataSourceMetaData(ds).getCustomerTable().getFields());
		c.setDataSourceID(ds);
		c.setName("Drop");
		c.parse("text/plain", "Drop");
		int drop = app.saveContent(c).getID();
		c = new Content(c.getFields());
		c.setDataSourceID(ds);
		c.setName("Keep");
		c.parse("text/plain", "Keep");
		int keep = app.saveContent(c).getID();
		assertEquals(1, app.deleteContent(drop));
		assertTrue(Arrays.stream(app.getContentList(ds)).anyMatch(i -> i.getID() == keep));
		assertEquals(1, app.deleteContent(keep));
		assertEquals(0, app.deleteQuery(-1));
	}

	/**
	 * DataSourceUpdater saves a group's data sources to files and loads them back after an edit;
	 * each run logs in as the admin and ends without logging out, and its session is dropped once
	 * unreferenced.
	 */
	@Test
	public void dataSourceUpdater() throws Exception {
		File dir = TestKernel.tempDir();
		int count = admin.getLoggedInUserCount();
		String port = String.valueOf(kernel.rmiPort), g = String.valueOf(group), updater = "com.valneno.tools.DataSourceUpdater";
		assertEquals("retrieving data sources for group " + g + "\n1 data sources found.\nSaving data source " + ds + "\n",
				tool(dir, "", updater, "127.0.0.1", port, TestKernel.ADMIN, TestKernel.PASSWORD, "save", g));
		Properties p = new Properties();
		File f = new File(dir, ds + ".props");
		p.load(new FileReader(f));
		assertEquals("customers", p.getProperty("x.datasource.name"));
		p.setProperty("CUST.NAME.desc", "Customer name");
		p.store(new FileWriter(f), null);
		assertEquals("Trying to load 1 data sources for group " + g + "\nUpdated data source " + ds + "\n",
				tool(dir, "", updater, "127.0.0.1", port, TestKernel.ADMIN, TestKernel.PASSWORD, "load", g));
		Properties loaded = admin.getDataSourceProperties(group, ds).getProperties();
		assertEquals("Customer name", loaded.getProperty("CUST.NAME.desc"));
		assertNull(loaded.getProperty("x.datasource.id"));

		for (long end = System.currentTimeMillis() + 20000; admin.getLoggedInUserCount() != count && System.currentTimeMillis() < end; )
			Thread.sleep(200);
		assertEquals(count, admin.getLoggedInUserCount());
	}

	/**
	 * DataSourceConverter turns a data source's true/false rich-content flag into the unknown,
	 * text and html values it asks for and adds a subscription table, and leaves one that needs
	 * nothing; after the Kernel refuses a table, the retry starts from the stored properties.
	 */
	@Test
	public void dataSourceConverter() throws Exception {
		int legacy = admin.saveGroup("Legacy", "Legacy Ltd", "legacyboss", null, false, 1, 5, 9, 0, 0).getID();
		Statement st = DriverManager.getConnection(props.getProperty("database.url"), "sa", "sa").createStatement();
		st.execute("CREATE TABLE SUBSCR (S_D_ID INT, S_C_ID INT REFERENCES CUST(C_ID), S_L_ID INT, S_TYPE INT, S_DATE DATE,"
				+ " PRIMARY KEY (S_D_ID, S_C_ID, S_L_ID, S_TYPE))");
		st.getConnection().close();
		Properties old = (Properties) props.clone();
		old.load(new StringReader("EMAIL.flag.1.supported=true\nEMAIL.flag.1.field=NAME\nEMAIL.flag.1.true=Y\nEMAIL.flag.1.false=N\n"));
		int id = admin.saveDataSourceProperties(legacy, "old", old, new int[] {type}).getID();
		// continue, a key; Shop's customers: no SUBSCRIPTION table, a key; Legacy's old: the
		// three values, MEMBER as SUBSCRIPTION table with its keys auto-detected, Save, a key for
		// the error, then the same with SUBSCR
		String out = tool(TestKernel.tempDir(), "y\n\n\n\nU\nT\nH\nMEMBER\n\n\n0\n\nU\nT\nH\nSUBSCR\n\n\n0\n\n",
				"com.valneno.tools.converter.DataSourceConverter", TestKernel.ADMIN, TestKernel.PASSWORD, "127.0.0.1", String.valueOf(kernel.rmiPort));
		assertTrue(out.contains("Missing field(s) from SUBSCRIPTION table"), out);
		assertTrue(out.contains("converted:            1\n  skipped:              0\n  no conversion needed: 1\n  already converted:    0\n"), out);
		Properties p = admin.getDataSourceProperties(legacy, id).getProperties();
		assertEquals("SUBSCR", p.getProperty("subscription.table"));
		assertEquals("U T H null", p.getProperty("EMAIL.flag.1.unknown") + " " + p.getProperty("EMAIL.flag.1.text") + " "
				+ p.getProperty("EMAIL.flag.1.html") + " " + p.getProperty("EMAIL.flag.1.true"));
	}
}
