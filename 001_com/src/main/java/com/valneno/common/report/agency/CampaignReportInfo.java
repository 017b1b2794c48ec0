/*
 * Immutable holder for the names of a campaign, its group and its user, plus the user's numeric
 * ID. Unlike the other report classes in this package it is not Serializable.
 */
package com.valneno.common.report.agency;

public class CampaignReportInfo
{
	private String _strCampaignName;
	private String _strGroupName;
	private String _strUserName;
	private int _iUserID;

	public CampaignReportInfo(String campaignName, String groupName, String userName, int userID)
	{
		_strCampaignName = campaignName;
		_strGroupName = groupName;
		_strUserName = userName;
		_iUserID = userID;
	}

	public String getCampaignName()
	{
		return _strCampaignName;
	}

	public String getGroupName()
	{
		return _strGroupName;
	}

	public String getUserName()
	{
		return _strUserName;
	}

	public int getUserID()
	{
		return _iUserID;
	}
}
