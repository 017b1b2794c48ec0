/*
 * Every 15 seconds, until shutdown() sets the volatile flag, it asks the AgentCommander to
 * broadcast deleted distributions; a failure is logged and the loop carries on.
 */
package com.valneno.listener;

import com.valneno.logging.LogController;
import com.valneno.logging.LogMessage;

public class CommandTimer implements Runnable
{
	private volatile boolean die = false;
	
	private AgentCommander cmdr;
	private LogController logger;
	
	public CommandTimer(AgentCommander cmdr, LogController logger)
	{
		this.cmdr = cmdr;
		this.logger = logger;
	}
	
	public void run()
	{
		while (!die)
		{
			try
			{
				logger.log(LogMessage.VERBOSE, "Broadcasting deleted Distributions", "COMMANDER");
				cmdr.broadcastDeletedDistributions();
			}
			catch (Exception e)
			{
				logger.log(new LogMessage(LogMessage.ERROR, "Exception listing deleted distributions", "COMMANDER", e));
			}
			
			// An interrupt only cuts the sleep short, so shutdown() takes effect only after the
			// current pause ends, up to 15 seconds later.
			try { Thread.sleep(15000L); }
			catch (InterruptedException IE) {}
		}
	}
	
	public void shutdown()
	{
		die = true;
	}
}
