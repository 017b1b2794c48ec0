package com.valneno.content;

import java.io.Serializable;
import java.util.Vector;

/**
 * A token represents a piece of a template.  It contains the logic necessary to convert the token into
 * a part of the output string.  A token also is able to convert itself into a text representation.
 */
public class Token implements Serializable {
    /**
     * Keeping this UID fixed keeps serialized chains readable after recompiling; changing it makes
     * stored instances fail to deserialize.
     */
    static final long serialVersionUID = 6955457009401060216L;
	/**
	 * Next token in a singly linked chain, with null marking the end. Every chain operation
	 * recurses along it, one stack frame per token.
	 */
	protected Token nextToken;

	/*
     * makes '_token' the next token, moving the current chain after it.
     */
	
    public void insertToken(Token _token)
	{		
		// With an unlinked _token the result is this, then _token, then the former chain.
		if(nextToken != null )
		{	
			_token.insertToken(nextToken);
		}
		nextToken = _token;
	}

	public void appendToken(Token _token)
	{
		if(nextToken != null )
		{	
			nextToken.appendToken(_token);		
		}
		else
		{
			nextToken = _token;
		}		
	}
	
	void appendToken(String text)
	{
		appendToken(new TextToken(text));
	}

	
	/**
	 * Gives the template text form, not a rendered result.
	 */
	public String toString()
	{
		return this.toTextRepresentation();
	}
	
	/**
     * Returns a converted string of the token and subtokens.  This public method
     * ensures that the text and all the text of
     * the nexttokens are returned in the string defaults to not encoded - for text as source.
	 * @param qp - the query parameters for the current request.
	 * @exception com.valneno.content.ContentException - if conversion fails.
	 * @return java.lang.String - the converted string.
     */
	public String toString(QueryParameters qp) throws ContentException
	{
		// Uses no failure message and no encoding, and through the final overload it uses
		// non-strict substitution.
		return toString(qp,null, false);
	}
	
	/**
	 * The base token adds nothing of its own and only forwards; the chain end yields an empty
	 * string.
	 */
	public String toString(QueryParameters qp,String failureMessage, boolean encode, boolean strict)
	throws ContentException
	{
		if(nextToken != null)
		{
			return nextToken.toString(qp,failureMessage, encode, strict);
		}
		return "";
	}
	
	public void toString(StringBuffer output, QueryParameters qp, String failureMessage, boolean encode, boolean strict) throws ContentException {

		if (nextToken != null) {
			nextToken.toString(output, qp, failureMessage, encode, strict);
		}
	}	
	/**
     * Returns a converted string of the token and subtokens.  This public method
     * ensures that the text and all the text of
     * the nexttokens are returned in the string.
	 * @param qp - the query parameters for the current request.
	 * @param failureMessage - the message to use if the content is known to be missing.
	 * @param encode - flag indicating whether to encode content or not.
	 * @exception com.valneno.content.ContentException - if conversion fails.
	 * @return java.lang.String - the converted string.
     */	
	public final String toString(QueryParameters qp,String failureMessage,boolean encode)
	throws ContentException
	{
		return toString(qp,failureMessage,encode,false);
	}
	

    /**
     * Returns a converted string of the token.
     * @param strict - If set to true, ensures that the rules for strict substitution are followed.
     */
	public String toString(boolean strict) {
        if (nextToken != null) {
            return nextToken.toString(strict);
        }
        return "";
	}
	
	public String toTextRepresentation()
	{
		if(nextToken != null)
		{
			return nextToken.toTextRepresentation();
		}
		else
			return "";
	}
	
	public String getDebugStack()
	{
		StringBuffer ret = new StringBuffer();
		ret.append("Class:    " + getClass().getName() + "\n");
		if(nextToken != null)
			ret.append(nextToken.getDebugStack());
		return ret.toString();
	}
	/**
	 * These only forward, so every token in the chain is reached even when a token has nothing to
	 * add.
	 */
	public void getRedirects(Vector inVector)
	{
		if(nextToken != null)
			nextToken.getRedirects(inVector);
	}
	
	public void attachFields(Vector fieldNodes)
	{
		if(nextToken != null)
			nextToken.attachFields(fieldNodes);
	}
}
