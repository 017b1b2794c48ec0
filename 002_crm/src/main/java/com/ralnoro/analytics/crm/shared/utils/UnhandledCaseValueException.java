/*
 * Checked exception for a tested integer whose value no case handles.
 */
package com.ralnoro.analytics.crm.shared.utils;

public class UnhandledCaseValueException extends Exception {

	public UnhandledCaseValueException( ) {super( );}
	  public UnhandledCaseValueException( String message ) {super( message );}

	  /**
	   * Example: ("mode", 7) yields the message: test value <mode> is not handled for value <7>.
	   */
	  public UnhandledCaseValueException(String testName, int testValue) {
		  super("test value <" + testName + "> is not handled for value <" + testValue + ">");
	  }

}
