/*
 * Holds one contact-history row as plain fields: campaign and communication codes, client number,
 * communication and export dates, and a status string. Each setter stores its argument unchanged
 * and each getter returns it, with no checks or derived values.
 */
package com.ralnoro.analytics.crm.emailaccucast.businessobj;

/**
* EmailISMCAMPCOMMCH.java
 *
 * Contact history record of a campaign communication.
 *
 */

public class EmailISMCAMPCOMMCH {
    private String campCode;
    private String commCode;
    /**
     * Kept as a double, so it reads as 0.0 until set.
     */
    private double clientNum;
    /**
     * The two Date setters store the reference they are given, so a later change to that Date
     * object is seen through the getter.
     */
    private java.util.Date commDate;
    private java.util.Date exportDate;
    private String commStatus;

    /** Creates a new instance of EmailISMCAMPCOMMCH */
    public EmailISMCAMPCOMMCH() {
    }

    public String getCampCode() {
        return campCode;
    }

    public void setCampCode(String campCode) {
        this.campCode = campCode;
    }

    public double getClientNum() {
        return clientNum;
    }

    public void setClientNum(double clientNum) {
        this.clientNum = clientNum;
    }

    public String getCommCode() {
        return commCode;
    }

    public void setCommCode(String commCode) {
        this.commCode = commCode;
    }

    public java.util.Date getCommDate() {
        return commDate;
    }

    public void setCommDate(java.util.Date commDate) {
        this.commDate = commDate;
    }

    public String getCommStatus() {
        return commStatus;
    }

    public void setCommStatus(String commStatus) {
        this.commStatus = commStatus;
    }

    public java.util.Date getExportDate() {
        return exportDate;
    }

    public void setExportDate(java.util.Date exportDate) {
        this.exportDate = exportDate;
    }
}
