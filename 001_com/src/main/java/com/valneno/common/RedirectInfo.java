package com.valneno.common;

import java.io.Serializable;

/**
 A RedirectInfo object is used to carry specific
 properties of a Redirect record to other classes
 in the system.
*/
public class RedirectInfo implements Serializable
{
	/**
	 * Fixed version identifier for serialized instances; changing it breaks deserialization of
	 * instances written earlier.
	 */
	static final long serialVersionUID = -10054801475961229L;
	
	/**
	 * All fields are private and have no setters, so an instance never changes after construction.
	 * The click count is the value passed in when the object was built.
	 */
	private int id;
	private int did;
	private int gid;
	private String name;
	private String url;
	private long clicks;
	private String contentType;

	/**
	 * Constructor for a redirect without a content type.
	 * The content type is left null.
	 * 
	 * @param	id			int			Unique record locator
	 * @param	did			int			Distribution ID
	 * @param	gid			int			Group ID
	 * @param	name		String		Redirect name
	 * @param	url			String		Redirect destination URL
	 * @param	clicks		long		Current click count for the redirect
	 */	
	public RedirectInfo
	(
		int id, 
		int did, 
		int gid, 
		String name, 
		String url, 
		long clicks
	)
	{
		// Delegating keeps field assignment in one place. Callers of getContentType must allow for
		// null from this path.
		this(id, did, gid, name, url, clicks, null);
	}  

	/**
	 * Constructor for a redirect.
	 * 
	 * @param	id			int			Unique record locator
	 * @param	did			int			Distribution ID
	 * @param	gid			int			Group ID
	 * @param	name		String		Redirect name
	 * @param	url			String		Redirect destination URL
	 * @param	clicks		long		Current click count for the redirect
	 * @param	contentType	String		Redirect content type
	 */	
	public RedirectInfo
	(
		int id, 
		int did, 
		int gid, 
		String name, 
		String url, 
		long clicks,
		String contentType
	)
	{
		this.id = id;
		this.did = did;
		this.gid = gid;
		this.name = name;
		this.url = url;
		this.clicks = clicks;
		this.contentType = contentType;
	}    

	public int    getID			() { return id;  }
	public int    getDistributionID			() { return did;  }
	public int    getGroupID     () { return gid;   }
	public String getName   	 () { return name;       }
	public String getURL      () { return url;     }
	public long  getClicks   () { return clicks; }  
	public String getContentType() { return contentType; }

}
