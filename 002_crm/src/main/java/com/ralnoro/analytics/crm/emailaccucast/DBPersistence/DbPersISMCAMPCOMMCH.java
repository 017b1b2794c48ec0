/*
 * Saves one campaign communication history row as an upsert. save selects the row matching
 * campaign code, communication code, the client key column named in the requested data source's
 * configuration, and the communication date. If a row comes back it updates only the status;
 * otherwise it inserts a new row. Text values pass through sqlText, dates through the session's
 * SQLLocales. The statement and result set are held in fields for one call and closed, with the
 * connection, in finally.
 */
package com.ralnoro.analytics.crm.emailaccucast.DBPersistence;

import com.ralnoro.analytics.crm.emailaccucast.appui.SessionParms;
import com.ralnoro.analytics.crm.emailaccucast.businessobj.EmailISMCAMPCOMMCH;
import com.ralnoro.analytics.crm.emailaccucast.services.DbConnStatementFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Concrete class for the persistence of the EmailISMCAMPCOMMCH bean
 */

public class DbPersISMCAMPCOMMCH {
   
   /**
    * Statement within our class
    */
   private Statement stmt;
   /**
    * Result Set, in case we need it
    */
   private ResultSet rs;
   /**
    * The Global Session Parms object
    */
   private SessionParms objParms;

   /**
    * Constructor for our Class
    * @param argParms is the global session parms object
    */
   public DbPersISMCAMPCOMMCH(SessionParms argParms) {
      
      this.objParms = argParms;
      
   }

   /**
    * Escapes a value for use inside a quoted SQL string literal
    */
   private static String sqlText(Object value) {
      // Each single quote is doubled so the value stays inside its literal, so it's becomes it''s.
      // String.valueOf turns a null value into the text null, which is then stored as that word.
      return String.valueOf(value).replace("'", "''");
   }

   /**
    * Our save method
    * @param objISMBean - The Bean to be persisted
    */
   public boolean save(EmailISMCAMPCOMMCH objISMBean) {

               
      // flRecordFound picks the update or insert branch. Any SQLException raised inside this block
      // ends in the catch and returns false.
      try {boolean flRecordFound;                                      
                  
            
         DbConnStatementFactory dbConnStmt = new DbConnStatementFactory(objParms);
         this.stmt = dbConnStmt.dbConnect();

         // The client number is appended unquoted, so it must render as a numeric SQL value. The
         // date literal keeps only hours and minutes, so matching is at that precision.
         String locateHistorySQL =  "select "+ this.objParms.getDSConfig(this.objParms.getReqDSID()).getSASCMCHFK()+" from " +
                                dbConnStmt.getDBConnSchema()+ "ismcampcommch where " +
                                "CampCode = '" + sqlText(objISMBean.getCampCode()) + "' and "  +
                                "CommCode = '" + sqlText(objISMBean.getCommCode()) + "' and "  +
                                this.objParms.getDSConfig(this.objParms.getReqDSID()).getSASCMCHFK()+" = " + objISMBean.getClientNum() +" and "  +
                                "COMMDATE  = " + this.objParms.getSQLLocales().getSQLDateTime(objISMBean.getCommDate()) ;                                                                                                                                                                                   
         this.objParms.updateLog("... SQL : " + locateHistorySQL);    
         this.rs = this.stmt.executeQuery(locateHistorySQL);
         // Only whether a first row exists matters; the selected column is never read.
         if (this.rs.next()) {flRecordFound = true;} else {flRecordFound = false;}

           
         if (flRecordFound) {
            
            // The update uses the same four-part key as the lookup, so it hits the row just found
            // and leaves ExportDate untouched.
            String adjSql =  "update " + dbConnStmt.getDBConnSchema() + "ismcampcommch set CommStatus = '" + sqlText(objISMBean.getCommStatus()) + "'  where " + 
                             "CampCode = '"+sqlText(objISMBean.getCampCode())+"' and "+
                             "CommCode = '"+sqlText(objISMBean.getCommCode())+"' and "+
                             this.objParms.getDSConfig(this.objParms.getReqDSID()).getSASCMCHFK()+" = "+objISMBean.getClientNum()+"  and COMMDATE = " + this.objParms.getSQLLocales().getSQLDateTime(objISMBean.getCommDate());                                                                                                                                                                                                 
            this.objParms.updateLog("... SQL : " + adjSql);                                        
            this.stmt.executeUpdate(adjSql);

         } else {

            // A new row gets a SQL null ExportDate, with the four key values and status taken from
            // the bean.
            String adjSql =  "insert into " + dbConnStmt.getDBConnSchema() + "ismcampcommch (CampCode, Commcode, "+
                             this.objParms.getDSConfig(this.objParms.getReqDSID()).getSASCMCHFK()+", CommDate, ExportDate, CommStatus) values ("+
                             "'"+sqlText(objISMBean.getCampCode()) + "', "+
                             "'"+sqlText(objISMBean.getCommCode()) + "', "+
                             objISMBean.getClientNum() + ", "+
                             this.objParms.getSQLLocales().getSQLDateTime(objISMBean.getCommDate()) + ", "+
                              " null , "+
                             "'"+sqlText(objISMBean.getCommStatus())+"')";
            
                               
            this.objParms.updateLog("... SQL : " + adjSql);                                        
            this.stmt.executeUpdate(adjSql);

         }
         return true;
         
      } catch(SQLException e) {
         // Errors go to standard output, not to the session log that receives the SQL text.
         System.out.println(e);
         return false;
      } finally {
         try {
            if (this.rs != null) {
               this.rs.close();
               this.rs = null;
            }
         } catch(SQLException e) {
            System.out.println(e);
         }
         // Separate try blocks let the statement and connection close even if closing the result
         // set fails.
         try {
            if (this.stmt != null) {
               // The connection is fetched before the statement closes, since getConnection may
               // throw on a closed Statement.
               Connection conn = this.stmt.getConnection();
               this.stmt.close();
               this.stmt = null;
               conn.close();
            }
         } catch(SQLException e) {
            System.out.println(e);
         }
      }
   }

}
