package com.valneno.content;

import com.valneno.datasource.Field;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of parsed query conditions. parse() turns a SQL-like WHERE string into a tree of groups and
 * comparison elements, which evaluate() checks against QueryParameters.
 */
public abstract class Conditional implements Serializable
{
	static final long serialVersionUID = 3459645122816242369L;
	public abstract boolean evaluate(QueryParameters params);
	public abstract void attachField(Vector fields);
	private static SupremeTokenizer stok = null;
	private static Hashtable fieldsByName = new Hashtable();

	public static synchronized Conditional parse(String queryString, Field[] fields) throws ParserException
 	{
		Vector queries = new Vector();
		Conditional condition = null;

		// Build name->field hashtable.
		fieldsByName.clear();
		for (int i = 0; i < fields.length; i++)
			fieldsByName.put(fields[i].getFullName(), fields[i]);

		// setup our separator chars:
		String myPossSep1 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_.-";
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

		// The outer parentheses make the first token "(", so pParse always starts in group mode.
		condition = pParse(stok);
		// Unwraps nested single-term groups, so "((a = 1))" comes back as the bare element.
		while (condition instanceof ConditionalGroup && ((ConditionalGroup)condition).getTermCount() == 1)
		{
			condition = ((ConditionalGroup)condition).getTermAt(0);
		}
		return condition;
	}

	// Field types: 1 = string, 2 = number, 4 = date.
	// Comparator codes follow the order of getComparatorResourceKeys().
	private static Conditional pParse(SupremeTokenizer antok) throws ParserException
	{
		Conditional condition = null;
		String mySep;
		String currentCondition;
		// Date literals must match DateConditionalElement.INTERNAL_FORMAT once deSqlize has
		// removed their quotes.
		DateFormat df = new SimpleDateFormat(DateConditionalElement.INTERNAL_FORMAT);

		try
		{
			// Running out of tokens, or reaching a closing parenthesis, means there is no term
			// here. The group loop skips a null term.
			if (!antok.hasMoreTokens())
				return null;

			currentCondition = antok.nextToken();

			if (currentCondition.equals(")"))
				return null;

			dprint("working on " + currentCondition);
			// A group reads term, separator, term and so on until ")". Every separator must be AND
			// or OR, and anything else ends the parse with a ParserException.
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

					if (mySep.startsWith(")"))
					{
						ConditionalGroup c = (ConditionalGroup)condition;
						dprint("Leaving Group: term count = " + c.getTermCount());
						// A group of one term collapses to that term, and an empty group such as
						// "()" collapses to null.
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

			String sField = currentCondition;
			boolean bIsNot = false;

			// there may be a modifier before the field, like NOT or UPPER(...)
			if (sField.toUpperCase().equals("NOT"))
			{
				dprint("has NOT");
				// The comparator read below is negated, and LIKE selects the negated codes 1 and 13 to 15.
				bIsNot = true;
				sField = antok.nextToken();
			}
			if (sField.toUpperCase().startsWith("UPPER"))
			{
				// UPPER(name) is reduced to name: the "(" and ")" tokens are consumed and only the
				// field name inside is kept.
				antok.nextToken();
				sField = antok.nextToken();
				antok.nextToken();
			}
			dprint("found field: " + sField);
			// Names must match exactly as written against getFullName() of the given fields.
			Field fCurrent = (Field)fieldsByName.get(sField);
			if (fCurrent == null)
				throw new ParserException("Unknown field: [" + sField + "]");

			String sComp = antok.nextToken();
			if (bIsNot)
				sComp = negateComparator(sComp);

			Object oComp = null;

			Number[] nValues;
			String[] sValues;

			int typ = fCurrent.getType();
			// = and != reject unknown field types. The ordering comparisons below fall back to
			// string comparison for them.
			if (sComp.equals("="))
			{
				String sValue = antok.nextToken();
				switch (typ)
				{
				case 1:
					sValue = deSqlize(sValue);
					condition = new StringConditionalElement(sField, 0, sValue);
					break;
				case 2:
					try
					{
						// Numeric literals are always stored as Double.
						oComp = Double.valueOf(sValue);
					}
					catch (Exception enu)
					{
						throw new ParserException("Invalid number: " + sValue);
					}
					condition = new NumberConditionalElement(sField, 0, (Number)oComp);
					break;
				case 4:
					try
					{
						oComp = deSqlize(sValue);
						oComp = df.parse((String)oComp);
					}
					catch(Exception e)
					{
						// If parsing fails, oComp holds the unquoted text here, or the raw token
						// if deSqlize itself threw.
						throw new ParserException("Not a valid date: " + oComp);
					}
					condition = new DateConditionalElement(sField, 0, (Date)oComp);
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
				case 1:
					sValue = deSqlize(sValue);
					condition = new StringConditionalElement(sField, 1, sValue);
					break;
				case 2:
					try
					{
						oComp = Double.valueOf(sValue);
					}
					catch (Exception enu)
					{
						throw new ParserException("Invalid number: " + sValue);
					}

					condition = new NumberConditionalElement(sField, 1, (Number)oComp);
					break;
				case 4:
					try
					{
						oComp = deSqlize(sValue);
						oComp = df.parse((String)oComp);
					}
					catch(Exception e)
					{
						throw new ParserException("Not a valid date: " + oComp);
					}
					condition = new DateConditionalElement(sField, 1, (Date)oComp);
					break;
				default:
					throw new ParserException("Unknown type: " + typ);
				}
			}
			else if (sComp.equals("<"))
			{
				// Codes follow the resource key order: < is 8, > is 7, >= is 9 and <= is 10.
				String sValue = antok.nextToken();
				switch (typ)
				{
				default:
					sValue = deSqlize(sValue);
					condition = new StringConditionalElement(sField, 8, sValue);
					break;
				case 2:
					try
					{
						oComp = Double.valueOf(sValue);
					}
					catch (Exception enu)
					{
						throw new ParserException("Invalid number: " + sValue);
					}
					condition = new NumberConditionalElement(sField, 8, (Number)oComp);
					break;
				case 4:
					try
					{
						oComp = deSqlize(sValue);
						oComp = df.parse((String)oComp);
					}
					catch(Exception e)
					{
						throw new ParserException("Not a valid date: " + oComp);
					}
					condition = new DateConditionalElement(sField, 8, (Date)oComp);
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
					condition = new StringConditionalElement(sField, 7, sValue);
					break;
				case 2:
					try
					{
						oComp = Double.valueOf(sValue);
					}
					catch (Exception enu)
					{
						throw new ParserException("Invalid number: " + sValue);
					}
					condition = new NumberConditionalElement(sField, 7, (Number)oComp);
					break;
				case 4:
					try
					{
						oComp = deSqlize(sValue);
						oComp = df.parse((String)oComp);
					}
					catch(Exception e)
					{
						throw new ParserException("Not a valid date: " + oComp);
					}
					condition = new DateConditionalElement(sField, 7, (Date)oComp);
					break;
				}
			}
			else if (sComp.equals("<=") || sComp.equals("=<"))
			{
				// Both spellings "<=" and "=<" are accepted, and likewise ">=" and "=>".
				String sValue = antok.nextToken();
				switch (typ)
				{
				default:
					sValue = deSqlize(sValue);
					condition = new StringConditionalElement(sField, 10, sValue);
					break;
				case 2:
					try
					{
						oComp = Double.valueOf(sValue);
					}
					catch (Exception enu)
					{
						throw new ParserException("Invalid number: " + sValue);
					}
					condition = new NumberConditionalElement(sField, 10, (Number)oComp);
					break;
				case 4:
					try
					{
						oComp = deSqlize(sValue);
						oComp = df.parse((String)oComp);
					}
					catch(Exception e)
					{
						throw new ParserException("Not a valid date: " + oComp);
					}
					condition = new DateConditionalElement(sField, 10, (Date)oComp);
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
					condition = new StringConditionalElement(sField, 9, sValue);
					break;
				case 2:
					try
					{
						oComp = Double.valueOf(sValue);
					}
					catch (Exception enu)
					{
						throw new ParserException("Invalid number: " + sValue);
					}
					condition = new NumberConditionalElement(sField, 9, (Number)oComp);
					break;
				case 4:
					try
					{
						oComp = deSqlize(sValue);
						oComp = df.parse((String)oComp);
					}
					catch(Exception e)
					{
						throw new ParserException("Not a valid date: " + oComp);
					}
					condition = new DateConditionalElement(sField, 9, (Date)oComp);
					break;
				}
			}
			else if (sComp.equalsIgnoreCase("LIKE"))
			{
				// The flags read inverted: bStartsWild stays true when the value does not start
				// with %. So 'abc%' gives starts-with (5, or 14 after NOT), '%abc' gives ends-with
				// (6 or 15), '%abc%' gives contains (4 or 13), and 'abc' gives equals (0, or 1
				// after NOT). Only a leading or trailing % is removed, and an inner % stays in the
				// value.
				boolean bStartsWild = true;
				boolean bEndsWild = true;

				int comptype = 0;

				String sValue = antok.nextToken();
				sValue = deSqlize(sValue);
				if (sValue.startsWith("%"))
					bStartsWild = false;
				if (sValue.endsWith("%"))
					bEndsWild = false;
				if (bStartsWild && bEndsWild)
				{
					comptype = bIsNot ? 1 : 0;
				}
				else if (bStartsWild && !bEndsWild)
				{
					if (bIsNot == true)
						comptype = 14;
					else
						comptype = 5;
					sValue = sValue.substring(0, sValue.length() - 1);
				}
				else if (!bStartsWild && bEndsWild)
				{
					if (bIsNot == true)
						comptype = 15;
					else
						comptype = 6;
					sValue = sValue.substring(1, sValue.length());
				}
				else
				{
					if (bIsNot == true)
						comptype = 13;
					else
						comptype = 4;
					sValue = sValue.length() > 1 ? sValue.substring(1, sValue.length() - 1) : "";
				}
				condition = new StringConditionalElement(sField, comptype, sValue);
			}
			else if (sComp.equals("IN"))
			{
				String sValue;
				Vector cis = new Vector();
				switch (typ)
				{
				// After "(", tokens alternate between value and separator. Any separator but ")"
				// continues the list, so ('a', 'b') yields two values. Date fields cannot use IN.
				case 1:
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
					condition = new StringConditionalElement(sField, bIsNot ? 3 : 2, sValues);
					break;
				case 2:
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
					condition = new NumberConditionalElement(sField, bIsNot ? 3 : 2, nValues);
					break;
				default:
					throw new ParserException("\"IN\" construct not allowed for this data type: " + sField);
				}
			}
			else if (sComp.equals("IS"))
			{
				String sValue = antok.nextToken();
				// IS NULL gives code 11 and IS NOT NULL gives 12. The token that follows is
				// consumed only to advance the tokenizer.
				int comptype = 11;
				if (sValue.equals("NOT"))
				{
					comptype = 12;
					sValue = antok.nextToken();
				}
				if (bIsNot)
					comptype = (comptype == 11) ? 12 : 11;
				switch (typ)
				{
				case 1:
					condition = new StringConditionalElement(sField, comptype, (String)null);
					break;
				case 2:
					condition = new NumberConditionalElement(sField, comptype, (String)null);
					break;
				case 4:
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
				// field NOT IN (...) builds the same lists as IN, but with code 3.
				switch (typ)
				{
				case 1:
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
					condition = new StringConditionalElement(sField, bIsNot ? 2 : 3, sValues);
					break;
				case 2:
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
					condition = new NumberConditionalElement(sField, bIsNot ? 2 : 3, nValues);
					break;
				default:
					throw new ParserException("\"IN\" construct not allowed for this data type: " + sField);
				}
			}
			dprint("***");
		}
		catch(ParserException pe)
		{
			// Rethrown here so the catch-all that follows does not swallow it.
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

	public static void dprint(String s)
	{
		// debug output is disabled
	}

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

	public static String deSqlize(String value)
	{
	// query receives value in the form of a single-quoted string, possibly containing doubled single quotes
	// this method will chop off the leading and trailing quotes and replace any doubled quotes with single quotes
		StringBuffer sb = new StringBuffer();
		// Quotes are stripped only when both ends have one. Example: 'O''Brien' becomes O'Brien.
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

	static Class stringClass, numberClass, dateClass;

	/**
	 * Each Class object is looked up once and then cached in the static fields.
	 */
	public static int[] getValidComparators(int typ)
	{
		if (typ == 1)
			return getValidComparators(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
		else if (typ == 2)
			return getValidComparators(numberClass != null ? numberClass : (numberClass = classForName("java.lang.Number")));
		else if (typ == 4)
			return getValidComparators(dateClass != null ? dateClass : (dateClass = classForName("java.util.Date")));
		else
		// other types fall back to the string comparators
			return getValidComparators(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
	}

	public static int[] getValidComparators(Object typ)
	{
		return ConditionalElement.getValidComparators(typ);
	}

	public static String[] getComparatorResourceKeys()
	{
		// The array index is the comparator code the parser uses, e.g. index 8 is OPT_LESS_THAN
		// for "<". Reordering breaks that mapping.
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

	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			// Converts the checked lookup failure into an Error, so callers need no throws clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
