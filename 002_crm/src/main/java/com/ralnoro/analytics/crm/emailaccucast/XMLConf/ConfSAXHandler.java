/*
 * Reads a configuration XML document through SAX callbacks and turns it into two lists of config
 * objects, one for email media and one for data sources, plus a few single settings. startElement
 * clears the text buffer and turns a recognised tag name into a numeric code held in setVal.
 * characters collects the element's text, and endElement sends that text, by code, to the media
 * object being built, the data-source object being built, or a plain field, and then clears the
 * code. A SASCMCONF or DBDRIVERCONF start tag files the object in progress into its list and opens
 * a new one, and endDocument files the last ones. The getters give full results only after parsing
 * has reached the end of the document.
 */
package com.ralnoro.analytics.crm.emailaccucast.XMLConf;

import com.ralnoro.analytics.crm.emailaccucast.businessobj.EmailDataSourceConfig;
import com.ralnoro.analytics.crm.emailaccucast.businessobj.EmailMediaConfig;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds the state of one parse, so one instance serves one document; its fields are filled as
 * events arrive and read afterwards through the getters.
 */
class ConfSAXHandler extends DefaultHandler {
    Locator locator;
    private String dbConnClass;
    private String dbConnSchema;
    private String dbConnURI;
    private String dbConnUID;
    private String dbConnPSW;
    private String dbConnINTERVAL;
    private String mediaTag;
    private String schedStartDateTime;
    private String schedStartOffset;
    private String schedDurationOffset;
    private String defEmailTemplate;
    private String defEmailFromName;
    private String defEmailReplyToName;
    private String defEmailMessageSubject;
    private String defEmailCategory;
    private String defEmailPriority;
    private String defEmailIncludeHeader;
    private String defEmailIncludeFooter;
    private String defEmailDefMailingList;
    private String accURL;
    private String accuKernalPort;
    private String accuDatasource;
    private String accuLogin;
    private String accuPassword;
    private String accuAdminLogin;
    private String accuAdminPassword;
    private String acc2DBConnectClass;
    private String acc2DBConnectURI;
    private String acc2DBConnectSchema;
    private String acc2DBConnectUID;
    private String acc2DBConnectPSW;
    private String acc2DBRecipList;
    private String accuZeroCountRecipQry;
    private String sCodeCHBadAddr;
    private String sCodeCHBadDelivery;
    private String sCodeCHContentError;
    private String sCodeRespRepliedTo;
    private String sCodeRespNoneDelivered;
    private String sCodeRespBadAddr;
    private String sCodeRespSubscribe;
    private String sCodeRespUnSubscribe;
    private String sCodeRespClickThru;
    private String sCodeRespEmailRead;
    private String sDebugMode;
    private String sGuiMode;
    // Code of the element whose text content is expected next; 0 when none.
    int setVal;
    // Text of the element in progress, gathered over all its characters() calls.
    StringBuffer text = new StringBuffer();
    /**
     * Finished media configs. The media object in progress joins this list only when the next
     * SASCMCONF tag starts or the document ends.
     */
    private ArrayList arrMediaDefs = new ArrayList();
    private EmailMediaConfig objMediaConf = null;
    /**
     * Finished data-source configs, built the same way from DBDRIVERCONF blocks and filed by the
     * same two events.
     */
    private ArrayList arrDBConfDefs = new ArrayList();
    private EmailDataSourceConfig objDBConf = null;

    public void setDocumentLocator(Locator documentLocator) {
        this.locator = documentLocator;
    }

    /**
     * Tag names are matched on localName, ignoring case, so the parser must report namespaces for
     * localName to be filled; with an empty local name no code is set and the element's text is
     * dropped.
     */
    public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException {
        // Clearing here keeps text from an earlier element, or whitespace between tags, out of
        // this element's value.
        text.setLength(0);
        // All tag names are distinct, so at most one test matches. A tag that matches none leaves
        // the code as endElement last reset it, zero, so its text is ignored.
        if (localName.equalsIgnoreCase("DBCONNECTCLASS"))
            setVal = 1;
        if (localName.equalsIgnoreCase("DBSCHEMA"))
            setVal = 2;
        if (localName.equalsIgnoreCase("DBCONNECTURL"))
            setVal = 3;
        if (localName.equalsIgnoreCase("DBUID"))
            setVal = 4;
        if (localName.equalsIgnoreCase("DBPSWD"))
            setVal = 5;
        if (localName.equalsIgnoreCase("SCHEDINTERVAL"))
            setVal = 6;
        if (localName.equalsIgnoreCase("SASCMCONF")) {
            // getValue returns null when the attribute is missing, and "".equals(null) is false,
            // so a missing media attribute still opens a new object with a null type. Only
            // media="" skips it and keeps filling the current object.
            String parmMediaType = attributes.getValue("media");
            if (!"".equals(parmMediaType)) {
                // The object in progress is filed before it is replaced. For example, with two
                // SASCMCONF blocks the first is added here when the second starts, and the second
                // is added in endDocument.
                if (objMediaConf != null) {
                    arrMediaDefs.add(objMediaConf);
                }
                objMediaConf = new EmailMediaConfig();
                objMediaConf.setMediaType(parmMediaType);
                objMediaConf.setMediaICONDesc(parmMediaType);
            }
        }
        if (localName.equalsIgnoreCase("DBDRIVERCONF")) {
            // Same rule as for media: a missing datasource attribute still opens an object, and
            // only an empty value keeps the current one.
            String parmDSName = attributes.getValue("datasource");
            if (!"".equals(parmDSName)) {
                if (objDBConf != null) {
                    arrDBConfDefs.add(objDBConf);
                }
                objDBConf = new EmailDataSourceConfig();
                objDBConf.setDSName(parmDSName);
            }
        }
        if (localName.equalsIgnoreCase("EMAILMEDIATAG"))
            setVal = 7;
        if (localName.equalsIgnoreCase("EMAILTEMPLATE"))
            setVal = 8;
        if (localName.equalsIgnoreCase("EMAILFROMNAME"))
            setVal = 9;
        if (localName.equalsIgnoreCase("EMAILREPLYTO"))
            setVal = 10;
        if (localName.equalsIgnoreCase("EMAILMESSAGESUBJECT"))
            setVal = 11;
        if (localName.equalsIgnoreCase("EMAILCATEGORY"))
            setVal = 12;
        if (localName.equalsIgnoreCase("EMAILPRIORITY"))
            setVal = 13;
        if (localName.equalsIgnoreCase("EMAILINCLUDEHEADER"))
            setVal = 14;
        if (localName.equalsIgnoreCase("EMAILINCLUDEFOOTER"))
            setVal = 15;
        if (localName.equalsIgnoreCase("EMAILDEFAULTMAILINGLIST"))
            setVal = 16;
        if (localName.equalsIgnoreCase("ACCUURL"))
            setVal = 17;
        if (localName.equalsIgnoreCase("ACCUKERNALPORT"))
            setVal = 18;
        if (localName.equalsIgnoreCase("ACCUDATASOURCE"))
            setVal = 19;
        if (localName.equalsIgnoreCase("ACCULOGIN"))
            setVal = 20;
        if (localName.equalsIgnoreCase("ACCUPASSWORD"))
            setVal = 21;
        if (localName.equalsIgnoreCase("EMAILSCHEDSTARTOFFSET"))
            setVal = 22;
        if (localName.equalsIgnoreCase("EMAILSCHEDDURATIONOFFSET"))
            setVal = 23;
        if (localName.equalsIgnoreCase("EMAILSCHEDDATETIME"))
            setVal = 24;
        if (localName.equalsIgnoreCase("ACCU2ZEROCOUNTRECIPLIST"))
            setVal = 27;
        if (localName.equalsIgnoreCase("CH_BADADDR"))
            setVal = 28;
        if (localName.equalsIgnoreCase("CH_NONEDELIV"))
            setVal = 29;
        if (localName.equalsIgnoreCase("CH_CONTENTERR"))
            setVal = 30;
        if (localName.equalsIgnoreCase("RESP_EMAILREPLY"))
            setVal = 31;
        if (localName.equalsIgnoreCase("RESP_EMAILNONEDELIV"))
            setVal = 32;
        if (localName.equalsIgnoreCase("RESP_BADADDR"))
            setVal = 33;
        if (localName.equalsIgnoreCase("RESP_SUBSCR"))
            setVal = 34;
        if (localName.equalsIgnoreCase("RESP_UNSUBSCR"))
            setVal = 35;
        if (localName.equalsIgnoreCase("RESP_CLICKTHRU"))
            setVal = 36;
        if (localName.equalsIgnoreCase("RESP_MSGREAD"))
            setVal = 37;
        if (localName.equalsIgnoreCase("ACCU2DBCONNECTCLASS"))
            setVal = 38;
        if (localName.equalsIgnoreCase("ACCU2DBCONNECTURL"))
            setVal = 39;
        if (localName.equalsIgnoreCase("ACCU2DBSCHEMA"))
            setVal = 40;
        if (localName.equalsIgnoreCase("ACCU2DBUID"))
            setVal = 41;
        if (localName.equalsIgnoreCase("ACCU2DBPSWD"))
            setVal = 42;
        if (localName.equalsIgnoreCase("ACCU2RECIPTBL"))
            setVal = 43;
        if (localName.equalsIgnoreCase("DEBUGMODE"))
            setVal = 44;
        if (localName.equalsIgnoreCase("GUIMODE"))
            setVal = 45;
        if (localName.equalsIgnoreCase("DSID"))
            setVal = 46;
        if (localName.equalsIgnoreCase("DBLOCALE"))
            setVal = 47;
        if (localName.equalsIgnoreCase("EMAILDS"))
            setVal = 48;
        if (localName.equalsIgnoreCase("SASCMRESPFK"))
            setVal = 49;
        if (localName.equalsIgnoreCase("SASCMCHFK"))
            setVal = 50;
    }

    /**
     * SAX passes the chunk length as the third argument (named end here), and
     * StringBuffer.append(char[], int, int) also takes a length, so the chunk is copied whole. A
     * parser may split one element's text over several calls, which is why the text is appended
     * rather than replaced.
     */
    public void characters(char[] ch, int start, int end) throws SAXException {
        text.append(ch, start, end);
    }

    /**
     * The element's whole text goes to the value its start tag selected.
     */
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // For an enclosing block tag the buffer holds only the whitespace after its last child,
        // but the code is already zero by then, so nothing is stored.
        String outString = text.toString();
        if (setVal == 1) {
            // Only DBCONNECTCLASS creates a data-source object on demand. Every other data-source
            // code needs one to exist already, from a DBDRIVERCONF start tag or an earlier
            // DBCONNECTCLASS, or the setter call throws NullPointerException.
            if (objDBConf == null) {
                objDBConf = new EmailDataSourceConfig();
            }
            objDBConf.setDSConnectionClass(outString);
        } else if (setVal == 2)
            objDBConf.setDBSchema(outString);
        else if (setVal == 3)
            objDBConf.setDSConnectionURL(outString);
        else if (setVal == 4)
            objDBConf.setDBUID(outString);
        else if (setVal == 5)
            objDBConf.setDBPWD(outString);
        else if (setVal == 49)
            objDBConf.setSASCMRespFK(outString);
        else if (setVal == 50)
            objDBConf.setSASCMCHFK(outString);
        else if (setVal == 27)
            try {
                // Integer.parseInt does not trim, so "25" gives 25 but " 25" or an empty element
                // throws. The exception is caught, the setter is not called, and the object keeps
                // its earlier value.
                objDBConf.setAcc2ZeroCountRecipList(Integer.parseInt(outString));
            } catch (Exception ex) {
                // Only the message is printed, to standard output, and parsing goes on.
                System.out.println(ex.getMessage());
            }
        else if (setVal == 28)
            objDBConf.setCodeCHBadAddr(outString);
        else if (setVal == 29)
            objDBConf.setCodeCHBadDelivery(outString);
        else if (setVal == 30)
            objDBConf.setCodeCHContentError(outString);
        else if (setVal == 31)
            objDBConf.setCodeRespRepliedTo(outString);
        else if (setVal == 32)
            objDBConf.setCodeRespNoneDelivered(outString);
        else if (setVal == 33)
            objDBConf.setCodeRespBadAddr(outString);
        else if (setVal == 34)
            objDBConf.setCodeRespSubscribe(outString);
        else if (setVal == 35)
            objDBConf.setCodeRespUnSubscribe(outString);
        else if (setVal == 36)
            objDBConf.setCodeRespClickThru(outString);
        else if (setVal == 37)
            objDBConf.setCodeRespEmailRead(outString);
        else if (setVal == 43)
            objDBConf.setAcc2RecipTbl(outString);
        else if (setVal == 46)
            try {
                // DSID follows the same rule: it must be bare digits with an optional sign,
                // otherwise the value is not set.
                objDBConf.setDSID(Integer.parseInt(outString));
            } catch (Exception ex) {
                // A bad DSID is reported only on standard output, and the data source is still
                // filed at the next block or at the end of the document.
                System.out.println(ex.getMessage());
            }
        else if (setVal == 47)
            objDBConf.setDBSQLLocale(outString);
        else if (setVal == 6)
          this.dbConnINTERVAL = outString;
        else if (setVal == 7) {
            // Like DBCONNECTCLASS for data sources, EMAILMEDIATAG creates a media object if none
            // exists. Its text overwrites both the media type and the icon description, including
            // values set from the media attribute. The other media codes need the object to exist
            // already.
            if (objMediaConf == null) {
                objMediaConf = new EmailMediaConfig();
            }
          objMediaConf.setMediaType(outString);
          objMediaConf.setMediaICONDesc(outString);
        } else if (setVal == 8)
          objMediaConf.setDefMailTemplate(outString);
        else if (setVal == 9)
          objMediaConf.setDefMailFromName(outString);
        else if (setVal == 10)
          objMediaConf.setDefMailReplyTo(outString);
        else if (setVal == 11)
          objMediaConf.setDefMailMessageSubject(outString);
        else if (setVal == 12)
          objMediaConf.setDefMailCategory(outString);
        else if (setVal == 13)
          objMediaConf.setDefMailPriority(outString);
        else if (setVal == 14)
          objMediaConf.setDefMailIncludeHeader(outString);
        else if (setVal == 15)
          objMediaConf.setDefMailIncludeFooter(outString);
        else if (setVal == 16)
          objMediaConf.setDefMailingList(outString);
        else if (setVal == 48)
          objMediaConf.setAccu2DS(outString);
        else if (setVal == 17)
            this.accURL = outString;
        else if (setVal == 18)
            this.accuKernalPort = outString;
        else if (setVal == 19)
            this.accuDatasource = outString;
        else if (setVal == 20)
            this.accuLogin = outString;
        else if (setVal == 21)
          this.accuPassword = outString;
        else if (setVal == 22)
          objMediaConf.setDefSchedStartOffset(outString);
        else if (setVal == 23)
          objMediaConf.setDefSchedDuration(outString);
        else if (setVal == 38)
            this.acc2DBConnectClass = outString;
        else if (setVal == 39)
            this.acc2DBConnectURI = outString;
        else if (setVal == 40)
            this.acc2DBConnectSchema = outString;
        else if (setVal == 41)
            this.acc2DBConnectUID = outString;
        else if (setVal == 42)
            this.acc2DBConnectPSW = outString;
        else if (setVal == 44)
            this.sDebugMode = outString;
        else if (setVal == 45)
            this.sGuiMode = outString;
        // Each code is used once, at the end of its element, and after that the handler returns to
        // "no element expected", so the end of an enclosing block stores nothing.
        setVal = 0;
    }

    /**
     * Text of the SCHEDINTERVAL element, or null if the document had none.
     */
    public String getSchedInterval() {
        return dbConnINTERVAL;
    }

    /**
     * Returns the handler's own list, not a copy, so changes made by callers show up here too. The
     * list lacks the last media block until endDocument has run.
     */
    public ArrayList getMediaDefs() {
        return arrMediaDefs;
    }

    /**
     * Same as getMediaDefs: the live list, whose last data-source block is added only in
     * endDocument.
     */
    public ArrayList getDSConfDefs() {
        return arrDBConfDefs;
    }

    /**
     * Text of the ACCUURL element, or null if it did not appear; the other single-value getters
     * work the same way for their elements.
     */
    public String getAccuURL() {
        return accURL;
    }

    public String getAccuKernelPort() {
        return accuKernalPort;
    }

    public String getAccuDataSource() {
        return accuDatasource;
    }

    public String getAccuLogin() {
        return accuLogin;
    }

    public String getAccuPassword() {
        return accuPassword;
    }

    public String getAccuAdminLogin() {
        return accuAdminLogin;
    }

    public String getAccuAdminPassword() {
        return accuAdminPassword;
    }

    public String getDebugMode() {
        return sDebugMode;
    }

    public String getGuiMode() {
        return sGuiMode;
    }

    /**
     * Recoverable parse errors, such as validation errors, are printed to standard error and not
     * rethrown, so parsing goes on. Fatal errors still go through DefaultHandler.fatalError, which
     * throws.
     */
    public void error(SAXParseException e) throws SAXException {
        System.err.println(e);
    }

    /**
     * Without this step the last media object and the last data-source object would never reach
     * their lists, because only a following start tag files them otherwise.
     */
    public void endDocument() throws SAXException {
        try {
            // The null checks leave a list empty when the document had no block or tag that
            // created an object of that kind.
            if (objMediaConf != null) {
                arrMediaDefs.add(objMediaConf);
            }
            if (objDBConf != null) {
                arrDBConfDefs.add(objDBConf);
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }
}
