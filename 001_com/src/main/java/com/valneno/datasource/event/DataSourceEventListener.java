package com.valneno.datasource.event;

import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

/**
 * Callback contract for data-source events. Each event comes as a pair: a pre method returning a
 * boolean, and a post method returning nothing.
 */
public interface DataSourceEventListener {
    public static final int INTERNAL_METHOD_BYPASSED = -9999; 

    public String[] getPropertyNames();

    /**
     * Called with configuration properties, and may reject them by throwing
     * DataSourceEventException.
     */
    public void initialize(Properties properties) throws DataSourceEventException;

    public boolean preCampaignBuildingEvent(int campaignID);

    public void postCampaignBuildingEvent(int campaignID, long processTime);

    public boolean preMessageBounceEvent(int recipientID, Serializable context);

    public void postMessageBounceEvent(int recipientID, Serializable context, int remainingCount);

    public boolean preContentErrorEvent(int recipientID, Serializable context);

    public void postContentErrorEvent(int recipientID, Serializable context, int remainingCount);

    public boolean preClickEvent(int campaignID, int recipientID, Serializable context, Date cliclDate);

    public void postClickEvent(int campaignID, int recipientID, Serializable context, Date cliclDate, int remainingCount);

    public boolean preSubscribeEvent(int campaignID, int recipientID, Serializable context, boolean subscribe);

    public void postSubscribeEvent(int campaignID, int recipientID, Serializable context, boolean subscribe, int remainingCount);

    public boolean preMessageReadEvent(int recipientID, Serializable context);
    
    public void postMessageReadEvent(int recipientID, Serializable context, int remainingCount);

    /**
     * Error code state is held by the listener and is reset through clearErrorCode().
     */
    public int getErrorCode();

    public void setErrorCode(int errorCode);

    public void clearErrorCode();

    public void close();
}
