/*
 * Serializable description of a delivery channel: numeric ID, name, description, queue name, a bit
 * set of supported flags, a responses value and a free-text comment. The constructor sets
 * everything except the comment. Flags can be replaced wholesale with setFlags or changed one bit
 * at a time with setSupportedFlag and clearSupportedFlag, and getSupportedFlag reads a single bit.
 */
package com.valneno.common;

import java.io.Serializable;

/**
 * Class that packages up a delivery type
 */
public class DeliveryType implements Serializable {
    /** Stream UID for serialization. */
    static final long serialVersionUID = 5389606882465511049L;

    // Well-known delivery types
    public static final int EMAIL = 0;
    public static final int FAX   = 1;
    public static final int PAGER = 2;

    /**
     * responses is stored and returned as given; nothing here interprets it.
     */
    private int id, flags, responses;
    private String name, desc, qName;
    private String comment;

    /**
     * Constructor
     */
    public DeliveryType(int id, String name, String desc, String qName, int flags, int responses) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.qName = qName;
        this.flags = flags;
        this.responses = responses;
    }

    public int getID() { return id; }
    public int getSupportedFlags() { return flags; }
    /**
     * Tests bit number which; e.g. flags 5 (binary 101) gives true for 0 and 2 and false for 1.
     * Java uses only the low five bits of the shift count, so 32 tests bit 0 again.
     */
    public boolean getSupportedFlag(int which) {
        if((flags & (1 << which)) != (1 << which)) return false;
        else return true;
    }
    public int getSupportedResponses() { return responses; }
    public String getName() { return name; }
    public String getDescription() { return desc; }
    public String getQueueName() { return qName; }
    public String getComment() { return comment; }

    // set methods
    public void setName(String name) { this.name = name; }
    public void setDescription(String desc) { this.desc = desc; }
    public void setQueueName(String qName) { this.qName = qName; }
    public void setFlags(int flags) { this.flags = flags; }
    public void setResponses(int resp) { this.responses = resp; }

    // convenience methods
    public void setSupportedFlag(int which) { flags |= (1 << which); }
    public void clearSupportedFlag(int which) { flags &= ~(1 << which); }
    public void setComment(String comment) { this.comment = comment; }

    /**
     * The comment field is left out of the output.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("id=").append(id).append(",")
            .append("name=").append(name).append(",")
            .append("desc=").append(desc).append(",")
            .append("qName=").append(qName).append(",")
            .append("flags=").append(flags).append(",")
            .append("responses=").append(responses);
        return buf.toString();
    }
}
