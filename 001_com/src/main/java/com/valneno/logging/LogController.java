package com.valneno.logging;

import com.valneno.messaging.MessagingProvider;
import com.valneno.util.IniFile;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;

/*
 * Could use the registration operation to allow objects to register ala the
 * DisplayManager registration... i.e. we don't care about creation, just about
 * subscribers
 */
public class LogController implements Runnable {
  Hashtable subH;
  volatile boolean cont = true;
  LogSubscriber[] subs;
  QueueSession qSes;
  Queue queue;
  QueueReceiver qRec;
  public static final long RECONNECT_DELAY = 10000;

  MessagingProvider msgProvider;

  /**
   * Constructs the LogController from the given Ini file. If the messaging
   * subsystem is null, then the controller will NOT subscribe to the messages but
   * instead simply run locally.
   * 
   * @param iniFile
   *          The IniFile
   * @param msgProvider
   *          The messaging provider to use
   * @throws LogException
   *           for errors
   */
  public LogController(IniFile iniFile, MessagingProvider msgProvider) throws LogException {
    subH = new Hashtable();
    syncArray();
    this.msgProvider = msgProvider;
    if (msgProvider != null) {
      connect();
    } else {
      System.out.println("LogController running in non-queued mode");
    }
    initializeLogs(iniFile);
  }

  /**
   * Returns an array of strings, where each string is the UID of that
   * subscription.
   * 
   * @return the UIDs of all registered subscribers
   */
  public String[] getSubscriberUIDs() {
    String[] ret = new String[subs.length];
    for (int i = 0; i < subs.length; i++) {
      ret[i] = subs[i].getUID();
    }
    return ret;
  }

  private synchronized void syncArray() {
    Vector v = new Vector();
    for (Enumeration e = subH.elements(); e.hasMoreElements();) {
      v.addElement(e.nextElement());
    }
    subs = new LogSubscriber[v.size()];
    v.copyInto(subs);
  }

  private void connect() {
    if (qRec != null) {
      // Close down
      try {
        qRec.close();
      } catch (Throwable th) {
      }
    }
    qRec = null;
    if (qSes != null) {
      try {
        qSes.close();
      } catch (Throwable th) {
      }
    }
    qSes = null;

    try {
      qSes = msgProvider.getQueueSession(false, Session.CLIENT_ACKNOWLEDGE);
      queue = msgProvider.getQueue("LOGGING_QUEUE");
      qRec = qSes.createReceiver(queue);
    } catch (Throwable th) {
      th.printStackTrace();
    }
  }

  /**
   * Writes the message to all subscribers using the subscriber's log level
   * 
   * @param lm
   *          the message to use
   * @exception com.valneno.logging.LogException
   *              for errors
   */
  public synchronized void write(LogMessage lm) throws LogException {
    LogException le = null;
    for (int i = 0; i < subs.length; i++) {
      try {
        if (lm.getSeverity() <= subs[i].getLogLevel()) subs[i].write(lm);
      } catch (LogException lc) {
        le = lc;
      } catch (Throwable th) {
        le = new LogException("Error in LogController.write()", 5002, "Controller", th);
      }
    }
    if (le != null) throw le;
  }

  /**
   * Logs the event. Same semantics as <code>write()</code> but silent on
   * errors.
   * 
   * @param severity
   *          The severity for logging
   * @param event
   *          The description of the event
   * @param creator
   *          The creator (for file identification, etc.)
   */
  public void log(short severity, String event, String creator) {
    log(new LogMessage(severity, event, creator));
  }

  /**
   * Logs the event. Same semantics as <code>write()</code> but silent on
   * errors.
   * 
   * @param severity
   *          The severity for logging
   * @param event
   *          The description of the event
   * @param creator
   *          The creator (for file identification, etc.)
   * @param t
   *          A throwable to be included with the log (if any)
   */
  public void log(short severity, String event, String creator, Throwable t) {
    log(new LogMessage(severity, event, creator, t));
  }

  /**
   * Logs the event. Same semantics as <code>write()</code> but silent on
   * errors.
   * 
   * @param lm
   *          the message
   */
  public void log(LogMessage lm) {
    try {
      write(lm);
    } catch (Throwable th) {
      // Swallow for now
    }
  }

  /**
   * Shuts down any functioning listeners, queue readers, etc.
   */
  public void shutdown() {
    cont = false; // Stop receive loop at next interval
    // Closing the session unblocks a pending receive
    QueueSession ses = qSes;
    if (ses != null) {
      try {
        ses.close();
      } catch (Throwable th) {
      }
    }
  }

  /**
   * The run method to support the listening for JMS messages
   */
  public void run() {
    Message msg = null;
    while (cont) {
      ObjectMessage message = null;
      LogMessage theMsg = null;
      try {
        message = (ObjectMessage) qRec.receive();
        if (message != null) theMsg = (LogMessage) message.getObject();
      } catch (Throwable th) {
        if (!cont) break; // Shut down, no reconnect
        th.printStackTrace();
        // Need to re-establish the connection
        while (true) {
          // Attempt a reconnection, delay if necessary... over and over
          connect();
          if (qRec == null)
            // Wasn't able to connect
            try {
              Thread.sleep(RECONNECT_DELAY);
            } catch (InterruptedException ie) {
            }
          if (qRec != null || !cont) break; // Connected or should terminate
        }
      }
      if (theMsg != null) {
        try {
          write(theMsg);
        } catch (LogException e) {
        }
      }
      // acknowledge
      try {
        if (message != null) message.acknowledge();
      } catch (Throwable th) {
        th.printStackTrace();
      }
    }
  }

  /**
   * Registers a subscriber with the controller
   * 
   * @param sub
   *          The subscriber.
   */
  public void registerSubscriber(LogSubscriber sub) {
    subH.put(sub.getUID(), sub);
    syncArray();
  }

  /**
   * Removes the currently registered subscriber with the specified UID.
   * 
   * @param uid
   *          The UID to remove
   */
  public void deregisterSubscriber(String uid) {
    subH.remove(uid);
    syncArray();
  }

  private void initializeLogs(IniFile ini) throws LogException {
    // Assume simple configuration for now...
    // log.subscribers=logger1 logger2 ...
    // logger1.class=class name, logger1.arg0, logger1.arg1, ...=constructor arguments
    // logger1.level=log level
    // Dynamically generates loggers...
    StringTokenizer st = new StringTokenizer(ini.getValue("Logging", "log.subscribers"));
    while (st.hasMoreTokens()) {
      String uid = st.nextToken();
      String lCname = ini.getValue("Logging", uid + ".class");
      LogSubscriber loger = null;
      try {
        Class c = Class.forName(lCname);
        Vector v = new Vector();
        int index = 0;
        String val = "--";
        v.addElement(uid); // First param String uid
        while (val != null && val.length() != 0) {
          val = ini.getValue("Logging", uid + ".arg" + index);
          if (val != null && val.length() != 0) {
            v.addElement(val);
          }
          index++;
        }
        Class ca[] = new Class[v.size()];
        for (int i = 0; i < v.size(); i++) {
          ca[i] = String.class;
        }
        Constructor cons = c.getConstructor(ca);
        String[] params = new String[v.size()];
        v.copyInto(params);
        loger = (LogSubscriber) cons.newInstance((Object[]) params);
      } catch (Exception e) {
        String errStr = "LOG: Unable to load class " + uid;
        System.err.println(errStr + ": " + e.toString());
        throw new LogException(errStr, 5001, uid, e);
      }

      // Configure the level, etc.
      int level = 2;
      try {
        level = Integer.parseInt(ini.getValue("Logging", uid + ".level"));
      } catch (Exception e) {
      }
      loger.setLogLevel(level);

      registerSubscriber(loger);
    }
  }

}
