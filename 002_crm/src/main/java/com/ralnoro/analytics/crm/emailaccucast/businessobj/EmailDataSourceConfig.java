/*
 * Holds the settings for one data source as plain mutable fields with no checks: its name and
 * numeric id, connection class and URL, SQL locale, schema, login user and password, recipient
 * table, a zero-count recipient-list number, pass-through contact-history and response codes, and
 * two foreign key values. Each getter returns its field unchanged and each setter overwrites it.
 * No value is derived from another, so a field never set reads as null, or as 0 for the two ints.
 */
package com.ralnoro.analytics.crm.emailaccucast.businessobj;

/** 
 * This class defines the configuration elements of an SAS Analytics Data Source. 
 * 
 * Information includes the datasource identification (name, ID), the datasource
 * connection class (and driver), the datasource connection URL, and the datasource 
 * username and password. 
 *
 * Additionally held are the data source codes for the CMDW 'Response' 
 * (Types) and 'CHannel' (Status) codes. 
 *
 * Additionally held are the SASCMRESP and SASCMCH table generated FK
 * values.
 */

public class EmailDataSourceConfig {
    /**
     * Fields with no access modifier are package-private, so other classes in this package can
     * read or write them directly without going through the accessors.
     */
    String sDSName;
    int    iDSID;
    String sDSConnectClass;
    String sDSConnectURL;
    String sDBSQLLocale;
    String sDBSchema;
    String sDBUID;
    String sDBPWD;
    String sAcc2RecipTbl;
    /**
     * Read and written through getAcc2ZeroCountRecipList and setAcc2ZeroCountRecipList, whose
     * names differ from this field's name; it stays 0 until the setter is called.
     */
    int iAccuZeroCountRecipList;
    // Pass thru Contact History Status Codes
    String sCodeCHBadAddr;
    String sCodeCHBadDelivery;
    String sCodeCHContentError;
    // Pass thru Contact Response Codes
    String sCodeRespRepliedTo;
    String sCodeRespNoneDelivered;
    String sCodeRespBadAddr;
    String sCodeRespSubscribe;
    String sCodeRespUnSubscribe;
    String sCodeRespClickThru;
    String sCodeRespEmailRead;
    // SASCMRESP and SASCMCH table generated FK values
    private String sSASCMRespFK;
    private String sSASCMCHFK;
    
    
    /**
     * Sets nothing; every value must be supplied through the setters after construction.
     */
    public EmailDataSourceConfig() {
    }
    
    public String getDSName() {
        return this.sDSName;
    }
    
    public void setDSName(String newVal){
        this.sDSName = newVal;
    }
    
    public int  getDSID() {
        return this.iDSID;
    }
    
    /**
     * Any int is accepted, including 0 and negatives, so 0 cannot tell an unset id from a real
     * one.
     */
    public void setDSID(int iNewVal){
        this.iDSID = iNewVal;
    }
    
    public String getDSConnectionClass() {
        return this.sDSConnectClass;
    }
    
    public void setDSConnectionClass(String newVal){
        this.sDSConnectClass = newVal;
    }

    public String getDSConnectionURL() {
        return this.sDSConnectURL;
    }
    
    public void setDSConnectionURL(String newVal){
        this.sDSConnectURL = newVal;
    }

    public String getDBSQLLocale() {
        return this.sDBSQLLocale;
    }
    
    public void setDBSQLLocale(String newVal){
        this.sDBSQLLocale = newVal;
    }

    public String getDBSchema() {
        return this.sDBSchema;
    }
    
    public void setDBSchema(String newVal){
        this.sDBSchema = newVal;
    }


    public String getDBUID() {
        return this.sDBUID;
    }
    
    public void setDBUID(String newVal){
        this.sDBUID = newVal;
    }

    /**
     * Returns the password exactly as it was stored by setDBPWD, as a plain String.
     */
    public String getDBPWD() {
        return this.sDBPWD;
    }
    
    public void setDBPWD(String newVal){
        this.sDBPWD = newVal;
    }

    public String getAcc2RecipTbl() {
        return this.sAcc2RecipTbl;
    }
    
    public void setAcc2RecipTbl(String newVal){
        this.sAcc2RecipTbl = newVal;
    }

    /**
     * The accessor name uses "Acc2" while the field uses "Accu"; callers must use these accessor
     * names as they are.
     */
    public int getAcc2ZeroCountRecipList() {
        return this.iAccuZeroCountRecipList;
    }
    
    public void setAcc2ZeroCountRecipList(int newVal){
        this.iAccuZeroCountRecipList = newVal;
    }
    public String getCodeCHBadAddr() {
        return this.sCodeCHBadAddr;
    }
    
    public void setCodeCHBadAddr(String newVal){
        this.sCodeCHBadAddr = newVal;
    }

    public String getCodeCHBadDelivery() {
        return this.sCodeCHBadDelivery;
    }
    
    public void setCodeCHBadDelivery(String newVal){
        this.sCodeCHBadDelivery = newVal;
    }

    public String getCodeCHContentError() {
        return this.sCodeCHContentError;
    }
    
    public void setCodeCHContentError(String newVal){
        this.sCodeCHContentError = newVal;
    }

    public String getCodeRespRepliedTo() {
        return this.sCodeRespRepliedTo;
    }
    
    public void setCodeRespRepliedTo(String newVal){
        this.sCodeRespRepliedTo = newVal;
    }

    /**
     * The getter ends in "Delivery" while its setter ends in "Delivered"; both use the field
     * sCodeRespNoneDelivered, so each must be called by its own exact name.
     */
    public String getCodeRespNoneDelivery() {
        return this.sCodeRespNoneDelivered;
    }
    
    public void setCodeRespNoneDelivered(String newVal){
        this.sCodeRespNoneDelivered= newVal;
    }

    public String getCodeRespBadAddr() {
        return this.sCodeRespBadAddr;
    }
    
    public void setCodeRespBadAddr(String newVal){
        this.sCodeRespBadAddr= newVal;
    }

    public String getCodeRespSubscribe() {
        return this.sCodeRespSubscribe;
    }
    
    public void setCodeRespSubscribe(String newVal){
        this.sCodeRespSubscribe= newVal;
    }

    /**
     * The getter spells "Unsubscribe" with a lower-case s and the setter spells "UnSubscribe";
     * both read and write sCodeRespUnSubscribe.
     */
    public String getCodeRespUnsubscribe() {
        return this.sCodeRespUnSubscribe;
    }
    
    public void setCodeRespUnSubscribe(String newVal){
        this.sCodeRespUnSubscribe= newVal;
    }

    public String getCodeRespClickThru() {
        return this.sCodeRespClickThru;
    }
    
    public void setCodeRespClickThru(String newVal){
        this.sCodeRespClickThru= newVal;
    }

    public String getCodeRespEmailRead() {
        return this.sCodeRespEmailRead;
    }
    
    public void setCodeRespEmailRead(String newVal){
        this.sCodeRespEmailRead= newVal;
    }

    public String getSASCMRespFK() {
        return this.sSASCMRespFK;
    }
    
    /**
     * The key is kept as a String and is neither parsed nor checked, so any text, including null,
     * is stored as given.
     */
    public void setSASCMRespFK(String newVal){
        this.sSASCMRespFK= newVal;
    }

    public String getSASCMCHFK() {
        return this.sSASCMCHFK;
    }
    
    public void setSASCMCHFK(String newVal){
        this.sSASCMCHFK= newVal;
    }    
}
