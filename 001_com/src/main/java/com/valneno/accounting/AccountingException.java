package com.valneno.accounting;

import com.valneno.common.ValnenoException;

public class AccountingException extends ValnenoException
{
    /**
     * Create a new AccountingException instance.
     *
     * @param exceptionID an exception ID constant.
     * @param message the exception message.
     * @param innerException the exception that caused this exception.
     */
    public AccountingException(int exceptionID, String message,
                               Throwable innerException)
    {
        // This constructor takes the ID first, but the superclass takes the message first, so the
        // arguments are swapped here.
        super(message, exceptionID, innerException);
    }


    /**
     * Create a new AccountingException instance.
     *
     * @param exceptionID an exception ID constant.
     * @param message the exception message.
     */
    public AccountingException(int exceptionID, String message)
    {
        super(message, exceptionID);
    }
}
