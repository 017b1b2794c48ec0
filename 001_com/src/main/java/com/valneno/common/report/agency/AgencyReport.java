/*
 * Holds the start and end calendars of a reporting period together with a Vector of group reports,
 * and returns each stored object itself rather than a copy.
 */
package com.valneno.common.report.agency;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Vector;

public class AgencyReport implements Serializable
{
	Calendar _calStart;
	Calendar _calEnd;
	Vector _reports;

	public AgencyReport(Calendar calStart, Calendar calEnd, Vector reports)
	{
		_calStart = calStart;
		_calEnd = calEnd;
		_reports = reports;
	}

	public Calendar getStart()
	{
		return _calStart;
	}

	public Calendar getEnd()
	{
		return _calEnd;
	}

	public Vector getGroupReports()
	{
		return _reports;
	}
}
