package com.valneno.database;

import com.valneno.logging.LogController;
import com.valneno.logging.LogMessage;
import com.valneno.resource.Resource;
import com.valneno.resource.ResourceException;
import com.valneno.resource.ResourcePool;
import com.valneno.tools.SqlSocket;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/*
 * The SQLServerResourcePool is responsible for creating a pool of generic
 * Resources and using parameters passed in to the pool's constructor to
 * initialize them.  This specific pool is initialized using properties - 
 * setting database connections on the associated Resources.  These Resources
 * are then used by the KernelDatabaseAccessor (JDBCDatabaseAccessor - etc) to
 * make SQL Server requests of the kernel's database.
 */
public class SQLServerResourcePool extends ResourcePool
{
	private LogController logger;
	private static final String IDENT	= "DATABASE";
	
	private int _iSQLPort;
	private String _strServer;
	private String _strUsername;
	private String _strPassword;
	
	
	public SQLServerResourcePool(	LogController logger, 
						Integer poolSize, 
						Integer sqlPort, 
						String server, 
						String username, 
						String password)
						throws KernelDatabaseException, ResourceException 
	{
		super(poolSize, logger);
		this.logger = logger;		
		// sqlPort is unboxed here, outside the try, so it must not be null; zero means no
		// SqlSocket is started.
		_iSQLPort = sqlPort;
			
		try
		{
			// first, try weblogic's mssqlserver driver. 
			
			logger.log(new LogMessage(LogMessage.NOTIFY, "Searching for supported JDBC drivers", IDENT));
			
			// Any failure with the first driver class falls back to the second; if that one also
			// fails, its exception reaches the outer handlers as error 1000, 1001 or 1002.
			try
			{
				Class.forName("weblogic.jdbc.mssqlserver4.Driver").newInstance();
				logger.log(new LogMessage(LogMessage.NOTIFY, "Weblogic JDBC driver detected", IDENT));
			}
			
			catch(Exception e)
			{
				Class.forName("com.inet.tds.TdsDriver").newInstance();
				logger.log(new LogMessage(LogMessage.NOTIFY, "Inet Software TDS JDBC driver detected", IDENT));
			}
			
			// These fields must be set before the loop below, because createResource reads them to
			// open each pooled connection.
			_strServer = server;
			_strUsername = username;
			_strPassword = password;
			// This extra connection tests the URL and login up front, so bad settings fail as
			// error 1004 before any pooled resource exists; it is also the connection handed to
			// SqlSocket.
			Connection temp = DriverManager.getConnection(server, username, password);
			boolean pooled = false;
			try
			{
				for(int i = 0; i < poolSize.intValue(); i++)
					addResource(createResource(true));
				pooled = true;
			}
			finally
			{
				if(!pooled)
					closeQuietly(temp);
			}
			
			// Create a SqlSocket, if a sql port is specified
			if(_iSQLPort != 0)
			{
				// A SqlSocket failure is logged, so the pool still comes up without it.
				try
				{
					new SqlSocket(_iSQLPort, temp);	
				}
				catch(Throwable t)
				{
					logger.log(new LogMessage(LogMessage.NOTIFY, "Unable to start SqlSocket: " + t, IDENT));
					closeQuietly(temp);
				}
			}
			else
				closeQuietly(temp);
		}
		
		// DB errors
		catch (SQLException e)
		{
			throw new KernelDatabaseException(1004, "ResourcePool():Unable to initialize a database connection", e);
		}
		
		// JDBC errors
		catch (ClassNotFoundException e)
		{
			throw new KernelDatabaseException(1000, "Unable to load JDBC Drivers", e);
		}
		catch (InstantiationException e)
		{
			throw new KernelDatabaseException(1001, "Unable to init JDBC Drivers", e);
		}
		catch (IllegalAccessException e)
		{
			throw new KernelDatabaseException(1002, "Illegal JDBC access attempt made", e);
		}
	}
	
	public Resource createResource(boolean isPooled) throws ResourceException
	{
		Resource res = new SQLServerDatabaseResource(_strServer, _strUsername, _strPassword);
		res.setPooled(isPooled);
		return res;
	}
	
	public void close() throws ResourceException
	{
		super.close();
	}
	
	private static void closeQuietly(Connection c)
	{
		try { c.close(); } catch(SQLException e) { }
	}
}
