/*
 * Wraps CryptoStobMap so callers can encrypt a string or decrypt bytes without handling its
 * buffers, and exposes two built-in passwords. Null passwords go straight to CryptoStobMap, which
 * substitutes its own built-in tables for any first password shorter than 19 characters or second
 * password shorter than one block.
 */
package com.ralnoro.analytics.crm.cmstob;

public class Encrypter {
	
	private String password1, password2;
	
	public final String getPass1(){
		setPasswords();
		return password1;
	}
	
	public final String getPass2(){
		setPasswords();
		return password2;
	}
	
	/**
	 * Builds both password strings once, only while either field is still null, so later getPass
	 * calls return the same cached values.
	 */
	private final void setPasswords(){
		try{
			if (password1==null || password2==null){

				String pwd1 = null;
				String pwd2 = null;

				// ISM Task password
				Integer[] bTaskPassword1 = {

					new Integer(0x00), new Integer(0x00), new Integer(0x00), new Integer(0x00),
					new Integer(0x00), new Integer(0x00), new Integer(0x00), new Integer(0x00),
					new Integer(0x00), new Integer(0x00),
					new Integer(0x00), new Integer(0x00), new Integer(0x00), new Integer(0x00),
					new Integer(0x00), new Integer(0x00), new Integer(0x00), new Integer(0x00),
					new Integer(0x00) };
				// The table sizes, 19 and 8 bytes, match the minimum lengths CryptoStobMap accepts
				// for the first and second password.
				byte[] pass1 = new byte[bTaskPassword1.length];

				for (int i = 0; i < bTaskPassword1.length; i++) {
					pass1[i] = bTaskPassword1[i].byteValue();

				}


				// ISM Task password
				Integer[] bTaskPassword2 = {

					new Integer(0x00), new Integer(0x00),
					new Integer(0x00), new Integer(0x00),
					new Integer(0x00), new Integer(0x00),
					new Integer(0x00), new Integer(0x00)           };
				byte[] pass2 = new byte[bTaskPassword2.length];

				for (int i = 0; i < bTaskPassword2.length; i++) {
					pass2[i] = bTaskPassword2[i].byteValue();

				}

				this.password1 = new String(pass1);
				this.password2 = new String(pass2);

			}

		}catch (Exception anException) {

			ErrorLog.report( anException, this, "setPasswords()", "main block", "");
		}
	}	
	
	/**
	 * Returns an empty string for a null array or when the leading meta data byte is not
	 * recognized, and null if decryption throws, so callers must check for both.
	 */
	public String decryptByteArray( byte[] array, String password1, String password2 ){
		String aString = "";
		
		try{
			if (array != null){
				CryptoStobMap aStob = new CryptoStobMap();
				StringBuffer aBuffer = new StringBuffer();
				if (aStob.decryption(array, aBuffer, password1, password2))
					aString = new String(aBuffer);
			}
		}catch (Exception anException) {
			 ErrorLog.report( anException, this, "decryptByteArray()", "", "");
			 aString = null;
		}
		return aString;
	}
	
	public String decryptByteArray( byte[] array ){
		return decryptByteArray(array, null, null);
			
	}
	
	/**
	 * Returns an empty array for null text and null if encryption throws.
	 */
	public byte[] encrypt( String plainText , String password1, String password2) {

		byte[] bytes = new byte[0];
		
		try{
			if (plainText != null){
				CryptoStobMap aStob = new CryptoStobMap();
				bytes = aStob.encrypt(plainText, password1, password2);
			}
		}catch ( Exception anException ) {

			ErrorLog.report( anException, this, "encrypt ( String plainText, String password1, String password2 )",
					"plainText <hidden>" ,
					"passwords <hidden>, <hidden>");

			bytes = null;
		}
		return bytes;
	}
	
	public byte[]encrypt( String plainText ) {
		return this.encrypt (plainText, null, null);
		
	} 

}
