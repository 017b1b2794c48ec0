package com.valneno.common;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * DistributionAdditionalInfo - open count and unique clickthroughs of a distribution
 */
public class DistributionAdditionalInfo implements Serializable {
    /** Stream UID for serialization. */
    static final long serialVersionUID = -7433897310609047684L;

    Hashtable uniqueClicks;

    /** how many times this email was opened */
    long openCount = -1;

    /**
     * Both fields are set only here, so openCount's -1 default is always replaced by the argument.
     * The Hashtable is stored and returned as the same object.
     */
    public DistributionAdditionalInfo(long openCount, Hashtable uniqueClicks) {
        this.openCount = openCount;
        this.uniqueClicks = uniqueClicks;
    }

    public long getOpenCount() {
        return openCount;
    }

    public Hashtable getUniqueClickthrus() {
        return uniqueClicks;
    }
}
