/*
 * Totals per-distribution record counts for one group over a range of daily summary files, then
 * prints each distribution's count and the grand total. The constructor does all the work: it
 * opens each file in turn and feeds every non-empty line to process, which adds matching counts
 * into the shared dists table.
 */
package com.valneno.accounting;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Parses the DailySummaries and creates totals for a range of days for a single customer
 *
 */
public class InvoiceCreator {
	
	/**
	 * Maps each distribution token to its running Integer count for this group.
	 */
	Hashtable dists = new Hashtable();
	int group;

	public InvoiceCreator(int groupID, String outputFilePath, int startDate, int endDate) throws Exception
	{
		this.group = groupID;
		
		//go through all the summary files and total them into the dists hash
		for(int currentDate = startDate; currentDate <= endDate; currentDate++)
		{
			// The range is walked as plain integers, so a number with no matching file just gives
			// a name that is skipped below.
			String currentFileName = new StringBuffer(String.valueOf(outputFilePath)).append("/").append("DAILY_ACCT_SUMMARY.").append(currentDate).toString();
			BufferedReader in = null;
			try { 
				in = new BufferedReader(new FileReader(currentFileName)); 
			} catch (FileNotFoundException e) {
				// simply skip if not present.
				System.out.println(new StringBuffer("No summary data available for ").append(currentDate).toString());
				continue;
			}
			
			String inLine = null;
			try {
				while ((inLine = in.readLine()) != null) {
					if (inLine.length() != 0) {
						process(inLine);
					}
				}
			} finally {
				// Closing in finally releases the reader even when process throws on a malformed
				// line.
				in.close();
			}
		}
		
		long totalCount = 0;
		
		System.out.println(new StringBuffer("Group ID: ").append(groupID).toString());
		
		// Hashtable key order is unspecified, so distributions print in no fixed order.
		Enumeration e = dists.keys();
		while (e.hasMoreElements())
		{
			String current = (String) e.nextElement(); 
			totalCount += ((Integer)dists.get(current)).intValue();
			System.out.println(new StringBuffer("Distribution ").append(current).append(" had ").append(dists.get(current)).append(" records.").toString());
		}
		
		System.out.println(new StringBuffer("Total Count: ").append(totalCount).toString());
		
	}
	
	
	/**
	 * Expects "dist:group:count"; for example "D7:12:30" with group 12 adds 30 to D7. A line with
	 * fewer than three tokens or non-numeric numbers throws out of the constructor.
	 */
	private void process(String line)
	{
		StringTokenizer st = new StringTokenizer(line, ":");
		
		String nextDist = st.nextToken();
		String nextGroup = st.nextToken();
		int count = Integer.parseInt(st.nextToken());
		
		// The group is compared numerically, so "012" matches 12.
		if (Integer.parseInt(nextGroup) == this.group)
		{
			Integer currentCount = (Integer)dists.get(nextDist);
			if (currentCount == null)
			{
				currentCount = new Integer(count);
			}
			else
			{
				currentCount = new Integer(currentCount.intValue() + count);
			}
			
			dists.put(nextDist, currentCount);	
		}
	}
	
	public static void main(String[] args)
	{
		try
		{
			// Arguments are group, start, end and path, in that order.
			if (args.length < 4)
			{
				printUsageInfo();
				System.exit(1);
			}
			
			int group = Integer.parseInt(args[0]);
			int start = Integer.parseInt(args[1]);
			int end = Integer.parseInt(args[2]);
			String path = args[3];
			
			new InvoiceCreator(group, path, start, end);
			
			System.exit(0);
		}
		catch (Throwable th)
		{
			// Any failure, including bad number arguments, ends with exit status 1.
			th.printStackTrace(System.err);
			System.exit(1);
		}
	}
	
	private static void printUsageInfo()
	{
		System.out.println("java com.valneno.accounting.InvoiceCreator groupID YYYYMMDD YYYYMMDD path");
	}
}
