package com.valneno.client;

import com.valneno.common.ValnenoException;

/**
 * An exception representing an error which occured at the client.
 */
public class ClientException extends ValnenoException {

    /**
     *Constructs this exception with the given message and integer error code.
     *@param message the message describing the error.
     *@param errorCode an integer error code which identifies this error.
     */
    public ClientException(String message, int errorCode) {
        // Adds no state of its own. The type alone lets a caller catch client-side errors apart
        // from other ValnenoException subclasses.
        super(message, errorCode);
    }

    /**
     *Constructs this exception with the given message and integer error code.
     *@param message the message describing the error.
     *@param errorCode an integer error code which identifies this error.
     *@param cause the exception that caused this exception to be thrown.
     */
    public ClientException(String message, int errorCode, Throwable cause) {
        // The cause is passed on so the originating failure travels with this exception when it is
        // rethrown.
        super(message, errorCode, cause);
    }
}
