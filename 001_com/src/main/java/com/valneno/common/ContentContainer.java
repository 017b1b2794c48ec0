/*
 * Serializable set of per-delivery content settings: the Content object, delivery type ID,
 * redirect URL, sender name and domain, reply-to addresses, subject, ID and address field names,
 * group ID and start date. Callers fill it through setters and read it back through getters, none
 * of which validate or copy values. A single error flag, cleared by default and changed only
 * through setError, decides what isValid reports. toString writes most fields out, one per line,
 * for logging.
 */
package com.valneno.common;

import com.valneno.content.Content;
import com.valneno.content.Token;

import java.io.Serializable;
import java.util.Calendar;

/**
 * ContentContainer - a container for all content related data
 */
public class ContentContainer implements Serializable {
    /** Stream UID for serialization. */
    static final long serialVersionUID = 2338698094866751554L;

    private Content content;
    private int deliveryTypeID;
    private String redirectURL;
    private String fromDomain;
    /**
     * Reply-to and default reply-to are held separately; nothing here falls back from one to the
     * other when one is null.
     */
    private String personalName, replyToAddr, dfltReplyToAddr, subject;
    private String idField, addrField;
    private int groupId;
    /**
     * Starts false, so a new container is valid until setError(true) is called; setError(false)
     * makes it valid again.
     */
    private boolean error = false;
    /**
     * These public tokens are read and written directly; no accessor, constructor or toString
     * touches them.
     */
    public Token tokSubject, tokPersonalName, tokReplyTo;
    private Calendar startDate;

    /**
     * Return current validity - content is valid unless an error has been
     * flagged through setError(true).
     */
    public boolean isValid() {
        if(error) return false;
        else return true;
    }

    public Content getContent() { return content; }
    public int getDeliveryTypeID() { return deliveryTypeID; }
    public String getRedirectURL() { return redirectURL; }
    public String getFromDomain() { return fromDomain; }
    public String getPersonalName() { return personalName; }
    public String getReplyToAddress() { return replyToAddr; }
    public String getDefaultReplyToAddress() { return dfltReplyToAddr; }
    public String getSubject() { return subject; }
    public String getIDField() { return idField; }
    public String getAddressField() { return addrField; }
    public int getGroupID() { return groupId; }
    public Calendar getStartDate() { return startDate; }

    public void setError(boolean err) { error = err; }

    // setX methods
    public void setContent(Content newContent) { content = newContent; }
    public void setDeliveryTypeID(int d) { deliveryTypeID = d; }
    public void setRedirectURL(String s) { redirectURL = s; }
    public void setFromDomain(String s) { fromDomain = s; }
    public void setPersonalName(String s) { personalName = s; }
    public void setReplyToAddress(String s) { replyToAddr = s; }
    public void setDefaultReplyToAddress(String s) { dfltReplyToAddr = s; }
    public void setSubject(String s) { subject = s; }
    public void setIDField(String s) { idField = s; }
    public void setAddressField(String s) { addrField = s; }
    public void setGroupID(int i) { groupId = i; }
    public void setStartDate(Calendar c) { startDate = c; }

    /**
     * To string method
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // Output starts with the identity hash code, so two containers holding equal values still
        // print differently; the tokens and startDate are left out.
        buf.append("Content object, hashcode ").append(hashCode())
            .append("\nisValid = ").append(isValid())
            .append("\ncontent = ").append(content)
            .append("\ndelivTp = ").append(deliveryTypeID)
            .append("\nredir   = ").append(redirectURL)
            .append("\nfrom domain = ").append(fromDomain)
            .append("\npersnm  = ").append(personalName)
            .append("\nreplyto = ").append(replyToAddr)
            .append("\ndeflrto = ").append(dfltReplyToAddr)
            .append("\nsubject = ").append(subject)
            .append("\nidfield = ").append(idField)
            .append("\naddrfld = ").append(addrField)
            .append("\ngroupid = ").append(groupId)
            .append("\n");
        return buf.toString();
    }
}
