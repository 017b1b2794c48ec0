/*
 * Implements every DataSourceEventListener method as a no-op so a subclass can override only the
 * hooks it needs. Each pre method returns false, while each post method, initialize and close do
 * nothing. getPropertyNames returns null rather than an empty array, so callers must allow for
 * null. The only state is an error code, starting at 0, which can be set, read and cleared back to
 * 0 by the three error-code methods.
 */
package com.valneno.datasource.event;

import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

public class DataSourceAdapter implements DataSourceEventListener {
    private int errorCode;

    
    public DataSourceAdapter() {
    }

    
    public String[] getPropertyNames() {
        return null;
    }

    
    public void initialize(Properties properties) throws DataSourceEventException {
    }

    
    /**
     * Every pre hook here answers false unless a subclass overrides that one event.
     */
    public boolean preCampaignBuildingEvent(int campaignID) {
        return false;
    }

    
    public void postCampaignBuildingEvent(int campaignID, long result) {
    }

    
    public boolean preMessageBounceEvent(int campaignID, Serializable recipientID) {
        return false;
    }

    
    public void postMessageBounceEvent(int campaignID, Serializable recipientID, int result) {
    }

    
    public boolean preContentErrorEvent(int campaignID, Serializable recipientID) {
        return false;
    }

    
    public void postContentErrorEvent(int campaignID, Serializable recipientID, int result) {
    }

    
    public boolean preClickEvent(int campaignID, int redirectID, Serializable recipientID, Date clickDate) {
        return false;
    }

    
    public void postClickEvent(int campaignID, int redirectID, Serializable recipientID, Date clickDate, int result) {
    }

    
    public boolean preSubscribeEvent(int campaignID, int listID, Serializable recipientID, boolean subscribe) {
        return false;
    }
    
    
    public void postSubscribeEvent(int campaignID, int listID, Serializable recipientID, boolean subscribe, int result) {
    }

    
    public boolean preMessageReadEvent(int campaignID, Serializable recipientID) {
        return false;
    }

    
    public void postMessageReadEvent(int campaignID, Serializable recipientID, int result) {
    }

    
    public int getErrorCode() {
        return errorCode;
    }

    
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    
    public void clearErrorCode() {
        errorCode = 0;
    }

    
    public void close() {
    }
}
