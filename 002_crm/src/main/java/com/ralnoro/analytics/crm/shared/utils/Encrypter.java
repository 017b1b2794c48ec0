/*
 * Wraps the encryption in CryptoStobMap so callers can encrypt and decrypt plain strings, creating
 * a new CryptoStobMap for each call. Passing null passwords makes CryptoStobMap use its own
 * built-in passwords. Failures are reported to ErrorLog and turned into null results. getPass1 and
 * getPass2 build the built-in password strings lazily from byte tables.
 */
package com.ralnoro.analytics.crm.shared.utils;

import com.ralnoro.analytics.crm.shared.data.CryptoStobMap;

/**
* access to encryption methods
*/

public class Encrypter	{
/**
	Password case not supplied
*/
	private String password1,password2;
/**
	Returns the built-in passwords
*/
    public final String getPass1() { setPasswords();     return password1; }
    /**
     * Both getters go through setPasswords, which fills both fields together, so they can be
     * called in either order.
     */
    public final String getPass2() { setPasswords();     return password2; }

/**
	Set password Strings
*/	
    private final void setPasswords() {
		try	{
			// Both fields are rebuilt if either one is null; once both are set, later calls do
			// nothing.
			if (this.password1 == null || this.password2 == null) {
		        
		        String pwd1 = null,pwd2 = null;
		        byte [] pass1 = null, pass2 = null;
		        
		        Integer [] bTaskPassword1 = new Integer[]{
					new Integer(0), new Integer(0), new Integer(0), new Integer(0), 
					new Integer(0), new Integer(0), new Integer(0), new Integer(0), 
					new Integer(0), new Integer(0), new Integer(0), new Integer(0), 
					new Integer(0), new Integer(0), new Integer(0), new Integer(0), 
					new Integer(0), new Integer(0), new Integer(0)
		        };
		        
		        // byteValue keeps only the low 8 bits of each Integer.
		        pass1 = new byte[bTaskPassword1.length]; 
		        
		        for(int i=0;i<bTaskPassword1.length;i++) 
		            pass1[i] = bTaskPassword1[i].byteValue();
	    
		        Integer [] bTaskPassword2 = new Integer[]{
					new Integer(0), new Integer(0), new Integer(0), new Integer(0), 
					new Integer(0), new Integer(0), new Integer(0), new Integer(0)
					};
		        
		        pass2 = new byte[bTaskPassword2.length];
		        
		        for(int i=0;i<bTaskPassword2.length;i++) 
		            pass2[i] = bTaskPassword2[i].byteValue();
		        
		        // CryptoStobMap uses password1 only when it is at least 19 characters long, which
		        // is the length of this 19-entry table.
		        this.password1 = new String(pass1);
		        this.password2 = new String(pass2);
			}
		}
		catch (Exception anException)	{
			ErrorLog.report(anException, this,
				"setPasswords()", 
				"main block",
				""
				);
		}
    	
    }
    	
/**
	Extract a string from an array of bytes
*/
    public String decryptByteArray(byte[] array, String password1,String password2) {
		
		String aString = "";
		try	{
			// A null array returns an empty string, not null.
			if (array != null)	{
			    CryptoStobMap aStob = new CryptoStobMap();
			    StringBuffer aBuffer = new StringBuffer();
			    // decryption returns false when the first byte is not the encrypted-data flag, so
			    // the result stays empty.
			    if(aStob.decryption(array,aBuffer,password1,password2)) 
			        aString = new String(aBuffer);
			}
		}
		catch (Exception anException)	{
			ErrorLog.report(anException, this,
				"decryptByteArray()", 
				"",	""
				);
			// Null means an exception occurred, for example an array too short to hold a block; an
			// empty string means the input was null or not encrypted.
			aString = null;
		}
		return aString;
	}


/**
	Decrypts a byte array with the default passwords
*/      
    public String decryptByteArray(byte[] array) {
       return decryptByteArray(array,(String)null, (String)null);
    }
    
    
/**
	Encrypt a string
*/      
	public byte[] encrypt(String plainText, String password1, String password2) {
        byte[] returnVal = new byte[0];
		try	{
			// A null plainText returns an empty array, while an exception returns null.
			if (plainText != null)	{
			    CryptoStobMap aStob = new CryptoStobMap();
				returnVal = aStob.encrypt(plainText, password1, password2);
			};
		} catch (Exception anException) {
			ErrorLog.report(
				anException, this, 
				"encrypt ( String plainText, String password1, String password2 )",
				"plainText <" + plainText + ">", 
				"passwords <***>, <***>"
				);
			returnVal = null;
		}
        return returnVal;
    }
    
/**
	Encrypts a string with the default passwords
*/      
    public byte[] encrypt(String plainText) {
       return encrypt(plainText,(String)null, (String)null);
    }
    

}
