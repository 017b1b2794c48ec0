/*
 * Archive-specific exception passing its message, trouble code and optional cause to
 * ValnenoException.
 */
package com.valneno.archive;

import com.valneno.common.ValnenoException;

public class ArchiveException extends ValnenoException
{
	public ArchiveException(int trouble, String mesg, Throwable cause)
	{
		super(mesg, trouble, cause);
	}
	
	public ArchiveException(int trouble, String mesg)
	{
		super(mesg, trouble);
	}
}
