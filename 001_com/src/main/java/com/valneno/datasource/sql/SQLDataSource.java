/*
 * Implements a DataSource over one JDBC connection. The constructor reads connection properties,
 * opens the connection and maps the customer table plus the optional recipient, response,
 * subscription, list and additional tables from driver metadata and configuration. It then links
 * foreign keys, validates the layout, builds delivery-type flag settings and prepares statements.
 * Each optional table switches on boolean feature flags, and every public read or write method
 * checks its flag before it touches the statements prepared for it. Campaign writes (recipient
 * builds, clicks, reads, bounces, content errors, subscriptions) are wrapped by an optional event
 * listener whose pre-event hook can veto the write, in which case -9999 is returned. All queries
 * share the single connection and the timeout in stmtTimeout, while the debug flag and timers are
 * static and shared by all instances.
 */
package com.valneno.datasource.sql;

import com.valneno.common.ValnenoException;
import com.valneno.common.DeliveryType;
import com.valneno.common.Flags;
import com.valneno.common.ListInfo;
import com.valneno.common.report.SubscriptionMetrics;
import com.valneno.datasource.DataSource;
import com.valneno.datasource.DataSourceException;
import com.valneno.datasource.DataSourceMetaData;
import com.valneno.datasource.Field;
import com.valneno.datasource.ParserException;
import com.valneno.datasource.Query;
import com.valneno.datasource.RecordIterator;
import com.valneno.datasource.Table;
import com.valneno.datasource.event.DataSourceEventListener;
import com.valneno.logging.LogMessage;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 ** 資料來源，存取關聯式資料庫。
 **/

public class SQLDataSource implements DataSource {

  // --- initialization related ---
  Connection conn;
  /**
   * Configuration passed to the constructor; every table, key, flag, list and listener setting is
   * looked up here by property name, such as cust.table or <table>.pk.0.
   */
  Properties initProps;
  /**
   * Database product name from the driver metadata, or an empty string when the driver reports
   * none; upper-cased substring tests on it choose vendor-specific dates, metadata skipping and
   * unique-violation codes.
   */
  String vendor;
  String catalogName;
  String catalogSep;
  /**
   * Holds the result of DatabaseMetaData.isCatalogAtStart() and is passed, with catalogSep, to
   * every Table built by mapTable.
   */
  boolean catalogAfterTable = false;
  String  schemaName;
  /**
   * Mapped tables keyed by Table.getName(); mapping the same name again replaces the earlier
   * entry.
   */
  Hashtable tables;
  /**
   * Keyed by Integer delivery-type ID; filled only for types enabled with a <type>.delivery=true
   * property.
   */
  Hashtable dTypes;  // holds all configured delivery type info
  /**
   * Keys have the form "<typeID>-<flagIndex>-<valueIndex>": value index 0 holds the flag field's
   * full name and 1 to 5 the configured values, so type 3 flag 2 stores "3-2-0", "3-2-1" and
   * "3-2-2".
   */
  Hashtable flags;   // holds index key + values for located flag fields
  /**
   * Query timeout in seconds applied through setQueryTimeout; stays 120 unless the
   * statement.timeout system property parses as an int.
   */
  int stmtTimeout = 120;
  /**
   * SQL expression inserted verbatim as RC_DATE when recipient lists are built, chosen per vendor
   * in openConnection; it is the text NULL when no current-date function is known.
   */
  String curDateStr;

  // optional mapped tables
  String custTable;
  /**
   * Names of the optional tables read from configuration; each is null when its property is
   * absent, which leaves the matching feature flags false.
   */
  String recipientTable;
  String responseTable;
  String subscriptionTable;
  String listTable;
  String listMemberTable;

  // list management
  int listMgmtType;
  /**
   * Style-1 lists whose entry IDs equal their array indexes, so setListMembership can index the
   * array by list ID; null when no list.N.field entries exist.
   */
  ListInfo[] lists;

  // defines which optional features will be supported based on
  // if table(s) are mapped for read/send
  boolean returnsReadCount = false;
  /**
   * These flags start false and are set in initialize only when the owning table property is
   * present: recipient.table enables read counts, read receipts, address and content errors and
   * recipient lists; response.table the three response flags; subscription.table both subscription
   * flags; the list tables enable list management.
   */
  boolean returnsUniqueResponses = false;
  boolean returnsSubscriptions = false;
  boolean storesReadReceipts = false;
  boolean storesAddressErrors = false;
  boolean storesContentErrors = false;
  boolean storesResponses = false;
  boolean storesSubscriptions = false;
  boolean supportsListManagement = false;
  boolean supportsRecipientLists = false;
  boolean supportsResponseLists = false;

  // Event Listener
  DataSourceEventListener listener;

  // --- Prepared Statements ---

  // sets read receipt for user
  PreparedStatement readStmt;
  // set address error
  PreparedStatement addrErrStmt;
  // set content error
  PreparedStatement contErrStmt;
  // add new response record
  PreparedStatement respStmt;
  // get all available mailing lists; returned by list ID
  PreparedStatement listStmt;
  // get the # of read receipts posted for a specific distribution
  PreparedStatement openCountStmt;
  // adds user to a mailing list
  PreparedStatement optInStmt;
  // deletes user from mailing list
  PreparedStatement optOutStmt;
  // gets subscription request counts
  PreparedStatement subReqStmt;
  // deletes all existing distribution records for specific campaign
  PreparedStatement delRecipStmt;
  /**
   * Deletes the responses of one RS_ID; deleteCampaignDetailRecords runs it once per response ID.
   */
  PreparedStatement delRespStmt;
  /**
   * Deletes the subscription rows of one S_D_ID.
   */
  PreparedStatement delSubStmt;

  // list management prepare statement vars for CUST/LIST management
  String optInStmtPc1;
  String optInStmtPc2;

  // statement strings for reading detail records
  String getRecipStmtStr;
  String getRespStmtStr;
  String getSubStmtStr;

  //
  // debug logging and timing options
  //
  static boolean logLots = false;
  static long _ltimer1=0;
  static long _ltimer2=0;
  static long _ltimer3=0;


  /**
   ** Creates an DataSource object and connects to the database.  Table
   ** mapping can only be done if a successful connection is established.
   **
   **
   ** @param initProps a Properties object with the set of configuration parameters.
   ** @param types the delivery types to configure
   **  
   ** @exception DataSourceException if initialization errors occur
   **
   **/
  public SQLDataSource(Properties initProps, DeliveryType[] types)
    throws DataSourceException {

    // Stored first because openConnection and initialize read all their settings from it.
    this.initProps = initProps;

    // initialize
    this.tables = new Hashtable();
    this.dTypes = new Hashtable();
    this.flags = new Hashtable();

    // get default timeout value
    String timeOutStr = System.getProperty("statement.timeout");
    // A missing property makes parseInt throw, so the catch keeps the 120-second default; a value
    // such as "30" sets a 30-second timeout.
    try { this.stmtTimeout = Integer.parseInt(timeOutStr); }
    catch(Exception e) {}
    
    // enables data source extra verbose logging routines
    String debugStr = System.getProperty("sql.debug");
    // Only the exact string "true" enables verbose output; dprint runs before logLots is set here,
    // so this first message prints only if an earlier instance already enabled logging.
    if (debugStr != null && debugStr.equals("true")) {
      dprint("extra logging enabled");
      logLots = true;
    }

    // attempt to connect to database
    this.openConnection();

    // map tables and configure other datasource parameters,
    // confirm that required fields exist, etc.
    this.initialize(types);
  }

  /**
   ** Returns a new SQL Query object compatible with SQLDataSource.
   **
   ** @return a SQLQuery object
   **
   **/

  public Query createQuery() {
    // The record methods cast every query they receive to SQLQuery, so callers should obtain
    // queries from this method.
    return new SimpleSQLQuery();
  }


  public DeliveryType[] getDeliveryTypes() {

    // Order follows Hashtable enumeration, not the order of the types passed to the constructor.
    DeliveryType[] ret = new DeliveryType[this.dTypes.size()];
    int ix = 0;
    Enumeration elems = this.dTypes.elements();
    while (elems.hasMoreElements())
      ret[ix++] = (DeliveryType) elems.nextElement();

    return ret;
  }


  public String getFlagItems(int dTypeId, int flag, int itemIx) {

    // Builds the same key configureDeliveryTypes uses; returns null for a type, flag or value that
    // was not configured, e.g. a true value for flag 1, which stores unknown, text and html values
    // instead.
    return (String) this.flags.get(dTypeId + "-" + flag + "-" + itemIx);
  }


  public boolean supportsFlag(int dTypeId, int flag) {

    // A delivery type not enabled in configuration is absent from dTypes, so the answer is false.
    DeliveryType dType = (DeliveryType) this.dTypes.get(new Integer(dTypeId));

    if (dType != null)
      return dType.getSupportedFlag(flag);
    else
      return false;
  }


  public DataSourceMetaData getMetaData() {

    // The SimpleSQLQuery class is loaded on the first call and cached in the static field; a
    // missing class surfaces as NoClassDefFoundError from loadClass.
    return new DataSourceMetaData(this.dTypes, this.flags, this.tables,
      simpleSQLQueryClass!=null?simpleSQLQueryClass:(simpleSQLQueryClass=loadClass("com.valneno.datasource.sql.SimpleSQLQuery")),
      this.custTable, this.recipientTable, this.responseTable, this.subscriptionTable,
      this.listTable, this.listMemberTable, this.returnsReadCount,
      this.returnsUniqueResponses, this.returnsSubscriptions, this.storesReadReceipts,
      this.storesAddressErrors, this.storesContentErrors, this.storesResponses,
      this.storesSubscriptions, this.supportsListManagement,
      this.supportsRecipientLists, this.supportsResponseLists);
  }


  public Table getTable(String name) {
    // Lookup uses the exact mapped table name; an unmapped name gives null.
    return (Table) this.tables.get(name);
  }


  public Table[] getTables() {

    Table[] ret = new Table[this.tables.size()];
    int ix = 0;
    Enumeration elems = this.tables.elements();
    while (elems.hasMoreElements())
      ret[ix++] = (Table) elems.nextElement();

    return ret;
  }


  public Table getCustomerTable() {
    // initialize throws unless cust.table is set and mapped, so after construction this finds the
    // customer table.
    return this.getTable(this.custTable);
  }


  public Table getRecipientTable() {
    // Gives null without a recipient.table setting; the methods that dereference it are guarded by
    // the recipient feature flags.
    if (this.recipientTable != null)
      return this.getTable(this.recipientTable);
    else
      return null;
  }


  public Table getResponseTable() {
    if (this.responseTable != null)
      return this.getTable(this.responseTable);
    else
      return null;
  }


  public Table getSubscriptionTable() {
    if (this.subscriptionTable != null)
      return this.getTable(this.subscriptionTable);
    else
      return null;
  }


  /**
   * Gives "<full recipient table name>.RC_D_ID", or null when no recipient table is configured.
   */
  public String getDistributionIDField() {

    String ret = null;
    Table rt = this.getRecipientTable();
    if (rt != null) {
      ret = rt.getFullName()+".RC_D_ID";
    }

    return ret;
  }


  public String getAddressFieldByDeliveryType(int dType) {

    String ret = null;
    // The comment of an enabled DeliveryType holds the full name of its address field, set in
    // configureDeliveryTypes; unknown IDs yield null.
    DeliveryType dt = (DeliveryType) this.dTypes.get(new Integer(dType));

    if (dt != null)
      ret = dt.getComment();

    return ret;
  }


  public Hashtable getRecordByID(Serializable customerID) throws DataSourceException {

    return this.getRecordByID(customerID, null);
  }


  /**
   ** Get record for a specific customer ID. Note that,
   ** even if multiple records are returned by the join,
   ** only the first record is returned.
   **
   ** @param customerID customer ID value
   ** @param fields an array of field names to extract along
   **                 with required distribution fields
   **
   ** @return Set of extracted field values; this has a structure
   **         similar to that found in data rows from
   **         <CODE>getRecords(Query)</CODE>; null if none found
   **
   ** @exception DataSourceException if errors occur while parsing
   **            the query information
   **/

   @SuppressWarnings("unchecked")
   public Hashtable getRecordByID(Serializable customerID, String[] fields) throws DataSourceException {

    PreparedStatement stmt = null;
    RecordIterator rit = null;
    Hashtable ret = null;

    // query-specific vars
    SQLQuery q = null;
    StringBuffer qBuf = new StringBuffer();
    String[] fNames = null;
    Vector tVals = new Vector();

    try {

      // get the ID field name
      Field[] idF = this.getCustomerTable().getIDFields();
  
      // get the fields to select
      String[] rFlds = this.getRequiredFieldNames();

      // key fields by name to remove duplicates
      Hashtable kFields = new Hashtable();
      // Putting names in a Hashtable drops duplicates, so a requested field that is also required
      // is selected once; the resulting column order is the Hashtable's enumeration order, not the
      // request order.
      for (int i = 0; i < rFlds.length; i++)
        kFields.put(rFlds[i], "");
      if (null != fields)
        for (int i = 0; i < fields.length; i++)
          kFields.put(fields[i],"");

      // build query string
      fNames = new String[kFields.size()];
      int ix = 0;
      Enumeration f = kFields.keys();
      // fNames is filled in the same order as the SELECT list, so position i in fNames names
      // column i for the iterator.
      while (f.hasMoreElements()) {
        String fName = (String) f.nextElement();
        if (qBuf.length() > 0)
          qBuf.append(",");
        qBuf.append(fName);
        fNames[ix++] = fName;
      }
      // The query object receives only this head and the ORDER BY piece; the table and criteria
      // are set on the query itself below.
      qBuf.insert(0, "SELECT ");
      
      // ORDER
      String qOrder = " ORDER BY "+ idF[0].getFullName();

      q = (SQLQuery) this.createQuery();
      // Only the customer table is added as primary table, and the criterion is built from its
      // first ID field and customerID.toString().
      Table custTable = getCustomerTable();

      // append requested tables together
      q.addPrimaryTable(custTable);

      // build a simple criteria
      q.setRootNode(q.createQueryElement(idF[0].getFullName(), 0, customerID.toString()));

      // execute
      _ltimer1 = System.currentTimeMillis(); 
      // The timer covers statement preparation and iterator construction only, not fetching rows.
      stmt = q.prepareStatement(this.conn, qBuf.toString(), qOrder);

      // create record iterator
      rit = new SQLRecordIterator(stmt, fNames, this.stmtTimeout);
      _ltimer1 = System.currentTimeMillis() - _ltimer1;
      dprint("getRecordByID() = "+_ltimer1+"msec");
      // get first record, if any, and close iterator
      if (rit.getNext(tVals)) {
        // Only the first row gathered by getNext is kept; ret stays null when nothing matches.
        ret = (Hashtable) tVals.elementAt(0);
      }

    } catch (ParserException pe) {
      // Parse failures are rethrown as DataSourceException, and the finally block closes the
      // iterator on both paths.
      throw new DataSourceException("Parsing error", 3130, pe);
    } finally {
      if (rit != null)
        rit.close();
    }

    return ret;
  }


  public int getRecordCount(Query query) throws DataSourceException {

    PreparedStatement stmt = null;

    int ret = 0;
    try {
      // COUNT(DISTINCT id) counts each customer once even when joined tables give several rows for
      // it; e.g. one customer with three matching rows in an additional table counts as 1.
      String cFieldName = getCustomerTable().getIDFields()[0].getFullName();

      // No ORDER BY piece is passed, since a count needs none.
      stmt = ((SQLQuery)query).prepareStatement(
        this.conn, "SELECT COUNT(DISTINCT "+cFieldName+")");
      stmt.setQueryTimeout(stmtTimeout);
      ResultSet rs = stmt.executeQuery();

      // An empty result leaves the count at 0.
      if (rs.next())
        ret = rs.getInt(1);

    } catch (SQLException se) {
      throw new DataSourceException("Error getting record count", 3111, se);
    } finally {
      if (stmt != null)
        try { stmt.close(); } catch(Exception e) {}
    }

    return ret;
  }


  public RecordIterator getRecords(Query query)
    throws DataSourceException {

    return this.getRecords(query, null);
  }


  /**
   ** Returns an iterator for retrieving selected records matching
   ** the given criteria.  By default, only the distribution-related
   ** fields will be selected from the database.
   **
   ** The Query object must be in a valid state.
   **
   ** @param query a valid Query object
   ** @param fields an array of field names to extract along
   **                 with required distribution fields
   **
   ** @return RecordIterator which can be used to fetch data
   **
   ** @exception DataSourceException when parsing errors occur
   **
   **/

  public RecordIterator getRecords(Query query, String[] fields)
      throws DataSourceException {

    PreparedStatement stmt = null;
    StringBuffer qBuf = new StringBuffer();
    // key fields by name to remove duplicates
    Hashtable kFields;

    // get the ID field name
    Field idF[] = this.getCustomerTable().getIDFields();

    // get the fields to select
    String rFlds[] = this.getRequiredFieldNames();

    kFields = new Hashtable();
    for (int i = 0; i < rFlds.length; i++)
      kFields.put(rFlds[i], "");
    if (null != fields)
      for (int i = 0; i < fields.length; i++)
        kFields.put(fields[i],"");

    // build query string
    fields = new String[kFields.size()];
    int ix = 0;
    Enumeration f = kFields.keys();
    while (f.hasMoreElements()) {
      String fName = (String) f.nextElement();
      if (qBuf.length() > 0)
        qBuf.append(",");
      qBuf.append(fName);
      fields[ix++] = fName;
    }
    // DISTINCT removes duplicate rows that joins can produce for the same customer and field
    // values.
    qBuf.insert(0, "SELECT DISTINCT ");

    // attempt to execute
    SQLQuery sqlQuery = (SQLQuery) query;

    // build order by
    String qOrder = " ORDER BY "+ idF[0].getFullName();

    // The statement and timeout are handed to the returned iterator; nothing is closed here, so
    // closing the iterator is left to the caller.
    stmt = sqlQuery.prepareStatement(this.conn, qBuf.toString(), qOrder);

    // build & return the record iterator
    return new SQLRecordIterator(stmt, fields, this.stmtTimeout);
  }
  
  /**
   ** Returns sample records matching the query, optionally resuming
   ** after the given customer ID.
   **/
  public Hashtable[] getSampleRecords(Query query, String[]fields, Serializable resumeAfterThisCustomerID, int maxRows) throws DataSourceException {
    // Stays null when no rows match.
    Hashtable[] toReturn = null;
 
    Vector tVals;
    RecordIterator rit = null;

    try {

      // get the ID field name
      Field idF[] = this.getCustomerTable().getIDFields();

      // get the fields to select
      String[] rFlds = this.getRequiredFieldNames();

      // key fields by name to remove duplicates
      Hashtable kFields = new Hashtable();
      for (int i = 0; i < rFlds.length; i++)
        kFields.put(rFlds[i], "");
      if (null != fields)
        for (int i = 0; i < fields.length; i++)
          kFields.put(fields[i],"");

      // build query string
      StringBuffer qBuf = new StringBuffer();
      fields = new String[kFields.size()];
      int ix = 0;
      Enumeration f = kFields.keys();
      while (f.hasMoreElements()) {
        String fName = (String) f.nextElement();
        if (qBuf.length() > 0)
          qBuf.append(",");
        qBuf.append(fName);
        fields[ix++] = fName;
      }
      qBuf.insert(0, "SELECT DISTINCT ");

      // build order by
      String qOrder = " ORDER BY "+ idF[0].getFullName();


      SQLQuery sqlQuery = (SQLQuery) query;
      // With a resume ID the root node of the caller's query is replaced by the one from
      // getResumeQueryable, so the query object stays changed after this call.
      if (null != resumeAfterThisCustomerID) {
        // update root node to push query to resume point
        sqlQuery.setRootNode(sqlQuery.getResumeQueryable(resumeAfterThisCustomerID.toString()));
      }
      
      // attempt to execute
      PreparedStatement stmt = sqlQuery.prepareStatement(this.conn, qBuf.toString(), qOrder);

      // build the record iterator
      rit = new SQLRecordIterator(stmt, fields, this.stmtTimeout);
      // maxRows only sets the vector's initial capacity here, 10 when maxRows is zero or negative;
      // getNext is what gathers the rows.
      tVals = new Vector( maxRows > 0 ? maxRows : 10);
      if (rit.getNext(tVals)){
        // The gathered rows are copied into an array; null is returned when getNext reports none.
        toReturn = new Hashtable[tVals.size()];
        for(int i=0, Q=tVals.size(); i<Q; i++){
          toReturn[i] = (Hashtable)tVals.elementAt(i);
        }
      }
    }catch (ValnenoException pe) {
      // Any ValnenoException becomes a DataSourceException, and finally closes the iterator on
      // every path.
      throw new DataSourceException("Error getting sample records", 3123, pe);
    }finally{
      if(null != rit){
        rit.close();
      }
    }
    return toReturn;
  }


  public long buildRecipientList(int distID, Query query)
    throws DataSourceException {

    // campaign event
    long ret = 0;
    // The listener's error code is cleared before the pre-event hook; a true answer from
    // preCampaignBuildingEvent vetoes the build, and -9999 is then passed to
    // postCampaignBuildingEvent and returned.
    if (listener!=null) listener.clearErrorCode();
    if (listener!=null && listener.preCampaignBuildingEvent(distID) == true)
      ret = -9999;

    // Without recipient lists nothing is inserted, the post event still fires and 0 is returned.
    if (ret != -9999 && this.supportsRecipientLists) {
      ret = 0;
      Table cT;
      Table rT;
      Field[] idF;
      String sql;
      SQLQuery sqlQuery;
      PreparedStatement stmt = null;

      try {

        // get required tables and values to build the query
        cT = this.getCustomerTable();
        rT = this.getRecipientTable();
        idF = cT.getIDFields();

        // build query
        sqlQuery = (SQLQuery) query;

        // For distID 42 on Oracle the head reads "INSERT INTO <recipient table> (RC_D_ID, RC_C_ID,
        // RC_DATE)  SELECT DISTINCT 42, <customer ID field>, SYSDATE"; the query object completes
        // it and an empty ORDER BY piece is passed.
        sql = "INSERT INTO " + rT.getFullName() +
          " (RC_D_ID, RC_C_ID, RC_DATE) " +
          " SELECT DISTINCT " + distID + ", " +
          idF[0].getFullName() + ", " + this.curDateStr;

        stmt = sqlQuery.prepareStatement(this.conn, sql, "");
        stmt.setQueryTimeout(stmtTimeout);
        // The result is the number of recipient rows inserted, which is also what the post event
        // receives.
        ret = stmt.executeUpdate();

      } catch (SQLException se) {
        throw new DataSourceException("Error during build", 3129, se);
      } finally {
        if (stmt != null)
          try { stmt.close(); } catch(Exception e) {}
      }
    }
    
    // campaign event
    if (listener!=null) listener.postCampaignBuildingEvent(distID, ret);
    return ret;
  }


  public ListInfo[] getLists() throws DataSourceException {

    // List management needs list.mgmt.type 1 or 2 and the matching list table properties.
    if (!this.supportsListManagement)
      throw new DataSourceException("List management is not supported "+"by this DataSource", 3116);

    // Style 1 returns the array built by configureLists from properties; style 2 reads L_ID and
    // L_NAME from the list table, ordered by L_ID.
    try {
      //
      // perform query based on list style
      //

      if (this.listMgmtType == 1)
        return this.lists;

      ListInfo[] ret = null;
      ResultSet rs = this.listStmt.executeQuery();
      Vector temp = new Vector();

      while (rs.next())
        temp.addElement(new ListInfo(rs.getInt(1), rs.getString(2)));

      // An empty list table yields null rather than an empty array.
      if (temp.size() > 0) {
        ret = new ListInfo[temp.size()];
        temp.copyInto(ret);
      }

      return ret;

    } catch (SQLException se) {
      throw new DataSourceException("Error getting list of mailing lists", 3122, se);
    }
  }


  public long getReadCount(int distID) throws DataSourceException {

    PreparedStatement stmt = this.openCountStmt;
    ResultSet rs = null;

    long ret = 0;
    // The feature check throws before openCountStmt is used, since that statement is prepared only
    // when a recipient table is configured.
    if (!this.returnsReadCount)
      throw new DataSourceException("Returning read counts is not supported "+"by this DataSource", 3116);

    try {
      stmt.clearParameters();
      stmt.setInt(1, distID);
      rs = stmt.executeQuery();

      // ret stays 0 if no row comes back.
      if (rs.next()) ret = rs.getLong(1);

    } catch (SQLException se) {
      throw new DataSourceException("Error getting open message count", 3124, se);
    } finally {
      if (rs != null)
        try { rs.close(); } catch(Exception e) {}
    }

    return ret;
  }

 
  @SuppressWarnings("unchecked")
  public Hashtable getUniqueResponses(int[] distIDs)
    throws DataSourceException {

    Hashtable ret = new Hashtable();
    ResultSet rs = null;
    Table respT;
    StringBuffer sql = new StringBuffer();
    Statement stmt = null;

    //
    // input validation
    //

    if (!this.returnsUniqueResponses)
      throw new DataSourceException(
        "Returning unique responses is not supported by this DataSource",
        3116);
    // A null or empty ID array is rejected because the OR chain below would be empty.
    if (distIDs == null || distIDs.length == 0)
      throw new DataSourceException("No response IDs received", 3100);

    // initialize
    for (int i=0; i<distIDs.length; i++)
      ret.put(new Integer(distIDs[i]), new Long(0));

    try {

      // get response table
      respT = this.getResponseTable();

      // build query
      sql.append("SELECT RS_ID, COUNT(*) FROM ")
         .append(respT.getFullName())
         .append(" WHERE ");

      // IDs are ints appended directly; for {5, 9} the query is "SELECT RS_ID, COUNT(*) FROM
      // <table> WHERE RS_ID = 5 OR RS_ID = 9 GROUP BY RS_ID".
      for (int i=0; i<distIDs.length; i++) {

        if (i>0) sql.append(" OR ");

        sql.append("RS_ID = ").append(distIDs[i]);
      }

      sql.append(" GROUP BY RS_ID");
      
      // execute
      stmt = this.conn.createStatement();

      stmt.setQueryTimeout(stmtTimeout);
      rs = stmt.executeQuery(sql.toString());
      // Counts from the database overwrite the zero placeholders, keyed by Integer ID with Long
      // values.
      while (rs.next())
        ret.put(new Integer(rs.getInt(1)), new Long(rs.getLong(2)));

    } catch (SQLException se) {
      throw new DataSourceException(
        "Error getting unique clickthru counts", 3125, se);
    } finally {
      if (rs != null)
        try { rs.close(); } catch(Exception e) {}
      if (stmt != null)
        try { stmt.close(); } catch(Exception e) {}
    }

    return ret;
  }


  public SubscriptionMetrics[] getSubscriptionRequests(int distID)
      throws DataSourceException {

    Hashtable lNames = new Hashtable();
    Hashtable ret = new Hashtable();
    PreparedStatement stmt = this.subReqStmt;
    ResultSet rs = null;

    if (!this.returnsSubscriptions)
      throw new DataSourceException("Returning subscription requests is not supported "+"by this DataSource", 3116);

    try {
      // get list names and IDs to use in defining reported mailing
      // list names
      ListInfo[] listInfo = this.getLists();
      if (listInfo != null && listInfo.length > 0) {
        for (int i=0; i<listInfo.length; i++)
          lNames.put(new Integer(listInfo[i].getID()), listInfo[i].getName());
      }

      // query on SUBSCRIPTION table
      stmt.clearParameters();
      stmt.setInt(1, distID);
      // Rows are grouped by list ID and S_TYPE, so each list yields up to two rows, one per type.
      rs = stmt.executeQuery();

      // loop and record
      int listID = 0, lType;  long lCount = 0;  SubscriptionMetrics sm = null;
      while (rs.next()) {

        // extract
        listID = rs.getInt(1);
        lType = rs.getInt(2);
        lCount = rs.getLong(3);
        String listName = (String) lNames.get(new Integer(listID));

        // allocate holder, if necessary
        sm = (SubscriptionMetrics) ret.get(new Integer(listID));
        // One holder per list ID collects both counts; setListMembership writes S_TYPE 1 for
        // opt-ins and 2 for opt-outs, and any type other than 1 is counted here as an opt-out.
        if (sm == null) {
          sm = new SubscriptionMetrics(listID, listName, 0, 0);
          ret.put(new Integer(listID), sm);
        }

        // update
        if (lType == 1) // opt in
          sm.setOptInCount(lCount);
        else            // opt out
          sm.setOptOutCount(lCount);
      }

      // convert into a SubscriptionMetrics to report
      SubscriptionMetrics[] finRet = null;
      // Returns null when the distribution has no subscription rows; array order follows Hashtable
      // enumeration.
      if (ret.size() > 0) {

        finRet = new SubscriptionMetrics[ret.size()];
        int ix = 0;
        Enumeration elems = ret.elements();
        while (elems.hasMoreElements())
          finRet[ix++] = (SubscriptionMetrics) elems.nextElement();
      }

      return finRet;

    } catch (SQLException se) {
      throw new DataSourceException("Error getting subscription requests", 3165, se);
    } finally {
      if (rs != null)
        try { rs.close(); } catch(Exception e) {}
    }
  }


  public RecordIterator getRecipientRecords(int distID)
  throws DataSourceException {

    PreparedStatement stmt;
    RecordIterator rit;
    // These names match the SELECT list of getRecipStmtStr column for column.
    String[] flds = { "RC_D_ID", "RC_C_ID", "RC_DATE", "RC_READ", "RC_ADDR_ERR", "RC_CONT_ERR" };

    // The check must come first because getRecipStmtStr is null without a recipient table.
    if (!this.supportsRecipientLists)
      throw new DataSourceException("Storing recipient lists is not supported by this DataSource", 3116);

    try {
      // A fresh statement is prepared on every call; the timeout is set on the statement rather
      // than passed to this iterator constructor.
      stmt = this.conn.prepareStatement(this.getRecipStmtStr);
      stmt.setQueryTimeout(stmtTimeout);
      stmt.setInt(1, distID);

      rit = new SQLRecordIterator(stmt, flds);
    } catch (SQLException se) {
      throw new DataSourceException("Error getting recipient records.", 3126, se);
    }

    return rit;
  }


  public RecordIterator getResponseRecords(int distID)
  throws DataSourceException {

    PreparedStatement stmt;
    RecordIterator rit;
    // Names match the SELECT list of getRespStmtStr; the same check-before-prepare order applies.
    String[] flds = { "RS_ID", "RS_C_ID", "RS_DATE" };

    if (!this.supportsResponseLists)
      throw new DataSourceException("Storing response lists is not supported by this DataSource", 3116);

    try {
      stmt = this.conn.prepareStatement(this.getRespStmtStr);
      stmt.setQueryTimeout(stmtTimeout);
      stmt.setInt(1, distID);

      rit = new SQLRecordIterator(stmt, flds);
    } catch (SQLException se) {
      throw new DataSourceException("Error getting response records.", 3127, se);
    }

    return rit;
  }


  public RecordIterator getSubscriptionRecords(int distID)
  throws DataSourceException {

    PreparedStatement stmt;
    RecordIterator rit;
    String[] flds = { "S_D_ID", "S_C_ID", "S_L_ID", "S_TYPE", "S_DATE" };

    // Guarded by storesSubscriptions, which is set together with returnsSubscriptions from
    // subscription.table.
    if (!this.storesSubscriptions)
      throw new DataSourceException("Storing subscriptions is not supported by this DataSource", 3116);

    try {
      stmt = this.conn.prepareStatement(this.getSubStmtStr);
      stmt.setQueryTimeout(stmtTimeout);
      stmt.setInt(1, distID);

      rit = new SQLRecordIterator(stmt, flds);
    } catch (SQLException se) {
      throw new DataSourceException("Error getting subscription records.", 3166, se);
    }

    return rit;
  }


  public int setResponse(Serializable customerID, int campID,
                         int respID, Date eventTime)
    throws DataSourceException {
    // campaign event
    int ret= 0;
    if (listener!=null) listener.clearErrorCode();
    // Same veto pattern as the other events: a true pre-event answer skips the insert and -9999 is
    // passed on and returned.
    if (listener!=null && listener.preClickEvent(campID, respID, customerID, eventTime) == true)
      ret = -9999;

    if (ret != -9999 && this.storesResponses) {

      Field cID;

      ret = 0;
      try {

        // get customer ID field meta data for its native type
        cID = this.getResponseTable().getIDFields()[1];

        // execute
        this.respStmt.clearParameters();
        // The customer ID is bound with the native JDBC type of the response table's second ID
        // field, so a string such as "1001" is parsed to a number when that column is numeric.
        this.respStmt.setInt(1, respID);
        this.addValueToStatement(this.respStmt, 2, cID.getNativeType(), customerID);
        // Teradata gets a date-only value; other vendors get the full timestamp of eventTime.
        if (this.vendor.toUpperCase().indexOf("TERADATA") != -1)
          this.respStmt.setDate(3, new java.sql.Date(eventTime.getTime()));
        else
          this.respStmt.setTimestamp(3, new Timestamp(eventTime.getTime()));

        // The insert names no columns, so the three values bind in the response table's column
        // order: response ID, customer ID, then date.
        ret = this.respStmt.executeUpdate();

      } catch (SQLException se) {
				// Any SQLException ends the call with 0 and skips the post event;
				// unique-constraint violations are silent, while others are printed with vendor,
				// error code and SQLState.
				if (!isUniqueConstraintViolation(se)) {
					System.err.println("-------------------------------------------------------------");
	        System.err.println("vendor=" + this.vendor + ",errcode=" + se.getErrorCode() + ",sqlstate=" + se.getSQLState());
	        System.err.println("-------------------------------------------------------------");
					se.printStackTrace();
				}
        return 0;
      }
    }

    // campaign event
    if (listener!=null) listener.postClickEvent(campID, respID, customerID, eventTime, ret);
    return ret;
  }


  public int setReadReceipt(Serializable customerID, int distID)
    throws DataSourceException {

    // campaign event
    int ret = 0;
    if (listener!=null) listener.clearErrorCode();
    if (listener!=null && listener.preMessageReadEvent(distID, customerID) == true)
      ret = -9999;

    // Returns the number of recipient rows updated, which is 0 when the customer is not in the
    // recipient list for distID.
    if (ret != -9999 && this.storesReadReceipts) {

      Field cID;

      ret = 0;
      try {

        // get customer ID field meta data for its native type
        cID = this.getRecipientTable().getIDFields()[1];

        // execute
        // sets read flag
        _ltimer1 = System.currentTimeMillis(); 
        this.readStmt.clearParameters();
        // RC_READ is set to 1, the value getReadCount counts.
        this.readStmt.setInt(1, 1);
        this.readStmt.setInt(2, distID);
        this.addValueToStatement(this.readStmt, 3, cID.getNativeType(), customerID);
        ret = this.readStmt.executeUpdate();
        _ltimer1 = _ltimer1 - System.currentTimeMillis();
        dprint("setReadReceipt() = "+_ltimer1+"msec");

      } catch (SQLException se) {
        throw new DataSourceException("Error setting read receipt", 3118, se);
      }
    }

    if (listener!=null) listener.postMessageReadEvent(distID, customerID, ret);
    return ret;
  }


  public int setAddressError(Serializable customerID,
                             int distID,
                             boolean status)
    throws DataSourceException {

    // campaign event
    int ret = 0;
    if (listener!=null) listener.clearErrorCode();
    // The pre-event hook is consulted only when status is true, so clearing an address error
    // cannot be vetoed.
    if (listener!=null && status && listener.preMessageBounceEvent(distID, customerID) == true)
      ret = -9999;

    if (ret != -9999 && this.storesAddressErrors) {

      Field cID;

      ret = 0;
      try {

        // get customer ID field meta data for its native type
        cID = this.getRecipientTable().getIDFields()[1];
        _ltimer1 = System.currentTimeMillis(); 	
        // execute
        this.addrErrStmt.clearParameters();
        // The statement only updates rows whose RC_ADDR_ERR is null or not 1, so a second bounce
        // for the same recipient updates nothing and returns 0.
        this.addrErrStmt.setBoolean(1, status);
        this.addrErrStmt.setInt(2, distID);
        this.addValueToStatement(this.addrErrStmt, 3, cID.getNativeType(), customerID);
        ret = this.addrErrStmt.executeUpdate();
        _ltimer1 = _ltimer1 - System.currentTimeMillis();
        dprint("setReadReceipt() = "+_ltimer1+"msec");
        

      } catch (SQLException se) {
        throw new DataSourceException("Error setting address error", 3119, se);
      }
    }

    if (listener!=null) listener.postMessageBounceEvent(distID, customerID, ret);
    return ret;
  }


  public int setContentError(Serializable customerID,
                             int distID,
                             boolean status)
    throws DataSourceException {

    // campaign event
    int ret = 0;
    if (listener!=null) listener.clearErrorCode();
    // As with address errors, only a status of true consults the pre-event hook.
    if (listener!=null && status && listener.preContentErrorEvent(distID, customerID) == true)
      ret = -9999;

    if (ret != -9999 && this.storesContentErrors) {

      Field cID;

      ret = 0;
      try {

        // get customer ID field meta data for its native type
        cID = this.getRecipientTable().getIDFields()[1];

        // execute
        this.contErrStmt.clearParameters();
        // The statement skips rows whose RC_CONT_ERR is already 1, so repeating an error report
        // returns 0.
        this.contErrStmt.setBoolean(1, status);
        this.contErrStmt.setInt(2, distID);
        this.addValueToStatement(this.contErrStmt, 3, cID.getNativeType(), customerID);
        ret = this.contErrStmt.executeUpdate();

      } catch (SQLException se) {
        throw new DataSourceException("Error setting content error", 3120, se);
      }
    }

    if (listener!=null) listener.postContentErrorEvent(distID, customerID, ret);
    return ret;
  }


  public int setListMembership(Serializable customerID,
                               int distID,
                               int listID,
                               boolean status)
      throws DataSourceException {

    // campaign event
    int ret = 0;
    if (listener!=null) listener.clearErrorCode();
    // A true answer from preSubscribeEvent skips all membership and subscription writes, and -9999
    // is passed on and returned.
    if (listener!=null && listener.preSubscribeEvent(distID, listID, customerID, status) == true)
      ret = -9999;

    if (ret != -9999 && this.supportsListManagement) {

      PreparedStatement stmt = null;
      String sql;
      Field idF;
      Field listF;

      //
      // perform update based on style
      //
      ret = 0;
      try {
        // Style 1 stores membership as a column value: lists[listID] names the field and its true
        // and false values, and the customer's row is updated; a listID outside the array ends in
        // the ArrayIndexOutOfBoundsException handler below.
        if (this.listMgmtType == 1) {

          // style 1: mailing list is a field of the list table
          ListInfo listItem = this.lists[listID];
          StringBuffer qBuf = new StringBuffer();
          Table listTable;
          // When the list table is the customer table, the update goes to the customer row itself;
          // otherwise it goes to the separate list table found by name.
          if (this.listTable.equals(this.custTable))
            listTable = this.getCustomerTable();
          else
            listTable = this.getTable(this.listTable);
          // The WHERE clause uses the unqualified name of the list table's first ID field, e.g.
          // "UPDATE <table> SET <list field> = ?  WHERE <ID field> = ?".
          qBuf.append("UPDATE ").append(listTable.getFullName()).append(" SET ")
              .append(listItem.getFieldName()).append(" = ? ")
              .append(" WHERE ")
              .append(listTable.getIDFields()[0].getName())
              .append(" = ?");

          stmt = this.conn.prepareStatement(qBuf.toString());
          stmt.setQueryTimeout(stmtTimeout);

          // list value
          listF = listTable.getField(listItem.getFieldName());
          // True and false values are bound with the list field's native type; a null or empty
          // configured value binds SQL NULL through addValueToStatement.
          if (status)
            this.addValueToStatement(stmt, 1, listF.getNativeType(),
              listItem.getTrueValue());
          else
            this.addValueToStatement(stmt, 1, listF.getNativeType(),
              listItem.getFalseValue());

          // customer ID
          idF = listTable.getIDFields()[0];
          this.addValueToStatement(stmt, 2, idF.getNativeType(), customerID);

          // execute
          ret = stmt.executeUpdate();

          // insert a new row into a separate list table when no row was updated
          if(!this.listTable.equals(this.custTable) && ret <=0 && status){
            // Runs only for a separate list table, on opt-in, when no row was updated: the
            // customer has no list row yet, so one is inserted with the ID and the true value. The
            // old statement is closed first so finally closes the new one.
            stmt.close();
            stmt = this.conn.prepareStatement(this.optInStmtPc1 + listItem.getFieldName() + this.optInStmtPc2);
            stmt.setQueryTimeout(stmtTimeout);
            this.addValueToStatement(stmt, 1, idF.getNativeType(), customerID);
            this.addValueToStatement(stmt, 2, listF.getNativeType(), listItem.getTrueValue());

            ret = stmt.executeUpdate();
          }

        } else {

          // style 2: mailing list communicates with member table
          Field cF = this.getTable(this.listMemberTable).getIDFields()[0];

          // Style 2 keeps membership as rows in the member table; the customer ID uses the native
          // type of that table's first ID field and listID is bound as an int.
          if (status) {
            this.optInStmt.clearParameters();
            this.addValueToStatement(this.optInStmt, 1, cF.getNativeType(), customerID);
            this.optInStmt.setInt(2, listID);
            ret = this.optInStmt.executeUpdate();
          } else {
            this.optOutStmt.clearParameters();
            this.addValueToStatement(this.optOutStmt, 1, cF.getNativeType(), customerID);
            this.optOutStmt.setInt(2, listID);
            // Opting out of a list the customer is not in deletes nothing and returns 0.
            ret = this.optOutStmt.executeUpdate();
          }

        }

        // update subscription table
        if (this.storesSubscriptions) {

          // get customer ID field meta data for its native type
          Field cID = this.getCustomerTable().getIDFields()[0];

          // Every membership change not vetoed is also logged in the subscription table, whatever
          // the update count, with S_TYPE 1 for opt-in and 2 for opt-out; the five values bind in
          // the table's column order.
          Table subT = this.getSubscriptionTable();
          sql = "INSERT INTO " + subT.getFullName() +
                     " VALUES (?, ?, ?, ?, ?)";

          PreparedStatement subStmt = this.conn.prepareStatement(sql);
          subStmt.setQueryTimeout(stmtTimeout);
          subStmt.setInt(1, distID);
          
          this.addValueToStatement(subStmt, 2, cID.getNativeType(), customerID);
          subStmt.setInt(3, listID);
          subStmt.setInt(4, status?1:2);

          // Teradata again gets a date-only value, other vendors a timestamp of the current time.
          if (this.vendor.toUpperCase().indexOf("TERADATA") != -1)
            subStmt.setDate(5, new java.sql.Date((new Date()).getTime()));
          else
            subStmt.setTimestamp(5, new Timestamp((new Date()).getTime()));

          // ignoring unique constraint warnings
          try { subStmt.executeUpdate(); }
          catch (SQLException se) {
            // A failure writing the log row leaves ret unchanged; only errors other than
            // unique-constraint violations are printed.
            if (!isUniqueConstraintViolation(se))
              se.printStackTrace();
          }
          finally {
            try { subStmt.close(); } catch(Exception e) {}
          }
        }

      } catch (ArrayIndexOutOfBoundsException aioobe) {
        // A style-1 list ID past the configured lists lands here.
        throw new DataSourceException("Invalid List ID '"+listID+"'.", 3152);
      } catch (SQLException se) {
				// Other SQL failures set the result to 0 and the post event still fires;
				// unique-constraint violations are not printed.
				if (!isUniqueConstraintViolation(se)) {
					se.printStackTrace();
				}
        ret = 0;
      } finally {
        if (stmt != null)
          try { stmt.close(); } catch(Exception e) {}
      }
    }

    // The post event receives -9999 after a veto, otherwise the update or insert count.
    if (listener!=null) listener.postSubscribeEvent(distID, listID, customerID, status, ret);
    return ret;
  }


  /**
   ** Add a flag value for a customer.
   **
   ** @param customerID customer ID value
   ** @param dType delivery type value
   ** @param fIx flag index value
   ** @param vIx flag value index; use <CODE>Flags.flagValues</CODE> for
   **            the index value
   **/

  public int setFlag(Serializable customerID, int dType,
                                 int fIx, int vIx)
    throws DataSourceException {

    // Flags not enabled for the delivery type are rejected before any lookup; an unknown type also
    // fails here because supportsFlag answers false for it.
    if (!this.supportsFlag(dType, fIx))
      throw new DataSourceException(
        "Flag unsupported for this delivery type", 3114);

    Table cT;
    Field flag;
    Field[] idF;
    int ret;
    PreparedStatement stmt = null;
    String sql;
    String unknownVal = null;
    String flagVal;

    _ltimer1 = System.currentTimeMillis(); 
    //
    // input validation
    //

    cT = this.getCustomerTable();
    idF = cT.getIDFields();

    // Every later statement keys on the first customer ID field, so a table without one is
    // rejected.
    if (idF == null || idF.length < 1)
      throw new DataSourceException("No ID field found in CUST table",
                                    3113);

    // execute prepared statement based on delivery type
    // out if any errors occur
    try {
      // get the delivery type's flag information
      DeliveryType type = (DeliveryType) this.dTypes.get(new Integer(dType));
      // The column comes from <type>.flag.<fIx>.field and the new value from
      // <type>.flag.<fIx>.<Flags.flagValues[vIx]>; a value index with no configured value binds
      // SQL NULL.
      if (type == null)
        throw new DataSourceException("Unsupported delivery type", 3115);

      // locate flag field information
      flag = cT.getField(this.initProps.getProperty(type.getName()+".flag."+fIx+".field"));

      // locate flag to set
      flagVal = this.initProps.getProperty(type.getName()+".flag."+fIx+"."+Flags.flagValues[vIx]);

      // build UPDATE statement
      sql = "UPDATE " + cT.getFullName() +
                 " SET " + flag.getName() + " = ?" +
                 " WHERE " + idF[0].getName() + " = ?";
                 
      // null values check included for unknowns
      if (fIx == 1 && vIx == 5) {
        // For flag 1 with value index 5 the update also requires the field to hold the value at
        // index 3, the one configureDeliveryTypes requires as unknown; a blank unknown value
        // matches a NULL column instead, adding "AND <field> IS NULL".
        unknownVal
          = this.initProps.getProperty(type.getName()+".flag."+fIx+"."+Flags.flagValues[3]);
        if (unknownVal == null || unknownVal.trim().length() == 0)
          sql += " AND "+flag.getName()+" IS NULL";
        else
          sql += " AND "+flag.getName()+" = ?";
      }
      // build PreparedStatement
      _ltimer1 = System.currentTimeMillis() - _ltimer1;
      _ltimer2 = System.currentTimeMillis();
      dprint("SQL: ["+sql+"]");
      stmt = this.conn.prepareStatement(sql);
      stmt.setQueryTimeout(stmtTimeout);
      // Parameter 1 is the new value and 2 the customer ID; parameter 3 exists only in the
      // conditional form with a non-blank unknown value, mirroring the SQL built above.
      this.addValueToStatement(stmt, 1, flag.getNativeType(), flagVal);
      this.addValueToStatement(stmt, 2, idF[0].getNativeType(), customerID);
      if (fIx == 1 && vIx == 5 && unknownVal != null && unknownVal.trim().length() > 0)
        this.addValueToStatement(stmt, 3, flag.getNativeType(), unknownVal);

      _ltimer2 = System.currentTimeMillis() - _ltimer2;
      // execute
      _ltimer3 = System.currentTimeMillis();
      // Returns rows updated: 0 when the customer is missing or, in the conditional form, when the
      // field no longer holds the unknown value.
      ret = stmt.executeUpdate();
      _ltimer3 = System.currentTimeMillis() - _ltimer3;


      dprint("setFlag(): misc = "+_ltimer1+"ms, prep = "+_ltimer2+"ms, exec = "+_ltimer3+"ms");

    } catch (SQLException se) {
      // The message names the flag through Flags.flagNames[fIx].
      throw new DataSourceException("Error setting flag '" +
                                    Flags.flagNames[fIx] + "'", 3117, se);
    } finally {
      if (stmt != null)
        try { stmt.close(); } catch(Exception e) {}
    }

    return ret;
  }


  public int[] deleteCampaignDetailRecords(int distID, int[] respIDs)
    throws DataSourceException {

    // Counts in order: recipient rows, response rows summed across respIDs, subscription rows;
    // entries for unconfigured tables stay 0.
    int[] ret = new int[3];

    try {

      // Auto-commit is turned off so the deletes commit or roll back together; finally turns it
      // back on for the other methods sharing this connection.
      this.conn.setAutoCommit(false);
      if (this.supportsRecipientLists) {
        this.delRecipStmt.clearParameters();
        this.delRecipStmt.setInt(1, distID);
        ret[0] = this.delRecipStmt.executeUpdate();
      }
      if (this.supportsResponseLists) {
        // Responses are keyed by response ID rather than distribution ID, so each of respIDs is
        // deleted separately; e.g. {7, 8} deleting 3 and 2 rows gives a second count of 5.
        for (int i=0; i<respIDs.length; i++) {
          this.delRespStmt.clearParameters();
          this.delRespStmt.setInt(1, respIDs[i]);
          ret[1] += this.delRespStmt.executeUpdate();
        }
      }
      if (this.storesSubscriptions) {
        this.delSubStmt.clearParameters();
        this.delSubStmt.setInt(1, distID);
        ret[2] = this.delSubStmt.executeUpdate();
      }
      this.conn.commit();

    } catch (SQLException se) {
      // Rollback failures are ignored so the original SQLException is the one reported.
      try { this.conn.rollback(); } catch(Exception e) {}
      throw new DataSourceException("Error deleting campaign detail records.", 3128, se);
    } finally {
      try { this.conn.setAutoCommit(true); } catch(Exception e) {}
    }

    return ret;
  }


  /**
   * Checks the mapped layout against the fixed column names the prepared statements use and throws
   * a DataSourceException at the first problem, returning true otherwise. initialize calls it
   * after mapReferences, because the reference checks read Field.getReference() and the
   * valid-for-content marks set there.
   */
  public boolean validate()
    throws DataSourceException {

    // holds key fields of the table being checked
    Field[] keyF = null;

    // access info
    Table cT;  Table rT;  Table rAT;  Table subT;  Table lT;  Table lmT;
    Field[] cTIDF;
    StringBuffer errList = new StringBuffer();
    String err;

    //
    // get table objects and validate
    //

    if ((cT = this.getCustomerTable()) == null)
      throw new DataSourceException(
        "No CUSTOMER table mapped.", 3131);

    // check for exactly one ID field
    cTIDF = cT.getIDFields();
    // Exactly one customer key is needed because queries and reference checks use
    // getIDFields()[0].
    if (cTIDF == null || cTIDF.length != 1)
      throw new DataSourceException(
        "CUSTOMER table has incorrect number of PRIMARY KEY fields.", 3132);


    if (this.recipientTable != null) {
      // validate RECIPIENT table
      if ((rT = this.getRecipientTable()) == null)
        throw new DataSourceException("Unable to map RECIPIENT table.",
                                      3133);

      // fields present?
      errList = new StringBuffer();
      // Missing names are gathered so one message lists them all; e.g. lacking RC_DATE and RC_READ
      // gives "RC_DATE, RC_READ" once the trailing ", " is cut.
      if (rT.getField("RC_D_ID") == null)        errList.append("RC_D_ID, ");
      if (rT.getField("RC_C_ID") == null)        errList.append("RC_C_ID, ");
      if (rT.getField("RC_DATE") == null)        errList.append("RC_DATE, ");
      if (rT.getField("RC_READ") == null)        errList.append("RC_READ, ");
      if (rT.getField("RC_ADDR_ERR") == null)    errList.append("RC_ADDR_ERR, ");
      if (rT.getField("RC_CONT_ERR") == null)    errList.append("RC_CONT_ERR, ");
      if (errList.length() > 0) {
        err = errList.toString();
        err = err.substring(0,err.length()-2);
        throw new DataSourceException("Missing field(s) from RECIPIENT " +
                                      "table: " + err, 3134);
      }

      // validate ID fields
      keyF = rT.getIDFields();
      // Key order is not checked: the two names go into a Hashtable and both required names must
      // be present.
      if (keyF == null || keyF.length != 2)
        throw new DataSourceException("RECIPIENT table has incorrect number of PRIMARY KEY fields.", 3135);

      Hashtable checkKeys = new Hashtable();
      checkKeys.put(keyF[0].getName(), "");
      checkKeys.put(keyF[1].getName(), "");

      if (checkKeys.get("RC_D_ID") == null ||
          checkKeys.get("RC_C_ID") == null) {
        throw new DataSourceException("RECIPIENT table has incorrect PRIMARY KEY fields.", 3136);
      }

      // check that RC_C_ID references CUSTOMER
      Field refF = rT.getField("RC_C_ID").getReference();
      // RC_C_ID must reference the customer ID field by name and the customer table by name, as
      // recorded by mapReferences from configuration or driver metadata.
      if (refF == null ||
          !refF.getName().equals(cT.getIDFields()[0].getName()) ||
          !refF.getTable().getName().equals(this.custTable)) {

        throw new DataSourceException("RECIPIENT table does not reference the CUSTOMER table correctly.", 3137);
      }
    }

    if (this.responseTable != null) {
      // validate RESPONSE table
      if ((rAT = this.getResponseTable()) == null)
        throw new DataSourceException("Unable to map RESPONSE table.",
                                      3138);

      errList = new StringBuffer();

      // fields present?
      if (rAT.getField("RS_ID") == null)        errList.append("RS_ID, ");
      if (rAT.getField("RS_C_ID") == null)      errList.append("RS_C_ID, ");
      if (rAT.getField("RS_DATE") == null)      errList.append("RS_DATE, ");
      if (errList.length() > 0) {
        err = errList.toString();
        err = err.substring(0,err.length()-2);
        throw new DataSourceException("Missing field(s) from RESPONSE " +
                                      "table: "+err, 3139);
      }

      // validate ID fields
      keyF = rAT.getIDFields();
      // Same two-key rule as the recipient table, with RS_ID and RS_C_ID.
      if (keyF == null || keyF.length != 2)
        throw new DataSourceException("RESPONSE table has incorrect number of PRIMARY KEY fields.", 3140);

      Hashtable checkKeys = new Hashtable();
      checkKeys.put(keyF[0].getName(), "");
      checkKeys.put(keyF[1].getName(), "");

      if (checkKeys.get("RS_ID") == null ||
          checkKeys.get("RS_C_ID") == null)
        throw new DataSourceException("RESPONSE table has incorrect PRIMARY KEY fields.", 3141);

      // check that RS_C_ID references CUSTOMER
      Field refF = rAT.getField("RS_C_ID").getReference();
      if (refF == null ||
          !refF.getName().equals(cT.getIDFields()[0].getName()) ||
          !refF.getTable().getName().equals(this.custTable)) {

        throw new DataSourceException("RESPONSE table does not reference the CUSTOMER table correctly.", 3142);
      }
    }

    if (this.subscriptionTable != null) {
      // validate SUBSCRIPTION table
      if ((subT = this.getSubscriptionTable()) == null)
        throw new DataSourceException("Unable to map SUBSCRIPTION table.", 3159);
      // A subscription table requires list.mgmt.type 1 or 2, since listMgmtType is 0 otherwise.
      if (this.listMgmtType < 1)
        throw new DataSourceException("SUBSCRIPTION table not allowed without LIST MANAGEMENT.", 3170);

      errList = new StringBuffer();

      // fields present?
      if (subT.getField("S_D_ID") == null)    errList.append("S_D_ID, ");
      if (subT.getField("S_C_ID") == null)    errList.append("S_C_ID, ");
      if (subT.getField("S_L_ID") == null)    errList.append("S_L_ID, ");
      if (subT.getField("S_TYPE") == null)    errList.append("S_TYPE, ");
      if (subT.getField("S_DATE") == null)    errList.append("S_DATE, ");
      if (errList.length() > 0) {
        err = errList.toString();
        err = err.substring(0,err.length()-2);
        throw new DataSourceException("Missing field(s) from SUBSCRIPTION " +
                                      "table: "+err, 3160);
      }

      // validate ID fields
      keyF = subT.getIDFields();
      // Four of the five subscription columns form the key; S_DATE is not part of it.
      if (keyF == null || keyF.length != 4)
        throw new DataSourceException("SUBSCRIPTION table has incorrect number of PRIMARY KEY fields.", 3161);

      Hashtable checkKeys = new Hashtable();
      checkKeys.put(keyF[0].getName(), "");
      checkKeys.put(keyF[1].getName(), "");
      checkKeys.put(keyF[2].getName(), "");
      checkKeys.put(keyF[3].getName(), "");

      if (checkKeys.get("S_D_ID") == null ||
          checkKeys.get("S_C_ID") == null ||
          checkKeys.get("S_L_ID") == null ||
          checkKeys.get("S_TYPE") == null)
        throw new DataSourceException("SUBSCRIPTION table has incorrect PRIMARY KEY fields.", 3162);

      // check that S_C_ID references CUSTOMER
      Field refF = subT.getField("S_C_ID").getReference();
      if (refF == null ||
          !refF.getName().equals(cT.getIDFields()[0].getName()) ||
          !refF.getTable().getName().equals(this.custTable)) {

        throw new DataSourceException("SUBSCRIPTION table does not reference the CUSTOMER table correctly.", 3163);
      }
    }

    // Style 1 without list.table is rejected here even though initialize only left list management
    // off. The list table may be the customer table, compared by object identity, which holds
    // because initialize reuses the already mapped Table; otherwise mapReferences must have marked
    // it valid for content.
    if (this.listMgmtType == 1) {
      if (this.listTable == null)
        throw new DataSourceException("Missing init parameter 'list.table'", 3100);
      // list is located in CUST or an outside table
      lT = this.getTable(this.listTable);

      // valid only if list table is same as customer or has valid ref
      if (lT != cT && lT.isValidForContent() == false)
        throw new DataSourceException("LIST table is not the CUST table " +
                                      "and is not valid for content.", 3146);

    } else if (this.listMgmtType == 2) {
      // list info stored in two tables
      if (this.listTable == null || this.listMemberTable == null)
        throw new DataSourceException("Missing init parameter 'list.table' or 'listmember.table'", 3100);
      // Style 2 needs a LIST table keyed by L_ID alone and a LISTMEMBER table keyed by LM_C_ID and
      // LM_L_ID, each key referencing its parent table.
      lT = this.getTable(this.listTable);

      // check required fields
      errList = new StringBuffer();
      if (lT.getField("L_ID") == null)        errList.append("L_ID, ");
      if (lT.getField("L_NAME") == null)      errList.append("L_NAME, ");
      if (errList.length() > 0) {
        err = errList.toString();
        err = err.substring(0,err.length()-2);
        throw new DataSourceException("Missing field(s) from LIST " +
                                      "table: "+err, 3147);
      }

      keyF = lT.getIDFields();
      if (keyF == null || keyF.length != 1 ||
          !keyF[0].getName().equals("L_ID"))
        throw new DataSourceException("LIST table has incorrect PRIMARY KEY field.",
                                      3149);


      // check membership table
      lmT = this.getTable(this.listMemberTable);

      // check required fields
      errList = new StringBuffer();
      if (lmT.getField("LM_C_ID") == null)        errList.append("LM_C_ID, ");
      if (lmT.getField("LM_L_ID") == null)      errList.append("LM_L_ID, ");
      if (errList.length() > 0) {
        err = errList.toString();
        err = err.substring(0,err.length()-2);
        throw new DataSourceException("Missing field(s) from LISTMEMBER " +
                                      "table: "+err, 3148);
      }

      keyF = lmT.getIDFields();
      if (keyF == null || keyF.length != 2)
        throw new DataSourceException("LISTMEMBER table has incorrect PRIMARY KEY fields.", 3150);

      Hashtable checkKeys = new Hashtable();
      checkKeys.put(keyF[0].getName(), "");
      checkKeys.put(keyF[1].getName(), "");

      if (checkKeys.get("LM_C_ID") == null ||
          checkKeys.get("LM_L_ID") == null)
        throw new DataSourceException("LISTMEMBER table has incorrect PRIMARY KEY fields.", 3150);

      // check LM_C_ID references the CUSTOMER ID field
      Field refF = lmT.getField("LM_C_ID").getReference();
      if (refF == null ||
          !refF.getName().equals(cT.getIDFields()[0].getName()) ||
          !refF.getTable().getName().equals(this.custTable)) {

        throw new DataSourceException("LISTMEMBER table does not reference the CUSTOMER table correctly.", 3151);
      }

      // check LM_L_ID references LIST.L_ID
      refF = lmT.getField("LM_L_ID").getReference();
      lT = this.getTable(this.listTable);
      if (refF == null ||
          !refF.getName().equals(lT.getIDFields()[0].getName()) ||
          !refF.getTable().getName().equals(this.listTable)) {

        throw new DataSourceException("LISTMEMBER table does not reference the LIST table correctly.", 3151);
      }
    }

    //
    // final processing; check for references
    // on tables not marked as central; all
    // must contain FK links to CUST.ID_FIELD
    //

    Enumeration elems = this.tables.elements();
    Table check;
    Field idF;
    Field refF;

    // Every other mapped table, such as the additional.table.N entries, must have exactly one key
    // field and that field must reference the customer ID field.
    while (elems.hasMoreElements()) {
      check = (Table) elems.nextElement();

      // ignore known tables
      if (check.getName().equals(this.custTable) ||
          check.getName().equals(this.recipientTable) ||
          check.getName().equals(this.responseTable) ||
          check.getName().equals(this.subscriptionTable) ||
          check.getName().equals(this.listTable) ||
          check.getName().equals(this.listMemberTable))
        continue;

      // single PK required
      keyF = check.getIDFields();
      if (keyF == null || keyF.length != 1)
        throw new DataSourceException(
          "Table '"+check.getName()+"' has incorrect PRIMARY KEY.", 3113);

      // PK references CUSTOMER.ID?
      idF = keyF[0];
      refF = idF.getReference();
      if (refF == null || !refF.getName().equals(cTIDF[0].getName()) ||
          !refF.getTable().getName().equals(this.custTable))
        throw new DataSourceException(
          "Table '"+check.getName()+"' does not reference the "+
          "CUSTOMER table correctly.", 3158);
    }

    return true;
  }


  /**
   * The listener is closed before the connection; errors from closing the connection are
   * swallowed.
   */
  public void close() throws DataSourceException {
    if (this.listener != null)
      this.listener.close();
    if (this.conn != null) {
      try {
        this.conn.close();
      } catch (SQLException se) {
        // ignore errors while closing
      }
    }
  }

 
  /**
   * Same as close, but any exception is swallowed.
   */
  public void expire() {
    try {
      this.close();
    } catch (Exception e) {
    }
  }


  /**
   * Classifies an SQLException as a unique-constraint violation: SQLState 23000 matches for every
   * vendor, otherwise the vendor name decides which error codes or SQLStates count. A null
   * SQLState is treated as empty, and a vendor matching none of the names below only matches
   * through 23000.
   */
  private boolean isUniqueConstraintViolation(SQLException se) {

    boolean ret = false;
    int code = se.getErrorCode();
    String sstate = se.getSQLState();
    if (sstate == null) sstate = "";


    // JDBC generic
    if (sstate.equalsIgnoreCase("23000")) {
      ret = true;
    } else {

    // Oracle
      if (this.vendor != null) {
      // Vendor tests are substring matches on the upper-cased product name, so any product name
      // containing "oracle" in any case takes this branch.
      if (this.vendor.toUpperCase().indexOf("ORACLE") != -1) {
        if (code == 1)
          ret = true;
      // DB2
      } else if (this.vendor.toUpperCase().indexOf("DB2") != -1) {
        if (code == 803 || sstate.equalsIgnoreCase("23505"))
          ret = true;
      // Sybase
      } else if (this.vendor.toUpperCase().indexOf("SYBASE") != -1) {
        if (code == 2601)
          ret = true;
      // SQL Server
      } else if (this.vendor.toUpperCase().indexOf("SQL SERVER") != -1) {
        if (code == 208 || sstate.equalsIgnoreCase("S0002"))
          ret = true;
      }
      }
    }

    return ret;
  }


  //
  // helper methods used only by this class
  //


  private String[] getRequiredFieldNames()
      throws DataSourceException {

    // Builds the columns every record query needs: the customer ID's full name first, then for
    // each enabled delivery type its address field, stored as the type's comment, and its flag
    // field when configureDeliveryTypes stored one under Flags.RICH_CONTENT and Flags.FV_FIELD.
    Vector temp = new Vector();
    String[] ret = null;
    Table cT;
    Field[] idF;

    // populate requested fields with primary key,
    // followed by configured address fields
    cT = this.getCustomerTable();
    idF = cT.getIDFields();
    temp.addElement(idF[0].getFullName());

    Enumeration elems = this.dTypes.elements();
    while (elems.hasMoreElements()) {
      DeliveryType dt = (DeliveryType) elems.nextElement();
      temp.addElement(dt.getComment());

      // flag 1;index 0 is always the field name of the flag
      String currentFlag = this.getFlagItems(dt.getID(), Flags.RICH_CONTENT, Flags.FV_FIELD);
      if (currentFlag != null) temp.addElement(currentFlag);
    }

    // convert
    ret = new String[temp.size()];
    temp.copyInto(ret);

    return ret;
  }


  //
  // connection setup related methods
  //


  private void openConnection() throws DataSourceException {

    // Driver name, URL and user are required; an absent password is passed to DriverManager as
    // null.
    String drvName = this.initProps.getProperty("jdbc.driver.name");
    String url = this.initProps.getProperty("database.url");
    String user = this.initProps.getProperty("user");
    String pw = this.initProps.getProperty("password");

    // validate required params are present
    if (drvName == null || drvName.length() == 0)
      throw new DataSourceException("Missing init parameter 'jdbc.driver.name'", 3100);
    if (url == null || url.length() == 0)
      throw new DataSourceException("Missing init parameter 'database.url'", 3100);
    if (user == null || user.length() == 0)
      throw new DataSourceException("Missing init parameter 'user'", 3100);

    // get optional parameters
    this.catalogName = this.initProps.getProperty("catalog.name");
    this.schemaName  = this.initProps.getProperty("schema.name");

    try {

      // Instantiating the driver class lets it register with DriverManager; any failure from here
      // on other than the catalog check becomes a DataSourceException with the cause attached.
      Class.forName(drvName).newInstance();

      this.conn = DriverManager.getConnection(url, user, pw);
      DatabaseMetaData dmd = this.conn.getMetaData();

      // database vendor, used for vendor-specific handling
      this.vendor = dmd.getDatabaseProductName();
      // An empty string keeps the later indexOf tests from failing on a null product name.
      if (this.vendor == null) this.vendor = "";

      // used for building tables
      this.catalogSep = dmd.getCatalogSeparator();
      this.catalogAfterTable = dmd.isCatalogAtStart();
      // A configured catalog name is refused when the driver reports no catalog separator.
      if (this.catalogName != null && this.catalogName.trim().length() > 0 &&
         (this.catalogSep == null || this.catalogSep.trim().length() == 0)) {
        throw new DataSourceException(
          this.vendor + " tables do not have CATALOG names.", 3169);
      }

      // Consulted only for vendors not matched by name: if the driver lists CURDATE among its date
      // functions, the JDBC escape {fn CURDATE()} is used.
      String ts = dmd.getTimeDateFunctions();
	       if (ts == null) ts = "";
      ts = ts.toUpperCase();
      
      if (vendor.toUpperCase().indexOf("DB2") != -1) {
        this.curDateStr = "CURRENT TIMESTAMP";
      } else if (vendor.toUpperCase().indexOf("ORACLE") != -1) {
        this.curDateStr = "SYSDATE";
      } else if (vendor.toUpperCase().indexOf("SYBASE") != -1) {
        this.curDateStr = "GETDATE()";	
      } else if (vendor.toUpperCase().indexOf("SQL SERVER") != -1) {
        this.curDateStr = "GETDATE()";
      } else if (vendor.toUpperCase().indexOf("TERADATA") != -1) {
        this.curDateStr = "CURRENT_DATE";	
      } else if (ts.toUpperCase().indexOf("CURDATE") != -1) {
        this.curDateStr = "{fn CURDATE()}";
      } else {
        // With no known function, recipient rows get RC_DATE NULL.
        this.curDateStr = "NULL";
      }

    } catch (DataSourceException dse) {
      // Rethrown as is so the catch-all below does not replace the catalog error.
      throw dse;
    } catch (Exception e) {
      throw new DataSourceException("Unable to connect to the database", 3102, e);
    }
  }


  /**
   * Runs setup in a fixed order: map the customer table and optional tables, each enabling its
   * feature flags, read list settings, map foreign keys, build style-1 lists, validate, configure
   * delivery types, prepare statements, then create the listener. Later steps read what earlier
   * ones stored; e.g. validate needs the references from mapReferences, and prepareStatements
   * needs the feature flags. SQLExceptions during these steps become DataSourceException.
   */
  private void initialize(DeliveryType[] types) throws DataSourceException {

    Table t;

    // setup the CUSTTABLE table
    try {

      // An absent or empty cust.table stops construction.
      if ((this.custTable = this.initProps.getProperty("cust.table")) == null ||
          this.custTable.length() < 1)
        throw new DataSourceException("Missing init parameter 'cust.table'", 3100);

      t = this.mapTable(this.custTable);
      // Tables are stored under Table.getName(), which getTable and the name comparisons in
      // validate rely on.
      this.tables.put(t.getName(), t);

      // setup RECIPIENT table, if ones exists
      if ((this.recipientTable = this.initProps.getProperty("recipient.table")) != null) {
        t = this.mapTable(this.recipientTable);
        this.tables.put(t.getName(), t);
        this.returnsReadCount = true;
        this.storesReadReceipts = true;
        this.storesAddressErrors = true;
        this.storesContentErrors = true;
        this.supportsRecipientLists = true;
      }

      // setup RESPONSE table, if one exists
      if ((this.responseTable = this.initProps.getProperty("response.table")) != null) {
        t = this.mapTable(this.responseTable);
        this.tables.put(t.getName(), t);
        this.returnsUniqueResponses = true;
        this.storesResponses = true;
        this.supportsResponseLists = true;
      }

      // setup SUBSCRIPTION table, if one exists
      if ((this.subscriptionTable = this.initProps.getProperty("subscription.table")) != null) {
        t = this.mapTable(this.subscriptionTable);
        this.tables.put(t.getName(), t);
        this.returnsSubscriptions = true;
        this.storesSubscriptions = true;
      }

      // setup additional tables specified,
      // usually supporting the other tables
      int ix = 0;  String tbl;
      // Additional tables are read from additional.table.0 upward and stop at the first missing
      // index, so a gap hides every later entry; a join type that is absent or not an int leaves
      // the Table's own default.
      while ((tbl = this.initProps.getProperty("additional.table."+ix)) != null) {
        t = this.mapTable(tbl);
        String jType = this.initProps.getProperty("additional.table."+ix+".join");
        try { t.setJoinType(Integer.parseInt(jType)); }
        catch (Exception e) {}
        this.tables.put(t.getName(), t);
        ix++;
      }

      // save list management type, if configured
      String lmgmt = this.initProps.getProperty("list.mgmt.type");
      // Anything but 1 or 2, including non-numeric text, becomes 0, which means no list
      // management.
      if (lmgmt == null || lmgmt.trim().length() == 0)
        this.listMgmtType = 0;
      else {
        try { this.listMgmtType = Integer.parseInt(lmgmt); }
        catch (Exception e) { this.listMgmtType = 0; }
        // invalid range will have no style
        if (this.listMgmtType < 1 || this.listMgmtType > 2)
          this.listMgmtType = 0;
      }

      // setup mailing list info
      if (this.listMgmtType == 1) {

        // save list table name
        if ((this.listTable = this.initProps.getProperty("list.table")) != null) {

          // table is co-referenced if already mapped
          t = this.getTable(this.listTable);
          // A list table already mapped, such as the customer table, is reused as the same object;
          // validate relies on that identity.
          if (t == null) {
            t = this.mapTable(this.listTable);
            this.tables.put(t.getName(), t);
          }

          this.supportsListManagement = true;
        }

      } else if (this.listMgmtType == 2) {
        // Style 2 needs both list.table and listmember.table; with either missing, list management
        // stays off.
        if ((this.listTable = this.initProps.getProperty("list.table")) != null &&
            (this.listMemberTable = this.initProps.getProperty("listmember.table")) != null) {

          // setup LIST table
          t = this.mapTable(this.listTable);
          this.tables.put(t.getName(), t);

          // setup LISTMEMBER table
          t = this.mapTable(this.listMemberTable);
          this.tables.put(t.getName(), t);

          this.supportsListManagement = true;
        }
      }

      // --- map references on mapped tables and run some validation ---
      this.mapReferences();

      this.configureLists();

      this.validate();

      // --- basic table mapping done; now build DeliveryTypes ---
      this.configureDeliveryTypes(types);

      // --- basic setup is complete; now prepare some statements ---
      this.prepareStatements();

    } catch (SQLException se) {
      throw new DataSourceException("Error mapping tables", 3105, se);
    }

    // --- create event listener, if present ---
    this.createEventListener();
  }


  /**
   * Builds a Table from driver column metadata for the configured catalog and schema: column 4
   * gives the name, 5 the java.sql.Types code kept as native type, 6 the type name and 11 the
   * nullability. Keys come from <table>.pk.0, .pk.1 and so on when pk.0 exists, otherwise from the
   * driver's primary-key metadata; a table with no columns is reported as not found.
   */
  private Table mapTable(String tname)
      throws DataSourceException, SQLException {

    DatabaseMetaData dmd = this.conn.getMetaData();

    ResultSet rs = dmd.getColumns(this.catalogName, this.schemaName, tname, null);
    Table t = new Table(this.catalogName, this.schemaName, tname,
                        this.catalogSep, this.catalogAfterTable);

    Field f;
    String ftype = null;
    String fname;
    int jdbcType = -1;
    int nativeType = -1;
    int ix = 0;
    boolean nullable;
    String val;

    while (rs.next()) {
      fname = rs.getString(4);
      nativeType = rs.getInt(5);
      ftype = rs.getString(6);
      // Only 0 counts as not nullable; 1 and the JDBC unknown value 2 both count as nullable.
      nullable = rs.getInt(11) == 0?false:true;  // 0=false;1=true
      jdbcType = convertSQLDataType(nativeType, ftype);

      f = new Field(fname, jdbcType, nullable);
      f.setNativeType(nativeType);
      // An optional <table>.<field>.desc property becomes the field description; blank values are
      // ignored.
      if ( (val=this.initProps.getProperty(tname+"."+fname+".desc")) != null &&
           (val.trim().length() > 0)) f.setDescription(val);

      t.addField(f);
    }
    rs.close();

    if (t.getFieldCount() < 1)
      throw new DataSourceException("No table '"+tname+"' found.", 3104);

    // use configured primary keys; if none
    // were passed in, use the driver's meta data
    if ((val=this.initProps.getProperty(tname+".pk."+ix)) != null) {
      // Configured keys are read at consecutive indexes from 0, each checked against the mapped
      // columns; e.g. pk.0=A and pk.1=B make A then B the key, and a name that is not a column
      // throws.
      while ((val=this.initProps.getProperty(tname+".pk."+ix)) != null) {
        if (t.getField(val) == null)
          throw new DataSourceException("Specified primary key '"+val+"' does not exist.", 3113);
        else {
          t.addID(val);
          ++ix;
        }
      }
    } else {
      // use meta data from driver
      rs = dmd.getPrimaryKeys(this.catalogName, this.schemaName, tname);
      // Column 4 of getPrimaryKeys is the key column name; keys are added in the order the driver
      // returns them.
      while (rs.next())
        t.addID(rs.getString(4));
      rs.close();
    }

    return t;
  }


  /**
   * Links foreign-key fields to the fields they reference across mapped tables and marks tables
   * valid for content. For each table, <table>.<field>.fk properties of the form Table.Field are
   * used, and only when a table has none is the driver's imported-key metadata read, except on
   * Teradata. References naming an unmapped table are skipped, while a mapped table missing the
   * named field throws.
   */
  @SuppressWarnings("unchecked")
  private void mapReferences() throws DataSourceException, SQLException {
    String val;
    Table t;
    Table cT;
    Field f;
    Field[] cFIDF;
    DatabaseMetaData dmd = this.conn.getMetaData(); 
    ResultSet rs;

    // get ID field of CUSTOMER
    cT = this.getCustomerTable();
    cFIDF = cT.getIDFields();

    // locate references
    Enumeration elems = this.tables.elements();
    while (elems.hasMoreElements()) {

      t = (Table) elems.nextElement();
      Field[] tableIDF = t.getIDFields();
      Vector jVals = new Vector();

      // check user-defined joins first
      Field[] temp = t.getFields();
      for (int i=0; i<temp.length; i++) {
        if ( (val=this.initProps.getProperty(t.getName()+"."+temp[i].getName()+".fk"))
                  != null ) {
          // have to use a Table,Field,Table,Field basis because
          // Table may use aliases
          String[] joinVals = new String[4];
          // The value is split at its first dot, so "CUST.ID" gives table CUST and field ID; a
          // value without a dot makes substring throw StringIndexOutOfBoundsException.
          joinVals[0] = val.substring(0,val.indexOf("."));
          joinVals[1] = val.substring(val.indexOf(".")+1);
          joinVals[2] = temp[i].getTable().getName();
          joinVals[3] = temp[i].getName();
          jVals.addElement(joinVals);
        }
      }

      // record meta data join info if nothing preset;
      // Teradata meta data is skipped
      if (jVals.size() == 0 && this.vendor.toUpperCase().indexOf("TERADATA") == -1) {
	// Columns 3, 4, 7 and 8 of getImportedKeys are the primary table and column and the foreign
	// table and column, the same four-part layout as the configured joins.
	try {
	  rs = dmd.getImportedKeys(this.catalogName, this.schemaName, t.getName());	
	  while (rs.next()) {
	    // prime key components
	    String[] joinVals = new String[4];
	    joinVals[0] = rs.getString(3);
	    joinVals[1] = rs.getString(4);
	    joinVals[2] = rs.getString(7);
	    joinVals[3] = rs.getString(8);
	    jVals.addElement(joinVals);
	  }
	  rs.close();
        } catch (SQLException se) {
	   // Sybase reports "No such object" here; ignore it
	   if (this.vendor.toUpperCase().indexOf("SYBASE") != -1 &&
	         se.getMessage() != null && se.getMessage().indexOf("No such object") != -1) {
	     // ignore the error
	   } else {
	     // On Sybase a "No such object" message is ignored; every other SQLException is rethrown.
	     throw se;
	   }
         }
      }

      // attempt to associate reference
      for (int i=0; i<jVals.size(); i++) {

        // split out values
        String[]vals = (String[]) jVals.elementAt(i);
        Table pT = this.getTable(vals[0]);
        Table fkT = this.getTable(vals[2]);
        // A join to or from an unmapped table is skipped without error.
        if (pT == null || fkT == null)
          continue;
        Field pF = pT.getField(vals[1]);
        if (pF == null)
          throw new DataSourceException("Unable to build reference to '"
                                        +vals[0]+"."+vals[1]+"' because "
                                        +"it is not mapped.", 3165);
        f = fkT.getField(vals[3]);
        if (f == null)
          throw new DataSourceException("Unable to build reference from '"
                                        +vals[2]+"."+vals[3]+"' because "
                                        +"it is not mapped.", 3165);
        f.setReference(pF);
        // check if the reference exists on a PK
        // this mark as being valid for content
        if (tableIDF != null && tableIDF.length == 1 &&
            pT.getName().equals(this.custTable) &&
            pF.getName().equals(cFIDF[0].getName())) {

          // A table with exactly one key field that holds a reference to the customer ID field
          // becomes valid for content; validate checks this mark for a separate style-1 list
          // table.
          t.setValidForContent(true);
        }

        // check if the primary key was referenced by CUST
        if (t.getName().equals(this.custTable)) {
          // When the customer table itself references the sole key field of another table, that
          // other table is marked valid too.
          Field[] keys = pT.getIDFields();
          if (keys != null && keys.length == 1 && keys[0] == pF)
            pT.setValidForContent(true);
        }

      }

      // The customer table is always marked valid, whatever references it has.
      if (t.getName().equals(this.custTable)) {
        // force CUSTOMER to true; this table
        // is generally assumed to be legitimate
        t.setValidForContent(true);
      }
    }
  }


  /**
   * Builds style-1 ListInfo entries from list.N.field, list.N.desc, list.N.true and list.N.false,
   * reading N from 0 until the field property is missing; it does nothing unless style 1 list
   * management is on. Each field must exist in the list table, a description is required, and at
   * least one of the true and false values must be non-blank.
   */
  private void configureLists() throws DataSourceException {

    if (this.supportsListManagement == false ||
        this.listMgmtType != 1)
      return;

    // style 1: list table is stored in CUST or outside
    Table lT;
    Field lF;
    String val;
    String desc;
    ListInfo item;
    Vector temp = new Vector();

    lT = this.getTable(this.listTable);

    int ix = 0;
    while ((val = this.initProps.getProperty("list."+ix+".field")) != null) {
      lF = lT.getField(val);
      if (lF == null)
        throw new DataSourceException(
          "Field '"+val+"' not found in the '"+this.listTable+"' table.", 3143);

      // get the description
      if ((desc = this.initProps.getProperty("list."+ix+".desc")) == null ||
          desc.trim().length() == 0)
        throw new DataSourceException(
          "No description provided for list field "+ix+".", 3144);

      // create basic holder and save field info
      item = new ListInfo(ix, desc);
      // The index N becomes the list ID, so list.2.* yields ID 2 stored at lists[2].
      item.setFieldName(val);

      // get true,false
      String trueVal = this.initProps.getProperty("list."+ix+".true");
      String falseVal = this.initProps.getProperty("list."+ix+".false");

      if ((trueVal == null || trueVal.trim().length() == 0) &&
          (falseVal == null || falseVal.trim().length() == 0)) {
        throw new DataSourceException("List "+ix+" must contain "+
          "either a true or false value.", 3145);
      }

      item.setTrueValue(trueVal);
      item.setFalseValue(falseVal);

      temp.addElement(item);
      ix++;
    }

    // export information to lists[]
    if (temp.size() > 0) {
      // lists stays null when no list.N.field entries exist.
      this.lists = new ListInfo[temp.size()];
      temp.copyInto(this.lists);
    }
  }


  /**
   * Enables each delivery type configured with <name>.delivery=true, records its address field and
   * builds the flag settings read by getFlagItems, supportsFlag and setFlag. Types without that
   * property are left out of dTypes, and the first missing or invalid value throws.
   */
  @SuppressWarnings("unchecked")
  private void configureDeliveryTypes(DeliveryType[] types) throws DataSourceException {
    String field;
    Table ct = this.getTable(this.custTable);
    String sValue = null;

    // flag setup
    String flagField = null, trueStr, falseStr, unknownStr, textStr, htmlStr;
    Field flag;

    int supFlags = 0;

    // step through supported delivery formats
    // and allocate a holder for each with basic info
    for (int dt = 0; dt < types.length; dt++) {
      if ((sValue = this.initProps.getProperty(types[dt].getName()+".delivery")) !=null &&
          sValue.equalsIgnoreCase("true")) {

        int idVal = types[dt].getID();
        Integer id = new Integer(idVal);
        String dName = types[dt].getName();
        supFlags = types[dt].getSupportedFlags();

        // find out what the address field is
        if ( (field=this.initProps.getProperty(dName+".address.field")) == null ||
             field.length() == 0)
          throw new DataSourceException("Parameter '"+dName+".delivery' requires "
                                        +"'"+dName+".address.field' parameter", 3100);

        // The address field must be a customer-table column; its full name is stored as the type's
        // comment, which getAddressFieldByDeliveryType and getRequiredFieldNames read back.
        if ( (flag = ct.getField(field)) == null)
          throw new DataSourceException("Delivery type '"+types[dt].getName()+"' address "
                                        +"field '"+field+"' not found", 3108);

        // note field and its description
        types[dt].setComment(flag.getFullName());

        // find out flag support
        for (int i=0; i<31; i++) {

          // var setup
          trueStr = null;
          falseStr = null;
          unknownStr = null;
          textStr = null;
          htmlStr = null;
          // Bits 0 to 30 of the type's supported-flag mask are tested in turn; e.g. a mask of 6
          // (binary 110) examines flags 1 and 2, and bits not set are skipped without change.
          int bval = 0x1 << i;
          int check = supFlags & bval;

          // is current flag supported?
          if (check != bval)
            continue;
          // A flag the mask allows but whose <name>.flag.<i>.supported is not "true" is cleared on
          // the DeliveryType, so supportsFlag later answers false for it.
          if ( (sValue=this.initProps.getProperty(dName+".flag."+i+".supported")) != null &&
               sValue.equalsIgnoreCase("true")) {

            // Flag 1 needs the values at Flags.flagValues indexes 3, 4 and 5, which the message
            // calls unknown, text and html; every other flag needs .true and .false values.
            if (i==1) { // flag index 1 takes unknown, text and html values

              if ( (unknownStr=this.initProps.getProperty(dName+".flag."+i+"."+Flags.flagValues[3])) == null ||
                   (textStr=this.initProps.getProperty(dName+".flag."+i+"."+Flags.flagValues[4])) == null ||
                   (htmlStr=this.initProps.getProperty(dName+".flag."+i+"."+Flags.flagValues[5])) == null)
                throw new DataSourceException("Parameter '"+dName+".flag."+i+
                              ".supported' requires unknown, text and html parameters",
                              3100);
            }  else {

              // all other flags require true and false values for the flag field
              if ( (trueStr=this.initProps.getProperty(dName+".flag."+i+".true")) == null ||
                   (falseStr=this.initProps.getProperty(dName+".flag."+i+".false")) == null)
                throw new DataSourceException("Parameter '"+dName+".flag."+i+
                              ".supported' requires true and false parameters",
                              3100);
            }

            // locate flag field, if any
            if ( (flagField=this.initProps.getProperty(dName+".flag."+i+".field")) == null)
              throw new DataSourceException("Parameter '"+dName+".flag."+i+
                            ".supported' requires a field parameter", 3100);

            // The flag field must also be a customer-table column.
            if ( (flag=ct.getField(flagField)) == null)
              throw new DataSourceException("Delivery type '"+types[dt].getName()
                                              +"' flag field '"+flagField+"' not "
                                              +"found", 3109);

            // field type test
            flag=ct.getField(flagField);
            // if the flag in the database is a numeric,
            // then we check if values are numeric or not, cuz
            // if user gave us a non-numeric value for an numeric
            // flag, we will raise an exception here.
            if (flag.getType() == 2) {
              // Type 2 is the numeric class from convertSQLDataType; non-blank values must then
              // parse as an int, so "Y" for a numeric flag column throws while "1" or a blank
              // value passes.
              if (i==1) {
                if (unknownStr != null && unknownStr.trim().length() > 0) {
                  try { Integer.parseInt(unknownStr); }
                  catch (Exception nfe) {
                    throw new DataSourceException("Parameter '"+dName+".flag."+i+"."+
                              Flags.flagValues[3]+"' value is invalid for field.", 3168);}}
                if (textStr != null && textStr.trim().length() > 0) {
                  try { Integer.parseInt(textStr); }
                  catch (Exception nfe) {
                    throw new DataSourceException("Parameter '"+dName+".flag."+i+"."+
                              Flags.flagValues[4]+"' value is invalid for field.", 3168);}}
                if (htmlStr != null && htmlStr.trim().length() > 0) {
                  try { Integer.parseInt(htmlStr); }
                  catch (Exception nfe) {
                    throw new DataSourceException("Parameter '"+dName+".flag."+i+"."+
                              Flags.flagValues[5]+"' value is invalid for field.", 3168);}}
              }
              // all other flags
              else {
                if (trueStr != null && trueStr.trim().length() > 0) {
                  try { Integer.parseInt(trueStr); }
                  catch (Exception nfe) {
                    throw new DataSourceException("Parameter '"+dName+".flag."+i+"."+
                              Flags.flagValues[1]+"' value is invalid for field.", 3168);}}
                if (falseStr != null && falseStr.trim().length() > 0) {
                  try { Integer.parseInt(falseStr); }
                  catch (Exception nfe) {
                    throw new DataSourceException("Parameter '"+dName+".flag."+i+"."+
                              Flags.flagValues[2]+"' value is invalid for field.", 3168);}}
              }
            }

            // save grouped flag information into hashtable
            String subIx = idVal+"-"+i+"-";
            // Value index 0 holds the flag field's full name; 1 and 2 are filled for ordinary
            // flags and 3 to 5 for flag 1, e.g. type 4 flag 1 stores 4-1-0, 4-1-3, 4-1-4 and
            // 4-1-5.
            this.flags.put(subIx + "0", flag.getFullName());
            if (trueStr != null)
              this.flags.put(subIx + "1", trueStr);
            if (falseStr != null)
              this.flags.put(subIx + "2", falseStr);
            if (unknownStr != null)
              this.flags.put(subIx + "3", unknownStr);
            if (textStr != null)
              this.flags.put(subIx + "4", textStr);
            if (htmlStr != null)
              this.flags.put(subIx + "5", htmlStr);
          } else {
            // clear unsupported flags
            types[dt].clearSupportedFlag(i);
          }
        }

        // save the delivery type
        this.dTypes.put(id, types[dt]);
      }
    }
  } // end of configureDeliveryTypes


  /**
   * Binds one parameter, choosing the setter by the column's java.sql.Types code and converting
   * the value to suit it; bad numbers and driver errors are rethrown as DataSourceException.
   */
  private void addValueToStatement(PreparedStatement stmt,
                                   int index,
                                   int type,
                                   Serializable value)
      throws DataSourceException {


    try {

      // Null and the empty string both bind SQL NULL with the given type, so a blank configured
      // flag or list value clears the column.
      if (value == null || value.equals("")) {
        stmt.setNull(index, type);
        return;
      }

      // fill in based on type
      switch (type) {

        // Codes without their own branch, including unknown ones, bind value.toString() as a
        // string.
        case Types.DISTINCT:
        case Types.JAVA_OBJECT:
        case Types.OTHER:
        case Types.STRUCT:
        default:
          stmt.setString(index, value.toString());
          break;

        case Types.BIT:
        case Types.INTEGER:
        case Types.SMALLINT:
        case Types.TINYINT:
          // Strings are parsed, so "42" binds 42 while "4x" raises NumberFormatException, handled
          // below; other object types are rejected.
          if (value instanceof Number)
            stmt.setInt(index, ((Number) value).intValue());
          else if (value instanceof String)
            stmt.setInt(index, Integer.parseInt(value.toString()));
          else
            throw new DataSourceException("Invalid value ["+value+"] for column type "+type+".", 3155);
          break;

        case Types.BIGINT:
          if (value instanceof Number)
            stmt.setLong(index, ((Number) value).longValue());
          else if (value instanceof String)
            stmt.setLong(index, Long.parseLong(value.toString()));
          else
            throw new DataSourceException("Invalid value ["+value+"] for column type "+type+".", 3155);
          break;

        case Types.REAL:
        case Types.DOUBLE:
        case Types.FLOAT:
          if (value instanceof Number)
            stmt.setDouble(index, ((Number) value).doubleValue());
          else if (value instanceof String)
            stmt.setDouble(index, (new Double(value.toString())).doubleValue());
          else
            throw new DataSourceException("Invalid value ["+value+"] for column type "+type+".", 3155);
          break;

        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
          // The java.sql classes are tested before java.util.Date because they extend it; a plain
          // java.util.Date becomes a Timestamp with the same milliseconds.
          if (value instanceof java.sql.Date)
            stmt.setDate(index, (java.sql.Date) value);
          else if (value instanceof Time)
            stmt.setTime(index, (Time) value);
          else if (value instanceof Timestamp)
            stmt.setTimestamp(index, (Timestamp) value);
          else if (value instanceof Date)
            stmt.setTimestamp(index, new Timestamp(((Date) value).getTime()));
          break;

        case Types.CHAR:
        case Types.LONGVARCHAR:
        case Types.VARCHAR:
          stmt.setString(index, value.toString());
          break;

        case Types.DECIMAL:
        case Types.NUMERIC:
          // BigDecimal and numeric strings keep their exact value; other Number types go through
          // longValue(), so a Double 2.7 binds as 2.
          if (value instanceof BigDecimal)
            stmt.setBigDecimal(index, (BigDecimal) value);
          else if (value instanceof Number)
            stmt.setLong(index, ((Number) value).longValue());
          else if (value instanceof String)
            stmt.setBigDecimal(index,(new BigDecimal(value.toString())));
          else
            throw new DataSourceException("Invalid value ["+value+"] for column type "+type+".", 3155);
          break;

        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
          // Binary columns cannot be bound from a Serializable value here and always throw.
          throw new DataSourceException("Binary types not supported.", 3156);
      }

    } catch (NumberFormatException nfe) {
      // Parsing errors from the numeric branches report the raw value.
      throw new DataSourceException("Error formatting value ["+value+"] as a number.", 3155);
    } catch (SQLException se) {
      throw new DataSourceException("Database error: "+se.getMessage(), 3157);
    }
  }


  // maps a JDBC type to a Field type: 1 = string, 2 = numeric, 4 = timestamp, 8 = binary
  private int convertSQLDataType(int nativeType, String typeName) {

    // A type name of "datetime" returns 4 whatever the code; any code not listed falls into the
    // string class 1 through the default label.
    int ret;

    if ("datetime".equalsIgnoreCase(typeName))
      return 4;

    switch (nativeType) {
      default:
      case Types.CHAR:
      case Types.LONGVARCHAR:
      case Types.VARCHAR:
        ret = 1;
        break;

      case Types.DECIMAL:
      case Types.NUMERIC:
      case Types.BIGINT:
      case Types.INTEGER:
      case Types.SMALLINT:
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE:
      case Types.TINYINT:
      case Types.BIT:
        ret = 2;
        break;

      case Types.DATE:
      case Types.TIMESTAMP:
      case Types.TIME:
        ret = 4;
        break;

      case Types.LONGVARBINARY:
      case Types.VARBINARY:
      case Types.BINARY:
        ret = 8;
        break;
    }

    return ret;
  }


  /**
   * Prepares statements or builds SQL text for each feature, each guarded by the same flag the
   * public methods check, so a statement exists only when its flag is set. The fixed column names
   * match the ones validate requires.
   */
  private void prepareStatements() throws SQLException {

    Table cT = this.getCustomerTable();
    Table rT = this.getRecipientTable();
    Table rAT = this.getResponseTable();
    Table subT = this.getSubscriptionTable();

    //
    // prepare response statements
    //

    if (this.supportsResponseLists) {
      this.getRespStmtStr = "SELECT RS_ID, RS_C_ID, RS_DATE FROM "
                    + rAT.getFullName() + " WHERE RS_ID = ?";

      this.delRespStmt = this.conn.prepareStatement(
        "DELETE FROM " + rAT.getFullName() + " WHERE RS_ID = ?");
      this.delRespStmt.setQueryTimeout(stmtTimeout);
    }
    if (this.storesResponses) {
      this.respStmt = this.conn.prepareStatement(
        "INSERT INTO " + rAT.getFullName() + " VALUES (?, ?, ?)");
      this.respStmt.setQueryTimeout(stmtTimeout);
    }

    //
    // prepare distribution statements
    //

    if (this.supportsRecipientLists) {
      this.getRecipStmtStr = "SELECT RC_D_ID, RC_C_ID, RC_DATE, RC_READ, "
                    + "RC_ADDR_ERR, RC_CONT_ERR FROM "
                    + rT.getFullName() + " WHERE RC_D_ID = ?";

      this.delRecipStmt = this.conn.prepareStatement(
        "DELETE FROM " + rT.getFullName() + " WHERE RC_D_ID = ?");
      this.delRecipStmt.setQueryTimeout(stmtTimeout);
    }
    if (this.storesSubscriptions) {
      this.getSubStmtStr = "SELECT S_D_ID, S_C_ID, S_L_ID, S_TYPE, S_DATE FROM "
                    + subT.getFullName() + " WHERE S_D_ID = ?";

      this.delSubStmt = this.conn.prepareStatement(
        "DELETE FROM " + subT.getFullName() + " WHERE S_D_ID = ?");
      this.delSubStmt.setQueryTimeout(stmtTimeout);
    }
    if (this.returnsReadCount) {
      // Counts recipients marked read with RC_READ = 1, the value setReadReceipt writes.
      this.openCountStmt = this.conn.prepareStatement(
        "SELECT COUNT(*) FROM " + rT.getFullName() +
        " WHERE RC_D_ID = ? AND RC_READ = 1");
      this.openCountStmt.setQueryTimeout(stmtTimeout);
    }
    if (this.returnsSubscriptions) {
      this.subReqStmt = this.conn.prepareStatement(
        "SELECT S_L_ID, S_TYPE, COUNT(*) FROM " + subT.getFullName() +
        " WHERE S_D_ID = ? GROUP BY S_L_ID, S_TYPE");
      this.subReqStmt.setQueryTimeout(stmtTimeout);
    }
    if (this.storesReadReceipts) {
      this.readStmt = this.conn.prepareStatement(
        "UPDATE " + rT.getFullName() + " SET RC_READ = ?" +
        " WHERE RC_D_ID = ? AND RC_C_ID = ?");
      this.readStmt.setQueryTimeout(stmtTimeout);
    }
    if (this.storesAddressErrors) {
      // The extra condition keeps an error already set to 1 from being rewritten, so repeats
      // report 0 rows.
      this.addrErrStmt = this.conn.prepareStatement(
        "UPDATE " + rT.getFullName() + " SET RC_ADDR_ERR = ?" +
        " WHERE RC_D_ID = ? AND RC_C_ID = ? AND" +
        " (RC_ADDR_ERR IS NULL OR NOT RC_ADDR_ERR = 1)");
      this.addrErrStmt.setQueryTimeout(stmtTimeout);
    }
    if (this.storesContentErrors) {
      this.contErrStmt = this.conn.prepareStatement(
        "UPDATE " + rT.getFullName() + " SET RC_CONT_ERR = ?" +
        " WHERE RC_D_ID = ? AND RC_C_ID = ? AND" +
        " (RC_CONT_ERR IS NULL OR NOT RC_CONT_ERR = 1)");
      this.contErrStmt.setQueryTimeout(stmtTimeout);
    }

    //
    // prepare list management statements
    //

    if (!this.supportsListManagement)
      return;

    // Style 1 with the list fields in the customer table needs no insert pieces, because every
    // customer already has a row to update; a separate list table gets the two insert pieces.
    if (this.listMgmtType == 1) {

      // style 1; skip this part if nothing
      // needs to be setup
      if (this.listTable.equals(this.custTable))
        return;

      // get the table holding the list fields
      Table t = this.getTable(this.listTable);
      // The first key field of the list table receives the customer ID in the style-1 insert.
      Field f = t.getIDFields()[0];

      //
      // create base statement items; the list field name
      // is inserted between the two pieces.
      //

      this.optInStmtPc1
        = "INSERT INTO " + t.getFullName() + " (" + f.getName() + ", ";

      this.optInStmtPc2 = ") VALUES (?, ?)";

    } else if (this.listMgmtType == 2) {

      // style 2; get list names first
      Table t = this.getTable(this.listTable);
      Table tm = this.getTable(this.listMemberTable);

      // Style 2 reads lists with listStmt and adds or removes memberships with optInStmt and
      // optOutStmt; the member insert names no columns, so it binds in table column order,
      // customer then list.
      this.listStmt = this.conn.prepareStatement(
        "SELECT L_ID, L_NAME FROM " + t.getFullName() + " ORDER BY L_ID");

      this.optInStmt = this.conn.prepareStatement(
        "INSERT INTO " + tm.getFullName() + " VALUES (?, ?)");
      this.optInStmt.setQueryTimeout(stmtTimeout);

      this.optOutStmt = this.conn.prepareStatement(
        "DELETE FROM " + tm.getFullName() + " WHERE LM_C_ID = ?" +
        " AND LM_L_ID = ?");
      this.optOutStmt.setQueryTimeout(stmtTimeout);
    }
  }


  private void createEventListener() {

    // Instantiates the class named by event.listener.class.name through its no-argument
    // constructor and passes it the properties starting with listener.arg-, with that 13-character
    // prefix removed, e.g. listener.arg-host=x becomes host=x.
    String className = this.initProps.getProperty("event.listener.class.name");
    DataSourceEventListener newListener;

    if (className == null)
      return;
    else {

      try {
        newListener
          = (DataSourceEventListener)Class.forName(className).newInstance();

        // build arguments
        Properties args = new Properties();

        Enumeration elems = this.initProps.propertyNames();
        String name;
        while (elems.hasMoreElements()) {
          name = (String) elems.nextElement();
          if (name.startsWith("listener.arg-"))
            args.put(name.substring(13), this.initProps.getProperty(name));
        }

        // init and save
        newListener.initialize(args);
        this.listener = newListener;

      } catch (Exception e) {
      // Any failure is printed and leaves listener null, so construction completes and events are
      // simply not raised.
      System.err.println("---------------------------------------------------------------");
      System.err.println(e.toString());
      e.printStackTrace(System.err);
      System.err.println("---------------------------------------------------------------");
      }
    }
  }


  /**
   * Prints a verbose LogMessage tagged DATASOURCE to standard output only when sql.debug enabled
   * logLots; null text is ignored.
   */
  public static void dprint(Object txt) {
    if (!logLots || txt==null)
      return;

    System.out.println(new LogMessage(LogMessage.VERBOSE,txt.toString(),"DATASOURCE"));
  }
  
  // cached SimpleSQLQuery class for the meta data
  static Class simpleSQLQueryClass;
  
  /**
   * Turns ClassNotFoundException into NoClassDefFoundError, so callers such as getMetaData see an
   * unchecked error.
   */
  static Class loadClass(String name){
    Class clazz = null;
    try{
      clazz = Class.forName(name);
    }catch(ClassNotFoundException cnfe){
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
    return clazz;
  } //loadClass

}
