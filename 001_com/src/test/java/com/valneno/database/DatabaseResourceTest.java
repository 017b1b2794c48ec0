/*
 * Exercises DatabaseResource against two backends, each through a pool built by TestKernel and
 * kept for the rest of the run. Most tests lock a resource, create their own group and work only
 * inside it, and free() commits and returns the resource after each test. Because every test in a
 * run shares the backend's database, global lookups are filtered by id and logins are made unique.
 * Other tests build their own pools to check close, an unreachable server, and the SQL console
 * reached over a socket.
 */
package com.valneno.database;

import static org.junit.jupiter.api.Assertions.*;

import com.valneno.TestKernel;
import com.valneno.common.DataSourceProperties;
import com.valneno.common.DeliveryType;
import com.valneno.common.Distribution;
import com.valneno.common.DistributionInfo;
import com.valneno.common.GroupDeliveryType;
import com.valneno.common.RedirectInfo;
import com.valneno.common.User;
import com.valneno.content.Content;
import com.valneno.datasource.Query;
import com.valneno.datasource.sql.SQLQuery;
import com.valneno.resource.Resource;
import com.valneno.resource.ResourcePool;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The Kernel's own database on each backend, through the pool that Kernel.initializeInternalDatabase
 * builds and the resources it hands out.
 */
public class DatabaseResourceTest {

	/**
	 * One pool per backend, created on first use and reused by later tests, so each backend's
	 * database is started once; access goes through the synchronized pool().
	 */
	private static final Map<String, ResourcePool> pools = new HashMap<String, ResourcePool>();
	private ResourcePool pool;
	private DatabaseResource db;

	/**
	 * Lazily starts the backend's database and builds its pool with a log in a temp dir and
	 * console port 0, whereas the console tests pass a free port.
	 */
	private static synchronized ResourcePool pool(String dbClass) throws Exception {
		if (!pools.containsKey(dbClass))
			pools.put(dbClass, TestKernel.pool(dbClass, TestKernel.startDatabase(dbClass), TestKernel.log(TestKernel.tempDir(), null), 0));
		return pools.get(dbClass);
	}

	/**
	 * Locks a resource from the backend's pool and saves a group of its own for the test.
	 */
	private int group(String dbClass) throws Exception {
		// Set before locking so free() knows which pool takes the resource back.
		pool = pool(dbClass);
		db = (DatabaseResource) pool.lockResource();
		// A fresh group per test, so per-group counts and list lookups see only this test's rows.
		return db.saveGroup("group", "org", null, false, 1, 2, 3, 0, 0).getID();
	}

	/**
	 * Pending distribution valid from now until one day later; redirects() later finds its
	 * redirect under data source 7, the same number passed second here.
	 */
	private Distribution distribution(int gid, int uid) throws Exception {
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DATE, 1);
		return db.saveDistribution("campaign", 7, start, end, 0, 10, 1, uid, gid, 2, Distribution.PENDING, new Content(),
				new SQLQuery(), 0, "subject", true, false, "reply@example.com", "Sender", 0, -1);
	}

	@AfterEach
	public void free() throws Exception {
		// db stays null in tests that never lock a resource from pool, such as unreachableServer.
		if (db != null) {
			// The work is committed before the resource goes back to the pool.
			db.commit();
			pool.freeResource(db);
		}
	}

	@ParameterizedTest
	@ValueSource(strings = {TestKernel.ORACLE, TestKernel.SQLSERVER})
	public void usersAndGroups(String dbClass) throws Exception {
		int gid = group(dbClass);
		assertEquals("group", db.getGroup(gid).getName());
		Properties prefs = new Properties();
		prefs.setProperty("colour", "blue");
		User saved = db.saveUser(gid, "Ann", "Lee", "555", "ann@example.com", "", "ann", "secret", "phrase", true, "en", prefs);
		// A second user with the existing login "ann" is refused with code 2070.
		KernelDatabaseException e = assertThrows(KernelDatabaseException.class,
				() -> db.saveUser(gid, "Bob", "Lee", "", "", "", "ann", "x", "", false, "en", null));
		assertEquals(2070, e.getCode());

		// Two wrong passwords under a limit of 3; the next success reports the count as 2, and a
		// later success shows it reset to 0.
		assertNull(db.authenticateUser("ann", "wrong", 3));
		assertNull(db.authenticateUser("ann", "wrong", 3));
		User u = db.authenticateUser("ann", "secret", 3);
		assertEquals(saved.getID(), u.getID());
		assertEquals(2, u.getFailedLoginCount());
		assertEquals("blue", u.getPreferences().getProperty("colour"));
		assertEquals(0, db.authenticateUser("ann", "secret", 3).getFailedLoginCount());
		assertEquals("Lee", db.getManager(gid).getLname());
	}

	@ParameterizedTest
	@ValueSource(strings = {TestKernel.ORACLE, TestKernel.SQLSERVER})
	public void contentsAndQueries(String dbClass) throws Exception {
		int gid = group(dbClass);
		Content c = new Content();
		c.setName("letter");
		// saveContent returns the stored content with its id, which the later calls need.
		c = db.saveContent(gid, c);
		assertEquals("letter", db.getContent(gid, c.getID()).getName());
		c.setName("second letter");
		// Update methods return the number of rows changed, here 1.
		assertEquals(1, db.updateContent(gid, c));
		assertEquals("second letter", db.getContentList(gid)[0].getName());

		Query q = new SQLQuery();
		q.setName("buyers");
		q.setDataSourceID(7);
		q = db.saveQuery(gid, q);
		assertEquals(7, db.getQuery(gid, q.getID()).getDataSourceID());
		assertEquals(1, db.getQueryList(gid).length);
		assertEquals(1, db.deleteQuery(gid, q.getID()));
		// After deletion the lookup returns null rather than throwing.
		assertNull(db.getQuery(gid, q.getID()));
	}

	@ParameterizedTest
	@ValueSource(strings = {TestKernel.ORACLE, TestKernel.SQLSERVER})
	public void deliveryTypes(String dbClass) throws Exception {
		int gid = group(dbClass);
		DeliveryType dt = db.saveDeliveryType("email", "E-mail", "EMAIL_DELIVERY", 3, 1);
		dt.setName("mail");
		assertEquals(1, db.updateDeliveryType(dt));
		assertEquals("mail", db.getDeliveryType(dt.getID()).getName());

		// Header marked required and footer not, which isHeaderRequired and isFooterRequired
		// confirm.
		db.saveGroupDeliveryType(gid, dt.getID(), "example.com", 2, true, false, "HEADER", "FOOTER", "reply@example.com",
				"Sender", "http://127.0.0.1/click");
		GroupDeliveryType gdt = db.getGroupDeliveryType(gid, dt.getID());
		assertEquals("HEADER", gdt.getHeader());
		assertEquals("FOOTER", gdt.getFooter());
		assertTrue(gdt.isHeaderRequired());
		assertFalse(gdt.isFooterRequired());
		gdt.setFooter("NEW FOOTER");
		assertEquals(1, db.updateGroupDeliveryType(gid, gdt));
		// Read back through the list: the footer changed and the header stayed.
		gdt = db.getGroupDeliveryTypeList(gid)[0];
		assertEquals("HEADER", gdt.getHeader());
		assertEquals("NEW FOOTER", gdt.getFooter());
	}

	@ParameterizedTest
	@ValueSource(strings = {TestKernel.ORACLE, TestKernel.SQLSERVER})
	public void dataSourceProperties(String dbClass) throws Exception {
		int gid = group(dbClass);
		Properties props = new Properties();
		props.setProperty("database.url", "jdbc:h2:mem:customers");
		int dsid = db.saveDataSourceProperties(gid, "customers", props).getID();
		DataSourceProperties dsp = db.getDataSourceProperties(gid, dsid);
		assertEquals("customers", dsp.getName());
		assertEquals("jdbc:h2:mem:customers", dsp.getProperties().getProperty("database.url"));
		// Changing the returned Properties and passing them to update stores the new key.
		dsp.getProperties().setProperty("cust.table", "CUSTOMERS");
		assertEquals(1, db.updateDataSourceProperties(dsp));
		assertEquals("CUSTOMERS", db.getDataSourcePropertiesList(gid)[0].getProperties().getProperty("cust.table"));
		assertEquals("customers", db.getDataSourceInfo(gid, dsid).getName());
		assertEquals(1, db.deleteDataSourceProperties(dsid));
		// With no data source left, the list call returns null, not an empty array.
		assertNull(db.getDataSourceInfoList(gid));
	}

	@ParameterizedTest
	@ValueSource(strings = {TestKernel.ORACLE, TestKernel.SQLSERVER})
	public void distributions(String dbClass) throws Exception {
		int gid = group(dbClass);
		// The group id is appended because the login must be unique across the shared database
		// (code 2070 otherwise).
		int uid = db.saveUser(gid, "Ann", "Lee", "", "", "", "ann" + gid, "secret", "", true, "en", null).getID();
		Distribution d = distribution(gid, uid);
		// Counted per group, so only this test's distribution is pending.
		assertEquals(1, db.getPendingDistributionCount(gid));
		assertEquals(1, db.approveDistribution(d.getID(), gid));
		assertEquals(0, db.getPendingDistributionCount(gid));
		assertEquals(1, db.updateQueuedCount(d.getID(), 4));
		assertEquals(1, db.setDistributionBuildState(d.getID(), Distribution.PREPARED));
		DistributionInfo info = db.getDistributionList(gid)[0];
		assertEquals("ann" + gid, info.getCreator());
		assertEquals(Distribution.PREPARED, info.getStatus());
		assertEquals(4, info.getQueuedCount());
		// getDistributionsWithStatus spans all groups, so the distribution is picked out by id.
		Distribution prepared = Arrays.stream(db.getDistributionsWithStatus(Distribution.PREPARED)).filter(x -> x.getID() == d.getID()).findFirst().get();
		assertTrue(prepared.toString().contains("\nflags=0\n"), prepared.toString());
		assertEquals("subject", db.getDistribution(gid, d.getID()).getSubject());

		// deleteDistribution only marks it: it still appears in getDeletedDistributions until
		// trulyDeleteDistribution removes it and getDistribution returns null.
		assertEquals(1, db.deleteDistribution(gid, d.getID()));
		assertTrue(Arrays.stream(db.getDeletedDistributions()).anyMatch(id -> id == d.getID()));
		assertEquals(1, db.trulyDeleteDistribution(d.getID()));
		assertNull(db.getDistribution(d.getID()));
	}

	@ParameterizedTest
	@ValueSource(strings = {TestKernel.ORACLE, TestKernel.SQLSERVER})
	public void redirects(String dbClass) throws Exception {
		int gid = group(dbClass);
		int did = distribution(gid, 0).getID();
		int rid = db.saveRedirect(did, gid, "home", "http://127.0.0.1/home", "text/html");
		// Each call adds one click, so two calls give a count of 2.
		assertEquals(1, db.incrementClickthru(rid));
		assertEquals(1, db.incrementClickthru(rid));
		assertEquals("http://127.0.0.1/home", db.getRedirect(rid));
		assertEquals(did, db.getRedirectDistribution(rid));
		RedirectInfo info = db.getRedirectInfo(did, gid)[0];
		assertEquals(2, info.getClicks());
		assertEquals("text/html", info.getContentType());
		assertEquals(rid, db.getDataSourceRedirects(7, gid)[0].getID());
	}

	@ParameterizedTest
	@ValueSource(strings = {TestKernel.ORACLE, TestKernel.SQLSERVER})
	public void categories(String dbClass) throws Exception {
		int gid = group(dbClass);
		int cid = db.saveDistributionCategory(gid, "news").getID();
		// With a name, updateDistributionCategory renames the category; with an int it assigns
		// category cid to distribution did.
		assertEquals(1, db.updateDistributionCategory(gid, cid, "letters"));
		assertEquals("letters", db.getDistributionCategories(gid)[0].getName());
		int did = distribution(gid, 0).getID();
		assertEquals(1, db.updateDistributionCategory(gid, did, cid));
		assertEquals(cid, db.getDistribution(did).getCategory());
		assertEquals(1, db.deleteDistributionCategory(gid, cid));
		assertNull(db.getDistributionCategory(gid, cid));
		// Deleting the category sets the distribution's category back to 0.
		assertEquals(0, db.getDistribution(did).getCategory());
	}

	@ParameterizedTest
	@ValueSource(strings = {TestKernel.ORACLE, TestKernel.SQLSERVER})
	public void archiveAndPurge(String dbClass) throws Exception {
		int gid = group(dbClass);
		int did = distribution(gid, 0).getID();
		int rid = db.saveRedirect(did, gid, "home", "http://127.0.0.1/home", "text/html");
		// The subscription request is saved before archiving and is still readable after the
		// distribution is deleted.
		db.saveSubscription(did, 3, "list", 5, 1);
		assertEquals(1, db.moveDistributionToArchive(did, 9, 5, 1));
		assertEquals(1, db.moveRedirectToArchive(did, rid, 2));
		assertEquals(1, db.trulyDeleteDistribution(did));
		db.commit();
		assertEquals("list", db.getSubscriptionRequests(did)[0].getListName());
		assertTrue(Arrays.stream(db.getPurgableDistributions()).anyMatch(id -> id == did));
		// Purging removes the archived subscription requests, so the lookup returns null.
		assertEquals(1, db.purgeArchives(did));
		assertNull(db.getSubscriptionRequests(did));
	}

	/**
	 * The purge scan passes over an archive whose group is gone and still reports the others.
	 */
	@ParameterizedTest
	@ValueSource(strings = {TestKernel.ORACLE, TestKernel.SQLSERVER})
	public void purgeSkipsArchiveOfDeletedGroup(String dbClass) throws Exception {
		int gid = group(dbClass);
		int gone = distribution(gid, 0).getID();
		// A second group holds the distribution that should still be reported.
		int kept = distribution(db.saveGroup("kept", "org", null, false, 1, 2, 3, 0, 0).getID(), 0).getID();
		for (int did : new int[] {gone, kept}) {
			assertEquals(1, db.moveDistributionToArchive(did, 9, 5, 1));
			assertEquals(1, db.trulyDeleteDistribution(did));
		}
		// The first group is deleted after both distributions are archived, leaving an archive
		// without a group.
		assertEquals(1, db.deleteGroup(gid));
		db.commit();
		int[] ids = db.getPurgableDistributions();
		assertTrue(Arrays.stream(ids).anyMatch(id -> id == kept));
		assertTrue(Arrays.stream(ids).noneMatch(id -> id == gone));
	}

	/**
	 * Closing the pool closes every free resource in one pass and returns, leaving one still in use
	 * open (test() answers true for a connection that fails).
	 */
	@Test
	public void closeClosesEveryFreeResource() throws Exception {
		ResourcePool own = TestKernel.pool(TestKernel.ORACLE, TestKernel.startDatabase(TestKernel.ORACLE),
				TestKernel.log(TestKernel.tempDir(), null), 0);
		// Three resources locked, two freed; the third stays in use through close.
		Resource[] held = {own.lockResource(), own.lockResource(), own.lockResource()};
		own.freeResource(held[0]);
		own.freeResource(held[1]);
		// Run preemptively with a limit, so a close that blocks fails the test instead of hanging
		// it.
		assertTimeoutPreemptively(Duration.ofSeconds(10), own::close);
		assertTrue(held[0].test());
		assertTrue(held[1].test());
		// The one still held is not closed, so it is closed here directly.
		assertFalse(held[2].test());
		held[2].close();
	}

	/**
	 * A database server that cannot be reached fails the pool with 1004, which the Kernel reports as 1011.
	 */
	@ParameterizedTest
	@ValueSource(strings = {TestKernel.ORACLE, TestKernel.SQLSERVER})
	public void unreachableServer(String dbClass) throws Exception {
		// A free port has nothing listening, so the connection to either URL form fails.
		int port = TestKernel.freePort();
		String server = dbClass.equals(TestKernel.ORACLE) ? "jdbc:oracle:thin:@127.0.0.1:" + port + ":KERNEL"
				: "jdbc:inetdae:127.0.0.1:" + port + "?database=KERNEL";
		// The failure arrives wrapped in an InvocationTargetException, with the
		// KernelDatabaseException as its cause.
		InvocationTargetException e = assertThrows(InvocationTargetException.class,
				() -> TestKernel.pool(dbClass, server, TestKernel.log(TestKernel.tempDir(), null), 0));
		assertEquals(1004, ((KernelDatabaseException) e.getCause()).getCode());
	}

	/**
	 * With sql.port set, the pool serves the SQL console on that port over its own connection.
	 */
	@ParameterizedTest
	@ValueSource(strings = {TestKernel.ORACLE, TestKernel.SQLSERVER})
	public void sqlConsole(String dbClass) throws Exception {
		int port = TestKernel.freePort();
		// The pool is not kept; the test only needs its console on that port.
		TestKernel.pool(dbClass, TestKernel.startDatabase(dbClass), TestKernel.log(TestKernel.tempDir(), null), port);
		String text = console(port, "INSERT INTO SUBSCRIPTION_ARCHIVE VALUES (3, 5, 'news', 0, 0);\ncommit;\n"
				+ "SELECT SA_NAME FROM SUBSCRIPTION_ARCHIVE;\n");
		assertTrue(text.contains("1 row(s) affected"), text);
		// A selected row prints as its quoted value and a comma, followed by a blank line and the
		// row count.
		assertTrue(text.contains("\"news\",\n\n1 row(s) returned."), text);
	}

	/**
	 * Rows written in the console's backup form (TOGGLEBK) read back through the console to the
	 * same text, the word null and a line break among it.
	 */
	@ParameterizedTest
	@ValueSource(strings = {TestKernel.ORACLE, TestKernel.SQLSERVER})
	public void sqlConsoleBackupRestoresTheSameText(String dbClass) throws Exception {
		int port = TestKernel.freePort();
		ResourcePool own = TestKernel.pool(dbClass, TestKernel.startDatabase(dbClass), TestKernel.log(TestKernel.tempDir(), null), port);
		// togglebk switches the SELECT output to INSERT statements and back; the rows are then
		// deleted and committed so only the restore can bring them back; the values are the word
		// null and a two-line string built with CHR(10).
		String backup = console(port, "INSERT INTO SUBSCRIPTION_ARCHIVE VALUES (4, 1, 'null', 0, 0);\n"
				+ "INSERT INTO SUBSCRIPTION_ARCHIVE VALUES (4, 2, 'two' || CHR(10) || 'lines', 0, 0);\n"
				+ "togglebk;\nSELECT * FROM SUBSCRIPTION_ARCHIVE WHERE SA_DID = 4 ORDER BY SA_ID;\ntogglebk;\n"
				+ "DELETE FROM SUBSCRIPTION_ARCHIVE WHERE SA_DID = 4;\ncommit;\n");
		StringBuilder restore = new StringBuilder();
		// the backup's lines, not the console's echo of the input, and the first after its prompt
		for (String line : backup.split("\n"))
			if (line.contains("INSERT INTO") && line.endsWith(");"))
				restore.append(line.substring(line.indexOf("INSERT INTO"))).append('\n');
		// The collected INSERT lines are replayed through a new console session with a commit.
		console(port, restore + "commit;\n");
		// Assigned so free() commits and frees this resource after the test.
		pool = own;
		db = (DatabaseResource) own.lockResource();
		assertEquals(new HashSet<String>(Arrays.asList("null", "two\nlines")), Arrays.stream(db.getSubscriptionRequests(4))
				.map(r -> r.getListName()).collect(Collectors.toSet()), backup);
	}

	/**
	 * Sends the input to the console served on the port, checks that the end of the input ends its
	 * session, and returns what it printed until then.
	 */
	private static String console(int port, String input) throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			// A 10-second read timeout makes a silent console fail the test instead of hanging.
			s.setSoTimeout(10000);
			s.getOutputStream().write(input.getBytes());
			// the end of the client's input ends the session as "quit" does
			s.shutdownOutput();
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			StringBuilder text = new StringBuilder();
			String line = in.readLine();
			// Reads until the line with "Exiting", the end of the stream, or 100000 characters;
			// the "Exiting" line is not kept.
			for (; line != null && !line.contains("Exiting") && text.length() < 100000; line = in.readLine())
				text.append(line).append('\n');
			// A null line means the stream ended before the console said "Exiting".
			assertTrue(line != null && line.contains("Exiting"), "session did not end");
			return text.toString();
		}
	}

	/**
	 * Input that ends with a commit outstanding ends the console's session, and the work is committed.
	 */
	@ParameterizedTest
	@ValueSource(strings = {TestKernel.ORACLE, TestKernel.SQLSERVER})
	public void sqlConsoleCommitsAtEndOfInput(String dbClass) throws Exception {
		int port = TestKernel.freePort();
		ResourcePool own = TestKernel.pool(dbClass, TestKernel.startDatabase(dbClass), TestKernel.log(TestKernel.tempDir(), null), port);
		// The input has no commit, so the stored row shows that reaching the end of the input
		// committed it.
		console(port, "INSERT INTO SUBSCRIPTION_ARCHIVE VALUES (3, 5, 'news', 0, 0);\n");
		// read on a connection of the pool's own, which sees only committed work
		pool = own;
		db = (DatabaseResource) own.lockResource();
		assertEquals("news", db.getSubscriptionRequests(3)[0].getListName());
	}
}
