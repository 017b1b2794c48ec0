package com.valneno;

import com.swiftmq.Router;
import com.valneno.accounting.AgencyReporter;
import com.valneno.archive.ArchiveManager;
import com.valneno.build.BuildManager;
import com.valneno.clientcomms.server.ServerSessionFactoryImpl;
import com.valneno.listener.AgentCommander;
import com.valneno.listener.ClickthruProcessor;
import com.valneno.listener.ContentProcessor;
import com.valneno.listener.OutcomeProcessor;
import com.valneno.listener.SuccessProcessor;
import com.valneno.logging.LogController;
import com.valneno.messaging.MessagingProvider;
import com.valneno.messaging.SwiftMQController;
import com.valneno.resource.ResourcePool;
import com.valneno.tools.Sql;
import com.valneno.util.IniFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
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
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.h2.tools.Server;

import sun.reflect.ReflectionFactory;

/**
 * Test helper: starts what the Kernel runs on (the router stand-in, a Kernel database on an H2
 * server through the driver stand-ins) and builds the Kernel's parts the way its constructor does.
 */
public class TestKernel {

	public static final String ROUTER = "valneno";
	public static final String ORACLE = "com.valneno.database.OracleResourcePool";
	public static final String SQLSERVER = "com.valneno.database.SQLServerResourcePool";

	public static final String ADMIN = "admin";
	public static final String PASSWORD = "password";
	public static final String CLICKTHRU_URL = "http://127.0.0.1/clickthru";
	public static final String DOC_BASE_URL = "http://127.0.0.1/docs";

	private static Server h2;
	private static int databases;

	/**
	 * The Kernel's parts after its licence check, and where a client finds them. In the JVM that
	 * built them (assemble) kernel, log and pool are set; from another JVM (launch) process is, and
	 * msgProvider is that JVM's own connection to the router.
	 */
	public static class Assembly {
		public int routerPort;
		public MessagingProvider msgProvider;
		public String dbServer;
		public File dir;
		public int rmiPort;
		public String url;
		public Kernel kernel;
		public LogController log;
		public ResourcePool pool;
		public Process process;
	}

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

	private static synchronized Server h2() throws Exception {
		if (h2 == null)
			h2 = Server.createTcpServer("-tcpPort", String.valueOf(freePort()), "-ifNotExists", "-baseDir", tempDir().getPath()).start();
		return h2;
	}

	/**
	 * The URL of a database on the H2 server, made when first opened, that other JVMs reach too
	 * (a customer database for a data source, say).
	 */
	public static String h2Url(String name) throws Exception {
		return "jdbc:h2:tcp://127.0.0.1:" + h2().getPort() + "/" + name;
	}

	/**
	 * Creates a new Kernel database on the H2 server, loads the schema for the pool class with
	 * tools.Sql, and returns the db.server setting that points at it.
	 */
	public static synchronized String startDatabase(String dbClass) throws Exception {
		h2();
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

	/**
	 * Builds what Kernel's constructor builds after certifyKey, in its order and with its
	 * arguments, over the router stand-in on routerPort, whose queues and topics exist
	 * (createDestinations), and the Kernel database at dbServer: the figures a valid key gives
	 * (distribution size and group count 0, both unlimited), the default admin account, lockout
	 * count and log levels, logs and accounting in dir, and the session factory's registry on a
	 * free port of 127.0.0.1. Messaging and logging are started as the constructor starts them
	 * before the check. The Kernel object is made without running its constructor and holds the
	 * parts in its fields, so that AdminSession.shutdownKernel can stop it. Once per JVM:
	 * ServerSessionFactoryImpl installs a JVM-wide RMI socket factory fixed to its port, which a
	 * second one cannot replace.
	 */
	public static Assembly assemble(String dbClass, int routerPort, String dbServer, File dir) throws Exception {
		Assembly a = new Assembly();
		a.routerPort = routerPort;
		a.dbServer = dbServer;
		a.dir = dir;
		Kernel k = a.kernel = (Kernel) ReflectionFactory.getReflectionFactory()
				.newConstructorForSerialization(Kernel.class, Object.class.getDeclaredConstructor()).newInstance();
		MessagingProvider mp = a.msgProvider = put(k, "_msgProvider", messaging(routerPort));
		LogController log = a.log = put(k, "_logController", log(dir, mp));
		start(put(k, "log_t", new Thread(log)), null);
		ResourcePool pool = a.pool = put(k, "_dbPool", pool(dbClass, dbServer, log, 0));
		String path = dir.getPath();
		put(k, "_clickthruProcessor", new ClickthruProcessor(log, mp, pool, 60000));
		put(k, "_contentProcessor", new ContentProcessor(log, mp, pool, CLICKTHRU_URL));
		OutcomeProcessor outcome = put(k, "_outcomeProcessor", new OutcomeProcessor(log, pool, mp, path, 60000));
		start(put(k, "outcome_t", new Thread(outcome)), "OutcomeProcessor");
		SuccessProcessor success = put(k, "_successProcessor", new SuccessProcessor(log, pool, mp, path, 100, 15000));
		start(put(k, "success_t", new Thread(success)), "SuccessProcessor");
		BuildManager build = put(k, "_buildManager", new BuildManager(log, pool, mp, 16, 30000, false, 100));
		start(put(k, "buildman_t", new Thread(build)), "BuildManager");
		AgentCommander commander = put(k, "_agentCommander", new AgentCommander(log, pool, mp));
		start(put(k, "cmdr_t", new Thread(commander)), "AgentCommander");
		ArchiveManager archive = put(k, "_archiveManager", new ArchiveManager(pool, path, log, 60000));
		start(put(k, "archive_t", new Thread(archive)), "ArchiveManager");
		// the licence string goes into the agency reports; no key is made for the check
		AgencyReporter reporter = new AgencyReporter("http://127.0.0.1/accounting", path, "none", false, log);
		new Thread(reporter).start();
		a.rmiPort = freePort();
		put(k, "_sessionFactory", new ServerSessionFactoryImpl(a.rmiPort, InetAddress.getByName("127.0.0.1"), k, mp, pool, log,
				commander, build, archive, ADMIN, PASSWORD, (short) 3, (short) 2, 3, CLICKTHRU_URL, DOC_BASE_URL, 0, 0, 3, reporter));
		a.url = "rmi://127.0.0.1:" + a.rmiPort + "/" + ServerSessionFactoryImpl.FACTORY_NAME;
		return a;
	}

	private static <T> T put(Kernel kernel, String field, T part) throws Exception {
		Field f = Kernel.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(kernel, part);
		return part;
	}

	private static void start(Thread t, String name) {
		if (name != null)
			t.setName(name);
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Starts a router stand-in and a Kernel database here and assembles the Kernel's parts over
	 * them in a child JVM (main below) with the given JVM options, and returns once the session
	 * factory is bound. Clients must run outside the JVM that holds ServerSessionFactoryImpl: the
	 * socket factory it installs sends every call made there to the registry's port, where the
	 * factory and the sessions, exported on another port, are not found (NoSuchObjectException).
	 * The child ends when this JVM does.
	 */
	public static Assembly launch(String dbClass, String... options) throws Exception {
		Assembly a = new Assembly();
		a.routerPort = startRouter();
		a.msgProvider = messaging(a.routerPort);
		createDestinations(a.msgProvider);
		a.dbServer = startDatabase(dbClass);
		a.dir = tempDir();
		List<String> args = new ArrayList<String>(Arrays.asList(options));
		// the stubs handed to clients name the loopback address
		args.addAll(Arrays.asList("-Djava.rmi.server.hostname=127.0.0.1", TestKernel.class.getName(), dbClass,
				String.valueOf(a.routerPort), a.dbServer, a.dir.getPath()));
		a.process = java(args.toArray(new String[0])).start();
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(a.process.getInputStream()));
		Thread t = new Thread(() -> {
			try {
				for (String line; (line = in.readLine()) != null; )
					lines.add(line);
			} catch (IOException e) {
			}
		});
		t.setDaemon(true);
		t.start();
		StringBuilder seen = new StringBuilder();
		String line;
		long end = System.currentTimeMillis() + 60000;
		while ((line = lines.poll(1, TimeUnit.SECONDS)) == null || !line.startsWith("rmi://")) {
			if (line != null)
				seen.append(line).append('\n');
			else if (!t.isAlive() && lines.isEmpty() || System.currentTimeMillis() > end) {
				a.process.destroy();
				throw new IllegalStateException("no session factory:\n" + seen);
			}
		}
		a.url = line;
		a.rmiPort = Integer.parseInt(line.substring(line.lastIndexOf(':') + 1, line.lastIndexOf('/')));
		return a;
	}

	/**
	 * The child JVM of launch: assembles the parts, prints the factory's URL, and ends when its
	 * standard input closes.
	 */
	public static void main(String[] args) throws Exception {
		System.out.println(assemble(args[0], Integer.parseInt(args[1]), args[2], new File(args[3])).url);
		while (System.in.read() != -1)
			;
		System.exit(0);
	}
}
