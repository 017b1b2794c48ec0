/*
 * Looks up display text by numeric id in a properties bundle held in one shared static table,
 * falling back to the caller's text when the id is absent. resStr returns the chosen text
 * unchanged. resTKNStr also replaces each two-character %n token from a map. Both load the bundle
 * on first use from a fixed base path.
 */
package com.ralnoro.analytics.crm.emailaccucast.I18NResource;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Language resource that implements a simple property file, with tokenised language handling
 */
public class LangResCtrl {

   private static Properties langLKUP = null;

   public static void main(String[] args){

      HashMap mapJumble = new HashMap();

      mapJumble.put("%1", "[PARM1]");
      mapJumble.put("%2", "[PARM2]");
      mapJumble.put("%3", "[PARM3]");
      mapJumble.put("%4", "[PARM4]");
      mapJumble.put("%5", "[PARM5]");

   }

   public static void init(String defBundle){

      try {

         Locale locale = Locale.getDefault();
         // The base, the default locale and .properties are joined, so base LangBundle under
         // locale en_GB reads LangBundle_en_GB.properties relative to the working directory.
         String resBundle = "" + defBundle + "_" + locale+".properties";
         // The table exists before the file is opened, so a missing bundle leaves it empty but
         // non-null. Lookups then fall back and never call init again.
         langLKUP = new Properties();
         try (FileInputStream resStream = new FileInputStream(resBundle)) {
            langLKUP.load(resStream);
         }

      } catch (Exception e) {
         System.out.println (e.getMessage());
      }

   }

   public static String resTKNStr(long lidx, String sTextToChange, Map mapParamList) {

   String tmpTrans;

   if (langLKUP == null){
      init("./SAS_JAVA_Resources/LangBundle");
   }

   if (langLKUP.getProperty(Long.toString(lidx)) != null){
      tmpTrans = langLKUP.getProperty(Long.toString(lidx));
   } else {
      tmpTrans = sTextToChange;
   }

   // Replace each two-character %n token with its value from the map, or #UNK# if unknown
   int iScanFrom = 0;
   // With %1 mapped to X, "Hi %1, %9 done" becomes "Hi X, #UNK# done". A lone % at the end is a
   // one-character token and also becomes #UNK#.
   while (tmpTrans.indexOf("%", iScanFrom) > -1) {
      // The loop ends when no % remains after the last replaced value.
      int iParamStart = tmpTrans.indexOf("%", iScanFrom);
      int iParamEnd;
      if (tmpTrans.indexOf("%") == -1){iParamEnd = tmpTrans.length();} else {iParamEnd = Math.min(iParamStart+2, tmpTrans.length());}
      tmpTrans.substring(iParamStart, iParamEnd);

      String sUpTo;
      if (iParamStart > 0) {sUpTo = tmpTrans.substring(0,iParamStart);} else {sUpTo = "";}
      String sFromEnd;
      if (iParamEnd < tmpTrans.length()){sFromEnd = tmpTrans.substring(iParamEnd);} else {sFromEnd = "";}
      // A known token is replaced by its map value. An unknown token becomes #UNK#.
      if (mapParamList.get(tmpTrans.substring(iParamStart,iParamEnd)) != null) {
         tmpTrans = sUpTo + mapParamList.get(tmpTrans.substring(iParamStart,iParamEnd)) + sFromEnd;
      } else {
         tmpTrans = sUpTo + "#UNK#" +sFromEnd;
      }
      // Scanning resumes right after the inserted value, so a % inside a substituted value is not
      // replaced.
      iScanFrom = tmpTrans.length() - sFromEnd.length();

   }

   return tmpTrans;

   }

   public static String resStr(long lidx, String sTextToChange) {

      String tmpTrans;

      if (langLKUP == null){
         init("./SAS_JAVA_Resources/LangBundle");
      }
      if (langLKUP.getProperty(Long.toString(lidx)) != null){
         tmpTrans = langLKUP.getProperty(Long.toString(lidx));
      } else {
         tmpTrans = sTextToChange;
      }

      return tmpTrans;
   }

}
