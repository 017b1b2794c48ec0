package com.valneno.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Provides: any object can be stored in the hashtable and is
 * guaranteed to persist as long as it is still getting accessed.
 * Specifically, if it has not been accessed within the time to live
 * (default five minutes), it will be discarded
 * 
 * Uses: provides a cleanup method to notify the monitor thread to
 * exit the endless loop cleanly.
 * 
 * Problems: resource leakage.  keeps this hashtable forever keeps
 * looping even if the hashtable is no longer active or in use.  This
 * needs to be special-cased at the higher level, via the cleanup()
 * method.
 */

public class ExpiringHashtable extends Hashtable implements Runnable {
    
    long ttl = 5 * 60 * 1000;    //number of millis to keep it alive (300 sec)

  private Hashtable times = new Hashtable();

  private volatile boolean _bDie = false;

  public ExpiringHashtable() {
    super();
    startThread();
  }

  public ExpiringHashtable(int size) {
    super(size);
    startThread();
  }

  public ExpiringHashtable(int size, float fill) {
    super(size, fill);
    startThread();
  }
  
  public ExpiringHashtable(long timeout) {
      super();
      setTimeToLive(timeout);
      startThread();
  }
  
  public ExpiringHashtable(int size, long timeout) {
    super(size);
    setTimeToLive(timeout);
    startThread();
  }

  public ExpiringHashtable(int size, float fill, long timeout) {
    super(size, fill);
    setTimeToLive(timeout);
    startThread();
  }

  public void startThread() {
    //spawn the cleanup thread as a daemon
    Thread t = new Thread(this);
    t.setName("ExpiringHashtable Expirer");
    t.setDaemon(true);
    t.start();
  }

  public void setTimeToLive(long millis) {
    ttl = millis;
  }

  public void run() {

    while (!_bDie) {

      synchronized (this) {
        long now = System.currentTimeMillis();
        long then = now - ttl;
        Enumeration e = times.keys();

        while (e.hasMoreElements()) {
          Object key = e.nextElement();
          long lt = (Long)times.get(key);

          if (lt < then)
            remove(key);
        }
      }

      // sleep for five seconds . . . an entry must be accessed at
      // least once every time-to-live period or it will be killed
      try {
        Thread.sleep(5000);
      } catch (InterruptedException e) {
      }
    }
  }

  public void cleanup() {
    _bDie = true;  //kill the thread
  }
  
  public synchronized Object put(Object key, Object value) {
    Object o = super.put(key, value);
    times.put(key, new Long(System.currentTimeMillis()));
    return o;
  }

  public Object get(Object key) {
    synchronized (this) {
      Object o = super.get(key);
      if (o != null) times.put(key, new Long(System.currentTimeMillis()));
      return o;
    }
  }

  /**
   * Removes the object returned with the key specified.  If the
   * object remove is an instanceof Expirable, expire() is called on
   * that object to free up resources.
   * 
   * @param key the key whose object is to be removed from the hashtable
   */

  public synchronized Object remove(Object key) {
      Object value = get(key);
      if (value instanceof Expirable)
          ((Expirable)value).expire();
      Object ret = super.remove(key);
      times.remove(key);
      return ret;
  }
}
