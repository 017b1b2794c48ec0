/*
 * Builds a LogController from a config's [Logging] section and checks what its subscribers emit.
 * The console and file subscribers are checked for level filtering. The SNMP subscriber's UDP
 * traps are received and parsed field by field with a small BER reader. A LogMessage sent to
 * LOGGING_QUEUE must reach the log file while the controller runs as its own thread, and shutdown
 * must end that thread.
 */
package com.valneno.logging;

import static org.junit.jupiter.api.Assertions.*;

import com.valneno.TestKernel;
import com.valneno.common.ValnenoException;
import com.valneno.messaging.MessagingProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.jms.QueueSession;
import javax.jms.Session;

import org.junit.jupiter.api.Test;

public class LogControllerTest {

	/**
	 * Console and file subscribers write what is within their level and skip the rest.
	 */
	@Test
	public void consoleAndFileWithinLevel() throws Exception {
		File dir = TestKernel.tempDir();
		PrintStream stdout = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// Captures ConsoleLog's output; the finally block restores the real stream even if logging
		// throws.
		System.setOut(new PrintStream(console, true));
		try {
			LogController log = new LogController(TestKernel.config(dir, "[Logging]\nlog.subscribers=con file\ncon.class=com.valneno.logging.ConsoleLog\n"
					+ "file.class=com.valneno.logging.FileLog\nfile.arg0=" + dir.getPath() + "\nfile.level=3\n"), null);
			log.log(LogMessage.NOTIFY, "notified", "TEST");
			log.log(LogMessage.DEBUG, "debugged", "TEST");
			log.log(LogMessage.VERBOSE, "verbose", "TEST");
		} finally {
			System.setOut(stdout);
		}
		assertTrue(console.toString().contains("NOTIFY     TEST      : notified"));
		assertFalse(console.toString().contains("debugged"));
		String file = new String(Files.readAllBytes(new File(dir, "Log." + new SimpleDateFormat("yyyyMMdd").format(new Date())).toPath()));
		assertTrue(file.contains("notified") && file.contains("DEBUG      TEST      : debugged"));
		assertFalse(file.contains("verbose"));
	}

	/**
	 * The SNMP subscriber sends a v1 trap per message; a long message needs long-form lengths.
	 */
	@Test
	public void snmpTrap() throws Exception {
		// Port 0 picks a free loopback port. The 10 s timeout makes a missing trap fail the test
		// instead of hanging.
		try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			socket.setSoTimeout(10000);
			LogController log = new LogController(TestKernel.config(TestKernel.tempDir(), "[Logging]\nlog.subscribers=snmp\n"
					+ "snmp.class=com.valneno.logging.SnmpLogSubscriber\nsnmp.arg0=127.0.0.1:" + socket.getLocalPort() + "\nsnmp.arg1=secret\nsnmp.level=1\n"), null);
			String longEvent = "x".repeat(300);
			log.log(LogMessage.NOTIFY, "not sent", "TEST");
			log.log(LogMessage.ERROR, "short", "TEST", new ValnenoException("failed", 1234));
			// At 300 characters the message's length exceeds 127, so BER needs the long form 0x82
			// 0x01 0x2C.
			log.log(LogMessage.CRITICAL, longEvent, "TEST");
			// The exception's code 1234 prefixes the message, and the NOTIFY message was filtered
			// out by snmp.level=1.
			assertEquals("1234:short", trap(socket));
			assertEquals(longEvent, trap(socket));
		}
	}

	/**
	 * Receives one trap, checks its v1 form (community "secret") and returns its message.
	 */
	public static String trap(DatagramSocket socket) throws Exception {
		DatagramPacket p = new DatagramPacket(new byte[2000], 2000);
		socket.receive(p);
		ByteBuffer packet = ByteBuffer.wrap(p.getData(), 0, p.getLength());
		ByteBuffer trap = ber(packet, 0x30);
		assertFalse(packet.hasRemaining());
		// Version 0 marks SNMPv1.
		assertEquals(BigInteger.ZERO, new BigInteger(bytes(ber(trap, 0x02))));
		assertEquals("secret", new String(bytes(ber(trap, 0x04))));
		// 0xa4 is the SNMPv1 Trap-PDU tag.
		ByteBuffer pdu = ber(trap, 0xa4);
		assertArrayEquals(new byte[] {0x2b, 6, 1, 4, 1, (byte) 0xa4, 0x7b}, bytes(ber(pdu, 0x06)));
		// 0x40 is IpAddress, which is 4 bytes.
		assertEquals(4, ber(pdu, 0x40).remaining());
		// Generic trap 6 is enterpriseSpecific, so the specific-trap field follows.
		assertEquals(6, new BigInteger(bytes(ber(pdu, 0x02))).intValue());
		assertEquals(5001, new BigInteger(bytes(ber(pdu, 0x02))).intValue());
		// 0x43 is TimeTicks.
		assertEquals(1000, new BigInteger(bytes(ber(pdu, 0x43))).intValue());
		ByteBuffer varBind = ber(ber(pdu, 0x30), 0x30);
		// Both the PDU and the message must be fully consumed, so no extra fields are allowed.
		assertFalse(pdu.hasRemaining() || trap.hasRemaining());
		assertArrayEquals(new byte[] {0x2b, 6, 1, 4, 1, (byte) 0xa4, 0x7b, (byte) 0x87, 0x68}, bytes(ber(varBind, 0x06)));
		return new String(bytes(ber(varBind, 0x04)));
	}

	/**
	 * Reads one BER element with the given tag (definite length) and returns its contents.
	 */
	private static ByteBuffer ber(ByteBuffer b, int tag) {
		assertEquals(tag, b.get() & 0xff);
		// A length byte below 0x80 is the length itself. Otherwise its low 7 bits count the length
		// bytes that follow: 0x82 0x01 0x2C gives (1 << 8) | 44 = 300.
		int len = b.get() & 0xff;
		if (len > 0x80) {
			int n = len & 0x7f;
			for (len = 0; n > 0; n--)
				len = len << 8 | b.get() & 0xff;
		}
		ByteBuffer v = b.slice(b.position(), len);
		// Advancing past the contents lets the next call read the following element from the same
		// buffer.
		b.position(b.position() + len);
		return v;
	}

	private static byte[] bytes(ByteBuffer b) {
		byte[] a = new byte[b.remaining()];
		b.get(a);
		return a;
	}

	/**
	 * A LogMessage that another program puts on LOGGING_QUEUE reaches the subscribers; after
	 * shutdown the controller's thread ends.
	 */
	@Test
	public void loggingQueue() throws Exception {
		MessagingProvider mp = TestKernel.messaging(TestKernel.startRouter());
		TestKernel.createDestinations(mp);
		File dir = TestKernel.tempDir();
		LogController controller = TestKernel.log(dir, mp);
		// The controller reads LOGGING_QUEUE on this thread. Daemon status keeps a stuck thread
		// from holding the JVM open.
		Thread t = new Thread(controller);
		t.setDaemon(true);
		t.start();
		QueueSession qs = mp.getQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		qs.createSender(mp.getQueue("LOGGING_QUEUE")).send(qs.createObjectMessage(new LogMessage(LogMessage.NOTIFY, "from the queue", "AGENT")));
		File log = new File(dir, "Log." + new SimpleDateFormat("yyyyMMdd").format(new Date()));
		// Polls for up to 10 s because delivery through the queue is asynchronous.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !new String(Files.readAllBytes(log.toPath())).contains("from the queue");)
			Thread.sleep(50);
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("NOTIFY     AGENT     : from the queue"));
		controller.shutdown();
		t.join(5000);
		assertFalse(t.isAlive());
	}
}
