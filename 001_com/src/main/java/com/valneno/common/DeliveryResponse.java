/*
 * Serializable result record for one delivery attempt, carrying distribution, list, group and
 * recipient identifiers, a status code, sent count, size, subject, data, sender and redirect ID.
 * Every field has a matching setter and getter with no validation.
 */
package com.valneno.common;

import java.io.Serializable;

/**
 * Object used to encapsulate the response to a delivery
 */
public class DeliveryResponse implements Serializable {
    /** Stream UID for serialization. */
    static final long serialVersionUID = 7243492600795465575L;

    /**
     * IDs, status, sent count and redirect ID start at -1 to mark them unset; iSize starts at 0
     * and the object fields at null.
     */
    private int distId = -1;
    private int listId = -1;
    private int groupId = -1;
    private int stat = -1;
    private int iSize;
    private int sentCount = -1;
    /**
     * Any Serializable key can serve as the recipient ID; it is null until setRecipientID is
     * called.
     */
    private Serializable pKey;
    private String _strSubject;
    private String _strData;
    private String _strSender;
    private int _iRedirectID = -1;

    // status values
    public static final int SUCCESS = 1;
    public static final int FAILURE = 2;
    public static final int BOUNCED = 3;
    public static final int RICH_CONTENT_CAPABLE = 4;
    public static final int UNSUBSCRIBE_REQUEST = 5;
    public static final int SUBSCRIBE_REQUEST = 6;
    public static final int PERM_CONTENT_ERROR = 7;
    public static final int TEMP_CONTENT_ERROR = 8;
    public static final int UNHANDLED = 9;
    public static final int REDIRECT_REQUEST = 10;

    /**
     * Same value as the -1 defaults above, so a response whose status was never set reports
     * UNRESOLVED.
     */
    public static final int UNRESOLVED = -1;

    public DeliveryResponse() { }

    public void setDistributionID(int i) { distId = i; }
    public void setGroupID(int groupId) { this.groupId = groupId; }
    public void setListID(int listId) { this.listId = listId; }
    /**
     * Takes any int; nothing checks that it is one of the codes 1 to 10 or UNRESOLVED.
     */
    public void setStatus(int stat) { this.stat = stat; }
    public void setSentCount(int sentCount) { this.sentCount = sentCount; }
    public void setSize(int iSize) { this.iSize = iSize; }
    public void setRecipientID(Serializable pk) { pKey = pk; }
    public void setSubject(String str) { this._strSubject = str; }
    public void setData(String str) { this._strData = str; }
    public void setSender(String str) { this._strSender = str; }
    public void setRedirectID(int iRedirectID) { this._iRedirectID = iRedirectID; }

    public int getDistributionID() { return distId; }
    public int getGroupID() { return groupId; }
    public int getListID() { return listId; }
    public int getStatus() { return stat; }
    public int getSentCount() { return sentCount; }
    public int getSize() { return iSize; }
    public Serializable getRecipientID() { return pKey; }
    public String getSubject() { return _strSubject; }
    public String getData() { return _strData; }
    public String getSender() { return _strSender; }
    public int getRedirectID() { return _iRedirectID; }
}
