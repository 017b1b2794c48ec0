package com.valneno.database;

import com.valneno.common.DeliveryType;
import com.valneno.common.GroupDeliveryType;
import com.valneno.content.Content;
import com.valneno.datasource.Query;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * DatabaseResource class implemented for Oracle.<p>
 * This class interacts with an Oracle DBMS.
 */

public class OracleDatabaseResource extends DatabaseResource {

    private Connection conn;

    //used to provide query id's for query table
    class QueryIdSequence {
	Connection conn;
    
	/**
	 * Supplies query ids from the database sequence and caches the value so later calls on the
	 * same instance count up locally. The lock on nextVal covers only this one instance.
	 */
	public QueryIdSequence(Connection conn) {
	    this.conn = conn;
	}
    
	private int num;
	private boolean gotTheMax = false;

	/**
	 * Retrieves query id sequence number.
	 */
	public synchronized int nextVal() throws SQLException {

	    if (!gotTheMax) { getTheMax();}

	    // Each call returns one more than the value drawn from QUERY_ID_SEQUENCE, so a NEXTVAL of
	    // 41 yields query id 42. saveQuery builds a new sequence object for every save, so every
	    // save draws a fresh NEXTVAL and never reuses the cached counter.
	    return ++num;
	}

	private void getTheMax() throws SQLException {

	    Statement stmt = conn.createStatement();
	    // The timeout comes from iTimeout on the enclosing resource.
	    stmt.setQueryTimeout(iTimeout);
	    ResultSet rs = stmt.executeQuery("SELECT QUERY_ID_SEQUENCE.NEXTVAL FROM DUAL");
	    try {
		if (rs.next()) {
		    // If the select returns no row, num stays 0 and the first id handed out is 1.
		    num = rs.getInt(1);
		}
		// This is set even when no row came back, so the sequence is read only once per instance.
		gotTheMax = true;
	    }
	    finally {
		if (rs != null) { 
		    rs.close();
		}
	    }
	}   
    }

    //used to provide content id's for content table
    class ContentIdSequence {
	Connection conn;
    
	/**
	 * Works like QueryIdSequence but draws from CONTENT_ID_SEQUENCE. The id returned is one more
	 * than the value fetched.
	 */
	public ContentIdSequence(Connection conn) {
	    this.conn = conn;
	}
    
	private int num;
	private boolean gotTheMax = false;

	/**
	 * Retrieves content id sequence number.
	 */
	public synchronized int nextVal() throws SQLException {
    
	    if (!gotTheMax) { getTheMax();}

	    return ++num;
	}

	private void getTheMax() throws SQLException {

	    Statement stmt = conn.createStatement();
	    stmt.setQueryTimeout(iTimeout);
	    ResultSet rs = stmt.executeQuery("SELECT CONTENT_ID_SEQUENCE.NEXTVAL FROM DUAL");    

	    try {
		if (rs.next()) {
		    num = rs.getInt(1);
		}
		gotTheMax = true;
	    }
	    finally {
		if (rs != null) { 
		    rs.close();
		}
	    }
	}   
    }


    //used to provide delivery type id's for deliverytype table
    class DeliveryTypeIdSequence {
	Connection conn;
    
	/**
	 * Works like QueryIdSequence but draws from DELTYPE_ID_SEQUENCE. The id returned is one more
	 * than the value fetched.
	 */
	public DeliveryTypeIdSequence(Connection conn) {
	    this.conn = conn;
	}
    
	private int num;
	private boolean gotTheMax = false;

	/**
	 * Retrieves deliverytype id sequence number.
	 */
	public synchronized int nextDeliveryTypeIdNumber() throws SQLException {

	    if (!gotTheMax) { getTheMax();}

	    return ++num;
	}

	private void getTheMax() throws SQLException {

	    Statement stmt = conn.createStatement();
	    stmt.setQueryTimeout(iTimeout);
	    ResultSet rs = stmt.executeQuery("SELECT DELTYPE_ID_SEQUENCE.NEXTVAL FROM DUAL");      

	    try {
		if (rs.next()) {
		    num = rs.getInt(1);
		}
		gotTheMax = true;
	    }
	    finally {
		if (rs != null) { 
		    rs.close();
		}
	    }
	}   
    }




    /**
     * These statements belong to this resource and are reused by every call. Each method sets its
     * parameters right before executing.
     */
    PreparedStatement retrieveQuery;
    PreparedStatement retrieveQueryList;
    PreparedStatement deleteQuery;
    PreparedStatement saveQuery;

    PreparedStatement retrieveContent;
    PreparedStatement retrieveContentList;
    PreparedStatement deleteContent;
    PreparedStatement saveContent;

    PreparedStatement retrieveAllDeliveryTypes;
    PreparedStatement retrieveDeliveryType; 
    PreparedStatement deleteDeliveryType; 
    PreparedStatement saveDeliveryType; 
    PreparedStatement updateDeliveryType; 

    PreparedStatement retrieveAllGroupDeliveryTypes; 
    PreparedStatement retrieveGroupDeliveryType;
    PreparedStatement saveGroupDeliveryType;
    PreparedStatement updateGroupDeliveryType; 


    /**
     * Retrieve a list of all valid queries for the given group
     */
    public Query[] getQueryList(int gid) throws KernelDatabaseException {

	try 
	{ 		
	    Query[] q = null;
	    Vector v = new Vector();

	    //get the set of query's for the group
	    retrieveQueryList.setInt(1, gid);
	    ResultSet rs = retrieveQueryList.executeQuery();

	    try {
		while (rs.next()) 
		{
		    // Column 1 holds a serialized Query. A row holding another type throws
		    // ClassCastException, which is not wrapped in KernelDatabaseException.
		    Query oQuery = (Query) blobToObject(rs, 1);
		    v.addElement(oQuery);
		}
	    }
	    finally 
	    {
		if (rs != null) { rs.close(); }
	    }

	    // An empty result gives null, not an empty array, so callers must check for null.
	    if (v.size() == 0) { 
		return q; 
	    }	
        
	    q = new Query[v.size()];
	    v.copyInto(q);

	    return q;
	}
	catch (IOException ioe) 
	{
	    // Every failure marks the resource as errored before wrapping the cause with a code for
	    // the operation.
	    setErrored(true); 
	    throw new KernelDatabaseException(2200,"getQueryList(): IO exception for group "+gid,ioe); 
	}
	catch (SQLException sqe) 
	{
	    setErrored(true);
	    throw new KernelDatabaseException(2200,"getQueryList():Unable to retrieve query list for group "+gid,sqe); 
	}
    }

    /**
     * Retrieve a specific query for the given group
     */
    public Query getQuery(int gid, int qid) throws KernelDatabaseException {

	try 
	{ 
	    Query iQuery = null;

	    //get the query for the group
	    retrieveQuery.setInt(1, qid);
	    retrieveQuery.setInt(2, gid);

	    ResultSet rs = retrieveQuery.executeQuery();

	    try 
	    {
		// Only the first row is read. If no row matches, null is returned.
		if (rs.next()) 
		{
		    iQuery = (Query) blobToObject(rs, 1);
		}
	    }
	    finally 
	    {
		if (rs != null) { rs.close(); }
	    }

	    return iQuery;
	}
	catch (IOException ioe) 
	{
	    setErrored(true); 
	    throw new KernelDatabaseException(2210,"getQuery(): IO exception for query "+qid+", group "+gid,ioe); 
	}
	catch (SQLException sqe) 
	{
	    setErrored(true);
	    throw new KernelDatabaseException(2210,"getQuery():Unable to retrieve query "+qid+" for group "+gid,sqe); 
	}
    }


    /**
     * Save a new query to the dbms, update the query object's id with 
     * the new id generated and return the updated query object.
     */
    public Query saveQuery(int gid, Query iQuery) throws KernelDatabaseException {
	try 
	{
	    int qid = new QueryIdSequence(conn).nextVal();
	    // The id is set on the object before it is serialized, so the stored object carries its
	    // own key. If a later step fails, the caller's object keeps this id even though no row was
	    // saved.
	    iQuery.setID(qid);

	    saveQuery.setInt(1, qid);
	    saveQuery.setInt(2, gid);
	    // The key row is inserted first. storeBLOB is then given the same Q_ID and Q_GID values to
	    // write the serialized query into QUERY_OBJ.
	    saveQuery.executeUpdate();

	    storeBLOB("QUERY","Q_ID",qid,"Q_GID",gid,"QUERY_OBJ",iQuery);    

	    return iQuery;
	}
	catch (IOException ioe) { 
	    setErrored(true); 
	    throw new KernelDatabaseException(2220,"saveQuery(): IO Error saving query for group "+gid,ioe);	
	}
	catch (SQLException sqe) 
	{
	    setErrored(true);
	    throw new KernelDatabaseException(2220,"saveQuery():save of query for group "+gid+" failed",sqe); 
	}
    }

    /**
     * Delete the specified query
     */
    public int deleteQuery(int gid, int qid) throws KernelDatabaseException {
	try 
	{
	    deleteQuery.setInt(1, qid);
	    deleteQuery.setInt(2, gid);

	    // Returns the number of rows removed, which is 0 when the id does not belong to this
	    // group.
	    return deleteQuery.executeUpdate();
	}
	catch (SQLException sqe) 
	{
	    setErrored(true);
	    throw new KernelDatabaseException(2240,"deleteQuery():delete of query "+qid+" for group "+gid+" failed",sqe); 
	}
    }

    /**
     * Update the specified query
     */
    public int updateQuery(int gid, Query iQuery) throws KernelDatabaseException {
	try 
	{
	    // The key comes from the query object itself, and the count returned is whatever storeBLOB
	    // reports.
	    return storeBLOB("QUERY","Q_ID",iQuery.getID(),"Q_GID",gid,"QUERY_OBJ",iQuery);   
	}
	catch (IOException ioe) 
	{
	    setErrored(true); 
	    throw new KernelDatabaseException(2230,"updateQuery(): IO exception for group "+gid,ioe); 
	}
	catch (SQLException sqe) 
	{
	    setErrored(true);
	    throw new KernelDatabaseException(2230,"updateQuery(): update of query for group "+gid+" failed",sqe); 
	}
    }


    /**
     * Retrieve a list of all valid content for the given group
     */
    public Content[] getContentList(int gid) throws KernelDatabaseException {

	try 
	{ 		
	    Content[] c = null;
	    Vector v = new Vector();

	    //get the list content for the group
	    retrieveContentList.setInt(1, gid);

	    ResultSet rs = retrieveContentList.executeQuery();

	    try {
		while (rs.next()) 
		{
		    Content oContent = (Content) blobToObject(rs, 1);
		    v.addElement(oContent);
		}
	    }
	    finally 
	    {
		if (rs != null) { rs.close(); }
	    }

	    // An empty result gives null, not an empty array.
	    if (v.size() == 0) { 
		return c; 
	    }	
        
	    c = new Content[v.size()];
	    v.copyInto(c);

	    return c;
	}
	catch (IOException ioe) 
	{
	    setErrored(true); 
	    throw new KernelDatabaseException(2300,"getContentList(): IO exception for group "+gid,ioe); 
	}
	catch (SQLException sqe) 
	{
	    setErrored(true);
	    throw new KernelDatabaseException(2300,"getContentList():Unable to retrieve content list for group "+gid,sqe); 
	}
    }

    /**
     * Retrieve a specific content for the given group
     */
    public Content getContent(int gid, int cid) throws KernelDatabaseException {

	try 
	{ 
	    Content iContent = null;

	    //get the content for the group
	    retrieveContent.setInt(1, cid);
	    retrieveContent.setInt(2, gid);

	    ResultSet rs = retrieveContent.executeQuery();

	    try 
	    {
		if (rs.next()) 
		{
		    iContent = (Content) blobToObject(rs, 1);
		}
	    }
	    finally 
	    {
		if (rs != null) { rs.close(); }
	    }

	    return iContent;
	}
	catch (IOException ioe) 
	{ 
	    setErrored(true); 
	    throw new KernelDatabaseException(2310,"getContent(): IO exception for group "+gid,ioe); 
	}
	catch (SQLException sqe) 
	{
	    setErrored(true);
	    throw new KernelDatabaseException(2310,"getContent():Unable to retrieve content "+cid+" for group "+gid,sqe); 
	}
    }


    /**
     * Save a new content to the dbms, update the content object's id with 
     * the new id generated and return the updated content object.
     */
    public Content saveContent(int gid, Content iContent) throws KernelDatabaseException {
	try 
	{
    	    int cid = new ContentIdSequence(conn).nextVal();
	    iContent.setID(cid);

	    saveContent.setInt(1, cid);
	    saveContent.setInt(2, gid);
	    // The key row must exist before storeBLOB writes the serialized content into CONTENT_OBJ.
	    saveContent.executeUpdate();

	    storeBLOB("CONTENT","C_ID",iContent.getID(),"C_GID",gid,"CONTENT_OBJ",iContent);    

	    return iContent;
	}
	catch (IOException ioe) { 
	    setErrored(true); 
	    throw new KernelDatabaseException(2320,"saveContent(): IO exception for group "+gid,ioe);	
	}
	catch (SQLException sqe) 
	{
	    setErrored(true);
	    throw new KernelDatabaseException(2320,"saveContent():save of content for group "+gid+" failed",sqe); 
	}
    }

    /**
     * Delete the specified content
     */
    public int deleteContent(int gid, int cid) throws KernelDatabaseException {
	try 
	{
	    deleteContent.setInt(1, cid);
	    deleteContent.setInt(2, gid);

	    return deleteContent.executeUpdate();
	}
	catch (SQLException sqe) 
	{
	    setErrored(true);
	    throw new KernelDatabaseException(2340,"deleteContent():delete of content "+cid+" for group "+gid+" failed",sqe); 
	}
    }

    /**
     * Update the specified content
     */
    public int updateContent(int gid, Content iContent) throws KernelDatabaseException {
	try 
	{
	    return storeBLOB("CONTENT","C_ID",iContent.getID(),"C_GID",gid,"CONTENT_OBJ",iContent);   
	}
	catch (IOException ioe) { 
	    setErrored(true); 
	    throw new KernelDatabaseException(2330,"updateContent(): IO exception for group "+gid,ioe); 
	}
	catch (SQLException sqe) { 
	setErrored(true);
	    throw new KernelDatabaseException(2330,"updateContent():update of content for group "+gid+" failed",sqe); 
	}
    }


    /**
     * Retrieve a list of all valid delivery types
     */
    public DeliveryType[] getDeliveryTypeList() throws KernelDatabaseException {

	try {
	    DeliveryType[] d = null;
	    Vector v = new Vector();

	    ResultSet rs = retrieveAllDeliveryTypes.executeQuery();

	    try 
	    {
		while (rs.next()) 
		{
		    DeliveryType iDeliveryType = new DeliveryType(
			rs.getInt(1),
			rs.getString(2),
			rs.getString(3),
			rs.getString(4),
			rs.getInt(5),
			rs.getInt(6)
			);

		    v.addElement(iDeliveryType);
		}
	    }
	    finally 
	    {
		if (rs != null) { rs.close(); }
	    }

	    if (v.size() == 0) { 
		return d; 
	    }	
        
	    d = new DeliveryType[v.size()];
	    v.copyInto(d);

	    return d;
	}
	catch (SQLException sqe) 
	{
	    setErrored(true);
	    // The list read and the single read both report error code 2410.
	    throw new KernelDatabaseException(2410,"getDeliveryTypeList():unable to retrieve list of all valid delivery types",sqe); 
	}

    }

    /**
     * Retrieve a valid delivery type
     */
    public DeliveryType getDeliveryType(int dtid) throws KernelDatabaseException {

	try {
	    DeliveryType iDeliveryType = null;

	    retrieveDeliveryType.setInt(1, dtid);
	    ResultSet rs = retrieveDeliveryType.executeQuery();

	    try 
	    {
		// Every matching row is read, so if more than one matches, the last one wins. If none
		// matches, null is returned.
		while (rs.next()) 
		{
		    iDeliveryType = new DeliveryType(
			rs.getInt(1),
			rs.getString(2),
			rs.getString(3),
			rs.getString(4),
			rs.getInt(5),
			rs.getInt(6)
			);
		}
	    }
	    finally 
	    {
		if (rs != null) { rs.close(); }
	    }

	    return iDeliveryType;
	}
	catch (SQLException sqe) 
	{
	    setErrored(true);
	    throw new KernelDatabaseException(2410,"getDeliveryType():unable to retrieve delivery type "+dtid,sqe); 
	}
    }

    /**
     * Save a delivery type
     */
    public DeliveryType saveDeliveryType(
        String name,
        String desc,
        String queue,
        int supportedFlags,
        int supportedResponses)
        throws KernelDatabaseException
    {

	try {

	    int dtid = new DeliveryTypeIdSequence(conn).nextDeliveryTypeIdNumber();

	    // The object is built before the insert but is returned only if the insert succeeds.
	    DeliveryType iDeliveryType = new DeliveryType(
		dtid,
		name,
		desc,
		queue,
		supportedFlags,
		supportedResponses
		);

	    saveDeliveryType.setInt(1, dtid);
	    JDBCUtils.setString(saveDeliveryType,2, name);
	    JDBCUtils.setString(saveDeliveryType,3, desc);
	    JDBCUtils.setString(saveDeliveryType,4, queue);
	    saveDeliveryType.setInt(5, supportedFlags);
	    saveDeliveryType.setInt(6, supportedResponses);
	    saveDeliveryType.executeUpdate();

	    return iDeliveryType;

	}
	catch (SQLException sqe) 
	{
	    setErrored(true);
	    throw new KernelDatabaseException(2420,"saveDeliveryType():unable to save delivery type",sqe); 
	}
    }

    /**
     * Delete a delivery type
     */
    public int deleteDeliveryType(int dtid)
	throws KernelDatabaseException
	{

	    try {

		deleteDeliveryType.setInt(1, dtid);
		return deleteDeliveryType.executeUpdate();
	    }
	    catch (SQLException sqe) 
	    {
		setErrored(true);
		throw new KernelDatabaseException(2440,"deleteDeliveryType():unable to delete delivery type",sqe); 
	    }
	}

    /**
     * Update the delivery type
     */
    public int updateDeliveryType(DeliveryType iDeliveryType)
	throws KernelDatabaseException
	{
	    try {

		JDBCUtils.setString(updateDeliveryType,1,iDeliveryType.getName());
		JDBCUtils.setString(updateDeliveryType,2,iDeliveryType.getDescription());
		JDBCUtils.setString(updateDeliveryType,3,iDeliveryType.getQueueName());
		updateDeliveryType.setInt(4,iDeliveryType.getSupportedFlags());
		updateDeliveryType.setInt(5,iDeliveryType.getSupportedResponses());
		int retval = updateDeliveryType.executeUpdate();

		return retval;
	    }
	    catch (SQLException sqe) 
	    {
		setErrored(true);
		throw new KernelDatabaseException(2430,"updateDeliveryType():unable to update delivery type",sqe); 
	    }   
	}


    /**
     * Retrieve all group delivery information for the given group
     */
    public GroupDeliveryType[] getGroupDeliveryTypeList(int gid) 
	throws KernelDatabaseException 
	{

	    try {
		GroupDeliveryType[] g = null;
		Vector v = new Vector();

		retrieveAllGroupDeliveryTypes.setInt(1, gid);
		ResultSet rs = retrieveAllGroupDeliveryTypes.executeQuery();

		try 
		{
		    while (rs.next()) 
		    {		    
			// Columns 5 and 6 are blobs deserialized to the header and footer Strings. The
			// constructor takes them before the two boolean flags in columns 7 and 8.
			GroupDeliveryType iGroupDeliveryType = new GroupDeliveryType(
			    rs.getInt(1),
			    rs.getInt(2),
			    rs.getString(3),
			    rs.getInt(4),
			    (String) blobToObject(rs, 5),
			    (String) blobToObject(rs, 6),
			    rs.getBoolean(7),
			    rs.getBoolean(8),
			    rs.getString(9),
			    rs.getString(10),
			    rs.getString(11)
			    );

			v.addElement(iGroupDeliveryType);
		    }
		}
		finally 
		{
		    if (rs != null) { rs.close(); }
		}

		// An empty result gives null, not an empty array.
		if (v.size() == 0) { 
		    return g; 
		}	
        
		g = new GroupDeliveryType[v.size()];
		v.copyInto(g);

		return g;
	    }
	    catch (IOException ioe) 
	    {
		setErrored(true); 
		throw new KernelDatabaseException(2500,"getGroupDeliveryTypeList(): IO exception for group "+gid,ioe); 
	    }
	    catch (SQLException sqe) 
	    {
		setErrored(true);
	    throw new KernelDatabaseException(2500,"getGroupDeliveryTypeList(): retrieval of group delivery lists for group "+gid+" failed",sqe); 
	    }
	}

    /**
     * Get the delivery type for a specific group
     */
    public GroupDeliveryType getGroupDeliveryType(int gid, int dtid)
	throws KernelDatabaseException 
	{

	    try {

		GroupDeliveryType g = null;

		retrieveGroupDeliveryType.setInt(1, gid);
		retrieveGroupDeliveryType.setInt(2, dtid);
		ResultSet rs = retrieveGroupDeliveryType.executeQuery();

		try 
		{
		    // If more than one row matches, the last one wins. If none matches, null is returned.
		    while (rs.next()) 
		    {		    
			g = new GroupDeliveryType(
			    rs.getInt(1),
			    rs.getInt(2),
			    rs.getString(3),
			    rs.getInt(4),
			    (String) blobToObject(rs, 5),
			    (String) blobToObject(rs, 6),
			    rs.getBoolean(7),
			    rs.getBoolean(8),
			    rs.getString(9),
			    rs.getString(10),
			    rs.getString(11)
			    );

		    }
		}
		finally 
		{
		    if (rs != null) { rs.close(); }
		}

		return g;
	    }
	    catch (IOException ioe) 
	    {
		setErrored(true);
		throw new KernelDatabaseException(2510,"getGroupDeliveryType(): IO exception for group "+gid,ioe); 
	    }
	    catch (SQLException sqe) 
	    {
		setErrored(true);
		throw new KernelDatabaseException(2510,"getGroupDeliveryType(): retrieval of group delivery for group "+gid+" failed",sqe); 
	    }
	}

    /**
     * Update the specified group delivery type
     */
    public int updateGroupDeliveryType(int gid, GroupDeliveryType iGroupDeliveryType)
	throws KernelDatabaseException
	{
	    try
	    {
		JDBCUtils.setString(updateGroupDeliveryType,1, iGroupDeliveryType.getFromDomain());
		updateGroupDeliveryType.setInt(2,iGroupDeliveryType.getRetries());
		updateGroupDeliveryType.setBoolean(3, iGroupDeliveryType.isHeaderRequired());
		updateGroupDeliveryType.setBoolean(4, iGroupDeliveryType.isFooterRequired());
		JDBCUtils.setString(updateGroupDeliveryType,5, iGroupDeliveryType.getReplyToDefault());
		JDBCUtils.setString(updateGroupDeliveryType,6, iGroupDeliveryType.getPersonalName());
		JDBCUtils.setString(updateGroupDeliveryType,7, iGroupDeliveryType.getClickthruURL());
		// The last two parameters identify the row: group id first, then delivery type id.
		updateGroupDeliveryType.setInt(8,gid);
		updateGroupDeliveryType.setInt(9,iGroupDeliveryType.getDeliveryTypeID());

		// The returned count reflects only this row update, not the two blob writes that follow.
		int retval = updateGroupDeliveryType.executeUpdate();

		//update the header & footer blob's
		storeBLOB("GROUP_DELIVERY_TYPE","DT_ID",iGroupDeliveryType.getDeliveryTypeID(),
		    "G_ID",gid,"GDT_HEADER",iGroupDeliveryType.getHeader());
		// If this footer write fails, the header written just before has already been stored.
		storeBLOB("GROUP_DELIVERY_TYPE","DT_ID",iGroupDeliveryType.getDeliveryTypeID(),
		    "G_ID",gid,"GDT_FOOTER",iGroupDeliveryType.getFooter());

		return retval;
	    }
	    catch (IOException ioe)
	    {
		setErrored(true); 
		throw new KernelDatabaseException(2530,"updateGroupDeliveryType: IO exception updating group delivery type for group "+gid, ioe);
	    }
	    catch (SQLException sqe)
	    {
		setErrored(true);
		throw new KernelDatabaseException(2530,"updateGroupDeliveryType: update of group delivery type for group "+gid+" failed",sqe);
	    }
	}


    /**
     * Save a delivery type for a specific group
     */
    public GroupDeliveryType saveGroupDeliveryType(
	int gid,
	int dtid,
	String fromDomain,
	int retries,
	boolean headerRequired,
	boolean footerRequired,
	String header,
	String footer,
	String replyToDefault,
	String personalName,
	String clickthruURL) 
	throws KernelDatabaseException
	{

	    try {

		GroupDeliveryType iGroupDeliveryType = new GroupDeliveryType(
		    gid,
		    dtid,
		    fromDomain,
		    retries,
		    header,
		    footer,
		    headerRequired,
		    footerRequired,
		    replyToDefault,
		    personalName,
		    clickthruURL
		    );

		saveGroupDeliveryType.setInt(1, gid);
		saveGroupDeliveryType.setInt(2, dtid);
		JDBCUtils.setString(saveGroupDeliveryType,3, fromDomain);
		saveGroupDeliveryType.setInt(4, retries);
		saveGroupDeliveryType.setBoolean(5,headerRequired);
		saveGroupDeliveryType.setBoolean(6,footerRequired);
		JDBCUtils.setString(saveGroupDeliveryType,7, replyToDefault);
		JDBCUtils.setString(saveGroupDeliveryType,8, personalName);
		JDBCUtils.setString(saveGroupDeliveryType,9, clickthruURL);
		// The insert binds everything except header and footer. Those are written afterwards into
		// GDT_HEADER and GDT_FOOTER of the row just inserted.
		saveGroupDeliveryType.executeUpdate();

		//update the header & footer blob's
		storeBLOB("GROUP_DELIVERY_TYPE","DT_ID",dtid,
		    "G_ID",gid,"GDT_HEADER",header);
		storeBLOB("GROUP_DELIVERY_TYPE","DT_ID",dtid,
		    "G_ID",gid,"GDT_FOOTER",footer);

		return iGroupDeliveryType;
	    }
	    catch (IOException ioe)
	    {
		setErrored(true); 
		throw new KernelDatabaseException(2520,"saveGroupDeliveryType(): IO exception saving group delivery type for group "+gid,ioe); 
	    }
	    catch (SQLException sqe)
	    {
		setErrored(true);
	throw new KernelDatabaseException(2520,"saveGroupDeliveryType(): save of group delivery for group "+gid+" failed",sqe);
	    }


	}

}
