/*
 * Tallies successful deliveries for one group and distribution. Each increment adds one to the
 * count and stores the recipient data, so the count always equals the number of stored recipients.
 */
package com.valneno.listener;

import java.util.Enumeration;
import java.util.Vector;

public class SuccessAccumulator
{
	private int groupID;
	private int distID;
	private long count;
	private Vector recipients = new Vector();
	
	public SuccessAccumulator(int groupID, int distID)
	{
		this.groupID = groupID;
		this.distID = distID;
	}
	
	public void increment(RecipientData rdata) { count++; recipients.addElement(rdata); }
	
	public long getCount() { return count; }
	public int getGroupID() { return groupID; }
	public int getDistributionID() { return distID; }
	
	public Enumeration getRecipients() { return recipients.elements(); }
}
