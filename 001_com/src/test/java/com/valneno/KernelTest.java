package com.valneno;

import static org.junit.jupiter.api.Assertions.*;

import com.valneno.common.ValnenoException;
import com.valneno.messaging.SwiftMQController;
import com.valneno.util.IniFile;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

public class KernelTest {

	/**
	 * The Kernel connects to the router, starts logging to the configured subscriber, and stops at
	 * the licence check.
	 */
	@Test
	public void startStopsAtLicenceCheck() throws Exception {
		int port = TestKernel.startRouter();
		TestKernel.createDestinations(TestKernel.messaging(port));
		File dir = TestKernel.tempDir();
		IniFile ini = TestKernel.config(dir, "[Messaging]\nmessaging.host=127.0.0.1\nmessaging.port=" + port
				+ "\n[Logging]\nlog.subscribers=file\nfile.class=com.valneno.logging.FileLog\nfile.arg0=" + dir.getPath()
				+ "\nfile.level=5\n[Clickthru]\nclickthru.url=http://127.0.0.1/click\n[Documents]\ndoc.base.url=http://127.0.0.1/doc\n"
				+ "[Security]\nbind.host=127.0.0.1\nlicense.key=placeholder\n");
		Field f = Kernel.class.getDeclaredField("_iniFile");
		f.setAccessible(true);
		f.set(null, ini);

		ValnenoException e = assertThrows(ValnenoException.class, () -> new Kernel());
		assertEquals(1100, e.getCode());
		assertEquals("Invalid license key found", e.getMessage());
		File[] logs = dir.listFiles((d, name) -> name.startsWith("Log."));
		assertEquals(1, logs.length);
		assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("Validating License Key"));
	}

	/**
	 * The router is reached through the connection factory that the settings name, so a name the
	 * router does not serve fails.
	 */
	@Test
	public void messagingLooksUpTheConfiguredFactory() throws Exception {
		int port = TestKernel.startRouter();
		assertThrows(IllegalStateException.class, () -> new SwiftMQController(InetAddress.getByName("127.0.0.1"), port,
				TestKernel.ROUTER, "otherqcf", "password", "primarytcf", "password"));
	}
}
