/*
 * Pairs a recipient identifier with its sent count; both are set once in the constructor and are
 * only read afterwards.
 */
package com.valneno.listener;

import java.io.Serializable;

public class RecipientData
{
    private Serializable id;
    private int sendCount;
    
    public RecipientData(Serializable id, int sendCount)
    {
        this.id = id;
        this.sendCount = sendCount;
    }
    
    public Serializable getID() { return id; }
    public int getSentCount() { return sendCount; }
}
