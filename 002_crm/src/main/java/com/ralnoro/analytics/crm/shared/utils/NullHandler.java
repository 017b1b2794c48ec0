package com.ralnoro.analytics.crm.shared.utils;

import java.util.Date;

public class NullHandler {
	/**
	 * replaceNull.
	 * @param testValue - String
	 * @return return default value of "" if passed String is null
	 */
	public static String replaceNull(String testValue) {
		if(null == testValue) {
			return "";
		} else {
			return testValue;
		}
	}
	
	/**
	 * A null date becomes the current time, a fresh instance on every call.
	 */
	public static Date replaceNull(Date testValue) {
		if(null == testValue) {
			return new Date();
		} else {
			return testValue;
		}
	}
}
