package com.ralnoro.analytics.crm.shared.utils;

public class Find {

	// .............. search for an element in a string array .............//

/**
	Returns the index of an element within a string array, ignoring case
	@param testValue the test value to be searched
	@param anArray the array
	@return index of the test value within the array - -1 if not found
*/
	static public int arrayIndex (String testValue, String[] anArray)	{

		int index = -1;

		try {
			if ((testValue != null) && (anArray != null))	{
				int test = 0;
				while (test < anArray.length)	{
					if (testValue.equalsIgnoreCase(anArray [test]))	{
						index = test;
						break;
					} 
					else
						test++;
				}
			}
		}
		catch (Exception anException)	{
			ErrorLog.Report(anException, new Find(), "arrayIndex ( String testValue, String[] anArray )",	"", "");
		}
		
		return index;
	}


/**
	Tests if a value is part of an array
	@param testValue the test value to be searched
	@param anArray the array
	@return true value found in array, else false
*/
	static public boolean inArray (String testValue, String[] anArray)	{
		return arrayIndex (testValue, anArray) >= 0;
	}
	
	
	

/**
	Returns the index of an element within an int array
	@param testValue the test value to be searched
	@param anArray the array
	@return index of the test value within the array - -1 if not found
*/
	static public int arrayIndex (int testValue, int[] anArray)	{

		int index = -1;

		try {
			if ( anArray != null)	{
				int test = 0;
				while (test < anArray.length)	{
					if (testValue == anArray [test])	{
						index = test;
						break;
					} else
						test++;
				}
			} //anArray != null
		}
		catch (Exception anException)	{
			ErrorLog.Report(anException, new Find(), "arrayIndex ( int testValue, int[] anArray )",	"", "");
		}
		
		return index;
	}


/**
	Tests if a value is part of an array
	@param testValue the test value to be searched
	@param anArray the array
	@return true value found in array, else false
*/
	static public boolean inArray (int testValue, int[] anArray)	{
		return arrayIndex (testValue, anArray) >= 0;
	}
	

/**
	Returns the index of an element within an long array
	@param testValue the test value to be searched
	@param anArray the array
	@return index of the test value within the array - -1 if not found
*/
	static public int arrayIndex (long testValue, long[] anArray)	{

		int index = -1;

		try {
			if ( anArray != null)	{
				int test = 0;
				while (test < anArray.length)	{
					if (testValue == anArray [test])	{
						index = test;
						break;
					} else
						test++;
				}
			} //anArray != null
		}
		catch (Exception anException)	{
			ErrorLog.Report(anException, new Find(), "arrayIndex ( int testValue, int[] anArray )",	"", "");
		}
		
		return index;
	}


/**
	Tests if a value is part of an array
	@param testValue the test value to be searched
	@param anArray the array
	@return true value found in array, else false
*/
	static public boolean inArray (long testValue, long[] anArray)	{
		return arrayIndex (testValue, anArray) >= 0;
	}
	


}
