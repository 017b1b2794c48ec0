/*
 * Starts the broker's HTTP service once, on a free port in its own thread, then sends each test's
 * request as a raw HTTP/1.0 GET whose path holds a SERVICEREQ tag and an optional PARMS block, and
 * checks only the end of the reply. The static port ties start to request, and request retries
 * while the server is not yet listening. sendViaEmail also reads the Kernel's distribution list
 * and the CRM tables to check what the request left behind.
 */
package com.ralnoro.analytics.crm.emailaccucast.appui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.crm.TestCrm;
import com.valneno.TestKernel;
import com.valneno.common.DistributionInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each request of the broker, sent over a socket as a browser sends it.
 */
public class HttpServicesTest {

	static int port;

	/**
	 * Runs once before all tests, so the three tests share one server and one database.
	 */
	@BeforeAll
	static void start() throws Exception {
		TestCrm.kernel();
		// The Kernel is prepared first, since the config is built from TestCrm.kernelCrm and
		// sendViaEmail later reads the Kernel's distributions.
		String config = TestCrm.config(TestKernel.tempDir(), TestCrm.kernelCrm);
		port = TestKernel.freePort();
		// main runs on its own thread so start returns without waiting on it; as a daemon the
		// thread does not keep the JVM up after the tests.
		Thread t = new Thread(() -> HttpServices.main(new String[] {config, String.valueOf(port)}));
		t.setDaemon(true);
		t.start();
	}

	static String request(String req) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				// The blank line ends the HTTP/1.0 request, and transferTo reads until the server
				// closes the stream.
				s.getOutputStream().write(("GET /" + req + " HTTP/1.0\r\n\r\n").getBytes());
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				s.getInputStream().transferTo(out);
				return out.toString();
			} catch (IOException e) {
				// Connection refused and other IOExceptions are retried every 100 ms; only after
				// the 10-second deadline is the last error thrown.
				if (System.currentTimeMillis() > end)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	@Test
	void contentList() throws Exception {
		assertTrue(request("<SERVICEREQ>GETCONTENTLIST</SERVICEREQ>").endsWith("<ACCUCONTENTLIST>\n<CONTENT1>Welcome</CONTENT1>\n</ACCUCONTENTLIST>\n"));
	}

	@Test
	void templateAndPreview() throws Exception {
		// %20 encodes the space in Internet Mail, since a raw space would split the HTTP request
		// line.
		String parms = "<PARMS>NAME=Welcome;MEDIA=Internet%20Mail;</PARMS>";
		assertTrue(request("<SERVICEREQ>SHOWACCUTEMPLATE</SERVICEREQ>" + parms)
				.endsWith("<ACCUPREVIEW>\n...HTML :<p>Welcome</p>\n...TEXT :Welcome in plain text\n</ACCUPREVIEW>\n"));
		assertTrue(request("<SERVICEREQ>PREVACCUCONTENT</SERVICEREQ>" + parms).endsWith("<ACCUPREVIEW>\n...HTML :\n...TEXT :\n</ACCUPREVIEW>\n"));
	}

	@Test
	void sendViaEmail() throws Exception {
		// Communication 22 starts in status NEW; the request must move it to EM-R.
		TestCrm.communication(22, "Welcome", "NEW");
		String reply = request("<SERVICEREQ>SENDVIAEMAIL</SERVICEREQ><PARMS>CAMPID=10;CAMPCODE=CAMP10;COMMID=22;COMMCODE=COMM22;"
				+ "MEDIATYPE=Internet%20Mail;DSID=7;</PARMS>");
		// The last distribution whose name starts with the prefix is kept; if none matches, dist
		// stays null and the next assertion throws.
		DistributionInfo dist = null;
		for (DistributionInfo d : TestCrm.manager.getDistributionList(TestCrm.ds))
			if (d.getName().startsWith("_Auto- SAS CM Camp : CAMP10/Comm :COMM22 "))
				dist = d;
		assertTrue(reply.endsWith("<TRANSDETS>ValneNo Campaign " + dist.getID() + " ... Successfully Scheduled for CM Camp [CAMP10],Comm [COMM22]  </TRANSDETS>\n"), reply);
		assertEquals(Arrays.asList("EM-R"), TestCrm.rows(TestCrm.kernelCrm, "SELECT COMMSTATUS FROM CRM.ISMCAMPCOMM WHERE COMMID = 22"));
		assertEquals(Arrays.asList(dist.getID() + " 1", dist.getID() + " 2"),
				TestCrm.rows(TestCrm.kernelCrm, "SELECT RC_D_ID, RC_C_ID FROM CRM.RECIPIENT WHERE RC_D_ID = " + dist.getID() + " ORDER BY RC_C_ID"));
		assertEquals(Arrays.asList("CAMP10 COMM22"),
				TestCrm.rows(TestCrm.kernelCrm, "SELECT CAMPCODE, COMMCODE FROM CRM.ISMACCULINKS WHERE ACCUCAMPID = " + dist.getID()));
	}
}
