// Stands in for the router's command-line administration client: it sends the commands over the
// given connection to the router program (com.swiftmq.Router) and waits for each answer but halt's.
package com.swiftmq.admin.cli;

import com.swiftmq.Router;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.TextMessage;

public class CLI {
    private QueueConnection connection;
    /**
     * Router named by the last "sr" command
     */
    private String router;
    /**
     * Destination kind of the context chosen by the last "cc" command, "queue://" or "topic://"
     */
    private String kind;

    public CLI(QueueConnection connection) throws JMSException {
        this.connection = connection;
        connection.start();
    }

    /**
     * Blocks until the named router answers.
     */
    public void waitForRouter(String router) throws CLIException {
        request(router, "ping");
    }

    /**
     * Commands: "sr ROUTER", "cc /sys$queuemanager/queues", "cc /sys$topicmanager/topics",
     * "new NAME", "delete NAME", "save" and "halt".
     */
    public void executeCommand(String command) throws CLIException {
        String[] words = command.split(" ");
        if (words[0].equals("sr")) {
            router = words[1];
        } else if (words[0].equals("cc")) {
            if (words[1].equals("/sys$queuemanager/queues")) {
                kind = "queue://";
            } else if (words[1].equals("/sys$topicmanager/topics")) {
                kind = "topic://";
            } else {
                throw new CLIException("Unknown context: " + words[1]);
            }
        } else if (words[0].equals("new") || words[0].equals("delete")) {
            request(router, words[0] + " " + kind + words[1]);
        } else {
            request(router, command);
        }
    }

    private void request(String router, String command) throws CLIException {
        try {
            TextMessage answer = Router.request(connection, router, command);
            // "halt" is not answered: the router stops.
            if (answer == null && !command.equals("halt")) {
                throw new CLIException("Connection to router " + router + " closed");
            }
            if (answer != null && answer.getStringProperty("error") != null) {
                throw new CLIException(answer.getStringProperty("error"));
            }
        } catch (JMSException e) {
            throw new CLIException(e.toString());
        }
    }
}
