package com.valneno.clientcomms.server;

import com.valneno.Version;
import com.valneno.clientcomms.common.ServerSession;
import com.valneno.common.User;
import com.valneno.logging.LogController;
import com.valneno.logging.LogMessage;
import com.valneno.resource.ResourcePool;

import java.rmi.RemoteException;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * A remote session held by one logged in client.
 */
public class ServerSessionImpl extends UnicastRemoteObject implements ServerSession,Unreferenced
{
	/** All live sessions, keyed by their hash code */
	protected static Hashtable currentlyLoggedIn = new Hashtable();

	/** The user currently interacting with the server */
	User currentUser;

	/** The pool of database connections to utilize */
	protected ResourcePool dbPool;

	/** The system-wide log file */
	protected LogController logger;

	/**
	 * Whether the user is currently logged out.
	 */
	private boolean loggedOut = false;

	protected String _strClickthruURL;

	private String _strDocBaseURL;

	/**
	 * Creates a new session for a client and registers it in the list of
	 * current logins.
	 *
	 * @param u the user owning this session, or null for the administrator
	 * @param dbPool the pool of database connections to utilize
	 * @param logger the system-wide log
	 */
	public ServerSessionImpl(User u,
		ResourcePool dbPool,
		LogController logger,
		String strClickthruURL,
		String strDocBaseURL)
		throws RemoteException
	{
		super();

		// Keyed by the boxed hash code. logout removes the entry with the same key.
		currentlyLoggedIn.put(new Integer(this.hashCode()), this);

		this.currentUser = u;

		this.dbPool = dbPool;

		this.logger = logger;

		_strClickthruURL = strClickthruURL;
		_strDocBaseURL = strDocBaseURL;

		// log that we are up and running
		log(LogMessage.NOTIFY," logged in.");
	}

	/**
	 * Writes a message into the system log that is associated with this user.
	 * This method is to be used by clients during functioning to write any
	 * needed information into the system log. There should not be a trend of
	 * using this to log all client behavior.
	 *
	 * @param msg the message that we want to put into the system log
	 */
	public void log(String msg)
		throws RemoteException
	{
		log(LogMessage.NOTIFY, msg, null);
	}

	/**
	 * Writes a message into the system log that is associated with this user.
	 * This method is to be used by clients during functioning to write any
	 * needed information into the system log. There should not be a trend of
	 * using this to log all client behavior.
	 *
	 * @param msg the message that we want to put into the system log
	 */
	public void log(String msg, Exception e)
		throws RemoteException
	{
		log(LogMessage.NOTIFY, msg, e);
	}

	/**
	 * Writes a message into the system log at a specific priority.
	 *
	 * @param msg the message that we want to put into the system log
	 * @param priority the priority at which to log the message
	 * @see LogMessage
	 */
	public void log(short priority, String msg)
		throws RemoteException
	{
		log(priority, msg, null);
	}

	/**
	 * Writes a message into the system log at a specific priority.
	 *
	 * @param msg the message that we want to put into the system log
	 * @param priority the priority at which to log the message
	 * @param e the exception which raised the need for this log message
	 * @see LogMessage
	 */
	public void log(short priority, String msg, Exception e)
		throws RemoteException
	{
		String loggedMg = null;

		// A null user means the administrator session. The admin prefix ends with a space and the
		// user prefix does not, and callers here start their messages with a space.
		if (currentUser==null)
		{
			try
			{
				// getClientHost works only inside a remote call. Elsewhere, such as from
				// unreferenced, the host is logged as unknown.
				String host = RemoteServer.getClientHost();
				loggedMg = "[admin@"+host+"] ";
			}
			catch (ServerNotActiveException ex)
			{
				loggedMg = "[admin@unknown] ";
			}
		}
		else
		{
			try
			{
				String host = RemoteServer.getClientHost();
				loggedMg = "[" + currentUser.getUsername() + "@" + host + "]";
			}
			catch (ServerNotActiveException ex)
			{
				loggedMg = "[" + currentUser.getUsername() + "@unknown]";
			}
		}

		if(e != null)
		{
			logger.log(priority, loggedMg + msg, "COMMS", e);
		}
		else
		{
			logger.log(priority, loggedMg + msg, "COMMS");
		}
	}

	/**
	 * Logs out this client: marks the session as logged out, logs it
	 * and removes it from the list of current logins.
	 */
	public void logout()
		throws RemoteException
	{
		// Set first so a later unreferenced call does not log out a second time.
		loggedOut = true;

		log(LogMessage.NOTIFY,(currentUser == null ? "" : " in group " + currentUser.getGroupID()) + " logged out.");

		// Must use the same key as the put in the constructor.
		currentlyLoggedIn.remove(new Integer(this.hashCode()));
	}
	
	/**
	 * Overrwrite this method to cleanup user when the 
	 * client shuts down without logging off.
	 */
	public void unreferenced()
	{
		// The RMI runtime calls this once no client holds a reference, such as when a client exits
		// without logging out. Any failure is swallowed because there is no caller to report it
		// to.
		try
		{
			if (!this.loggedOut)
			{
				this.log(LogMessage.NOTIFY,(currentUser == null ? "" : " in group " + currentUser.getGroupID()) + " unreferenced");
				logout();
			}
		}
		catch(Throwable t)
		{
			//do nothing
		}
	}

	/**
	 * Gets the user object which is currently using this client.
	 *
	 * @return a reference to our user object
	 */
	public User getUser()
	{
		return this.currentUser;
	}

	/**
	 * Returns all sessions currently logged in.
	 */
	static ServerSession[] getCurrentLogins()
	{
		// Order follows the Hashtable enumeration, not the order of login.
		synchronized (currentlyLoggedIn)
		{
		ServerSession ss[] = new ServerSession[currentlyLoggedIn.size()];

		int i = 0;

		Enumeration e = currentlyLoggedIn.elements();

		while(e.hasMoreElements())
		{
			ss[i++] = (ServerSession) e.nextElement();
		}

		return ss;
		}
	}

	/**
	 * Returns the document base URL, the clickthru URL and the server version.
	 */
	public Properties getSystemProperties()
		throws RemoteException
	{
		log(LogMessage.VERBOSE," getSystemProperties()");

		Properties p = new Properties();

		// Properties is a Hashtable, so a null URL makes put throw NullPointerException.
		p.put("document.base.url", _strDocBaseURL);
		p.put("clickthru.url", _strClickthruURL);
		p.put("server.version", Version.getFullVersion());

		return p;
	}
}
