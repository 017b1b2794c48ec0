package com.ralnoro.analytics.crm.emailaccucast.eventlistener;

import com.valneno.datasource.event.DataSourceAdapter;
import com.valneno.datasource.event.DataSourceEventException;
import com.ralnoro.analytics.crm.emailaccucast.DBPersistence.DbPersISMCAMPCOMMCH;
import com.ralnoro.analytics.crm.emailaccucast.DBPersistence.DbPersISMRESPONSES;
import com.ralnoro.analytics.crm.emailaccucast.I18NResource.LangResCtrl;
import com.ralnoro.analytics.crm.emailaccucast.XMLConf.ConfReader;
import com.ralnoro.analytics.crm.emailaccucast.appui.SessionParms;
import com.ralnoro.analytics.crm.emailaccucast.businessobj.EmailISMCAMPCOMMCH;
import com.ralnoro.analytics.crm.emailaccucast.businessobj.EmailISMRESPONSES;
import com.ralnoro.analytics.crm.emailaccucast.services.EmaMailIntegrationServices;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

/**
 * An ValneNo Event Listener.  It extends the DataSourceAdapter class 
 * so that it may be registered as an ValneNo Event Listener Implementation.<p>  
 * 
 * The listener is configured through initialize(Properties p), which reads:
 * <ul>
 * <li>logging.directory / logging.filename - the log file to append to</li>
 * <li>XMLconfig.path / XMLconfig.filename - the XML configuration to load</li>
 * <li>ValneNo2.DSID - the data source id to use from the XML configuration</li>
 * </ul>
 * 
 * Every event is written to the log.  Bounces, content errors, clicks, 
 * subscribe / unsubscribe and message reads are recorded against the 
 * SAS CM campaign and communication codes resolved from the ValneNo 
 * campaign id, in contact history (ISMCAMPCOMMCH) and/or response 
 * history (ISMRESPONSES).
 */
public class AccuEventListener extends DataSourceAdapter
{
	// Log output
	PrintWriter  		log     	  	= null;   
	
	// SAS CM codes resolved for the current event
	private String  	EMACampCode   	= "";
	/**
	 * Shared by all post handlers. Each handler reassigns it after a successful lookup, before
	 * using it.
	 */
	private String  	EMACommCode   	= "";
	private Date    	EMACommStatusDt = null;
	
	// Configuation reader
	private ConfReader 	objReader 		= null;
	/**
	 * This stays null until initialize reads the XML configuration. Every handler reads the data
	 * source configuration through it.
	 */
	private SessionParms appParms 		= null;   
    
	// Error code
	private int			iErrCode	  	= 0;
	// Input Argument Map for message tokens
	private HashMap		mapArgs		  	= new HashMap();
	
	// EMailServices
	EmaMailIntegrationServices objIntServ = null; 
	
	
	/**
	 * Returns property keys
	 * 
	 * Purpose : Let the engine know what configuration is needed.
	 *  
	 * This returns the property keys for the parameters below  
	 * <logging.directory>
	 * <logging.filename>
	 * <XMLconfig.path>
	 * <XMLconfig.filename>
	 * <ValneNo2.DSID>
	 *
	 */
	public String[] getPropertyNames()
	{
		// initialize looks up each value using the key resolved from the same resource ID and
		// default as here. The two lists must stay in step, or a property supplied under one key
		// is read as missing.
		return new String[]{LangResCtrl.resStr(5000, "logging.directory"), 
			LangResCtrl.resStr(5001, "logging.filename"),
			LangResCtrl.resStr(5002, "XMLconfig.path"),
			LangResCtrl.resStr(5003, "XMLconfig.filename"),
			LangResCtrl.resStr(5015, "ValneNo2.DSID")
			};
	}

	/*
	 * Initialisation method for Event Listener.
	 * 
	 * Opens the log file, reads the XML configuration and sets up the
	 * data source given by the properties. A missing or invalid
	 * parameter raises a DataSourceEventException.
	 */
	public void initialize(Properties p) throws 
		DataSourceEventException
	{
		String sDSID    		= "";
		int    iDSID    		= 0;
		
		// Directory of the log file
		String logdir   	= p.getProperty(LangResCtrl.resStr(5000,"logging.directory"));
		// A null or blank value is rejected before any file is opened. No log exists yet, so the
		// failure is reported only through the exception.
		if (logdir == null || logdir.trim().length() == 0)
		{
			throw new DataSourceEventException(LangResCtrl.resStr(5004, 
					"Missing parameter: logging.directory"));
		}
    
		// Name of the log file     
		String logfile  	= p.getProperty(LangResCtrl.resStr(5001,"logging.filename"));
		if (logfile == null || logfile.trim().length() == 0)
		{
			throw new DataSourceEventException(LangResCtrl.resStr(5005, 
					"Missing parameter: logging.filename"));
		}
    
		// Setup the control printwriter 
		try
		{
			// The file is opened in append mode, so earlier runs' lines are kept. Auto-flush is
			// on, so each println reaches the file immediately.
			log = new PrintWriter(new FileWriter(logdir+"/"+logfile, true), true);
			log.println(LangResCtrl.resStr(5006,"Initialization complete"));
		}
		catch (Exception e)
		{
			// Display the error of the message
			mapArgs.clear();
			// "%1" is the token in message 5007 that is replaced by the exception text.
			mapArgs.put("%1", e.toString());
			throw new DataSourceEventException(LangResCtrl.resTKNStr(5007, "Initialization failed: " + 
					e.toString(), mapArgs));
		}   
		
		// Read XML Configuration Object Settings within this current environment
		String sXMLD = p.getProperty(LangResCtrl.resStr(5002, "XMLconfig.path"));
		if (sXMLD == null || sXMLD.trim().length() == 0)
		{
			throw new DataSourceEventException(LangResCtrl.resStr(5008, 
				"Missing parameter: XMLconfig.path"));
		}
		   
		String sXMLFN = p.getProperty(LangResCtrl.resStr(5003, "XMLconfig.filename"));
		if (sXMLFN == null || sXMLFN.trim().length() == 0)
		{
			throw new DataSourceEventException(LangResCtrl.resStr(5009, 
				"Missing parameter: XMLconfig.filename"));
		}
		   
	    // Generate a default setup of the parms from the XML configs
	    try
	    {
	    	// The path is built by joining the directory and file name with "/". A directory given
	    	// with a trailing "/" yields a double slash.
	    	appParms 	= new SessionParms (sXMLD + "/" + sXMLFN);
	    	appParms.getXMLConf();
	    }
	    catch ( Exception e)
	    {
	        // Display the error of the message
			mapArgs.clear();
			mapArgs.put("%1", e.toString());
			throw new DataSourceEventException(LangResCtrl.resTKNStr(5010, 
				"XML Read failed: " + e.toString(), mapArgs));   
	    }
	        
	    // Read the input arguments
	    sDSID = p.getProperty(LangResCtrl.resStr(5015, "ValneNo2.DSID"));
		// Checked only after the XML configuration is read, so a missing DSID is reported after
		// any XML read error.
		if (null == sDSID || sDSID.trim().length() == 0)
		{
			throw new DataSourceEventException(LangResCtrl.resStr(5013, 
				"Missing parameter: ValneNo2.DSID"));
		}
		    
		// Extract the STP DSID equivalent
	    try
	    { 
	        // The emptiness test above trims, but this parse does not. A value such as " 12"
	        // passes the test and then fails here with a NumberFormatException.
	        iDSID = Integer.parseInt(sDSID);       
	    }
	    catch( Exception ex )
	    {
	        // Format the error 
	        mapArgs.clear();
	        // "%1" and "%2" fill the tokens of message 5014, namely the DSID and the exception
	        // text.
	        mapArgs.put("%1", Integer.toString(iDSID));
	        mapArgs.put("%2", ex.toString());
	        throw new DataSourceEventException(LangResCtrl.resTKNStr(5014, 
	            "Listener Initialisation For DataSource : " + iDSID + " Failed : " +
	            ex.toString(), mapArgs));
	    }
	            
	    // Set the DSID and get the necessary DB parms 
	    appParms.setReqDSID(iDSID);
	    // This must follow setReqDSID, because the configuration lookup uses the requested DSID.
	    // The DB locale must be set before the integration services below are built from appParms.
	    String sDBLocale		= appParms.getDSConfig(appParms.getReqDSID()).getDBSQLLocale();
	    appParms.getSQLLocales().setDBLocale(sDBLocale);
	    
	    // This is built last, so it exists only when every parameter check above has passed. The
	    // post handlers call it without a null check, so they need initialize to have completed.
	    objIntServ = new EmaMailIntegrationServices(appParms);
	}
    
    
    
	/**
	 * This is invoked prior to a campaign build taking place.
	 */
	public boolean preCampaignBuildingEvent(int campaignID)
	{
	    // Every pre handler only logs and returns false. All recording is done in the post
	    // handlers.
	    log.println("preCampaignBuildingEvent("+campaignID+")");
	    return false;
	}

	/**
	 * This is invoked after a campaign build has taken place.
	 */
	public void postCampaignBuildingEvent(int campaignID,long rc)
	{
	    log.println("postCampaignBuildingEvent("+campaignID+","+rc+")");
	}

	/**
	 * This is invoked prior to a message bounce notification being recorded.
	 */
	public boolean preMessageBounceEvent(int campaignID, Serializable sRecipientID)
	{
	    log.println("preMessageBounceEvent(" + campaignID + "," + sRecipientID +")");
	    return false;
	}
	
	/**
	 * This is invoked after a message bounce notification is recorded.
	 * Records the bad address in contact history and response history.
	 */
	public void postMessageBounceEvent(int campaignID, Serializable sRecipientID, int rc)
	{
	    log.println("postMessageBounceEvent(" + campaignID + "," +  sRecipientID + "," + rc +")");
	    
	    // A history row is recorded only for rc > 0. Zero or negative rc values are logged and
	    // nothing else.
	    if(rc > 0)
	    {
	       	// Locate the SAS CM Camp and SAS CM Comm code to use for processing
	       	if(objIntServ.locateCampCommCodes(campaignID))
	       	{
	       		// Update history on failure with appropriate codes
	       		try
	       		{
	       			// Extract EMA Camp Code data 
	       	    	EMACampCode 	= objIntServ.getSASCMCamp();
	       	    	// These fields are overwritten on every resolved event. They hold the codes of
	       	    	// the last campaign located, not of a fixed campaign.
	       	    	EMACommCode 	= objIntServ.getSASCMComm();
	       	    	EMACommStatusDt = objIntServ.getSASCMCommStatusDate();
	       	    	
	       	    	// Setup beans for DB activity
			        EmailISMCAMPCOMMCH ourCHUpdateBean = new EmailISMCAMPCOMMCH();
			        ourCHUpdateBean.setCampCode(EMACampCode);
			        ourCHUpdateBean.setCommCode(EMACommCode);
			        // The recipient ID must read as a number, for example "1042" becomes 1042.0. A
			        // non-numeric or null ID throws inside the try. The failure is then logged and
			        // neither history row is written.
			        ourCHUpdateBean.setClientNum(Double.parseDouble(sRecipientID.toString()));
			        ourCHUpdateBean.setCommDate(EMACommStatusDt);
			        // The status code comes from the data source configuration for the DSID set in
			        // initialize.
			        ourCHUpdateBean.setCommStatus(appParms.getDSConfig(appParms.getReqDSID()).getCodeCHBadAddr());     
			        DbPersISMCAMPCOMMCH dbPersCH = new DbPersISMCAMPCOMMCH(appParms); 
			        // The response row below is written only if this contact history save returns
			        // without throwing.
			        dbPersCH.save(ourCHUpdateBean);
			        
			        log.println("postMessageBounceEvent(" + campaignID + "," +  sRecipientID + "," + rc +
					    "... Contact History Update Executed");
			        
			        EmailISMRESPONSES ourRespUpdateBean = new EmailISMRESPONSES();
			        ourRespUpdateBean.setCampCode(EMACampCode);
			        ourRespUpdateBean.setCommCode(EMACommCode);
			        ourRespUpdateBean.setClientNum(Double.parseDouble(sRecipientID.toString()));
			        ourRespUpdateBean.setCommDate(EMACommStatusDt);
			        // Uses the same camp, comm, client and date values as the contact history row.
			        // Only the response code differs.
			        ourRespUpdateBean.setRespCode(appParms.getDSConfig(appParms.getReqDSID()).getCodeRespBadAddr());     
			        DbPersISMRESPONSES dbPersResp = new DbPersISMRESPONSES(appParms); 
			        dbPersResp.save(ourRespUpdateBean);
			        
			        log.println("postMessageBounceEvent(" + campaignID + "," +  sRecipientID + "," + rc +
					    "... Response Update Executed (" + 
			        	"  Camp: " + EMACampCode +  " , Comm : " + EMACommCode + " , Date : " + EMACommStatusDt + ")" );
	       		}
	       		catch (Exception e)
	       		{
	       			// getMessage can be null, in which case "null" is logged.
	       			log.println("postMessageBounceEvent(" + campaignID + "," +  sRecipientID + "," + rc +
	   				           "... Failed .. Exception Throw: " + e.getMessage());
	       		}	       		
	       	}
   	        else
   	        {
   	        	// Message 5011 starts with ")", which closes the argument list opened in the text
   	        	// before it. Localised versions must keep that leading bracket.
   	        	log.println("postMessageBounceEvent(" + campaignID + "," + sRecipientID + "," + rc +
			        LangResCtrl.resStr(5011, ")... The Accu Campaign ID would not resolve to a SAS CM Comm and Camp code"));
   	        }
	    } 	    
	}
	
	/**
	 * This is invoked prior to a content error notification being recorded.
	 */
	public boolean preContentErrorEvent(int campaignID, Serializable sRecipientID)
	{
	    log.println("preContentErrorEvent(" + campaignID + "," + sRecipientID +")");
	    return false;
	}
	
	/*
	 * public void postContentErrorEvent
	 * 
	 * Purpose : Record that an outbound message was not delivered
	 * due to a content error.
	 * 1. Resolve the SAS CM Camp and Comm codes for the campaign
	 * 2. Fill a contact history bean with campCode, commCode, RecipientID, commDate, commStatus
	 * 3. Save it to the DB
	 * 
	 */
	public void postContentErrorEvent(int campaignID, Serializable sRecipientID, int rc)
	{
	    // Unlike the other post handlers, this one has no rc > 0 check. It tries to record a
	    // content error for every rc value, including zero and negative ones.
	    log.println("postContentErrorEvent(" + campaignID + "," +  sRecipientID + "," + rc +")");
	    
	    // Locate the SAS CM Camp Code or SAS CM Comm Code to use for processing
       	if(objIntServ.locateCampCommCodes(campaignID))
       	{
       		// Record content error
       		try
       		{
       			// Extract EMA Camp Code data 
       	    	EMACampCode 	= objIntServ.getSASCMCamp();
       	    	EMACommCode 	= objIntServ.getSASCMComm();
       	    	EMACommStatusDt = objIntServ.getSASCMCommStatusDate();
       	    	
       	    	// Setup Contact History Update Bean for processing
		        EmailISMCAMPCOMMCH ourCHUpdateBean = new EmailISMCAMPCOMMCH();
		        ourCHUpdateBean.setCampCode(EMACampCode);
		        ourCHUpdateBean.setCommCode(EMACommCode);
		        ourCHUpdateBean.setClientNum(Double.parseDouble(sRecipientID.toString()));
		        ourCHUpdateBean.setCommDate(EMACommStatusDt);
		        // The content error status is taken from the same data source configuration as the
		        // bounce codes.
		        ourCHUpdateBean.setCommStatus(appParms.getDSConfig(appParms.getReqDSID()).getCodeCHContentError());
    
		        DbPersISMCAMPCOMMCH dbPersCH = new DbPersISMCAMPCOMMCH(appParms); 
		        dbPersCH.save(ourCHUpdateBean);
		        
		        log.println("postContentErrorEvent(" + campaignID + "," +  sRecipientID + "," + rc + 
  			              "... Content History Update Executed (" + EMACampCode +  " , Comm : " + 
   				          EMACommCode + " , Date : " + EMACommStatusDt + ")");

       		}
	       	catch (Exception e)
	       	{
	       		log.println("postContentErrorEvent(" + campaignID + "," +  sRecipientID + "," + rc +
		   				    "... Failed .. Exception Throw: " + e.getMessage());
	       	}	       		
       	}
	    else
	    {
	      	log.println("postContentErrorEvent(" + campaignID + "," +  sRecipientID + "," + rc +
		        LangResCtrl.resStr(5011, ")... The Accu Campaign ID would not resolve to a SAS CM Comm and Camp code"));
	   	}
	}
	
	/**
	 * This is invoked prior to a click notification being recorded.
	 */
	public boolean preClickEvent(int campaignID, int iRedirectID, Serializable sRecipientID, Date dtClickTime)
	{
	    log.println("preClickEvent(" + campaignID + "," + iRedirectID + "," +  sRecipientID + "," + dtClickTime + ")");
	    return false;
	}
	
	/**
	 * This is invoked after a click notification is recorded.
	 * Records the click-through in response history.
	 */
	public void postClickEvent(int campaignID, int iRedirectID, Serializable sRecipientID, Date dtClickTime, int rc)
	{
	    log.println("postClickEvent(" + campaignID + "," + iRedirectID + "," +  sRecipientID + "," + dtClickTime + "," + rc +")");
	    
	    if(rc > 0)
	    {
	    	// Locate the SAS CM Camp Code or SAS CM Comm Code to use for processing
	       	if(objIntServ.locateCampCommCodes(campaignID))
	       	{
	       		// Update history on success
	       		try
	       		{
	       			// Extract EMA Camp Code data 
	       	    	EMACampCode 	= objIntServ.getSASCMCamp();
	       	    	EMACommCode 	= objIntServ.getSASCMComm();
	       	    	EMACommStatusDt = objIntServ.getSASCMCommStatusDate();
	       	    
	       	    	// Setup Response Update Bean for processing
			        EmailISMRESPONSES ourRespUpdateBean = new EmailISMRESPONSES();
			        ourRespUpdateBean.setCampCode(EMACampCode);
			        ourRespUpdateBean.setCommCode(EMACommCode);
			        ourRespUpdateBean.setClientNum(Double.parseDouble(sRecipientID.toString()));
			        ourRespUpdateBean.setCommDate(EMACommStatusDt);
			        // Every click is recorded with the same click-through code. The redirect ID
			        // and click time are not stored.
			        ourRespUpdateBean.setRespCode(appParms.getDSConfig(appParms.getReqDSID()).getCodeRespClickThru());     
			        DbPersISMRESPONSES dbPersResp = new DbPersISMRESPONSES(appParms); 
			        dbPersResp.save(ourRespUpdateBean);
			        
			        log.println("postClickEvent(" + campaignID + "," +  sRecipientID + "," + rc + 
 			              "... Response Update Executed (" + 
 			              EMACampCode +  " , Comm : " + EMACommCode + " , Date : " + EMACommStatusDt + ")");
	       		}
	       		catch (Exception e)
	       		{
	       			log.println("postClickEvent(" + campaignID + "," +  sRecipientID + "," + rc +
		   				           "... Failed .. Exception Throw: " + e.getMessage());
	       		}	       		
	       	}
	       	else
	       	{
	       		// Unlike the success and failure lines, this log line also carries the redirect ID
	       		// and click time.
	       		log.println("postClickEvent(" + campaignID + "," + iRedirectID + "," +  sRecipientID + "," + dtClickTime + 
	       			"," + rc + 
	       			LangResCtrl.resStr(5011, ")... The Accu Campaign ID would not resolve to a SAS CM Comm and Camp code"));
	       	}
	    }	    
	}

	/**
	 * This is invoked prior to a subscribe notification being recorded.
	 */
	public boolean preSubscribeEvent(int campaignID, int iListID, Serializable sRecipientID, boolean bOptIn)
	{
	    log.println("preSubscribeEvent(" + campaignID + "," + iListID + "," +  sRecipientID + "," + bOptIn + ")");
	    return false;
	}
    
	/**
	 * This is invoked after a subscribe notification is recorded.
	 * Records a subscribe (bOptIn true) or unsubscribe (bOptIn false) 
	 * in response history.
	 */
	public void postSubscribeEvent(int iCampaignID, int iListID, Serializable sRecipientID, boolean bOptIn, int rc)
	{
	    // The list ID is logged only. It is not stored in response history.
	    log.println("postSubscribeEvent(" + iCampaignID + "," + iListID + "," +  sRecipientID + "," +  bOptIn + "," + rc +")");
	    
	    if(rc > 0)
	    {
	    	// Locate the SAS CM Camp Code or SAS CM Comm Code to use for processing
	       	if(objIntServ.locateCampCommCodes(iCampaignID))
	       	{
	       		// Update history on success
	       		try
	       		{
	       			// Extract EMA Camp Code data 
	       	    	EMACampCode 	= objIntServ.getSASCMCamp();
	       	    	EMACommCode 	= objIntServ.getSASCMComm();
	       	    	EMACommStatusDt = objIntServ.getSASCMCommStatusDate();
	       	    
	       	    	// Setup Response Update Bean for processing
			        EmailISMRESPONSES ourRespUpdateBean = new EmailISMRESPONSES();
			        ourRespUpdateBean.setCampCode(EMACampCode);
			        ourRespUpdateBean.setCommCode(EMACommCode);
			        ourRespUpdateBean.setClientNum(Double.parseDouble(sRecipientID.toString()));
			        ourRespUpdateBean.setCommDate(EMACommStatusDt);
			        
			        // bOptIn true records the subscribe code, and false records the unsubscribe
			        // code. All other fields are the same.
			        if(bOptIn)
			        {
			        	// SUBSCRIBE
			        	ourRespUpdateBean.setRespCode(appParms.getDSConfig(appParms.getReqDSID()).getCodeRespSubscribe());     
				        DbPersISMRESPONSES dbPersResp = new DbPersISMRESPONSES(appParms); 
				        dbPersResp.save(ourRespUpdateBean);
				        
				        log.println("postSubscribeEvent(" + iCampaignID + "," +  sRecipientID + "," + rc + 
	 			              "... Response Update Executed (" + 
	 			              EMACampCode +  " , Comm : " + EMACommCode + " , Date : " + EMACommStatusDt + ")");
			        }
			        else
			        {
			        	// UNSUBSCRIBE
			        	ourRespUpdateBean.setRespCode(appParms.getDSConfig(appParms.getReqDSID()).getCodeRespUnsubscribe());     
				        DbPersISMRESPONSES dbPersResp = new DbPersISMRESPONSES(appParms); 
				        dbPersResp.save(ourRespUpdateBean);
				        
				        log.println("postSubscribeEvent(" + iCampaignID + "," +  sRecipientID + "," + rc + 
	 			              "... Response Update Executed (" + 
	 			              EMACampCode +  " , Comm : " + EMACommCode + " , Date : " + EMACommStatusDt + ")");
			        }
	       		}
	       		catch (Exception e)
	       		{
	       			log.println("postSubscribeEvent(" + iCampaignID + "," +  sRecipientID + "," + rc + 
 		   				           "... Failed .. Exception Throw: " + e.getMessage());
	       		}	       		
	       	}
	       	else
	       	{
	       		log.println("postSubscribeEvent(" + iCampaignID + "," + iListID + "," +  sRecipientID + "," +  bOptIn + 
 			          "," + rc + 
 			          LangResCtrl.resStr(5011, ")... The Accu Campaign ID would not resolve to a SAS CM Comm and Camp code"));
	       	}
	    }	
	}
	
	/**
	 * This is invoked prior to an email being read notification being recorded.
	 */
	public boolean preMessageReadEvent(int campaignID, Serializable sRecipientID)
	{
	    log.println("preMessageReadEvent(" + campaignID + "," +  sRecipientID + ")");
	    return false;
	}
	
	/**
	 * This is invoked after a email read notification is recorded.
	 * Records the read in response history.
	 */
	public void postMessageReadEvent(int campaignID, Serializable sRecipientID, int rc)
	{
	    log.println("postMessageReadEvent(" + campaignID + "," +  sRecipientID + "," + rc +")");
	    
	    if(rc > 0)
	    {
	    	// Locate the SAS CM Camp Code or SAS CM Comm Code to use for processing
	       	if(objIntServ.locateCampCommCodes(campaignID))
	       	{
	       		// Update history on success
	       		try
	       		{
	       			// Extract EMA Camp Code data 
	       	    	EMACampCode 	= objIntServ.getSASCMCamp();
	       	    	EMACommCode 	= objIntServ.getSASCMComm();
	       	    	EMACommStatusDt = objIntServ.getSASCMCommStatusDate();
	       	    
	       	    	// Setup Response Update Bean for processing
			        EmailISMRESPONSES ourRespUpdateBean = new EmailISMRESPONSES();
			        ourRespUpdateBean.setCampCode(EMACampCode);
			        ourRespUpdateBean.setCommCode(EMACommCode);
			        ourRespUpdateBean.setClientNum(Double.parseDouble(sRecipientID.toString()));
			        ourRespUpdateBean.setCommDate(EMACommStatusDt);
			        // The read is stored with the communication status date from the lookup, not
			        // the time of the read.
			        ourRespUpdateBean.setRespCode(appParms.getDSConfig(appParms.getReqDSID()).getCodeRespEmailRead());
			        DbPersISMRESPONSES dbPersResp = new DbPersISMRESPONSES(appParms); 
			        dbPersResp.save(ourRespUpdateBean);
			        
			        log.println("postMessageReadEvent(" + campaignID + "," +  sRecipientID + "," + rc + 
 			              "... Response Update Executed (" + 
 			              EMACampCode +  " , Comm : " + EMACommCode + " , Date : " + EMACommStatusDt + ")");
	       		}
		       	catch (Exception e)
		       	{
		       		log.println("postMessageReadEvent(" + campaignID + "," +  sRecipientID + "," + rc +
			   				    "... Failed .. Exception Throw: " + e.getMessage());
		       	}	       
	       	}
	       	else
	       	{
	       		log.println("postMessageReadEvent(" + campaignID + "," +  sRecipientID + "," + rc +
 		   				        LangResCtrl.resStr(5011, ")... The Accu Campaign ID would not resolve to a SAS CM Comm and Camp code"));
	       	}
	    }
	}

	/**
	 * Logs that the listener is closed. 
	 */
	public void close()
	{
	    // A line is written and the log writer is then closed.
	    log.println("close()");
	    log.close();
	}
}
