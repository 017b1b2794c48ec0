// Stands in for the router CLI's failure: a command the router refused or could not answer.
package com.swiftmq.admin.cli;

public class CLIException extends Exception {
    public CLIException(String message) {
        super(message);
    }
}
