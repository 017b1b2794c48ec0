/*
 * Writes the given message to standard output with a "LOG: " prefix.
 */
package com.valneno.datasource.sql;

public class QueryTranslator {
	public static void log(String message) {
		System.out.println(new StringBuffer("LOG: ").append(message).toString());
	}
}
