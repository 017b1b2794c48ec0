/*
 * Declares the hook contract for observers of data source events: campaign building, message
 * bounces, content errors, clicks, subscriptions and message reads. Each event has a pre method
 * that returns a boolean and takes the event's identifiers. It also has a post method taking the
 * same identifiers plus a result code, a long for campaign building and an int elsewhere.
 * Listeners also expose configuration property names, an initialize step that may fail with
 * DataSourceEventException, an error code to set, read and clear, and a close method.
 */
package com.valneno.datasource.event;

import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

public interface DataSourceEventListener {
    public static final int INTERNAL_METHOD_BYPASSED = -9999; 

    public String[] getPropertyNames();

    public void initialize(Properties properties) throws DataSourceEventException;

    public boolean preCampaignBuildingEvent(int campaignID);

    public void postCampaignBuildingEvent(int campaignID, long result);

    public boolean preMessageBounceEvent(int campaignID, Serializable recipientID);

    public void postMessageBounceEvent(int campaignID, Serializable recipientID, int result);

    public boolean preContentErrorEvent(int campaignID, Serializable recipientID);

    public void postContentErrorEvent(int campaignID, Serializable recipientID, int result);

    public boolean preClickEvent(int campaignID, int redirectID, Serializable recipientID, Date clickDate);

    public void postClickEvent(int campaignID, int redirectID, Serializable recipientID, Date clickDate, int result);

    public boolean preSubscribeEvent(int campaignID, int listID, Serializable recipientID, boolean subscribe);

    public void postSubscribeEvent(int campaignID, int listID, Serializable recipientID, boolean subscribe, int result);

    public boolean preMessageReadEvent(int campaignID, Serializable recipientID);
    
    public void postMessageReadEvent(int campaignID, Serializable recipientID, int result);

    public int getErrorCode();

    public void setErrorCode(int errorCode);

    public void clearErrorCode();

    public void close();
}
