// Stands in for the message router program: an ActiveMQ broker named after the router, with a
// management queue that serves the CLI's commands and the JNDI lookups.
package com.swiftmq;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.advisory.AdvisorySupport;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQDestination;

/**
 * Usage: java com.swiftmq.Router [port [name [host]]], by default 2001, "valneno" and 127.0.0.1.
 */
public class Router implements MessageListener {
    /**
     * Each router reads its commands from the queue of this prefix and its name.
     */
    public static final String MANAGEMENT_QUEUE = "sys$router@";

    private BrokerService broker;
    private Session session;
    private MessageProducer replies;

    private Router(BrokerService broker, Session session) throws JMSException {
        this.broker = broker;
        this.session = session;
        this.replies = session.createProducer(null);
    }

    /**
     * Starts a router and returns its broker; stop the broker to stop the router.
     */
    public static BrokerService start(String host, int port, String name) throws Exception {
        BrokerService broker = new BrokerService();
        broker.setBrokerName(name);
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector("tcp://" + host + ":" + port);
        broker.start();
        // Over its own port: vm://NAME would reach the first router of that name started in this
        // JVM, as happens when tests start one after another.
        Connection connection = new ActiveMQConnectionFactory("tcp://" + host + ":" + port).createConnection();
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        session.createConsumer(session.createQueue(MANAGEMENT_QUEUE + name)).setMessageListener(new Router(broker, session));
        connection.start();
        return broker;
    }

    /**
     * Commands: "new" or "delete" with a qualified destination name (queue://NAME, topic://NAME),
     * "list", "save", "ping" and "halt". The answer starts with the router's name; a failure is
     * returned in the "error" property. "halt" stops the router without an answer.
     */
    public void onMessage(Message message) {
        try {
            String[] command = ((TextMessage) message).getText().split(" ");
            TextMessage answer = session.createTextMessage(broker.getBrokerName());
            try {
                if (command[0].equals("new")) {
                    broker.getBroker().addDestination(broker.getAdminConnectionContext(),
                            ActiveMQDestination.createDestination(command[1], ActiveMQDestination.QUEUE_TYPE), true);
                } else if (command[0].equals("delete")) {
                    broker.getBroker().removeDestination(broker.getAdminConnectionContext(),
                            ActiveMQDestination.createDestination(command[1], ActiveMQDestination.QUEUE_TYPE), 0);
                } else if (command[0].equals("list")) {
                    StringBuffer list = new StringBuffer(broker.getBrokerName());
                    for (ActiveMQDestination d : broker.getBroker().getDestinations()) {
                        if (!AdvisorySupport.isAdvisoryTopic(d) && !d.getPhysicalName().startsWith(MANAGEMENT_QUEUE)) {
                            list.append("\n").append(d.getQualifiedName());
                        }
                    }
                    answer.setText(list.toString());
                } else if (command[0].equals("save")) {
                    // The broker keeps no configuration file, so there is nothing to write:
                    // destinations last as long as the router runs.
                } else if (!command[0].equals("ping") && !command[0].equals("halt")) {
                    throw new IllegalArgumentException("Unknown command: " + command[0]);
                }
            } catch (Exception e) {
                answer.setStringProperty("error", e.toString());
            }
            if (command[0].equals("halt")) {
                // Stopping closes this listener's own connection, so it runs on another thread.
                new Thread(() -> {
                    try {
                        broker.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();
            } else {
                replies.send(message.getJMSReplyTo(), answer);
            }
        } catch (JMSException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one command to the named router and waits for its answer; null for "halt", which is
     * not answered, or if the connection closes first.
     */
    public static TextMessage request(Connection connection, String router, String command) throws JMSException {
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        try {
            TemporaryQueue replies = session.createTemporaryQueue();
            TextMessage message = session.createTextMessage(command);
            message.setJMSReplyTo(replies);
            // Sent persistent, so send returns only once the router's broker holds the command.
            session.createProducer(session.createQueue(MANAGEMENT_QUEUE + router)).send(message);
            if (command.equals("halt")) {
                return null;
            }
            return (TextMessage) session.createConsumer(replies).receive();
        } finally {
            session.close();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2001;
        String name = args.length > 1 ? args[1] : "valneno";
        String host = args.length > 2 ? args[2] : "127.0.0.1";
        BrokerService broker = start(host, port, name);
        System.out.println("Router " + name + " ready on " + host + ":" + port);
        broker.waitUntilStopped();
        // The management session's idle thread would keep the JVM up for another 30 seconds.
        System.exit(0);
    }
}
