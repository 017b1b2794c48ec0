/*
 * Holds one public integer constant used as an error code.
 */
package com.valneno.messaging;

public class Errors {
    public static final int JMS_EXCEPTION = 1501;

}
