package com.ralnoro.analytics.crm.shared.utils;

import java.util.Hashtable;

public class Settings {

	private static Hashtable mySettings;
	/**
	 * constant for the ISM Time Stamp format in new ISAS 
	 */
	public static final String ISM_FORMAT_DATE_TIME_NEW = "ISM_FORMAT_DATE_TIME_NEW";
	/**
	 * constant for the ISM database user.
	 */
	public static final String USER = "USER";
	/**
	 * constant for the password to access the ISM database.
	 */
	public static final String PASSWORD = "PASSWORD";
	/**
	 * constant for the data source to access the ISM database.
	 */
	public static final String DATA_SOURCE = "DATA_SOURCE";
	/**
	 * constant for the definition of the JDBC driver used.
	 */
	public static final String DB_DRIVER_DEF = "DB_DRIVER_DEF";

	
	/**
	 * initializes a hash table with fixed keys and values (strings).
	 * this routine will only operate when the hash table has not yet been instantiated.
	 *
	 */
	private static synchronized void initialize () {
		// Only the first call creates and fills the table; any later call returns here, so the
		// values below are loaded once.
		if(null == mySettings) {
			mySettings = new Hashtable();
		} else {
			return;
		}

		mySettings.put("USER", "sm");
		mySettings.put("PASSWORD", "<password>");
		mySettings.put("DATA_SOURCE", "jdbc:odbc:FinanceV6");
		mySettings.put("DB_DRIVER_DEF", "sun.jdbc.odbc.JdbcOdbcDriver");
		mySettings.put("ISM_FORMAT_DATE_TIME_NEW", "dd-MMM-yyyy HH:mm");
	}

	/**
	 * looks-up the value of the setting referenced within a hash table.
	 * The hash table is filled upon the very first call to this routine.
	 * @param key - the name of the key whose associated value is to be returned.
	 * @return the value to which the specified key is mapped, or an empty string if this map contains no values for the key.
	 */
	public static String get(String key) {
		// Every lookup goes through initialize, so callers need no separate setup step.
		initialize();

		String returnValue;
		try {
			// An unknown key maps to null, which makes the String copy throw; the catch then
			// yields an empty string.
			returnValue = new String((String) mySettings.get(key));
		} catch(Exception exception) {
			returnValue = new String("");
		}

		return returnValue;
	}


}
