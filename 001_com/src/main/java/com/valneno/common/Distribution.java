/*
 * Serializable record of one distribution: identity, owner user and group, data source ID,
 * content, query, scheduling window, delivery type, priority, status, and header, footer, reply-to
 * and personal-name settings, all fixed through a twenty-argument constructor. Progress counters
 * for queued, sent, address-error and content-error items, the last queued recipient key, the
 * category and the default list ID start unset and change later through setters. Values set by the
 * constructor cannot be changed afterwards. toString writes most fields, one per line, for
 * logging.
 */
package com.valneno.common;

import com.valneno.content.Content;
import com.valneno.datasource.Query;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Distribution object - represents a distribution
 */
public class Distribution implements Serializable {
    /** Stream UID for serialization. */
    static final long serialVersionUID = -7619283282885999923L;

    // status values
    public static final int PENDING = 0;
    public static final int APPROVED = 1;
    public static final int PREPARED = 2;
    public static final int COMPLETED = 3;
    public static final int EXPIRED = 4;
    public static final int DELETED = 5;

    private String name;
    private int id, userId, groupId, dsId, parent;
    private Content content;
    private Query query;
    private String subject;
    /**
     * The constructor stores status and priority as given, without checking status against the 0
     * to 5 constants above.
     */
    private int status, priority;
    private boolean paused, includeHeader, includeFooter;
    private int deliveryType;
    /**
     * Key of the last recipient queued; any Serializable works, and it is null until
     * setLastQueuedId is called.
     */
    private Serializable lastQueuedId;
    private int flags;
    /**
     * Counters start at 0 and change only through their setters, which overwrite rather than add;
     * totalCount is fixed by the constructor.
     */
    private long queuedCount, sentCount, addrErrorCount, contentErrorCount;
    private long totalCount;
    private Calendar endTime, startTime;
    private String replyTo, personalName;
    /**
     * Category and default list ID start at 0 and, unlike most other settings, are not constructor
     * arguments.
     */
    private int _iCategory;
    private int _iDefaultList;

    /**
     * Constructor
     */
    public Distribution(int id,
                        String name,
                        int dsId,
                        Calendar startTime,
                        Calendar endTime,
                        int flags,
                        long totalCount,
                        int deliveryType,
                        int userId,
                        int groupId,
                        int priority,
                        int status,
                        Content content,
                        Query query,
                        int parent,
                        String subject,
                        boolean includeHeader,
                        boolean includeFooter,
                        String replyTo,
                        String personalName) {
        // Each argument is stored by reference, so the same Calendar, Content and Query objects
        // the caller passed are kept rather than copies; changing the caller's Calendar afterwards
        // also changes this distribution's start or end time.
        this.id = id;
        this.name = name;
        this.dsId = dsId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.flags = flags;
        this.totalCount = totalCount;
        this.deliveryType = deliveryType;
        this.userId = userId;
        this.groupId = groupId;
        this.priority = priority;
        this.status = status;
        this.content = content;
        this.query = query;
        this.parent = parent;
        this.subject = subject;
        this.includeHeader = includeHeader;
        this.includeFooter = includeFooter;
        this.replyTo = replyTo;
        this.personalName = personalName;
    }

    /**
     * Get methods
     */
    public int getID() { return id; }
    public Query getQuery() { return query; }
    public Content getContent() { return content; }
    public int getDataSourceID() { return dsId; }
    public int getGroupID() { return groupId; }
    public Calendar getEndTime() { return endTime; }
    public boolean isPaused() { return paused; }
    public boolean isHeaderIncluded() { return includeHeader; }
    public int getDeliveryType() { return deliveryType; }
    public int getUserId() { return userId; }
    public Serializable getLastQueuedID() { return lastQueuedId; }
    public void setLastQueuedId(Serializable i) { lastQueuedId = i; }
    public long getQueuedCount() { return queuedCount; }
    public void setQueuedCount(long cnt) { queuedCount = cnt; }
    public long getSentCount() { return sentCount; }
    public void setSentCount(long cnt) { sentCount = cnt; }
    public long getAddressErrorCount() { return addrErrorCount; }
    public void setAddressErrorCount(long cnt) { addrErrorCount = cnt; }
    public long getContentErrorCount() { return contentErrorCount; }
    public void setContentErrorCount(long cnt) { contentErrorCount = cnt; }
    public long getTotalCount() { return totalCount; }
    public int getStatus() { return status; }
    public int getPriority() { return priority; }
    public boolean isFooterIncluded() { return includeFooter; }
    public boolean isApproved() {
        if(flags != APPROVED) return false;
        else return true;
    }
    public Calendar getStartTime() { return startTime; }
    public String getName() { return name; }
    public String getSubject() { return subject; }
    public String getReplyTo() { return replyTo; }
    public String getPersonalName() { return personalName; }
    public int getCategory() { return _iCategory; }
    public void setCategory(int iCategoryID) { this._iCategory = iCategoryID; }
    public int getDefaultListID() { return _iDefaultList; }
    public void setDefaultListID(int iDefaultListID) { _iDefaultList = iDefaultListID; }

    /**
     * Prints each labelled value on its own line with no newline after category; replyTo and
     * personalName are not included, and content, query and the Calendars print through their own
     * toString.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("name=").append(name).append("\n")
            .append("id=").append(id).append("\n")
            .append("subject=").append(subject).append("\n")
            .append("userId=").append(userId).append("\n")
            .append("groupId=").append(groupId).append("\n")
            .append("dsId=").append(dsId).append("\n")
            .append("parent=").append(parent).append("\n")
            .append("content=").append(content).append("\n")
            .append("query=").append(query).append("\n")
            .append("status=").append(status).append("\n")
            .append("priority=").append(priority).append("\n")
            .append("paused=").append(paused).append("\n")
            .append("includeHeader=").append(includeHeader).append("\n")
            .append("includeFooter=").append(includeFooter).append("\n")
            .append("deliveryType=").append(deliveryType).append("\n")
            .append("lastQueuedId=").append(lastQueuedId).append("\n")
            .append("flags=").append(flags).append("\n")
            .append("queuedCount=").append(queuedCount).append("\n")
            .append("sentCount=").append(sentCount).append("\n")
            .append("addrErrorCount=").append(addrErrorCount).append("\n")
            .append("contentErrorCount=").append(contentErrorCount).append("\n")
            .append("totalCount=").append(totalCount).append("\n")
            .append("startTime=").append(startTime).append("\n")
            .append("endTime=").append(endTime).append("\n")
            .append("defaultList=").append(_iDefaultList).append("\n")
            .append("category=").append(_iCategory);

        return buf.toString();
    }
}
