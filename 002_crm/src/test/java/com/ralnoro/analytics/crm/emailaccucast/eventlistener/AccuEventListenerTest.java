/*
 * Builds a Kernel SQL data source over a CRM database, with a response table, one managed list and
 * AccuEventListener as its event listener. It fires events for campaign 5, which has a link row to
 * CAMP10/COMM20, and campaign 6, which has none. It then checks that the content error changed the
 * contact history status and that every other event for campaign 5 became a response row, in call
 * order.
 */
package com.ralnoro.analytics.crm.emailaccucast.eventlistener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralnoro.analytics.crm.TestCrm;
import com.valneno.TestKernel;
import com.valneno.common.DeliveryType;
import com.valneno.datasource.DataSource;
import com.valneno.datasource.DataSourceFactory;

import java.io.File;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The listener as the Kernel's SQLDataSource loads it, writing the data source's events on a
 * customer database back into the CRM tables beside it.
 */
public class AccuEventListenerTest {

	@Test
	void eventsOfALinkedCampaignAreWrittenToTheCrm() throws Exception {
		String url = TestCrm.database();
		File dir = TestKernel.tempDir();
		// The returned value is not used; config is called for what it leaves in dir, which the
		// listener properties below name as the XML config path.
		TestCrm.config(dir, url);
		// The timestamp given here is the COMMDATE that the expected rows below carry.
		TestCrm.update(url, "INSERT INTO CRM.ISMACCULINKS VALUES (5, 'CAMP10', 'COMM20', ?)", Timestamp.valueOf("2002-07-05 00:00:00"));
		TestCrm.update(url, "INSERT INTO CRM.RECIPIENT (RC_D_ID, RC_C_ID) VALUES (5, 1), (6, 2)");

		Properties p = TestCrm.dataSource(url);
		p.setProperty("response.table", "RESPONSE");
		// List type 1 with the list.0 properties defines list 0 as the NEWS field of CUST, with 1
		// and 0 for in and out, which setListMembership with index 0 uses.
		p.setProperty("list.mgmt.type", "1");
		p.setProperty("list.table", "CUST");
		p.setProperty("list.0.field", "NEWS");
		p.setProperty("list.0.desc", "News");
		p.setProperty("list.0.true", "1");
		p.setProperty("list.0.false", "0");
		// Properties named listener.arg-* are the listener's arguments.
		p.setProperty("event.listener.class.name", AccuEventListener.class.getName());
		p.setProperty("listener.arg-logging.directory", dir.getPath());
		p.setProperty("listener.arg-logging.filename", "listener.log");
		p.setProperty("listener.arg-XMLconfig.path", dir.getPath());
		p.setProperty("listener.arg-XMLconfig.filename", "crm.xml");
		p.setProperty("listener.arg-ValneNo2.DSID", "7");
		DataSource ds = DataSourceFactory.getDataSource(p, new DeliveryType[0]);

		// The first argument is the contact (CLIENTNUM 1) and the second the campaign (5), as the
		// expected rows show; each call must report one row.
		assertEquals(1, ds.setAddressError(1, 5, true));
		assertEquals(1, ds.setContentError(1, 5, true));
		assertEquals(1, ds.setResponse(1, 5, 3, new Date()));
		assertEquals(1, ds.setListMembership(1, 5, 0, true));
		assertEquals(1, ds.setListMembership(1, 5, 0, false));
		assertEquals(1, ds.setReadReceipt(1, 5));
		// campaign 6 has no link row: nothing is written for it
		assertEquals(1, ds.setReadReceipt(2, 6));
		ds.close();

		// the content error finds the bounce's contact history row and changes its status
		assertEquals(Arrays.asList("CAMP10 COMM20 1 2002-07-05 00:00:00 EM-C"),
				TestCrm.rows(url, "SELECT CAMPCODE, COMMCODE, CLIENTNUM, COMMDATE, COMMSTATUS FROM CRM.ISMCAMPCOMMCH"));
		// H2's _ROWID_ gives insert order, so the rows follow the calls: address error, response
		// 3, subscribe, unsubscribe, read receipt.
		assertEquals(Arrays.asList("CAMP10 COMM20 1 2002-07-05 00:00:00 BADADDR", "CAMP10 COMM20 1 2002-07-05 00:00:00 CLICK",
				"CAMP10 COMM20 1 2002-07-05 00:00:00 SUBSCR", "CAMP10 COMM20 1 2002-07-05 00:00:00 UNSUBSCR",
				"CAMP10 COMM20 1 2002-07-05 00:00:00 READ"),
				TestCrm.rows(url, "SELECT CAMPCODE, COMMCODE, CLIENTNUM, COMMDATE, RESPCODE FROM CRM.ISMRESPONSES ORDER BY _ROWID_"));
	}
}
