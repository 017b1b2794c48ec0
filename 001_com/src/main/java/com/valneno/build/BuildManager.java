package com.valneno.build;

import com.valneno.common.ValnenoException;
import com.valneno.common.Distribution;
import com.valneno.database.DatabaseResource;
import com.valneno.logging.LogController;
import com.valneno.logging.LogMessage;
import com.valneno.messaging.MessagingProvider;
import com.valneno.resource.ResourcePool;
import com.valneno.util.MemoryCalculator;

import java.util.Hashtable;

/**
 * This is the heart of ValneNo, Build Manager thread controls all build
 * threads and is responsible to construct a queue entry for every valid
 * distribution object.
 */

public class BuildManager extends Object implements Runnable {

	/** Maximum number of build threads allowed */
	private int maxThreadCount;
	/** Interval time between main loop iterations */
	private long runInterval;
	/** Controls the termination of the thread */
	private volatile boolean die = false;
	/** Keeps all build threads here */
	protected static Hashtable builders = null;
	/** Logger object */
	private LogController logController;
	/** Common database resource pool that must be shared */
	private ResourcePool dbPool;
	/** Common messaging provider */
	private MessagingProvider msgProvider;
	/** Selects non-persistent JMS delivery for queued messages */
	private boolean volatileMode = false;
	/** Tells the query method the number of records to return per fetch */
	private int fetchSize;

	/**
	 * Constructs an instance of this thread
	 * 
	 * @param logController
	 *            Logger object for this manager
	 * @param dbPool
	 *            DB resource manager object
	 * @param msgProvider
	 *            Messaging provider factory
	 * @param maxThreadCount
	 *            Maximum number of build threads for this manager
	 * @param runInterval
	 *            Interval between build phase pool executions
	 * @param volatileMode
	 *            Controls the delivery mode of queued messages
	 * @param fetchSize
	 *            Number of records to process per fetch
	 */
	public BuildManager(LogController logController, ResourcePool dbPool,
			MessagingProvider msgProvider, int maxThreadCount, long runInterval,
			boolean volatileMode, int fetchSize) {
		super();
		this.dbPool = dbPool;
		this.logController = logController;
		this.maxThreadCount = maxThreadCount;
		this.runInterval = runInterval;
		this.msgProvider = msgProvider;
		this.volatileMode = volatileMode;
		this.fetchSize = fetchSize;
		// builders is static and shared with DistributionBuilder, which removes its own entry when
		// it exits. Constructing a manager replaces the table for every holder of the old one.
		builders = new Hashtable();
	} // consructor

	/**
	 * Main build manager loop. Expires outdated distributions, queries the
	 * buildable distributions and fires a distribution builder thread for
	 * each distribution.
	 */
	@SuppressWarnings("unchecked")
	public void run() {
		try {

			// Check run mode; if in maint mode, do nothing
			if (maxThreadCount < 0) // maintmode
			{
				// A negative maxThreadCount is maintenance mode. It is checked once, so run logs
				// and returns without ever entering the loop.
				logController.log(new LogMessage(LogMessage.NOTIFY,
						"BuildManager disabled - no campaigns will be sent",
						"BUILD"));
				return;
			}

			while (!die) { // main loop
				Distribution[] distributions = null;
				logController.log(new LogMessage(LogMessage.VERBOSE,
						"Retrieving buildable campaigns", "BUILD"));
				DatabaseResource res = null;
				try {
					res = (DatabaseResource) dbPool.lockResource();
					// before we handle the builds, check if we
					// need to expire anything
					try {
						int expired = res.expireDistributions();
						if (expired > 0)
							logController.log(new LogMessage(LogMessage.NOTIFY,
									expired + " campaigns expired", "EXPIRE"));
					} catch (ValnenoException ae) {
						// An expiry failure is only logged. The buildable query below still runs
						// in the same pass.
						logController.log(new LogMessage(LogMessage.CRITICAL,
								"Error expiring campaigns", "EXPIRE", ae));
						res.rollback();
					} finally {
						res.commit();
					}

					// Retrieve buildable distributions
					distributions = res.getBuildableDistributions();

				} catch (ValnenoException e) { // error getting distribution
					// list
					logController.log(new LogMessage(LogMessage.CRITICAL,
							"Error retrieving buildable campaigns", "EXPIRE", e));
				} finally {
					// The pooled resource is released on every path, including after an exception.
					dbPool.freeResource(res);
				}

				if (distributions != null && distributions.length > 0) {
					// Check if max allowed number of threads are running
					// Otherwise if all set, put to next loop
					for (int i = 0; i < distributions.length; i++) {
						Integer id = new Integer(distributions[i].getID());
						// Distributions already in builders are skipped, so each ID has at most
						// one builder at a time. The entry leaves the table only when that builder
						// exits.
						if (!builders.containsKey(id)) { // ignore running
															// builders
							if (builders.size() >= maxThreadCount
									&& maxThreadCount != 0) {
								// A maxThreadCount of 0 means no limit. With 4 allowed and 4
								// running, every further new distribution is logged and retried on
								// a later pass.
								logController
										.log(new LogMessage(LogMessage.ERROR,
												"Maximum campaign builder threshold ("
														+ maxThreadCount
														+ ") reached", "BUILD"));
								// will try again next loop
							} else {
								logController.log(new LogMessage(
										LogMessage.NOTIFY,
										"Launching builder for campaign " + id,
										"BUILD"));
								// there is room for this guy.
								// fire a thread and add to list
								Thread b = new DistributionBuilder(
										distributions[i].getID(),
										logController, msgProvider, dbPool,
										volatileMode, fetchSize);
								// The entry is added before start() so that the builder's own
								// removal in its finally block cannot run before the entry exists.
								builders.put(id, b);
								b.start();
							} // maxthread count OK
						} // id exists check
					} // loop thru results
				} // more than 0 elements returned

				try {
					// An interrupt only ends the sleep early. The loop then rechecks die.
					Thread.sleep(runInterval);
				} catch (InterruptedException ie) {
				}
				;

			} // endloop

		} catch (Throwable t) {
			logController.log(LogMessage.CRITICAL, "--!!! Thread Exitting !!!--",
					"BUILD", t);
			System.out.println("--!!! Build Manager exitting (error)!!!--");
			t.printStackTrace();
			// Errors are rethrown after logging. Any other throwable ends the manager loop
			// permanently once it is logged.
			if (t instanceof Error)
				throw (Error) t;
		} finally {
			System.out.println("--!!! Build Manager  exitting (finally) !!!--");
		}

	} // method run

	/**
	 * Retrieves the number of simultaneous builders allowed
	 * 
	 * @return int number of permitted builders
	 */
	public int getMaxThreadCount() {
		return maxThreadCount;
	}

	/**
	 * Retrieves the number of builders running
	 * 
	 * @return int number of builders running
	 */
	public int getCurrentBuildThreadCount() {
		// This count includes builders that were told to die but have not yet reached their
		// finally block.
		return builders.size();
	}

	/**
	 * Sets the number of permitted builders
	 * 
	 * @param maxThreadCount
	 *            int number of allowed builders
	 */
	public void setMaxThreadCount(int maxThreadCount) {
		// This takes effect on the next capacity check. A negative value set after run has started
		// does not enter maintenance mode.
		this.maxThreadCount = maxThreadCount;
	}

	private void monitorSystem() {
		float percentage = MemoryCalculator.getFreePercentage();
		// At or below 5 percent free, the message is critical. Free memory is shown in K, so
		// 5242880 bytes prints as 5120K.
		if (percentage <= 5) {
			logController.log(new LogMessage(LogMessage.CRITICAL,
					"Valneno is running low on memory: "
							+ (Runtime.getRuntime().freeMemory() / 1024)
							+ "K (" + percentage + "%)", "RUNTIME"));
		} else {
			logController.log(new LogMessage(LogMessage.VERBOSE,
					"Free JVM Memory: "
							+ (Runtime.getRuntime().freeMemory() / 1024) + "K ("
							+ percentage + "%)", "RUNTIME"));
		}

	} // method

	/**
	 * Terminates the nain loop of the Build manager
	 */
	public void die() {
		// The loop ends only after the current pass and its sleep. Running builders are not
		// stopped.
		this.die = true;
	}

	/**
	 * Kills an active distribution builder if needed
	 * 
	 * @param distid
	 *            ID of the distribution object to be killed
	 */
	public void killDistributionBuilder(int distid) {
		// Unknown IDs are ignored. die only sets a flag; the builder notices it at its next fetch
		// and removes itself from builders.
		if (builders.containsKey(new Integer(distid))) {
			DistributionBuilder b = (DistributionBuilder) builders
					.get(new Integer(distid));
			try {
				b.die(); // if condition is true, builder could be in a loop
				// we can't do anything other than kill distribution
				// in our list
			} catch (Throwable t) {
			}
		}
	}

} // class
