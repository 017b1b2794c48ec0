package com.ralnoro.analytics.crm.emailaccucast.DBPersistence;

import com.ralnoro.analytics.crm.emailaccucast.appui.SessionParms;
import com.ralnoro.analytics.crm.emailaccucast.businessobj.EmailISMRESPONSES;
import com.ralnoro.analytics.crm.emailaccucast.services.DbConnStatementFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

/**
 * Concrete class for the persistence of the EmailISMRESPONSES bean
 */

public class DbPersISMRESPONSES {

   /**
    * A Statement object for our SQL
    */
   private Statement stmt;
   /**
    * A result set in case we need to capture data from the DB
    */
   private ResultSet rs;
   /**
    * The SessionParms Object
    */
   private SessionParms objParms;

   /**
    * Constructor for our class
    * @param argParms is our SessionParms Object
    */
   public DbPersISMRESPONSES(SessionParms argParms) {

      this.objParms = argParms;

   }

   /**
    * Escapes a value for use inside a quoted SQL string literal
    */
   private static String sqlText(Object value) {
      // Doubling each single quote keeps the value inside one quoted SQL literal. A null value
      // becomes the text null.
      return String.valueOf(value).replace("'", "''");
   }

   /**
    * Our Save Method
    * @param objISMBean is our Bean to be persisted
    */
   public boolean save(EmailISMRESPONSES objISMBean) {

         //Since all we are doing is writing records to ISMRESPONSES
         //then we always go straight to the Insert

         DbConnStatementFactory dbConnStmt = new DbConnStatementFactory(objParms);
         // The connection is made outside the try, so only SQLExceptions from the insert and the
         // closing are caught. An insert failure is printed and turned into false.
         this.stmt = dbConnStmt.dbConnect();

         // Always an insert, so every call adds a response row, even for a repeated key. RespDate
         // is the time of this call and CommDate comes from the bean. Both are formatted by the
         // configured SQL locale. The client key column name comes from the data source
         // configuration.
         String sql =  "insert into " + dbConnStmt.getDBConnSchema() + "ismresponses (CampCode, Commcode, CommDate, "+
                       this.objParms.getDSConfig(this.objParms.getReqDSID()).getSASCMRespFK() + ", RespDate, RespCode) values ("+
                       "'" + sqlText(objISMBean.getCampCode()) + "', "+
                       "'" + sqlText(objISMBean.getCommCode()) + "' , "+
                       this.objParms.getSQLLocales().getSQLDateTime(objISMBean.getCommDate()) + " , "+
                       objISMBean.getClientNum() + " , "+
                       this.objParms.getSQLLocales().getSQLDateTime(new Date()) + " , "+
                       "'" + sqlText(objISMBean.getRespCode()) + "')";

         this.objParms.updateLog("... SQL : " + sql);
         try {
            stmt.executeUpdate(sql);
            return true;
         } catch(SQLException e) {
            System.out.println(e);
            return false;
         } finally {
            try {
               Connection conn = stmt.getConnection();
               stmt.close();
               conn.close();
            } catch(SQLException e) {
               System.out.println(e);
            }
         }

   }

}
