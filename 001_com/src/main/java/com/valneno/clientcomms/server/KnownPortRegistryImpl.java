package com.valneno.clientcomms.server;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.RMISocketFactory;

import sun.rmi.registry.RegistryImpl;

/**
 * Names no remote interface itself, so RMI serves it with the registry's own stub and skeleton,
 * which standard registry clients need.
 */
public class KnownPortRegistryImpl extends RegistryImpl {

    private KnownPortRegistryImpl(int port) throws RemoteException, IOException {
        super(port);
    }

    /**
     * The JVM-wide socket factory must be installed before the registry is exported, so the
     * registry and every object exported later in this JVM listen on this one port. The library
     * refuses a second factory, so this can run only once per JVM.
     */
    public static KnownPortRegistryImpl createKnownPortRegistry(int port) throws IOException {
        RMISocketFactory.setSocketFactory(new KnownPortSocketFactory(port));
        return new KnownPortRegistryImpl(port); 
    }
    
    public static void main(String[] args) {
    	
        try {
            // 1099 is the standard RMI registry port. A single argument overrides it, and a
            // non-numeric argument ends main through the catch below.
            int port = 1099;
            if (args.length == 1) port = Integer.parseInt(args[0]);
            
            createKnownPortRegistry(port);
            
            // Keep the main thread alive; an interrupt just resumes sleeping
            while (true) {
                try {
                    while (true) 
                        Thread.sleep( Long.MAX_VALUE );
                } catch (InterruptedException ie) {}
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }        
    }
    
}
