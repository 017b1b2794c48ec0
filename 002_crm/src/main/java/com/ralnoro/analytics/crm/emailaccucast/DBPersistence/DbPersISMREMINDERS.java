/*
 * Adds one reminder row. save reads the highest reminderid and uses one more than it as the new
 * id. It then inserts the bean's owner, creator, creation time, task name, both messages and task
 * id. In debug mode it also logs a translated notice through LangResCtrl, filling the reused
 * mapArgs field. It returns false when the max query gives no row or an SQLException is caught;
 * the statement and its connection are closed in finally either way.
 */
package com.ralnoro.analytics.crm.emailaccucast.DBPersistence;

import com.ralnoro.analytics.crm.emailaccucast.I18NResource.LangResCtrl;
import com.ralnoro.analytics.crm.emailaccucast.appui.SessionParms;
import com.ralnoro.analytics.crm.emailaccucast.businessobj.EmailISMREMINDERS;
import com.ralnoro.analytics.crm.emailaccucast.services.DbConnStatementFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

/**
 * Concrete class for the persistence of the EmailISMREMINDERS bean
 */
public class DbPersISMREMINDERS {

   /**
    * Result set, in case we need it
    */
   private ResultSet rs;
   /**
    * Generic Statement object
    */
   private Statement stmt;
   /**
    * Our HashMap
    */
   private HashMap mapArgs = new HashMap();
   /**
    * The SessionParms Object
    */
   private SessionParms objParms;

   /**
    * Constructor for our class
    * @param argParms is our SessionParms object
    */
   public DbPersISMREMINDERS(SessionParms argParms) {

      this.objParms = argParms;

   }

   /**
    * Escapes a value for use inside a quoted SQL string literal
    */
   private static String sqlText(Object value) {
      return String.valueOf(value).replace("'", "''");
   }

   /**
    * The save method for the EmailISMREMINDERS bean
    * @param objISMBean is the Bean to be persisted
    */
   public boolean save(EmailISMREMINDERS objISMBean) {

      try {

         DbConnStatementFactory dbConnStmt = new DbConnStatementFactory(objParms);
         this.stmt = dbConnStmt.dbConnect();

         String sSQLGetNextReminderNo =
                 "select max(reminderid) as MAXID from " + dbConnStmt.getDBConnSchema() + "ismreminders";

         this.objParms.updateLog("... SQL : " + sSQLGetNextReminderNo);
         ResultSet rsMaxRem = this.stmt.executeQuery(sSQLGetNextReminderNo);

         int iRemID;
         if (rsMaxRem.next()) {
            // On an empty table max yields one NULL row, which getInt reads as 0, so the first
            // reminder gets id 1. With ids up to 41, the next is 42.
            iRemID = rsMaxRem.getInt(1);
            iRemID++;

            rsMaxRem.close();
            rsMaxRem = null;

         } else {return false;}

         // createTime and taskID are appended unquoted, so they must render as numeric SQL values;
         // the text fields are escaped by sqlText.
         String adjSql = "insert into " + dbConnStmt.getDBConnSchema() +
                         "ismreminders (owner, creator, reminderid, createtime, taskname, shortmessage, longmessage, taskid) values ("+
                         "'" + sqlText(objISMBean.getOwner()) + "', "+
                         "'" + sqlText(objISMBean.getCreator()) + "', "+
                         iRemID + ","+
                         objISMBean.getCreateTime() + ", "+
                         "'" + sqlText(objISMBean.getTaskName()) + "', "+
                         "'" + sqlText(objISMBean.getShortMessage()) + "', "+
                         "'" + sqlText(objISMBean.getLongMessage()) + "', "+
                         objISMBean.getTaskID() +")";
         this.objParms.updateLog("... SQL : " + adjSql);
         this.stmt.execute(adjSql);

         if (this.objParms.getDebugMode()){
            // The map persists across calls, so it is cleared before %1 and %2 are set. The
            // fallback text already holds both values, so the tokens only matter when the bundle
            // has an entry for id 101.
            mapArgs.clear();
            mapArgs.put("%1", objISMBean.getOwner());
            mapArgs.put("%2", objISMBean.getShortMessage());
            this.objParms.updateLog(LangResCtrl.resTKNStr(101, "Pushing CM Reminder To "+objISMBean.getOwner()+"... Reminder  : "+objISMBean.getShortMessage(), mapArgs));
         }

         return true;

      } catch(SQLException e) {
         System.out.println(e);

      } finally {
         if (this.stmt != null) {
            try {
               // The connection is taken before the statement closes so it can still be closed
               // afterwards. Closing the statement also closes the max-query result set when the
               // early false return skipped its close.
               Connection conn = this.stmt.getConnection();
               this.stmt.close();
               if (conn != null) {
                  conn.close();
               }
            } catch(SQLException e) {
               System.out.println(e);
            }
            this.stmt = null;
         }
      }
      // Reached only after a caught SQLException, because every other path returns inside the try.
      return false;
   }

}
