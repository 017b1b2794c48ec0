package com.ralnoro.analytics.crm.shared.utils;

/**
	Generates exception if a program option is not valid.
*/

public class InvalidOptionException extends	Exception {
/**
	default constructor
*/
	public InvalidOptionException()	{ }
	
/**
	constructor
	@param optionString  a String option that is not valid
*/
	public InvalidOptionException(String optionString)	{
		super("String <"+ optionString + "> is not a valid option");
	}

/**
	constructor
	@param optionNumber  a number option that is not valid
*/
	public InvalidOptionException(int optionNumber)	{
		super("int <"+ optionNumber + "> is not a valid option");
	}


	

}
