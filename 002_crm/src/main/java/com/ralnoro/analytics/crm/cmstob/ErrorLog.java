/*
 * Prints an eight-line exception summary to standard output, then the stack trace, for the other
 * classes' catch blocks.
 */
package com.ralnoro.analytics.crm.cmstob;

public class ErrorLog {

	
	public static void report ( Exception anException, Object caller, String info1, String info2, String info3 )
	{
		int max_index;
		String [] stringArray = new String[20];
		int index = 0;
		stringArray[index++] = "__________________Exception report________";
		stringArray[index++] = "Raised in " + String.valueOf(caller);
		stringArray[index++] = "Message = " + anException.getMessage();
		stringArray[index++] = "Error class = " + anException.getClass().getName();
		stringArray[index++] = "Addtional info 1 = " + info1;
		stringArray[index++] = "Addtional info 1 = " + info2;
		stringArray[index++] = "Addtional info 1 = " + info3;
		stringArray[index++] =    "__________________________________________";

		// Only the eight filled slots of the twenty-slot array are printed; anException must not
		// be null, since its message and class are read.
		max_index=index;

		for ( index = 0 ; index < max_index ; index++ )
			System.out.println (stringArray[index]);

		anException.printStackTrace();
	}
}
