/*
 * Holds a comparison on a string-valued field and uses it in two ways: evaluate tests it in memory
 * against a QueryParameters value, and toString renders it as an SQL condition. The comparator
 * code, field name and value are inherited from ConditionalElement. The value is a single String
 * for most comparators and a String array for the in and not-in codes 2 and 3. The String
 * constructor prepares the value for evaluate by uppercasing it or splitting a comma list, so
 * in-memory matching is case-insensitive. sqlize and appendSqlizedValues turn values into SQL
 * literals with single quotes doubled.
 */
package com.valneno.content;

import java.util.StringTokenizer;
import java.util.Vector;

public class StringConditionalElement extends ConditionalElement
{
    static final long serialVersionUID = 3042471187844240637L;
    
    // Comparators offered for string fields, in display order
    static int [] comps = new int[ 16 ];
    
    /**
     * Lists each of the codes 0 to 15 once. The negated forms 13, 14 and 15 sit directly after
     * contains (4), begins with (5) and ends with (6).
     */
    static
    {
        comps[ 0 ] = 0;
        comps[ 1 ] = 1;
        comps[ 2 ] = 2;
        comps[ 3 ] = 3;
        comps[ 4 ] = 4;
        comps[ 5 ] = 13;
        comps[ 6 ] = 5;
        comps[ 7 ] = 14;
        comps[ 8 ] = 6;
        comps[ 9 ] = 15;
        comps[ 10 ] = 7;
        comps[ 11 ] = 8;
        comps[ 12 ] = 9;
        comps[ 13 ] = 10;
        comps[ 14 ] = 11;
        comps[ 15 ] = 12;
    }
    
    public StringConditionalElement(){}
    
    public StringConditionalElement( String fName, int comparator, String val )
    {
        super( fName, comparator, val );
        
        // We might be dealing with list values, so we should convert all our values to
        // uppercase...
        if( comparator == 2 || comparator == 3 )
        {
            // In and not in split on commas, trimming and uppercasing each item, so "a, b ,c"
            // becomes {"A","B","C"}. StringTokenizer skips empty items, so "a,,b" gives two items.
            // A null val throws NullPointerException from StringTokenizer here.
            Vector v = new Vector();
            StringTokenizer st = new StringTokenizer( val, "," );
            
            while( st.hasMoreTokens() )
            {
                v.addElement( st.nextToken().trim().toUpperCase() );
            }
            
            String [] newVal = new String[ v.size() ];
            v.copyInto( newVal );
            
            this.value = newVal;
        }
        else if( comparator != 11 && comparator != 12 )
            this.value = ((String)this.value).toUpperCase();
    }

    /**
     * Stores the array as given, without uppercasing. evaluate uppercases each item when
     * comparing, but toString writes the items unchanged.
     */
    public StringConditionalElement( String fName, int comparator, String [] val )
    {
        super( fName, comparator, val );
    }
    
    public boolean evaluate( QueryParameters params )
    {
        boolean ret = false;
        
        // A missing parameter satisfies only is null (11). Every other comparator, including is
        // not null (12), returns false.
        Object obj = params.getParameter( fieldName );
        if( obj == null )
        {
            // is null
            if( comparator == 11 )
                return true;
            else
                return false;
        }
            
        // The parameter must be a String, or the cast throws ClassCastException. Uppercasing it
        // makes each comparison case-insensitive, provided the stored value is uppercase too.
        String val = ((String)obj).toUpperCase();
        
        switch( this.comparator )
        {
            case 0: // equal
                ret = val.equals( ((String)this.value).toUpperCase() );
                break;
            case 1: // not equal
                ret = !val.equals( ((String)this.value).toUpperCase() );
                break;
            case 2: // in
                String [] v1 = (String[])this.value;
                for( int i = 0; i < v1.length; i++ )
                {
                    if( v1[ i ].toUpperCase().equals( val ) )
                        ret = true;
                }
                break;
            case 3: // not in
                ret = true;
                String [] v2 = (String[])this.value;
                for( int i = 0; i < v2.length; i++ )
                {
                    if( v2[ i ].toUpperCase().equals( val ) )
                        ret = false;
                }
                break;
            // The begins, ends and contains cases do not uppercase the stored value here; they
            // rely on the String constructor having done it.
            case 5: // begins with
                if( val.startsWith( ((String)this.value) ) )
                    ret = true;
                break;
            case 14: // doesn't begin with
                if( !val.startsWith( (String)this.value ) )
                    ret = true;
                break;
            case 6: // ends with
                if( val.endsWith( (String)this.value ) )
                    ret = true;
                break;
            case 15: // doesn't end with
                if( !val.endsWith( (String)this.value ) )
                    ret = true;
                break;
            case 4: // contains
                if( val.indexOf( (String)this.value ) != -1 )
                    ret = true;
                break;
            case 13: // doesn't contain
                if( val.indexOf( ((String)this.value) ) == -1 )
                    ret = true;
                break;
            // Ordering is lexicographic by character code, not numeric: "10" compares below "9",
            // so less than holds for them.
            case 7: // greater than
                ret = val.compareTo( ((String)this.value).toUpperCase() ) > 0 ? true : false;
                break;
            case 8: // less than
                ret = val.compareTo( ((String)this.value).toUpperCase() ) < 0 ? true : false;
                break;
            case 9: // greater than or equal
                ret = val.compareTo( ((String)this.value).toUpperCase() ) >= 0 ? true : false;
                break;
            case 10: // less than or equal
                ret = val.compareTo( ((String)this.value).toUpperCase() ) <= 0 ? true : false;
                break;
            case 12: // not null
                ret = true;
                break;
        }
        
        // Codes without a case, including is null (11) once a value exists, leave ret false.
        return ret;
    }
    
    /**
     * Returns the shared static array itself, so a caller that writes into it changes the list for
     * every instance.
     */
    public int [] getValidComparators()
    {
        return comps;
    }
    
    /**
     * Inverse of the constructor's split: {"A","B"} gives "A,B". A null value gives "", and a
     * single String is returned as is.
     */
    public String getStringValue()
    {
        if( value == null )
            return "";
            
        if( value instanceof String )
            return (String)value;
        
        String [] val = (String[])value;
        
        StringBuffer buf = new StringBuffer();
        
        for( int i = 0; i < val.length; i++ )
        {
            buf.append( val[ i ] );
            
            if( i < val.length - 1 )
                buf.append( "," );
        }
        
        return buf.toString();
    }

    /**
     * Builds the condition text from getField() and the comparator; codes without a case give an
     * empty string.
     */
    public String toString()
    {
        String f = getField();
        
        StringBuffer ret = new StringBuffer();
        
        switch( comparator )
        {
            case 0: // equal
                // Plain comparisons use a quoted literal, so O'Neil becomes f = 'O''Neil'.
                ret.append( f ).append( " = " ).append( sqlize( value, true ) );
                break;
            case 1: // not equal
                ret.append( f ).append( " != " ).append( sqlize( value, true ) );
                break;
            case 4: // contains
                // LIKE patterns embed the unquoted, quote-doubled value inside the pattern
                // literal. Contains AB gives f LIKE '%AB%', begins with gives 'AB%' and ends with
                // gives '%AB'.
                ret.append( f ).append( " LIKE '%" ).append( sqlize( value, false ) ).append( "%'" );
                break;
            case 13: // doesn't contain
                // Negated forms put NOT before the whole condition, as in NOT f LIKE '%AB%'.
                ret.append( "NOT " ).append( f )
                    .append( " LIKE '%" ).append( sqlize( value, false ) ).append( "%'" );
                break;
            case 5: // begins with
                ret.append( f ).append( " LIKE '" ).append( sqlize( value, false ) ).append( "%'" );
                break;
            case 14: // doesn't begin with
                ret.append( "NOT " ).append( f )
                    .append( " LIKE '" ).append( sqlize( value, false ) ).append( "%'" );
                break;
            case 6: // ends with
                ret.append( f ).append( " LIKE '%" ).append( sqlize( value, false ) ).append( "'" );
                break;
            case 15: // doesn't end with
                ret.append( "NOT " ).append( f )
                    .append( " LIKE '%" ).append( sqlize( value, false ) ).append( "'" );
                break;
            case 2: // in
                // The list comes from the String array, as in f IN ('A','B'), so value must be an
                // array for these codes.
                ret.append( f ).append( " IN (" );
                appendSqlizedValues( ret );
                ret.append( ")" );
                break;
            case 3: // not in
                ret.append( f ).append( " NOT IN (" );
                appendSqlizedValues( ret );
                ret.append( ")" );
                break;
            case 11: // is null
                ret.append( f ).append( " IS NULL" );
                break;
            case 12: // is not null
                ret.append( f ).append( " IS NOT NULL" );
                break;
            case 7: // greater than
                ret.append( f ).append( " > " ).append( sqlize( value, true ) );
                break;
            case 8: // less than
                ret.append( f ).append( " < " ).append( sqlize( value, true ) );
                break;
            case 9: // greater than or equal
                ret.append( f ).append( " >= " ).append( sqlize( value, true ) );
                break;
            case 10: // less than or equal
                ret.append( f ).append( " <= " ).append( sqlize( value, true ) );
                break;
        }
        
        return ret.toString();
    }    
    
    /**
     * Requires value to be a String array, or the cast throws ClassCastException. Each item is
     * written as a quoted literal with commas between, so {"A","O'B"} gives 'A','O''B'. An empty
     * array writes nothing, leaving IN ().
     */
    public void appendSqlizedValues( StringBuffer buf )
    {
        String [] arr = (String[])value;
        
        for( int i = 0; i < arr.length; i++ )
        {
            buf.append( sqlize( arr[i], true ) );
            
            if( i < arr.length - 1 )
                buf.append( "," );
        }
    }
    
    public static String sqlize( Object value )
    {
        return sqlize( value, false );
    }
    
    public static String sqlize( Object value, boolean quote )
    {
        // Null and the exact string "null" both become a bare SQL null with no quotes, even when
        // quote is set. The match is case-sensitive, so "NULL" is quoted like any other text.
        if( value == null || value.equals( "null" ) )
            return "null";
        
        String str = value.toString();
        
        StringBuffer buf = new StringBuffer();
        
        if( quote )
        {
            buf.append( "'" );
        }
        
        for( int i = 0; i < str.length(); i++ )
        {
            char c = str.charAt( i );
            buf.append( c );
            
            // Doubling a single quote is how SQL writes one inside a quoted literal, so it's
            // becomes 'it''s'.
            if( c == '\'' )
                buf.append( '\'' );
        }
        
        if( quote )
        {
            buf.append( "'" );
        }
        
        return buf.toString();
    }
}
