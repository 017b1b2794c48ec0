package com.valneno.content;

/**
 * Literal template text with no params; query parameters, encoding and strict mode never alter it.
 */
public class TextToken
extends Token
{
	static final long serialVersionUID = -175878807916781872L;
	String text;
	
	public TextToken(String text)
	{
		this.text = text;	
	}
	
	public void setText(String text)
	{
		this.text = text;
	}
	public String getText()
	{
		return text;
	}
	
	/**
     * Returns a converted string of the token and subtokens.  This public method
     * ensures that the text and all the text of
     * the nexttokens are returned in the string.
	 * @param qp - the query parameters for the current request.
	 * @param failureMessage - the message to use if the content is known to be missing.
	 * @param encode - flag indicating whether to encode content or not.
	 * @param strict - If set to true, ensures that the rules for strict substitution are followed.
	 * @exception com.valneno.content.ContentException - if conversion fails.
	 * @return java.lang.String - the converted string.
     */
	public String toString(QueryParameters qp,String failureMessage,boolean encode, boolean strict)
	throws ContentException
	{
		String ret = null;
		if(nextToken != null)
		{
			ret = text+ nextToken.toString(qp,failureMessage,encode, strict);
		}
		else
		{
			ret = text;
		}
		return ret;
	}
	
	/**
	 * Appends into the caller's buffer instead of building and returning a string for each token.
	 */
	public void toString(StringBuffer output, QueryParameters qp,String failureMessage,boolean encode, boolean strict)
	throws ContentException
	{
		output.append(text);
		if(nextToken != null) {
			nextToken.toString(output, qp, failureMessage, encode, strict);
		}		
	}
	
	/**
     * Returns a converted string of the token.
     * @param strict - If set to true, ensures that the rules for strict substitution are followed.
     */
	public String toString(boolean strict) {
        String ret = null;
        if (nextToken != null) {
            ret = text + nextToken.toString(strict);
        } else {
            ret = text;
        }
        return ret;
	}
	
	public String getDebugStack()
	{
		StringBuffer ret = new StringBuffer();
		ret.append("Class:    TextToken [" + text + "]\n");
		if(nextToken != null)
			ret.append(nextToken.getDebugStack());
		return ret.toString();
	}
	
	public String toTextRepresentation()
	{
		String ret = null;
		if(nextToken != null)
			ret = text + nextToken.toTextRepresentation();
		else
			ret = text;
		return ret;
	}
	
	/**
	 * Adjacent text is merged at the chain's tail. An appended TextToken's text is copied into
	 * this token and its successors are appended in turn, so only non-text tokens get linked after
	 * text. The appended TextToken object itself is not kept in the chain.
	 */
	public void appendToken(Token nextToken)
	{
		if(this.nextToken != null)
			this.nextToken.appendToken(nextToken);
		else
		{
			if(nextToken instanceof TextToken)
			{
				text += ((TextToken)nextToken).text;
				if(nextToken.nextToken != null)
				{	
					appendToken(nextToken.nextToken);
				}
			}
			else
			{				
				this.nextToken = nextToken;
			}
		}
	}
}
