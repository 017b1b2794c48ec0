package com.valneno.content;

import java.util.Vector;

/**
 * This class represents a logical group of ConditionalElements or groups, like the
 * following: ((field = 'foo') AND (field2 = 'bar2') OR (field3 = 'foo3'))
 */

public class ConditionalGroup extends Conditional
{
	/**
	 * The constructor keeps the caller's array itself. addTerm swaps in a new array, so an array
	 * already returned by getTerms does not see later additions.
	 */
	private Conditional[] terms;
	/**
	 * Any value other than OR is treated as AND by evaluate and toString.
	 */
	private int jointype = AND;

	public final static int AND = 1;
	public final static int OR = 2;

	
	static final long serialVersionUID = 6074793763843479134L;
	/**
	 * This class can be used with other Conditional elements that are(for example) connected
		with an AND or OR:
		ex: ((field1 = 'foo') AND (field2 = 'bar2') AND (field3 = 'foo3'))
	 */
	public ConditionalGroup(Conditional[] in_terms, int conjunction)
	{
		terms = in_terms;
		jointype = conjunction;
	}
	/**
	*  Provide a way to create a query builder
	*/
	public ConditionalGroup(int conjunction)
	{
		terms = new Conditional[0];
		jointype = conjunction;
	}

	public ConditionalGroup()
	{ 
		terms = new Conditional[0];
		jointype = AND;
	}


	/**
	 * Value is one of AND or OR
	 */
	public void setJoinType(int type) { jointype = type; }
	/**
	 * Return value is one of AND or OR
	 */
	public int getJoinType() { return jointype; }

	/** Add a term to one's set of conditionals */
	public void addTerm(Conditional c)
	{
		// Copies into an array one slot longer on every call, so building n terms costs O(n
		// squared) copies.
		Conditional[] newTerms = new Conditional[terms.length+1];
		for(int i=0;i< terms.length;i++)
			newTerms[i] = terms[i];

		newTerms[terms.length] = c;
		terms = newTerms;
	}

	/** return the number of terms held in self */
	public int getTermCount()
	{
		return terms.length;
	}
	/** Get the i th conditional */
	public Conditional getTermAt(int index)
	{
		return terms[index];
	}
	/**
	 * Get the array of terms in this group.
	 * They can be ConditionalElements or other groups
		ex: ((field1 = 'foo') AND (field2 = 'bar2') AND (field3 = 'foo3'))
	 */
	public Conditional[] getTerms()
	{
		return terms;
	}


	/**
	 * Evaluate the group and return the result.
	 * @param params The QueryParameters that contain parameters to be substituted into the query.
	 * Only the parameter found by calling params.getParameter(getField()) will be used.
	 * @return True or false.
	 */
	public boolean evaluate(QueryParameters params)
	{
		// An empty group evaluates to false under both AND and OR.
		boolean result = false;

		if(terms.length > 0)
		{
			result = terms[0].evaluate(params);

			// Every term is evaluated left to right with no short-circuit. For example, OR over
			// false, true, false evaluates all three and yields true.
			for(int term = 1; term < terms.length; term++)
			{
				boolean temp = terms[term].evaluate(params);
				if(jointype == OR)
					result = result || temp;
				else
					result = result && temp;
			}
		}

		return result;
	}

	/**
	 *	Useful to print out the query for debugging.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		// An empty group prints as "". Otherwise each term is joined and wrapped, e.g. "(a = 'x'
		// AND b = 'y')".
		if(terms.length != 0)
		{
			sb.append("(");
			for(int i=0;i<terms.length-1;i++)
			{
				sb.append(terms[i].toString());
				sb.append( jointype == this.AND ? " AND " : " OR ");
			}

			sb.append(terms[terms.length-1].toString());
			sb.append(")");
		}
		return sb.toString();
	}

	/** Recursively attach the field to the list
	*   @param list a vector of field names
	*/

	public void attachField(Vector list)
	{
		// Recurses into nested groups. The same field name can be added more than once.
		for(int i=0;i<terms.length;i++)
			terms[i].attachField(list);
	}


}
