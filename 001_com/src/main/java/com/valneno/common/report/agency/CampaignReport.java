/*
 * Carries one message count for a campaign on one day, along with the group and user it belongs
 * to, and orders such records by day and then by campaign ID. compareTo casts its argument, so it
 * only accepts other CampaignReport objects. Two reports with the same day and campaign compare as
 * 0, whatever their user or group.
 */
package com.valneno.common.report.agency;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class CampaignReport implements Serializable, com.valneno.util.Comparable
{
	int _iUID, _iGID;
	int _iDID;
	String _strUserName, _strGroupName;
	String _strDName;
	String _strDistName;
	long _lCount;
	Calendar _calDay;

	public CampaignReport(int campaignID, String campaignName, int groupID, String groupName, int userID, String userName, long messages, Calendar day)
	{
		_iDID = campaignID;
		_strDistName = campaignName;
		_iGID = groupID;
		_strGroupName = groupName;
		_iUID = userID;
		_strUserName = userName;
		_lCount = messages;
		_calDay = day;
	}

   public int compareTo(Object obj)
   {
		int result = 0;
		CampaignReport report = (CampaignReport)obj;
      // Order by date, then by campaign ID
      if (getDate().before(report.getDate()))
			result = -1;
      else if (getDate().after(report.getDate()))
			result = 1;
		else if (getCampaignID() < report.getCampaignID())
			result = -1;
		else if (getCampaignID() > report.getCampaignID())
			result = 1;
		return result;
	}

	public int getUserID()
	{
		return _iUID;
	}

	public String getUserName()
	{
		return _strUserName;
	}

	public int getCampaignID()
	{
		return _iDID;
	}

	public String getCampaignName()
	{
		return _strDistName;
	}

	public long getMessageCount()
	{
		return _lCount;
	}

	public int getGroupID()
	{
		return _iGID;
	}

	public String getGroupName()
	{
		return _strGroupName;
	}

	/**
	 * Converts the stored Calendar to a Date at each call, and returns null when no day was
	 * supplied.
	 */
	public Date getDate()
	{
		Date date = null;

		if (_calDay != null)
			date = _calDay.getTime();

		return date;
	}
}
