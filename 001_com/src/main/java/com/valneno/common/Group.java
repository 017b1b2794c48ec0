/*
 * Holds one group's settings as a mutable, serializable record: name, organization, expiration,
 * whether admin approval is required, three distribution priorities, and the archive and purge
 * delays. The constructor sets every field except the expiration, which stays null until
 * setExpiration is called. Every field except the id has a plain getter and setter. toString
 * builds a one-line summary from the id, name, organization, expiration and the two delays.
 */
package com.valneno.common;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A group in the Valneno server, with its organization, expiration,
 * approval setting, distribution priorities and archive/purge delays.
 */
public class Group implements Serializable
{
    /**
     * Fixing this value keeps previously serialized groups readable after recompiling; changing it
     * makes Java reject them with InvalidClassException.
     */
    static final long serialVersionUID     = 4525568154423391505L;

    private int id;
    private String g_org;
    private String g_name;
    private Calendar g_expire;
    private boolean g_admin_approval_reqd  = true;
    private int lowPriority;
    private int normPriority;
    private int hiPriority;

    // delay after a distribution ends before it is automatically archived
    private int _iArchiveDelay;

    // delay after a distribution is archived before it is purged
    private int _iPurgeDelay;

    /**
     * The name comes before the organization here, the reverse of the field order. Both are
     * Strings, as archiveDelay and purgeDelay are both ints, so swapped arguments compile and are
     * stored without complaint.
     */
    public Group(int id, String name, String org,
                boolean admin_approval_reqd,
                int    lowPriority,
                int    normPriority,
                int    hiPriority,
                int    archiveDelay,
                int    purgeDelay)
    {
        this.id                   = id;
        this.g_name               = name;
        this.g_org                = org;
        this.g_admin_approval_reqd = admin_approval_reqd;
        this.lowPriority          = lowPriority;
        this.normPriority         = normPriority;
        this.hiPriority           = hiPriority;
        this._iArchiveDelay       = archiveDelay;
        this._iPurgeDelay         = purgeDelay;
    }

    public int getID()
    {
        return this.id;
    }

    public String getName()
    {
        return g_name;
    }

    public String getOrganization()
    {
        return g_org;
    }

    /**
     * Returns null for a newly constructed group, because the constructor never sets g_expire.
     */
    public Calendar getExpiration()
    {
        return g_expire;
    }

    public boolean getAdminApprovalRequired()
    {
        return g_admin_approval_reqd;
    }

    public void setAdminApprovalRequired(boolean aAppBool){
        g_admin_approval_reqd = aAppBool;
    }

    public void setName(String aName)
    {
        this.g_name = aName;
    }

    public void setOrganization(String anOrg)
    {
        this.g_org = anOrg;
    }

    public void setExpiration(Calendar aCal)
    {
        this.g_expire = aCal;
    }


    /**
     * No ordering among the low, normal and high priorities is enforced; the constructor and
     * setters store any int as given.
     */
    public int getLowPriority()
    {
        return this.lowPriority;
    }

    public int getNormalPriority()
    {
        return this.normPriority;
    }

    public int getHighPriority()
    {
        return this.hiPriority;
    }


    public int getArchiveDelay()
    {
        return this._iArchiveDelay;
    }

    public int getPurgeDelay()
    {
        return this._iPurgeDelay;
    }


    public void setLowPriority(int priority)
    {
        this.lowPriority = priority;
    }

    public void setNormalPriority(int priority)
    {
        this.normPriority = priority;
    }

    public void setHighPriority(int priority)
    {
        this.hiPriority = priority;
    }


    public void setArchiveDelay( int delay )
    {
        this._iArchiveDelay = delay;
    }

    public void setPurgeDelay( int delay )
    {
        this._iPurgeDelay = delay;
    }


    /**
     * For id 7, name Sales, org West, no expiration and delays 3 and 10, the result is "group=7,
     * name=Sales, org=West,expires=null,archive delay=3, purge delay=10". StringBuffer.append
     * writes "null" for a null Calendar and the Calendar's own toString otherwise.
     */
    public String toString()
    {
        StringBuffer sBuf = new StringBuffer("group=");

        sBuf.append(this.id).append(", name=").append(this.g_name).
                append(", org=").append(this.g_org).
                append(",expires=").append(this.g_expire);
        sBuf.append(",archive delay=").append(this._iArchiveDelay);
        sBuf.append(", purge delay=").append(this._iPurgeDelay);

        return(sBuf.toString());

    }

}
