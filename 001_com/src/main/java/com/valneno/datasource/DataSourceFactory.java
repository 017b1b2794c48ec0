package com.valneno.datasource;

import com.valneno.common.DeliveryType;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

/**
 * The DataSourceFactory will produce an appropriate data source for a given
 * distribution ID.  It is assumed that different data source information, to include
 * data source definition types, are stored externally in a local database.
 * The database need not be relational or within transactional support.
 */
public class DataSourceFactory
{
	/**
	 * Get a DataSource object using the data source ID (which references a data
	 * source definition stored in a local database).
	 * @param dataSourceID
	 * @throws DataSourceException
	 */
	public static DataSource getDataSource(int dataSourceID) throws DataSourceException
	{
		throw new DataSourceException("Not yet implemented.", 3103);
	}


	/**
	 * Get a DataSource object using the proper name-value properties.
	 * This factory method ensures that a data source class is passed.
	 * A data source class is a class that implements the DataSource interface
	 * and can be used for determining methods and objects used to initialize
	 * a specific data source definition - all definitions use this factory
	 * to get a reference to a working DataSource object.
	 * @param dbProps Configuration values.
	 * @param deliveryTypes The list of delivery types that this method can use to
	 * initialize the DataSource instance's delivery types.  This list will have to
	 * be augmented if this DataSource is used for response data.
	 * @return DataSource
	 * @throws DataSourceException
	 */
    public static DataSource getDataSource(Properties dbProps, DeliveryType[] deliveryTypes) throws DataSourceException
	{
		// Make sure we have a valid data source class
		String dataSourceClass = dbProps.getProperty("data.source.class.name");
		// An empty class name is rejected the same way as a missing one, with error 3100.
		if(dataSourceClass == null || dataSourceClass.length() < 1)
			throw new DataSourceException("Missing init parameter 'data.source.class.name'", 3100);
		
		try
		{
			// The named class needs a public constructor taking exactly (Properties,
			// DeliveryType[]); without one, the Throwable catch reports error 3107.
			Constructor constr = Class.forName(dataSourceClass).getConstructor(new Class[] {Properties.class, DeliveryType[].class});
			// A class that does not implement DataSource fails this cast and is also reported as
			// 3107.
			return (DataSource)constr.newInstance(new Object[] {dbProps, deliveryTypes});
		}
		
		catch(ClassNotFoundException e)
		{
			throw new DataSourceException("DataSource class not found", 3106);
		}
		
		// Catch DataSourceException
		catch(InvocationTargetException e)
		{
			// A DataSourceException thrown by the constructor is rethrown unchanged so its own
			// error ID reaches the caller; any other cause is wrapped as 3107.
			if(e.getTargetException() instanceof DataSourceException)
				throw (DataSourceException)e.getTargetException();
			else
				throw new DataSourceException("Unknown error", 3107, e.getTargetException());
		}
		
		// Catch any others
		catch(Throwable t)
		{
			throw new DataSourceException("Unknown error", 3107, t);
		}
	}
}
