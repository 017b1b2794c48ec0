/*
 * Runs the scheduler's poll against a Kernel with two communications in status CH and waits for
 * both to leave CH and EM-P. Communication 20, whose content exists, must become EM-R with a
 * Kernel distribution, a link row, two recipients and a scheduled reminder. Communication 21 must
 * become EM-F with a failure reminder. The count of open database sessions must end where it
 * began.
 */
package com.ralnoro.analytics.crm.emailaccucast.appui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.crm.TestCrm;
import com.valneno.TestKernel;
import com.valneno.common.DistributionInfo;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The scheduler's poll, started as SASACCUMAIN starts it (log-file mode), against the Kernel.
 */
public class SASACCUMAINTest {

	@Test
	void pollTurnsCommunicationsIntoKernelCampaigns() throws Exception {
		TestCrm.kernel();
		String url = TestCrm.kernelCrm;
		TestCrm.communication(20, "Welcome", "CH");
		// no Kernel content has this name: the campaign cannot be built
		TestCrm.communication(21, "Missing", "CH");

		// the poll closes every connection it opens to the CRM database
		String sessions = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS";
		// The session count is taken before the poll, so the connections the poll leaves open show
		// as a difference.
		List<String> before = TestCrm.rows(url, sessions);
		// The log that log-file mode writes in the working directory is deleted in the finally
		// block, so even a failing run leaves no file behind.
		File log = new File("out_DS_Sales.log");
		try {
			SASACCUMAIN.main(new String[] {TestCrm.config(TestKernel.tempDir(), url)});
			// main may return before the communications are handled, so the test checks every 200
			// ms, for up to 60 seconds, until none is left in CH or EM-P.
			long end = System.currentTimeMillis() + 60000;
			while (TestCrm.rows(url, "SELECT 1 FROM CRM.ISMCAMPCOMM WHERE COMMSTATUS IN ('CH', 'EM-P')").size() > 0 && System.currentTimeMillis() < end)
				Thread.sleep(200);
			// Sessions can close just after the statuses change, so the count gets up to 5 more
			// seconds to return to its first value.
			end = System.currentTimeMillis() + 5000;
			while (!TestCrm.rows(url, sessions).equals(before) && System.currentTimeMillis() < end)
				Thread.sleep(200);
		} finally {
			log.delete();
		}
		assertEquals(before, TestCrm.rows(url, sessions));

		assertEquals(Arrays.asList("20 EM-R", "21 EM-F"), TestCrm.rows(url, "SELECT COMMID, COMMSTATUS FROM CRM.ISMCAMPCOMM WHERE COMMID IN (20, 21) ORDER BY COMMID"));
		DistributionInfo dist = null;
		for (DistributionInfo d : TestCrm.manager.getDistributionList(TestCrm.ds))
			if (d.getName().startsWith("_Auto- SAS CM Camp : CAMP10/Comm :COMM20 "))
				dist = d;
		// Only COMM20 has a link row; the failed COMM21 gets none.
		assertEquals(Arrays.asList(dist.getID() + " CAMP10 COMM20 2002-07-05 00:00:00"),
				TestCrm.rows(url, "SELECT ACCUCAMPID, CAMPCODE, COMMCODE, CMSTATUSDT FROM CRM.ISMACCULINKS WHERE COMMCODE IN ('COMM20', 'COMM21')"));
		assertEquals(Arrays.asList(dist.getID() + " 1", dist.getID() + " 2"),
				TestCrm.rows(url, "SELECT RC_D_ID, RC_C_ID FROM CRM.RECIPIENT WHERE RC_D_ID = " + dist.getID() + " ORDER BY RC_C_ID"));
		// contains is used, so the reminders' order and any other rows do not matter; the whole
		// list is shown on failure.
		List<String> reminders = TestCrm.rows(url, "SELECT OWNER, SHORTMESSAGE FROM CRM.ISMREMINDERS");
		assertTrue(reminders.contains("crm Email Transmission Scheduled .. ValneNo Campaign " + dist.getID() + " created for SAS CM Communication !"), reminders.toString());
		assertTrue(reminders.contains("crm Email Transmission Failed   .. ValneNo could not Could Not Match Content : Missing"), reminders.toString());
	}
}
