/*
 * Checked exception carrying only a message, declared by listener initialization.
 */
package com.valneno.datasource.event;

public class DataSourceEventException extends Exception {
    public DataSourceEventException(String errMessage) {
        super(errMessage);
    }
}
