/*
 * Holds one response row as plain fields: campaign and communication codes, communication date,
 * client number, response date and response code. The accessors only store and return values, with
 * no checks.
 */
package com.ralnoro.analytics.crm.emailaccucast.businessobj;

/**
* EmailISMRESPONSES.java
 *
 * Response record of a campaign communication.
 *
 */

public class EmailISMRESPONSES {

    private String campCode;
    private String commCode;
    private java.util.Date commDate;
    /**
     * Kept as a double and reads as 0.0 until set.
     */
    private double clientNum;
    /**
     * Like commDate, the Date is stored by reference, so changing the caller's Date object
     * afterwards changes what getRespDate returns.
     */
    private java.util.Date respDate;
    private String respCode;
    /** Creates a new instance of EmailISMRESPONSES */
    public EmailISMRESPONSES() {
    }

    public java.util.Date getCommDate() {
        return commDate;
    }

    public void setCommDate(java.util.Date commDate) {
        this.commDate = commDate;
    }

    public String getCommCode() {
        return commCode;
    }

    public void setCommCode(String commCode) {
        this.commCode = commCode;
    }

    public double getClientNum() {
        return clientNum;
    }

    public void setClientNum(double clientNum) {
        this.clientNum = clientNum;
    }

    public String getCampCode() {
        return campCode;
    }

    public void setCampCode(String campCode) {
        this.campCode = campCode;
    }

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public java.util.Date getRespDate() {
        return respDate;
    }

    public void setRespDate(java.util.Date respDate) {
        this.respDate = respDate;
    }
}
