package com.ralnoro.analytics.crm.emailaccucast.services;

import com.ralnoro.analytics.crm.emailaccucast.I18NResource.LangResCtrl;
import com.ralnoro.analytics.crm.emailaccucast.appui.SessionParms;
import com.ralnoro.analytics.crm.emailaccucast.appui.SessionStatusWindow;
import com.ralnoro.analytics.crm.emailaccucast.businessobj.CMSelRuleDef;
import com.ralnoro.analytics.crm.emailaccucast.businessobj.EmailMediaConfig;
import com.ralnoro.analytics.crm.emailaccucast.businessobj.EmailSchedBean;
import com.ralnoro.analytics.crm.emailaccucast.sasaccubuilder.Accu2CampaignBuilder;
import com.ralnoro.analytics.crm.shared.data.CryptoStobMap;
import com.ralnoro.analytics.crm.shared.data.StobMap;
import com.ralnoro.analytics.crm.shared.utils.Converter;
import com.ralnoro.analytics.crm.shared.utils.Encrypter;

import java.lang.reflect.Array;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JFrame;

/**
 * Core scheduling services, scheduling task creation
 *
 */

public class EmaMailSchedulingServices extends Thread
{

	/** Statement object of the CM connection
	 */
	private DbConnStatementFactory  dbConnStmt				;
	/** Statement object of the targeted application (ValneNo) connection
	 */
	private DbConnStatementFactory  dbConnStmtAccu			;
	/** ResultSet object while looping on Communications pending
	 */
	private ResultSet               rsCampCommDets		    ;
	private ResultSet               rsCommGroupDets			;
	private ResultSet               rsCampDets				;
	private ResultSet				rsHoldIDs				;
	private ResultSet				rsSGDets				;
	private Statement               stmt					;
	private Statement 				stmt2					;
	private Statement               stmtAccu				;
	private CryptoStobMap			cryptoStob          	;
	private Encrypter				encrypter				;
	
	private int iMaxCount		                            ;
	int iPlaceHolder = 0									;
	
	private ArrayList                objArrList            = new ArrayList() ;
	private Accu2CampaignBuilder		ourCampaignBuilder	;
	private SessionParms				ourParms			;
	private HashMap                     mapArgs             = new HashMap() ;
	
	public EmaMailSchedulingServices(SessionParms argParms) {

		// initiate scheduling control flags
		ourParms	= argParms;

		
	}

	static void main(String args[])
	{
		
		// Prepare dedicated session status window
			SessionStatusWindow  tmpSessWin		= new SessionStatusWindow(new JFrame(), false) ;
			tmpSessWin.show() ;
			EmaMailSchedulingServices  ObjServ		= new EmaMailSchedulingServices(new SessionParms(args[0])) ; 
			ObjServ.start();
		
		}
	
	

	/**
	 * 
	 * (Poll) Main processing business logic
	 * Polls for tasks until the scheduler is ended
	 * 
	 */
	
	public void run()
	{
		while (true) {
			// Set right DB locale
			String sDBLocale = ourParms.getDSConfig(ourParms.getReqDSID()).getDBSQLLocale();
			ourParms.getSQLLocales().setDBLocale(sDBLocale);
			
			ourParms.updateLog(LangResCtrl.resStr(7201,"... Poll Now"));
			
			//Poll service
			pollForNewTasks();
			
			for(int i = 0; i < (Integer.parseInt(ourParms.getSchedInterval()) * 60); i++){
				//Sleep for 1 second
				try{
				Thread.sleep(1000);
				}
				catch (Exception e) {
					System.out.println(e.getMessage());
				}
				//Scheduler on/off Control
				//stop waiting as soon as the scheduler has been ended
				if(ourParms.endSched()){	
					break;
				}
				
			}
			//Exit loop if signal to disable, happens immediately
			if(ourParms.endSched()) {
				break;
				
			}
			
		}
		
		System.out.println(LangResCtrl.resStr(7202,"Closing Integration Scheduler ... "));
		System.gc();
		System.exit(1);
	}
	
	
	/**
	 * 
	 * pollForNewTasks > fire SAS CM Task if any
	 * 
	 */

	private void pollForNewTasks() 
	{
		int iCommCount   = 0    ;
		boolean blnGotSomeTasks	= false	;
		//Query the task table, retrieve all pending communications
		//INITIATE VARIABLES & Objects   ***********************************************************
		dbConnStmt 		= new DbConnStatementFactory(ourParms);
		stmt 	  		= dbConnStmt.dbConnect();
		
		//* USING APPROPRIATE MEDIA TYPES
		String sSQLMediaClause = getSupportedMediaSQLCause() ;
		if (sSQLMediaClause == null) sSQLMediaClause = " AND 1 = 0";

		String sqlGetTasks 	= new StringBuffer().append("select COMMID, CAMPID, COMMCODE, COMMDETAILS, MEDIA, COMMSTATUSDT from ").append(dbConnStmt.getDBConnSchema()).append("ismcampcomm where COMMSTATUS = 'CH' ").append(sSQLMediaClause).toString() ;
		
		ourParms.updateLog(new StringBuffer().append("... SQL :").append(sqlGetTasks).toString());
		
		try {
		    rsCampCommDets = stmt.executeQuery(sqlGetTasks);

		    iPlaceHolder = 0;
		    objArrList.clear();
		    while (rsCampCommDets.next()) {
		    	blnGotSomeTasks 	= true	;
		    	//Build the scheduling bean & save it to array list
		    	EmailSchedBean objSchedBean	= new EmailSchedBean();
		    	objSchedBean.setCMCommID(rsCampCommDets.getDouble(1));
		    	objSchedBean.setCMCampID(rsCampCommDets.getDouble(2));
		    	objSchedBean.setCMCommCode(rsCampCommDets.getString("COMMCODE"));
		    	objSchedBean.setCMMediaType(rsCampCommDets.getString("MEDIA"));
		    	objSchedBean.setComStatusDt(rsCampCommDets.getDate("COMMSTATUSDT"));
		    	iPlaceHolder++ ;
		    	objArrList.add(objSchedBean);
		    	objSchedBean = null;
		    }
		    rsCampCommDets.close();
		    stmt.close();
		}
		
		catch (Exception e) {
		    System.out.println(e.getMessage());
		    ourParms.updateLog(new StringBuffer().append("... SQL Error : ").append(e.getMessage()).toString());
		    return;
		}
		finally {
			try {
				if (dbConnStmt.con != null) dbConnStmt.con.close();
			}
			catch (SQLException e) {
				System.out.println(e.getMessage());
			}
		}
		
		try {
			if (objArrList.size() > 0){ 
		    	for (iCommCount = 0; iCommCount < iPlaceHolder; iCommCount++) {
		    	    // Prepare & send each pending communication
		    	    prepareEmailIntegrationTask((EmailSchedBean) objArrList.get(iCommCount)) ;
		    	}
			}
			if (blnGotSomeTasks == true) {
				mapArgs.clear();
				mapArgs.put("%1", Integer.toString(iCommCount));
				ourParms.updateLog(LangResCtrl.resTKNStr(7203,(new StringBuffer().append(".. Processed ").append(iCommCount).append(" SAS CM Email Communications").toString()),mapArgs));
			}
			else 
				ourParms.updateLog(LangResCtrl.resStr(7204,".. No SAS CM Email Communications pending"));
			
		}
		
		catch (Exception e) {
		    System.out.println(e.getMessage());
		}
		
	}
	
	
	/**
	 * 
	 * Submit a SCHEDULED CM Task
	 * 
	 * @param objSchedParmsBean the pending communication to process
	 */
	
	public void prepareEmailIntegrationTask(EmailSchedBean objSchedParmsBean)
	{

	try {
			//BUILDS THE INTEGRATION TASK & CALLS THE QUEUING SERVICE
			dbConnStmt		= new DbConnStatementFactory(ourParms);		
		    stmt			= dbConnStmt.dbConnect();
			//QUERY THE SAS CM DB, GET OUR NEEDED INFO ************************
		    // Get Campaign Code ***********************************************
			String sSQLGetCampCode	= new StringBuffer().append("select  DEFDETAILS from ").append(dbConnStmt.getDBConnSchema()).append("ISMDEFINITION where DEFID = ").append(objSchedParmsBean.getCMCampID()).append(" and DEFTYPE = 'CAM'").toString();
			ourParms.updateLog(new StringBuffer().append("... SQL : ").append(sSQLGetCampCode).toString());
		    rsCampDets		= stmt.executeQuery(sSQLGetCampCode);
		    if (rsCampDets.next()) {
		    	cryptoStob = new CryptoStobMap();
		    	byte[] byteCommDets	= rsCampDets.getBytes("DEFDETAILS");
		    	int iStobLength = byteCommDets.length;
		    	// load the campaign definition from the SAS CM instance
		    	if(loadCryptoStobMapFromString(cryptoStob, byteCommDets, iStobLength))
		    	{

			    		StobMap stobmap = new StobMap(cryptoStob);
			    		String[][] stobPairs = stobmap.keyValuePairs(false);
			    		iMaxCount 	= Array.getLength(stobPairs[0]);
			    		objSchedParmsBean.setCMCampCode(getCustomFieldValue(stobPairs, "Campaign Code"));
			    	
		    		}
			    	}
		    	
		    rsCampDets.close();
		    stmt.close();
		    

        	//Get other parms from group table ****************************************************************
		    String sSQLGetCustCommFields	= new StringBuffer().append("select GROUPDETAILS, HOLDTABLE, POPULATION, GROUPOWNER from ").append(dbConnStmt.getDBConnSchema()).append("ismgroup where GROUPID = ").append(objSchedParmsBean.getCMCommID()).append(" and grouptype = 'COM'").toString();
		    ourParms.updateLog(new StringBuffer().append("... SQL :").append(sSQLGetCustCommFields).toString());
		    stmt			= dbConnStmt.dbConnect();
		    rsCommGroupDets	= stmt.executeQuery(sSQLGetCustCommFields);
			if (rsCommGroupDets.next()) {
		    	objSchedParmsBean.setTemplateName("");
		    	objSchedParmsBean.setFromName("");
		    	objSchedParmsBean.setReplyTo("");
		    	objSchedParmsBean.setSubject("");
		    	objSchedParmsBean.setCategory("");
		    	objSchedParmsBean.setPriority("");
		    	objSchedParmsBean.setIncludeHdr("");
		    	objSchedParmsBean.setIncludeFtr("");
		    	objSchedParmsBean.setDfltList("");
		    	cryptoStob = new CryptoStobMap();
		    	byte[] byteCommDets	= rsCommGroupDets.getBytes("GROUPDETAILS");
		    	int iStobLength = byteCommDets.length;
		    	// load the communication definition from the SAS CM instance
		    	if(loadCryptoStobMapFromString(cryptoStob, byteCommDets, iStobLength))
		    	{

			    		StobMap stobmap = new StobMap(cryptoStob);
			    		String[][] stobPairs = stobmap.keyValuePairs(false);
				    	objSchedParmsBean.setTemplateName("");	
				    	objSchedParmsBean.setFromName("");
				    	objSchedParmsBean.setReplyTo("");
				    	objSchedParmsBean.setSubject("");
				    	objSchedParmsBean.setCategory("");
				    	objSchedParmsBean.setPriority("");
				    	objSchedParmsBean.setIncludeHdr("");
				    	objSchedParmsBean.setIncludeFtr("");
				    	objSchedParmsBean.setDfltList("");

			    		iMaxCount 	= Array.getLength(stobPairs[0]);
					    objSchedParmsBean.setTemplateName(getCustomFieldValue(stobPairs, LangResCtrl.resStr(7205,"EMAIL_TEMPLATE")));		    	    		
			    		objSchedParmsBean.setFromName(getCustomFieldValue(stobPairs, LangResCtrl.resStr(7206,"EMAIL_FROMNAME")));
			    		objSchedParmsBean.setReplyTo(getCustomFieldValue(stobPairs, LangResCtrl.resStr(7207,"EMAIL_REPLYTO")));
			    		objSchedParmsBean.setSubject(getCustomFieldValue(stobPairs, LangResCtrl.resStr(7208,"EMAIL_MESSAGESUBJECT")));
			    		objSchedParmsBean.setCategory(getCustomFieldValue(stobPairs, LangResCtrl.resStr(7209,"EMAIL_CATEGORY")));
			    		objSchedParmsBean.setPriority(getCustomFieldValue(stobPairs, LangResCtrl.resStr(7210,"EMAIL_PRIORITY")));
			    		objSchedParmsBean.setIncludeHdr(getCustomFieldValue(stobPairs, LangResCtrl.resStr(7211,"EMAIL_INCLUDEHEADER")));
			    		objSchedParmsBean.setIncludeFtr(getCustomFieldValue(stobPairs, LangResCtrl.resStr(7212,"EMAIL_INCLUDEFOOTER")));
				    	objSchedParmsBean.setDfltList(getCustomFieldValue(stobPairs, LangResCtrl.resStr(7213,"EMAIL_DEFAULTMAILINGLIST")));				    	

			    		objSchedParmsBean.setCMSelRuleLabel(getCustomFieldValue(stobPairs, LangResCtrl.resStr(7214,"SelRule")));
				    	objSchedParmsBean.setCMHoldingTableName(rsCommGroupDets.getString("HOLDTABLE"));
				    	// Set Session Owner & TaskName
					    ourParms.setSessionOwner(rsCommGroupDets.getString("GROUPOWNER"));
					    ourParms.setSessionTaskName(new StringBuffer().append("Communication ").append(objSchedParmsBean.getCMCommCode()).append(" (Schedule Email)").toString());
					    if (objSchedParmsBean.getTemplateName().equalsIgnoreCase("")) {
				    		objSchedParmsBean.setTemplateName(objSchedParmsBean.getCMCommCode());
					    }

					    // fall back on the media defaults for missing values
					    EmailMediaConfig ObjConfStat = ourParms.getMediaParms(objSchedParmsBean.getCMMediaType());
					    if (objSchedParmsBean.getFromName().equalsIgnoreCase("")) {
				    		objSchedParmsBean.setFromName(ObjConfStat.getDefMailFromName());
					    }
					    if (objSchedParmsBean.getReplyTo().equalsIgnoreCase("")) {
				    		objSchedParmsBean.setReplyTo(ObjConfStat.getDefMailReplyTo());
					    }
					    if (objSchedParmsBean.getSubject().equalsIgnoreCase("")) {
				    		objSchedParmsBean.setSubject(ObjConfStat.getDefMailMessageSubject());
					    }
					    // Set Delivery type
				    	objSchedParmsBean.setDeliveryType("2");

					    rsCommGroupDets.close();
					    stmt.close();
					    // push the comm message to the ValneNo queue
					    processEmailIntegrationTask(objSchedParmsBean);
			    		}
				    }
		    
		}
		
		catch (SQLException e) {
		    System.out.println("Exception thrown in prepareEmailIntegrationTask() : " + e.getMessage());
		}
		finally {
			try {
				if (rsCommGroupDets != null) rsCommGroupDets.close();
				if (stmt != null) stmt.close();
				if (dbConnStmt.con != null) dbConnStmt.con.close();
			}
			catch (SQLException e) {
				System.out.println(e.getMessage());
			}
		}
		

	}

	/**
	 * 
	 * Push the completed Email Message into the ValneNo Queue & Update the ValneNo If Mailing ID to the SAS CM Comm System
	 * 
	 */
	private void processEmailIntegrationTask(EmailSchedBean objSchedParmsBean) 
	{
		int iAccuDistID	= 0	;
		int iMailingSuccess = 0 ;
		try {
			mapArgs.clear();
			mapArgs.put("%1", Double.toString(objSchedParmsBean.getCMCommID()));
			mapArgs.put("%2", objSchedParmsBean.getCMCampCode());
			mapArgs.put("%3", objSchedParmsBean.getCMCommCode());
			ourParms.updateLog(LangResCtrl.resTKNStr(7215,(new StringBuffer().append("Initiating Email Seq... ").append(" Comm :").append(objSchedParmsBean.getCMCommID()).append("   (").append(objSchedParmsBean.getCMCampCode()).append("/").append(objSchedParmsBean.getCMCommCode()).append(")...").toString()),mapArgs));
		    try{
		    	
		    	//update Comm status to EM-P temp status before firing this task into valneno
				String sqlUpdateCMStatus	= new StringBuffer().append("update ").append(dbConnStmt.getDBConnSchema()).append("ismcampcomm set commstatus = 'EM-P' where commid = ").append(objSchedParmsBean.getCMCommID()).append(" and campid = ").append(objSchedParmsBean.getCMCampID()).toString() ;
				ourParms.updateLog(new StringBuffer().append("... SQL : ").append(sqlUpdateCMStatus).toString());	
				stmt			= dbConnStmt.dbConnect();
				stmt.execute(sqlUpdateCMStatus);
		    	
		    	// retrieve the master table ID Column. use the Selection Rule.
			    try{
			    	CMSelRuleDef objSG	= new CMSelRuleDef(objSchedParmsBean.getCMSelRuleLabel());
				    
					String sSQLGetHoldPKFields = new StringBuffer().append("select GROUPDETAILS from ").append(dbConnStmt.getDBConnSchema()).append("ISMGROUP where GROUPOWNER = ? and GROUPFOLDER = ?  and GROUPNAME = ?  and grouptype = 'SG'").toString();
					ourParms.updateLog(new StringBuffer().append("... SQL :").append(sSQLGetHoldPKFields).toString());	
				    
				    stmt.close();
				    stmt			= dbConnStmt.dbConnect();
				    PreparedStatement psSGDets	= stmt.getConnection().prepareStatement(sSQLGetHoldPKFields);
				    psSGDets.setString(1, objSG.getSelRuleOwner());
				    psSGDets.setString(2, objSG.getSelRuleFolder());
				    psSGDets.setString(3, objSG.getSelRuleName());
				    rsSGDets 		= psSGDets.executeQuery();
				    
				    if (rsSGDets.next()) {
			        	cryptoStob = new CryptoStobMap();
			        	byte[] byteCommDets	= rsSGDets.getBytes("GROUPDETAILS");
			        	int iStobLength = byteCommDets.length;
			        	// load the selection rule definition from the SAS CM instance
			        	if(loadCryptoStobMapFromString(cryptoStob, byteCommDets, iStobLength))
			        	{
				    		StobMap stobmap = new StobMap(cryptoStob);
				    		String[][] stobPairs = stobmap.keyValuePairs(false);
				    		objSchedParmsBean.setCMSelGrpPK("");
				    		iMaxCount 	= Array.getLength(stobPairs[0]);
				    		objSchedParmsBean.setCMSelGrpPK(getCustomFieldValue(stobPairs, "IDFieldName"));
			    		}
				    }
				    psSGDets.close();

			    }catch(Exception e) {
			    	System.out.println(e.getMessage());
			    }
				
		    	
		    	// dispatch the email definition to ValneNo
				try{
			    	objSchedParmsBean.setId(pushEmailMessage(objSchedParmsBean));
			    	if (objSchedParmsBean.getId() > 0)
			    	{
						String sSQLUpdateRecipients = new StringBuffer().append("INSERT INTO ").append(dbConnStmt.getDBConnSchema()).append(ourParms.getDSConfig(ourParms.getReqDSID()).getAcc2RecipTbl()).append(" (RC_D_ID, RC_C_ID, RC_DATE) select ").append(objSchedParmsBean.getId()).append(", ").append(objSchedParmsBean.getCMSelGrpPK()).append(" ,").append(ourParms.getSQLLocales().getSQLDateTime(new Date())).append(" from ").append(objSchedParmsBean.getCMHoldingTableName()).toString();
						ourParms.updateLog(new StringBuffer().append("... SQL :").append(sSQLUpdateRecipients).toString());	
						stmt.execute(sSQLUpdateRecipients);
				    	iMailingSuccess = 1;
			    	}
			    	else
			    	{
			    		mapArgs.clear();
			    		mapArgs.put("%1", "ValneNo Kernel Error");
			    		ourParms.issueReminder(LangResCtrl.resTKNStr(7217,"Email Scheduling Failed: ValneNo Kernel Error ", mapArgs),"");			    		
			    	}
				}catch(Exception e) {
		    		mapArgs.clear();
		    		mapArgs.put("%1", e.getMessage());
		    		ourParms.issueReminder(LangResCtrl.resTKNStr(7217,(new StringBuffer().append("Email Scheduling Failed ").append(e.getMessage()).toString()),mapArgs),"");			    		
				}


				if (objSchedParmsBean.getId() > 0) {
					// add a reference in the link table (ISMACCULINKS)
					String sSQLAddLink = new StringBuffer().append("insert into ").append(dbConnStmt.getDBConnSchema()).append("ISMACCULINKS (ACCUCAMPID,CAMPCODE,COMMCODE,CMSTATUSDT) values (").append(objSchedParmsBean.getId()).append(" , ? , ?, ").append(ourParms.getSQLLocales().getSQLDateTime(objSchedParmsBean.getComStatusDt())).append(")").toString();
					ourParms.updateLog(new StringBuffer().append("... SQL :").append(sSQLAddLink).toString());	
					PreparedStatement psAddLink = stmt.getConnection().prepareStatement(sSQLAddLink);
					try {
						psAddLink.setString(1, objSchedParmsBean.getCMCampCode());
						psAddLink.setString(2, objSchedParmsBean.getCMCommCode());
						psAddLink.execute();
					}
					finally {
						psAddLink.close();
					}
				}

		    }catch(SQLException e) {
	    		mapArgs.clear();
	    		mapArgs.put("%1", e.getMessage());
	    		ourParms.issueReminder(LangResCtrl.resTKNStr(7217,(new StringBuffer().append("Email Scheduling Failed ").append(e.getMessage()).toString()),mapArgs),"");			    		
		    }
		    
		}
		catch(Exception e) {
    		mapArgs.clear();
    		mapArgs.put("%1", e.getMessage());
    		ourParms.issueReminder(LangResCtrl.resTKNStr(7217,(new StringBuffer().append("Email Scheduling Failed ").append(e.getMessage()).toString()),mapArgs),"");			    		
		}
		
		
		try {
			//Whether to update the CM status to real or not
			if (iMailingSuccess == 1) {
				//The comm status goes to EM-R as soon as the message has been queued
				String sqlUpdateCMStatus	= new StringBuffer().append("update ").append(dbConnStmt.getDBConnSchema()).append("ismcampcomm set commstatus = 'EM-R' where commid = ").append(objSchedParmsBean.getCMCommID()).append(" and campid = ").append(objSchedParmsBean.getCMCampID()).toString() ;
				ourParms.updateLog(new StringBuffer().append("... SQL : ").append(sqlUpdateCMStatus).toString());	
				stmt.execute(sqlUpdateCMStatus);

			}
			else {
				pushFailed(objSchedParmsBean.getCMCommID(), objSchedParmsBean.getCMCampID());
			}
			

		}
		catch (Exception e) {
    		mapArgs.clear();
    		mapArgs.put("%1", e.getMessage());
    		ourParms.issueReminder(LangResCtrl.resTKNStr(7217,(new StringBuffer().append("Email Scheduling Failed ").append(e.getMessage()).toString()),mapArgs),"");			    		
	    }
		
	}

	
	/**
	 * 
	 * Update the SAS CM to Failed
	 */
	private void pushFailed(double dCommID, double dCampID) 
	{
		
		try {
			String sqlUpdateCMStatus	= new StringBuffer().append("update ").append(dbConnStmt.getDBConnSchema()).append("ismcampcomm set commstatus = 'EM-F' where commid = ").append(dCommID).append(" and campid = ").append(dCampID).append(" and commstatus = 'EM-P'").toString() ;
			ourParms.updateLog(new StringBuffer().append("... SQL : ").append(sqlUpdateCMStatus).toString());
			Statement stmtFailed	= dbConnStmt.dbConnect();
			try {
				stmtFailed.execute(sqlUpdateCMStatus);
			}
			finally {
				stmtFailed.close();
			}
		}
		catch(SQLException e) {
			System.out.println(e.getMessage());
			
		}
		
	}

	/**
	 * 
	 * Creates an Accu Kernel Job Email
	 * 
	 * 
	 * @param objSchedParmsBean the communication to send
	 * @return the ValneNo distribution id, -1 when none was built
	 */
	private int pushEmailMessage(EmailSchedBean objSchedParmsBean) throws Exception
	{
		
		int iDistNo	= -1;

		try {
			ourCampaignBuilder	= new Accu2CampaignBuilder(ourParms);
			//Set string parms for the campaign builder
	    	ourCampaignBuilder.setMediaType(objSchedParmsBean.getCMMediaType()) ;
	    	ourCampaignBuilder.buildCampaign(objSchedParmsBean.getCMCommCode(),(new StringBuffer().append("_Auto- SAS CM Camp : ").append(objSchedParmsBean.getCMCampCode()).append("/Comm :").append(objSchedParmsBean.getCMCommCode()).append(" ").append(new Date())).toString(),objSchedParmsBean.getStartDateTime(),objSchedParmsBean.getStartOffset(),objSchedParmsBean.getDurationPeriod(),objSchedParmsBean.getSubject(),objSchedParmsBean.getFromName(),objSchedParmsBean.getReplyTo(),objSchedParmsBean.getPriority(),objSchedParmsBean.getPriorityID(),objSchedParmsBean.getMailDeliveryTypeID(),objSchedParmsBean.getIncludeHdr(),objSchedParmsBean.getIncludeFtr(),objSchedParmsBean.getTemplateName(),objSchedParmsBean.getQryid()) ;
			iDistNo				= ourCampaignBuilder.getAccDistID();
			if (iDistNo != -1) {
				//Authorise the Email Message Job
				ourCampaignBuilder.authCampaign() ;
				ourCampaignBuilder	= null ;
			}

		}
		catch (Exception e) {
			 throw e;
		}		
		return iDistNo;
	}


	/**
	 * 
	 * getSupportedMediaSQLCause
	 * returns the SQL clause restricting communications to the supported media types,
	 * or null when no media type is configured
	 * 
	 * @return sSQLMediaClause
	 */

	private String getSupportedMediaSQLCause()
	{
		String sSQLMediaClause	= " AND (";
		boolean bAddedSome		= false ;
		if (ourParms.getMediaTypes() != null)
		{
			for(int i = 0; i < ourParms.getMediaTypes().size(); i++)
			{
				if (bAddedSome) sSQLMediaClause	= new StringBuffer().append(sSQLMediaClause).append(" OR ").toString();
				sSQLMediaClause	= new StringBuffer().append(sSQLMediaClause).append(" media = '").append(ourParms.getMediaTypes().get(i)).append("'").toString();
				bAddedSome		= true;
			}
		}
		if (bAddedSome ==  true) return new StringBuffer().append(sSQLMediaClause).append(" )").toString();
		else return null;
	}

	
	/**
	 * getCustomFieldValue
	 * extracting parms from a populated Stobmap
	 * 
	 * @param stobPairs
	 * @param sOurKey
	 * @return sFieldValue
	 */
	private String getCustomFieldValue(String[][] stobPairs, String sOurKey)
	{
		String sKeyValue 		= "";
		String sStobEntry 		= "";
		String sFieldValue 		= "";
		String sValueCut		= "";
		for (int i=0; i < iMaxCount; i++) {
			if (stobPairs[1][i] != null) {
				sStobEntry = stobPairs[1][i];
				if (sStobEntry.equalsIgnoreCase(sOurKey))
				{
					sKeyValue = stobPairs[0][i];
				}
			}
		}
		
		// check if we have nth key + value arg
		if (sKeyValue.indexOf("Name") > -1)
		{
			// retrieve matching value
			sValueCut = new StringBuffer().append(sKeyValue.substring(0, sKeyValue.indexOf("Name"))).append("Value").toString();
			for (int i=0; i < iMaxCount; i++) {
				if (stobPairs[0][i] != null) {
					sStobEntry = stobPairs[0][i];
					if (sStobEntry.equalsIgnoreCase(sValueCut))
					{
						sFieldValue = stobPairs[1][i];
					}
				}
			}
		}
		else
			{
			for (int i=0; i < iMaxCount; i++) {
				if (stobPairs[0][i] != null) {
					sStobEntry = stobPairs[0][i];
					if (sStobEntry.equalsIgnoreCase(sOurKey))
					{
						sKeyValue = stobPairs[1][i];
					}
				}
			}
			sFieldValue		= sKeyValue ;
			}
		return sFieldValue;
	}

	
	
	
	/**
	 * 
	 * STOB Map parsing routines
	 * 
	 * 
	 */

	
	
	/** 
	 * This method loads the data from the provided crypted STOB bytes into the given map.
	 *
	 * @param cryptoStob object to fill up
	 * @param theStobByte the crypted STOB bytes
	 * @param theStobLen the number of bytes to use
	 * @return true if the map was loaded, false otherwise
	 */
	
	
	private boolean loadCryptoStobMapFromString(CryptoStobMap cryptoStob, byte[] theStobByte, int theStobLen)
	{
		try {
			byte[] k = null;
			k = Converter.arraycopy(theStobByte, theStobLen);
			String pwd1			= null			;
			String pwd2			= null			;
			cryptoStob.putAll(k, pwd1, pwd2);
			return true;
				}
		catch(Exception ex)
		{
			System.out.println(LangResCtrl.resStr(7218,new StringBuffer().append("Error - Cannot retrieve the requested values for the following reason:\n").append(ex.getMessage()).append("\n").toString()));
			return false;			
		}
		
	}

	
	private String setPassword1()
	{
		try {
		    String pwd1				= null	;
			// placeholder key bytes
			Integer bTaskPassword1[] = {new Integer(0),new Integer(0),new Integer(0),new Integer(0),
					new Integer(0),new Integer(0),new Integer(0),new Integer(0),
					new Integer(0),new Integer(0),new Integer(0),new Integer(0),
					new Integer(0),new Integer(0),new Integer(0),new Integer(0),
					new Integer(0),new Integer(0),new Integer(0)};
			
			byte[] pass1		= new byte[bTaskPassword1.length];
			for (int i = 0; i < bTaskPassword1.length; i++) {
				pass1[i]	= bTaskPassword1[i].byteValue();
			}
			return new String(pass1);

		}
		catch (Exception e) {
			 System.out.println(e.getMessage());
			 return "";
		}
	}

	private String setPassword2()
	{
		try {
		    String pwd2				= null	;  
			// placeholder key bytes
			Integer bTaskPassword2[]  = {new Integer(0),new Integer(0),new Integer(0),new Integer(0),
					new Integer(0),new Integer(0),new Integer(0),new Integer(0)};
			

			byte[] pass2		= new byte[bTaskPassword2.length];
			for (int i = 0; i < bTaskPassword2.length; i++) {
				pass2[i]	= bTaskPassword2[i].byteValue();
			}
			return new String(pass2);

		}
		catch (Exception e) {
			 System.out.println(e.getMessage());
			 return "";
		}
	}


	
	/** 
	 * This method loads the data from the predefined RDBMS table which is expected to contain
	 * a crypted STOB data structure in it. Further the table name and column name provided in
	 * the argument should represent an array of bytes datatype within the RDBMS and the 
	 * corresponding data base entity must be able to support STOB datatypes.
	 *
	 * @param cryptoStob object to fill up
	 * @param tableName the RDBMS table name
	 * @param columnName the RDBMS table column (which is of type BYTE - MVARCHAR/STOB)
	 * @param keyColumnName the RDBMS table key column
	 * @param keyColumnValue the RDBMS table key item (The value that you want to see in the key Column)
	 * @return true if the map was loaded, false otherwise
	 */
	

	private boolean loadCryptoStobMap(CryptoStobMap cryptoStob, String tableName, String columnName, String keyColumnName, String keyColumnValue)
	{
		
		DbConnStatementFactory dbConnStmt		= new DbConnStatementFactory(ourParms);
	    stmt			= dbConnStmt.dbConnect();
		try {
			String sqlStr = new StringBuffer().append("SELECT ").append(columnName).append(", LENGTH(").append(columnName).append(")").append(" LENGTHCOLUMN").append("  FROM ").append(tableName).toString();
			if (keyColumnName.length() > 0)
			sqlStr = new StringBuffer().append(sqlStr).append(" WHERE ").append(keyColumnName).append(" = ").append(keyColumnValue).toString();
			ourParms.updateLog(new StringBuffer().append("... SQL : ").append(sqlStr).toString());	
			ResultSet rslt = stmt.executeQuery(sqlStr);
			
			String pword1	= null;
			String pword2	= null;
			// if its a table only for the scheduler, then allow it to pass the password using the application
			if (tableName.compareToIgnoreCase("ismtasksched") == 0) {
				pword1   = setPassword1();
				pword2   = setPassword2();							
			}
			
			rslt.next();
			byte[] theStobByte	= rslt.getBytes(columnName);
			int theStobLen = rslt.getInt("LENGTHCOLUMN");
			byte[] k = null;
				
			k = Converter.arraycopy(theStobByte, theStobLen);
			String pwd1			= null			;
			String pwd2			= null			;
			cryptoStob.putAll(k, pwd1, pwd2);
			
			return true;
			
				}
		catch(Exception ex)
		{
			System.out.println(new StringBuffer().append("Error - Cannot retrieve the requested values for the following reason:\n").append(ex.getMessage()).append("\n").toString());	
			return false;			
		}
		
	}
	


}
