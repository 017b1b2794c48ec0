/*
 * Pairs a group's ID and name with a Vector of user reports, and returns the stored Vector itself
 * rather than a copy.
 */
package com.valneno.common.report.agency;

import java.io.Serializable;
import java.util.Vector;

public class GroupReport implements Serializable
{
	int _iGID;
	String _strName;
	Vector _reports;

	public GroupReport(int gid, String name, Vector reports)
	{
		_iGID = gid;
		_strName = name;
		_reports = reports;
	}

	public int getGroupID()
	{
		return _iGID;
	}

	public String getGroupName()
	{
		return _strName;
	}

	public Vector getUserReports()
	{
		return _reports;
	}
}
