/*
 * Renders an if/else step in a token chain. The query is evaluated against the QueryParameters,
 * and the true subtree, the false subtree or nothing is rendered. Rendering then carries on
 * through nextToken, so the rest of the chain follows the branch. The text form, debug dump,
 * redirect collection and field collection walk the same trueTree, falseTree and nextToken links.
 */
package com.valneno.content;

import java.util.Vector;

/**
** This token class represents a if/else structure.
** It holds a query which evaluates to true or false.
** If the query is true, the trueTree will be rendered, otherwise if
** the falseTree is not null, it will be rendered
*/
public class ConditionalToken extends TagToken
{
	static final long serialVersionUID = 3064013978511084527L;
	
	Conditional query;
	Token trueTree;
	Token falseTree;

	public ConditionalToken()
	{
		tag = "IF";
	}

	/**
	 * Unlike the no-argument constructor, this one does not set tag to "IF".
	 */
	public ConditionalToken(Conditional query, Token ifTrue)
	{
		this.query = query;
		this.trueTree = ifTrue;
	}

	public ConditionalToken(Conditional query, Token ifTrue, Token ifFalse)
	{
		this(query, ifTrue);
		this.falseTree = ifFalse;
	}

	public Conditional getCondition()
	{
		return query;
	}

	/**
	 * Renders both branches back to back without evaluating the condition, so the false branch's
	 * text appears after the true branch's.
	 */
	public String toString(boolean optimizeAOL)
	{
		String output = trueTree.toString(optimizeAOL);

		if(falseTree != null)
			output += falseTree.toString(optimizeAOL);

		if(nextToken != null)
			output += nextToken.toString(optimizeAOL);

		return output;
	}

	public String toString(QueryParameters params, String debugHint, boolean optAOL, boolean bPlainText)
			throws ContentException
	{
		String output = null;

		// A false condition with no false tree yields "", not null. This lets nextToken's output
		// be appended without a leading "null".
		if(query.evaluate(params))
			output = trueTree.toString(params,debugHint,optAOL,bPlainText);
		else if(falseTree != null)
			output = falseTree.toString(params, debugHint, optAOL, bPlainText);
		else
			output = "";

		if(nextToken != null)
			output += nextToken.toString(params, debugHint, optAOL, bPlainText);

		return output;
	}
	
	public void toString(StringBuffer output, QueryParameters params, String debugHint, boolean optAOL, boolean bPlainText)
	throws ContentException
	{
		// Appends into the caller's buffer instead of building intermediate strings; a false
		// condition with no false tree appends nothing.
		if(query.evaluate(params))
			trueTree.toString(output, params, debugHint, optAOL, bPlainText);
		else if(falseTree != null)
			falseTree.toString(output, params, debugHint, optAOL, bPlainText);

		if(nextToken != null)
			nextToken.toString(output, params, debugHint, optAOL, bPlainText);

	}
 

	public String toTextRepresentation()
	{
		// query.toString() is written into the COND attribute. A group holding one date element
		// with IS_NULL gives COND="(birthday IS NULL)".
		String rep = "<#ACIF COND=\"" + query.toString() + "\"" + "#>";

		rep += trueTree.toTextRepresentation();

		if(falseTree != null)
		{
			rep += "<#AC" + "ELSE" + "#>";
			rep += falseTree.toTextRepresentation();
			rep += "<#AC" + "ENDIF" + "#>";
		}
		else
			rep += "<#ACENDIF#>";

		if(nextToken != null)
			rep += nextToken.toTextRepresentation();

		return rep;
	}

	public String getDebugStack()
	{
		StringBuffer debugStr = new StringBuffer();
		debugStr.append("Class:    >>> ConditionalToken (" + query.toString() + ")\n");

		debugStr.append("Class:    >>> TRUE:\n");
		if(trueTree != null)
			debugStr.append(trueTree.getDebugStack());
		else
			debugStr.append(" -- null --\n");

		debugStr.append("Class:    >>> FALSE:\n");
		if(falseTree != null)
			debugStr.append(falseTree.getDebugStack());
		else
			debugStr.append(" -- null --\n");

		debugStr.append("Class:    >>> end ConditionalToken\n");

		if(nextToken != null)
			debugStr.append(nextToken.getDebugStack());

		return debugStr.toString();
	}

	public void getRedirects(Vector list)
	{
		trueTree.getRedirects(list);
		if(falseTree != null)
			falseTree.getRedirects(list);
		if(nextToken != null)
			nextToken.getRedirects(list);
	}

	public void attachFields(Vector list)
	{
		// Adds the condition's own field names to the list ahead of those from either branch.
		query.attachField(list);
		if(trueTree != null)
			trueTree.attachFields(list);
		if(falseTree != null)
			falseTree.attachFields(list);
		if(nextToken != null)
			nextToken.attachFields(list);
	}

}
