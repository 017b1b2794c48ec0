package com.valneno.accounting;

/**
 * Utility class used to hold the send attempt counts
 * during the reading of the original accounting file
 *
 */
public class Holder {

    int gId;
    long count; 

    /**
     * Group id is fixed at construction from the first record; count starts at 0.
     */
    public Holder (int gId) {
        this.gId = gId;
    }

    public void incrementCount() {
        count++;
    }

    public void decrementCount() {
        --count;
    }

    public int getGroupID() {
        return gId;
    }

    public long getCount() {
        return count;
    }
}
