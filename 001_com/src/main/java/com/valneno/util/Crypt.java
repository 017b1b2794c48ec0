/*
 * Turns a string into a short text token and back. encode prefixes the length and a separator,
 * XORs the bytes with a Random stream seeded from a one-byte key built from the clock and a
 * counter, packs every 3 bytes into 4 characters from the 64-entry ENC table, and puts the key as
 * two hex digits plus a hyphen in front. decode reads that key, maps plus and slash back to hyphen
 * and underscore, unpacks through DEC, applies the same XOR and trims by the length prefix. DEC is
 * built from ENC once in the static block, and staticCtr is shared by all encode calls.
 */
package com.valneno.util;

import java.util.Random;

public class Crypt {

   private static long staticCtr = 0;

   private static final String SEPARATOR = "|";
   private static final String DELIMITER = "-";
   // reduces to nums and letters, and two symbols (hyphen, underline)
   private static char [] ENC = {
      'R','C','q','7','i','6','b','Y','c','X','N','-','r','Q','j','8',
      '9','t','5','v','4','a','G','S','F','T','3','A','l','_','2','1',
      's','w','O','g','y','V','D','k','u','h','H','x','e','f','o','m',
      'd','M','I','z','n','0','K','J','Z','U','B','p','P','W','E','L',
      };
   /**
    * Inverse of ENC, filled in the static block; bytes that are not in ENC map to 0.
    */
   private static int [] DEC = null;
   private static String hextbl = null;

   static {

      //set up the decoding table
      DEC = new int[256];
      for (int i=0; i<DEC.length; i++) {
         DEC[i] = 0;
      }

      for (int i=0; i<64; i++) {
         DEC[ENC[i]] = i;
      }

      // set up the hex table
      hextbl = "0123456789abcdef";

   }

   /**
    * Bytes above 127 arrive negative, so 256 is added before indexing DEC.
    */
   private static int getDec(int idx) {
      if (idx < 0) {
         idx += 256;
      }
      return DEC[idx];
   }

   private static int unsign(int b) {
      if (b < 0) {
         b += 256;
      }
      return b;
   }

   /**
    * The same seed yields the same Random stream, so calling this twice with one key restores the
    * input.
    */
   private static byte [] munge(byte [] bytes, byte key) {
      byte [] r = new byte[bytes.length];

      byte [] xor = new byte[bytes.length];
      Random rand = new Random(key);
      rand.nextBytes(xor);

      for (int i=0; i<bytes.length; i++) {
         r[i] = (byte)(bytes[i] ^ xor[i]);
      }

      return r;
   }

   public static String decode(String key) {
      String s = key;
      s = s.trim();

      // The two-character key must be followed by a hyphen or a slash at index 2, otherwise null
      // is returned.
      if (s.indexOf(DELIMITER) != 2 && s.indexOf("/") != 2) return null;

      String keyString = s.substring(0,2);
      s = s.substring(3);     // remove the delimiter

      // convert back from url safe
      s = searchAndReplace(s, "+", DELIMITER);
      s = searchAndReplace(s, "/", "_");

      byte key0 = getHex(keyString);
      int n;

      int len = s.length();
      byte [] coded = new byte[4];

      byte [] my_bytes = s.getBytes();

      // Rounds the length up to a multiple of 4, e.g. 10 to 12, giving 9 output bytes; missing
      // characters in the last group count as index 0.
      int newlen = s.length();
      if (s.length() % 4 != 0) {
         newlen = ((s.length() / 4) + 1 ) * 4;
      }

      byte [] orig = new byte[(newlen * 3) / 4];
      int l = 0;

      for (n=0; n<len; n+=4) {

         int last = n + 4 < len ? n + 4 : len;
         for (int i=0; i<4; i++) coded[i] = n + i < last ? my_bytes[n+i] : 0;

         l++;
         byte c1 = (byte)((getDec(coded[0]) << 2) | (getDec(coded[1]) >> 4));  //left justify with zero-fill
         orig[l - 1] = c1;

         // check for padding
         if (orig.length > l) {
            l++;
            byte c2 = (byte)(((getDec(coded[1]) << 4) & 240) | (getDec(coded[2]) >> 2));
            orig[l - 1] = c2;
         }

         if (orig.length > l) {
            l++;
            byte c3 = (byte)(((getDec(coded[2]) << 6) & 192) | getDec(coded[3]));
            orig[l - 1] = c3;
         }
      }

      byte [] unmunged = munge(orig, key0);
      String ret = new String(unmunged);

      dprint("decoded len = " + ret.length() + " --> " + ret);
      // Without a separator the raw text is returned. Otherwise the prefix trims the padding:
      // encoding abc packs the 5 bytes of 3|abc into 8 characters, and decode gets 6 bytes back
      // and keeps the 3 after the separator.
      if (ret.indexOf(SEPARATOR) == -1) return ret;
      try {
         int realLen = Integer.parseInt(ret.substring(0, ret.indexOf(SEPARATOR)));
         ret = ret.substring(ret.indexOf(SEPARATOR) + 1);
         ret = ret.substring(0, realLen);
      } catch (Exception e) {
         return null;
      }
      dprint("decoded len = " + ret.length() + " --> " + ret);
      return ret;
   }


   public static String encode(String s) {

      dprint("orig len = " + s.length());
      s = s.length() + SEPARATOR + s;
      dprint("len2 = " + s.length() + " --> " + s);

      int n;
      byte [] original = new byte[4];

      byte [] my_bytes = s.getBytes();

      StringBuffer buff = new StringBuffer();

      // The counter keeps keys from back-to-back calls in one millisecond apart; the sum modulo
      // 256, minus 128, gives a key from -128 to 127.
      staticCtr += 21;
      if (staticCtr > 1000000000) staticCtr = 2;
      byte key = (byte)((System.currentTimeMillis() + staticCtr) % 256 - 128);

      my_bytes = munge(my_bytes, key);

      int len = my_bytes.length;

      // Each 3-byte group, zero-padded at the end, becomes 4 characters holding 6 bits each, high
      // bits first.
      for (n=0; n<len; n+=3) {

         int last = n + 3 < len ? n + 3 : len;
         for (int i=0; i<3; i++) {
            original[i] = n + i < last ? my_bytes[n+i] : 0;
         }
         // 6 bits for the first char
         buff.append(ENC[((unsign(original[0]) >> 2))]);
         buff.append(ENC[(((unsign(original[0]) << 4) & 48 & 63) | ((unsign(original[1]) >> 4) & 15))]);
         buff.append(ENC[(((unsign(original[1]) << 2) & 60 & 63) | ((unsign(original[2]) >> 6) & 3))]);
         buff.append(ENC[(unsign(original[2]) & 63)]);
      }

      dprint("coded len = " + buff.toString().length());
      return hexval(key) + DELIMITER + buff.toString();
   }

   /**
    * Prints the 8 bits high first with the unsigned value, e.g. -1 prints 11111111 = 255.
    */
   public static void bitprint(byte b) {

      int i = b;
      if (i < 0) { i += 256; }

      for (int n=0; n<8; n++) {
         if (((i << n) & 128) == 128)
            System.out.print("1");
         else
            System.out.print("0");
      }

      System.out.println(" = " + i + " (" + (char)i + ")");
   }

   /**
    * Gives two lowercase hex digits of the unsigned value, so -1 gives ff; getHex reverses it and
    * returns 0 for anything that is not two lowercase hex digits.
    */
   public static String hexval(byte b) {

      int i = b;
      if (i < 0) { i += 256; }

      StringBuffer out = new StringBuffer();
      out.append(hextbl.charAt(i/16)).append(hextbl.charAt(i%16));

      return out.toString();

   }

   public static byte getHex(String input) {

      if (input.length() != 2 || hextbl.indexOf(input.charAt(0)) == -1 ||
          hextbl.indexOf(input.charAt(1)) == -1)
         return 0;
      return (byte)(16 * hextbl.indexOf(input.charAt(0)) + hextbl.indexOf(input.charAt(1)));
   }

   public static void dprint(String s) {
      // debug output is disabled
   }

   /**
    * Replaces every occurrence from left to right by recursing on the rest after each match, so
    * inserted text is never searched again.
    */
   public static String searchAndReplace(String thisStr, String fromStr, String toStr) {
      
      String first = null;
      int ret = 0;
      
      if ((ret = thisStr.indexOf(fromStr)) == -1) return thisStr;        
      first = thisStr.substring(0, ret);
      first +=  toStr;
      return first + searchAndReplace(thisStr.substring(ret+fromStr.length()), fromStr, toStr);
   }
}
