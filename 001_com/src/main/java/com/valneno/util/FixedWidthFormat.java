/*
 * Lays out rows of strings as fixed-width columns, each padded or cut to its own width and aligned
 * left or right, with spaces or HTML non-breaking spaces as padding. getInstance measures a Vector
 * of String arrays to pick the widths, and format then turns one row into a single line.
 */
package com.valneno.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * provides formatting for fixed-width columns
 */

public class FixedWidthFormat {

   public static final int ALIGN_LEFT = 0;
   public static final int ALIGN_RIGHT = 1;

   boolean ellipse = false;
   boolean html = false;

   int [] maxlen;   //max length of each field
   int [] align;    //alignment for each field

   public FixedWidthFormat(int [] maxlen, int [] align,
                           boolean ellipse, boolean html) throws Exception  {

      this.maxlen = maxlen;
      this.align = align;

      this.ellipse = ellipse;
      this.html = html;

      //sanity check
      if (this.maxlen != null && align != null &&
            this.maxlen.length != align.length)
         throw new Exception("Length of maxLength and align arrays do not match!");

   }

   /**
    * Column i uses maxlen[i] and align[i], so vals may not be longer than those arrays.
    */
   public String format(String[] vals) {

      StringBuffer ret = new StringBuffer();

      for (int i=0; i<vals.length; i++)
        ret.append(formatString(vals[i], maxlen[i], align[i]));

      return ret.toString();
   }

   /**
    * Widths are the longest value in each column over all rows plus 2, e.g. a longest value of 7
    * characters gives 9; the first row sets the column count.
    */
   public static FixedWidthFormat getInstance(Vector data, int [] align,
                                              boolean ellipse, boolean html)
                                         throws Exception {
      //get max lengths
      String [] firstRow = (String[])data.firstElement();
      FixedWidthFormat ret = null;
      int [] maxLengths = new int [firstRow.length];
      Enumeration e;
      String [] curRow;
      int i;

      e = data.elements();
      while (e.hasMoreElements()) {
         curRow = (String[])e.nextElement();
         for (i=0; i<curRow.length; i++)
            maxLengths[i] = Math.max(maxLengths[i], curRow[i].length());
      }

      for (i=0; i<maxLengths.length; i++)
         maxLengths[i] += 2;

      ret = new FixedWidthFormat(maxLengths, align, ellipse, html);
      return ret;
   }

   /**
    * Longer text is cut to maxLen, ending in two dots when ellipse is set; shorter text gets
    * maxLen minus its length padding units, each &nbsp; standing for one column.
    */
   private String formatString(String data, int maxLen, int align) {

      int len = data.length();

      if (len > maxLen) {
         if (ellipse)
           return data.substring(0, maxLen - 2) + "..";
         else
           return data.substring(0, maxLen);
      }

      String space = "";

      for (int i=0; i<(maxLen - len); i++)
         if (html)
           space += "&nbsp;";
         else
           space += " ";

      if (align == ALIGN_RIGHT)
         return space + data;
      return data + space;
   }
}
