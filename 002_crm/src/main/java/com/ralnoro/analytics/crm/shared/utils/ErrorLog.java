package com.ralnoro.analytics.crm.shared.utils;

public class ErrorLog	{


/**
	Initialises the class 
*/
	static private boolean initialized = false;
	private static void initialize() {
		if (!initialized) 
			initialized = true;
	}

/**
	Report an exception to some medium.
	@param anException exception object - its $getMessage() method will provide additional information to the error report.
	@param caller instance of the object that called this method - will provide additional information to the error report.
	@param additionalInfo1 extra information specific to the circumstance in which the exception occured.
	@param additionalInfo2 extra information specific to the circumstance in which the exception occured.
	@param additionalInfo3 extra information specific to the circumstance in which the exception occured.
*/
public static void report ( 
	Exception anException,
	Object caller, // the instance of the object that caused the error
	String additionalInfo1,
	String additionalInfo2,
	String additionalInfo3
	) {
		
	Report (anException, caller, additionalInfo1, additionalInfo2, additionalInfo3);
}

/**
	Report an exception to standard output.
	@param anException exception object - its $getMessage() method will provide additional information to the error report.
	@param caller instance of the object that called this method - will provide additional information to the error report.
	@param additionalInfo1 extra information specific to the circumstance in which the exception occured.
	@param additionalInfo2 extra information specific to the circumstance in which the exception occured.
	@param additionalInfo3 extra information specific to the circumstance in which the exception occured.
*/
	public static void Report ( 
	Exception anException,
	Object caller, // the instance of the object that caused the error
	String additionalInfo1,
	String additionalInfo2,
	String additionalInfo3
	)	{
		
		initialize();
		String[] stringArray = new String[20];		
		int index = 0;
		
		stringArray[index++] = "__________________Exception report________";
		stringArray[index++] = "Raised in " + caller;
		stringArray[index++] = "Message = " + anException.getMessage();
		stringArray[index++] = "Error class = " + anException.getClass().getName();
		stringArray[index++] = "Addtional info 1 = " + additionalInfo1;
		stringArray[index++] = "Addtional info 1 = " + additionalInfo2;
		stringArray[index++] = "Addtional info 1 = " + additionalInfo3;
		stringArray[index++] = "__________________________________________";
		
		int maxIndex = index;
		for (index = 0; index < maxIndex; index++)	{
			System.out.println (stringArray[index]);
		}
		anException.printStackTrace();

	}


}
