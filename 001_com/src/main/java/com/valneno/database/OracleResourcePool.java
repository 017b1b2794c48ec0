/*
 * Builds a pool of Oracle database resources after loading the Oracle JDBC driver and checking the
 * connection details with one test connection. The server, username and password are stored before
 * the pool is filled because createResource builds each pooled resource from them. Afterwards the
 * test connection goes to a SqlSocket when the SQL port is nonzero and is closed otherwise. Driver
 * and connection failures become KernelDatabaseException with IDs 1000 to 1004.
 */
package com.valneno.database;

import com.valneno.logging.LogController;
import com.valneno.resource.Resource;
import com.valneno.resource.ResourceException;
import com.valneno.resource.ResourcePool;
import com.valneno.tools.SqlSocket;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class OracleResourcePool extends ResourcePool
{
	private LogController logger;
	private static final String IDENT	= "DATABASE";
	private int _iSQLPort;
	private String _strServer;
	private String _strUsername;
	private String _strPassword;
	
	public OracleResourcePool(	LogController logger, 
								Integer poolSize, 
								Integer sqlPort,
								String server, 
								String username, 
								String password)
						throws KernelDatabaseException, ResourceException
	{
		super(poolSize, logger);
		
		this.logger = logger;
		_iSQLPort = sqlPort;
		
		try
		{
			// DriverManager.getConnection needs the driver loaded before it can reach the Oracle
			// server.
			Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
			_strServer = server;
			_strUsername = username;
			_strPassword = password;
			// Opened before any pooled resource, so bad connection details fail here as error
			// 1004.
			Connection temp = DriverManager.getConnection(server, username, password);
			for(int i = 0; i < poolSize.intValue(); i++)
				addResource(createResource(true));
			
			// Create a SqlSocket, if a sql port is specified
			if(_iSQLPort != 0)
			{
				try
				{
					// Any failure starting the SqlSocket is swallowed, so the pool still comes up
					// without it.
					new SqlSocket(_iSQLPort, temp);	
				}
				catch(Throwable t) { }
			}
			else
				try { temp.close(); } catch(SQLException e) { }
			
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
		Resource res = new OracleDatabaseResource(_strServer, _strUsername, _strPassword);
		res.setPooled(isPooled);
		return res;
	}
	
	public void close() throws ResourceException
	{
		super.close();
	}
	
}
