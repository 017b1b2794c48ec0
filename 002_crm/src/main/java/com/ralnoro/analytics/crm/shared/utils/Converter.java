package com.ralnoro.analytics.crm.shared.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
	Class providing type conversion services.
	All conversion tasks that are not straightforward should be implemented here
	<p>
	Services in this class:
	parsing and conversion functions, with configurable default value, for
	double, int, long, float, boolean and date, plus hexadecimal, string and byte array helpers.
	
*/
public class Converter	{


////////////////////////////////////////////////////////////////////////////////////////////
//----------------------------- Field conversion - various types----------------------------//
////////////////////////////////////////////////////////////////////////////////////////////

/**
	Converts an object with the contents of a string to a double value.
	Removes all spaces and tabs from the string
	@param anObject object (supposed a string) from which the double value is to be extracted
	@param theDefault a default value in case null object is passed or the conversion fails
	@return double value of the string contents of anObject
*/
	public static double doubleFromObjectWithDefault(Object anObject,double theDefault)	{
		double returnValue = theDefault;
		
		try	{

			if (anObject != null)	{
				String valueString = removeWhiteSpace ((String) anObject);
				returnValue = Double.valueOf(valueString).doubleValue();
			}
		} 
		catch (Exception anException)	{
		}
		return returnValue;
	}
	

/**
	Converts an object to a double value.	Default 0.
	Removes all spaces and tabs from the string
	Same as doubleFromObjectWithDefault ( Object anObject, double theDefault )	with theDefault = 0
*/
	public static double doubleFromObjectWithDefault(Object anObject)	{
		return doubleFromObjectWithDefault (anObject, 0.0);
	}


/**
	Converts an object with the contents of a string to an int value, default 0.
	Removes all spaces and tabs from the string
	@param anObject object (supposed a string) from which the int value is to be extracted
	@return int value of the string contents of anObject
*/
	public static int intFromObjectWithDefault (Object anObject)	{
		return (int) doubleFromObjectWithDefault (anObject, 0.0);
	}

/**
	Converts an object with the contents of a string to an int value
	Removes all spaces and tabs from the string
	@param anObject object (supposed a string) from which the int value is to be extracted
	@param theDefault a default value in case null object is passed or the conversion fails
	@return int value of the string contents of anObject
*/
	public static int intFromObjectWithDefault (Object anObject, int theDefault)	{
		return (int) doubleFromObjectWithDefault (anObject, theDefault);
	}

/**
	Converts an object with the contents of a string to a long value, default 0.
	Removes all spaces and tabs from the string
	@param anObject object (supposed a string) from which the long value is to be extracted
	@return long value of the string contents of anObject
*/
	public static long longFromObjectWithDefault (Object anObject)	{
		return (long) doubleFromObjectWithDefault (anObject, 0.0);
	}

/**
	Converts an object with the contents of a string to a long value
	Removes all spaces and tabs from the string
	@param anObject object (supposed a string) from which the long value is to be extracted
	@param theDefault a default value in case null object is passed or the conversion fails
	@return long value of the string contents of anObject
*/
	public static long longFromObjectWithDefault (Object anObject, long theDefault)	{
		return (long) doubleFromObjectWithDefault (anObject, theDefault);
	}

/**
	Converts an object with the contents of a string to a float value, default 0.
	Removes all spaces and tabs from the string
	@param anObject object (supposed a string) from which the float value is to be extracted
	@return float value of the string contents of anObject
*/
	public static float floatFromObjectWithDefault (Object anObject)	{
		return (float) doubleFromObjectWithDefault (anObject, 0.0);
	}

/**
	Converts an object with the contents of a string to a float value
	Removes all spaces and tabs from the string
	@param anObject object (supposed a string) from which the float value is to be extracted
	@param theDefault a default value in case null object is passed or the conversion fails
	@return float value of the string contents of anObject
*/
	public static float floatFromObjectWithDefault (Object anObject, float theDefault)	{
		return (float) doubleFromObjectWithDefault (anObject, theDefault);
	}

////////////////////////////////////////////////////////////////////////////////////////////
//----------------------------- boolean value of object -------------------------------------//
////////////////////////////////////////////////////////////////////////////////////////////

/**
	Converts an object with the contents of a string to a boolean.
	The value is true when the string is TRUE, YES or 1, in any case
	@param anObject object (supposed a string) from which the boolean value is to be extracted
	@param theDefault a default value in case null object is passed for conversion
	@return boolean value of the string contents of anObject
*/
	public static boolean booleanFromObjectWithDefault (Object anObject, boolean theDefault)	{
		boolean returnValue = theDefault;
		String valueString;
		
		try	{
			if (anObject != null)	{
				valueString = (String) anObject;
				returnValue = 
					(valueString.equalsIgnoreCase ("TRUE") || valueString.equalsIgnoreCase ("YES") || valueString.equals ("1"))
					? true
					: false;

			}
		}
		catch (Exception anException)	{
		}
		return returnValue;
	}

/**
	Converts an object with the contents of a string to a boolean value, default false.
	@param anObject object (supposed a string) from which the boolean value is to be extracted
	@return boolean value of the string contents of anObject
*/
	public static boolean booleanFromObjectWithDefault (Object anObject)	{
		return booleanFromObjectWithDefault (anObject, false);
	}

////////////////////////////////////////////////////////////////////////////////////////////
//----------------------------- date formatting ---------------------------------------------//
////////////////////////////////////////////////////////////////////////////////////////////


/**
	Creates a date formatter for a pattern in the default locale
*/
	public static DateFormat getDateFormatter (String formatString)	{
		SimpleDateFormat returnObject = new SimpleDateFormat();
		try	{
			SimpleDateFormat aFormatter = new SimpleDateFormat(formatString, Locale.getDefault());
			returnObject = aFormatter;
		}
		catch (Exception anException)	{
			ErrorLog.Report(anException, new Converter(),
				"getDateFormatter()", 
				"formatString = <" + formatString + ">",
				""); 
		}
		return returnObject;
	}

/**
	Creates a date formatter for a pattern read from the settings
*/
	public static DateFormat getNamedDateFormatter (String formatName)	{
		SimpleDateFormat returnObject = new SimpleDateFormat();
		try	{
			String formatString = Settings.get(formatName);
			returnObject = (SimpleDateFormat) getDateFormatter (formatString);
		}
		catch (Exception anException)	{
			ErrorLog.Report(anException, new Converter(),
				"getNamedDateFormatter()", 
				"formatName = <" + formatName + ">",
				""); 
		}
		return returnObject;
	}



/**
	Parse a date using a dateFormatter.
	to specific default.	
*/
	public static Date dateFromObjectWithDefault (Object anObject, 	DateFormat dateFormatter, Date theDefault)	{
		Date returnValue = theDefault;
		try	{
			if (anObject != null)	{
				Date aDate = dateFormatter.parse( (String) anObject );
				if (aDate != null)	{
					returnValue = aDate;
				}
			}
		}
		catch (Exception anException)	{
			ErrorLog.Report(anException, new Converter(),
				"dateFromObjectWithDefault()", 
				"anObject = <" + anObject + ">", 
				"theDefault" + theDefault + ">");
		}
		return returnValue;

	}

/**
	Parse a date using a dateFormatter.
	Defaults to the current date.	
*/
	public static Date dateFromObjectWithDefault (Object anObject, DateFormat dateFormatter)	{
		Date defaultDate = new Date();
		return dateFromObjectWithDefault(anObject,dateFormatter,defaultDate);
	}



////////////////////////////////////////////////////////////////////////////////////////////
//----------------------------- Hexadecimal ---------------------------------------------------//
////////////////////////////////////////////////////////////////////////////////////////////

/**
	Lists the bytes of an array as "&hXX" values separated by ", "
*/
	public static String hexString(byte[] byteArray, boolean signed)	{
		int pos = 0;
		String returnString = "null";
		int intValue;
		String subString = "";
		String aString;

		try {			
			if (byteArray != null)	{
				aString = "";
				for (pos = 0; pos < byteArray.length; pos++)	{
					intValue = (int)byteArray[pos];				
					if (!signed)	{
						if (intValue < 0)
							intValue = 256 + intValue;
					}
					subString = Integer.toHexString (intValue);
					if (subString.length() == 1)
						subString = "0" + subString;
					if (pos == 0)
						aString += "&h" + subString;
					else
						aString += ", " + "&h" + subString;
				}
				returnString = aString;
			}
		}
		catch (Exception anException)	{
			ErrorLog.Report(anException, new Converter(),
				"hexString()", 
				"byteArray = <" + byteArray + ">",
				""); 
		}
		return returnString;
	}

/**
	Lists the bytes of an array as unsigned hexadecimal values
*/
	public static String hexString(byte[] byteArray)	{
		return hexString (byteArray, false);
	}



////////////////////////////////////////////////////////////////////////////////////////////
//----------------------------- string manipulation -------------------------------------------//
////////////////////////////////////////////////////////////////////////////////////////////


/**
	Removes every occurrence of a substring
*/
	public static String removeSubString(String inString, String toGo)	{
		String outString = new String (inString);
		String subString1;
		String subString0;
		int toGoLength;
		int maxNumberIterations;
		int numberIterations = 0;
		int index, index10, index11;
		int index01;

		try	{
			toGoLength = toGo.length();
			maxNumberIterations = inString.length();
			do	{
				index = outString.indexOf(toGo);
				if (index < 0)
					return outString;
				subString0 = "";
				index01 = index - 1;
				if (index01 >= 0)
					subString0 = outString.substring(0,index01+1);
				subString1 = "";
				index10 = index + toGoLength;
				index11 = outString.length() - 1;
				if (index11 >= index10)
					subString1 = outString.substring(index10,index11+1);
				outString = subString0 + subString1;
/* prevent infinite loop. Should never happen, but might		 */
				if (numberIterations++ > maxNumberIterations)
					break;
			} 
			while (true);
		}
		catch (Exception anException)	{
			ErrorLog.Report(anException, new Converter(),
				"removeSubString()", 
				"inString = <" + inString + ">",
				"toGo = <" + toGo + ">"); 
		}

		return outString;
	}

	public static String removeWhiteSpace (String aString)	{
		String outString = new String (aString);
		outString = removeSubString(outString, " ");
		outString = removeSubString(outString, "\t");
		return outString;
	}





////////////////////////////////////////////////////////////////////////////////////////////
//----------------------------- date stuff ------------------------------------------------------//
////////////////////////////////////////////////////////////////////////////////////////////


/**
	Extract the numerical day of the week from a date
*/
	public static int getDayFromDate (Date aDate)	{
		int returnDay = -1;
		
		try {
			if (aDate != null)	{
				GregorianCalendar aCalendar = new GregorianCalendar ();
				aCalendar.setTime (aDate);
				aCalendar.setFirstDayOfWeek (Calendar.SUNDAY);
				returnDay = aCalendar.get(Calendar.DAY_OF_WEEK) - 1;
			}
		}
		catch (Exception anException)	{
			ErrorLog.Report(anException, new Converter(),
				"getDayFromDate()", 
				"aDate = <" + aDate + ">", 
				"");
		}
		return returnDay;

	}



////////////////////////////////////////////////////////////////////////////////////////////
//----------------------------- byte array stuff --------------------------------------------//
////////////////////////////////////////////////////////////////////////////////////////////

/**
	Copies the bytes before the first delimiter
*/
   public static byte[] arraycopy(byte[] inbytes, byte delimiter ) {
   
	byte[] outbytes = (byte[]) null;
	int length = 0;
	
	try	{
		if (inbytes != null)	{
			outbytes= new byte[length];
			length = inbytes.length;
			for (int i=0; i<length; i++ )
				if ( inbytes[i] == delimiter )	{
					length = i;
					break;
				} //inbytes[i] == delimiter
				outbytes = new byte[length];
			System.arraycopy( inbytes, 0, outbytes, 0, length);
		}
	} //try
	catch (Exception anException)	{
		ErrorLog.Report(anException, new Converter(),
			"arraycopy()", 
			"main block", 
			" delimiter = <" + delimiter + ">");
	}
	return outbytes;
   }

/**
	Copies the first length bytes
*/
   public static byte[] arraycopy(byte[] inbytes, int length ) {
   
   byte[] outbytes = (byte[]) null;
	try	{
		if (inbytes != null)	{
			outbytes= new byte[length];
			System.arraycopy( inbytes, 0, outbytes, 0, length);
		}
	} //try
	catch (Exception anException)	{
		ErrorLog.Report(anException, new Converter(),
			"arraycopy()", 
			"main block", 
			" length = <" + length + ">");
		outbytes = (byte[]) null;
	}
	return outbytes;
   }




}
