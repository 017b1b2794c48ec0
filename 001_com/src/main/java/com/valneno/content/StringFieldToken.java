/*
 * Renders a string field inside a content token chain. It reads the field's value from
 * QueryParameters and falls back to the token's default when the value is missing or empty. It
 * then applies the case format named by the FORMAT param, optionally URL-encodes and trims, and
 * appends whatever the following tokens render. The two toString overloads run the same steps, one
 * returning a String and one appending to a StringBuffer. formatString and toNameCase expose the
 * same case rules as static helpers.
 */
package com.valneno.content;

import java.net.URLEncoder;

public class StringFieldToken extends FieldToken
{
    static final long serialVersionUID = -9215026391577816662L;
    
    /**
     * Format codes are indexes into formatStrings, so the constants and the array must stay in the
     * same order.
     */
    public static final int NORMAL = 0;
    public static final int UPPERCASE = 1;
    public static final int LOWERCASE = 2;
    public static final int INITCAPS = 3;
    
    public static final String [] formatStrings =
    {
        "NORMAL",
        "UPPER",
        "LOWER",
        "INITCAPS"
    };
    
    public StringFieldToken( String fName )
    {
        super( fName );
    }
    
    public StringFieldToken( TagToken t )
    {
        super( t );
    }
    
    public StringFieldToken( String fName, String format )
    {
        super( fName );
        
        addParam( "NAME", fName );
        addParam( "FORMAT", format );
    }
    
    /**
     * format must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
     */
    public StringFieldToken( String fName, int format )
    {
        super( fName );
        
        addParam( "FORMAT", formatStrings[ format ] );
    }
    
    /**
     * Maps a FORMAT name back to its code by exact, case-sensitive match. Null or unknown names
     * fall back to NORMAL, so "upper" stays NORMAL.
     */
    private int findFormat( String formatName )
    {
        int ret = NORMAL;
        
        for( int i = 0; i < formatStrings.length; i++ )
        {
            if( formatStrings[ i ].equals( formatName ) )
                ret = i;
        }
        
        return ret;
    }
    
    public String toString( QueryParameters query, String baseUrl, boolean parseFields, boolean bold )
        throws ContentException
    {
        Object value = null;
        
        String retVal = "";
        
        if( query != null )
        {
            // The parameter must be a String, or the cast throws ClassCastException. A null query
            // leaves retVal empty, so the default is used.
            retVal = (String)query.getParameter( getFieldName() );
        }
        
        if( retVal == null || retVal.equals( "" ) )
        {
            // The default is used as is; the FORMAT case change applies only to a real value.
            if( getDefault() != null )
                retVal = getDefault(); 
            else    
                retVal = "";
        }
        else
        {
        	switch( findFormat( getParam( "FORMAT" ) ) )
        	{
        	    case UPPERCASE:
        	        retVal = retVal.toUpperCase();
        	        break;
        	    case LOWERCASE:
        	        retVal = retVal.toLowerCase();
        	        break;
                case INITCAPS:
                    retVal = toNameCase( retVal );
                    break;
        	}
        }
        
        
        // Encoding happens before trim, so edge spaces have already become '+' and survive: " Bob
        // " renders as "+Bob+".
        if( parseFields )
            retVal = URLEncoder.encode( retVal );

        if( nextToken != null )
            return retVal.trim() + nextToken.toString( query, baseUrl, parseFields, bold );
        else
            return retVal.trim();
    }

    public void toString( StringBuffer buf, QueryParameters query, String baseUrl, boolean parseFields, boolean bold )
        throws ContentException
    {
        String retVal = "";
        
        if( query != null )
        {
            retVal = (String)query.getParameter( getFieldName() );
        }
        
        if( retVal == null || retVal.equals( "" ) )
        {
            if( getDefault() != null )
                retVal = getDefault(); 
            else    
                retVal = "";
        }
        else
        {
        	switch( findFormat( getParam( "FORMAT" ) ) )
        	{
        	    case UPPERCASE:
        	        retVal = retVal.toUpperCase();
        	        break;
        	    case LOWERCASE:
        	        retVal = retVal.toLowerCase();
        	        break;
                case INITCAPS:
                    retVal = toNameCase( retVal );
                    break;
        	}
        }
        
        
        if( parseFields )
            retVal = URLEncoder.encode( retVal );

        
        buf.append( retVal.trim() );
        if( nextToken != null )
            nextToken.toString( buf, query, baseUrl, parseFields, bold );
    }
    
    /**
     * Prints the text form of a string token and a date token for the same field, as a manual
     * check.
     */
    public static void main( String [] args )
    {
        try
        {
            FieldToken tok1 = new StringFieldToken( "DOB", "LOWER" );
            
            System.out.println( tok1.toTextRepresentation() );
            
            FieldToken tok2 = new DateFieldToken( "DOB", "yyyy-MM-dd" );
            
            System.out.println( tok2.toTextRepresentation() );
            
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Null passes through as null. NORMAL and any unknown code return the value unchanged.
     */
    public static String formatString( String value, int format )
    {
        if( value == null )
            return null;
        
        String ret = value;
        
        switch( format )
        {
            case LOWERCASE:
                ret = ret.toLowerCase();
                break;
            case UPPERCASE:
                ret = ret.toUpperCase();
                break;
            case INITCAPS:
                ret = toNameCase( ret );
                break;
        }
        
        return ret;
    }
    
    /**
     * Uppercases the first letter of each run of letters and lowercases the rest. Any non-letter,
     * including digits and apostrophes, starts a new run, so "o'NEIL mc2x" gives "O'Neil Mc2X".
     */
    public static String toNameCase( String source )
    {
        boolean wasLetter = false;
        
        StringBuffer buf = new StringBuffer();
        
        for( int i = 0; i < source.length(); i++ )
        {
            char c = source.charAt( i );
            
            Character newChar = null;
            
            if( !Character.isLetter( c ) )
            {
                newChar = new Character( c );
                wasLetter = false;
            }
            else if( !wasLetter )
            {
                wasLetter = true;
                newChar = new Character( Character.toUpperCase( c ) );
            }
            else
            {
                wasLetter = true;
                newChar = new Character( Character.toLowerCase( c ) );
            }
            
            buf.append( newChar );
        }
        
        return buf.toString();
    }
    
    public String getDebugStack()
    {
        String retVal = "String: " + getFieldName() + "\n";
        
        if( nextToken != null )
            retVal += nextToken.getDebugStack();
            
        return retVal;
    }
}
