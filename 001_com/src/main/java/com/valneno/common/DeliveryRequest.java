package com.valneno.common;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Request for a delivery
 */
public class DeliveryRequest implements Serializable {
    /** Stream UID for serialization. */
    static final long serialVersionUID = -6381988496290977485L;

    /**
     * The no-argument constructor leaves values null and both counts at 0. Neither constructor
     * sets content, so hasContent() is false until setContentContainer is called.
     */
    private Hashtable values;
    private int distID;
    private int currCount;
    private ContentContainer content;

    // content kinds supported for this request, as bit flags
    private int contentSupported = 3;

    /**
     * No-arg constructor
     */
    public DeliveryRequest() { }

    /**
     * Constructor
     */
    public DeliveryRequest(Hashtable values, int distID, int currCount) {
        // Stores the given Hashtable itself, so entries added later through getValues() belong to
        // this request too.
        this.values = values;
        this.distID = distID;
        this.currCount = currCount;
    }

    /**
     * Get methods
     */
    public Hashtable getValues() { return values; }
    public int getDistributionID() { return distID; }
    public int getCurrentSendCount() { return currCount; }
    public ContentContainer getContentContainer() { return content; }
    public boolean hasContent() { return (content == null) ? false : true; }

    /**
     * setX methods
     */
    public void setValues(Hashtable h) { values = h; }
    public void setDistributionID(int i) { distID = i; }
    public void setCurrentSendCount(int i) { currCount = i; }
    public void setContentContainer(ContentContainer c) { content = c; }

    /**
     * Get selector string for this message; always null
     */
    public static String getSelector() {
        return null;
    }


    /**
     * Get content flags, bit or'd values
     */
    public int getContentSupported() { return contentSupported; }
    /**
     * Replaces the whole bit set. The default of 3 has bits 0 and 1 set.
     */
    public void setContentSupported(int flags) { contentSupported = flags; }
}
