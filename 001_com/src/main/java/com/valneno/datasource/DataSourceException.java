/*
 * Reports data source failures as a ValnenoException carrying a message, a numeric error ID and
 * optionally the causing Throwable.
 */
package com.valneno.datasource;

import com.valneno.common.ValnenoException;

public class DataSourceException extends ValnenoException
{
	static final long serialVersionUID = -1344021855757315460L;
	
	public DataSourceException(String msg, int errID)
	{
		super(msg, errID);
	}
	
	public DataSourceException(String msg, int errID, Throwable t)
	{
		super(msg, errID, t);
	}
}
