/*
 * Turns a textual, SQL-like filter expression into a tree of Conditional objects, which subclasses
 * then evaluate against QueryParameters. parse refills a static name-to-Field table, wraps the
 * text in parentheses and passes a SupremeTokenizer to the recursive pParse. pParse builds a
 * ConditionalGroup for each parenthesized AND/OR list and a String, Number or Date element for
 * each single comparison. Groups with one term collapse to that term and empty groups become null.
 * The table and tokenizer are static, so parse is synchronized and must fill the table before
 * pParse runs.
 */
package com.valneno.content;

import com.valneno.datasource.Field;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public abstract class Conditional implements Serializable
{
	static final long serialVersionUID = 3459645122816242369L;
	public abstract boolean evaluate(QueryParameters params);
	public abstract void attachField(Vector fields);
	/**
	 * Tokenizer of the parse in progress, replaced by every parse call; pParse receives it as an
	 * argument rather than reading this field.
	 */
	private static SupremeTokenizer stok = null;
	/**
	 * Maps each full field name to its Field; cleared and refilled by each parse call, so only
	 * fields passed to the latest call can be named.
	 */
	private static Hashtable fieldsByName = new Hashtable();

	/**
	 * Returns the root of the condition tree, or null when pParse finds no term.
	 */
	public static synchronized Conditional parse(String queryString, Field[] fields) throws ParserException
 	{
		Vector queries = new Vector();
		Conditional condition = null;

		// Build name->field hashtable.
		fieldsByName.clear();
		// Keys come from getFullName(), so an expression must use full names; when two fields
		// share a full name, the later one wins.
		for (int i = 0; i < fields.length; i++)
			fieldsByName.put(fields[i].getFullName(), fields[i]);

		// setup our separator chars:
		String myPossSep1 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_.-";
		// These character classes go to SupremeTokenizer, and pParse relies on it returning
		// parentheses, operators such as "<=", keywords and whole quoted values as separate
		// tokens.
		String definiteSeps = "()[]{};";
		String weirdSeps = "=!><&|^,/:%*#@$";
		String altoSeps = "\\";
		String quotChars = "'\"";

		dprint("full parse string:\n(" + queryString + ")");
		// We wrap in parentheses to take advantage of recursion.
		stok = new SupremeTokenizer("(" + queryString + ")",
																					definiteSeps,
																					new String[] {myPossSep1, weirdSeps, altoSeps},
																					quotChars);

		// The first token is the "(" added above, so the whole input is read as one group.
		condition = pParse(stok);
		// Unwraps single-term groups until a leaf or a group of two or more terms is left.
		while (condition instanceof ConditionalGroup && ((ConditionalGroup)condition).getTermCount() == 1)
		{
			condition = ((ConditionalGroup)condition).getTermAt(0);
		}
		return condition;
	}

	// Comparator codes follow the order of getComparatorResourceKeys().
	private static Conditional pParse(SupremeTokenizer antok) throws ParserException
	{
		Conditional condition = null;
		String mySep;
		String currentCondition;
		// Date values must match DateConditionalElement.INTERNAL_FORMAT once their quotes are
		// removed; any mismatch is reported as "Not a valid date".
		DateFormat df = new SimpleDateFormat(DateConditionalElement.INTERNAL_FORMAT);

		try
		{
			// End of input and a ")" token both return null; a caller inside a group then reads
			// the next separator itself.
			if (!antok.hasMoreTokens())
				return null;

			currentCondition = antok.nextToken();

			if (currentCondition.equals(")"))
				return null;

			dprint("working on " + currentCondition);
			// A "(" opens a group: each term is parsed recursively and must be followed by AND, OR
			// or ")"; any other separator throws ParserException.
			if (currentCondition.equals("("))
			{
				condition = new ConditionalGroup();
				dprint("new query group");
				mySep = currentCondition;
				while ( ! mySep.equals(")"))
				{
					Conditional newCondition = pParse(antok);
					if (newCondition != null)
						((ConditionalGroup)condition).addTerm(newCondition);

					mySep = antok.nextToken();
					dprint("next sep = " + mySep);

					// Any token beginning with ")" closes the group, after which a one-term group
					// is replaced by its term and an empty one by null.
					if (mySep.startsWith(")"))
					{
						ConditionalGroup c = (ConditionalGroup)condition;
						dprint("Leaving Group: term count = " + c.getTermCount());
						if (c.getTermCount() == 1)
						{
							condition = c.getTermAt(0);
						}
						else if (c.getTermCount() == 0)
						{
							condition = null;
						}
						break;
					}
					// AND and OR are matched case-sensitively, unlike NOT, UPPER and LIKE, which
					// are compared after case folding.
					if (mySep.equals("AND"))
					{
						((ConditionalGroup)condition).setJoinType(1); // AND
					}
					else if (mySep.equals("OR"))
					{
						((ConditionalGroup)condition).setJoinType(2); // OR
					}
					else
					{
						throw new ParserException("Unidentified Conditional Join: " + mySep);
					}
				}
				return condition;
			}

			// Any other token starts a single comparison of the form [NOT] [UPPER(] field [)]
			// operator value.
			String sField = currentCondition;
			boolean bIsNot = false;

			// there may be a modifier before the field, like NOT or UPPER(...)
			if (sField.toUpperCase().equals("NOT"))
			{
				dprint("has NOT");
				// The comparator read below is negated, and LIKE selects the negated codes.
				bIsNot = true;
				sField = antok.nextToken();
			}
			// UPPER(field) reduces to the bare field: the tokens before and after the name are
			// read and dropped, so the element built is the same as without UPPER.
			if (sField.toUpperCase().startsWith("UPPER"))
			{
				antok.nextToken();
				sField = antok.nextToken();
				antok.nextToken();
			}
			dprint("found field: " + sField);
			Field fCurrent = (Field)fieldsByName.get(sField);
			// The lookup uses the token exactly as read, so the field must be spelled as its full
			// name with matching case.
			if (fCurrent == null)
				throw new ParserException("Unknown field: [" + sField + "]");

			String sComp = antok.nextToken();
			// For example NOT a < 5 turns "<" into ">=" and builds a GREATER_OR_EQUAL element for
			// 5.
			if (bIsNot)
				sComp = negateComparator(sComp);

			Object oComp = null;

			Number[] nValues;
			String[] sValues;

			int typ = fCurrent.getType();
			// For = and != only STRING, NUMBER and DATE fields are accepted; any other type throws
			// "Unknown type".
			if (sComp.equals("="))
			{
				String sValue = antok.nextToken();
				switch (typ)
				{
				case Field.STRING:
					sValue = deSqlize(sValue);
					condition = new StringConditionalElement(sField, ConditionalElement.EQUALS, sValue);
					break;
				case Field.NUMBER:
					try
					{
						// Numbers are parsed with Double.valueOf, so 5 and 5.0 give the same
						// value, and a quoted number such as '5' fails with "Invalid number".
						oComp = Double.valueOf(sValue);
					}
					catch (Exception enu)
					{
						throw new ParserException("Invalid number: " + sValue);
					}
					condition = new NumberConditionalElement(sField, ConditionalElement.EQUALS, (Number)oComp);
					break;
				case Field.DATE:
					try
					{
						oComp = deSqlize(sValue);
						// Quotes are stripped before parsing; on failure the message shows the
						// unquoted text, or null if unquoting itself failed.
						oComp = df.parse((String)oComp);
					}
					catch(Exception e)
					{
						throw new ParserException("Not a valid date: " + oComp);
					}
					condition = new DateConditionalElement(sField, ConditionalElement.EQUALS, (Date)oComp);
					break;
				default:
					throw new ParserException("Unknown type: " + typ);
				}
			}
			else if (sComp.equals("!="))
			{
				String sValue = antok.nextToken();
				switch (typ)
				{
				case Field.STRING:
					sValue = deSqlize(sValue);
					condition = new StringConditionalElement(sField, ConditionalElement.NOT_EQUAL, sValue);
					break;
				case Field.NUMBER:
					try
					{
						oComp = Double.valueOf(sValue);
					}
					catch (Exception enu)
					{
						throw new ParserException("Invalid number: " + sValue);
					}

					condition = new NumberConditionalElement(sField, ConditionalElement.NOT_EQUAL, (Number)oComp);
					break;
				case Field.DATE:
					try
					{
						oComp = deSqlize(sValue);
						oComp = df.parse((String)oComp);
					}
					catch(Exception e)
					{
						throw new ParserException("Not a valid date: " + oComp);
					}
					condition = new DateConditionalElement(sField, ConditionalElement.NOT_EQUAL, (Date)oComp);
					break;
				default:
					throw new ParserException("Unknown type: " + typ);
				}
			}
			else if (sComp.equals("<"))
			{
				// The codes LESS_THAN, GREATER_THAN, GREATER_OR_EQUAL and LESS_OR_EQUAL follow the resource key order.
				String sValue = antok.nextToken();
				// For <, >, <= and >=, any type other than NUMBER and DATE takes the default
				// branch and is compared as a string, so no type error is raised.
				switch (typ)
				{
				default:
					sValue = deSqlize(sValue);
					condition = new StringConditionalElement(sField, ConditionalElement.LESS_THAN, sValue);
					break;
				case Field.NUMBER:
					try
					{
						oComp = Double.valueOf(sValue);
					}
					catch (Exception enu)
					{
						throw new ParserException("Invalid number: " + sValue);
					}
					condition = new NumberConditionalElement(sField, ConditionalElement.LESS_THAN, (Number)oComp);
					break;
				case Field.DATE:
					try
					{
						oComp = deSqlize(sValue);
						oComp = df.parse((String)oComp);
					}
					catch(Exception e)
					{
						throw new ParserException("Not a valid date: " + oComp);
					}
					condition = new DateConditionalElement(sField, ConditionalElement.LESS_THAN, (Date)oComp);
					break;
				}
			}
			else if (sComp.equals(">"))
			{
				String sValue = antok.nextToken();
				switch (typ)
				{
				default:
					sValue = deSqlize(sValue);
					condition = new StringConditionalElement(sField, ConditionalElement.GREATER_THAN, sValue);
					break;
				case Field.NUMBER:
					try
					{
						oComp = Double.valueOf(sValue);
					}
					catch (Exception enu)
					{
						throw new ParserException("Invalid number: " + sValue);
					}
					condition = new NumberConditionalElement(sField, ConditionalElement.GREATER_THAN, (Number)oComp);
					break;
				case Field.DATE:
					try
					{
						oComp = deSqlize(sValue);
						oComp = df.parse((String)oComp);
					}
					catch(Exception e)
					{
						throw new ParserException("Not a valid date: " + oComp);
					}
					condition = new DateConditionalElement(sField, ConditionalElement.GREATER_THAN, (Date)oComp);
					break;
				}
			}
			else if (sComp.equals("<=") || sComp.equals("=<"))
			{
				// =< and => are accepted as spellings of <= and >=.
				String sValue = antok.nextToken();
				switch (typ)
				{
				default:
					sValue = deSqlize(sValue);
					condition = new StringConditionalElement(sField, ConditionalElement.LESS_OR_EQUAL, sValue);
					break;
				case Field.NUMBER:
					try
					{
						oComp = Double.valueOf(sValue);
					}
					catch (Exception enu)
					{
						throw new ParserException("Invalid number: " + sValue);
					}
					condition = new NumberConditionalElement(sField, ConditionalElement.LESS_OR_EQUAL, (Number)oComp);
					break;
				case Field.DATE:
					try
					{
						oComp = deSqlize(sValue);
						oComp = df.parse((String)oComp);
					}
					catch(Exception e)
					{
						throw new ParserException("Not a valid date: " + oComp);
					}
					condition = new DateConditionalElement(sField, ConditionalElement.LESS_OR_EQUAL, (Date)oComp);
					break;
				}
			}
			else if (sComp.equals(">=") || sComp.equals("=>"))
			{
				String sValue = antok.nextToken();
				switch (typ)
				{
				default:
					sValue = deSqlize(sValue);
					condition = new StringConditionalElement(sField, ConditionalElement.GREATER_OR_EQUAL, sValue);
					break;
				case Field.NUMBER:
					try
					{
						oComp = Double.valueOf(sValue);
					}
					catch (Exception enu)
					{
						throw new ParserException("Invalid number: " + sValue);
					}
					condition = new NumberConditionalElement(sField, ConditionalElement.GREATER_OR_EQUAL, (Number)oComp);
					break;
				case Field.DATE:
					try
					{
						oComp = deSqlize(sValue);
						oComp = df.parse((String)oComp);
					}
					catch(Exception e)
					{
						throw new ParserException("Not a valid date: " + oComp);
					}
					condition = new DateConditionalElement(sField, ConditionalElement.GREATER_OR_EQUAL, (Date)oComp);
					break;
				}
			}
			else if (sComp.equalsIgnoreCase("LIKE"))
			{
				// The flags read inverted: bStartsWild stays true when the value does not start
				// with %. So 'abc%' gives STARTS_WITH, '%abc' gives ENDS_WITH, '%abc%' gives
				// CONTAINS, and 'abc' gives EQUALS, each with its negated code after NOT. Only a leading or trailing % is removed, and an inner % stays in the
				// value.
				boolean bStartsWild = true;
				boolean bEndsWild = true;

				int comptype = ConditionalElement.EQUALS;

				// LIKE is matched ignoring case and always builds a StringConditionalElement,
				// whatever the field's type; negateComparator leaves LIKE unchanged.
				String sValue = antok.nextToken();
				sValue = deSqlize(sValue);
				if (sValue.startsWith("%"))
					bStartsWild = false;
				if (sValue.endsWith("%"))
					bEndsWild = false;
				if (bStartsWild && bEndsWild)
				{
					comptype = bIsNot ? ConditionalElement.NOT_EQUAL : ConditionalElement.EQUALS;
				}
				else if (bStartsWild && !bEndsWild)
				{
					if (bIsNot == true)
						comptype = ConditionalElement.DOES_NOT_START_WITH;
					else
						comptype = ConditionalElement.STARTS_WITH;
					sValue = sValue.substring(0, sValue.length() - 1);
				}
				else if (!bStartsWild && bEndsWild)
				{
					if (bIsNot == true)
						comptype = ConditionalElement.DOES_NOT_END_WITH;
					else
						comptype = ConditionalElement.ENDS_WITH;
					sValue = sValue.substring(1, sValue.length());
				}
				else
				{
					if (bIsNot == true)
						comptype = ConditionalElement.DOES_NOT_CONTAIN;
					else
						comptype = ConditionalElement.CONTAINS;
					// A value of just "%" both starts and ends with %, so it becomes CONTAINS, or
					// DOES_NOT_CONTAIN after NOT, with an empty value.
					sValue = sValue.length() > 1 ? sValue.substring(1, sValue.length() - 1) : "";
				}
				condition = new StringConditionalElement(sField, comptype, sValue);
			}
			else if (sComp.equals("IN"))
			{
				// IN is allowed for STRING and NUMBER fields: after "(" the loop reads a value,
				// then the token after it, and stops once that token is ")". For example ('a',
				// 'b') yields the strings a and b.
				String sValue;
				Vector cis = new Vector();
				switch (typ)
				{
				case Field.STRING:
					sValue = antok.nextToken();
					if ( ! sValue.equals("("))
						throw new ParserException("Did not understand " + sValue);

					while (!sValue.equals(")"))
					{
						sValue = antok.nextToken();
						sValue = deSqlize(sValue);
						cis.addElement(sValue);
						sValue = antok.nextToken();
					}
					sValues = new String[cis.size()];
					cis.copyInto(sValues);
					condition = new StringConditionalElement(sField, bIsNot ? ConditionalElement.IS_NOT_ONE_OF : ConditionalElement.IS_ONE_OF, sValues);
					break;
				case Field.NUMBER:
					sValue = antok.nextToken();
					if ( ! sValue.equals("("))
						throw new ParserException("Did not understand " + sValue);
					while (!sValue.equals(")"))
					{
						sValue = antok.nextToken();
						oComp = null;
						try
						{
							oComp = Double.valueOf(sValue);
						}
						catch(NumberFormatException e)
						{
							throw new ParserException("Expected numeric value: " + sValue);
						}
						cis.addElement(oComp);
						sValue = antok.nextToken();
					}
					nValues = new Number[cis.size()];
					cis.copyInto(nValues);
					condition = new NumberConditionalElement(sField, bIsNot ? ConditionalElement.IS_NOT_ONE_OF : ConditionalElement.IS_ONE_OF, nValues);
					break;
				default:
					throw new ParserException("\"IN\" construct not allowed for this data type: " + sField);
				}
			}
			else if (sComp.equals("IS"))
			{
				String sValue = antok.nextToken();
				// IS NULL gives IS_NULL and IS NOT NULL gives IS_NOT_NULL. The token that follows is
				// consumed only to advance the tokenizer.
				int comptype = ConditionalElement.IS_NULL;
				if (sValue.equals("NOT"))
				{
					comptype = ConditionalElement.IS_NOT_NULL;
					sValue = antok.nextToken();
				}
				// A leading NOT flips the result again, so NOT f IS NOT NULL gives IS_NULL.
				if (bIsNot)
					comptype = (comptype == ConditionalElement.IS_NULL) ? ConditionalElement.IS_NOT_NULL : ConditionalElement.IS_NULL;
				switch (typ)
				{
				case Field.STRING:
					// Casting null to String selects the single-value constructor; a bare null
					// would be ambiguous with the array form used for IN.
					condition = new StringConditionalElement(sField, comptype, (String)null);
					break;
				case Field.NUMBER:
					condition = new NumberConditionalElement(sField, comptype, (String)null);
					break;
				case Field.DATE:
					condition = new DateConditionalElement(sField, comptype, (String)null);
					break;
				default:
					throw new ParserException("Unknown type: " + typ);
				}
			}
			else if (sComp.equals("NOT"))
			{
				String sValue;
				Vector cis = new Vector();
				// skip the IN keyword
				sValue = antok.nextToken();
				// field NOT IN (...) builds the same lists as IN, but with IS_NOT_ONE_OF.
				switch (typ)
				{
				case Field.STRING:
					sValue = antok.nextToken();
					if ( ! sValue.equals("("))
						throw new ParserException("Did not understand " + sValue);
					while (!sValue.equals(")"))
					{
						sValue = antok.nextToken();
						sValue = deSqlize(sValue);
						cis.addElement(sValue);
						sValue = antok.nextToken();
					}
					sValues = new String[cis.size()];
					cis.copyInto(sValues);
					// A leading NOT cancels this one, so NOT f NOT IN (...) gives IS_ONE_OF.
					condition = new StringConditionalElement(sField, bIsNot ? ConditionalElement.IS_ONE_OF : ConditionalElement.IS_NOT_ONE_OF, sValues);
					break;
				case Field.NUMBER:
					sValue = antok.nextToken();
					if ( ! sValue.equals("("))
						throw new ParserException("Did not understand " + sValue);
					while (!sValue.equals(")"))
					{
						sValue = antok.nextToken();
						oComp = null;
						try
						{
							oComp = Double.valueOf(sValue);
						}
						catch (NumberFormatException e)
						{
							throw new ParserException("Expected numeric value: " + sValue);
						}
						cis.addElement(oComp);
						sValue = antok.nextToken();
					}
					nValues = new Number[cis.size()];
					cis.copyInto(nValues);
					condition = new NumberConditionalElement(sField, bIsNot ? ConditionalElement.IS_ONE_OF : ConditionalElement.IS_NOT_ONE_OF, nValues);
					break;
				default:
					throw new ParserException("\"IN\" construct not allowed for this data type: " + sField);
				}
			}
			dprint("***");
		}
		catch(ParserException pe)
		{
			// ParserException passes through unchanged and any other exception is wrapped, so any
			// Exception leaving pParse is a ParserException.
			throw pe;
		}
		catch(Exception e)
		{
			// other errors end parsing as well
			throw new ParserException("Could not parse query: " + e);
		}
		// Repeats the collapse done inside the loop for any group that reaches this point.
		if (condition instanceof ConditionalGroup)
		{
			ConditionalGroup c = (ConditionalGroup)condition;
			dprint("Leaving Group: term count = " + c.getTermCount());
			if (c.getTermCount() == 1)
			{
				condition = c.getTermAt(0);
			}
			else if (c.getTermCount() == 0)
			{
				condition = null;
			}
		}
		return condition;
	}

	/**
	 * The argument strings are still built at each call site, since Java evaluates the
	 * concatenation before the call.
	 */
	public static void dprint(String s)
	{
		// debug output is disabled
	}

	/**
	 * Maps a relational operator to its complement, so < pairs with >= and > with <=. LIKE, IN,
	 * IS, NOT and any other token come back unchanged, leaving NOT to the branches that test
	 * bIsNot.
	 */
	private static String negateComparator(String sComp)
	{
		if (sComp.equals("="))
			return "!=";
		if (sComp.equals("!="))
			return "=";
		if (sComp.equals("<"))
			return ">=";
		if (sComp.equals(">"))
			return "<=";
		if (sComp.equals("<=") || sComp.equals("=<"))
			return ">";
		if (sComp.equals(">=") || sComp.equals("=>"))
			return "<";
		return sComp;
	}

	/**
	 * For example 'O''Brien' loses its outer quotes, then the first quote of the inner pair is
	 * skipped, giving O'Brien; a value not both starting and ending with a quote keeps its quotes.
	 */
	public static String deSqlize(String value)
	{
	// query receives value in the form of a single-quoted string, possibly containing doubled single quotes
	// this method will chop off the leading and trailing quotes and replace any doubled quotes with single quotes
		StringBuffer sb = new StringBuffer();
		if (value.startsWith("'") && value.endsWith("'"))
			value = value.substring(1, value.length()-1);
		for (int i = 0; i < value.length(); i++)
		{
			if (value.charAt(i) == '\'' && value.charAt(i+1)=='\'')
				i++;
			sb.append(value.charAt(i));
		}
		return sb.toString();
	}

	/**
	 * Class objects cached on first use by getValidComparators(int).
	 */
	static Class stringClass, numberClass, dateClass;

	/**
	 * Maps a Field type code to its value Class, loading and caching it on first use, and passes
	 * that Class to the Object overload.
	 */
	public static int[] getValidComparators(int typ)
	{
		if (typ == Field.STRING)
			return getValidComparators(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
		else if (typ == Field.NUMBER)
			return getValidComparators(numberClass != null ? numberClass : (numberClass = classForName("java.lang.Number")));
		else if (typ == Field.DATE)
			return getValidComparators(dateClass != null ? dateClass : (dateClass = classForName("java.util.Date")));
		else
		// other types fall back to the string comparators
			return getValidComparators(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
	}

	/**
	 * The Class is passed as an Object straight to ConditionalElement, which decides the list of
	 * codes.
	 */
	public static int[] getValidComparators(Object typ)
	{
		return ConditionalElement.getValidComparators(typ);
	}

	/**
	 * Builds a new array on each call; inserting or reordering entries changes which key each
	 * comparator code selects.
	 */
	public static String[] getComparatorResourceKeys()
	{
		return new String[]{
			"OPT_EQUALS",
			"OPT_NOTEQUALS",
			"OPT_IS_ONE_OF",
			"OPT_IS_NOT_ONE_OF",
			"OPT_CONTAINS",
			"OPT_STARTS_WITH",
			"OPT_ENDS_WITH",
			"OPT_GREATER_THAN",
			"OPT_LESS_THAN",
			"OPT_GREATER_OR_EQ",
			"OPT_LESS_OR_EQ",
			"OPT_IS_NULL",
			"OPT_IS_NOT_NULL",
			"OPT_DOES_NOT_CONTAIN",
			"OPT_DOES_NOT_START_WITH",
			"OPT_DOES_NOT_END_WITH"
		};
	}

	/**
	 * ClassNotFoundException is rethrown as the unchecked NoClassDefFoundError with the same
	 * message, so callers need not catch it.
	 */
	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
