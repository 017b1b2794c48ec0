package com.valneno.messaging;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.naming.NamingException;

/**
 * access to messaging functionality
 */
public interface MessagingController {

    /**
     * obtain a JMS queue
     */
    Queue getQueue(String strQueueName) throws JMSException;

    /**
     * obtain ConnectionFactory to the MOM
     */
    QueueConnectionFactory getQueueConnectionFactory() throws JMSException, NamingException;

    /**
     * create a new queue on the MOM
     */
    void createQueue(String strQueueName, String strOptions) throws JMSException;

    /**
     * destroy a queue on the MOM
     */
    void destroyQueue(String strQueueName) throws JMSException;

    /**
     * obtain a JMS topic
     */
    Topic getTopic(String strTopicName) throws JMSException;

    /**
     * obtain ConnectionFactory to the MOM
     */
    TopicConnectionFactory getTopicConnectionFactory() throws JMSException, NamingException;

    /**
     * create a new topic on the MOM
     */
    void createTopic(String strTopicName, String strOptions) throws JMSException;

    /**
     * destroy a topic on the MOM
     */
    void destroyTopic(String strTopicName) throws JMSException;

    /**
     * reinitialize communication with the MOM to deal with the fact that it
     * restarted. This may be a no-op if the MOM restarting is not an error
     * condition for your application.
     */
    void rebind() throws JMSException;

    /**
     * shutdown the MOM
     */
    void shutdown() throws JMSException;

}
