/*
 * Holds the kernel connection settings and the email media defaults, and opens a manager session
 * with the kernel over RMI. A subclass calls setMediaType, then getXMLConfParms to fill the xml
 * fields from ourParms and that media's config, copies the four connection values into kernelHost,
 * kernelPort, userName and password, and then calls connectToKernel, which stores the session in
 * sess. Log output goes to standard output only when verbose is on, and getXMLConfParms sets that
 * flag from the session's debug mode.
 */
package com.ralnoro.analytics.crm.emailaccucast.sasaccubuilder;

import com.valneno.clientcomms.common.ManagerSession;
import com.valneno.clientcomms.common.ServerSession;
import com.valneno.clientcomms.common.ServerSessionFactory;
import com.valneno.common.ValnenoException;
import com.ralnoro.analytics.crm.emailaccucast.I18NResource.LangResCtrl;
import com.ralnoro.analytics.crm.emailaccucast.appui.SessionParms;
import com.ralnoro.analytics.crm.emailaccucast.businessobj.EmailMediaConfig;

import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

public class GenericAccu2Services
{
	protected PrintWriter out = new PrintWriter(System.out);
	protected String kernelHost = null;
	protected String kernelPort = null;
	protected String userName = null;
	protected String password = null;
	protected String xmlKernelHost = null;
	protected String xmlKernelPort = null;
	protected String xmlUserName = null;
	protected String xmlPassword = null;
	protected String xmlDataSourceID = null;
	protected String xmlStartDateTime = null;
	protected String xmlStartOffsetDuration = null;
	protected String xmlPeriodDuration = null;
	protected String xmlSubject = null;
	protected String xmlFrom = null;
	protected String xmlReplyTo=null;
	protected String xmlPriority=null;
	protected String xmlPriorityID=null;
	protected String xmlDeliveryType=null;
	protected String xmlIncludeHeader = null;
	protected String xmlIncludeFooter = null;
	/**
	 * Both stay -1 until getXMLConfParms parses the media config's category and mailing list.
	 */
	private int xml_category = -1;
	private int xml_defaultList = -1;
	private String sMediaType;
	/**
	 * Set only by a successful connectToKernel; subclasses cast it to the session type their calls
	 * need.
	 */
	protected ManagerSession sess = null;
	/**
	 * False until getXMLConfParms copies the debug mode, so log prints nothing before that call.
	 */
	protected boolean verbose;
	protected SessionParms ourParms;
	
	protected void connectToKernel() 
		throws RemoteException, NotBoundException, IOException, ValnenoException {

		log(LangResCtrl.resStr(6201L, "connecting to kernel: Naming.lookup()"));
		ServerSessionFactory fac = (ServerSessionFactory)Naming.lookup("rmi://"+kernelHost+":"+kernelPort+"/SERVER-SESSION-FACTORY");
		log(LangResCtrl.resStr(6202L, "connecting to kernel: login()"));
		ServerSession ssess = fac.login(userName, password, "CURR_REV_8");
		// Any login result that is not a manager session raises IllegalArgumentException, and sess
		// keeps its previous value.
		if (!(ssess instanceof ManagerSession)) 
		{
			throw new IllegalArgumentException(LangResCtrl.resStr(6203L, "CampaignBuilder's login/password must belong to a manager."));
		}
		sess = (ManagerSession)ssess;	
		log(LangResCtrl.resStr(6204L, "connected to kernel ok"));
	}

	protected void getXMLConfParms()
	{
		// ourParms must be set before this call, or the first read throws NullPointerException.
		xmlKernelHost = ourParms.getAccuURL();
		xmlKernelPort = ourParms.getAccuKernelPort();
		xmlUserName = ourParms.getAccuLogin();
		xmlPassword = ourParms.getAccuPassword();
		xmlDataSourceID = ourParms.getAccuDataSource();
		
		//Obtain Selected Media Name parms.
		EmailMediaConfig mediaParms = ourParms.getMediaParms(getMediaType());
		xmlSubject = mediaParms.getDefMailMessageSubject();
		xmlFrom = mediaParms.getDefMailFromName();
		xmlReplyTo = mediaParms.getDefMailReplyTo();
		xmlPriority = mediaParms.getDefMailPriority();
		xmlPriorityID = mediaParms.getDefMailPriority();
		// The delivery type is fixed at "2" and does not depend on the media config.
		xmlDeliveryType = "2";
		// Any casing of "true" becomes "TRUE" and any other value becomes "FALSE"; for example,
		// "yes" gives "FALSE". A null value throws.
		if (mediaParms.getDefMailIncludeHeader().equalsIgnoreCase("TRUE"))
		{
			xmlIncludeHeader="TRUE";
		}
		else
		{
			xmlIncludeHeader="FALSE";
		}
		if (mediaParms.getDefMailIncludeFooter().equalsIgnoreCase("TRUE"))
		{
			xmlIncludeFooter="TRUE";
		}
		else
		{
			xmlIncludeFooter="FALSE";
		}
		xmlStartOffsetDuration = mediaParms.getDefSchedStartOffset();
		xmlPeriodDuration = mediaParms.getDefSchedDuration();
		// A non-numeric value such as "" throws NumberFormatException, which ends the method
		// before verbose is set.
		xml_category = Integer.parseInt(mediaParms.getDefMailCategory());
		xml_defaultList = Integer.parseInt(mediaParms.getDefMailingList());
		verbose = ourParms.getDebugMode();
	}

	public void setMediaType(String sNewMediaType)
	{
		sMediaType = sNewMediaType;
	}
	
	public String getMediaType()
	{
		return sMediaType;
	}
	
	protected void log(String in) 
	{
		// The flush makes each message appear at once instead of waiting in the writer's buffer.
		if (verbose) 
		{
			out.println(in);
			out.flush();
		}
	}
}
