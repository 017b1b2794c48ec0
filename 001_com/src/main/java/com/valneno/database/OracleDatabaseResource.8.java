package com.valneno.database;
import com.valneno.common.DistributionCategory;
import com.valneno.common.RedirectInfo;
import com.valneno.content.Content;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class OracleDatabaseResource extends DatabaseResource {

	/**
	 * Hands out category ids counting up from one NEXTVAL read of CATEGORY_ID_SEQUENCE. The read
	 * happens once per instance, on the first call.
	 */
	class CategoryIdSequence {
		Connection conn;
		private int grpNo;

		public CategoryIdSequence(Connection conn) {
			this.conn = conn;
		}
		private boolean gotTheMax = false;
		
		/**
		 * Returns one more than the last value. If NEXTVAL gave 41, the first call returns 42 and
		 * a second call on the same instance returns 43.
		 */
		public synchronized int nextCategoryIdNumber() throws SQLException {
			
			if (!gotTheMax) {
				getTheMax();
			}
			return ++grpNo;
		}

		/**
		 * Reads the next value of CATEGORY_ID_SEQUENCE as the starting point.
		 */
		private void getTheMax() throws SQLException
		{
			Statement stmt = null;
			ResultSet rs = null;
			try
			{
				stmt = conn.createStatement();	
				stmt.setQueryTimeout(iTimeout);
				rs = stmt.executeQuery("SELECT CATEGORY_ID_SEQUENCE.NEXTVAL FROM DUAL");
				if (rs.next())
				{
					// If the query returns no row, grpNo stays 0 and the first id handed out is 1.
					grpNo = rs.getInt(1);
				}
				
				gotTheMax = true;
			}
			finally
			{
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
		}
	}
	/**
	 * Same scheme as CategoryIdSequence, but for REDIRECT_ID_SEQUENCE.
	 */
	class RedirectIdSequence
	{
		Connection conn;
		private int num;
	
		public RedirectIdSequence(Connection conn)
		{
			this.conn = conn;
		}
		private boolean gotTheMax = false;
		
		public synchronized int nextVal() throws SQLException
		{
			
			if (!gotTheMax)
				getTheMax();
			return ++num;
		}
	
		/**
		 * Reads the next value of REDIRECT_ID_SEQUENCE as the starting point.
		 */
		private void getTheMax() throws SQLException
		{
			Statement stmt = null;
			ResultSet rs = null;
			try
			{
				stmt = conn.createStatement();	
				stmt.setQueryTimeout(iTimeout);
				rs = stmt.executeQuery("SELECT REDIRECT_ID_SEQUENCE.NEXTVAL FROM DUAL");
				if (rs.next())
				{
					num = rs.getInt(1);
				}
				
				gotTheMax = true;
			}
			finally
			{
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
		}
	}
	
	

private Connection conn;	
/**
 * Query timeout in seconds for every statement created here, including those in the inner sequence
 * classes.
 */
private static int iTimeout = 120;

/**
 * Must be prepared before getRedirectDistribution is called. Its parameter is overwritten on every
 * call.
 */
PreparedStatement retrieveRedirectDistribution;

/**
 * Returns 0 when no row matches distributionId.
 */
public int getRedirectDistribution(int distributionId) throws KernelDatabaseException
{
	ResultSet rs = null;
	int distId = 0;
	
	try
	{
		retrieveRedirectDistribution.setInt(1, distributionId);
		rs = retrieveRedirectDistribution.executeQuery();
		if (rs.next())
		{
			distId = rs.getInt(1);
		}
	}
	catch (SQLException e)
	{
		setErrored(true);
		throw new KernelDatabaseException(2940,
			"getRedirectDistribution(): unable to retrieve redirect distribution", e);		
	}
	finally
	{
		try
		{
			if (rs != null)
				rs.close();
		}
		catch (SQLException e)
		{
			;		// Ignore exception
		}
	}
	
	return distId;
}				

PreparedStatement retrieveRedirectInfo;
/**
 * Returns null rather than an empty array when nothing matches.
 */
public RedirectInfo[] getRedirectInfo(int distributionId, int groupId) throws KernelDatabaseException 
{
	ResultSet rs = null;
	Vector redirectInfo = new Vector();
	
	try
	{
		// Extract all redirect info
		retrieveRedirectInfo.setInt(1, distributionId);	
		retrieveRedirectInfo.setInt(2, groupId);
		rs = retrieveRedirectInfo.executeQuery();
		while (rs.next())
		{
			int id = rs.getInt(1);
			int did = rs.getInt(2);
			int gid = rs.getInt(3);
			String name = rs.getString(4);
			String url = rs.getString(5);
			long clicks = rs.getLong(6);
			String ctype = rs.getString(7);
			redirectInfo.addElement(new RedirectInfo(id, did, gid, name, url, clicks, ctype));
		}
	}
	catch (SQLException e)
	{	
		setErrored(true);
		throw new KernelDatabaseException(2940,
			"getRedirectCounts(): unable to retrieve redirects", e);
	}
	finally
	{
		try
		{
			if (rs != null)
				rs.close();	
		}
		catch (SQLException e)
		{
			;	// Ignore exception
		}
	}
	
	if (redirectInfo.size() == 0)
		return null;
	else
	{
		RedirectInfo[] redirects = new RedirectInfo[redirectInfo.size()];
		redirectInfo.copyInto(redirects);
		return redirects;
	}

}			

/**
 * Must be prepared before saveRedirect is called. Parameters bind positionally as id,
 * distribution, group, name, URL, type.
 */
PreparedStatement saveRedirect;
public int saveRedirect(int distributionId, int groupId, String name, String redirectURL, String redirectType) throws KernelDatabaseException
{
	int redirectId = 0; 
	
	try
	{
		// A fresh sequence is built on every call, so it always reads NEXTVAL here and returns
		// NEXTVAL + 1.
		RedirectIdSequence idSequence = new RedirectIdSequence(conn);
		redirectId = idSequence.nextVal();
		
		saveRedirect.setInt(1, redirectId);
		saveRedirect.setInt(2, distributionId);
		saveRedirect.setInt(3, groupId);
		JDBCUtils.setString(saveRedirect, 4, name);
		JDBCUtils.setString(saveRedirect, 5, redirectURL);
		JDBCUtils.setString(saveRedirect, 6, redirectType);
		saveRedirect.executeUpdate();
	}
	catch (SQLException e)
	{	
		setErrored(true);
		throw new KernelDatabaseException(2960,
			"saveRedirect(): unable to save redirect for distribution " +distributionId, e);
	}
	
	return redirectId;
	
}

/**
 * Both IO and SQL failures are reported under code 2950, with different messages.
 */
public int updateDistributionContent(int distributionId, Content distContent) 
	throws KernelDatabaseException
{
	int rows = 0;
	
	try
	{
		rows = storeBLOB("DISTRIBUTION", "D_ID", "D_CONTENT", distributionId, distContent);
	}
	catch (IOException e)
	{	
		setErrored(true);
		throw new KernelDatabaseException(
			2950, 
			"updateDistributionContent(): IO exception updated distribution "+distributionId+" content",
			e);
	}
	catch (SQLException e)
	{	
		setErrored(true);
		throw new KernelDatabaseException(
			2950, 
			"updateDistributionContent(): unable to update distribution "+distributionId+" content",
			e);
	}
	
	return rows;
}
PreparedStatement incrementClickthru;
/**
 * Returns the number of rows updated, which is 0 when no redirect has this id.
 */
public int incrementClickthru(int redirectId) throws KernelDatabaseException
{
	int rows = 0;

	try
	{
		incrementClickthru.setInt(1, redirectId);
		rows = incrementClickthru.executeUpdate();
	}
	catch (SQLException e)
	{	
		setErrored(true);
		throw new KernelDatabaseException(
			2970, 
			"updateClickthru(): unable to update redirect "+redirectId, e);
	}
		
	return rows;
}

public int moveDistributionToArchive(int distributionId, 
		long archiveDate, long numTotal, long numErrors) throws KernelDatabaseException
{
	Statement stmt = null;
	int rows = 0;

	try
	{
		stmt = conn.createStatement();
		stmt.setQueryTimeout(iTimeout);
		StringBuffer archiveQuery = new StringBuffer();
		// The INSERT names no target columns, so the SELECT list must follow
		// DISTRIBUTION_ARCHIVE's column order exactly. That includes SYSDATE, then archiveDate,
		// then the two counts.
		archiveQuery.append("INSERT INTO DISTRIBUTION_ARCHIVE (");
		archiveQuery.append("SELECT D_ID,D_NAME,D_DSID,D_START,D_END,D_FLAGS,");
		archiveQuery.append("D_TOTAL_CNT,D_ADDR_ERROR_CNT,D_CONTENT_ERROR_CNT,");
		archiveQuery.append("D_QUEUED_CNT,D_SENT_CNT,D_DELIVERY_TYPE, ");
		archiveQuery.append("D_UID,D_GID,D_PRIORITY,D_BUILD_STATE,D_LAST_QUEUED_ID,");
		archiveQuery.append("D_CONTENT,D_QUERY, D_PARENT, D_SUBJECT,");
		archiveQuery.append("D_INCLUDE_HDR,D_INCLUDE_FTR,D_REPLY_TO,D_PERSONAL_NAME,");
		archiveQuery.append("SYSDATE,");
		// Only int and long values are appended into the SQL text, so none of them needs quoting.
		archiveQuery.append(archiveDate);
		archiveQuery.append(",D_CATEGORY,D_DFLT_LIST,");
		archiveQuery.append(numTotal);
		archiveQuery.append(",");
		archiveQuery.append(numErrors);
		archiveQuery.append(" FROM DISTRIBUTION WHERE D_ID=");
		archiveQuery.append(distributionId);
		archiveQuery.append(")");
  
		rows = stmt.executeUpdate(archiveQuery.toString());
	
	}
	catch (SQLException e)
	{	
		setErrored(true);
		throw new KernelDatabaseException(
			2867, 
			"moveDistributionToArchive(): unable to archive distribution "+distributionId, e);
	}
	finally
	{
		try
		{
			if (stmt != null)
				stmt.close();
		}
		catch (SQLException e)
		{
			 ;	// Ignore exception
		}
	}
	
	return rows;
}

public int moveRedirectToArchive(int distributionId, int redirectId, long archiveDate) 
	throws KernelDatabaseException
{
	Statement stmt = null;
	int rows = 0;
	
	try
	{
		stmt = conn.createStatement();	
		stmt.setQueryTimeout(iTimeout);
		StringBuffer redirectArchiveQuery = new StringBuffer();
		redirectArchiveQuery.append("INSERT INTO REDIRECT_ARCHIVE (");
		// Positional as well: the REDIRECT_ARCHIVE columns end with the archive date after
		// RD_CTYPE.
		redirectArchiveQuery.append("SELECT RD_ID,RD_DID,RD_GID,RD_NAME,RD_URL,RD_CLICKS,RD_CTYPE,");
		redirectArchiveQuery.append(archiveDate);
		redirectArchiveQuery.append(" FROM REDIRECT ");
		redirectArchiveQuery.append("WHERE RD_ID=");
		redirectArchiveQuery.append(redirectId);
		redirectArchiveQuery.append(" AND RD_DID=");
		redirectArchiveQuery.append(distributionId);
		redirectArchiveQuery.append(")");
		
		// Returns 0 when the redirect does not belong to distributionId.
		rows = stmt.executeUpdate(redirectArchiveQuery.toString());

	}
	catch (SQLException e)
	{	
		setErrored(true);
		throw new KernelDatabaseException(
			2867, 
			"moveRedirectToArchive(): unable to archive redirect "+distributionId+"/"+redirectId, e);
	}
	finally
	{
		try
		{
			if (stmt != null)
				stmt.close();
		}
		catch (SQLException e)
		{
			 ;	// Ignore exception
		}
	}
	
	return rows;
}

/**
 * The three deletes run in order on one statement. If a later one fails, the earlier deletes have
 * already executed by the time the exception is thrown.
 */
public int purgeArchives(int distributionId) throws KernelDatabaseException
{
	Statement stmt = null;
	int rDelete = 0;
	
	try
	{
		stmt = conn.createStatement();	
		stmt.setQueryTimeout(iTimeout);
		rDelete = stmt.executeUpdate("DELETE FROM DISTRIBUTION_ARCHIVE WHERE DA_ID="+distributionId);
		stmt.executeUpdate("DELETE FROM REDIRECT_ARCHIVE WHERE RDA_DID="+distributionId);
		stmt.executeUpdate("DELETE FROM SUBSCRIPTION_ARCHIVE WHERE SA_DID="+distributionId);
	}
	catch (SQLException e)
	{	
		setErrored(true);
		throw new KernelDatabaseException(
			2869,
			"purgeArchives(): unable to purge distribution "+distributionId, e);
	}
	finally
	{
		try
		{
			if (stmt != null)
				stmt.close();
		}
		catch (SQLException e)
		{
			 ;	// Ignore exception
		}
	}
	
	// Counts only the DISTRIBUTION_ARCHIVE rows. The redirect and subscription deletes are not
	// included.
	return rDelete;
}

/**
 * Returns null rather than an empty array when the owner has no categories.
 */
public DistributionCategory[] getDistributionCategories(int ownerId) throws KernelDatabaseException
{
	Statement stmt = null;
	ResultSet rs = null;
	Vector<DistributionCategory> categories = new Vector<DistributionCategory>();
	
	try
	{
		stmt = conn.createStatement();	
		stmt.setQueryTimeout(iTimeout);
		rs = stmt.executeQuery("SELECT DC_ID,DC_NAME FROM DISTRIBUTION_CATEGORY WHERE DC_GID="+ownerId);
		while (rs.next())
		{
			categories.addElement(new DistributionCategory(rs.getInt(1), rs.getString(2)));
		}
	}
	catch (SQLException e)
	{
		setErrored(true);
		throw new KernelDatabaseException(
			2993,
			"getDistributionCategories(): unable to retrieve distribution categories",		
			e);
	}
	finally
	{
		try
		{
			// Closing the Statement also closes its ResultSet under JDBC, so rs is not closed
			// separately.
			if (stmt != null)
				stmt.close();
		}
		catch (SQLException e)
		{
			 ;	// Ignore exception
		}
	}
	
	if (categories.size() == 0)
	{
		return null;
	}
	else
	{
		DistributionCategory[] distributionCategories = new DistributionCategory[categories.size()];
		categories.copyInto(distributionCategories);
		return distributionCategories;
	}
}

/**
 * Matching on both owner and id means a category of another owner yields null.
 */
public DistributionCategory getDistributionCategory(int ownerId, int categoryId) throws KernelDatabaseException {
    Statement stmt = null;
    ResultSet rs = null;
    DistributionCategory distCategory = null;
    
    try {
        stmt = conn.createStatement();
        stmt.setQueryTimeout(iTimeout);
        rs = stmt.executeQuery("SELECT DC_ID,DC_NAME FROM DISTRIBUTION_CATEGORY WHERE DC_GID="
                        + ownerId + " AND DC_ID=" + categoryId);
        if (rs.next()) {
            distCategory = new DistributionCategory(rs.getInt(1), rs.getString(2));
        }
    } catch (SQLException e) {
        setErrored(true);
        throw new KernelDatabaseException(
                2993,
                "getDistributionCategory(): unable to retrieve distribution category",
                e);
    } finally {
        try {
            if (stmt != null)
                stmt.close();
        } catch (SQLException e) {
            ; // Ignore exception
        }
    }
    
    return distCategory;
}

public DistributionCategory saveDistributionCategory(int ownerId, String name) 
	throws KernelDatabaseException
{
	PreparedStatement ps = null;
	DistributionCategory distributionCategory = null;
	
	try
	{
        // As in saveRedirect, a new generator per call means the id is NEXTVAL + 1.
        CategoryIdSequence idGenerator = new CategoryIdSequence(conn);
		int categoryId = idGenerator.nextCategoryIdNumber();
		
		// VALUES names no columns, so the bind order of id, owner, name must match the table's
		// column order.
		ps = conn.prepareStatement("INSERT INTO DISTRIBUTION_CATEGORY VALUES (?,?,?)");	
		ps.setQueryTimeout(iTimeout);
		ps.setInt(1, categoryId);
		ps.setInt(2, ownerId);
		JDBCUtils.setString(ps, 3, name);
		ps.executeUpdate();
		distributionCategory = new DistributionCategory(categoryId, name);
	}
	catch (SQLException e)
	{
		setErrored(true);		
		throw new KernelDatabaseException(
			2990,
			"saveDistributionCategory(): unable to save distribution category",
			e);
	}
	finally
	{
		try
		{
			if (ps != null)
				ps.close();			
		}
		catch (SQLException e)
		{
			 ;	// Ignore exception
		}
	}
	
	return distributionCategory;
}

public int updateDistributionCategory(int ownerId, int categoryId, String name) 
	throws KernelDatabaseException
{
	PreparedStatement ps = null;
	int rows = 0;
	
	try
	{
		// Both id and owner must match, so a category of another owner is left unchanged and 0 is
		// returned.
		ps = conn.prepareStatement("UPDATE DISTRIBUTION_CATEGORY SET DC_NAME=? " +
			"WHERE DC_ID=? AND DC_GID=?");
		ps.setQueryTimeout(iTimeout);
		JDBCUtils.setString(ps, 1, name);
		ps.setInt(2, categoryId);
		ps.setInt(3, ownerId);
		rows = ps.executeUpdate();
	}
	catch (SQLException e)
	{
		setErrored(true);
		throw new KernelDatabaseException(
			2992,
			"updateDistributionCategory(): unable to update distribution category",
			e);
	}
	finally
	{
		try
		{
			if (ps != null)
				ps.close();
		}
		catch (SQLException e)
		{
			;	// Ignore exception
		}
	}

	return rows;
}

}
