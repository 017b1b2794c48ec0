// Stands in for the router's JNDI provider: for a URL smqp://host:port/... it binds ActiveMQ
// connection factories and the router's current queues (NAME@router) and topics (NAME).
package com.swiftmq.jndi;

import com.swiftmq.Router;

import java.net.URI;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQDestination;
import org.apache.activemq.jndi.ReadOnlyContext;

public class InitialContextFactoryImpl implements InitialContextFactory {
    public Context getInitialContext(Hashtable environment) throws NamingException {
        URI url = URI.create((String) environment.get(Context.PROVIDER_URL));
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("tcp://" + url.getHost() + ":" + url.getPort());
        // The project's own classes travel in ObjectMessages.
        factory.setTrustAllPackages(true);
        // Messages stay on the router until a receiver asks, so receiveNoWait gets a message that
        // is waiting on the queue and a receiver that is left open holds none back.
        factory.getPrefetchPolicy().setQueuePrefetch(0);
        Hashtable bindings = new Hashtable();
        // the factory names of the sample ackernel.cfg, which the Kernel and Sysmain also default to
        bindings.put("primaryqcf", factory);
        bindings.put("primarytcf", factory);
        try {
            ActiveMQConnection connection = (ActiveMQConnection) factory.createConnection();
            try {
                connection.start();
                String[] list = Router.request(connection, connection.getBrokerName(), "list").getText().split("\n");
                // The first line is the router's name, each further line a qualified destination.
                for (int i = 1; i < list.length; i++) {
                    ActiveMQDestination d = ActiveMQDestination.createDestination(list[i], ActiveMQDestination.QUEUE_TYPE);
                    bindings.put(d.isQueue() ? d.getPhysicalName() + "@" + list[0] : d.getPhysicalName(), d);
                }
            } finally {
                connection.close();
            }
        } catch (JMSException e) {
            NamingException ne = new NamingException(e.toString());
            ne.setRootCause(e);
            throw ne;
        }
        return new ReadOnlyContext(environment, bindings);
    }
}
