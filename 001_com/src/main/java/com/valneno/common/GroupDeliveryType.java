/*
 * Holds the sending settings for one group and delivery type pair as a serializable value: the
 * from domain, header and footer text with their required flags, the retry count, the default
 * reply-to, a personal name and a click-through URL. The group and delivery type IDs are set only
 * by the constructor, while every other exposed setting can be replaced through its setter
 * afterwards.
 */
package com.valneno.common;

import java.io.Serializable;

public class GroupDeliveryType implements Serializable 
{
	
	/**
	 * Serialized instances only deserialize against a class with this same value, so changing it
	 * breaks reading back older serialized forms.
	 */
	static final long serialVersionUID = -928962983990037486L;

	private int     retries;

	/**
	 * These two IDs have getters but no setters, so they stay fixed for the object's lifetime.
	 */
	private int 	gId;
	private int 	dtId;
	private String 	fromDomain;
	private String 	errorsTo;
	private String 	header;
	/**
	 * The required flags are stored apart from the text, so a null or changed header or footer
	 * does not alter its flag.
	 */
	private boolean headerRequired;
	private String 	footer;
	private boolean footerRequired;
	private String	replyToDflt;
	private String	personalName;
	private String _clickthruURL;


	/**
	 * The argument order differs from the field order: retries sits between fromDomain and header,
	 * and both required flags follow the footer. Neighbouring Strings or booleans passed in the
	 * wrong order compile fine but swap silently.
	 */
	public GroupDeliveryType 
	(
		int 		gId,
		int 		dtId,
		String 		fromDomain,
		int 		retries, 
		String 		header,
		String 		footer,
		boolean     headerRequired, 
		boolean     footerRequired,
		String		replyToDflt,
		String		personalName,
		String		clickthruURL
	) 
	{
		this.gId 			= gId;
		this.dtId 			= dtId;
		this.fromDomain 	= fromDomain;
		this.header 		= header;
		this.footer 		= footer;
		this.headerRequired	= headerRequired;	
		this.footerRequired = footerRequired;	
		this.retries    	= retries;
		this.replyToDflt	= replyToDflt;
		this.personalName	= personalName;
		this._clickthruURL     = clickthruURL;
	}

	public int    getGroupID			  () { return gId;            }
	public int    getDeliveryTypeID		  () { return dtId;           }
	public String getFromDomain  		  () { return fromDomain;  	  }
	public void   setFromDomain  		  (String fromDomain) { this.fromDomain = fromDomain; }
	public String getHeader 	 		  () { return header;		  }
	public void   setHeader 	 		  (String header) { this.header = header; }
	public boolean isHeaderRequired		  () { return headerRequired;}
	public void   setHeaderRequired		  (boolean headerRequired){this.headerRequired = headerRequired;}
	public String getFooter 	 		  () { return footer; 		  }
	public void   setFooter 	 		  (String footer) { this.footer = footer; }
	public boolean isFooterRequired		  () { return footerRequired; }
	
	public void   setFooterRequired		  (boolean footerRequired) { this.footerRequired = footerRequired; }
	public int    getRetries			  () { return retries;        }
	public void   setRetries			  (int retries) { this.retries = retries; }
	public void   setReplyToDefault		  (String replyToDflt) { this.replyToDflt = replyToDflt; }
	public String getReplyToDefault  	  () { return replyToDflt;  }
	public String getPersonalName		 ()			{return personalName; }
	public void   setPersonalName		  (String personalName){ this.personalName	= personalName; }
    public String getClickthruURL  		 (){ return _clickthruURL; }
	public void   setClickthruURL  		 (String clickthruURL){ this._clickthruURL = clickthruURL ; }

	/**
	 * Builds comma-separated name=value pairs, and StringBuffer prints null fields as "null".
	 * personalName and clickthruURL are written with spaces around the equals sign, unlike the
	 * other pairs.
	 */
	public String toString() 
	{
		StringBuffer sb = new StringBuffer("gId=").append(gId).append(",")
			.append("dtId=").append(dtId).append(",")
			.append("fromDomain=").append(fromDomain).append(",")
			.append("header=").append(header).append(",")
			.append("footer=").append(footer).append(",")
			.append("headerRequired=").append(headerRequired).append(",")
			.append("footerRequired=").append(footerRequired).append(",")
			.append("retries=").append(retries).append(",")
			.append("replyToDflt=").append(replyToDflt).append(",")
			.append("personalName = ").append(personalName).append(",")
			.append("clickthruURL = ").append(_clickthruURL);
		return sb.toString();
	}
}
