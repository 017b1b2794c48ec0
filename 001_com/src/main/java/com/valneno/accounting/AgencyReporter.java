package com.valneno.accounting;

import com.valneno.common.ValnenoException;
import com.valneno.common.report.agency.AgencyReport;
import com.valneno.common.report.agency.CampaignReport;
import com.valneno.common.report.agency.CampaignReportInfo;
import com.valneno.common.report.agency.GroupReport;
import com.valneno.common.report.agency.UserReport;
import com.valneno.database.DatabaseResource;
import com.valneno.database.KernelDatabaseException;
import com.valneno.logging.LogController;
import com.valneno.logging.LogMessage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * AgencyReporter runs repeatedly in a separate thread. It scans the 
 * accounting directory looking for ACCOUNTING files produced by
 * the Accounting engine. When it finds one, it processes it by 
 * tallying the number of messages sent to each campaign, together with
 * the campaign's group, and stores the information in an XML document.
 * 
 * If configured to do so, it then posts each XML document to the
 * configured URL
 */
public class AgencyReporter implements Runnable {

    /**
     * Sleep between passes of run(), so a file that becomes eligible is handled on the next pass
     * after this wait.
     */
    public static final long INTERVAL = 60000; // 1 minute

    /**
     * Pattern shared by the ACCOUNTING.<date> and <date>.XML names, today's-file check and
     * accounting-date parsing; all must agree for the day lookups in generateAgencyReport to find
     * files.
     */
    public static final SimpleDateFormat shortformatter =
        new SimpleDateFormat("yyyyMMdd");

   // Our path separator
   public static final String SEP =
       System.getProperty("file.separator");

   /**
    * Subdirectory of _strDir that receives consumed ACCOUNTING files and uploaded XML files;
    * findXMLFile also searches it.
    */
   public static final String PROCESSED_DIR = "processed";

   // The delimiter used to delimit fields in the text accounting file
   private static final char delimChars[] = {
       (char)Integer.parseInt("06",16), (char)Integer.parseInt("06",16)
   };

   /**
    * StringTokenizer treats each character of a delimiter string as a separate delimiter, so this
    * splits on every single occurrence and adjacent delimiters yield no empty field.
    */
   private static final String DELIMITER = new String(delimChars);
  
   // The EOL marker used in the text accounting file
    private static final char eolChars[] = {
        (char)Integer.parseInt("19",16), (char)Integer.parseInt("19",16)
    };
    
    /**
     * Marks the end of a logical record; readLine joins physical lines until the text ends with
     * it, and processAccountingFileEntry cuts its length off the last field.
     */
    private static final String EOL_MARKER = new String(eolChars);
    
    private String _strURL;

    private String _strDir;

    private String _strLicense;

    private boolean _bDie = false;

    // Flag that controls whether or not to submit results
    private boolean _bSubmitResults = false;

    /**
     * One parser reused by every findXMLFile call; getDocument returns the result of the latest
     * parse.
     */
    private DOMParser _domParser = new DOMParser();

    /**
     * Set only when _bSubmitResults is true, which is also the only case in which submitResults is
     * called from run().
     */
    private URL _processorURL;
   
    // Our logger
    private LogController _logger;
    
    // Hashtable containing the distributions that takes place in a
    // single daily text accounting file
    private Hashtable distributions;

    /**
     * Creates a new <code>AgencyReporter</code> instance.
     *
     * @param url a <code>String</code> value - The URL to which the
     *  accounting files we generate are uploaded
     * @param dir - a <code>String</code> value - the directory containing
     *  the ACCOUNTING files written to by the accounting engine
     * @param license a <code>String</code> value - The agency's license string
     * @param submit a <code>boolean</code> value - Flag that controls whether
     *               to actually submit the results we produce, or simply 
     *                collect them locally. 
     * @param logger a <code>LogController</code> value - Our logger
     */
    public AgencyReporter(String url, String dir, String license, boolean submit,
                          LogController logger)
        throws IOException, MalformedURLException {
        
        super();       

        _strURL = url;
        _strDir = dir;
        _strLicense = license;
        _bSubmitResults = submit;
        _logger = logger;

        // Created up front so the renameTo calls in both processing and uploading have a target;
        // mkdir's result is not checked.
        File f = new File(_strDir + SEP + PROCESSED_DIR);

	if (!f.exists() || f.isFile()) {
            f.mkdir();           
        }

        if (_bSubmitResults) {
            // Parsed only in submit mode, so a malformed URL fails the constructor only then.
            _processorURL = new URL(_strURL);
        }
    }

    /**
     * <code>run</code> - main thread loop
     *
     */
    public void run() {

        while(!_bDie) {

            // Processing runs before uploading, so an XML summary written in this pass is uploaded
            // in the same pass.
            int processed = processRawFiles();

            if (processed > 0) {
                _logger.log(LogMessage.NOTIFY,
                            processed + " accounting files processed",
                            "ACCTING"); 
            }

            if (_bSubmitResults) {
                int uploaded = submitResults();
                if (uploaded > 0) {
                    _logger.log(LogMessage.NOTIFY,
                                uploaded + " accounting files uploaded",
                                "ACCTING");
                }
            }

            try {
                Thread.sleep(INTERVAL);
            }
            catch (InterruptedException e) {
                // An interrupt only cuts the wait short; the loop continues while _bDie is false.
                ;
            }
        }
    }

    /**
     * <code>processRawFiles</code> looks for any ACCOUNTING files
     * other than today's and processes each one found, generating
     * an XML summary file from the contents, and moving the
     * ACCOUNTING file to the processed directory. 
     *
     * @return an <code>int</code> value - the number of files processed
     */
    public int processRawFiles() {

        int filesProcessed = 0;

        Date now = new Date();
        String today = shortformatter.format(now);
        // Today's file is excluded by full path; it is picked up on the first pass after the date
        // changes.
        String todaysFile = _strDir + SEP + "ACCOUNTING." + today;

        File dir = new File(_strDir);
        String files[] = dir.list(new AccountingFilter());
        if (files == null) {
            return 0;
        }

        // Declared outside the loop so the catch block can name the day in its log message.
        String dateString = null;
        for (int i=0; i<files.length; i++) {
            
            // A fresh table per file, so each XML summary counts exactly one day.
            distributions = new Hashtable();
            
            try {
                
                File f = new File(_strDir, files[i]);
                StringTokenizer tok = new StringTokenizer(f.getName(), ".");
                // Only names with exactly one dot, like ACCOUNTING.<8 digits>, are handled; any
                // other name is skipped without a log entry.
                if (tok.countTokens() == 2) {
                    
                    tok.nextToken();
                    dateString = tok.nextToken();
                    // The summary is named by date alone and written next to the raw file in
                    // _strDir.
                    File xmlFile = new File(_strDir, dateString+".XML");
                    
                    // An XML file for this date still in _strDir means the day is summarized and
                    // awaiting upload, so the raw file is not read again.
                    if (!xmlFile.exists() && 
                        !((_strDir + SEP + files[i]).equals(todaysFile))) {
                        
                        // A file lacking read or write access stays in place and is retried, with
                        // an error logged, on every pass.
                        if (f.canRead() && f.canWrite()) {
                            
                            // The summary is written before the move; an IOException here leaves
                            // the raw file in _strDir for the next pass.
                            generateXMLSummaryFile(f, xmlFile, dateString);
                            
                            // Moving the raw file keeps later passes from seeing it; if the move
                            // fails, the XML file's presence still blocks reprocessing while it
                            // remains in _strDir.
                            if (f.renameTo(new File(_strDir + 
                                                    SEP + 
                                                    PROCESSED_DIR, 
                                                    files[i]))) {
                                
                                _logger.log(LogMessage.NOTIFY,
                                            "Accounting file for " + dateString + " processed",
                                            "ACCTING");
                                filesProcessed++;
                            }
                            else {
                                _logger.log(LogMessage.CRITICAL, 
                                            "Accounting file for " + dateString
                                            + " was processed but cannot be moved", 
                                            "ACCTING");
                                // Counted anyway, because the XML summary was written even though
                                // the raw file stays behind.
                                filesProcessed++;
                            }
                        }
                        else {
                            _logger.log(LogMessage.ERROR,
                                        "Accounting file for " + dateString
                                        + " not processed - check file permissions",
                                        "ACCTING");
                        }
                    }
                }
            }
            catch (IOException e) {
                _logger.log(LogMessage.ERROR,
                            "Unable to process accounting file for " + dateString,
                            "ACCTING", e);
            }
        }

        return filesProcessed;
    }

    /**
     * <code>submitResults</code> looks for any files in the data directory 
     * that end in "XML", and upload each one to a url
     *
     * @return an <code>int</code> value - the number of files uploaded
     */
    public int submitResults() {

        int filesUploaded = 0;

        File dir = new File(_strDir);
        String files[] = dir.list(new XMLFilter());
        if (files == null) {
            return 0;
        }

        for (int i=0; i<files.length; i++) {
           
          
            HttpURLConnection huc = null;
            BufferedReader br = null;
            try {
                File f = new File(_strDir, files[i]);
                // Same rule as for raw files: without read and write access the file is logged and
                // retried next pass.
                if (f.canRead() && f.canWrite()) {

                  // One connection and one request body per XML file.
                  huc =
                      (HttpURLConnection)_processorURL.openConnection();
                  huc.setDoInput(true);
                  // With output enabled, HttpURLConnection sends the body as a POST.
                  huc.setDoOutput(true);
                  huc.setUseCaches(false);

                  // getOutputStream already opens the connection, so the connect() call after it
                  // has no further effect.
                  PrintWriter out = new PrintWriter(huc.getOutputStream(), 
                                                    true);

                  huc.connect();

                  // BufferedReader.readLine drops line terminators, so lines are rejoined with
                  // '\n' whatever the file used, and println adds one more separator at the end.
                  br = new BufferedReader(new FileReader(f));
                  String s = null;
                  StringBuffer sb = new StringBuffer();
                  while ((s = br.readLine()) != null) {
                      sb.append(s + "\n");
                  }
                  br.close();

                  out.println(sb.toString());
                  out.flush();
                  
                  // getResponseCode waits for the reply; only status 200 counts as accepted, any
                  // other status leaves the file in _strDir to be sent again next pass.
                  if (huc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                      // Moving the uploaded file removes it from later uploads and from the
                      // existence check in processRawFiles, while findXMLFile still finds it in
                      // processed.
                      if (f.renameTo(new File(_strDir + 
                                              SEP + 
                                              PROCESSED_DIR, 
                                              files[i]))) {

                          filesUploaded++;
                      }
                      else {
                          // The file stays in _strDir, so it will be uploaded again on the next
                          // pass.
                          _logger.log(LogMessage.CRITICAL,
                                      "Upload of accounting file " + files[i]
                                      + " succeeded but XML file could not be moved",
                                      "ACCTING");
                      }
                  }
                  else {
                      _logger.log(LogMessage.ERROR,
                                  "Upload of accounting file " + files[i] + " failed",
                                  "ACCTING");
                  }
                }
                else {
                    _logger.log(LogMessage.ERROR,
                                "Upload of XML file " + files[i]
                                + " not attempted - check file permissions",
                                "ACCTING");
                }
            }
            catch (IOException e) {
                _logger.log(LogMessage.ERROR,
                            "Unable to submit accounting file " + files[i],
                            "ACCTING", e);
            }
            finally {
                if (br != null) {
                    try {
                        br.close();
                    }
                    catch (IOException e) {
                        ;
                    }
                }
                if (huc != null) {
                    huc.disconnect();
                }
            }
        }
    
        return filesUploaded;
    }

    /**
     * <code>generateXMLSummaryFile</code> 
     *
     * @param accountingFile a <code>File</code> value
     * @param xmlFile a <code>File</code> value
     * @param date a <code>String</code> value
     * @exception IOException if an error occurs
     */
    private void generateXMLSummaryFile(File accountingFile, 
                                        File xmlFile,
                                        String date) throws IOException {

        FileReader fr = new FileReader(accountingFile);
        BufferedReader in = new BufferedReader(fr);
        String incomingLine = null;

        try {
        // Reads logical records joined up to EOL_MARKER; empty records are skipped.
        while ((incomingLine = readLine(in)) != null) {
            if (incomingLine.length() != 0) {
               processAccountingFileEntry(incomingLine); 
            }
        }

        }
        finally {
            in.close();
        }

        // FileWriter truncates any existing file with this name.
        OutputStreamWriter fw = new FileWriter(xmlFile);
        BufferedWriter out = new BufferedWriter(fw);
        boolean written = false;
        try {
        out.write("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>");
        out.newLine();out.newLine();
        out.write("<valneno-agency-report>");
        out.newLine();out.newLine();
        
        String hostname = null;
        try { 
            InetAddress ia = InetAddress.getLocalHost();
            // InetAddress.toString gives "hostname/address", and that whole string becomes the
            // agency value.
            hostname = ia.toString();
        }
        catch (UnknownHostException e) {
            hostname = "unknown";
        }

        out.write("  <agency>");
        out.write(hostname);
        out.write("</agency>");
        out.newLine();

        // Values are written without XML escaping, so license and ids must not contain '<' or '&'
        // for the document to stay well-formed.
        out.write("  <license>");
        out.write(_strLicense);
        out.write("</license>");
        out.newLine();
        
        out.write("  <accounting-date>");
        try {
            // The yyyyMMdd text is rewritten in Date.toString form; populateCampaignReports reads
            // it back with new Date(String), so both ends must keep this format.
            out.write(shortformatter.parse(date).toString());
        }
        catch (ParseException pe) {
            out.write("ERROR! - " + date);
        }
        out.write("</accounting-date>");
        out.newLine();

        out.write("  <processing-date>");
        out.write((new java.util.Date()).toString());
        out.write("</processing-date>");
        out.newLine();

        out.write("  <campaign-count>");
        // Counts every campaign seen in the file, including those left at 0 because none of their
        // records were a final SUCCESS or FAILURE attempt.
        out.write(Integer.toString(distributions.size()));
        out.write("</campaign-count>");
        out.newLine();out.newLine();

        // Hashtable enumeration order is unspecified, so campaigns appear in no particular order.
        Enumeration en = distributions.keys();
        Holder holder = null;
        out.newLine();
        out.write("  <campaign-list>");
        out.newLine();
        while (en.hasMoreElements()) {
            out.write("  <campaign>");
            out.newLine();

            String k = (String)en.nextElement();
            holder = (Holder)distributions.get(k);

            out.write("      <id>");
            out.write(k);
            out.write("</id>");
            out.newLine();

            out.write("      <group-id>");
            out.write(Integer.toString(holder.getGroupID()));
            out.write("</group-id>");
            out.newLine();

            out.write("      <message-count>");
            out.write(Long.toString(holder.getCount()));
            out.write("</message-count>");
            out.newLine();

            out.write("  </campaign>");
            out.newLine();
            out.newLine();
        }

        out.newLine();
        out.write("  </campaign-list>");
        out.newLine();
        out.write("</valneno-agency-report>");
        out.newLine();
        out.flush();
        // Closing the BufferedWriter also closes fw; closing an already closed writer has no
        // effect.
        out.close();
        fw.close();
        written = true;
        }
        finally {
            if (!written) {
                try {
                    fw.close();
                }
                catch (IOException e) {
                    ;
                }
                xmlFile.delete();
            }
        }

    }

    /**
     * <code>processAccountingFileEntry</code> 
     *
     * @param line a <code>String</code> value
     */
    private void processAccountingFileEntry(String line) {
        
        // Expected fields: timestamp, group id, campaign id, one ignored field, status, attempt
        // index ending in EOL_MARKER. An empty field collapses and shifts every later field left.
        StringTokenizer t = new StringTokenizer(line, DELIMITER);

        if (t.hasMoreTokens()) {
            t.nextToken();  // timestamp
        }
        
        int gId = 0;
        String cId = null;
        String status = null;
        String index = null;
        // 2 means "not the final attempt", so an index that fails to parse is never counted.
        int ix = 2;

        try {
            gId = Integer.parseInt(t.nextToken());
            cId = t.nextToken();
            t.nextToken();
            status = t.nextToken();

            index = t.nextToken();
            // Drops the marker from the last field, so "1" followed by the two marker characters
            // becomes "1".
            if (index.endsWith(EOL_MARKER)) {
                index = index.substring(0,index.length()-EOL_MARKER.length());
            }
            ix = 2;
        }
        catch (NoSuchElementException nse) {
            // Records with fewer than six fields are dropped before any table entry is made.
            return;
        }

        try {
            ix = Integer.parseInt(index);
        }
        catch (Throwable th) {
            ;
        }


        // The group id stored is the one from the first record seen for a campaign; later records
        // cannot change it.
        Holder holder = (Holder)distributions.get(cId);
        if (holder == null) {
            holder = new Holder(gId);
            distributions.put(cId, holder);
        }

        // SUCCESS & FAILURE codes mean the message was actually sent
        if (status.startsWith("SUCCESS") || 
            status.startsWith("FAILURE")) {

            // If the index isn't set to 1, then this is not the last
            // attempt, so don't add to the count
            if (ix == 1) {
                holder.incrementCount();
            }
        }
    }

    /**
     * <code>generateAgencyReport</code> 
     *
     * @param drMgr a <code>DatabaseResource</code> value
     * @param startDate a <code>Calendar</code> value
     * @param endDate a <code>Calendar</code> value
     * @param groupIDs an <code>int[]</code> value
     * @return an <code>AgencyReport</code> value
     * @exception ValnenoException if an error occurs
     */
    public AgencyReport generateAgencyReport(DatabaseResource drMgr,
                                        Calendar startDate, 
                                        Calendar endDate, 
                                        int[] groupIDs)
    throws ValnenoException {
        
        try {
            Vector campaignReports = new Vector();
            // Cloned so stepping through days leaves the caller's startDate, which also goes into
            // the AgencyReport, unchanged.
            Calendar currentCal = (Calendar)startDate.clone();
            Document doc;
            String outputFileBase;
            // The start day is always examined, even if startDate is after endDate. Since after()
            // compares full instants, the end day is included only when its time of day is not
            // earlier than startDate's.
            do {
                outputFileBase = shortformatter.format(currentCal.getTime());
                // Days with no XML file in _strDir or processed contribute nothing.
                doc = findXMLFile(outputFileBase+".XML");
                if (doc != null) {
                    populateCampaignReports(campaignReports,
                                            doc,
                                            groupIDs,
                                            drMgr);
                }
                
                // increment to the next day
                currentCal.add(Calendar.DAY_OF_MONTH, 1);
            }
            while (!currentCal.after(endDate));
            
            // Now build a vector of UserReports
            
            // First, loop thru the vector of CampaignReports and 
            // build a Hashtable to organize them by UserID 
            Enumeration iter = campaignReports.elements();
            // Two passes: first an empty Vector per user id, then filling them; Integer keys match
            // by value, so new instances find the same entry.
            Hashtable uIDTable = new Hashtable();
            int uId;
            while (iter.hasMoreElements()) {
                // Campaigns without database info carry userID -1 and so all land under one user
                // -1 report.
                uId = ((CampaignReport)iter.nextElement()).getUserID();
                uIDTable.put(new Integer(uId), new Vector());
            }
            
            iter = campaignReports.elements();
            while (iter.hasMoreElements()) {
                CampaignReport c = (CampaignReport)iter.nextElement();
                ((Vector)uIDTable.get(new Integer(c.getUserID()))).addElement(c);
            }
            
            // Now build UserReports
            Enumeration keys = uIDTable.keys();
            Vector userReports = new Vector();
            while (keys.hasMoreElements()) {
                uId = ((java.lang.Integer)keys.nextElement()).intValue();
                Vector v = (Vector)uIDTable.get(new Integer(uId));
                // Group id, group name and user name are taken from the user's first campaign
                // report; the other reports are not consulted for them.
                UserReport userReport = new UserReport(
                                  ((CampaignReport)v.firstElement()).getGroupID(),
                                  ((CampaignReport)v.firstElement()).getGroupName(),
                                  uId,
                                  ((CampaignReport)v.firstElement()).getUserName(),
                                  v);
                userReports.addElement(userReport);
            }
            
            // Now build a Hashtable to organize the UserReports by
            // groupID
            iter = userReports.elements();
            Hashtable grpIDTable = new Hashtable();
            int groupID;
            while (iter.hasMoreElements()) {
                groupID = ((UserReport)iter.nextElement()).getGroupID();
                grpIDTable.put(new Integer(groupID), new Vector());
            }

            // Now organize by groupID
            iter = userReports.elements();
            while (iter.hasMoreElements()) {
                UserReport ur = (UserReport)iter.nextElement();
                ((Vector)grpIDTable.get(new Integer(ur.getGroupID()))).addElement(ur);
            }      
            
            // Now build GroupReports
            keys = grpIDTable.keys();
            Vector groupReports = new Vector();
            while (keys.hasMoreElements()) {
                groupID = ((Integer)keys.nextElement()).intValue();
                Vector v = (Vector)grpIDTable.get(new Integer(groupID));
                // Group name is taken from the first user report in the group.
                GroupReport groupReport =  new GroupReport(
                                     groupID,
                                     ((UserReport)v.firstElement()).getGroupName(),
                                     v);
                groupReports.addElement(groupReport);            
        }
            // Now place the GroupReports in an AgencyReport
            return new AgencyReport(startDate, endDate, groupReports);
            
        } catch (FileNotFoundException e) {
          return null;
        } catch (IOException e) {
          return null;
        } catch (org.xml.sax.SAXException se) {
          return null;
        }
    }
    
    
    /**
     * Returns one logical record with physical line breaks removed, e.g. "a" then "b" plus marker
     * gives "ab" plus marker. At end of input a partial record is returned without the marker;
     * null only when nothing is left.
     */
    private String readLine(BufferedReader reader)
        throws IOException {
        
        // get the first line
        String line1 = reader.readLine();
        
        // if null, pass it back
        if (line1 == null)
            return line1;
        
        // this will be our return buffer
        StringBuffer retVal = new StringBuffer(line1);
        
        String nextLine = null;
        
        boolean notDone = true;
        
        // if the line already ends with the EOL marker, just
        // go with it
        if (line1.endsWith(EOL_MARKER)) {
            notDone = false;
        }
        
        // otherwise join up the following lines
        while (notDone) {
            
            nextLine = reader.readLine();
            // if null, pass it on, we are done anyway
            if (nextLine == null) {
                return retVal.toString();
            }
            
            retVal.append(nextLine);
            
            // if the joined line ends with the EOL marker,
            // then we are done
            // otherwise go back to the readLine
            if (retVal.toString().endsWith(EOL_MARKER)) {
                notDone = false;
            }
        }

        return retVal.toString();
    }
    
    /**
     * Looks in _strDir first, then processed, so a day's summary is found whether or not it has
     * been uploaded; null when neither exists.
     */
    private Document findXMLFile(String outputFile) 
            throws FileNotFoundException, IOException, SAXException {
        
        Document retVal = null;
        
        File f = new File(_strDir+SEP+outputFile);
        // The literal "processed" matches PROCESSED_DIR.
        File g = new File(_strDir+SEP+"processed"+SEP+outputFile);
        if (f.exists()) {
            InputSource src = new InputSource(new FileReader(f));
            _domParser.parse(src);
            retVal = _domParser.getDocument();
        } else if (g.exists()) {
            InputSource src = new InputSource(new FileReader(g));
            _domParser.parse(src);
            retVal = _domParser.getDocument();
        }
        
        return retVal;
        
    }
    
    private void populateCampaignReports(Vector campaignReports,
                                        Document doc,
                                        int[] groupIDs,
                                        DatabaseResource drMgr)
        throws KernelDatabaseException {
            
        // Get the date
        Element elem;
        // Expects an accounting-date element with a text child in Date.toString form, as
        // generateXMLSummaryFile writes it.
        elem = (Element)doc.getElementsByTagName("accounting-date").item(0);
        String outputDate = elem.getFirstChild().getNodeValue();
        
        // Get the campaignNodes
        NodeList campaignNodes = doc.getElementsByTagName("campaign");
        
        // Now there are several levels of cumbersome looping
        // that need to take place to parse the documents
        // parse campaignNodes
        for (int i=0; i < campaignNodes.getLength(); i++) {
            // Only children named id, group-id and message-count are read; whitespace text nodes
            // between them fall through the name checks.
            elem = (Element)campaignNodes.item(i);
            NodeList nodes = elem.getChildNodes();
            
            String nodeName;
            Node valNode;
            String val;
            
            int cID = 0;
            int grpID = 0;
            // A missing element leaves its value at 0.
            long count = 0;
            
            // parse particular campaign
            for (int index=0; index < nodes.getLength(); index++) {
                
                Node n = nodes.item(index);
                nodeName = n.getNodeName();
                valNode = n.getFirstChild();
                
                // get value
                val = null;
                // An empty element has no child, so val stays null.
                if (valNode != null) {
                    val = valNode.getNodeValue();
                }
                
                if (nodeName.equals("id")) {
                    
                    cID = Integer.parseInt(val);
                    
                } else if (nodeName.equals("group-id")) {
                    
                    grpID = Integer.parseInt(val);
                    
                } else if (nodeName.equals("message-count")) {
                    
                    count = Long.parseLong(val);
                    
                }
            }
            
            // now we have the data for an entire campaign
            
            // get the information from the database
            for (int j=0; j < groupIDs.length; j++) {
                String userName = null;
                String campaignName = null;
                String groupName = null;
                int userID = -1;
                // Only campaigns whose group is in groupIDs are reported; a campaign id of -1 is
                // skipped.
                if (grpID == groupIDs[j] && cID != -1) {
                    
                    // One database lookup per matching campaign per day; with no info, names stay
                    // null and userID stays -1.
                    CampaignReportInfo crInfo = drMgr.getCampaignReportInfo(cID);
                    if (crInfo != null) {
                        campaignName = crInfo.getCampaignName();
                        groupName = crInfo.getGroupName();
                        userName = crInfo.getUserName();
                        userID = crInfo.getUserID();
                    }
                    
                    Calendar cal = java.util.Calendar.getInstance();
                    // The Date.toString text, including its time zone, is read with its own pattern.
                    try {
                        cal.setTime(new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy",
                                                         Locale.US).parse(outputDate));
                    }
                    catch (ParseException pe) {
                        cal.setTime(new java.util.Date(outputDate));
                    }
                    
                    CampaignReport report = new CampaignReport(cID,
                                                    campaignName,
                                                    grpID,
                                                    groupName,
                                                    userID,
                                                    userName,
                                                    count,
                                                    cal);
                    campaignReports.addElement(report);
                    
                    // get out and continue with a new campaign Node
                    j = groupIDs.length;
                }
            }
        }
    }
}
