package com.ralnoro.analytics.crm.emailaccucast.businessobj;

/** 
 * This class defines the configuration elements of an SAS Analytics media 
 * (primary email). 
 *
 * Information includes the media name (code),
 * the short description, the default schedule start offset and duration,
 * and the default values for the mail template and its variables.
 */
public class EmailMediaConfig {

    /**
     * Every field is a String and stays null until its setter is called. No accessor validates,
     * trims or converts the value.
     */
    private String mediaType;
    private String mediaICONDesc;
    /**
     * The schedule offset and duration are held as text. Any numeric parsing is left to callers,
     * and malformed values are accepted as given.
     */
    private String defSchedStartOffset;
    private String defSchedDuration;
    private String defMailTemplate;
    // Default values for variables to override in Email Templates
    private String defMailFromName;
    private String defMailReplyTo;
    private String defMailMessageSubject;
    private String defMailCategory;
    /**
     * Priority and the header and footer flags are also plain strings. Whatever text is set is
     * returned unchanged, including null or empty values.
     */
    private String defMailPriority;
    private String defMailIncludeHeader;
    private String defMailIncludeFooter;
    private String defMailingList;
    /**
     * The field carries a def prefix, but its accessors are named getAccu2DS and setAccu2DS
     * without it.
     */
    private String defAccu2DS;

    /** 
     *  Creates a default and uninitialized instance of an EmailMediaConfig 
     * object.
     */
    public EmailMediaConfig() {
    }

    /**
     * Getter for property of mediaType.
     *
     * @return Value of property MediaType
     */
    public String getMediaType() {

        return this.mediaType;
    }

    /**
     * Setter for property of mediaType.
     *
     * @param newVal New value of property MediaType.
     */
    public void setMediaType(String newVal) {

        this.mediaType = newVal;
    }

    /**
     * Getter for property of mediaICONDesc.
     *
     * @return Value of property mediaICONDesc
     */
    public String getMediaICONDesc() {

        return this.mediaICONDesc;
    }

    /**
     * Setter for property of mediaICONDesc.
     *
     * @param newVal New value of property MediaICONDesc.
     */
    public void setMediaICONDesc(String newVal) {

        this.mediaICONDesc = newVal;
    }

    /**
     * Getter for property of defSchedStartOffset.
     *
     * @return Value of property DefSchedStartOffset.
     */
    public String getDefSchedStartOffset() {

        return this.defSchedStartOffset;
    }

    /**
     * Setter for property of defSchedStartOffset.
     *
     * @param newVal New value of property defSchedStartOffset.
     */
    public void setDefSchedStartOffset(String newVal) {

        this.defSchedStartOffset = newVal;
    }

    /**
     * Getter for property of defSchedDuration.
     *
     * @return Value of property DefSchedDuration
     */
    public String getDefSchedDuration() {

        return this.defSchedDuration;
    }

    /**
     * Setter for property of defSchedDuration.
     *
     * @param newVal New value of property defSchedDuration.
     */
    public void setDefSchedDuration(String newVal) {

        this.defSchedDuration = newVal;
    }

    /**
     * Getter for property of defMailTemplate.
     *
     * @return Value of property DefMailTemplate
     */
    public String getDefMailTemplate() {

        return this.defMailTemplate;
    }

    /**
     * Setter for property of defMailTemplate.
     *
     * @param newVal New value of property defMailTemplate.
     */
    public void setDefMailTemplate(String newVal) {

        this.defMailTemplate = newVal;
    }
    
    /**
     * Getter for property defMailFromName
     * @return Value of property defMailFromName
     */
    public String getDefMailFromName() {
        return defMailFromName;
    }

    /**
     * Setter for property defMailFromName
     * @param newVal New value of property defMailFromName
     */
    public void setDefMailFromName(String newVal) {
        this.defMailFromName = newVal;
    }
    
    /**
     * Getter for property defMailReplyTo
     * @return Value of property defMailReplyTo
     */
    public String getDefMailReplyTo() {
        return defMailReplyTo;
    }

    /**
     * Setter for property defMailReplyTo
     * @param newVal New value of property defMailReplyTo
     */
    public void setDefMailReplyTo(String newVal) {
        this.defMailReplyTo = newVal;
    }
    
    /**
     * Getter for property defMailMessageSubject
     * @return Value of property defMailMessageSubject
     */
    public String getDefMailMessageSubject() {
        return defMailMessageSubject;
    }

    /**
     * Setter for property defMailMessageSubject
     * @param newVal New value of property defMailMessageSubject
     */
    public void setDefMailMessageSubject(String newVal) {
        this.defMailMessageSubject = newVal;
    }
    
    /**
     * Getter for property defMailCategory
     * @return Value of property defMailCategory
     */
    public String getDefMailCategory() {
        return defMailCategory;
    }

    /**
     * Setter for property defMailCategory
     * @param newVal New value of property defMailCategory
     */
    public void setDefMailCategory(String newVal) {
        this.defMailCategory = newVal;
    }
    
    /**
     * Getter for property defMailPriority
     * @return Value of property defMailPriority
     */
    public String getDefMailPriority() {
        return defMailPriority;
    }

    /**
     * Setter for property defMailPriority
     * @param newVal New value of property defMailPriority
     */
    public void setDefMailPriority(String newVal) {
        this.defMailPriority = newVal;
    }
    
    /**
     * Getter for property defMailIncludeHeader
     * @return Value of property defMailIncludeHeader
     */
    public String getDefMailIncludeHeader() {
        return defMailIncludeHeader;
    }

    /**
     * Setter for property defMailIncludeHeader
     * @param newVal New value of property defMailIncludeHeader
     */
    public void setDefMailIncludeHeader(String newVal) {
        this.defMailIncludeHeader = newVal;
    }
    
   
    /**
     * Getter for property defMailIncludeFooter
     * @return Value of property defMailIncludeFooter
     */
    public String getDefMailIncludeFooter() {
        return defMailIncludeFooter;
    }

    /**
     * Setter for property defMailIncludeFooter
     * @param newVal New value of property defMailIncludeFooter
     */
    public void setDefMailIncludeFooter(String newVal) {
        this.defMailIncludeFooter = newVal;
    }
    
    
    /**
     * Getter for property defMailingList
     * @return Value of property defMailingList
     */
    public String getDefMailingList() {
        return defMailingList;
    }

    /**
     * Setter for property defMailingList
     * @param newVal New value of property defMailingList
     */
    public void setDefMailingList(String newVal) {
        this.defMailingList = newVal;
    }
    
    
    
    /**
     * Getter for property Accu2DS
     * @return the Accu2DS
     */
    public String getAccu2DS() {
        // Returns defAccu2DS. The accessor name drops the def prefix that the other defaults keep.
        return defAccu2DS;
    }

    /**
     * Setter for property Accu2DS
     * @param newVal New value of property Accu2DS
     */
    public void setAccu2DS(String newVal) {
        this.defAccu2DS = newVal;
    }
}
