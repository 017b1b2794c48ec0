/*
 * Carries a numeric error ID and message, with an optional cause, up to ValnenoException.
 */
package com.valneno.database;

import com.valneno.common.ValnenoException;

public class KernelDatabaseException extends ValnenoException
{
	public KernelDatabaseException(int id, String msg, Throwable t)
	{
		// The superclass takes the message first and the ID second.
		super(msg, id, t);
	}
	
	public KernelDatabaseException(int id, String msg)
	{
		super(msg, id);
	}
}
