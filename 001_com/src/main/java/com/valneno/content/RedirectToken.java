/*
 * Represents a redirect placeholder in a chain of content tokens. It stores a target URL, which
 * may carry a query string built from literal values and field placeholders, or a numeric ID, both
 * in the inherited params table. When rendered, it emits an encoded link of the form baseUrl?q=...
 * instead of the URL itself. Each method does its own work and then forwards to nextToken, so
 * rendering, field collection, redirect collection and debug output all walk the rest of the
 * chain. attachFields parses the stored URL with the array last given to setFields, which is null
 * if setFields was never called.
 */
package com.valneno.content;

import com.valneno.datasource.Field;
import com.valneno.util.Crypt;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RedirectToken extends TagToken
{
    static final long serialVersionUID = 4193746760523112108L;
    
    public static final boolean USE_ENCRYPTED_URLS = true;
    public static final String TAG = "REDIR";
    
    /**
     * Fields handed to MessageBodyParser when the URL is parsed in attachFields; null until
     * setFields is called.
     */
    private Field [] fields;

    
    public void setFields( Field [] f )
    {
        fields = f;
    }
    
    public RedirectToken()
    {
        super( TAG );
        tag = TAG;
    }

    public RedirectToken( String url )
    {
        this();
        params.put( "URL", url );
    }
    
    public RedirectToken( String url, Hashtable fieldParams )
    {
        this();
        
        String u = url;
        // A null or empty table leaves the URL unchanged, with no '?' appended.
        if( fieldParams != null && fieldParams.size() > 0 )
        {
            // Only add the query string to the url if it's non-empty
            u += "?";

            Enumeration param = fieldParams.keys();
            
            while( param.hasMoreElements() )
            {
                String paramName = (String)param.nextElement();
                Object paramVal = fieldParams.get( paramName );
                String assign = null;
                
                // String values go in literally, without URL-encoding. Any other value must be a
                // Field, or the cast throws ClassCastException, and it becomes an ACFIELD
                // placeholder for parsing. Example: url "/go" with {a:"1"} gives "/go?a=1". Pair
                // order follows the Hashtable's enumeration, which is unspecified.
                if( paramVal instanceof String )
                    assign = paramName + "=" + paramVal;
                else
                    assign = paramName + "=<#ACFIELD NAME=" + ((Field)paramVal).getFullName() + "#>";
                
                u += assign;
                
                // The separator goes only between pairs, so there is no trailing '&'.
                if( param.hasMoreElements() )
                    u += "&";
            }
        }
        params.put( "URL", u );
    }
     
    public RedirectToken( int id )
    {
        this();
        params.put( "ID", new Integer( id ) );
    }
    
    public String getUrl()
    {
        return (String)params.get( "URL" );
    }

    public void setId( int id )
    {
        params.put( "ID", new Integer( id ) );
    }
    
    /**
     * Returns -1 when no ID has been stored, as for tokens built from a URL only.
     */
    public int getId()
    {
        Integer id = (Integer)params.get( "ID" );
        int ret = -1;
        
        if( id != null )
            ret = id.intValue();
            
        return ret;
    }
    
    public void attachFields( Vector c )
    {
        try
        {
            // Any failure while parsing or attaching, including a malformed URL, is swallowed so
            // the rest of the chain is still processed.
            Token p = MessageBodyParser.parse( getUrl(), fields );
            p.attachFields( c );    
        }
        catch( Throwable t )
        {
            
        }
        
        if( nextToken != null )
            nextToken.attachFields( c );
    }
    
    /**
     * Adds this token, then lets the rest of the chain add theirs, so v ends up in chain order.
     */
    public void getRedirects( Vector v )
    {
        v.addElement( this );
        
        if( nextToken != null )
            nextToken.getRedirects( v );
    }
    
    public String toString( QueryParameters query, String baseUrl, boolean parseFields, boolean bold )
        throws ContentException
    {
        String ret = "";
        
        try
        {
            String idStr = "";
            if( query.getIdParameter() != null )
                idStr = query.getIdParameter().toString();
            
            // The payload is "r;" + id + ";" + the query's ID parameter, or an empty string if it
            // is absent. For example, ID 7 and ID parameter 42 give "r;7;42", which is passed to
            // Crypt.encode and then URL-encoded. An unset ID yields "r;-1;...".
            ret = baseUrl + "?q=" + URLEncoder.encode( Crypt.encode( "r;" + this.getId() + ";" + idStr ) );
            
            // With bold set, the link text repeats the full URL.
            if( bold )
                ret = "<A HREF=\"" + ret + "\">" + ret + "</A>";
        }
        catch( Exception cantEncrypt )
        {
        }
        
        // If encoding throws, ret stays empty and only the rest of the chain is rendered.
        if( nextToken != null )
            ret += nextToken.toString( query, baseUrl, parseFields, bold );
            
        return ret;
    }

    public void toString( StringBuffer buf, QueryParameters query, String baseUrl, boolean parseFields, boolean bold )
        throws ContentException
    {
        String ret = "";
        
        try
        {
            String idStr = "";
            if( query.getIdParameter() != null )
                idStr = query.getIdParameter().toString();
            
            // Same payload as the String-returning overload, but the encoded result is appended
            // without URL-encoding.
            ret = baseUrl + "?q=" + Crypt.encode( "r;" + this.getId() + ";" + idStr );
            
            if( bold )
                ret = "<A HREF=\"" + ret + "\">" + ret + "</A>";
        }
        catch( Exception cantEncrypt )
        {
        }
        
        buf.append( ret );
        
        if( nextToken != null )
            nextToken.toString( buf, query, baseUrl, parseFields, bold );
    }
    
    public String getDebugStack()
    {
        StringBuffer buf = new StringBuffer();
        
        buf.append( "Redir:    " ).append( getUrl() ).append( "\n" );
        
        if( nextToken != null )
            buf.append( nextToken.getDebugStack() );
        
        return buf.toString();
    }

    /**
     * Emits nothing for this token itself, only the text of the rest of the chain.
     */
    public String toString( boolean bold )
    {
        if( nextToken != null )
            return nextToken.toString( bold );
        else
            return "";
    }
}
