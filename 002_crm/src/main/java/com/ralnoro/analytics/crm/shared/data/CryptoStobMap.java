package com.ralnoro.analytics.crm.shared.data;

import com.ralnoro.analytics.crm.shared.utils.ErrorLog;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;

/**
	$StobMap whose serial form is encrypted with a two password block xor cipher.
*/
public class CryptoStobMap extends StobMap {

/**
	Blocksize for encryption and decryption
*/
    int blocksize = 8;

/**
	byte with value decimal 2, the leading flag of encrypted data
*/    
    byte ismEncrypt2ID = 2;

/**
	Constructor.
*/
    public CryptoStobMap() { 
        super();
    }

/**
	Constructs a new, empty map with the specified initial capacity.
	@param initialCapacity the initial capacity of the $StobMap.
*/
    public CryptoStobMap(int initialCapacity) {
        super(initialCapacity);
    }


/**
	Constructs a new, empty map with the specified initial capacity and the specified load factor.
	@param initialCapacity the initial capacity of the $StobMap.
	@param loadFactor the load factor of the $StobMap.
*/    
	public CryptoStobMap(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }


/**
	Constructs a new map with the same mappings as the specified Map.
	@param inMap the Map whose mappings are to be placed in this map.
*/
	public CryptoStobMap(Map inMap) { 
        super(inMap);
    }


/**
	Alternate constructor , where password are provided
*/
    public CryptoStobMap(byte[]newSerialData,String password1,String password2) { 
		this.putAll(newSerialData,password1,password2); 
    }

    
/**
	Populate the object using an array of bytes stream describing the object.<p>
	Passwords are supplied as parameters
*/
    public void putAll(byte[] cypher,String password1,String password2) {
        StringBuffer plainText = new StringBuffer();
        if (!decryption(cypher, plainText,password1,password2))
            throw new IllegalArgumentException("data is not in encrypted form");
        super.putAll(plainText.toString());
    }
 
     public String toString() { return this.toString(null,null);    }
     
/**
	Returns a string representing $StobMap. 
*/
    public String toString(String password1,String password2) {
        byte[][] cypherText = new byte[1][];
        boolean encrypted = encryption(super.toString(), cypherText,password1,password2);
        String returnString = null;
        if (encrypted)
            returnString = new String(cypherText[0], StandardCharsets.ISO_8859_1);
        return returnString;
    }

    public byte[]toBytes() { return this.toBytes(null,null);   }

/**
	Returns a byte array representing $StobMap.
*/
    public byte[] toBytes(String password1,String password2) {
        byte[][] cypherText = new byte[1][];
        boolean encrypted = encryption(super.toString(), cypherText,password1,password2);
        byte[] returnByte = null;
        if (encrypted)
            returnByte = cypherText[0];
        return returnByte;
    }


    private void byteArrayInit(byte[][] dest, Integer[] iniVal) {
		dest[0] = new byte[iniVal.length];
		for (int i = 0; i < iniVal.length; i++) {
			dest[0][i] = iniVal[i].byteValue();
        }
    }

/**
	Moves a portion of a byte array to a different array (or different portion of the source array). Source array is still intact after this method has executed. Array is actually not moved, but rather extracted and copied to the second array.
*/
    private void byteArrayMove(byte[] dest, int destPos, byte[] source, int sourcePos,
        int size) {
        System.arraycopy(source, sourcePos, dest, destPos, size);
    }

/**
	Decrypts a byte array
*/
	private boolean decrypt(byte[] cypherText, StringBuffer plainText, byte[] pwd1, byte[] pwd2) {
		byte[] xorText = null;
		int numBlocks = 0,blockCount = 0,	cypherLen = 0,cypherStart = 0,cbcLen = 0;
		byte[] bLock = new byte[blocksize],	lastBlock = new byte[blocksize],temp = new byte[blocksize];
		byte[] cbcText = null,uncbcText = null;
		boolean success = false;

/* Numbers are encoded with un additional 8. Get rid of the excess */
		if (((int) cypherText[0] - 8) == ismEncrypt2ID)
			cypherText[0] = ismEncrypt2ID;
		cypherStart = 0;
		cypherLen = cypherText.length - cypherStart;
		numBlocks = (cypherLen - 1) / blocksize;
		cbcLen = numBlocks * blocksize;
/* Transient variable used internally */
		cbcText = new byte[cbcLen - 1 + 1];
/* Transient variable used internally */
		uncbcText = new byte[cbcLen - blocksize - 1 + 1];

		if (cypherText[cypherStart] == ismEncrypt2ID) {
			byteArrayMove(cbcText, 0, cypherText, cypherStart + 1, cbcLen);
			byteArrayMove(lastBlock, 0, cbcText, 0, blocksize);
			for (blockCount = 1; blockCount <= numBlocks - 1; blockCount++) {
				byteArrayMove(bLock, 0, cbcText, blockCount * blocksize,blocksize);
				byteArrayMove(temp, 0, bLock, 0, blocksize);
				xorBytes(bLock, pwd2);
				xorBytes(bLock, lastBlock);
				byteArrayMove(uncbcText, (blockCount - 1) * blocksize, bLock,0, blocksize);
				byteArrayMove(lastBlock, 0, temp, 0, blocksize);
			}

			xorBytes(uncbcText, pwd1);
			plainText.insert(0,new String(uncbcText));

			success = true;

		} else 	success = false;
		return success;
	}//decrypt(byte[] cypherText, ...)
	


/**
	Decrypt a byte array
*/
    private boolean decryption(byte[] cypherText, StringBuffer plainText, byte[] pwd1,byte[] pwd2) {
		return decrypt(cypherText, plainText, pwd1, pwd2);
    }

/**
	Decrypt a byte array
*/
	public boolean decryption(byte[] cypherText, StringBuffer plainText, String password1,String password2) {
		byte[][] pwd1 = new byte[1][];
		byte[][] pwd2 = new byte[1][];
		processEncryptionPasswords(password1, password2, pwd1, pwd2);
		return decrypt(cypherText, plainText, pwd1[0], pwd2[0]);
	}

    
/**
	Encrypt a string
*/
	private boolean encrypt(String plainText, byte[][] cypherText,	byte[] pwd1, byte[] pwd2) {

		int xorLen, numBlocks = 0, blockCount = 0,cbcLen = 0;
		byte[] iv = new byte[blocksize],bLock = new byte[blocksize],lastBlock = new byte[blocksize];
		byte[] cbcText = null;

		int numSpaces = (blocksize-1) - ((plainText.getBytes().length - 1) % blocksize);
		char[]spaces = new char[numSpaces];
		Arrays.fill(spaces, ' ');
/* Add spaces to plaintext */		
		byte[] xorText = (plainText + new String(spaces)).getBytes();
				
		xorLen = xorText.length;
		numBlocks = xorLen / blocksize;
		cbcLen = (numBlocks + 1) * blocksize;
		cbcText = new byte[cbcLen - 1 + 1];
		cypherText[0] = new byte[cbcLen + 1];

		xorBytes(xorText, pwd1);
/* generate random value to first block */
		fillWithRandomBytes(iv);
		byteArrayMove(bLock, 0, iv, 0, blocksize);
		xorBytes(bLock, pwd2);
		byteArrayMove(cbcText, 0, bLock, 0, blocksize);
		byteArrayMove(lastBlock, 0, bLock, 0, blocksize);
		for (blockCount = 0; blockCount <= numBlocks - 1; blockCount++) {
			byteArrayMove(bLock, 0, xorText, blockCount * blocksize,	blocksize);
			xorBytes(bLock, lastBlock);
			xorBytes(bLock, pwd2);
			byteArrayMove(cbcText, (blockCount + 1) * blocksize, bLock, 0,
				blocksize);
			byteArrayMove(lastBlock, 0, bLock, 0, blocksize);
		}
		cypherText[0][0] = ismEncrypt2ID;
		byteArrayMove(cypherText[0], 1, cbcText, 0, cbcLen);
	return true;
	}

/**
	Encrypt a string
*/
    private boolean encryption(String plainText, byte[][] cypherText, byte[] pwd1,byte[] pwd2) {
		return encrypt(plainText, cypherText, pwd1, pwd2);
    }

/**
	Encrypt a string
	@param plainText String to be encrypted
	@param password1 first password
	@param password2 second password
*/     
	private boolean encryption(String plainText, byte[][] cypherText, String password1,	String password2) {
		byte[][] pwd1 = new byte[1][];
		byte[][] pwd2 = new byte[1][];
		processEncryptionPasswords(password1, password2, pwd1, pwd2);
		return encrypt(plainText, cypherText, pwd1[0], pwd2[0]);
	}

/**
	Encrypt a string
*/      
	public byte[] encrypt(String plainText, String password1, String password2) {
        byte[] returnVal = new byte[0];
		try {
			byte[][] cypherText = new byte[1][];
			if (encryption(plainText, cypherText, password1, password2))
				returnVal = cypherText[0];
		} catch (Exception e) {
			ErrorLog.report(
				e, this,
				"encrypt ( String plainText, String password1, String password2 )",
				"main block", "");
		}
        return returnVal;
    }
    
/**
	Encrypt a string
*/      
	public byte[] encrypt(String plainText) {
       return encrypt(plainText,(String)null, (String)null);
    }
    
/**
	Fills an array with random byte values
*/    
    private void fillWithRandomBytes(byte[] arr) {
		new SecureRandom().nextBytes(arr);
		}

 
/**
	Process passwords; built-in defaults are used when a password is missing or too short
*/
	private void processEncryptionPasswords(String password1,String password2, byte[][] pwd1, byte[][] pwd2) {
    if ((password1 == null) || password1.length() < 19) {
        Integer [] initPass = new Integer[]{
			new Integer(0), new Integer(0), new Integer(0), new Integer(0), 
			new Integer(0), new Integer(0), new Integer(0), new Integer(0), 
			new Integer(0), new Integer(0), new Integer(0), new Integer(0), 
			new Integer(0), new Integer(0), new Integer(0), new Integer(0), 
			new Integer(0), new Integer(0), new Integer(0)
		};
        byteArrayInit(pwd1, initPass);
    } else {
        pwd1[0] = password1.getBytes();
    };

   if ((password2 == null) || (password2.length() < blocksize)) {
		Integer [] initPass = new Integer[]{
			new Integer(0), new Integer(0), new Integer(0), new Integer(0), 
			new Integer(0), new Integer(0), new Integer(0), new Integer(0) 
		};
        byteArrayInit(pwd2, initPass);
   } else {
        pwd2[0] = password2.getBytes();
    };
    } 

    
/**
	Populate the object using an array of bytes stream describing the object.<p>
	Passwords are supplied as parameters
*/
    public void putAll(byte[] cypher,byte[] password1,byte[] password2) {
        StringBuffer plainText = new StringBuffer();
        if (!decryption(cypher, plainText,password1,password2))
            throw new IllegalArgumentException("data is not in encrypted form");
        super.putAll(plainText.toString());
    }

/**
	Xor encrypt/decrypt a byte array
*/
    private void xorBytes(byte[] text, byte[] password) {
        int pwdLen = 0, pwdStart = 0;
        int txtPos = 0, txtStart = 0;
        int pwdPos = 0;
        byte pwdByte = 0;

/* the password is repeated over the whole text */
        pwdStart = 0;
        pwdLen = (password.length - 1 - pwdStart) + 1;
        txtStart = 0; 
        
        for (txtPos = txtStart;	txtPos <= text.length - 1;	txtPos++) {
            pwdPos = ((txtPos - txtStart) % pwdLen) + pwdStart;
            pwdByte = password[pwdPos];
            text[txtPos] = (byte) (text[txtPos] ^ pwdByte);
        }
    }

}
