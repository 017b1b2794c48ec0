package com.ralnoro.analytics.crm.emailaccucast.sasaccubuilder;

import com.valneno.clientcomms.common.ServerSession;
import com.valneno.clientcomms.common.UserSession;
import com.valneno.common.ContentInfo;
import com.valneno.content.Content;
import com.valneno.content.Token;
import com.ralnoro.analytics.crm.emailaccucast.I18NResource.LangResCtrl;
import com.ralnoro.analytics.crm.emailaccucast.appui.SessionParms;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists and reads content held in the ValneNo kernel for the data source set at construction.
 * Each call opens its own kernel session.
 */
public class Accu2ContentBuilder extends GenericAccu2Services
{
	public int dataSourceID = 0;
	public HashMap mapArgs = new HashMap();
	
	public static void main(String[] args)
	{
		Accu2ContentBuilder tmpBuilder = new Accu2ContentBuilder(new SessionParms(args[0]));
		System.out.println("ValneNo Contents List : "+tmpBuilder.getContentList());
		tmpBuilder= null;
	}

	public Accu2ContentBuilder()
	{
		super();
	}

	public Accu2ContentBuilder(SessionParms argParms)
	{
		super();
		ourParms = argParms;
		// The Kernel's data source ID (ACCUDATASOURCE), as campaigns use, is read once here. The
		// no-argument constructor leaves it at 0 and ourParms unset.
		dataSourceID = Integer.parseInt(ourParms.getAccuDataSource());
	}

/** <B>public ArrayList getContentList()</B> - Returns and ArrayList Object with the names of all the Content objects
  * which are stored in Valneno that are applicable to the Email Media Name Requested.
 **/
	public ArrayList getContentList()
	{
		ArrayList tmpList = new ArrayList();
		boolean blnConnected = false;
		try 
		{
			// The media type must be set before getXMLConfParms, which looks up the media
			// parameters by it.
			setMediaType(ourParms.getSelectedMediaType());
			getXMLConfParms();
			// connectToKernel reads these fields, so the configured values are copied in before
			// connecting.
			kernelHost = xmlKernelHost;
			kernelPort = xmlKernelPort;
			userName = xmlUserName;
			password = xmlPassword;

			connectToKernel();
			blnConnected = true;
		
			ContentInfo[] ci = ((UserSession)sess).getContentList(dataSourceID);
			for (int x=0;x<ci.length;x++) 
				{
				// mapArgs is shared across iterations, so it is cleared to hold only this
				// content's %1 token.
				mapArgs.clear();
				mapArgs.put("%1",ci[x].getName());
				System.out.println(LangResCtrl.resTKNStr(6102L, "Content : "+ci[x].getName(),mapArgs));
				tmpList.add(ci[x].getName());
				}
			((ServerSession)sess).logout();
			blnConnected = false;

		} 
		catch (Exception e) 
		{
			System.out.println(e.getMessage());        
		}
		finally
		{
			if (blnConnected)
				logoutAfterFailure();
		}
		// On failure the names gathered so far are returned. The list may be empty but is never
		// null.
		return tmpList;
	}

/** Logs out a session that an error left open; a failure to log out is printed.
 **/
	private void logoutAfterFailure()
	{
		try
		{
			((ServerSession)sess).logout();
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
	}

/** Returns the text representation of the named Content object, or an error text if it cannot be found.
 **/
	public String getContent(String sContentReq, String sFormatReqd, String sMediaType)
	{
		ArrayList tmpList = new ArrayList();
		String sContentString = "";
		boolean blnFoundIt = false;
		boolean blnConnected = false;
		try 
		{
			setMediaType(sMediaType);
			getXMLConfParms();
			kernelHost = xmlKernelHost;
			kernelPort = xmlKernelPort;
			userName = xmlUserName;
			password = xmlPassword;

			connectToKernel();
			blnConnected = true;
			ContentInfo[] ci = ((UserSession)sess).getContentList(dataSourceID);
			//Loop .. To find the Content ID number
			for (int x=0;x<ci.length;x++) 
			{
				// Names match case-insensitively, and only the first match is used.
				if (ci[x].getName().equalsIgnoreCase(sContentReq))
				{
					int iContID = ci[x].getID();
					//Now Access the Content Body so that one can get the Format !
					Content co = ((UserSession)sess).getContent(iContID);
					
					Token tok;
					if (sFormatReqd.equalsIgnoreCase("HTML"))
					{ 	//HTML Version
						tok = co.getTree("text/html");
						sContentString = tok.toTextRepresentation();
					}
					else
					{	//Plain Text Version
						tok = co.getTree("text/plain");
						sContentString = tok.toTextRepresentation();
					}
					blnFoundIt = true;
					break;
				} 
			}
			((ServerSession)sess).logout();
			blnConnected = false;
		} 
		catch (Exception e) 
		{
			System.out.println(e.getMessage());        
		}
		finally
		{
			if (blnConnected)
				logoutAfterFailure();
		}
		// The error text is set when no name matched or the matched body failed to load.
		if (!blnFoundIt)
			sContentString = "Could not Find Content :"+sContentReq+" .. In Format :"+sFormatReqd;
		return sContentString;
	}

	/** 
	 * Inter action with the Valneno Email Preview - currently returns an empty string
	 */
	public String getPreview(String sContentReq, String sFormatReqd, String sMediaType)
	{
		String sPreviewString = "";
		return sPreviewString;
	}
}
