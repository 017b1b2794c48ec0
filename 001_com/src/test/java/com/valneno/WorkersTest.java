package com.valneno;

import static org.junit.jupiter.api.Assertions.*;

import com.valneno.build.BuildManager;
import com.valneno.common.DeliveryRequest;
import com.valneno.common.Distribution;
import com.valneno.common.Payload;
import com.valneno.content.Content;
import com.valneno.database.DatabaseResource;
import com.valneno.datasource.DataSource;
import com.valneno.datasource.DataSourceFactory;
import com.valneno.datasource.Query;
import com.valneno.logging.LogController;
import com.valneno.messaging.MessagingProvider;
import com.valneno.resource.ResourcePool;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Properties;

import javax.jms.ObjectMessage;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Kernel's worker threads, built as its constructor builds them, with the test on the far side
 * of each queue as the mail agent or clickthru servlet would be.
 */
public class WorkersTest {

	static MessagingProvider mp;
	static LogController log;
	static ResourcePool pool;
	static File dir;
	static Connection cust;
	static DataSource source;
	static int group, type, ds;

	@BeforeAll
	static void start() throws Exception {
		mp = TestKernel.messaging(TestKernel.startRouter());
		TestKernel.createDestinations(mp);
		mp.createQueue("EMAIL_DELIVERY", "E-mail delivery");
		dir = TestKernel.tempDir();
		log = TestKernel.log(dir, mp);
		pool = TestKernel.pool(TestKernel.ORACLE, TestKernel.startDatabase(TestKernel.ORACLE), log, 0);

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
		p.load(new java.io.StringReader("data.source.class.name=com.valneno.datasource.sql.SQLDataSource\n"
				+ "jdbc.driver.name=org.h2.Driver\ndatabase.url=jdbc:h2:mem:customers\nuser=sa\npassword=sa\n"
				+ "cust.table=CUST\nrecipient.table=RECIP\nresponse.table=RESP\nsubscription.table=SUBS\n"
				+ "list.mgmt.type=2\nlist.table=MLIST\nlistmember.table=MEMBER\n"
				+ "EMAIL.delivery=true\nEMAIL.address.field=EMAIL\n"
				+ "EMAIL.flag.0.supported=true\nEMAIL.flag.0.field=BAD\nEMAIL.flag.0.true=1\nEMAIL.flag.0.false=0\n"
				+ "EMAIL.flag.1.supported=true\nEMAIL.flag.1.field=HTML\nEMAIL.flag.1.unknown=\nEMAIL.flag.1.text=0\nEMAIL.flag.1.html=1\n"));
		DatabaseResource res = (DatabaseResource) pool.lockResource();
		group = res.saveGroup("Shop", "Shop Ltd", null, false, 1, 5, 9, 0, 0).getID();
		type = res.saveDeliveryType("EMAIL", "E-mail", "EMAIL_DELIVERY", 3, 0).getID();
		res.saveGroupDeliveryType(group, type, "shop.example.test", 2, false, false, "", "", "reply@shop.example.test", "Shop", "");
		ds = res.saveDataSourceProperties(group, "customers", p).getID();
		source = DataSourceFactory.getDataSource(p, res.getDeliveryTypeList());
		res.commit();
		pool.freeResource(res);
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
		DatabaseResource res = (DatabaseResource) pool.lockResource();
		try {
			Distribution d = res.saveDistribution("Offer", ds, start, end, 0, 3, type, 0, group, 5, state,
					content, q, 0, "Offer for you", false, false, "reply@shop.example.test", "Shop", 0, 1);
			res.commit();
			return d;
		} finally {
			pool.freeResource(res);
		}
	}

	static Distribution read(int id) throws Exception {
		DatabaseResource res = (DatabaseResource) pool.lockResource();
		try {
			return res.getDistribution(id);
		} finally {
			pool.freeResource(res);
		}
	}

	/**
	 * Polls until the distribution reaches the state, for at most 10 s.
	 */
	static Distribution await(int id, int state) throws Exception {
		Distribution d = read(id);
		for (long end = System.currentTimeMillis() + 10000; d.getStatus() != state && System.currentTimeMillis() < end; d = read(id))
			Thread.sleep(100);
		return d;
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
			Distribution done = await(d.getID(), Distribution.COMPLETED);
			assertEquals(3, done.getQueuedCount());
			assertEquals(3, ((Number) done.getLastQueuedID()).intValue());
			assertEquals(Distribution.EXPIRED, read(old.getID()).getStatus());

			// deleted as UserSessionImpl.deleteDistribution does, while its builder waits mq.delay
			Distribution gone = distribution(-1, 60, Distribution.APPROVED);
			r.receive(5000);
			DatabaseResource res = (DatabaseResource) pool.lockResource();
			res.deleteDistribution(group, gone.getID());
			res.commit();
			pool.freeResource(res);
			manager.killDistributionBuilder(gone.getID());
			for (long end = System.currentTimeMillis() + 5000; manager.getCurrentBuildThreadCount() > 0 && System.currentTimeMillis() < end; )
				Thread.sleep(100);
			assertEquals(Distribution.DELETED, read(gone.getID()).getStatus());
			assertEquals(2, read(gone.getID()).getQueuedCount());
			qs.close();
		} finally {
			manager.die();
			t.interrupt();
			System.setProperty("mq.delay", "0");
		}
	}
}
