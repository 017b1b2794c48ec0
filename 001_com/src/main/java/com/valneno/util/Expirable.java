package com.valneno.util;

/**
 * An interface that any object that can expire should implement
 * 
 * Provides: an expire method
 */

public interface Expirable {
    
    /** 
     * Called when the object is expiring.  All resources held by this
     * object should be released at this point!
     */
    public void expire();
}
