/*
 * Splits a comma-separated text file into records, one per nextLine call, using a StreamTokenizer
 * set up so that only commas and line ends separate fields and double quotes enclose a field. The
 * tokenizer and the last token seen persist between calls, so calls must run in order over one
 * file.
 */
package com.valneno.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Vector;

public class CSVDataFileParser implements DataFileParser {

   public static final int QUOTE = 34;
   public static final int COMMA = 44;

   StreamTokenizer in;
   Vector fields;
   int current, last;

   public CSVDataFileParser(String fileName) throws FileNotFoundException {
      this(new File(fileName));
   }

   public CSVDataFileParser(File file) throws FileNotFoundException {
      this.in = new StreamTokenizer(new BufferedReader(new FileReader(file)));
      this.fields = new Vector();

      in.resetSyntax();
      in.eolIsSignificant(true);
      // Every byte value becomes a word character, so spaces and tabs stay inside fields; the
      // calls after it override comma, quote, CR and LF.
      in.wordChars(0, 255);
      in.ordinaryChar(COMMA);
      in.quoteChar(QUOTE);
      in.whitespaceChars('\r', '\r');
      in.whitespaceChars('\n', '\n');
   }

   public String[] nextLine() throws IOException {

      String[] ret = null;
      fields.removeAllElements();

      while ((current = in.nextToken()) != in.TT_EOF) {

         if (current == '\n')
            break;

         switch (current) {
            case QUOTE:

               fields.addElement(in.sval);
               break;

            case COMMA:

               // An empty field is added only when a comma follows a comma, a line end or nothing
               // yet; for a,,b the second comma adds it, giving a, empty, b.
               if (last == COMMA || last == '\n' || last == 0)
                  fields.addElement("");
               break;

            case -3:
               fields.addElement(in.sval);
               break;
         }
         last = current;
      }

      if (last == COMMA) {
         fields.addElement("");
      }

      //we hit an eof or eol.
      if (last == '\n' && current == '\n') {
         ret = new String[0];
      } else {

         int size = fields.size();
         if (size > 0) {
            ret = new String[size];
            fields.copyInto(ret);
         }
      }
      last = current;
      return ret;
   }
}
