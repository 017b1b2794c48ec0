/*
 * Pairs one user's ID and name and a group ID and name with a Vector of campaign reports. The
 * constructor takes the group before the user, and getCampaignReports returns the stored Vector
 * itself.
 */
package com.valneno.common.report.agency;

import java.io.Serializable;
import java.util.Vector;

public class UserReport implements Serializable
{
	int _iUID, _iGID;
	String _strUserName;
	String _strGroupName;
	Vector _reports;

	public UserReport(int gid, String groupName, int uid, String userName, Vector reports)
	{
		_iGID = gid;
		_strGroupName = groupName;
		_iUID = uid;
		_strUserName = userName;
		_reports = reports;
	}

	public int getGroupID()
	{
		return _iGID;
	}

	public String getGroupName()
	{
		return _strGroupName;
	}

	public int getUserID()
	{
		return _iUID;
	}

	public String getUserName()
	{
		return _strUserName;
	}

	public Vector getCampaignReports()
	{
		return _reports;
	}
}
