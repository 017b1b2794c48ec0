/*
 * Checked exception for a tested integer that holds an unexpected value.
 */
package com.ralnoro.analytics.crm.shared.utils;

public class UnexepctedCaseValueException extends Exception {

	 public UnexepctedCaseValueException( ) {super( );}
	  public UnexepctedCaseValueException( String message ) {super( message );}

	  /**
	   * Example: ("mode", 7) yields the message: test value <mode> had unexpected value <7>.
	   */
	  public UnexepctedCaseValueException(String testName, int testValue) {
		  super("test value <" + testName + "> had unexpected value <" + testValue + ">");
	  }

}
