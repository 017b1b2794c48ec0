package com.valneno.common;

/**
 The LicenseKeyException class is an extension of the
 ValnenoException class which indicates there was
 an error involving a license key.  
 <P>
 In error situations such as this, the error code and
 message are both contained within this object.
 <P>
*/
public class LicenseKeyException extends ValnenoException
{
	/**
	 * Fixed version identifier for serialized instances; changing it breaks deserialization of
	 * instances written earlier.
	 */
	static final long serialVersionUID = 460240539069313092L;
	/**
	 Constructor for the exception.
	 @param message error message explaining cause of error
	 @param iErrorCode common Valneno error identifier
	 <P>
	*/
	public LicenseKeyException(String message, int iErrorCode)
	{
		// Passes the message and code straight up; this class adds no state of its own.
		super(message, iErrorCode);
	}

	/**
	 Constructor for the exception.
	 @param message error message explaining cause of error
	 @param iErrorCode common Valneno error identifier	
     @param cause The Throwable that was caught.
	 <P>
	*/
	public LicenseKeyException(String message, int iErrorCode, Throwable cause)
	{
		super(message, iErrorCode, cause);
	}
}
