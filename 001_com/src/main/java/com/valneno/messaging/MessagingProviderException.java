/*
 * Wraps a cause with an integer code, passing message, code and cause to ValnenoException.
 */
package com.valneno.messaging;

import com.valneno.common.ValnenoException;

public class MessagingProviderException extends ValnenoException {
    
    public MessagingProviderException(int iExceptionCode, String strMessage, Throwable t) {
        super(strMessage, iExceptionCode, t);
    }
}
