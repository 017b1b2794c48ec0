package com.valneno.content;

import com.valneno.common.ValnenoException;

/**
* This is an exception which the user will see and know exactly what
* happened such that they might fix it.
*/
public class ContentException extends ValnenoException
{
	public ContentException(String msg, int code) 
	{
		// The code is passed through unchanged; updateFields uses 1000.
		super(msg, code);
	}
	public ContentException(String msg, int code, Throwable root) 
	{
		super(msg, code, root);
	}
}
