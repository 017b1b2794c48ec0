package com.ralnoro.analytics.crm.emailaccucast.XMLConf;

import com.ralnoro.analytics.crm.emailaccucast.I18NResource.LangResCtrl;
import com.ralnoro.analytics.crm.emailaccucast.businessobj.EmailDataSourceConfig;
import com.ralnoro.analytics.crm.emailaccucast.businessobj.EmailMediaConfig;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class ConfReader {
	
	/**
	 * Null until a parse succeeds; every lookup and accessor reads through it.
	 */
	ConfSAXHandler fullimpl;
	private String xmlPath;
	/**
	 * These three are set only by successful getMediaParms or getDSConfig calls, and setReqDSID.
	 */
	private String selectedMediaType;
	private String selectedDSName;
	private int iSelectedDSID;

	public ConfReader(String argXMLPath) {
		super();
		xmlPath = argXMLPath;
	    // The file is parsed once here, so a new reader always reflects the file as it is now.
	    getXMLConf();
	}
	
	static void main(String[] args) 
	{
		//test read of XML config file
		
		EmailMediaConfig ObjMediaConf = new EmailMediaConfig();
		EmailDataSourceConfig ObjDSConf = new EmailDataSourceConfig();
		// Needs the config file path as the first argument.
		ConfReader ObjReader = new ConfReader(args[0]);
		// The constructor has already parsed the file; this parses it again and replaces fullimpl.
		ObjReader.getXMLConf();
		
		System.out.println("Component Test For XML Reader ..");
		System.out.println("================================");
		
		for (int i=0;i<ObjReader.fullimpl.getDSConfDefs().size();i++)
		{
		ObjDSConf = (EmailDataSourceConfig) ObjReader.fullimpl.getDSConfDefs().get(i);
		
		System.out.println("XML Class .."+ ObjDSConf.getDSConnectionClass());
		System.out.println("XML URL .."+ ObjDSConf.getDSConnectionURL());
		System.out.println("XML Schema .."+ ObjDSConf.getDBSchema());
		System.out.println("XML UID .."+ ObjDSConf.getDBUID());
		System.out.println("XML PSW .."+ ObjDSConf.getDBPWD());
		System.out.println("XML SQL Locale .."+ ObjDSConf.getDBSQLLocale());
		System.out.println("XML Recip Tbl .."+ ObjDSConf.getAcc2RecipTbl());
		System.out.println("XML Zero Count Query .."+ ObjDSConf.getAcc2ZeroCountRecipList());
		System.out.println("XML SAS CM Responses  FK .."+ ObjDSConf.getSASCMRespFK());
		System.out.println("XML SAS CM CAMPCOMMCH FK .."+ ObjDSConf.getSASCMCHFK());
		System.out.println("-------------------------------------------------------------------");
		}
		
		
		System.out.println("XML Sched Interval .."+ ObjReader.getSchedInterval());
		for (int i=0;i<ObjReader.fullimpl.getMediaDefs().size();i++)
		{
		ObjMediaConf = (EmailMediaConfig) ObjReader.fullimpl.getMediaDefs().get(i);

		System.out.println("-------------------------------------------------------------------");
		System.out.println("XML Media Tag .."+ObjMediaConf.getMediaType());
		System.out.println("XML Sched Start Offset .."+ObjMediaConf.getDefSchedStartOffset());
		System.out.println("XML Sched Duration Offset .."+ObjMediaConf.getDefSchedDuration());
		System.out.println("XML Def Template .."+ObjMediaConf.getDefMailTemplate());		
		System.out.println("XML Def Msg From    .."+ObjMediaConf.getDefMailFromName());		
		System.out.println("XML Def Msg ReplyTo .."+ObjMediaConf.getDefMailReplyTo());		
		System.out.println("XML Def Msg Subject .."+ObjMediaConf.getDefMailMessageSubject());		
		System.out.println("XML Def Category .."+ObjMediaConf.getDefMailCategory());		
		System.out.println("XML Def Priority .."+ObjMediaConf.getDefMailPriority());		
		System.out.println("XML Def Include Header .."+ObjMediaConf.getDefMailIncludeHeader());		
		System.out.println("XML Def Include Footer .."+ObjMediaConf.getDefMailIncludeHeader());		
		System.out.println("XML Def Mailing List .."+ObjMediaConf.getDefMailingList());		
		System.out.println("-------------------------------------------------------------------");
		
		}
		
		System.out.println("Media Types : "+ObjReader.getMediaTypes().toString());
		
		System.out.println("Test Configuration Switching to Internet Mail .. ");
		
		// Expects an entry with this description; a miss returns null.
		EmailMediaConfig ObjConfStat = ObjReader.getMediaParms("Internet Mail");
		System.out.println("XML Def Template .."+ObjConfStat.getDefMailTemplate());
		
		System.out.println("Test Configuration Switching to Internet Mail Alternate .. ");
		ObjConfStat = ObjReader.getMediaParms("Internet Mail Alternate");
		System.out.println("XML Def Template .."+ObjConfStat.getDefMailTemplate());		
		
		System.out.println("XML Valneno URL .."+ObjReader.getAccuURL());		
		System.out.println("XML Valneno kernal port .."+ObjReader.getAccuKernelPort());		
		System.out.println("XML Valneno Datasource .."+ObjReader.getAccuDataSource());		
		System.out.println("XML Valneno Login .."+ObjReader.getAccuLogin());		
		System.out.println("XML Valneno Password .."+ObjReader.getAccuPassword());		
		
		System.out.println("================================");
		System.out.println("Configured with Debug Mode  .."+ ObjReader.getDebugMode());
		System.out.println("================================");
	}
	
	
	/* Parses the XML config file and keeps the resulting SAX handler in fullimpl
	 * @param - none
	 */
	public void getXMLConf()
	{

		   try {
		     // The parser class can be chosen with the org.xml.sax.driver system property; Xerces
		     // is used when it is unset.
		     String parserName = System.getProperty("org.xml.sax.driver","org.apache.xerces.parsers.SAXParser");
		     XMLReader parser = XMLReaderFactory.createXMLReader(parserName); //pick up system property
		     try {
		       // Turning off external general and parameter entities keeps the parser from
		       // fetching outside files or URLs named in the config's DOCTYPE.
		       parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		       parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		     } catch (SAXException e) {
		       // the configured parser does not support these features
		     }
		     DefaultHandler handler = new ConfSAXHandler();
		     parser.setContentHandler(handler);
		     // One object serves as both content and error handler, so parse errors reach
		     // ConfSAXHandler too.
		     parser.setErrorHandler(handler);
		     // The handler is stored only after parse returns normally. On any failure the
		     // exception is printed and fullimpl keeps its old value, which is null on the first
		     // call, so every accessor below then throws NullPointerException.
		     FileReader reader = new FileReader(xmlPath);
		     try {
		       parser.parse(new InputSource(reader));
		     } finally {
		       reader.close();
		     }
		     fullimpl = (ConfSAXHandler) handler;
		     
		   } catch (Exception e) {
			   System.err.println(e);
		   }
					
	}
	
	/*public mutator for the media parms required - used to set the current selected media type  
	 * @param - the name of the requested media
	 * @return the required media defintion
	 */
	public EmailMediaConfig getMediaParms(String mediaReq)
	{
		EmailMediaConfig retMedia = null;
		boolean bGotOne = false;
		
		// The loop has no break, so with duplicate descriptions the last matching entry wins.
		// Matching ignores case.
		for (int i=0;i<fullimpl.getMediaDefs().size();i++)
		{
			
			EmailMediaConfig ObjConf = (EmailMediaConfig) fullimpl.getMediaDefs().get(i);
			if (ObjConf.getMediaICONDesc().equalsIgnoreCase(mediaReq))
			{  bGotOne = true;
			   retMedia = (EmailMediaConfig) fullimpl.getMediaDefs().get(i);
			   // This stores the caller's spelling, not the one in the config, e.g. "internet
			   // mail" rather than "Internet Mail".
			   selectedMediaType =  mediaReq;
			}	
		}
		
		// On a miss the message is printed and null is returned; selectedMediaType keeps its
		// previous value.
		if (bGotOne == false) 
		{
			HashMap mapArgs =  new HashMap();
			mapArgs.put("%1",mediaReq);
			// "%1" in the resource text for token 1000 is replaced by the requested name.
			System.out.println(LangResCtrl.resTKNStr(1000L,
					"Internal Error ... Invalid Media Type Change ... Cannot Find Media Type : "+mediaReq,
					mapArgs));			
		  retMedia = null;
		}
		
		return retMedia;
	}
	
	
	/**public mutator for the DataSource parms required - used to set the current selected  
	 * @param - the name of the requested DataSource
	 * @return the required datasource defintion 
	 */
	public EmailDataSourceConfig getDSConfig(String sDSName)
	{
		EmailDataSourceConfig retDSConfig = null;
		
		boolean bGotOne = false;
		
		for (int i=0;i<fullimpl.getDSConfDefs().size();i++)
		{
			
			EmailDataSourceConfig ObjConf = (EmailDataSourceConfig) fullimpl.getDSConfDefs().get(i);
			if (ObjConf.getDSName().equalsIgnoreCase(sDSName))
			{  bGotOne = true;
			   retDSConfig = (EmailDataSourceConfig) fullimpl.getDSConfDefs().get(i);
			   // Unlike the media lookup, this stores the config's own spelling of the name and
			   // its ID together, so both stay in step.
			   selectedDSName =  retDSConfig.getDSName();
			   iSelectedDSID =  retDSConfig.getDSID();
			   
			}	
		}
		
		// On a miss the previous selection is left as it was and null is returned.
		if (bGotOne == false) 
		{
			HashMap mapArgs =  new HashMap();
			mapArgs.put("%1",sDSName);
			System.out.println(LangResCtrl.resTKNStr(2001L,
					"Internal Error ... Invalid DataSource Change ... Cannot Find DataSource : "+sDSName,
					mapArgs));
		
			 retDSConfig = null;
		}
		return retDSConfig;
	}
	
	/**public mutator for the DataSource parms required 
	 * @param - the ID of the requested DataSource we want to point to
	 * @return the required datasource defintion 
	 */
	public EmailDataSourceConfig getDSConfig(int iDSID)
	{
		EmailDataSourceConfig retDSConfig = null;
		
		boolean bGotOne = false;
		
		for (int i=0;i<fullimpl.getDSConfDefs().size();i++)
		{
			
			EmailDataSourceConfig ObjConf = (EmailDataSourceConfig) fullimpl.getDSConfDefs().get(i);
			// Last matching ID wins if IDs repeat in the config.
			if (ObjConf.getDSID() == iDSID)
			{  bGotOne = true;
			   retDSConfig = (EmailDataSourceConfig) fullimpl.getDSConfDefs().get(i);
			   selectedDSName =  retDSConfig.getDSName();
			   iSelectedDSID =  retDSConfig.getDSID();
			}	
		}
		
		if (bGotOne == false) 
		{
			HashMap mapArgs =  new HashMap();
			mapArgs.put("%1",Integer.toString(iDSID));
			System.out.println(LangResCtrl.resTKNStr(2002L,
					"Internal Error ... Invalid DataSource Change ... Cannot Find DataSource ID : "+iDSID,
					mapArgs));
			 retDSConfig = null;
		}
		return retDSConfig;
		
		
	}
	
	
	/**public accessor for the requested DataSource ID Parms
	 * @param - none
	 * @return int of the currently selected Databource ID
	 */
	public int getReqDSID()
	{
		return iSelectedDSID;
	}
	
	
	/**public mutator for the currently selected DataSource  
	 * @param - The new ID for the Datasource 
	 * @return none - sets the current datasource id 
	 */
	public void setReqDSID(int iNewVal)
	{
		// The lookup sets the ID and name together. If no entry has this ID, both keep their
		// old values.
		getDSConfig(iNewVal);
		
	}
	
	/* public gets the label for the icon defs required 
	 * @param none
	 * @return ArrayList containing the short desc label only for the icon lists
	 */
	public ArrayList getMediaTypes()
	{
		
		EmailMediaConfig ObjConf;
		ArrayList tmpMediaTypeLabels = new ArrayList();
		
		// Labels come back in the same order as the media entries in the config, in a new list on
		// each call.
		for (int i=0;i<fullimpl.getMediaDefs().size();i++)
		{
			ObjConf = (EmailMediaConfig) fullimpl.getMediaDefs().get(i);
			tmpMediaTypeLabels.add (ObjConf.getMediaICONDesc());
		}
		
		return tmpMediaTypeLabels;
		
	}
	
	
	
	/* public gets the label for the DS Connectioon types 
	 * @param none
	 * @return ArrayList containing the DS Labels
	 */
	public ArrayList getDSConfigTypes()
	{
		ArrayList tmpDSConfigTypes = new ArrayList();
		EmailDataSourceConfig ObjConf;
		
		for (int i=0;i<fullimpl.getDSConfDefs().size();i++)
		{
			ObjConf = (EmailDataSourceConfig) fullimpl.getDSConfDefs().get(i);
			tmpDSConfigTypes.add (ObjConf.getDSName());
		}
		return tmpDSConfigTypes;
	}
	
	/* public accessor method to get the schedule interval of the load function
	 * @param - none 
	 * @return String containing the schedule interval
	 */
	public String getSchedInterval()
	{
		return fullimpl.getSchedInterval();
	}
	
	/* public accessor method to get the URL of the Valneno server 
	     * @return - a String reference to the URL of the Valneno Server 
	    */
	   public  String getAccuURL() 
	   {
	      return fullimpl.getAccuURL();
	   }
	   
	   /* public accessor method to get the Kernal port of the Valneno server 
	     * @return - a String reference to the Port
	    */
	   public String getAccuKernelPort() 
	   {
	      return fullimpl.getAccuKernelPort();
	   }
	   
	   /* public accessor method to get the Datasource name configured on the Valneno server to send emails
	     * @return - a String reference to the Valneno Datasource
	    */
	   public String getAccuDataSource() 
	   {
	      return fullimpl.getAccuDataSource();
	   }
	   
	   /* public accessor method to get the Login for the Valneno server
	     * @return - a String containing the Valneno login user name
	    */
	   public String getAccuLogin() 
	   {
	      return fullimpl.getAccuLogin();
	   }
	   
	   /* public accessor method to get the password for the Valneno server
	     * @return - a String containing the ValneNo Login Password
	    */
	   public String getAccuPassword() 
	   {
	      return fullimpl.getAccuPassword();
	   }
	   
	   
	   /**public accssor for the Medi Type currently in use 
	    * @return a String reference to the Media Type currently in use
	    */
	   public String getSelectedMediaType()
	   {
		   return selectedMediaType;
	   }
	   
	   /**public accessor for the DS Type currently in use 
	    * @return a String reference to the DataSource name currently in use
	    */
	   public String getSelectedDSName()
	   { 
		 
		   return selectedDSName;
	   }
	     
      /**
       * Public property for interpreting the Debug Mode status from the XML conf file
       * @param none 
       * @return true for Debug mode TRUE, false for Debug mode else
       */
      public boolean getDebugMode()
      {
    	  // Only "TRUE" in any case counts as on; any other text gives false. The handler must not
    	  // return null here.
    	  if (fullimpl.getDebugMode().equalsIgnoreCase("TRUE"))
    		    return true;  
    	  else 
    		  return false;
      }
      
      
      /**
       * Public property for interpreting the GUI  Mode status from the XML conf file
       * @param none 
       * @return true for GUI mode TRUE, false for GUI mode else
       */     
      public boolean getGUIMode()
      {
    	  // Same rule as the debug flag: only "TRUE", ignoring case, gives true.
    	  if (fullimpl.getGuiMode().equalsIgnoreCase("TRUE"))
    		    return true;  
    	  else 
    		  return false;
      }
	   
}
