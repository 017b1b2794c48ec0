package com.ralnoro.analytics.crm.emailaccucast.businessobj;

import com.ralnoro.analytics.crm.emailaccucast.I18NResource.LangResCtrl;

/**
* CMSelRuleDef.java
    *
    * Object to hold a definition of the CM Selection Rule parms being configured
    * to be used by the Email Integration Server.
    *
 */

public class CMSelRuleDef {
    private String sSelRuleOwner;
    private String sSelRuleFolder;
    private String sSelRuleName;
    
    /** Creates a new instance of CMSelRuleDef */
    public CMSelRuleDef(String sDefLabel) throws IllegalArgumentException {
        // An empty label leaves owner, folder and name all null. A null label throws
        // NullPointerException here, not IllegalArgumentException.
        if (sDefLabel.length() > 0) {
            // The label must contain a ":" after the owner part
            if (sDefLabel.indexOf(":") <= 0) {
                throw new IllegalArgumentException(LangResCtrl.resStr(4000,"CMSelRuleDef ... Expecting Owner:Folder:Definition Syntax"));
            }
            // Splits at the first colon only. "UserA:UserA:New Def" gives owner "UserA" and
            // trailing text "UserA:New Def". The check above also rejects an empty owner, as in
            // ":F:N".
            String sTmpOwner = sDefLabel.substring(0,sDefLabel.indexOf(":"));
            String sTrailingText = sDefLabel.substring(sDefLabel.indexOf(":")+1);
            // Properties are only set when folder and definition name are both present
            if (sTrailingText.indexOf(":") > 0) {
                String sTmpFolder =  sTrailingText.substring(0,sTrailingText.indexOf(":"));
                String sTmpDefName = sTrailingText.substring(sTrailingText.indexOf(":")+1);
                setSelRuleOwner(sTmpOwner);
                setSelRuleFolder(sTmpFolder);
                setSelRuleName(sTmpDefName);
            }
        }
    }
    
    /** @param args the command line arguments */
    public static void main(String[] args) {
        CMSelRuleDef objSRDef = new CMSelRuleDef("UserA:UserA:New Def");
        System.out.println("Def Owner:   " + objSRDef.getSelRuleOwner());
        System.out.println("Def Folder:  " + objSRDef.getSelRuleFolder());
        System.out.println("Def Name:    " + objSRDef.getSelRuleName());
    }
    
    /**
     * Getter for property sSelRuleOwner.
     * @return Value of property sSelRuleOwner.
     */
    public String getSelRuleOwner() {
        return sSelRuleOwner;
    }
    
    /**
     * Setter for property sSelRuleOwner.
     * @param newSelRuleOwner New value of property sSelRuleOwner.
     */
    public void setSelRuleOwner(String newSelRuleOwner) {
        this.sSelRuleOwner = newSelRuleOwner;
    }
    
    /**
     * Getter for property sSelRuleFolder.
     * @return Value of property sSelRuleFolder.
     */
    public String getSelRuleFolder() {
        return sSelRuleFolder;
    }
    
    /**
     * Setter for property sSelRuleFolder.
     * @param newSelRuleFolder New value of property sSelRuleFolder.
     */
    public void setSelRuleFolder(String newSelRuleFolder) {
        this.sSelRuleFolder = newSelRuleFolder;
    }
    
    /**
     * Getter for property sSelRuleName.
     * @return Value of property sSelRuleName.
     */
    public String getSelRuleName() {
        return sSelRuleName;
    }
    
    /**
     * Setter for property sSelRuleName.
     * @param newSelRuleName New value of property sSelRuleName.
     */
    public void setSelRuleName(String newSelRuleName) {
        this.sSelRuleName = newSelRuleName;
    }
    
}
