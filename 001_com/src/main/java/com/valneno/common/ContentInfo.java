/*
 * Serializable summary of one piece of content: ID and name, an optional byte size, its content
 * type strings, and parallel arrays of attachment file names and sizes. The constructor sets only
 * ID and name; the arrays stay null until their setters run. setAttachments flattens a Hashtable
 * of Attachment values into the two arrays, and toString prints ID, name, types and the summed
 * attachment size.
 */
package com.valneno.common;

import com.valneno.content.Attachment;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Simple class to hold ID and name of content
 */
public class ContentInfo implements Serializable {
    /** Stream UID for serialization. */
    static final long serialVersionUID = -7721034602148280695L;

    /**
     * Fields are package-private, so other classes in com.valneno.common can change them without
     * going through the setters.
     */
    String name;
    int id;
    /**
     * Kept apart from the attachment sizes; only setSizeInBytes changes it and toString does not
     * print it.
     */
    int sizeInBytes;
    String[] contentTypes;
    String[] attachmentNames;
    int[] attachmentSizes;

    /**
     * Constructor
     */
    public ContentInfo(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public void setName(String n) { name = n; }
    public void setID(int i) { id = i; }
    public String getName() { return name; }
    public int getID() { return id; }
    public String[] getContentTypes() { return contentTypes; }
    public void setContentTypes(String[] ct) { contentTypes = ct; }
    /**
     * Drains the enumeration into a Vector and copies it into a new String array, so the
     * enumeration is used up afterwards, an empty one yields a zero-length array rather than null,
     * and a non-String element makes copyInto throw ArrayStoreException.
     */
    public void setContentTypes(Enumeration en) {
        Vector v = new Vector();
        while(en.hasMoreElements()) v.addElement(en.nextElement());
        contentTypes = new String[v.size()];
        v.copyInto(contentTypes);
    }

    /**
     * Every value must be an Attachment or the cast throws; names and sizes share one index order
     * taken from h.elements(). An empty table leaves both arrays as they were, null if never set.
     */
    public void setAttachments(Hashtable h) {
        int size = h.size();
        if(size > 0) {
            attachmentNames = new String[size];
            attachmentSizes = new int[size];
            Enumeration en = h.elements();
            for(int i = 0; i < size; i++) {
                Attachment a = (Attachment)en.nextElement();
                attachmentNames[i] = a.getFilename();
                attachmentSizes[i] = a.getSize();
            }
        }
    }

    public String[] getAttachmentNames() { return attachmentNames; }
    public int[] getAttachmentSizes() { return attachmentSizes; }

    /**
     * to-string method
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(new StringBuffer("id=").append(id).append(",").append("name=").append(name)
                   .append(",types=[").toString());
        if(contentTypes != null) {
            for(int i = 0; i < contentTypes.length; i++) {
                buf.append(new StringBuffer(String.valueOf(contentTypes[i])).append(",").toString());
            }
        }
        buf.append("],attachments=");
        // E.g. id 5, name x, types text/plain and text/html, sizes 100 and 250 print as
        // id=5,name=x,types=[text/plain,text/html,],attachments=350, with a trailing comma after
        // each type.
        int totalSize = 0;
        if(attachmentSizes != null) {
            for(int i = 0; i < attachmentSizes.length; i++) totalSize += attachmentSizes[i];
        }
        buf.append(totalSize);

        return buf.toString();
    }

    /**
     * Return sizeInBytes
     */
    public int getSizeInBytes() {
        return sizeInBytes;
    }

    /**
     * Set sizeInBytes
     */
    public void setSizeInBytes(int size) {
        sizeInBytes = size;
    }

}
