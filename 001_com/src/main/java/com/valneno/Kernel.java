/*
 * Boots a server process from an INI-style configuration. main picks the file path and stores it
 * in a static field; the constructor then reads every setting with defaults, connects messaging,
 * starts logging, validates the license key, builds the database pool by reflection and starts the
 * workers on named daemon threads. Configuration flows one way: from ini values into fields, and
 * then into the constructors of the workers. All the workers share one log controller, one
 * messaging provider and one database pool. Each constructor step uses objects made by earlier
 * steps, so their order matters. shutdown later tears the workers down and ends the JVM.
 */
package com.valneno;

import com.valneno.accounting.AgencyReporter;
import com.valneno.archive.ArchiveManager;
import com.valneno.build.BuildManager;
import com.valneno.clientcomms.server.ServerSessionFactoryImpl;
import com.valneno.common.ValnenoException;
import com.valneno.common.LicenseKeyException;
import com.valneno.listener.AgentCommander;
import com.valneno.listener.ClickthruProcessor;
import com.valneno.listener.ContentProcessor;
import com.valneno.listener.OutcomeProcessor;
import com.valneno.listener.SuccessProcessor;
import com.valneno.logging.LogController;
import com.valneno.logging.LogMessage;
import com.valneno.messaging.MessagingProvider;
import com.valneno.messaging.SwiftMQController;
import com.valneno.resource.ResourcePool;
import com.valneno.util.Crypt;
import com.valneno.util.IniFile;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.StringTokenizer;

import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

public class Kernel {

	private static final String DEFAULT_QUEUE_FACTORY = "primaryqcf";
	private static final String DEFAULT_QUEUE_PASSWORD = "password";
	private static final String DEFAULT_TOPIC_FACTORY = "primarytcf";
	private static final String DEFAULT_TOPIC_PASSWORD = "password";
	/**
	 * The default port comes from the messaging controller class and is evaluated once, when
	 * Kernel is loaded.
	 */
	private static final int DEFAULT_MESSAGING_PORT = SwiftMQController.getDefaultPort();
	private static final int DEFAULT_LOCKOUT_COUNT = 3;
	private static final String DEFAULT_MESSAGING_ROUTER_NAME = "valneno";

	private static final int DEFAULT_DATABASE_CXNS = 5;
	private static final int DEFAULT_MAX_BUILD_THREADS = 16;
	private static final int DEFAULT_BUILD_RUN_INTERVAL = 30000;
	/**
	 * Both path defaults are the JVM working directory as read at class load, so changing user.dir
	 * later does not affect them.
	 */
	private static final String DEFAULT_ACCT_PATH = System.getProperty("user.dir");
	private static final String DEFAULT_ADMIN_USERNAME = "admin";
	private static final String DEFAULT_ADMIN_PASSWORD = "password";
	private static final int DEFAULT_KERNEL_USER_PORT = 8118;
	private static final long DEFAULT_SUCCESS_WAIT = 15000;
	private static final int DEFAULT_CACHED_SUCCESS_MESSAGES = 100;
	private static final long DEFAULT_DS_EXPIRATION = 60000;
	private static final int DEFAULT_BUILD_FETCH_SIZE = 100;
	private static final String DEFAULT_ARCHIVE_PATH = System.getProperty("user.dir");
	private static final long DEFAULT_ARCHIVE_INTERVAL = 60000;
	private static final String DEFAULT_ACCTG_URL = "http://accounting.vendor.example/servlet/AgencyAccountingServlet";
	private static boolean DEFAULT_ACCTG_SUBMIT = false;
	/**
	 * Only main sets this, before constructing a Kernel; the constructor and initializeLog read
	 * it, so it must be non-null before construction.
	 */
	private static IniFile _iniFile = null;

	private MessagingProvider _msgProvider;

	private LogController _logController;
	private ClickthruProcessor _clickthruProcessor;
	private ContentProcessor _contentProcessor;
	private OutcomeProcessor _outcomeProcessor;
	private SuccessProcessor _successProcessor;
	private ResourcePool _dbPool;
	private BuildManager _buildManager;
	private AgentCommander _agentCommander;
	private ArchiveManager _archiveManager;
	private ServerSessionFactoryImpl _sessionFactory;
	private QueueSender _loggingQueueSender;
	private QueueSession _loggingQueueSession;

	/**
	 * The thread handles are kept so shutdown can stop each worker; the archive thread object is
	 * created even when it is never started.
	 */
	private Thread archive_t;
	private Thread cmdr_t;
	private Thread buildman_t;
	private Thread success_t;
	private Thread outcome_t;
	private Thread log_t;

	//------------------------------------
	//  SYSTEM PARAMETERS
	//------------------------------------
	private int sysKernelUserPort = DEFAULT_KERNEL_USER_PORT;
	private java.net.InetAddress bindHost;

	private int sysMaxDatabaseCxns;

	public int _iSQLPort;

	public String _strDatabaseClass;
	public String _strDBServer;
	public String _strDBUsername;
	public String _strDBPassword;
	public String _strClickthruURL;
	private String _strDocBaseURL;

	private int sysMaxBuilderThreads;
	private long sysBuildRunInterval;
	private int sysFetchSize;

	private java.net.InetAddress sysMessagingHost;
	private int sysMessagingPort;
	private String sysQueueFactory;
	private String sysTopicFactory;
	private String sysQueuePassword;
	private String sysTopicPassword;

	private String sysAccountingPath;
	private String sysAccountingURL;

	/**
	 * Read from the Messaging volatile.mode entry and handed only to the BuildManager.
	 */
	private boolean _bVolatileMode = false;
	private String sysMessagingRouterName;
	private String sysAdminUsername;
	private String sysAdminPassword;
	private int _iLockoutCount;

	/**
	 * certifyKey fills these from the license key, where zero is logged as unlimited; they are
	 * then passed to the session factory.
	 */
	private long _lMaxLicensedDistSize;
	private long _lMaxLicensedGroups;
	private String licenseKey;

	private long _lMaxSuccessWait;
	private int _iMaxCachedSuccessMessages;

	/**
	 * The client log levels default to 3 and 2 and change only when a parseable Client
	 * read.log.level or write.log.level is present.
	 */
	private short userReadLogLevel = 3;
	private short userWriteLogLevel = 2;

	private long _lDataSourceExpiration;

	private boolean _bSubmitReports = false;

	private long _lArchiveInterval;
	private String _strArchivePath;
	/** 
	 * Constructor.
	 */
	public Kernel () throws ValnenoException, java.net.UnknownHostException, java.rmi.RemoteException {
                System.out.println("KERNEL: Loading System Parameters");
		// Settings must load first, because every later step reads the fields filled here; loading
		// throws if clickthru.url, doc.base.url or license.key is missing.
		initializeSystemParams (_iniFile);
                System.out.println("KERNEL: Initializing Messaging");
                System.out.println("KERNEL: ----------------------------------------");
                System.out.println("KERNEL: -- Powered by SwiftMQ(tm)               ");
                System.out.println("KERNEL: -- Providing guaranteed delivery service");
                System.out.println("KERNEL: ----------------------------------------");

		// Messaging comes before logging because LogController takes the messaging provider, and
		// logging must exist before certifyKey and the database step, which both log through it.
		initializeMessaging ();

                System.out.println("KERNEL: Initializing LogController");
		initializeLog ();

		_logController.log (new LogMessage (LogMessage.NOTIFY, "Validating License Key", "KERNEL"));
		// A failing key aborts construction here, before the database or any worker thread exists;
		// this step also fills the licensed limits later given to the session factory.
		certifyKey ();
		_logController.log (new LogMessage (LogMessage.NOTIFY, "License key OK", "KERNEL"));

		_logController.log (new LogMessage (LogMessage.NOTIFY, "Initializing internal database", "KERNEL"));
		// Every processor and manager below shares the pool built here, so this step must precede
		// them.
		initializeInternalDatabase ();
		_logController.log(new LogMessage (LogMessage.NOTIFY, "Queue Logging Enabled", "KERNEL"));

		_logController.log (new LogMessage (LogMessage.NOTIFY, "Initializing Clickthru Processor", "KERNEL"));
		// The clickthru and content processors are only constructed; this class starts no thread
		// for them.
		_clickthruProcessor = new ClickthruProcessor (_logController, _msgProvider, _dbPool, _lDataSourceExpiration);

		_logController.log (new LogMessage (LogMessage.NOTIFY, "Initializing Content Processor", "KERNEL"));
		_contentProcessor = new ContentProcessor (_logController, _msgProvider, _dbPool, _strClickthruURL);

		_logController.log (new LogMessage (LogMessage.NOTIFY, "Initializing Outcome Processor", "KERNEL"));
		_outcomeProcessor = new OutcomeProcessor (_logController, _dbPool, _msgProvider, sysAccountingPath, _lDataSourceExpiration);
		// Each threaded worker is a daemon, so these threads alone do not keep the JVM running.
		outcome_t = new Thread (_outcomeProcessor);
		outcome_t.setName ("OutcomeProcessor");
		outcome_t.setDaemon (true);
		outcome_t.start ();

		_logController.log (new LogMessage (LogMessage.NOTIFY, "Initializing Success Processor", "KERNEL"));
		_successProcessor = new SuccessProcessor (_logController, _dbPool, _msgProvider, sysAccountingPath, _iMaxCachedSuccessMessages, _lMaxSuccessWait);
		success_t = new Thread (_successProcessor);
		success_t.setName ("SuccessProcessor");
		success_t.setDaemon (true);
		success_t.start ();

		_logController.log (new LogMessage (LogMessage.NOTIFY, "Initializing Build Manager", "KERNEL"));
		// The build manager receives the thread cap, the run interval (default 30000), the
		// volatile flag and the fetch size from the settings.
		_buildManager = new BuildManager (_logController, _dbPool, _msgProvider, sysMaxBuilderThreads, sysBuildRunInterval, _bVolatileMode, sysFetchSize);
		buildman_t = new Thread (_buildManager);
		buildman_t.setName ("BuildManager");
		buildman_t.setDaemon (true);
		buildman_t.start ();

		_logController.log (new LogMessage (LogMessage.NOTIFY, "Initializing Agent Commander", "KERNEL"));
		_agentCommander = new AgentCommander (_logController, _dbPool, _msgProvider);
		cmdr_t = new Thread (_agentCommander);
		cmdr_t.setName ("AgentCommander");
		cmdr_t.setDaemon (true);
		cmdr_t.start ();

		_logController.log (new LogMessage (LogMessage.NOTIFY, "Initializing Archive Manager", "KERNEL"));
		_archiveManager = new ArchiveManager (_dbPool, _strArchivePath, _logController, _lArchiveInterval);
		archive_t = new Thread (_archiveManager);
		archive_t.setName ("ArchiveManager");
		// An interval of zero or less turns auto-archiving off: the manager is still built and
		// given to the session factory, but its thread never starts.
		if (_lArchiveInterval > 0)
		{
			archive_t.setDaemon (true);
			archive_t.start ();
			_logController.log (new LogMessage (LogMessage.NOTIFY, "Auto-archive and purge enabled", "KERNEL"));
		}
		else
		{
			_logController.log (new LogMessage (LogMessage.NOTIFY, "Auto-archive and purge disabled", "KERNEL"));
		}

		_logController.log (new LogMessage (LogMessage.NOTIFY, "Initializing Agency Reporting", "KERNEL"));
		// If the AgencyReporter constructor throws IOException, reporter stays null, startup
		// continues and the session factory receives null. The reporter thread is started from the
		// constructing thread without setDaemon, so it inherits that thread's daemon status.
		AgencyReporter reporter = null;
		try
		{
			reporter = new AgencyReporter (sysAccountingURL, sysAccountingPath, licenseKey, _bSubmitReports, _logController);
			new Thread (reporter).start ();
		}
		catch (IOException ioe)
		{
			_logController.log (new LogMessage (LogMessage.ERROR, "Unable to activate AgencyReporter - " + ioe.getMessage(), "KERNEL"));
		}
		
		_logController.log (new LogMessage (LogMessage.NOTIFY, "Initializing Session Factory", "KERNEL"));
		// The session factory receives the Kernel itself and every shared object, so it is built
		// last, after all of them exist.
		_sessionFactory = new ServerSessionFactoryImpl (sysKernelUserPort, bindHost,
				this,
				_msgProvider,
				_dbPool,
				_logController,
				_agentCommander,
				_buildManager, 
				_archiveManager,
				sysAdminUsername, 
				sysAdminPassword, 
				userReadLogLevel, 
				userWriteLogLevel, 
				_iLockoutCount,
				_strClickthruURL,
				_strDocBaseURL,
				_lMaxLicensedDistSize,
				_lMaxLicensedGroups,
				_iLockoutCount,
				reporter);

		_logController.log (new LogMessage (LogMessage.NOTIFY, "Kernel initialization complete.", "KERNEL"));
	}

	/**
	 * Each numeric setting starts at its default and is replaced only when Integer.parseInt or
	 * Long.parseLong succeeds. Both throw NumberFormatException for a null or non-numeric string,
	 * so an absent or malformed entry silently keeps the default. Most string settings are
	 * replaced only when the entry is non-null and non-empty.
	 */
	private void initializeSystemParams (IniFile ini) throws java.net.UnknownHostException, ValnenoException {
		_iLockoutCount = DEFAULT_LOCKOUT_COUNT;
		try
		{
			// Example: max.login.attempts=5 gives 5, while "five" or a missing entry leaves 3.
			_iLockoutCount = Integer.parseInt (ini.getValue ("Security", "max.login.attempts"));
		}
		catch (NumberFormatException nfe)
		{}
		
		sysMaxDatabaseCxns = DEFAULT_DATABASE_CXNS;

		try
		{
			sysMaxDatabaseCxns = Integer.parseInt (ini.getValue ("Database", "max.connections"));
		}
		catch (NumberFormatException nfe)
		{

		}

		// The database server, username and password are taken as they are, null included, and
		// reach the pool constructor unchanged.
		_strDBServer = ini.getValue ("Database", "db.server");
		_strDBUsername = ini.getValue ("Database", "db.username");
		_strDBPassword = ini.getValue ("Database", "db.password");

		sysMaxBuilderThreads = DEFAULT_MAX_BUILD_THREADS;

		try
		{
			sysMaxBuilderThreads = Integer.parseInt(ini.getValue("Build", "max.threads"));
		}
		catch (NumberFormatException nfe)
		{

		}

		sysBuildRunInterval = DEFAULT_BUILD_RUN_INTERVAL;

		try
		{
			sysBuildRunInterval = Long.parseLong(ini.getValue("Build", "run.interval"));
		}
		catch (NumberFormatException nfe)
		{

		}

		sysFetchSize = DEFAULT_BUILD_FETCH_SIZE;

		try
		{
			sysFetchSize = Integer.parseInt (ini.getValue ("Build", "fetch.size"));
		}
		catch (NumberFormatException nfe)
		{

		}

		sysQueueFactory = DEFAULT_QUEUE_FACTORY;
		sysQueuePassword = DEFAULT_QUEUE_PASSWORD;
		sysTopicFactory = DEFAULT_TOPIC_FACTORY;
		sysTopicPassword = DEFAULT_TOPIC_PASSWORD;

		// Each of the four messaging credentials keeps its default unless its entry is non-null
		// and non-empty.
		if (ini.getValue("Messaging", "queue.factory") != null &&
			!ini.getValue("Messaging", "queue.factory").equals(""))
		{
			sysQueueFactory = ini.getValue("Messaging", "queue.factory");
		}

		if (ini.getValue("Messaging", "queue.password") != null &&
			!ini.getValue("Messaging", "queue.password").equals(""))
		{
			sysQueuePassword = ini.getValue("Messaging", "queue.password");
		}

		if (ini.getValue("Messaging", "topic.factory") != null &&
			!ini.getValue("Messaging", "topic.factory").equals(""))
		{
			sysTopicFactory = ini.getValue("Messaging", "topic.factory");
		}

		if (ini.getValue("Messaging", "topic.password") != null &&
			!ini.getValue("Messaging", "topic.password").equals(""))
		{
			sysTopicPassword = ini.getValue("Messaging", "topic.password");
		}

		sysAccountingPath = DEFAULT_ACCT_PATH;

		if (ini.getValue ("Accounting", "accounting.dir") != null &&
			!ini.getValue ("Accounting", "accounting.dir").equalsIgnoreCase (""))
		{
			sysAccountingPath = ini.getValue ("Accounting", "accounting.dir");
		}

		sysAccountingURL = DEFAULT_ACCTG_URL;

		if (ini.getValue ("Accounting", "accounting.url") != null &&
			!ini.getValue ("Accounting", "accounting.url").equalsIgnoreCase (""))
		{
			sysAccountingURL = ini.getValue ("Accounting", "accounting.url");
		}

		// new Boolean(String) yields true only for "true" in any letter case; any other present
		// value gives false, and an absent entry leaves the field false.
		String tmp = ini.getValue ("Accounting", "autosubmit.reports");
		if (tmp != null)
		{
			_bSubmitReports = new Boolean (tmp).booleanValue();
		}



		try
		{
			// The local host is resolved first as the fallback; if that fails, the field stays
			// null and only a configured host can fill it.
			sysMessagingHost = java.net.InetAddress.getLocalHost();
		}
		catch (java.net.UnknownHostException uhe)
		{
			System.out.println ("Unable to resolve localhost via InetAddress.getLocalHost()");
		}

		String str_host = ini.getValue ("Messaging", "messaging.host");

		if (str_host != null && !str_host.equals (""))
		{
			try
			{
				// If the configured host cannot be resolved, the local-host fallback is used;
				// UnknownHostException is rethrown only when both failed, and main then reports it
				// and exits with status 1.
				sysMessagingHost = java.net.InetAddress.getByName (str_host);
			}
			catch (java.net.UnknownHostException uhe)
			{
				System.out.println ("Unable to resolve host " + str_host + "...");
				if (sysMessagingHost != null)
				{
					System.out.println ("Using localhost instead");
				}
				else
				{
					throw uhe;
				}
			}
		}

		sysMessagingPort = DEFAULT_MESSAGING_PORT;

		String str_port = ini.getValue ("Messaging", "messaging.port");

		if (str_port != null && !str_port.equals (""))
		{
			try
			{
				// An unparseable port prints a message and keeps the default.
				sysMessagingPort = Integer.parseInt (str_port);
			}
			catch (NumberFormatException nfe)
			{
				System.out.println ("Messaging port " + str_port + " invalid");
			}
		}

		// The router name has no configuration entry, so it always takes the default.
		sysMessagingRouterName = DEFAULT_MESSAGING_ROUTER_NAME;

		sysAdminUsername = DEFAULT_ADMIN_USERNAME;

		if (ini.getValue ("Security", "admin.username") != null &&
			!ini.getValue ("Security", "admin.username").equalsIgnoreCase (""))
		{
			sysAdminUsername = ini.getValue ("Security", "admin.username");
		}

		sysAdminPassword = DEFAULT_ADMIN_PASSWORD;

		if (ini.getValue ("Security", "admin.password") != null &&
			!ini.getValue ("Security", "admin.password").equalsIgnoreCase (""))
		{
			sysAdminPassword = ini.getValue ("Security", "admin.password");
		}

		try
		{
			// The bind host follows the same scheme as the messaging host: local host first, then
			// Security bind.host, rethrowing only when neither resolves.
			bindHost = java.net.InetAddress.getLocalHost();
		}
		catch (java.net.UnknownHostException uhe)
		{
			System.out.println ("Unable to resolve localhost. Please update your server's network settings then try again");
		}

		str_host = ini.getValue ("Security", "bind.host");

		if (str_host != null && !str_host.equals (""))
		{
			try
			{
				bindHost = java.net.InetAddress.getByName (str_host);
			}
			catch (java.net.UnknownHostException uhe)
			{
				System.out.println ("KERNEL: Unable to resolve host " + str_host + "...");
				if (bindHost != null)
				{
					System.out.println ("KERNEL: Using localhost instead");
				}
				else
				{
					throw uhe;
				}
			}
		}

		System.out.println ("KERNEL: Kernel binding to host " + bindHost);

		str_port = null;
		// Example: bind.port=9000 binds port 9000, while bind.port=abc prints a warning and keeps
		// 8118.
		sysKernelUserPort = DEFAULT_KERNEL_USER_PORT;

		if (ini.getValue ("Security", "bind.port") != null &&
			!ini.getValue ("Security", "bind.port").equalsIgnoreCase (""))
		{
			try
			{
				str_port = ini.getValue ("Security", "bind.port");
				sysKernelUserPort = Integer.parseInt (str_port);
			}
			catch (NumberFormatException nfe)
			{
				System.out.println ("KERNEL: Kernel port " + str_port + " invalid");
			}
		}
		System.out.println ("KERNEL: Kernel binding to port " + sysKernelUserPort);
		
		if (ini.getValue ("Client", "read.log.level") != null &&
			!ini.getValue ("Client", "read.log.level").equalsIgnoreCase (""))
		{
			try
			{
				// The cast to short wraps values outside its range, so 70000 becomes 70000 - 65536
				// = 4464.
				userReadLogLevel = (short) Integer.parseInt (ini.getValue ("Client", "read.log.level"));
			}
			catch (NumberFormatException nfe)
			{
				//leave default
			}
		}

		if (ini.getValue ("Client", "write.log.level") != null &&
			!ini.getValue ("Client", "write.log.level").equalsIgnoreCase (""))
		{
			try
			{
				userWriteLogLevel = (short) Integer.parseInt (ini.getValue ("Client", "write.log.level"));
			}
			catch (NumberFormatException nfe)
			{
				//leave default
			}
		}

		// Unlike the settings above, a missing or bad sql.port leaves the field at its Java
		// default of 0, and any exception is swallowed.
		String s_sql_port = ini.getValue ("Database", "sql.port");
		if (s_sql_port != null)
		{
			try
			{
				_iSQLPort = Integer.parseInt (s_sql_port);
			}
			catch (Exception e) {}
		}

		String s_vm = ini.getValue ("Messaging", "volatile.mode");
		if (s_vm != null)
		{
			_bVolatileMode = new Boolean (s_vm).booleanValue();
		}

		// The cached message count and the commit wait go to the SuccessProcessor; the data source
		// expiration goes to both the clickthru and outcome processors.
		_iMaxCachedSuccessMessages = DEFAULT_CACHED_SUCCESS_MESSAGES;

		try
		{
			_iMaxCachedSuccessMessages = Integer.parseInt (ini.getValue ("Accounting", "cached.success.messages"));
		}
		catch (NumberFormatException nfe)
		{
			//do nothing
		}

		_lMaxSuccessWait = DEFAULT_SUCCESS_WAIT;

		try
		{
			_lMaxSuccessWait = Long.parseLong (ini.getValue ("Accounting", "success.commit.wait"));
		}
		catch (NumberFormatException nfe)
		{
			//do nothing
		}

		_lDataSourceExpiration = DEFAULT_DS_EXPIRATION;

		try
		{
			_lDataSourceExpiration = Long.parseLong (ini.getValue ("Accounting", "datasource.expiration.wait"));
		}
		catch (NumberFormatException nfe)
		{
			//do nothing
		}

		_strDatabaseClass = ini.getValue ("Database", "db.class");
		if (_strDatabaseClass != null &&
			!_strDatabaseClass.equals (""))
		{}

		// The archive path falls back to the working directory when it is absent or empty; an
		// archive.interval of zero or less disables the archive thread in the constructor.
		_strArchivePath = ini.getValue ("Archive", "archive.path");
		if (_strArchivePath == null || _strArchivePath.equals (""))
		{
			_strArchivePath = DEFAULT_ARCHIVE_PATH;
		}

		_lArchiveInterval = DEFAULT_ARCHIVE_INTERVAL;

		try
		{
			_lArchiveInterval = Long.parseLong (ini.getValue ("Archive", "archive.interval"));
		}
		catch (NumberFormatException nfe)
		{
			//do nothing
		}

		_strClickthruURL = ini.getValue ("Clickthru", "clickthru.url");

		_strDocBaseURL = ini.getValue ("Documents", "doc.base.url");
		// Required values are checked only after all other parsing, in the order clickthru URL,
		// document base URL, license key; the first missing one ends the method with code 1010.
		if (_strClickthruURL == null || _strClickthruURL.equals (""))
		{
			throw new ValnenoException ("Required parameter clickthru.url (Section Clickthru) not found", 1010);
		}
		else if (_strDocBaseURL == null || _strDocBaseURL.equals (""))
		{
			throw new ValnenoException ("Required parameter document.base.url (Section Documents) not found", 1010);
		}

		licenseKey = ini.getValue("Security", "license.key");

		if (licenseKey == null || licenseKey.equals(""))
			throw new ValnenoException ("Required parameter licenseKey (Section Security) not found", 1010);
	}

	/**
	 * Builds the messaging controller from the host, port, router name and credentials gathered
	 * earlier, so it must run after initializeSystemParams.
	 */
	private void initializeMessaging () throws com.valneno.messaging.MessagingProviderException {
		SwiftMQController controller = new SwiftMQController
								(
								sysMessagingHost,
								sysMessagingPort,
								sysMessagingRouterName,
								sysQueueFactory,
								sysQueuePassword,
								sysTopicFactory,
								sysTopicPassword
								);
		_msgProvider = new MessagingProvider (controller);
	}

	/**
	 * Optionally logs a critical message, pauses 250 ms, then closes the pool, logging and
	 * messaging before stopping each worker thread. It then shuts the session factory and calls
	 * System.exit(0), so it never returns normally and the exit status is 0 whether or not it ran
	 * silently.
	 */
	public void shutdown (boolean bSilent) {

		if (!bSilent)
		{
			_logController.log (new LogMessage (LogMessage.CRITICAL, "Kernel shutting down.", "KERNEL"));
		}

		try
		{
			Thread.sleep(250);
		}
		catch (InterruptedException e) {}

		try
		{
			// A failure to close the pool is ignored, so the rest of the teardown still runs.
			if (_dbPool != null)
				_dbPool.close();
		}
		catch (com.valneno.resource.ResourceException re) {}

		if (_logController != null)
			_logController.shutdown();

		log_t.stop();

		if (_msgProvider != null)
		{
			_msgProvider.close();
		}

		//---------------------------------------------
		//  Shut down build thread management
		//---------------------------------------------
		_buildManager.die();
		// For each worker, die() is called on the object before its thread is stopped; the build
		// thread is also interrupted, which wakes it from any sleep or wait.
		buildman_t.interrupt();
		buildman_t.stop();

		//---------------------------------------------
		//  Shut down archive thread management
		//---------------------------------------------
		_archiveManager.die();
		archive_t.stop();

		//---------------------------------------------
		//  Shut down agent commander thread
		//---------------------------------
		cmdr_t.stop();

		//---------------------------------------------
		//  Shut down success processor
		//---------------------------------------------
		_successProcessor.die();
		success_t.stop();

		//---------------------------------------------
		//  Shut down outcome processor
		//---------------------------------------------
		_outcomeProcessor.die();
		outcome_t.stop();

		_sessionFactory.shutdown();

		System.exit (0);
	}

	/**
	 * Delegates to the build manager, which exists only once construction has completed.
	 */
	public int getCurrentBuildThreadCount () {
		return _buildManager.getCurrentBuildThreadCount();
	}

	/**
	 * Starts the log controller on a daemon thread, then opens a non-transacted, auto-acknowledge
	 * queue session with a sender on LOGGING_QUEUE. Any failure in that second part is only
	 * printed, leaving the sender and session fields null, and construction continues.
	 */
	private void initializeLog()
		throws com.valneno.logging.LogException
	{
		_logController =
			new LogController
					(
					_iniFile,
					_msgProvider
					);

		log_t = new Thread (_logController);
		log_t.setDaemon (true);
		log_t.start ();

		try
		{
			QueueSession qs = _msgProvider.getQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			_loggingQueueSender = qs.createSender (_msgProvider.getQueue ("LOGGING_QUEUE"));
			_loggingQueueSession = qs;
		}
		catch (Throwable t)
		{
			t.printStackTrace ();
		}
	}

	/**
	 * With no argument, the configuration is ackernel.cfg in the working directory; -? or -h
	 * prints usage and exits 0, and any other first argument is taken as the file path. Startup
	 * failures print their stack traces and exit with status 1; a RemoteException lands in the
	 * IOException branch because it extends IOException.
	 */
	public static void main (String []args) 
	{
		Kernel k = null;
		try
		{
			if (args.length < 1)
				_iniFile = new IniFile (System.getProperty ("user.dir") + "/ackernel.cfg");
			else if (args[0].equals ("-?") || args[0].equals ("-h"))
			{
				printUsage();
				System.exit (0);
			}
			else
				_iniFile = new IniFile (args[0]);

			k = new Kernel();
			
		}
		catch (ValnenoException a)
		{
			a.printStackTrace (System.err);

			// A ValnenoException may wrap a cause, and that cause's trace is printed separately.
			if (a.hasThrowable())
				a.getThrowable().printStackTrace (System.err);

			if (k != null) 
				k.shutdown (false);

			System.exit (1);
		}
		catch (java.net.UnknownHostException uhe)
		{
			uhe.printStackTrace (System.err);
			System.exit (1);
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace (System.err);
			if (k != null)
				k.shutdown (false);
			System.exit (1);
		}
	}

	private static void printUsage () {
		System.out.println ("java com.valneno.Kernel [config file]");
		System.out.println ("                         -? Displays this screen");
		System.out.println ("                         -h Displays this screen");
	}

	/**
	 * Loads the class named by Database db.class and calls its public constructor taking
	 * (LogController, Integer, Integer, String, String, String), passing the logger, max
	 * connections, SQL port, server, username and password. The instance must be a ResourcePool.
	 * Any failure, such as a null class name, a missing constructor or a throwing constructor,
	 * becomes ValnenoException code 1011 with the cause attached.
	 */
	private void initializeInternalDatabase ()
		throws ValnenoException
	{
		try
		{
			_logController.log (new LogMessage (LogMessage.NOTIFY, "Initializing repository - " + _strDatabaseClass, "KERNEL"));
			Class database = Class.forName(_strDatabaseClass);
			Constructor c = database.getConstructor (new Class [] { Class.forName ("com.valneno.logging.LogController"), Integer.class, Integer.class, String.class, String.class, String.class });
			_dbPool = (ResourcePool) c.newInstance (new Object [] { _logController, new Integer (sysMaxDatabaseCxns), new Integer (_iSQLPort), _strDBServer, _strDBUsername, _strDBPassword });
		}
		catch (Exception e)
		{
			throw new ValnenoException ("Unable to initialize Valneno internal database", 1011, e);
		}
	}

	/**
	 * Checks the configured license key and sets the licensed limits. Everything from the last
	 * colon of the decoded text onward is dropped, and the rest must split on colons into expiry,
	 * distribution size, host and group count; for example, "E:D:H:G:X" yields the tokens E, D, H
	 * and G. Code 1100 marks invalid, corrupt, old-style or wrong-host keys, and code 1101 marks
	 * expiry.
	 */
	private void certifyKey ()
		 throws LicenseKeyException
	{
		Object o = null;

		String key = null;

		try
		{
			key = Crypt.decode (licenseKey);
			// A decoded value with no colon makes lastIndexOf return -1, so substring throws and
			// the key is reported as invalid.
			key = key.substring (0, key.lastIndexOf (":"));
		}
		catch (Throwable t)
		{
			throw new LicenseKeyException ("Invalid license key found", 1100, t);
		}

		try
		{
			StringTokenizer st = new StringTokenizer (key, ":");

			// Fewer than three tokens makes nextToken throw NoSuchElementException, which is
			// reported below as a corrupt key; exactly three tokens is rejected as an old-style
			// key.
			String strExpires = st.nextToken();
			String strDistSize = st.nextToken();
			String strHost = st.nextToken();
			String strDeploymentModel = "0";
			if (st.hasMoreTokens())
			{
				strDeploymentModel = st.nextToken();
			}
			else
			{
				throw new LicenseKeyException ("Old style key found. Contact Examplesoft for a new key", 1100);
			}

			// The host token must resolve to the same address as this machine's local host, so a
			// key works only on the host it names.
			java.net.InetAddress actual = java.net.InetAddress.getLocalHost();
			java.net.InetAddress encoded = java.net.InetAddress.getByName (strHost);

			if (!encoded.equals (actual))
			{
				throw new LicenseKeyException ("Invalid key found. This key is for " + strHost + ", but this machine is " + actual, 1100);
			}

			_lMaxLicensedDistSize = Long.parseLong (strDistSize);
			_lMaxLicensedGroups = Long.parseLong (strDeploymentModel);

			// Zero in either limit is treated as unlimited. The limits are stored before the
			// expiry test, but an expired key still aborts startup.
			if (_lMaxLicensedDistSize == 0)
			{
				_logController.log (new LogMessage (LogMessage.NOTIFY, "Distribution size is unlimited", "KERNEL"));
			}
			else
			{
				_logController.log (new LogMessage (LogMessage.NOTIFY, "Distribution size = " + _lMaxLicensedDistSize, "KERNEL"));
			}

			if (_lMaxLicensedGroups == 0)
			{
				_logController.log (new LogMessage (LogMessage.NOTIFY, "Group count is unlimited", "KERNEL"));
			}
			else
			{
				_logController.log (new LogMessage (LogMessage.NOTIFY, "Maximum group count = " + _lMaxLicensedGroups, "KERNEL"));
			}

			// The expiry is milliseconds since the epoch, as Date uses it; 0 means the key never
			// expires, and any other value is compared against the current clock.
			long expires = Long.parseLong (strExpires);

			if (expires != 0)
			{
				Date dtExpires = new Date (expires);

				Date current = new Date();

				if (current.after (dtExpires))
				{
					throw new LicenseKeyException ("This key expired on " + dtExpires, 1101);
				}
			}
		}
		catch (LicenseKeyException lke)
		{
			throw lke;
		}
		catch (Throwable t)
		{
			throw new LicenseKeyException ("Corrupt license key found", 1100, t);
		}
	}
}
