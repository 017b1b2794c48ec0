/*
 * Turns a java.util.Date into a SQL date or date-time literal chosen by the sDBLocale code. ORA_EN
 * and ORA_US produce TO_DATE calls with day-first or month-first patterns. SAS_EN produces a
 * quoted ddMMMyyyy value with a d or dt suffix. SQS_EN produces a quoted year-first string.
 * Callers set the code first; any other code yields an empty string.
 */
package com.ralnoro.analytics.crm.emailaccucast.I18NResource;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SQLLocales {

   String sDBLocale;

   /**
    * Prints both literal forms of the current time for four codes, as a manual check.
    */
   static void main(String[] args){

      java.util.Date dDate = new java.util.Date();
      SQLLocales tstLocales = new SQLLocales();

      tstLocales.setDBLocale("ORA_EN");
      System.out.println(tstLocales.getDBLocale() + "   Date : "+tstLocales.getSQLDate(dDate) + "   Date Time : "+tstLocales.getSQLDateTime(dDate)+")");
      tstLocales.setDBLocale("ORA_US");
      System.out.println(tstLocales.getDBLocale() + "   Date : "+tstLocales.getSQLDate(dDate) + "   Date Time : "+tstLocales.getSQLDateTime(dDate)+")");
      tstLocales.setDBLocale("SAS_EN");
      System.out.println(tstLocales.getDBLocale() + "   Date : "+tstLocales.getSQLDate(dDate) + "   Date Time : "+tstLocales.getSQLDateTime(dDate)+")");
      tstLocales.setDBLocale("SQL_EN");
      System.out.println(tstLocales.getDBLocale() + "   Date : "+tstLocales.getSQLDate(dDate) + "   Date Time : "+tstLocales.getSQLDateTime(dDate)+")");

   }

   public String getDBLocale(){
      return sDBLocale;
   }

   public void setDBLocale(String newDBLocale){
      sDBLocale = newDBLocale;
   }

   public String getSQLDate(Date ourDateArg){

      String sRetFrmt = "";
      DateFormat adjFormat;

      // The codes are distinct, so at most one if applies. A null code or null date throws inside
      // the try and is swallowed, leaving the empty string.
      try {

         if (sDBLocale.equals("ORA_EN")) {
            adjFormat = new SimpleDateFormat("dd-MM-yyyy");
            sRetFrmt =  " TO_DATE ('"+adjFormat.format(ourDateArg)+"','DD-MM-YYYY') ";
         }
         if (sDBLocale.equals("ORA_US")) {
            adjFormat = new SimpleDateFormat("MM-dd-yyyy");
            sRetFrmt = " TO_DATE ('"+adjFormat.format(ourDateArg)+"','MM-DD-YYYY') ";
         }
         if (sDBLocale.equals("SAS_EN")) {
            // MMM is formatted in the JVM's default locale, so the month abbreviation follows that
            // locale.
            adjFormat = new SimpleDateFormat("ddMMMyyyy");
            sRetFrmt = " '"+adjFormat.format(ourDateArg)+"'d ";
         }
         if (sDBLocale.equals("SQS_EN")) {
            adjFormat = new SimpleDateFormat("yyyy/MM/dd");
            sRetFrmt = " '"+adjFormat.format(ourDateArg)+"'";
         }

      } catch (Exception e) {

      }

      return sRetFrmt;

   }

   public String getSQLDateTime(Date ourDateArg){

      String sRetFrmt = "";
      SimpleDateFormat adjFormat;

      try {

         if (sDBLocale.equals("ORA_EN")) {
            // Date-time literals keep only hours and minutes, dropping seconds and milliseconds.
            // ORA_EN therefore yields TO_DATE ('dd-MM-yyyy HH:mm','DD-MM-YYYY HH24:MI') with the
            // fields filled in.
            adjFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            sRetFrmt =  " TO_DATE ('"+adjFormat.format(ourDateArg)+"','DD-MM-YYYY HH24:MI') ";
         }
         if (sDBLocale.equals("ORA_US")) {
            adjFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm");
            sRetFrmt = " TO_DATE ('"+adjFormat.format(ourDateArg)+"','MM-DD-YYYY HH24:MI') ";
         }
         if (sDBLocale.equals("SAS_EN")) {
            adjFormat = new SimpleDateFormat("ddMMMyyyy HH:mm");
            sRetFrmt = " '"+adjFormat.format(ourDateArg)+"'dt ";
         }
         if (sDBLocale.equals("SQS_EN")) {
            adjFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            sRetFrmt = " '"+adjFormat.format(ourDateArg)+"'";
         }

      } catch (Exception e) {

      }

      return sRetFrmt;

   }

}
