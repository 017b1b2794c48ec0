package com.valneno.datasource.event;

import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

/**
 * No-op listener to extend, overriding only the events needed. Every pre-event returns false and
 * every post-event does nothing.
 */
public class DataSourceAdapter implements DataSourceEventListener {
    private int errorCode;

    
    public DataSourceAdapter() {
    }

    
    /**
     * Returns null, not an empty array.
     */
    public String[] getPropertyNames() {
        return null;
    }

    
    public void initialize(Properties properties) throws DataSourceEventException {
    }

    
    public boolean preCampaignBuildingEvent(int errorCode) {
        return false;
    }

    
    public void postCampaignBuildingEvent(int errorCode, long executionTimeMillis) {
    }

    
    public boolean preMessageBounceEvent(int errorCode, Serializable object) {
        return false;
    }

    
    public void postMessageBounceEvent(int errorCode, Serializable object, int errorCodeInput) {
    }

    
    public boolean preContentErrorEvent(int errorCode, Serializable object) {
        return false;
    }

    
    public void postContentErrorEvent(int errorCode, Serializable object, int errorCodeInput) {
    }

    
    public boolean preClickEvent(int errorCode, int receiverID, Serializable object, Date clickDate) {
        return false;
    }

    
    public void postClickEvent(int errorCode, int receiverID, Serializable object, Date clickDate, int errorCodeInput) {
    }

    
    public boolean preSubscribeEvent(int errorCode, int receiverID, Serializable object, boolean valid) {
        return false;
    }
    
    
    public void postSubscribeEvent(int errorCode, int receiverID, Serializable object, boolean valid, int errorCodeInput) {
    }

    
    public boolean preMessageReadEvent(int errorCode, Serializable object) {
        return false;
    }

    
    public void postMessageReadEvent(int errorCode, Serializable object, int errorCodeInput) {
    }

    
    /**
     * Holds 0 until setErrorCode is called, and again after clearErrorCode.
     */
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
