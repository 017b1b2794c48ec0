package com.valneno.clientcomms.server;

import com.valneno.Kernel;
import com.valneno.accounting.AgencyReporter;
import com.valneno.archive.ArchiveManager;
import com.valneno.build.BuildManager;
import com.valneno.clientcomms.common.CommsException;
import com.valneno.clientcomms.common.ServerSession;
import com.valneno.clientcomms.common.ServerSessionFactory;
import com.valneno.common.ValnenoException;
import com.valneno.common.LicenseKeyException;
import com.valneno.common.User;
import com.valneno.database.DatabaseResource;
import com.valneno.listener.AgentCommander;
import com.valneno.logging.LogController;
import com.valneno.logging.LogMessage;
import com.valneno.messaging.MessagingProvider;
import com.valneno.resource.ResourcePool;

import java.io.IOException;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Calendar;
import java.util.Date;

/**
 * The RMI server object that clients connect to in order to log in.
 * It creates the RMI registry, binds itself into it under
 * <code>FACTORY_NAME</code>, authenticates users and hands out
 * the matching session objects.
 *
 * @see ServerSessionFactory
 * @see ServerSessionFactoryImpl_Skel
 * @see ServerSessionFactoryImpl_Stub
 */
public class ServerSessionFactoryImpl extends UnicastRemoteObject implements ServerSessionFactory
{
	private Kernel kernel;

	private MessagingProvider msgProvider;

	/** The name this factory is bound under in the RMI registry */
	public static final String FACTORY_NAME = "SERVER-SESSION-FACTORY";

	/** The default port to use for the Client Server */
	public static final int FACTORY_PORT = 9999;

	private Registry myReg;

	/** The pool of databse connections */
	private ResourcePool dbPool;

	/** The system log */
	private LogController logger;

	/** The administrator username */
	private String adminUsername;

	/** The administrator password */
	private String adminPassword;

	private AgentCommander cmdr;
	private BuildManager bldManager;
	private ArchiveManager _archiveManager;
	/**
	 * These defaults are always overwritten by the constructor arguments.
	 */
	private short readLogLevel = 3;
	private short writeLogLevel = 2;
	private int _iLockoutCount;
	private String _strClickthruURL;
	private String _strDocBaseURL;
	private long _lMaxDistributionSize;
	private long _lMaxGroups;
	private long _lMaxLoginAttempts;
	private AgencyReporter _agencyReporter;

	/**
	 * Starts up the client listener: installs the RMI socket factory,
	 * creates the RMI registry on the given port and binds this factory
	 * into it.
	 *
	 * @param port the port on which to listen
	 * @param rmiAddress the address to listen on, or null for the default
	 * @param kernel the scheduler kernel
	 * @param dbPool the pool of connections to the database to use
	 */
	public ServerSessionFactoryImpl(int port,
					InetAddress rmiAddress,
					Kernel kernel,
					MessagingProvider msgProvider,
					ResourcePool dbPool,
					LogController logger,
					AgentCommander cmdr,
					BuildManager bldManager,
					ArchiveManager archiveManager,
					String adminUsername,
					String adminPassword,
					short readLogLevel,
					short writeLogLevel,
					int iLockoutCount,
					String strClickthruURL,
					String strDocBaseURL,
					long lMaxDistributionSize,
					long lMaxGroups,
					long lMaxLoginAttempts,
					AgencyReporter agencyReporter)
		throws RemoteException
	{
		super();

		_iLockoutCount = iLockoutCount;
		this.msgProvider = msgProvider;
		this.readLogLevel = readLogLevel;
		this.writeLogLevel = writeLogLevel;

		_strClickthruURL = strClickthruURL;
		_strDocBaseURL = strDocBaseURL;
		_lMaxDistributionSize = lMaxDistributionSize;
                _lMaxGroups = lMaxGroups;
		_lMaxLoginAttempts = lMaxLoginAttempts;
		_agencyReporter = agencyReporter;

		try
		{
			
			if (rmiAddress==null)
			{
				// The RMI socket factory is JVM-wide and can be set only once. A second call
				// throws SocketException, which is logged below, and startup goes on with the
				// factory already installed.
				RMISocketFactory.setSocketFactory(new KnownPortSocketFactory(port));
			}
			else
			{
				RMISocketFactory.setSocketFactory(new KnownPortSocketFactory(port,50,rmiAddress));
			}	
		}
		catch (IOException ioe)
		{
			// This logger is the constructor argument, because the field is only assigned further
			// down.
			logger.log(LogMessage.CRITICAL,
				"Unable to override socket factory",
				"COMMS",
				ioe);
		}

		logger
			.log(LogMessage.NOTIFY,
				"Starting Client Listener on port " + port,
				"COMMS");

		// register the server with the registry so that clients can connect to it
		logger.log(LogMessage.VERBOSE,
			"Creating RMI registry",
			"COMMS");

		// Throws RemoteException and aborts construction if no registry can be created on this
		// port, for example when the port is in use.
		myReg = LocateRegistry.createRegistry(port);

		logger.log(LogMessage.VERBOSE,
			"Binding to RMI registry",
			"COMMS");

		// rebind replaces any object already bound under this name instead of failing.
		myReg.rebind(FACTORY_NAME,this);

		this.kernel = kernel;
		this.dbPool = dbPool;
		this.logger = logger;
		this.cmdr = cmdr;
		this.bldManager = bldManager;
		_archiveManager = archiveManager;
		this.adminUsername = adminUsername;
		this.adminPassword = adminPassword;

		logger.log(LogMessage.NOTIFY,
			"Client Listener startup complete",
			"COMMS");
	}

	/**
	 * Does nothing; the RMI server is not stopped here.
	 */
	public void shutdown()
    {
    }

	/**
	 * Used to login a new client. If the user credentials are successfully
	 * authenticated, a new session object is created for them.
	 *
	 * @param username the client's username
	 * @param password the user's password
	 * @param strClientVersion the version string sent by the client
	 * @return a <code>ServerSession</code> object to use to communicate
	 *         all of our needs to authorized users
	 * @throws ValnenoException if the client version is wrong, the licensed
	 *         group count is exceeded or authentication fails
	 * @throws RemoteException if there are network problems
	 */
	public ServerSession login(String username, String password, String strClientVersion)
		throws RemoteException, ValnenoException
	{
		// The version check comes first, so an obsolete client gets error 6002 before its
		// credentials are looked at or a pooled connection is taken. Case is ignored.
		if(!strClientVersion.equalsIgnoreCase("CURR_REV_8"))
		{
			logger.log(LogMessage.NOTIFY,
				"Obsolete client version : " + strClientVersion + " from user " + username,
				"COMMS");

			throw new CommsException("Invalid Client version", 6002);
		}

		// The administrator is checked against the configured credentials without touching the
		// database. A null configured name or password turns this path off. The admin session has
		// no user and skips the group, expiry and lockout checks below.
		if (adminUsername != null && adminUsername.equals(username) &&
			adminPassword != null && adminPassword.equals(password))
		{
			return new AdminSessionImpl(null,
										dbPool,
										logger,
										kernel,
										_archiveManager,
										cmdr,
										_strClickthruURL,
										_strDocBaseURL,
										_lMaxGroups,
										_lMaxLoginAttempts,
										_agencyReporter);
		}
		DatabaseResource conn = null;
		User u = null;
		try
		{
			// The finally block returns the connection to the pool whether the group check and
			// authentication succeed or throw.
			conn = (DatabaseResource)dbPool.lockResource();

			// A maximum of zero or less means unlimited. Only a count above the maximum fails:
			// with a maximum of 10, 10 groups pass and 11 throw error 1102.
			long iGroupCount = conn.getGroupCount();
			// Check group count against maximum allowed
			if((_lMaxGroups > 0) && (_lMaxGroups < iGroupCount))
				throw new LicenseKeyException("Maximum licensed groups (" + _lMaxGroups + ") reached",1102);

			u = conn.authenticateUser(username,
				password,
				_iLockoutCount);

			// Reached only when the group check and authenticateUser both complete without
			// throwing.
			conn.commit();
		}
		finally
		{
			dbPool.freeResource(conn);
		}
		// The checks run as expiry, then lockout, then missing user, so an account that is both
		// expired and locked out reports 6003.
		if (u!=null && u.getExpiration()!=null)
		{
			Calendar today = Calendar.getInstance();
			today.setTime(new Date());
			if (u.getExpiration().before(today))
			{
				logger.log(LogMessage.NOTIFY,
					"Expired user: "+username,
					"COMMS");

				throw new CommsException("Group privileges expired",6003);
			}
		}
		// A lockout count of 0 turns this check off. Otherwise a user at or above the limit is
		// refused with 6004: with a limit of 3, a count of 3 is refused.
		if(_iLockoutCount != 0 && u != null && u.getFailedLoginCount() >= _iLockoutCount)
		{
			logger.log(LogMessage.NOTIFY,
				"Denying access to locked out user: "+username,
				"COMMS");

			throw new CommsException
			(
				"Maximum incorrect login attempts exceeded. " + "Contact your adminstrator to regain system access.",
				6004
			);
		}

		if (u == null)
		{
			logger.log(LogMessage.NOTIFY,
				"Unauthorized login: "+username,
				"COMMS");

			throw new CommsException("User authorization failed",6000);

		}
		else
		{
			// Managers and other users get different session classes built from the same
			// arguments. The log levels are applied after construction.
			if(u.isManager() == true)
			{
				ManagerSessionImpl us = new ManagerSessionImpl(u,
																dbPool,
																logger,
																cmdr,
																bldManager,
																msgProvider,
																_strClickthruURL,
																_strDocBaseURL,
																_lMaxDistributionSize);

				us.setReadLogLevel(readLogLevel);

				us.setWriteLogLevel(writeLogLevel);

				return us;
			}
			else
			{
				UserSessionImpl us = new UserSessionImpl(u,
															dbPool,
															logger,
															cmdr,
															bldManager,
															msgProvider,
															_strClickthruURL,
															_strDocBaseURL,
															_lMaxDistributionSize);

				us.setReadLogLevel(readLogLevel);

				us.setWriteLogLevel(writeLogLevel);

				return us;
			}
		}
	}

	/**
	 * Lists every session in the JVM-wide table kept by ServerSessionImpl.
	 */
	public ServerSession[] getCurrentLogins()
	{
		return ServerSessionImpl.getCurrentLogins();
	}

	/**
	 * Checks a username and password without opening a session.
	 *
	 * @param strUsername the user's name
	 * @param strPassword the user's password
	 * @return the authenticated user
	 * @throws ValnenoException if validation fails or the user has expired
	 */
	public User validateUser(String strUsername, String strPassword)
		throws RemoteException, ValnenoException
	{
        // Follows the same authentication and expiry rules as login, but has no version,
        // group-count or lockout-count check and creates no session.
        DatabaseResource conn = null;
        User u = null;
		try
		{
			conn = (DatabaseResource)dbPool.lockResource();

			u = conn.authenticateUser(strUsername,
				strPassword,
				_iLockoutCount);

			conn.commit();
		}
		finally
		{
			dbPool.freeResource(conn);
		}

		if (u!=null && u.getExpiration()!=null)
		{
			Calendar today = Calendar.getInstance();
			today.setTime(new Date());
			if (u.getExpiration().before(today))
			{
				logger.log(LogMessage.NOTIFY,
					"Expired user: "+strUsername,
					"COMMS");

				throw new CommsException("Group privileges expired",6003);
			}
		}

		if (u == null)
		{
			logger.log(LogMessage.NOTIFY,
				"Validation failed: "+strUsername,
				"COMMS");

			throw new CommsException("User validation failed",6000);
		}
		else
		{
			return u;
		}
	}
}
