package com.ralnoro.analytics.crm.cmstob;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Map;

public class CryptoStobMap extends StobMap {

    int blocksize = 8;
    byte ismEncrypt2ID = 2;

    /**
     * Creates a new empty CryptoStobMap.
     */
    public CryptoStobMap() {
        super();
    } // CryptoStobMap()

    /**
     * Creates a new empty CryptoStobMap with the specified initial capacity.
     *
     * @param initialCapacity the initial capacity of the StobMap.
     */
    public CryptoStobMap( int initialCapacity ) {
        super( initialCapacity );
    } // CryptoStobMap( int )

    /**
     * Creates a new empty CryptoStobMap with the specified initial capacity
     * and load factor.
     *
     * @param initialCapacity the initial capacity of the StobMap.
     * @param loadFactor the capacity expansion factor for the StobMap.
     */
    public CryptoStobMap( int initialCapacity, float loadFactor ) {
        super( initialCapacity, loadFactor );
    } // CryptoStobMap( int, float )

    /**
     * Copy constructor.  Creates a copy of the supplied Map.
     *
     * @param inMap the Map to be copied.
     */
    public CryptoStobMap( Map inMap ) {
        super( inMap );  // super's copy constructor
    } // CryptoStobMap( Map )

    /**
     * Build a CryptoStobMap from encrypted byteArray
     *
     * @param newSerialData serialized byte [] with encryption values
     * @param password1 encryption password, used when at least 19 characters long
     * @param password2 encryption password, used when at least one block long
     */
    public CryptoStobMap( byte[] newSerialData, String password1, String password2 ) {
        putAll( newSerialData, password1, password2 );
    } // CryptoStobMap( byte[], String, String )

    /**
     * Build a CryptoStobMap from encrypted byteArray
     *
     * @param newSerialData serialized byte [] with encryption values
     */
    public CryptoStobMap( byte[] newSerialData ) {
        this( newSerialData, null, null );
    } // CryptoStobMap( byte[] )

    /**
     * Decrypts the supplied cypher and adds the contained Keys and Data
     * to this StobMap.
     *
     * @param cypher encrypted serialized StobMap data
     * @param password1 first encryption password
     * @param password2 second encryption password
     */
    public void putAll( byte[] cypher, String password1, String password2 ) {

        StringBuffer plainText = new StringBuffer();

        if ( !this.decryption( cypher, plainText, password1, password2 ) ) {
            return;
        }

        super.putAll( plainText.toString() );

    } // putAll(byte[], String, String)

    /**
     * Encrypted String representation of this StobMap, using the default passwords.
     */
    public String toString() {
        return this.toString ( null, null );
    } // toString()

    public String toString( String password1, String password2 ) {
        byte[][] cypherText = new byte[1][];

        // If Encryption fails, return null
        if ( encryption( super.toString(), cypherText, password1, password2 ) ) {
            return new String( cypherText[0], Charset.forName( "ISO-8859-1" ) );

        }

        return null;

    } // toString( String, String )

    public byte[]toBytes() {
        return this.toBytes ( null, null );
    } // toBytes()

    public byte[]toBytes( String password1, String password2 ) {
        byte[][] cypherText = new byte[1][];

        if ( encryption( super.toString(), cypherText, password1, password2 ) ) {
            return ( byte[] )cypherText[0];

        }

        return null;
    } // toBytes( String, String )

    private void byteArrayInit( byte[][] dest, Integer[] iniVal ) {

        dest[0] = new byte[iniVal.length];

        for ( int i = 0; i < iniVal.length; i++ ) {

            dest[0][i] = iniVal[i].byteValue();

        }

    } // byteArrayInit( byte[][], Integer[] )

    private void byteArrayMove( byte[] dest, int destPos, byte[] source, int sourcePos,
                                  int size ) {

        System.arraycopy( source, sourcePos, dest, destPos, size );

    } // byteArrayMove()

    private boolean decrypt( byte[] cypherText, StringBuffer plainText, byte[] pwd1, byte[] pwd2 ) {

        byte[] xorText = null;
        int numBlocks = 0;
        int blockCount = 0;
        int cypherLen = 0, cypherStart = 0, cbcLen = 0;
        byte[] bLock = new byte[8];
        byte[] lastBlock = new byte[8];
        byte[] temp = new byte[8];

        byte[] CBCtext = null;  // Encrypted text copied to array
        byte[] DecryptedCBCtext = null;   // Decrypted text copied to array

        // Accept a meta data code shifted by 8
        if ( ( byte )cypherText[0] - 0x08 == ismEncrypt2ID ) {

            cypherText[0] = ismEncrypt2ID;

        }

        // Set up cypherLen
        cypherStart = 0;
        cypherLen = cypherText.length - cypherStart;

        numBlocks = ( cypherLen - 1 ) / blocksize;
        cbcLen = numBlocks * blocksize;

        CBCtext = new byte[cbcLen - 1 + 1];
        DecryptedCBCtext = new byte[( cbcLen - blocksize - 1 ) + 1];

        // Check for encryption meta data code
        if ( cypherText[cypherStart] != ismEncrypt2ID ) {

            return false;

        }

        byteArrayMove( CBCtext, 0, cypherText, cypherStart + 1, cbcLen );

        // The first block is the encrypted IV
        byteArrayMove( lastBlock, 0, CBCtext, 0, blocksize );

        for ( blockCount = 1; ( blockCount <= ( int )numBlocks - 1 ); blockCount++ ) {

            byteArrayMove( bLock, 0, CBCtext, ( blockCount * blocksize ), blocksize );

            // Save the cypher block before it is XOR'd, it chains into the next block
            byteArrayMove( temp, 0, bLock, 0, blocksize );

            xorBytes( bLock, pwd2 );

            // XOR with the previous cypher block
            xorBytes( bLock, lastBlock );

            // Each bLock is copied in the same pos of the new buf
            byteArrayMove( DecryptedCBCtext, ( ( blockCount - 1 ) * blocksize ), bLock, 0,
                           blocksize );

            byteArrayMove( lastBlock, 0, temp, 0, blocksize );

        }

        xorBytes( DecryptedCBCtext, pwd1 );

        plainText.insert( 0, new String( DecryptedCBCtext ) );

        return true;

    } // decrypt()


    private boolean decryption( byte[] cypherText, StringBuffer plainText, byte[] pwd1,
                                  byte[] pwd2 ) {
        return this.decrypt( cypherText, plainText, pwd1, pwd2 );

    } // decryption()

    public boolean decryption( byte[] cypherText, StringBuffer plainText, String password1,
                                 String password2 ) {

        byte[][] pwd1 = new byte[1][];
        byte[][] pwd2 = new byte[1][];

        this.processEncryptionPasswords( password1, password2, pwd1, pwd2 );

        return this.decrypt( cypherText, plainText, pwd1[0], pwd2[0] );

    } // decryption( byte[], StringBuffer, String, String )

    private boolean encrypt( String plainText, byte[][] cypherText, byte[] pwd1,
                               byte[] pwd2 ) {

        int xorLen = 0;
        int numBlocks = 0;
        int blockCount = 0;
        int cbcLen = 0;
        byte[] IV = new byte[8];
        byte[] bLock = new byte[8];
        byte[] lastBlock = new byte[8];
        byte[] cbcText = null;

        // Pad the text with spaces up to a whole number of blocks
        byte[] textBytes = plainText.getBytes();
        int numSpaces = blocksize - 1 - ( textBytes.length - 1 ) % blocksize;

        byte[] xorText = Arrays.copyOf( textBytes, textBytes.length + numSpaces );
        Arrays.fill( xorText, textBytes.length, xorText.length, ( byte )' ' );

        xorLen = xorText.length;

        numBlocks = xorLen / blocksize;
        cbcLen = ( ( numBlocks + 1 ) * blocksize );

        cbcText = new byte[cbcLen - 1 + 1];

        cypherText [0] = new byte[cbcLen + 1];

        xorBytes( xorText, pwd1 );

        fillWithRandomBytes( IV );

        // Init IV
        byteArrayMove( bLock, 0, IV, 0, blocksize );

        xorBytes( bLock, pwd2 );

        byteArrayMove( cbcText, 0, bLock, 0, blocksize );  // Set cbcText[0] = bLock

        byteArrayMove( lastBlock, 0, bLock, 0, blocksize );


        // Do the round of encryptions in CBC mode for each block
        for ( blockCount = 0; blockCount <= numBlocks - 1; blockCount++ ) {

            byteArrayMove( bLock, 0, xorText, ( blockCount * blocksize ), blocksize );

            // XOR bLock with the previous cypher block (the first is from the IV)
            xorBytes( bLock, lastBlock );

            xorBytes( bLock, pwd2 );

            byteArrayMove( cbcText, ( ( blockCount + 1 ) * blocksize ), bLock, 0, blocksize );

            byteArrayMove( lastBlock, 0, bLock, 0, blocksize );

        }

        cypherText[0][0] = ( byte )ismEncrypt2ID;

        byteArrayMove( cypherText[0], 1, cbcText, 0, cbcLen );

        return true;

    } // encrypt( String, byte[][], byte[], byte[] )

    private boolean encryption( String plainText, byte[][] cypherText, byte[] pwd1, byte[] pwd2 ) {
        return this.encrypt( plainText, cypherText, pwd1, pwd2 );

    } // encryption()

    private boolean encryption( String plainText, byte[][] cypherText, String password1,
                                  String password2 ) {

        byte[][] pwd1 = new byte[1][];
        byte[][] pwd2 = new byte[1][];

        this.processEncryptionPasswords( password1, password2, pwd1, pwd2 );

        return this.encrypt( plainText, cypherText, pwd1[0], pwd2[0] );

    } // encryption( String, byte[][], String, String )

    /**
     * Encrypt String using String-based passwords
     *
     * @param plainText plain text which will be encrypted
     * @param password1 first encryption password
     * @param password2 second encryption password
     * @return the encrypted bytes, or an empty array on failure
     */
    public byte[] encrypt( String plainText, String password1, String password2 ) {

        byte[] bytes = new byte[0];

        try {
            byte[][] cypherText = new byte[1][];

            if ( encryption( plainText, cypherText, password1, password2 ) ) {
                bytes = cypherText[0];
            }

        } catch ( Exception anException ) {

            ErrorLog.report( anException, this, "encrypt ( String plainText, String password1, String password2 )",
                    "main block", "" );
        }

        return bytes;

    } // encrypt( String, String, String )

    public byte[] encrypt( String plainText ) {
        return this.encrypt( plainText, ( String )null, ( String )null );
    } // encrypt( String )

    private void fillWithRandomBytes( byte[] arr ) {

        int i = 0;

        for ( i = 0; i <= arr.length - 1; i++ ) {

            arr[i] = ( byte )( int )( Math.random() * 256 );

        }

    } // fillWithRandomBytes()

    private void processEncryptionPasswords( String password1, String password2, byte[][] pwd1,
                                               byte[][] pwd2 ) {

        // Use the default password unless a long enough one is passed in
        if ( password1 == null || password1.length() < 19 ) {

            Integer[] initPass = {

                new Integer( 0 ), new Integer( 0 ), new Integer( 0 ), new Integer( 0 ),
                new Integer( 0 ), new Integer( 0 ), new Integer( 0 ), new Integer( 0 ),
                new Integer( 0 ), new Integer( 0 ), new Integer( 0 ), new Integer( 0 ),
                new Integer( 0 ), new Integer( 0 ), new Integer( 0 ), new Integer( 0 ),
                new Integer( 0 ), new Integer( 0 ), new Integer( 0 ) };

            byteArrayInit( pwd1, initPass );

        } else {

            pwd1[0] = password1.getBytes();

        } // pw1

        // Second password must be at least one block long
        if ( password2 == null || password2.length() < blocksize ) {

            Integer[] initPass = {

                new Integer( 0 ), new Integer( 0 ), new Integer( 0 ), new Integer( 0 ),
                new Integer( 0 ), new Integer( 0 ), new Integer( 0 ), new Integer( 0 ) };

            byteArrayInit( pwd2, initPass );

        } else {

            pwd2[0] = password2.getBytes();

        }

    } // processEncryptionPasswords( String, String, byte[][], byte[][] )

    public void putAll( byte[] cypher, byte[] password1, byte[] password2 ) {

        StringBuffer plainText = new StringBuffer();

        if ( !this.decryption( ( byte[] )cypher, plainText, ( byte[] )password1, ( byte[] )password2 ) ) {
            return;
        }

        super.putAll( plainText.toString() );

    } // putAll( byte[], byte[], byte[] )

    /**
     * xor passed byte array with password, repeating the password as needed
     * @param text byte array to be modified.
     * @param password password to be used when modifying byte array
     */
    private void xorBytes( byte[] text, byte[] password ) {

        int pwdLen = 0;
        int pwdStart = 0;
        int txtPos = 0;
        int txtStart = 0;
        int pwdPos = 0;
        byte pwdByte = 0;

        pwdStart = 0;
        pwdLen = ( ( ( password.length - 1 ) - pwdStart ) + 1 );

        txtStart = 0;

        // For each text byte
        for ( txtPos = txtStart; txtPos <= text.length - 1; txtPos++ ) {
            // Determine the password byte to use
            pwdPos = ( ( txtPos - txtStart ) % pwdLen ) + pwdStart;
            pwdByte = password[pwdPos];

            text[txtPos] ^= password[pwdPos];
        }

    } // xorBytes( byte[], byte[])

} // Class CryptoStobMap
