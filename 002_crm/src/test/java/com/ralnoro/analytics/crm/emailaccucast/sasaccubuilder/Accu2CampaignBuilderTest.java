/*
 * Copies campaign.properties from the working directory into a temp folder and swaps in the port
 * and ids of the test Kernel. It runs the builder on that copy, then finds the distribution named
 * Spring offer and checks its status, subject, content and timing.
 */
package com.ralnoro.analytics.crm.emailaccucast.sasaccubuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.crm.TestCrm;
import com.valneno.TestKernel;
import com.valneno.common.Distribution;
import com.valneno.common.DistributionInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * One campaign from a control file, as the program reads it.
 */
public class Accu2CampaignBuilderTest {

	@Test
	void controlFileCampaignIsSavedAndApproved() throws Exception {
		TestCrm.kernel();
		File control = new File(TestKernel.tempDir(), "campaign.properties");
		// Each replace needs the exact text; a line that differs in the file is left unchanged
		// without any error.
		Files.write(control.toPath(), new String(Files.readAllBytes(new File("campaign.properties").toPath()))
				.replace("kernel.port=8118", "kernel.port=" + TestCrm.kernel.rmiPort)
				.replace("data.source.id=1", "data.source.id=" + TestCrm.ds)
				.replace("delivery.type=2", "delivery.type=" + TestCrm.type)
				.replace("query.id=1", "query.id=" + TestCrm.query)
				.replace("content.id=1", "content.id=" + TestCrm.content).getBytes());
		// The distribution is read right after main returns, with no wait.
		Accu2CampaignBuilder.main(new String[] {control.getPath()});

		// If no distribution has the name, info stays null and getID throws.
		DistributionInfo info = null;
		for (DistributionInfo d : TestCrm.manager.getDistributionList(TestCrm.ds))
			if (d.getName().equals("Spring offer"))
				info = d;
		Distribution dist = TestCrm.manager.getDistribution(info.getID());
		// approved: build state 1
		assertEquals(1, dist.getStatus());
		assertEquals("Spring offer", dist.getSubject());
		assertEquals("Welcome", dist.getContent().getName());
		// start.delay 1D, duration 2D
		long day = 24 * 3600 * 1000L;
		// The start must fall one day from now, within a minute that allows for the run.
		assertTrue(Math.abs(dist.getStartTime().getTimeInMillis() - System.currentTimeMillis() - day) < 60000);
		// The end must be exactly two days after the start.
		assertEquals(2 * day, dist.getEndTime().getTimeInMillis() - dist.getStartTime().getTimeInMillis());
	}
}
