/*
 * Carries one distribution's details as a serializable value: its id and name, status code,
 * creator, start and end times, five delivery counters, priority, category, default list and
 * archived flag. Every field is set once through the constructor and read back through getters.
 * The class has no setters, but its fields are package-private, so any class in com.valneno.common
 * can still write them directly.
 */
package com.valneno.common;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Read-only summary of a distribution: its state, timing and delivery counts.
 */
public class DistributionInfo implements Serializable
{
    /**
     * Fixing this value keeps the serialized form stable when the class is recompiled; changing it
     * makes Java reject instances serialized under the old value with InvalidClassException.
     */
    static final long serialVersionUID = -7852067635571928699L;

    int             id = -1;
    String          name;
    int             status = -1;
    String          creator;
    Calendar        startTime;
    Calendar        endTime;
    long            total;
    long            queued;
    long            sent;
    long            addrErrored;
    long            contentErrored;
    int             priority;
    int             iCategory;  // distribution category
    int             iDefaultList = -1;
    boolean         archived  = false;

    /**
     * Arguments are positional and run in the same order as the fields. The five long counters
     * (total, queued, sent, addrErrored, contentErrored) sit side by side, as do the three ints
     * priority, iCategory and iDefaultList, so swapping two of them still compiles and silently
     * stores the wrong value.
     */
    public DistributionInfo(int id, String name, int status, String creator,
            Calendar startTime, Calendar endTime, long total, long queued,
            long sent, long addrErrored, long contentErrored,
            int priority, int iCategory, int iDefaultList, boolean archived)
    {
        this.id = id;
        this.name = name;
        this.status = status;
        this.creator = creator;
        this.startTime = startTime;
        this.endTime = endTime;
        this.total = total;
        this.queued = queued;
        this.sent = sent;
        this.addrErrored = addrErrored;
        this.contentErrored = contentErrored;
        this.priority = priority;
        this.iCategory = iCategory;
        this.iDefaultList = iDefaultList;
        this.archived = archived;
    }

    public int getID()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public int getStatus()
    {
        return status;
    }

    public String getCreator()
    {
        return creator;
    }

    public Calendar getStartTime()
    {
        return startTime;
    }

    public Calendar getEndTime()
    {
        return endTime;
    }

    public long getTotalCount()
    {
        return total;
    }

    public long getQueuedCount()
    {
        return queued;
    }

    public long getSentCount()
    {
        return sent;
    }

    public long getAddressErrorCount()
    {
        return addrErrored;
    }

    public long getContentErrorCount()
    {
        return contentErrored;
    }

    public int getPriority()
    {
        return priority;
    }

    /**
     * @return distribution category
     */
    public int getCategory()
    {
        return iCategory;
    }
    
    /**
     * @return ID of distribution's default mailing list
     */
    public int getDefaultList() {
        return iDefaultList;
    }

    public boolean getArchived()
    {
        return archived;
    }
}
