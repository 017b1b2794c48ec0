/*
 * Declares nextLine, which hands back the next record as an array of field strings.
 */
package com.valneno.util;

import java.io.IOException;

public interface DataFileParser {

   String [] nextLine() throws IOException;
}
