package com.valneno;

import com.swiftmq.Router;
import com.valneno.logging.LogController;
import com.valneno.messaging.MessagingProvider;
import com.valneno.messaging.SwiftMQController;
import com.valneno.resource.ResourcePool;
import com.valneno.tools.Sql;
import com.valneno.util.IniFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.h2.tools.Server;

/**
 * Test helper: starts what the Kernel runs on (the router stand-in, a Kernel database on an H2
 * server through the driver stand-ins) and builds the Kernel's parts the way its constructor does.
 */
public class TestKernel {

	public static final String ROUTER = "valneno";
	public static final String ORACLE = "com.valneno.database.OracleResourcePool";
	public static final String SQLSERVER = "com.valneno.database.SQLServerResourcePool";

	private static Server h2;
	private static int databases;

	public static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	public static File tempDir() throws Exception {
		File dir = Files.createTempDirectory("kernel").toFile();
		dir.deleteOnExit();
		return dir;
	}

	/**
	 * Starts a router stand-in on a free port and returns the port.
	 */
	public static int startRouter() throws Exception {
		int port = freePort();
		Router.start("127.0.0.1", port, ROUTER);
		return port;
	}

	public static MessagingProvider messaging(int port) throws Exception {
		return new MessagingProvider(new SwiftMQController(InetAddress.getByName("127.0.0.1"), port, ROUTER,
				"primaryqcf", "password", "primarytcf", "password"));
	}

	/**
	 * The queues and topics that tools.Sysmain creates before the Kernel's first start.
	 */
	public static void createDestinations(MessagingProvider mp) throws Exception {
		String[] queues = {"LOGGING_QUEUE", "EMAIL_QUEUE", "OUTCOME_QUEUE", "CONTENT_QUEUE", "CLICKTHRU_QUEUE", "KEEP_ALIVE_QUEUE"};
		for (int i = 0; i < queues.length; i++)
			mp.createQueue(queues[i], queues[i]);
		mp.createTopic("COMMAND_TOPIC", "Command Topic");
		mp.createTopic("KEEP_ALIVE_TOPIC", "Keep-Alive Topic");
	}

	/**
	 * Writes a configuration file holding the given lines and reads it back.
	 */
	public static IniFile config(File dir, String text) throws Exception {
		File f = new File(dir, "ackernel.cfg");
		try (FileWriter w = new FileWriter(f)) {
			w.write(text);
		}
		return new IniFile(f.getPath());
	}

	/**
	 * A LogController whose only subscriber writes to a dated file in dir.
	 */
	public static LogController log(File dir, MessagingProvider mp) throws Exception {
		return new LogController(config(dir, "[Logging]\nlog.subscribers=file\nfile.class=com.valneno.logging.FileLog\nfile.arg0="
				+ dir.getPath() + "\nfile.level=5\n"), mp);
	}

	/**
	 * A program for a child JVM on the test class path: JVM options, then the class name and its
	 * arguments. Its error output is merged into its standard output.
	 */
	public static ProcessBuilder java(String... args) {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(args));
		return new ProcessBuilder(command).redirectErrorStream(true);
	}

	/**
	 * Creates a new Kernel database on the H2 server, loads the schema for the pool class with
	 * tools.Sql, and returns the db.server setting that points at it.
	 */
	public static synchronized String startDatabase(String dbClass) throws Exception {
		if (h2 == null)
			h2 = Server.createTcpServer("-tcpPort", String.valueOf(freePort()), "-ifNotExists", "-baseDir", tempDir().getPath()).start();
		String name = "KERNEL" + (++databases);
		boolean oracle = dbClass.equals(ORACLE);
		String server = oracle ? "jdbc:oracle:thin:@127.0.0.1:" + h2.getPort() + ":" + name
				: "jdbc:inetdae:127.0.0.1:" + h2.getPort() + "?database=" + name;
		Class.forName(oracle ? "oracle.jdbc.driver.OracleDriver" : "com.inet.tds.TdsDriver");
		Connection conn = DriverManager.getConnection(server, "kernel", "kernel");
		// the schema files lie beside this module's sources; 002_crm's tests run one folder over
		File schema = new File("src/main/sql/" + (oracle ? "oracle" : "sqlserver") + ".sql");
		if (!schema.exists())
			schema = new File("../001_com", schema.getPath());
		StringWriter out = new StringWriter();
		Sql sql = new Sql(conn, new BufferedReader(new StringReader("@" + schema.getPath() + ";\ncommit;\nquit\n")),
				new PrintWriter(out, true));
		Field thread = Sql.class.getDeclaredField("thread");
		thread.setAccessible(true);
		((Thread) thread.get(sql)).join(30000);
		conn.close();
		if (out.toString().indexOf("Exception") != -1)
			throw new IllegalStateException(out.toString());
		return server;
	}

	/**
	 * Builds the pool as Kernel.initializeInternalDatabase does.
	 */
	public static ResourcePool pool(String dbClass, String server, LogController log, int sqlPort) throws Exception {
		Constructor c = Class.forName(dbClass).getConstructor(new Class[] {LogController.class, Integer.class, Integer.class, String.class, String.class, String.class});
		return (ResourcePool) c.newInstance(new Object[] {log, new Integer(3), new Integer(sqlPort), server, "kernel", "kernel"});
	}
}
