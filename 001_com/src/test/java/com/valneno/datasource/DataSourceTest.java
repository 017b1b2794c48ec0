/*
 * Builds a customer data source through DataSourceFactory, the way the Kernel builds it, and
 * checks its queries, recipient lists, detail-table updates and listener events. Each test gets
 * its own H2 in-memory database. setUp creates the tables and six customers, then builds the data
 * source from properties that name those tables and the Recorder listener. tearDown closes the
 * data source before shutting the database down. query() builds the shared filter, which matches
 * Ann, Cyd and Dee (ids 1, 3, 4). Recorder's static call list is cleared in each setUp and
 * compared against the expected event order.
 */
package com.valneno.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valneno.common.DeliveryType;
import com.valneno.common.ListInfo;
import com.valneno.common.report.SubscriptionMetrics;
import com.valneno.datasource.event.DataSourceAdapter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A customer data source built from its properties as the Kernel builds it, on an H2 customer
 * database made here with the tables the data source reads and writes.
 */
public class DataSourceTest {

	/** Event listener plugged in by class name; it records each call and vetoes campaign 99. */
	public static class Recorder extends DataSourceAdapter {
		/**
		 * Static because the factory creates the listener from its class name, so the test never
		 * holds the instance and reads the calls here instead. Cleared in setUp because the list
		 * outlives each test.
		 */
		static List<String> calls = new ArrayList<>();
		/**
		 * queriesTheCustomerTable expects this call to see {site=test}, which comes from the
		 * listener.arg-site property.
		 */
		public void initialize(Properties p) { calls.add("init " + p); }
		/**
		 * Returning true for distribution 99 vetoes the build: buildRecipientList then returns
		 * -9999, and the post event still fires with that value.
		 */
		public boolean preCampaignBuildingEvent(int d) { calls.add("preBuild " + d); return d == 99; }
		public void postCampaignBuildingEvent(int d, long n) { calls.add("postBuild " + d + " " + n); }
		/**
		 * Returning false from each pre event lets the action go ahead, so the matching post event
		 * follows with its count.
		 */
		public boolean preMessageReadEvent(int d, Serializable c) { calls.add("preRead " + d + " " + c); return false; }
		public void postMessageReadEvent(int d, Serializable c, int n) { calls.add("postRead " + d + " " + c + " " + n); }
		public boolean preClickEvent(int d, int r, Serializable c, Date t) { calls.add("preClick " + d + " " + r + " " + c); return false; }
		public void postClickEvent(int d, int r, Serializable c, Date t, int n) { calls.add("postClick " + d + " " + r + " " + c + " " + n); }
		public boolean preSubscribeEvent(int d, int l, Serializable c, boolean s) { calls.add("preSub " + d + " " + l + " " + c + " " + s); return false; }
		public void postSubscribeEvent(int d, int l, Serializable c, boolean s, int n) { calls.add("postSub " + d + " " + l + " " + c + " " + s + " " + n); }
	}

	/**
	 * Incremented per test so each one opens a fresh, separately named in-memory database.
	 */
	static int dbCount;
	Connection db;
	Properties p = new Properties();
	DataSource ds;

	@BeforeEach
	void setUp() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections; tearDown's
		// SHUTDOWN is what drops it.
		String url = "jdbc:h2:mem:cust" + (++dbCount) + ";DB_CLOSE_DELAY=-1";
		db = DriverManager.getConnection(url, "sa", "");
		try (Statement s = db.createStatement()) {
			// BALANCE has scale 2, so values come back as BigDecimal with two decimals (500 reads
			// as 500.00). JOINED is a TIMESTAMP, which the metadata reports as Field.DATE.
			s.execute("CREATE TABLE CUST (C_ID INTEGER PRIMARY KEY, EMAIL VARCHAR(80), NAME VARCHAR(40), BALANCE DECIMAL(10,2), JOINED TIMESTAMP)");
			s.execute("CREATE TABLE RECIP (RC_D_ID INTEGER, RC_C_ID INTEGER REFERENCES CUST(C_ID), RC_DATE TIMESTAMP, RC_READ INTEGER,"
				+ " RC_ADDR_ERR INTEGER, RC_CONT_ERR INTEGER, PRIMARY KEY (RC_D_ID, RC_C_ID))");
			s.execute("CREATE TABLE RESP (RS_ID INTEGER, RS_C_ID INTEGER REFERENCES CUST(C_ID), RS_DATE TIMESTAMP, PRIMARY KEY (RS_ID, RS_C_ID))");
			s.execute("CREATE TABLE SUBSCR (S_D_ID INTEGER, S_C_ID INTEGER REFERENCES CUST(C_ID), S_L_ID INTEGER, S_TYPE INTEGER,"
				+ " S_DATE TIMESTAMP, PRIMARY KEY (S_D_ID, S_C_ID, S_L_ID, S_TYPE))");
			s.execute("CREATE TABLE MLIST (L_ID INTEGER PRIMARY KEY, L_NAME VARCHAR(40))");
			s.execute("CREATE TABLE MLISTMEMBER (LM_C_ID INTEGER REFERENCES CUST(C_ID), LM_L_ID INTEGER REFERENCES MLIST(L_ID),"
				+ " PRIMARY KEY (LM_C_ID, LM_L_ID))");
			s.execute("INSERT INTO MLIST VALUES (1, 'News'), (2, 'Offers')");
			// The rows are boundary cases for query(). Cyd's NULL balance fails the AND branch, so
			// only the name term picks her. Eve would match except for her name. Fay joined
			// exactly on 2001-06-01, which LESS_THAN excludes. Bob's balance of 20 fails.
			s.execute("INSERT INTO CUST VALUES (1, 'ann@example.com', 'Ann', 150.25, '2001-03-04 10:00:00'),"
				+ " (2, 'bob@example.com', 'Bob', 20, '2001-02-01 00:00:00'), (3, 'cyd@example.com', 'Cyd', NULL, NULL),"
				+ " (4, 'dee@example.com', 'Dee', 500, '2000-12-31 00:00:00'), (5, 'eve@example.com', 'Eve', 75, '2001-05-31 23:00:00'),"
				+ " (6, 'fay@example.com', 'Fay', 90, '2001-06-01 00:00:00')");
		}
		p.setProperty("data.source.class.name", "com.valneno.datasource.sql.SQLDataSource");
		p.setProperty("jdbc.driver.name", "org.h2.Driver");
		p.setProperty("database.url", url);
		p.setProperty("user", "sa");
		p.setProperty("password", "");
		p.setProperty("cust.table", "CUST");
		p.setProperty("recipient.table", "RECIP");
		p.setProperty("response.table", "RESP");
		p.setProperty("subscription.table", "SUBSCR");
		p.setProperty("list.mgmt.type", "2");
		p.setProperty("list.table", "MLIST");
		p.setProperty("listmember.table", "MLISTMEMBER");
		// Address settings are keyed by the delivery type name "email" from types();
		// getAddressFieldByDeliveryType(0) then reports CUST.EMAIL.
		p.setProperty("email.delivery", "true");
		p.setProperty("email.address.field", "EMAIL");
		p.setProperty("event.listener.class.name", Recorder.class.getName());
		p.setProperty("listener.arg-site", "test");
		// Cleared before building, because building the data source already calls initialize on
		// the listener.
		Recorder.calls.clear();
		ds = DataSourceFactory.getDataSource(p, types());
	}

	static DeliveryType[] types() {
		return new DeliveryType[] { new DeliveryType(0, "email", "E-mail", "EMAIL_QUEUE", 0, 0) };
	}

	@AfterEach
	void tearDown() throws Exception {
		// The data source is closed first so its connections are released before SHUTDOWN drops
		// the database.
		ds.close();
		try (Statement s = db.createStatement()) { s.execute("SHUTDOWN"); }
	}

	/** (NAME != 'Eve' AND BALANCE > 50 AND JOINED < 2001-06-01) OR NAME = 'Cyd' */
	Query query() throws Exception {
		Query q = ds.createQuery();
		q.addPrimaryTable(ds.getCustomerTable());
		QueryGroup and = new QueryGroup(QueryGroup.AND);
		and.addTerm(q.createQueryElement("CUST.NAME", QueryElement.NOT_EQUAL, "Eve"));
		and.addTerm(q.createQueryElement("CUST.BALANCE", QueryElement.GREATER_THAN, "50"));
		// Dates are passed as text in the same format the TIMESTAMP column was filled with.
		and.addTerm(q.createQueryElement("CUST.JOINED", QueryElement.LESS_THAN, "2001-06-01 00:00:00"));
		QueryGroup or = new QueryGroup(QueryGroup.OR);
		or.addTerm(and);
		or.addTerm(q.createQueryElement("CUST.NAME", QueryElement.EQUALS, "Cyd"));
		q.setRootNode(or);
		return q;
	}

	/**
	 * Returns one key's value from each Hashtable row, in row order, with null where a row lacks
	 * the key.
	 */
	static List<Object> column(Vector rows, String name) {
		List<Object> l = new ArrayList<>();
		for (Object r : rows)
			l.add(((Hashtable)r).get(name));
		return l;
	}

	/** A number goes into the SQL with every fraction digit, so BALANCE > 150.2499 keeps Ann's 150.25. */
	@Test
	void numberLiteralKeepsAllFractionDigits() throws Exception {
		Query q = ds.createQuery();
		q.addPrimaryTable(ds.getCustomerTable());
		q.setRootNode(q.createQueryElement("CUST.BALANCE", QueryElement.GREATER_THAN, "150.2499"));
		// The count of 2 is Ann (150.25) and Dee (500). Rounding the literal to two places would
		// give 150.25, and Ann would drop out.
		assertEquals(2, ds.getRecordCount(q));
	}

	@Test
	void queriesTheCustomerTable() throws Exception {
		// Only the initialize call has happened so far.
		assertEquals(List.of("init {site=test}"), Recorder.calls);
		DataSourceMetaData md = ds.getMetaData();
		assertEquals("CUST.EMAIL", md.getAddressFieldByDeliveryType(0));
		assertEquals("CUST.C_ID", md.getCustomerTable().getIDFields()[0].getFullName());
		assertEquals(Field.DATE, md.getCustomerTable().getField("JOINED").getType());
		assertEquals(List.of(md.getCustomerTable()), Arrays.asList(md.getContentTables()));
		assertTrue(md.supportsRecipientLists() && md.storesResponses() && md.storesSubscriptions() && md.supportsListManagement());

		// The 3 matches are Ann, Cyd and Dee.
		assertEquals(3, ds.getRecordCount(query()));

		// the iterator hands the records over in batches of the vector's capacity
		RecordIterator it = ds.getRecords(query(), new String[] { "CUST.NAME" });
		Vector batch = new Vector(2);
		assertTrue(it.getNext(batch));
		// Rows come in customer-id order, so the first batch of two holds ids 1 and 3.
		assertEquals(List.of("Ann", "Cyd"), column(batch, "CUST.NAME"));
		assertTrue(it.getNext(batch));
		// The reused vector holds only Dee after this call, so getNext refills the batch rather
		// than appending to it.
		assertEquals(List.of("Dee"), column(batch, "CUST.NAME"));
		// The address field comes back even though only CUST.NAME was requested.
		assertEquals(List.of("dee@example.com"), column(batch, "CUST.EMAIL"));
		assertFalse(it.getNext(batch));

		// With 1 passed in, Ann (id 1) is skipped, leaving 3 and 4 of the three matches, up to the
		// limit of 10.
		Hashtable[] sample = ds.getSampleRecords(query(), new String[] { "CUST.NAME" }, Integer.valueOf(1), 10);
		assertEquals(List.of(3, 4), column(new Vector(Arrays.asList(sample)), "CUST.C_ID"));

		Hashtable rec = ds.getRecordByID(Integer.valueOf(4), new String[] { "CUST.BALANCE" });
		// BigDecimal.equals also compares scale, so the expected value must be 500.00 and not 500.
		assertEquals(new BigDecimal("500.00"), rec.get("CUST.BALANCE"));
		assertEquals("dee@example.com", rec.get("CUST.EMAIL"));
		// An unknown id gives null rather than an exception.
		assertNull(ds.getRecordByID(Integer.valueOf(9)));
	}

	@Test
	void rejectsBadProperties() {
		// the constructor's own error reaches the caller unwrapped
		p.setProperty("recipient.table", "NOPE");
		// A table that does not exist makes the constructor fail with code 3104.
		assertEquals(3104, assertThrows(DataSourceException.class, () -> DataSourceFactory.getDataSource(p, types())).getCode());
		p.remove("data.source.class.name");
		// Without a class name the factory itself fails, with code 3100.
		assertEquals(3100, assertThrows(DataSourceException.class, () -> DataSourceFactory.getDataSource(p, types())).getCode());
	}

	@Test
	void buildsTheRecipientListAndResumes() throws Exception {
		assertEquals(3, ds.buildRecipientList(7, query()));
		assertEquals(-9999, ds.buildRecipientList(99, query()));
		// The sublist skips the initialize entry. Each build's post event carries the build's
		// result.
		assertEquals(List.of("preBuild 7", "postBuild 7 3", "preBuild 99", "postBuild 99 -9999"), Recorder.calls.subList(1, 5));

		// the builder's query on the recipient list, resumed after the last queued id
		Query q = ds.createQuery();
		q.addPrimaryTable(ds.getCustomerTable());
		q.addTable(ds.getRecipientTable());
		q.setRootNode(q.createQueryElement(ds.getDistributionIDField(), 0, "7"));
		Vector batch = new Vector(2);
		assertTrue(ds.getRecords(q, null).getNext(batch));
		assertEquals(List.of(1, 3), column(batch, "CUST.C_ID"));
		// Resuming after id 3 leaves only Dee among the three queued recipients.
		q.setRootNode(q.getResumeQueryable("3"));
		RecordIterator it = ds.getRecords(q, null);
		assertTrue(it.getNext(batch));
		assertEquals(List.of(4), column(batch, "CUST.C_ID"));
		assertFalse(it.getNext(batch));
	}

	@Test
	void recordsEventsInTheDetailTables() throws Exception {
		ds.buildRecipientList(7, query());
		assertEquals(1, ds.setReadReceipt(Integer.valueOf(1), 7));
		assertEquals(1, ds.setAddressError(Integer.valueOf(3), 7, true));
		// Setting the same address error again updates no row, so it returns 0.
		assertEquals(0, ds.setAddressError(Integer.valueOf(3), 7, true));
		assertEquals(1, ds.setContentError(Integer.valueOf(4), 7, true));
		assertEquals(1, ds.getReadCount(7));
		Vector rows = new Vector(10);
		ds.getRecipientRecords(7).getNext(rows);
		TreeMap<Object, List<Object>> flags = new TreeMap<>();
		for (Object r : rows) {
			Hashtable h = (Hashtable)r;
			flags.put(h.get("RC_C_ID"), Arrays.asList(h.get("RC_READ"), h.get("RC_ADDR_ERR"), h.get("RC_CONT_ERR")));
		}
		// The flag columns have no defaults, so unset flags read as null. TreeMap orders by
		// customer id so the string compare is stable.
		assertEquals("{1=[1, null, null], 3=[null, 1, null], 4=[null, null, 1]}", flags.toString());

		assertEquals(1, ds.setResponse(Integer.valueOf(1), 7, 11, new Date()));
		assertEquals(1, ds.setResponse(Integer.valueOf(4), 7, 11, new Date()));
		// Every requested response id gets an entry; 12 has no responses and maps to 0.
		assertEquals(Long.valueOf(2), ds.getUniqueResponses(new int[] { 11, 12 }).get(Integer.valueOf(11)));
		assertEquals(Long.valueOf(0), ds.getUniqueResponses(new int[] { 11, 12 }).get(Integer.valueOf(12)));
		rows = new Vector(10);
		ds.getResponseRecords(11).getNext(rows);
		assertEquals(List.of(1, 4), column(rows, "RS_C_ID"));

		ListInfo[] lists = ds.getLists();
		// Lists come back in id order, so index 1 is Offers.
		assertEquals("Offers", lists[1].getName());
		assertEquals(1, ds.setListMembership(Integer.valueOf(1), 7, 1, true));
		assertEquals(1, ds.setListMembership(Integer.valueOf(4), 7, 2, true));
		// Leaving list 2 removes customer 4's membership row, so only (1, 1) remains below.
		assertEquals(1, ds.setListMembership(Integer.valueOf(4), 7, 2, false));
		try (Statement s = db.createStatement()) {
			ResultSet rs = s.executeQuery("SELECT LM_C_ID, LM_L_ID FROM MLISTMEMBER");
			assertTrue(rs.next());
			assertEquals("1 1", rs.getInt(1) + " " + rs.getInt(2));
			assertFalse(rs.next());
		}
		TreeMap<Integer, String> subs = new TreeMap<>();
		for (SubscriptionMetrics m : ds.getSubscriptionRequests(7))
			subs.put(m.getListID(), m.getListName() + " " + m.getOptInCount() + "/" + m.getOptOutCount());
		// The metrics count requests, not current members: Offers has one opt-in and one opt-out
		// even though the membership is gone.
		assertEquals("{1=News 1/0, 2=Offers 1/1}", subs.toString());
		rows = new Vector(10);
		ds.getSubscriptionRecords(7).getNext(rows);
		// S_TYPE is part of the key, so customer 4's opt-in and opt-out on list 2 are separate
		// rows: three in all.
		assertEquals(3, rows.size());

		// The sublist skips initialize and the two build events. Address and content errors raise
		// no events, so the read is followed directly by the clicks, which carry response id 11.
		assertEquals(List.of("preRead 7 1", "postRead 7 1 1", "preClick 7 11 1", "postClick 7 11 1 1",
			"preClick 7 11 4", "postClick 7 11 4 1", "preSub 7 1 1 true", "postSub 7 1 1 true 1",
			"preSub 7 2 4 true", "postSub 7 2 4 true 1", "preSub 7 2 4 false", "postSub 7 2 4 false 1"),
			Recorder.calls.subList(3, Recorder.calls.size()));
	}
}
