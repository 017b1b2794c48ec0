/*
 * Splits a string that needs no spaces into tokens by character class, for example an expression
 * like if(c==2||x=='O''Leary'). Each character in individuals forms a one-character token, and a
 * run of characters from the same selectSet group forms one token. Text from a stringSeparator
 * character through the next one is kept whole with its quotes. Characters in no class are
 * dropped, so spaces separate tokens without appearing in them. All splitting happens once in the
 * constructor into the tokens array; hasMoreTokens and nextToken then walk it with tokenIndex, and
 * the Enumeration-style methods delegate to them.
 */
package com.valneno.content;

import java.io.Serializable;
import java.util.Vector;

class SupremeTokenizer implements Serializable
{
    static final long serialVersionUID = -363607950303422858L;
    
    String original;
    /**
     * Characters that always stand alone as tokens; they take precedence over selectSet
     * membership.
     */
    String individuals;
    /**
     * Groups of characters that form runs; a character listed in several groups counts for the
     * last one.
     */
    String [] selectSet;
    /**
     * Quote characters; when null, no quoted strings are recognised.
     */
    String stringSeparator;
    
    String [] tokens;
    /**
     * Next position in tokens. It starts at 0 and only moves forward, so the tokens can be read
     * once.
     */
    int tokenIndex;
    
    public static final String ALL_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    public static final String ALL_NUMBERS = "0123456789";
    
    /**
    * Tokenizes a non-space separated string into substrings consisting of
    * characters from the given string.
    **/
    public SupremeTokenizer( String original, String individuals, String [] selectSet, String stringSeparator )
    {
        this.original = original;
        this.individuals = individuals;
        this.selectSet = selectSet;
        this.stringSeparator = stringSeparator;
        
        // Tokenizing eagerly means fields changed later have no effect on tokens.
        this.tokenize();
    }
    
    public SupremeTokenizer( String original, String individuals, String [] selectSet )
    {
        this( original, individuals, selectSet, null );
    }
    
    public boolean hasMoreTokens()
    {
        if( tokenIndex < tokens.length )
            return true;
        else
            return false;
    }
    
    /**
     * Returns null once all tokens have been read.
     */
    public String nextToken()
    {
        if( tokenIndex < tokens.length )
            return tokens[ tokenIndex++ ];
        else
            return null;
    }
    
    public boolean hasMoreElements()
    {
        return hasMoreTokens();
    }

    public Object nextElement()
    {
        return nextToken();
    }
    
    /**
     * Walks original once, grouping characters by the class number from getSetIndex. index holds
     * the class of the current run, and a run ends when the next character's class differs. Traced
     * on the sample, the output is: if ( c == 2 || x == 'O''Leary' ).
     */
    private void tokenize()
    {
        int i = 0;
        int index = -1;
        StringBuffer buf = null;
        Vector v = new Vector();
        
        while( i < original.length() )
        {
            buf = new StringBuffer();
            
            char c = original.charAt( i );
            // On the first pass index is -1, so only an unclassified character enters. Otherwise
            // the loop is skipped, and index is set from the current character at the bottom.
            while( i < original.length() && index == getSetIndex( c ) )
            {  
                // Quote characters that belong to no group arrive here with index -1 and are
                // collected as one token.
                if( isStringSeparator( c ) )
                {
                    while( i < original.length() && isStringSeparator( c ) )
                    {
                        if( buf.length() > 0 && getSetIndex( buf.charAt( 0 ) ) != -1 )
                            v.addElement( buf.toString() );
                            
                        buf = new StringBuffer();
                        
                        // Collects the opening quote, the content and the closing quote, then
                        // repeats while the next character is again a quote. A doubled quote
                        // inside a string, as in 'O''Leary', therefore stays in one token.
                        while( i < original.length() && isStringSeparator( c ) )
                        {
                            buf.append( c );
                            i++;
                            if( i < original.length() )
                                c = original.charAt( i );
                            
                            while( i < original.length() && !isStringSeparator( c ) )
                            {
                                buf.append( c );
                                i++;
                                
                                // At the end of input charAt throws; the exception is ignored, c
                                // keeps its last value and the loop stops on the index check. An
                                // unclosed string therefore runs to the end of input as one token.
                                try
                                {
                                    c = original.charAt( i );
                                }
                                catch( Exception e){}
                            }
                            
                            if( i < original.length() )
                            {
                                buf.append( c );
                                i++;
                                if( i < original.length() )
                                    c = original.charAt( i );
                            }
                        }
                        if( i < original.length() && isStringSeparator( c ) )
                            buf.setLength( buf.length() - 1 );
                    }
                    
                    if( buf.length() > 0 )
                        v.addElement( buf.toString() );
                    buf = new StringBuffer();
                }
                else if( isIndividual( c ) )
                {
                    // Each individual character is emitted at once, so "((" yields two tokens.
                    buf.append( c );
                    i++;
                    
                    if( i < original.length() )
                        c = original.charAt( i );
                      
                    if( buf.length() > 0 )
                        v.addElement( buf.toString() );
                    buf = new StringBuffer();
                     
                }
                else
                {
                    // Run characters, and characters of no class, accumulate until the class
                    // changes.
                    buf.append( c );
                    i++;
                    
                    if( i < original.length() )
                        c = original.charAt( i );
                }
            }
            
            // Only runs whose first character has a class are kept, so a run of unclassified
            // characters such as spaces is discarded.
            if( buf.length() > 0 && getSetIndex( buf.charAt( 0 ) ) != -1 )
                v.addElement( buf.toString() );
            
            buf = new StringBuffer();
            
            if( i < original.length() )
                index = getSetIndex( original.charAt( i ) );
        }
        
        if( buf != null && buf.length() > 0 )
            v.addElement( buf.toString() );

        tokens = new String[ v.size() ];
        v.copyInto( tokens );
    }
    
    private boolean isIndividual( char c )
    {
        if( individuals.indexOf( c ) != -1 )
            return true;
        else
            return false;
    }
    
    private boolean isStringSeparator( char c )
    {
        if( stringSeparator != null && stringSeparator.indexOf( c ) != -1 )
            return true;
        else
            return false;
    }
    
    /**
     * Returns 0 for individuals, the 1-based group number for selectSet members (the last matching
     * group wins) and -1 for anything else.
     */
    private int getSetIndex( char c )
    {
        int index = -1;
        
        if( !isIndividual( c ) )
        {
            for( int i = 0; i < selectSet.length; i++ )
            {
                if( selectSet[ i ].indexOf( c ) != -1 )
                    index = i + 1;
            }
        }
        else
            index = 0;
            
        return index;
    }
    
    /**
     * Manual check: tokenizes the first argument, or the sample expression, and prints each token,
     * showing a newline token as --newline--.
     */
    public static void main( String [] args )
    {
        try
        {
            String str;
            String individuals = "()[]{};";
            
            String [] sets =
            {
            ALL_LETTERS + ALL_NUMBERS,
            "=!><&|^.,/:%*#@$",
            "\\"
            };
            
            String separator = "'\"";
            
            str = "if(c==2||x=='O''Leary')";
            
            if( args.length > 0 )
                str = args[ 0 ];
                
            System.out.println( "string = [" + str + "]" );
            
            SupremeTokenizer st = new SupremeTokenizer( str, individuals, sets, separator );
            
            while(st.hasMoreElements())
            {
                String token = st.nextToken();
                
                if( token.equals( "\n" ) )
                    token = "--newline--";
                
                System.out.println( "token  = \"" + token + "\"" );
                
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        
    }
}
