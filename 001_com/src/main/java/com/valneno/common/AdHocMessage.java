/*
 * Serializable holder for one message's recipient address, sender, subject, body, recipient ID and
 * campaign ID; each field has a plain getter and setter with no checks, so unset strings read back
 * as null and an unset campaign ID as 0.
 */
package com.valneno.common;

import java.io.Serializable;

public class AdHocMessage implements Serializable
{
	private String _strRcptTo;
	private String _strFrom;
	private String _strSubject;
	private String _strBody;
	private String _strRecipientID;
	private int _iCampaignID;

    /**
     * Returns the value stored by setReceiptTo; both accessors use the "ReceiptTo" name for the
     * _strRcptTo field.
     */
    public String getReceiptTo()
    {
        return _strRcptTo;
    }

    public String getFrom()
    {
        return _strFrom;
    }

    public String getSubject()
    {
        return _strSubject;
    }

    public String getBody()
    {
        return _strBody;
    }

    public String getRecipientID()
    {
        return _strRecipientID;
    }

    public int getCampaignID()
    {
        return _iCampaignID;
    }

    public void setReceiptTo(String rcptTo)
    {
        _strRcptTo = rcptTo;
    }

    public void setFrom(String from)
    {
        _strFrom = from;
    }

    public void setSubject(String subject)
    {
        _strSubject = subject;
    }

    public void setBody(String body)
    {
        _strBody = body;
    }

    public void setRecipientID(String recipientID)
    {
        _strRecipientID = recipientID;
    }

    public void setCampaignID(int iCampaignID)
    {
        _iCampaignID = iCampaignID;
    }
}
