/*
 * Groups a distribution ID, group ID and archive date, set by the constructor and returned by the
 * getters.
 */
package com.valneno.database;

import java.util.Calendar;

public class PurgeInfoHolder
{
	int _iDistID;
	int _iGID;
	Calendar _cal;
	
	public PurgeInfoHolder(int iDistID, int iGID, Calendar cal)
	{
		_iDistID = iDistID;
		_iGID = iGID;
		_cal = cal;
	}
	
	public int getDistributionID()
	{
		return _iDistID;
	}
	public int getGroupID()
	{
		return _iGID;
	}
	public Calendar getArchiveDate()
	{
		return _cal;
	}
}
