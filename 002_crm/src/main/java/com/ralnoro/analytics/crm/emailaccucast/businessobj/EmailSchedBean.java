/*
 * Holds the settings of one email schedule as mutable properties, most reached through a getter
 * and setter pair that reads or writes a single field directly. No method checks, converts or
 * links values, so calls can come in any order. A property that was never set keeps its default:
 * an empty string for text, zero for numbers, and null for the date.
 */
package com.ralnoro.analytics.crm.emailaccucast.businessobj;

import java.util.Date;

/**
 * 
 * This class is a simple ValneNo Email Schedule Java object.
 * 
 *
 */

public class EmailSchedBean  {
	
	/**
	 * The fields have no access modifier, so code in the same package can read and write them
	 * directly without going through the accessors. Their starting values are what a freshly
	 * constructed bean reports.
	 */
	long id = 0;
	String campName="";
	String templateName = "";
	String fromName = "";
	String replyTo = "";
	String subject = "";
	String cmHoldingTableName = "";
	String cmRecipListName = "";
	long dsid = 0;
	int qryID = 0;
	/**
	 * The start time is kept as plain text. Nothing parses it or checks its format, so
	 * getStartDateTime returns exactly the string last given to the setter.
	 */
	String startDateTime = ""; 
	String startOffset = "";
	String durationPeriod = "";
	String deliveryType = "";
	/**
	 * The text priority and the numeric iPriorityID are separate fields, and setting one never
	 * changes the other. The same holds for deliveryType and iMailDeliveryTypeID, so callers must
	 * keep each pair consistent themselves.
	 */
	String priority = "";
	String includeHdr = "";
	String includeFtr = "";
	String personalName = "";
	String category = "";
  String dfltList = "";
  String cmCampCode = "";
  String cmCommCode = "";
  String cmCommDesc = "";
  String cmMediaType = "";
  /**
   * These two identifiers are stored as doubles and passed through unchanged. For example,
   * setCMCampID(1234) later reads back as 1234.0.
   */
  double cm_dCampID = 0.0;
  double cm_dCommID = 0.0;
  int iPriorityID = 0;
  int iMailDeliveryTypeID = 0;
  String sCMSelGrpPK = "";
  String sAccuRecipTbl = "";
  String sSelRuleLabel = "";
  /**
   * This is the only field that starts as null, so getComStatusDt returns null until a date has
   * been set.
   */
  Date dtComStatusDT = null;
	
	//constructor
	public EmailSchedBean () {
		
	}
	 public long getId() {
	        return id;
	    }

	    /**
	     * Like every setter here, this one assigns its argument without any check. Passing null to
	     * a String setter replaces the empty-string default, and the matching getter then returns
	     * null.
	     */
	    public void setId(long id) {
	        this.id = id;
	    }

	    public String getCampName() {
	        return campName;
	    }

	    public void setCampName(String name) {
	    	campName = name;
	    }
	    
	    public String getTemplateName() {
	        return templateName;
	    }

	    public void setTemplateName(String name) {
	    	templateName = name;
	    }

	    public String getFromName() {
	        return fromName;
	    }

	    public void setFromName(String fromName) {
	        this.fromName = fromName;
	    }
	    
	    public String getCMHoldingTableName() {
	        return cmHoldingTableName;
	    }

	    public void setCMHoldingTableName(String holdTblName) {
	    	cmHoldingTableName = holdTblName;
	    }
	    
	    public String getCMRecipListName() {
	        return cmRecipListName;
	    }

	    public void setCMRecipListName(String recipListName) {
	    	cmRecipListName = recipListName;
	    }  
	    
	    public long getDsid() {
	        return dsid;
	    }

	    public void setDsid(long dsid) {
	        this.dsid = dsid;
	    }
	    
	    /**
	     * The method name uses "Qryid" while the field is qryID. Code that accesses the field
	     * directly must use the field's own spelling.
	     */
	    public int getQryid() {
	        return qryID;
	    }

	    public void setQryid(int qryid) {
	        this.qryID = qryid;
	    }
	    
	    /**
	     * This returns the numeric priority field, not the String returned by getPriority.
	     */
	    public int getPriorityID() {
			return iPriorityID;
		}
		public void setPriorityID(int iPriorityID) {
			this.iPriorityID = iPriorityID;
		}
		/**
		 * This returns the numeric delivery type, which is independent of the String returned by
		 * getDeliveryType.
		 */
		public int getMailDeliveryTypeID() {
			return iMailDeliveryTypeID;
		}
		public void setMailDeliveryTypeID(int iMailDeliveryTypeID) {
			this.iMailDeliveryTypeID = iMailDeliveryTypeID;
		}
		public String getDeliveryType() {
	        return deliveryType;
	    }

	    public void setDeliveryType(String deliveryType) {
	        this.deliveryType = deliveryType;
	    }
	    
	    public String getCategory() {
	        return category;
	    }

	    public void setCategory(String category) {
	        this.category = category;
	    }
	    
	    
	    public String getStartDateTime() {
	    	return startDateTime;
	    }
	    
	    public void setStartDateTime(String tmpStartDateTime){
	    	startDateTime = tmpStartDateTime;
	    }
	    
	    public String getStartOffset() {
	    	return startOffset;
	    }
	    
	    public void setStartOffset(String tmpStartOffset){
	    	startOffset = tmpStartOffset;
	    }
	    
	    public String getDurationPeriod() {
	    	return durationPeriod;
	    }
	    
	    public void setDurationPeriod(String tmpDurationPeriod){
	    	durationPeriod = tmpDurationPeriod;
	    }
	    
	    public String getSubject() {
	    	return subject;
	    }
	    
	    public void setSubject(String subject){
	    	this.subject = subject;
	    }
	    
	    public String getPriority() {
	    	return priority;
	    }
	    
	    public void setPriority(String priority) {
	    	this.priority = priority;
	    }
	    
	    public String getIncludeHdr() {
	    	return includeHdr;
	    }
	    
	    public void setIncludeHdr(String includeHdr) {
	    	this.includeHdr = includeHdr;
	    }
	    
	    public String getIncludeFtr() {
	    	return includeFtr;
	    }
	    
	    public void setIncludeFtr(String includeFtr) {
	    	this.includeFtr = includeFtr;
	    }
	    
	    public String getReplyTo() {
	    	return replyTo;
	    }
	    
	    public void setReplyTo(String replyTo) {
	    	this.replyTo = replyTo;
	    }
	    
	    
	    
	    public String getDfltList() {
	    	return dfltList;
	    }
	    
	    public void setDfltList(String dfltList) {
	    	this.dfltList = dfltList;
	    }
	    
	    public String getCMCampCode() {
	    	return cmCampCode;
	    }
	    
	    public void setCMCampCode(String newCampCode) {
	    	this.cmCampCode = newCampCode;
	    }
	    
	    public String getCMCommCode() {
	    	return cmCommCode;
	    }
	    
	    public void setCMCommCode(String newCommCode) {
	    	this.cmCommCode = newCommCode;
	    }
	    
	    public String getCMCommDesc() {
	    	return cmCommDesc;
	    }
	    
	    public void setCMCommDesc(String newCommDesc) {
	    	this.cmCommDesc = newCommDesc;
	    }
	    
	    public String getCMMediaType() {
	    	return cmMediaType;
	    }
	    
	    public void setCMMediaType(String newMedia) {
	    	this.cmMediaType = newMedia;
	    }
	    
	    public double getCMCampID() {
	    	return cm_dCampID;
	    }
	    
	    public void setCMCampID(double newCampID) {
	    	this.cm_dCampID = newCampID;
	    }
	    
	    public double getCMCommID() {
	    	return cm_dCommID;
	    }
	    
	    public void setCMCommID(double newCommID) {
	    	this.cm_dCommID = newCommID;
	    }
	    
	    public String getCMSelGrpPK() {
	    	return sCMSelGrpPK;
	    }
	    
	    public void setCMSelGrpPK(String newCMSelGrpPK) {
	    	this.sCMSelGrpPK = newCMSelGrpPK;
	    }
	    
	    public String getAccuRecipTbl() {
	    	return sAccuRecipTbl;
	    }
	    
	    public void setAccuRecipTbl(String newAccuRecipTbl) {
	    	this.sAccuRecipTbl = newAccuRecipTbl;
	    }
	    
	    /**
	     * Despite the CM prefix in the method name, this returns the field sSelRuleLabel.
	     */
	    public String getCMSelRuleLabel() {
	    	return sSelRuleLabel;
	    }
	    
	    public void setCMSelRuleLabel(String newSelRuleLabel) {
	    	this.sSelRuleLabel = newSelRuleLabel;
	    }
	    
	    /**
	     * This returns the same Date object the bean holds, not a copy. A caller that modifies it
	     * also changes the value the bean reports afterwards.
	     */
	    public Date getComStatusDt() {
	    	return dtComStatusDT;
	    }
	    
	    /**
	     * The bean stores the caller's Date reference as given. Later changes the caller makes to
	     * that object therefore show up through getComStatusDt.
	     */
	    public void setComStatusDt(Date newComStatusDT) {
	    	this.dtComStatusDT = newComStatusDT;
	    }
	    
	    
}
