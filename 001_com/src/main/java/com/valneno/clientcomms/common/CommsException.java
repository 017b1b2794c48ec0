package com.valneno.clientcomms.common;

import com.valneno.common.ValnenoException;

/**
 * An exception representing a communication error.
 */
public class CommsException extends ValnenoException {

    /**
     *Constructs this exception with the given message and integer error code.
     *@param message the message describing the error.
     *@param errorCode an integer error code which identifies this error.
     */
    public CommsException(String message, int errorCode) {
        // Adds no state of its own. The type alone lets a caller catch communication errors apart
        // from other ValnenoException subclasses.
        super(message, errorCode);
    }

    /**
     *Constructs this exception with the given message and integer error code.
     *@param message the message describing the error.
     *@param errorCode an integer error code which identifies this error.
     *@param cause the exception that caused this exception to be thrown.
     */
    public CommsException(String message, int errorCode, Throwable cause) {
        // The cause is passed on so the underlying failure travels with this exception when it is
        // rethrown.
        super(message, errorCode, cause);
    }
}
