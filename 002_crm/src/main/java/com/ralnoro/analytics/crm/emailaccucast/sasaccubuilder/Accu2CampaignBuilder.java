/*
 * Creates and saves one email campaign as a Distribution through a UserSession, and optionally
 * approves it. A standalone run passes a properties control file to the String constructor. A
 * programmatic run uses the SessionParms constructor plus buildCampaign, which merges call
 * arguments with inherited xml* values. Both paths fill the same fields (dates, subject, from,
 * reply-to, delivery type, content and query IDs), check them in certifyArguments, connect, and
 * load and cross-check content and query in getContentAndQuery before calling saveDistribution.
 * Each path then logs the session out in a finally block. Localized messages share the mapArgs
 * placeholder map, and calcDuration turns duration strings such as "2D 3H" into Calendar offsets.
 */
package com.ralnoro.analytics.crm.emailaccucast.sasaccubuilder;

import com.valneno.clientcomms.common.ServerSession;
import com.valneno.clientcomms.common.UserSession;
import com.valneno.common.ValnenoException;
import com.valneno.common.ContentInfo;
import com.valneno.common.Distribution;
import com.valneno.common.GroupDeliveryType;
import com.valneno.common.QueryInfo;
import com.valneno.content.Content;
import com.valneno.content.HtmlToken;
import com.valneno.content.Token;
import com.valneno.datasource.DataSourceMetaData;
import com.valneno.datasource.Query;
import com.ralnoro.analytics.crm.emailaccucast.I18NResource.LangResCtrl;
import com.ralnoro.analytics.crm.emailaccucast.appui.SessionParms;

import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

public class Accu2CampaignBuilder extends GenericAccu2Services{
   
    

    private String controlFileName = null;
    /**
     * Data source that the content, the query and the saved distribution must all belong to;
     * certifyArguments rejects -1.
     */
    private int dataSourceID = 0;
    private String campaignName = null;
    private Calendar startDate = null;
    /**
     * Derived from startDate by calcDuration, so it is never earlier than startDate unless a
     * duration token is negative.
     */
    private Calendar endDate = null;
    private String subject = null;
    private String from = null;
    private String replyTo = null;
    /**
     * Text priority taken from configuration; saveDistribution receives priorityID instead.
     */
    private String priority = "normal";
    /**
     * Numeric priority passed to saveDistribution; no method here assigns it, so it keeps 4.
     */
    private int priorityID = 4;
    /**
     * Group delivery type ID, matched against getGroupDeliveryTypeList in getContentAndQuery;
     * certifyArguments rejects -1.
     */
    private int deliveryType = 2;
    private boolean includeHeader = false;
    private boolean includeFooter = false;
    /**
     * -1 marks "not set" for both IDs below, and certifyArguments rejects it.
     */
    private int queryID = -1;
    private int contentID = -1;

    /**
     * Auto-approval is done only when this is true and the saved distribution is PENDING;
     * readControlParms resets it to false.
     */
    private boolean _bApproveCampaign = false;
    /**
     * Passed straight to saveDistribution; stays -1 when the optional property is missing or not
     * an integer.
     */
    private int _category = -1;
    private int _defaultList = -1;

    private Query query = null;
    /**
     * Loaded by getContentAndQuery, which may append an HtmlToken to its text/html tree before
     * saving.
     */
    private Content content = null;



    /**
     * Placeholder map for LangResCtrl.resTKNStr, with keys "%1" to "%3". Callers clear it before
     * each message, and some methods use a same-named local map instead.
     */
    private HashMap mapArgs = new HashMap();
    /**
     * Result of the latest buildCampaign save (possibly null), read later by authCampaign.
     */
    private Distribution tmpDistribution;
    /**
     * ID of the last distribution saved by this object, -1 until a save succeeds.
     */
    private int iAccuDistID = -1;

    /**
     * args[0] is the control file path; the constructor does the whole run, so creating the object
     * is the program.
     */
    public static void main(String[] args) {
        Accu2CampaignBuilder cb = new Accu2CampaignBuilder(args[0]);

        cb = null;
    }

    /**
     * Runs the whole file-driven flow in one go. Any exception is printed and not rethrown, so a
     * caller can only detect failure through getAccDistID still returning -1.
     */
    public Accu2CampaignBuilder(String argFile) {

        try {
            System.out.println("reading config file");
            System.out.flush();

            // certifyArguments checks the fields that readControlFile fills, so it must run after
            // it and before any connection is made.
            readControlFile(argFile);
            certifyArguments();
            connectToKernel();
            getContentAndQuery();
            // Needs the content loaded by getContentAndQuery; calling it earlier would hit a null
            // content.
            testFieldParseability();

            log("saving campaign");
            Distribution dist = ((UserSession) sess).saveDistribution(
                    campaignName,
                    dataSourceID,
                    startDate,
                    endDate,
                    deliveryType,
                    content,
                    query,
                    0,
                    subject,
                    includeHeader,
                    includeFooter,
                    replyTo,
                    from,
                    priorityID,
                    _category,
                    _defaultList
                    );
            if (dist != null) {
                log("Campaign " + dist.getID() + " saved!");
                // Approval needs both status PENDING and approve.campaign set to true in the control
                // file.
                if (dist.getStatus() == Distribution.PENDING && _bApproveCampaign) {
                	// The existing comment's condition: approveDistribution is called only for a
                	// PENDING distribution when approve.campaign was "true".
                	log ("auto-approving");
                    sess.approveDistribution(dist.getID());
                }
                this.iAccuDistID = dist.getID();
                log("campaign saved ok");
            } else {
                log(
                    "Aiee!! Error saving, but no exception thrown!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike; Throwable from logout is swallowed so it cannot
            // mask the outcome already logged.
            if (sess != null) {
                try {
                    ((ServerSession) sess).logout();
                } catch (Throwable t) {
                }
            }
        }
    }
    
    /**
     * Only stores the parameters; no connection is made until buildCampaign. dataSourceID set here
     * is overwritten by readControlParms from xmlDataSourceID.
     */
    public Accu2CampaignBuilder(SessionParms argParms) {
        this.ourParms = argParms;
        this.dataSourceID = ourParms.getReqDSID();
    }    

    /**
     * Returns the new distribution ID, or -1 on any failure. Problems are reported to the user
     * through ourParms.issueReminder rather than thrown, and the session is logged out before
     * returning.
     */
    public int buildCampaign (String argSASCommCode, String argCampaign, String argSDateTime, String argSDateOffSet, String argDurationPeriod, String argSubject, String argFrom, String argReplyTo, String argPriority, int argPriorityID, int argDeliveryType, String argIncludeHeader, String argIncludeFooter, String argContent, int iQueryID ) {
        int iThisDistID = -1;
        try {
            System.out.println(LangResCtrl.resStr(6000, "Inserting Transmission Arguments"));
            System.out.flush();
            // readControlParms, called next, copies the inherited xml* values into the working
            // fields.
            getXMLConfParms();
            readControlParms(argSASCommCode, argCampaign, argSDateTime, argSDateOffSet, argDurationPeriod, argSubject, argFrom, argReplyTo, argPriority, argPriorityID, argDeliveryType, argIncludeHeader, argIncludeFooter, argContent);
            // Placeholder 0 lets certifyArguments pass its contentID != -1 check before the real
            // ID is looked up by name after connecting. The caller's iQueryID likewise only faces
            // certifyArguments, since it is replaced below.
            contentID = 0;
            queryID = iQueryID;
            campaignName=argCampaign;
            if (argSubject != null) subject = argSubject;
            _category = -1;
            _defaultList = -1;
            // Forces delivery type 2, replacing the argDeliveryType value stored by
            // readControlParms.
            deliveryType = 2;
            certifyArguments();

            connectToKernel();
            try {
                // Needs the live session, so it runs after connectToKernel. The name match is
                // case-insensitive, and a result of -1 means no content had that name.
                contentID = getValnenoContentIDFromName(dataSourceID,  argContent);
            }
            catch (Exception c2) {
            	// Local map, separate from the mapArgs field: %1 is the content name, %2 the data
            	// source, %3 the exception text.
            	HashMap mapArgs = new HashMap();
               	mapArgs.put("%1", argContent);
               	mapArgs.put("%2", Integer.toString(dataSourceID));
               	mapArgs.put("%3", c2.getMessage());            	
               	ourParms.issueReminder(LangResCtrl.resTKNStr(6001L, "Invalid email content ID!  .. Email Content Piece " + argContent + " does not exist against the selected Datasource [" + dataSourceID + "]   Exception Thrown [" + c2.getMessage() + "]" , mapArgs), "");            	
            }

            // -1 here means the name lookup found nothing; that case is reported in the else
            // branch below.
            if (contentID != -1){
            	 // The recipient query comes from the data source configuration, not from the
            	 // caller.
            	 queryID = ourParms.getDSConfig(ourParms.getReqDSID()).getAcc2ZeroCountRecipList();
                 // Throws IllegalArgumentException if content or query is missing or belongs to
                 // another data source; the outer catch turns that into a reminder.
                 getContentAndQuery();
                 log(LangResCtrl.resStr(6002, "saving campaign"));
                 Distribution dist = ((UserSession) sess).saveDistribution(
                         campaignName,
                         dataSourceID,
                         startDate,
                         endDate,
                         deliveryType,
                         content,
                         query,
                         0,
                         subject,
                         includeHeader,
                         includeFooter,
                         replyTo,
                         from,
                         priorityID,
                         _category,
                         _defaultList
                         );
                 // Stored even when null, so authCampaign always sees the result of the latest
                 // save attempt.
                 tmpDistribution = dist;
                 if (dist != null) {
                    HashMap mapArgs = new HashMap();
                    mapArgs.put("%1", Integer.toString(dist.getID()));
                    log(LangResCtrl.resTKNStr(6003L,"Campaign " + dist.getID() + " saved!", mapArgs));  
                    ourParms.issueReminder(LangResCtrl.resTKNStr(6004L, "Email Transmission Scheduled .. ValneNo Campaign " + dist.getID() + " created for SAS CM Communication !", mapArgs), "");
                     this.iAccuDistID = dist.getID();                         
                     log(LangResCtrl.resStr(6005, "campaign saved ok"));
                     // Only this branch sets a non-negative return value.
                     iThisDistID =   this.iAccuDistID;          

                 } else {
                     ourParms.issueReminder(LangResCtrl.resStr(6006, "Email Transmission Failed   .. ValneNo could not generate Transmission Request !"), "");
                                   
                 }
            }
            else {
            	HashMap mapArgs = new HashMap();
               	mapArgs.put("%1", argContent);             	
               	ourParms.issueReminder(LangResCtrl.resTKNStr(6007L, "Email Transmission Failed   .. ValneNo could not Could Not Match Content : " + argContent , mapArgs), "");
           }
            
        } catch (Exception e) {
        	// Catches failures from the whole sequence, including certifyArguments and
        	// getContentAndQuery, and reports e.getMessage() as %1.
        	HashMap mapArgs = new HashMap();
           	mapArgs.put("%1", e.getMessage());       
        	ourParms.issueReminder(LangResCtrl.resTKNStr(6008L, "An error occurred while scheduling email (" + e.getMessage() + ")", mapArgs), "");
        } finally {
            // Runs on every exit from the try, so the session is released whether or not the save
            // worked.
            if (sess != null) {
                try {
                    ((ServerSession) sess).logout();
                    
                } catch (Throwable t) {
                }
            }
        }
        return iThisDistID;
    }    
    
    
    /**
     * Approves the distribution kept from the last buildCampaign when it is PENDING and
     * _bApproveCampaign is true, then logs out. With no prior build it prints a notice, and every
     * exception is swallowed.
     */
    public void authCampaign(){
    	try {
	       	 if (tmpDistribution != null){
             		Distribution dist = tmpDistribution;
	       		 
	       		if (dist.getStatus() == Distribution.PENDING && _bApproveCampaign) {
	       			log (LangResCtrl.resStr(6009, "auto-approving"));
	       			sess.approveDistribution(dist.getID());
	       		}
                 if (sess != null) {
                     try {
                        ((ServerSession) sess).logout();
                     } catch (Throwable t) {
                      }
                 }

	       		
	       	 }
	       	 else {
	       		
	       		// Reached when buildCampaign was not called, or when it never reached
	       		// saveDistribution.
	       		System.out.println(LangResCtrl.resStr(6010, "Call to CampaignBuilder.buildcampaign() required before call to CampaignBuilder.autoCampaign()"));
	       	}
	       		
    	} 
    	catch (Exception c){
    	
    	} 
    	
    }

    /**
     * Each of from, replyTo and subject is parsed as content under the scratch name "-!temp!-".
     * Bad template syntax therefore surfaces as an IllegalArgumentException naming the property
     * before anything is saved.
     */
    private void testFieldParseability() {
        try {
            content.parse("-!temp!-", from);
        } catch (ValnenoException ae) {
            throw new IllegalArgumentException(LangResCtrl.resStr(6011, "'from' property doesn't parse!"));
        }
        try {
            content.parse("-!temp!-", replyTo);
        } catch (ValnenoException ae) {
            throw new IllegalArgumentException(LangResCtrl.resStr(6012,"'reply.to' property doesn't parse!"));
        }
        try {
            content.parse("-!temp!-", subject);
        } catch (ValnenoException ae) {
            throw new IllegalArgumentException(LangResCtrl.resStr(6013,"'subject' property doesn't parse!"));
        }

        // remove any changes
        content.remove("-!temp!-");
    }

    /**
     * Fetches the content and query by ID and confirms that both appear in the data source's
     * lists. It also requires the data source metadata and the delivery type to exist. Each failed
     * check throws IllegalArgumentException with a localized message.
     */
    private void getContentAndQuery() throws ValnenoException, RemoteException {

        // get and verify content
        log(LangResCtrl.resStr(6014,"get content"));
        content = ((UserSession) sess).getContent(contentID);
        if (content == null) {
        	HashMap mapArgs = new HashMap();
        	mapArgs.put("%1", Integer.toString(contentID));
        	throw new IllegalArgumentException(LangResCtrl.resTKNStr(6015L, "No content numbered " + contentID, mapArgs));
        }
        // The shared map is cleared before each message so placeholders from earlier messages do
        // not carry over.
        mapArgs.clear();
        mapArgs.put("%1", content.getName());  
        log(LangResCtrl.resTKNStr(6016L, "Content: " + content.getName(), mapArgs));

        // get and verify query
        log(LangResCtrl.resStr(6017L, "get query"));
        query = ((UserSession) sess).getQuery(queryID);
        if (query == null) {
        	mapArgs.clear();
        	mapArgs.put("%1", Integer.toString(queryID));
        	throw new IllegalArgumentException(LangResCtrl.resTKNStr(6018L, "No query numbered " + queryID, mapArgs));

        }

        mapArgs.clear();
        mapArgs.put("%1", query.getName());  
        log(LangResCtrl.resTKNStr(6019L, "Query: " + query.getName(), mapArgs));
        

        // verify that content and query match the datasource (and that the query and content exist)
        log(LangResCtrl.resStr(6020L, "checking usability"));
        ContentInfo[] ci = ((UserSession) sess).getContentList(dataSourceID);
        boolean matches = false;
        // The loop stops at the first ID match because of the !matches condition.
        for (int x = 0; x < ci.length && !matches; x++) {
            if (ci[x].getID() == contentID) {
                matches = true;
            }
        }
        if (!matches) {
        	mapArgs.clear();
        	mapArgs.put("%1", Integer.toString(contentID));
        	mapArgs.put("%2", Integer.toString(dataSourceID));        
        	throw new IllegalArgumentException(LangResCtrl.resTKNStr(6021L, "Content " + contentID + " does not match Data Source " + dataSourceID + "!", mapArgs));
        }

        // Same membership check as for content, but against the data source's query list.
        QueryInfo[] qi = ((UserSession) sess).getQueryList(dataSourceID);
        matches = false;
        for (int x = 0; x < qi.length && !matches; x++) {
            if (qi[x].getID() == queryID) {
                matches = true;
            }
        }
        if (!matches) {
        	mapArgs.clear();
        	mapArgs.put("%1", Integer.toString(queryID));
        	mapArgs.put("%2", Integer.toString(dataSourceID));          	
        	throw new IllegalArgumentException(LangResCtrl.resTKNStr(6022L, "Query " + queryID + " does not match Data Source " + dataSourceID + "!", mapArgs));
        }

        DataSourceMetaData dsMeta = ((UserSession) sess).getDataSourceMetaData(dataSourceID);
        if (dsMeta == null) {
        	throw new IllegalArgumentException(LangResCtrl.resStr(6023L, "Data source doesn't exist!"));
        }
        // Makes another server call; null means no group delivery type has the configured ID.
        GroupDeliveryType gdType = getGroupDeliveryType(deliveryType);
        if (gdType == null) {
            throw new IllegalArgumentException(LangResCtrl.resStr(6024L, "No available group delivery type"));
        }
        // when the delivery type supports flag 1, append an HTML token to the HTML content tree
        if (dsMeta.supportsFlag(gdType.getDeliveryTypeID(), 1)) {
            Token t = content.getTree("text/html");
            // Content with no text/html tree is left as is.
            if (t != null) {
                t.appendToken(new HtmlToken());
            }
        }
        log(LangResCtrl.resStr(6025L, "content/query retrieved ok"));
    
    
    
    
    
    }

    /**
     * Reads the standalone control file in java.util.Properties format. Required keys are
     * data.source.id, delivery.type, query.id and content.id; the others are optional or checked
     * later by certifyArguments.
     */
    private void readControlFile(String fileName) throws IOException {
        Properties p = new Properties();
        FileInputStream fis = new FileInputStream(fileName);
        try {
            p.load(fis);
        } finally {
            // Closed in finally so the file handle is released even if load throws.
            fis.close();
        }
         // Any value turns verbose on, even "false", because only presence is tested.
         verbose = p.getProperty("verbose") != null;
        log("verbose mode");

        log("reading params");
        String tmp = null;
        kernelHost = p.getProperty("kernel.host");
        kernelPort = p.getProperty("kernel.port");
        userName = p.getProperty("userid");
        password = p.getProperty("password");
        try {
            // A missing key gives parseInt(null), which throws NumberFormatException, so missing
            // and malformed values both produce this message.
            dataSourceID = Integer.parseInt(p.getProperty("data.source.id"));
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid data source ID!");
        }

        campaignName = p.getProperty("campaign.name");
        // Pattern: month/day/four-digit year, then a 12-hour time and an AM/PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy h:mm a");
        // start.date takes precedence over start.delay; with neither, the campaign starts now.
        tmp = p.getProperty("start.date");
        if (tmp != null) {
            startDate = Calendar.getInstance();
            try {
                startDate.setTime(sdf.parse(tmp));
            } catch (ParseException pe) {
                throw new IllegalArgumentException("Invalidly formatted date!");
            }
        } else {
            tmp = p.getProperty("start.delay");
            if (tmp != null) {
                startDate = calcDuration(Calendar.getInstance(), tmp);
            } else {
                startDate = Calendar.getInstance();
            }
        }
        System.out.println("start date = " + sdf.format(startDate.getTime()));
        tmp = p.getProperty("duration");

        // A missing "duration" passes null, so calcDuration makes the end exactly one day after
        // the start.
        endDate = calcDuration(startDate, tmp);

        System.out.println("  end date = " + sdf.format(endDate.getTime()));
        subject = p.getProperty("campaign.subject");
        from = p.getProperty("from");
        replyTo = p.getProperty("reply.to");
        tmp = p.getProperty("priority");
        if (tmp != null) {
            priority = tmp;
        }
        try {
            // A missing key also throws NumberFormatException here, so it is reported as an
            // invalid type.
            deliveryType = Integer.parseInt(p.getProperty("delivery.type"));
        } catch (
            NumberFormatException nfe) {
            throw new IllegalArgumentException("Invalid Delivery Type!!");
        }
        // Only a case-insensitive "true" enables either option; missing or any other text gives
        // false.
        includeHeader = "true".equalsIgnoreCase(p.getProperty("include.header"));
        includeFooter = "true".equalsIgnoreCase(p.getProperty("include.footer"));
        try {
            queryID = Integer.parseInt(p.getProperty("query.id"));
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid query ID!");
        }
        try {
            contentID = Integer.parseInt(p.getProperty("content.id"));
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid content ID!");
        }
        if ("true".equalsIgnoreCase(p.getProperty("approve.campaign"))){
        	System.out.println("setting auto-approval: " + p.getProperty("approve.campaign"));
        	_bApproveCampaign =  true;
        }
        else {
        	System.out.println("setting auto-approval FALSE!");
        	_bApproveCampaign = false;
        }
        try {
        	// Parse failures are ignored on purpose so that these two settings stay optional with
        	// value -1.
        	_category = Integer.parseInt(p.getProperty("category"));
        }
        catch (Exception e) {
        }
        try {
        	_defaultList = Integer.parseInt(p.getProperty("default.list"));
        }
        catch (Exception e) {
        }
        log("finished reading params");
    }

    /**
     * Validates the working fields after either loading path and throws IllegalArgumentException
     * for the first one that fails. It runs before connecting, so bad settings fail without
     * touching the server.
     */
    private void certifyArguments() {
        log(LangResCtrl.resStr(6026L, "certifying args"));
        if (kernelHost == null) {
        	throw new IllegalArgumentException(LangResCtrl.resStr(6027L,"'kernel.host' not specified!"));
        }
        if (kernelPort == null) {
        	throw new IllegalArgumentException(LangResCtrl.resStr(6028L,"'kernel.port' not specified!"));
        }
        try {
            // Parsed only to validate; kernelPort itself stays a String.
            Integer.parseInt(kernelPort);
        } catch (Throwable t) {
        	throw new IllegalArgumentException(LangResCtrl.resStr(6029L,"'kernel.port' not an integer!"));
        }

        if (userName == null) {
        	throw new IllegalArgumentException(LangResCtrl.resStr(6030L,"'userid' not specified!"));
        }

        if (dataSourceID == -1) {
            throw new IllegalArgumentException(LangResCtrl.resStr(6031L, "'data.source.id' has an illegal value!"));
        }
        if (deliveryType == -1) {
            throw new IllegalArgumentException(LangResCtrl.resStr(6032L, "'delivery.type' has an illegal value!"));
        }
        if (campaignName == null) {
            throw new IllegalArgumentException(LangResCtrl.resStr(6033L, "'campaign.name' not specified!"));
        }
        if (from == null) {
            throw new IllegalArgumentException(LangResCtrl.resStr(6034L, "'from' not specified!"));
        }
        if (replyTo == null) {
            throw new IllegalArgumentException(LangResCtrl.resStr(6035L, "'reply.to' not specified!"));
        }
        if (subject == null) {
            throw new IllegalArgumentException(LangResCtrl.resStr(6036L, "'campaign.subject' not specified!"));
        }
        if (queryID == -1) {
            throw new IllegalArgumentException(LangResCtrl.resStr(6037L, "'query.id' has an illegal value!"));
        }
        if (contentID == -1) {
            throw new IllegalArgumentException(LangResCtrl.resStr(6038L, "'content.id' has an illegal value!"));
        }
        
        log(LangResCtrl.resStr(6039L, "done certifying args"));
    }

    /**
     * Returns a copy of "use" moved forward by the duration text "in", with a null "use" meaning
     * now. Because of the clone, deriving endDate never changes startDate.
     */
    private Calendar calcDuration(Calendar use, String in) {
        Calendar cal = null;
        if (use != null) {
            cal = (Calendar) use.clone();
        } else {
            cal = Calendar.getInstance();
        }
        // A null duration means one day. An empty string has no tokens, so it returns the copy
        // unchanged.
        if (in == null) {
            cal.add(Calendar.DATE, 1);
            return cal;
        }
        // Tokens are split on whitespace. For example, "1D 12H" from a start at 9:00 AM gives 9:00
        // PM the next day.
        StringTokenizer tok = new StringTokenizer(in);

        // each token is an amount followed by a unit letter: D days, H hours, I minutes, M months, S seconds, Y years
        while (tok.hasMoreTokens()) {
            String t = tok.nextToken();
            // Only the last character selects the unit; letters are case-sensitive, so "2d"
            // reaches the default branch.
            char c = t.charAt(t.length() - 1);
            int modifier = 0;
            switch (c) {
                case 'D':
                    modifier = Calendar.DATE;
                    break;

                case 'H':
                    modifier = Calendar.HOUR;
                    break;

                case 'I':
                    modifier = Calendar.MINUTE;
                    break;

                case 'M':
                    modifier = Calendar.MONTH;
                    break;

                case 'S':
                    modifier = Calendar.SECOND;
                    break;

                case 'Y':
                    modifier = Calendar.YEAR;
                    break;

                default:
                	mapArgs.clear();
                	mapArgs.put("%1", in);
                	mapArgs.put("%2", t);
                	mapArgs.put("%3", String.valueOf(c));
                	throw new IllegalArgumentException(LangResCtrl.resTKNStr(6040L, "Duration given is " + in + "; attempted to parse '" + t + "' but didn't understand '" + c + "'.", mapArgs));
            }
            // The rest of the token must be an integer, possibly negative; a lone "D" makes
            // parseInt("") throw NumberFormatException.
            int amt = Integer.parseInt(t.substring(0, t.length() - 1));
            cal.add(modifier, amt);
        }
        return cal;
    }

    /**
     * Linear search of the server's list; it returns the first type with a matching ID, or null
     * when none matches.
     */
    public GroupDeliveryType getGroupDeliveryType(int deliveryTypeId) throws ValnenoException, RemoteException {
        GroupDeliveryType[] gdts = ((UserSession) sess).getGroupDeliveryTypeList();
        for (int x = 0; x < gdts.length; x++) {
            if (gdts[x].getDeliveryTypeID() ==
                deliveryTypeId) {
                return gdts[x];
            }
        }
        return null;
    }

    /**
     * Prints to the inherited "out" stream only when verbose is set, flushing each line.
     */
    public void log(String in) {
        if (verbose) {
            out.println(in);
            out.flush();
        }
    }   
    
    /**
     * Builds the working fields for buildCampaign. Each argument wins when present, and otherwise
     * the matching inherited xml* value is used. Date arguments count as absent when null or
     * empty, while subject, from, reply-to and priority count as absent only when null.
     */
    private void readControlParms(String argSASCommCode, String argCampaign, String argStartDateTime, String argDateStartPeriod, String argDateDur, String argSubject, String argFrom, String argReplyto, String argPriority, int argPriorityID, int argDeliveryType, String argIncludeHeader, String argIncludeFooter, String argContent) throws IOException {
        verbose = ourParms.getDebugMode();
        log(LangResCtrl.resStr(6041L, "verbose mode"));
        log(LangResCtrl.resStr(6042L, "reading params"));
        String tmp = null;
        kernelHost = xmlKernelHost;
        kernelPort = xmlKernelPort;
        userName = xmlUserName;
        password = xmlPassword;
        try {
            dataSourceID = Integer.parseInt(xmlDataSourceID);
        } catch (Exception e) {
        	throw new IllegalArgumentException(LangResCtrl.resStr(6043L,"Invalid data source ID!"));
        }

        campaignName = argCampaign;
        SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy h:mm a");
        
        // Same precedence as the control file: an explicit start time beats a start offset, and
        // with neither the start is now.
        if (argStartDateTime != null && !"".equals(argStartDateTime)){
        	tmp = argStartDateTime;
        }
        else{
        	tmp = xmlStartDateTime;
        }
        if (tmp != null) {
            startDate = Calendar.getInstance();
            try {
                startDate.setTime(sdf.parse(tmp));
            } catch (ParseException pe) {
                throw new IllegalArgumentException(LangResCtrl.resStr(6044L,"Invalidly formatted date!"));
            }
        } else {
        	
        	if (argDateStartPeriod != null && !"".equals(argDateStartPeriod)){
        		tmp = argDateStartPeriod;
        	}
        	else {
        		tmp =  xmlStartOffsetDuration;
        	}
        	
        	
            if (tmp != null) {
                startDate = calcDuration(Calendar.getInstance(), tmp);
            } else {
                startDate = Calendar.getInstance();
            }
        }
        mapArgs.clear();
        mapArgs.put("%1", sdf.format(startDate.getTime()));
        System.out.println(LangResCtrl.resTKNStr(6045L,"start date = " + sdf.format(startDate.getTime()), mapArgs));
        
        // A null duration from both sources makes calcDuration use one day.
        if (argDateDur != null && !"".equals(argDateDur)){
        	tmp = argDateDur;
        }
        else{
        	tmp = xmlPeriodDuration;
        }
        
        
        endDate = calcDuration(startDate, tmp);
        mapArgs.clear();
        mapArgs.put("%1", sdf.format(endDate.getTime()));
        System.out.println(LangResCtrl.resTKNStr(6046L,"end date = " + sdf.format(endDate.getTime()), mapArgs));
        if (argSubject != null){
            subject = argSubject;
        }
        else{
            subject = xmlSubject;	
        }
        
        if (argFrom != null){
            from = argFrom;
        }
        else{
            from = xmlFrom;	
        }
        if (argReplyto != null){
            replyTo = argReplyto;
        }
        else{
            replyTo = xmlReplyTo;	
        }
        if (argPriority != null){
            tmp = argPriority;
        }
        else{
            tmp = xmlPriority;	
        }
        
        if (tmp != null) {
            priority = tmp;
        }
        try {
            // argDeliveryType is already an int, so nothing is parsed here.
            deliveryType =  argDeliveryType;
        } catch (
            NumberFormatException nfe) {
        	throw new IllegalArgumentException(LangResCtrl.resStr(6047L,"Invalid Delivery Type!!"));
        }
   	
        // An empty argument defers to xmlIncludeHeader, and if that is also empty the field keeps
        // its previous value. A null argument counts as present and sets false.
        if (!"".equals(argIncludeHeader)){
        	includeHeader = "true".equalsIgnoreCase(argIncludeHeader);
        }
        else {
        	if (!"".equals(xmlIncludeHeader)){
        		includeHeader = "true".equalsIgnoreCase(xmlIncludeHeader);
        	}
        }	
        		
        if (!"".equals(argIncludeFooter)){	
        	includeFooter = "true".equalsIgnoreCase(argIncludeFooter);
        }
        else {
        	if (!"".equals(xmlIncludeFooter)){
        		includeFooter = "true".equalsIgnoreCase(xmlIncludeFooter);
        	}
        }
          
        	// Auto-approval is off for every buildCampaign run.
        	_bApproveCampaign = false;
        log(LangResCtrl.resStr(6048,"finished reading params"));
    
    
    
    }

     /**
      * Case-insensitive name lookup in the data source's query list. It returns the first matching
      * ID, or -1 when nothing matches or any Throwable is caught, after printing its message.
      */
     private int createValneNoQueryIDFromName (int argDataSourceID, String queryName) {
    	 	int tmpQueryID = -1;
    	    try {
    		  QueryInfo[] qi = ((UserSession) sess).getQueryList(argDataSourceID);
    	      boolean matches = false;
    	       for (int x = 0; x < qi.length && !matches; x++) {
    	    	   if (qi[x].getName().equalsIgnoreCase(queryName)) {
    	    		  matches = true;
    	    		  tmpQueryID = qi[x].getID();
    	    	   }
    	       }
    	    }
    	    catch (Throwable e){
    	    	System.out.println(e.getMessage());	
    	    }	
    	        return tmpQueryID;
    }
  
    /**
     * Case-insensitive name lookup in the data source's content list. It returns the first
     * matching ID, or -1 when nothing matches, the name is null, or any Throwable is caught.
     * Errors are logged only in verbose mode.
     */
    private int getValnenoContentIDFromName (int argDataSourceID, String contentName){
    	int tmpContentID = -1;
    	try {
    		ContentInfo[] ci = ((UserSession) sess).getContentList(argDataSourceID);
    		boolean matches = false;
    		for (int x = 0; x < ci.length && !matches; x++) {
    			if (ci[x].getName().equalsIgnoreCase(contentName)) {
    				matches = true;
    				tmpContentID = ci[x].getID();
    			}
    		}
    	}
    	catch (Throwable t){
    		mapArgs.clear();
        	mapArgs.put("%1", t.getMessage());    		
    		log(LangResCtrl.resTKNStr(6049,"Exception thrown in getContentID:Outer" + t.getMessage(), mapArgs));
    	}
    	return tmpContentID;   	
    }    
    
    /**
     * -1 until a save succeeds on this object, through either the control-file constructor or
     * buildCampaign.
     */
    public int getAccDistID(){
    	return this.iAccuDistID;
    }    
}
