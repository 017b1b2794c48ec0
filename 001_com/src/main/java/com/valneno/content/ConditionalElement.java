package com.valneno.content;

import java.util.Date;
import java.util.Vector;

/**
 * This class defines what a conditional statement is and how to apply it.
 * A conditional statement is a single construct like ${foo} = 'bar', where foo
 * is a field to compare against the value 'bar'.
 * This class is abstract since it is really an interface and needs a bit of logic
 * to make real.
 * Note that the field name, comparator, and the value object itself should already be
 * instantiated by the time this class it used.  It should have nothing to do with
 * parsing or text representations.
 * @see NumberConditionalElement
 * @see DateConditionalElement
 * @see StringConditionalElement
 */

public abstract class ConditionalElement extends Conditional
{
	/**
	 * Set by the constructor or left as the default below; subclasses read it directly in evaluate
	 * and toString.
	 */
	protected String fieldName;
	/**
	 * Elements built with the no-arg constructor compare for equality until comparator is
	 * assigned.
	 */
	protected int comparator = EQUALS;
	protected Object value;

	/**
	 * Subclasses switch on these codes, so each must stay distinct. The numbering does not follow
	 * the order of the comps arrays.
	 */
	public static final int EQUALS = 0;
	public static final int NOT_EQUAL = 1;
	public static final int IS_ONE_OF = 2;
	public static final int IS_NOT_ONE_OF = 3;
	public static final int CONTAINS = 4;
	public static final int STARTS_WITH = 5;
	public static final int ENDS_WITH = 6;
	public static final int GREATER_THAN = 7;
	public static final int LESS_THAN = 8;
	public static final int GREATER_OR_EQUAL = 9;
	public static final int LESS_OR_EQUAL = 10;
	public static final int IS_NULL = 11;
	public static final int IS_NOT_NULL = 12;
	public static final int DOES_NOT_CONTAIN = 13;
	public static final int DOES_NOT_START_WITH = 14;
	public static final int DOES_NOT_END_WITH = 15;

	/**
	 * Default set for this base class and for getValidComparators(Object): equality, membership,
	 * substring and null tests, with no ordering tests. The same array is returned to every
	 * caller, so writing into it changes the result for all later callers.
	 */
	static int comps[] = {
		EQUALS, NOT_EQUAL, IS_ONE_OF, IS_NOT_ONE_OF, CONTAINS, DOES_NOT_CONTAIN,
		STARTS_WITH, DOES_NOT_START_WITH, ENDS_WITH, DOES_NOT_END_WITH, IS_NULL, IS_NOT_NULL
	};



	static final long serialVersionUID = 8930013995493061041L;
	/**
	 * This class can be compared to booleans:
	 * ((field = 'foo') AND (field2 = 'bar2') OR (field3 = 'foo3'))
	 * where field/field2/field3 are ConditionalElements
	 */
	public ConditionalElement()
	{
	}

	/**
	 * A ConditionalElement's attributes can vary, but here
	 * is be a template (for the Number category)
	 * a valid ConditionalElement might be something like (X > 4001)
	 * where X is the data source field.
	 */
	public ConditionalElement(String fieldname, int comp, Object value)
	{
		fieldName = fieldname;
		comparator = comp;
		this.value = value;
	}

	/**
	 * Returns the field associated with this conditional.
	 * @return The field as a string.
	 */
	public String getField() { return fieldName; }

	/**
	 * Returns an int that represents a comparator type (equals, less than, greater than, etc).
	 */
	public int getComparator() { return comparator; }

	/**
	 * Returns the value of this element.
	 * The Object is the defined typeof the comparison (Integer, Float, String, Date).
	 */
	public Object getValue() { return value; }

	/**
	 * Evaluate the conditional and return the result.
	 * @param params The QueryParameters that contain parameters to be substituted into the query.
	 * Only the parameter found by calling params.getParameter(getField()) will be used.
	 * @return True or false.
	 */
	public abstract boolean evaluate(QueryParameters params);

	/**
	 * Get the String representation of this element's value.
	 */
	public abstract String getStringValue();


	/** Return all valid comparison operators for this element. */
	public int[] getValidComparators()
	{
		return comps;
	}

	/**
	 * Filled lazily on first use. Two threads racing here both store the same Class object.
	 */
	protected static Class dateClass, numberClass;

	/** 
	*  Return a list of valid tests given a conditional element or a type of field
	*/
	public static int[] getValidComparators(Object typeOfObject)
	{
		// Accepts a Class, an existing element, or a sample value. A Class is first turned into a
		// sample instance so the instanceof chain below can pick the element type. For example,
		// Integer.class becomes new Integer(1) and gets the number comparators.
		Object field = typeOfObject;
		ConditionalElement temp = null;


		if(field instanceof Class)
		{
			Class c = (Class)field;
			if(dateClass == null)
				dateClass = ConditionalElement.loadClass("java.util.Date");
			if(dateClass.isAssignableFrom(c))
				field = new java.util.Date();
			else
			{
				if(numberClass == null)
					numberClass = ConditionalElement.loadClass("java.lang.Number");
				if(numberClass.isAssignableFrom(c))
					field = new Integer(1);

				else
				{
					try 
					{
						// Any other class is tried through its no-arg constructor. If that fails,
						// field stays a Class and ends up with the string set.
						field = ((Class)field).newInstance();
					}
					catch(Throwable t)
					{
					}
				}			
			}

		}

		if(field instanceof ConditionalElement)
			temp = (ConditionalElement)field;
		else
		{
			// A null argument and any unrecognised type both fall through to the string
			// comparators.
			if(field instanceof String)
				temp = new StringConditionalElement();
			else if(field instanceof Number)
				temp = new NumberConditionalElement();
			else if(field instanceof Date)
				temp = new DateConditionalElement();
			else
				temp = new StringConditionalElement();
		}

		return temp.getValidComparators();
	}
	/** Attach the receiver's field to the list */
	public void attachField(Vector list)
	{
		// Appends without checking for duplicates; Content.getRelevantFieldSet removes repeats by
		// name.
		list.addElement(getField());
	}

	static Class loadClass(String name) 
	{
		try
		{	
			// The checked ClassNotFoundException is rethrown as an Error, so callers need no
			// throws clause.
			Class newClass = Class.forName(name);
			return newClass;
		}	
		catch (ClassNotFoundException tmp) 
		{
			NoClassDefFoundError error = new NoClassDefFoundError (tmp.getMessage());
			throw error;
		}
	}	

}
