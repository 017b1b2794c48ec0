package com.valneno.tools;

import static org.junit.jupiter.api.Assertions.*;

import com.swiftmq.Router;
import com.valneno.TestKernel;
import com.valneno.messaging.MessagingProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMISocketFactory;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Runs the small tools as a user does, each in a child JVM.
 */
@Timeout(120)
public class ToolsTest {

	/**
	 * Runs a program to its end with the input on its standard input and returns what it printed.
	 */
	private static String run(String input, String... args) throws Exception {
		File out = File.createTempFile("java", ".out");
		out.deleteOnExit();
		Process p = TestKernel.java(args).redirectOutput(out).start();
		p.getOutputStream().write(input.getBytes());
		p.getOutputStream().close();
		boolean ended = p.waitFor(60, TimeUnit.SECONDS);
		p.destroyForcibly();
		String printed = new String(Files.readAllBytes(out.toPath()));
		assertTrue(ended && p.exitValue() == 0, printed);
		return printed;
	}

	private static String sysmain(File cfg, String answers) throws Exception {
		String out = run(answers, "com.valneno.tools.Sysmain", cfg.getPath());
		assertFalse(out.contains("Exception"), out);
		return out;
	}

	/**
	 * The router's queues and topics.
	 */
	private static Set<String> list(int port) throws Exception {
		Connection c = new ActiveMQConnectionFactory("tcp://127.0.0.1:" + port).createConnection();
		try {
			c.start();
			String[] list = Router.request(c, TestKernel.ROUTER, "list").getText().split("\n");
			return new HashSet<String>(Arrays.asList(list).subList(1, list.length));
		} finally {
			c.close();
		}
	}

	/**
	 * Sysmain's menu over the router, with the answers on its standard input.
	 */
	@Test
	public void sysmain() throws Exception {
		int port = TestKernel.startRouter();
		File cfg = new File(TestKernel.tempDir(), "ackernel.cfg");
		TestKernel.config(cfg.getParentFile(), "[Messaging]\nmessaging.host=127.0.0.1\nmessaging.port=" + port + "\n");

		// Create the Kernel's destinations (a drop that is not confirmed keeps them), a queue and a topic.
		String out = sysmain(cfg, "8\ny\n7\nn\n5\nMYQ\nmine\ny\n6\nMYT\nmine\ny\n11\n0\n");
		assertTrue(out.contains("Queue MYQ created") && out.contains("Topic MYT created") && out.contains("Invalid option"), out);
		assertEquals(Set.of("queue://LOGGING_QUEUE", "queue://EMAIL_QUEUE", "queue://OUTCOME_QUEUE", "queue://CONTENT_QUEUE", "queue://CLICKTHRU_QUEUE",
				"queue://KEEP_ALIVE_QUEUE", "topic://COMMAND_TOPIC", "topic://KEEP_ALIVE_TOPIC", "queue://MYQ", "topic://MYT"), list(port));

		MessagingProvider mp = TestKernel.messaging(port);
		QueueSession qs = mp.getQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		QueueSender sender = qs.createSender(mp.getQueue("MYQ"));
		for (int i = 0; i < 3; i++)
			sender.send(qs.createTextMessage("message " + i));
		mp.close();

		// Browse three, pop one, empty the other two, browse none, pop none.
		out = sysmain(cfg, "9\nMYQ\n1\nMYQ\n2\nMYQ\n9\nMYQ\n1\nMYQ\n0\n");
		assertTrue(out.contains("3 element(s) total.") && out.contains("message 0") && out.contains(" received")
				&& out.contains("0 element(s) total.") && out.contains("No message available"), out);

		// Drop the queue, the topic and the Kernel's destinations.
		out = sysmain(cfg, "3\nMYQ\ny\n4\nMYT\ny\n7\ny\n0\n");
		assertTrue(out.contains("Queue MYQ deleted") && out.contains("Topic MYT deleted"), out);
		assertEquals(Set.of(), list(port));

		// Halt the router.
		sysmain(cfg, "10\ny\n0\n");
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				assertTrue(System.currentTimeMillis() < end, "router still up");
				Thread.sleep(50);
			} catch (ConnectException e) {
				break;
			}
		}
	}

	/**
	 * The connections that the halted router drops start no reconnection, which would go on for ever.
	 */
	@Test
	public void haltStartsNoReconnection() throws Exception {
		MessagingProvider mp = TestKernel.messaging(TestKernel.startRouter());
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			mp.shutdown();
			Thread.sleep(2000);
		} finally {
			System.setErr(err);
		}
		assertFalse(printed.toString().contains("Attempting reconnection"), printed.toString());
	}

	@Test
	public void version() throws Exception {
		assertEquals("Valneno v2.7.1-6 (Franklin)\n", run("", "com.valneno.Version"));
	}

	/**
	 * A registry answers on the given port.
	 */
	@Test
	public void knownPortRegistry() throws Exception {
		int port = TestKernel.freePort();
		Process p = TestKernel.java("--add-exports", "java.rmi/sun.rmi.registry=ALL-UNNAMED", "com.valneno.clientcomms.server.KnownPortRegistryImpl", String.valueOf(port))
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		try {
			// Plain sockets, whatever socket factory another test has set for this JVM.
			Registry registry = LocateRegistry.getRegistry("127.0.0.1", port, RMISocketFactory.getDefaultSocketFactory());
			for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(50)) {
				try {
					assertArrayEquals(new String[0], registry.list());
					break;
				} catch (java.rmi.ConnectException e) {
					assertTrue(p.isAlive() && System.currentTimeMillis() < end, e.toString());
				}
			}
		} finally {
			p.destroy();
		}
	}
}
