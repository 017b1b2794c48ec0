/*
 * Holds the configuration that ConfReader reads for one execution, plus the session owner, task
 * and an SQL locale formatter. bindUI chooses the output device, and updateLog writes to it.
 * endSched asks that device for a cancel request. issueReminder stores a reminder record built
 * from the owner, task and formatter.
 */
package com.ralnoro.analytics.crm.emailaccucast.appui;

import com.ralnoro.analytics.crm.emailaccucast.DBPersistence.DbPersISMREMINDERS;
import com.ralnoro.analytics.crm.emailaccucast.I18NResource.LangResCtrl;
import com.ralnoro.analytics.crm.emailaccucast.I18NResource.SQLLocales;
import com.ralnoro.analytics.crm.emailaccucast.XMLConf.ConfReader;
import com.ralnoro.analytics.crm.emailaccucast.businessobj.EmailISMREMINDERS;

import java.io.PrintWriter;
import java.util.Date;

/*****
  Parameters passed around the system for one execution instance ..
  This includes the config and the bound UI device
 *****/

public class SessionParms extends ConfReader
{
	/**
	 * Holds either a SessionStatusWindow or a PrintWriter. Any other value, or null before bindUI,
	 * makes updateLog write only the debug echo and makes endSched return false.
	 */
	private Object sessDevice;
	private String sSessionOwner;
	private int    iSessionTaskID;
	private String sSessionTaskName;
	private SQLLocales oSQLFmt;

	public SessionParms(String ourParmFileName)
	{
		super(ourParmFileName);
		if (oSQLFmt==null) { 
			oSQLFmt=new SQLLocales();
			}
	}
    
	public void updateLog(String sUpdateText)
	{
		if (sessDevice instanceof SessionStatusWindow)
		{
			SessionStatusWindow toWin=(SessionStatusWindow)sessDevice;
			toWin.updateStatusText(sUpdateText);
		} else 
			if (sessDevice instanceof PrintWriter)
			{
			PrintWriter toFile=(PrintWriter)sessDevice;
			// File lines get a timestamp prefix and are flushed at once, so the log stays current
			// while the session runs.
			toFile.println(new Date() + ": "  + sUpdateText);
			toFile.flush();
			}
		if (getDebugMode()) { System.out.println(new Date() + ": "  + sUpdateText); }
	}

	/****
	 A User Interface is either a Status Window or a log file 
	 *****/
	public void bindUI(Object uiDevice)
	{
		sessDevice=uiDevice;
		if (sessDevice instanceof SessionStatusWindow)
		{
			SessionStatusWindow toWin=(SessionStatusWindow)sessDevice;
			// The window is shown before the first log line is written to it.
			toWin.show();
			updateLog(LangResCtrl.resStr(3201L,"Bound UI Device To Window..."));
		} else 
			if (sessDevice instanceof PrintWriter)
			{
				updateLog(LangResCtrl.resStr(3202L,"Bound UI Device To Log File..."));
			}
	}
	public boolean endSched()
	{
		boolean retStatus=false ;
		if (sessDevice instanceof SessionStatusWindow)
		{
			SessionStatusWindow toWin=(SessionStatusWindow)sessDevice;
			// Only a status window can report a cancel request, read from its cancelSelected
			// field.
			retStatus=toWin.cancelSelected;
		} else 
			if (sessDevice instanceof PrintWriter)
			{
				// Log file sessions cannot be cancelled
			}
		return retStatus;
	}

	public String getSessionOwner()
	{ return sSessionOwner;  }
	public void setSessionOwner(String sArgOwner)
	{ sSessionOwner=sArgOwner; }
	public int getSessionTaskID()
	{ return iSessionTaskID;  }
	public void setSessionTaskID(int iArgTaskID)
	{ iSessionTaskID=iArgTaskID; }
	public String getSessionTaskName()
	{ return sSessionTaskName;  }
	public void setSessionTaskName(String sArgTaskName)
	{ sSessionTaskName=sArgTaskName; }
	public SQLLocales getSQLLocales() { return oSQLFmt; }

	public void issueReminder(String argShort,String argLong)
	{
		EmailISMREMINDERS tmpReminder = new EmailISMREMINDERS();
			tmpReminder.setCreateTime(getSQLLocales().getSQLDateTime(new Date()));
			// The creator is the owner followed by ":EMAIL:VALNENO", for example
			// "admin:EMAIL:VALNENO"; a null owner gives "null:EMAIL:VALNENO".
			tmpReminder.setCreator(getSessionOwner() + ":" + "EMAIL:VALNENO");
			tmpReminder.setLongMessage(argLong);
			tmpReminder.setOwner(getSessionOwner());
			// Short messages of 250 characters or more are cut to their first 249. A 300-character
			// text is stored as 249 characters, while a 249-character one is kept whole. A null
			// argShort throws here.
			if (argShort.length()<250) {
				tmpReminder.setShortMessage(argShort) ; } else { tmpReminder.setShortMessage(argShort.substring(0,249)); }
			tmpReminder.setTaskID(getSessionTaskID());
			tmpReminder.setTaskName(getSessionTaskName());
		// Persist the reminder
		DbPersISMREMINDERS dbReminder=new DbPersISMREMINDERS(this);
			dbReminder.save(tmpReminder);
	} 

} // SessionParms
