package com.valneno.content;

import com.valneno.common.ValnenoException;
import com.valneno.datasource.Field;
import com.valneno.datasource.Table;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The Content object is responsible for parsing and storing the flexible content
 * message format.
*/
public class Content implements Serializable
{
	static final long serialVersionUID = -8423487158534320915L;
    /**
     * Bit flags tested with &: TEXT is 1, HTML is 2, BOTH is 3.
     */
    public static final int OPTIMIZE_TEXT = 1;
    public static final int OPTIMIZE_HTML = 2;
    public static final int OPTIMIZE_BOTH = OPTIMIZE_TEXT | OPTIMIZE_HTML;
	public static final String DEFAULT_CHARSET = "ISO-8859-1";
	
	/**
	 * Read once at class initialisation: the system property slow.render set to "true" selects the
	 * string-concatenating render path. Being public and static, a later change affects every
	 * instance.
	 */
	public static boolean useFastMethod = true;

	static
		{
			useFastMethod = !("true".equals(System.getProperty("slow.render")));
		}

		private int id = -1;
		Hashtable trees;

		private Hashtable validFields;

		private String name;
		public String getName()
		{
			return name;
		}
		public void setName(String name)
		{
			this.name = name;
		}

		//this ID is the data source id which this content should be applied to
		private int dsId = -1;
		public int getDataSourceID()
		{
			return dsId;
		}
		public void setDataSourceID(int id)
		{
			dsId = id;
		}

		/** Used for line wrapping. */
		private int wrapPoint;


		/**
		 * This is a Vector that keeps a list of all of the fields which
		 * need to be posted as text to the mail server.
		 */
		private Vector fieldsInOrder;

		/**
		 * The tables which may be used inside the content, keyed by name.
		 */
		private Hashtable validTables;

		/**
		 * The attachments used in this content, keyed by full filename.
		 */
		private Hashtable attachments;

		private int optAol = OPTIMIZE_BOTH;
		private int optRC = OPTIMIZE_BOTH;
		private int optUnk = OPTIMIZE_BOTH;

		private String _strCharset = DEFAULT_CHARSET;


		//-1 = No
		//0 = Default?
		//1 = Yes
		private int htmlifyAolRedir = 1;

		/**
		 * Null entries in fields are skipped by addFields.
		 */
		public Content(Field fields[]) throws Exception
		{
			this();
			addFields(fields);
		}


		/**
		 * Message bodies are rendered to either text or HTML.
		 * Here we specify which set of field values to use per
		 * message destination domain name.
		 * This is AOL specific.
		 */
		public void setAolOptimization(int optLevel)
		{
			optAol = optLevel;
		}

		/**
		 * Message body for all non-AOL domains.
		 */
		public void setUnknownOptimization(int optLevel)
		{
			optUnk = optLevel;
		}

		public void setCharset(String cs)
		{
			_strCharset = cs;
		}

		/**
		 * Used to set if the AOL portion of the recipient address should
		 * say @aol.com or 'see attached ... @aol.com'
		 */
		public void setHtmlifyAolRedirects(boolean redir)
		{
			if(redir)
				this.htmlifyAolRedir = 1;
			else
			htmlifyAolRedir = -1;
		}
		/**
		 * Message bodies are rendered to either text or HTML.
		 * Rich content mail has its own set of field values to use
		 */
		public void setRichContentOptimization(int optLevel)
		{
			optRC = optLevel;
		}

		public int getAolOptimization()
		{
			return optAol;
		}

		/**
		 * Message body for all non-AOL domains.
		 */
		public int getUnknownOptimization()
		{
			return optUnk;
		}

		public int getRichContentOptimization()
		{
			return optRC;
		}
		/**
		 * WHen an aol email addres is mailed, a value of true here means that we
		 * render the recipient's address as 'see attached..@aol.com'
		 */
		public boolean getHtmlifyAolRedirects()
		{
			// 0 is treated as 1 and stored back, so this getter can change state.
			if(htmlifyAolRedir == 0)
				htmlifyAolRedir = 1;

			return htmlifyAolRedir == 1;
		}

		public String getCharset()
		{
			return _strCharset;
		}

		public int getID()
		{
			return id;
		}

		public void setID(int id)
		{
			this.id = id;
		}

		public void setWrapPoint(int wrapPoint)
		{
			this.wrapPoint = wrapPoint;
		}

		public int getWrapPoint()
		{
			return wrapPoint;
		}

		public Content()
		{
			trees = new Hashtable();
			attachments = new Hashtable();
			validTables = new Hashtable();
			validFields = new Hashtable();		
			fieldsInOrder = new Vector();
			optAol = OPTIMIZE_BOTH;
			optRC = OPTIMIZE_BOTH;
			optUnk = OPTIMIZE_BOTH;
			htmlifyAolRedir = 1;
		}

		public void addFields(Field[] fields)
		{
			for(int i=0;i<fields.length; i++)
			{
				if(fields[i] != null)
					addField(fields[i]);
			}
		}

		public void addField(Field newField)
		{
			// Fields are keyed by full name. Adding the same name again replaces the map entry and
			// the earlier field's place in fieldsInOrder.
			Object old = validFields.put(newField.getFullName(), newField);
			if(old != null && fieldsInOrder.indexOf(old) != -1)
				fieldsInOrder.setElementAt(newField, fieldsInOrder.indexOf(old));
			else
				fieldsInOrder.addElement(newField);
		}

		
		public Field getFieldByName(String name)
		{
			return (Field)validFields.get(name);
		}

		public void setValidTables(Table tables[])
		{
			for(int i=0; i<tables.length; i++)
			{
				// A repeated table name replaces the earlier table, but that table's fields have
				// already been added.
				validTables.put(tables[i].getName(), tables[i]);
				this.addFields(tables[i].getFields());
			}
		}

		/**
		*  Get the set of things that one might need to see as query parameters
		* 
		*/
		private Field[] getRelevantFieldSet()
		{
			// attachFields yields either Field objects or plain names. Names are resolved through
			// validFields, and names with no matching field are dropped. The Hashtable removes
			// duplicates by full name, and the output order is whatever the Hashtable enumerates.
			Vector attached = new Vector();
			Field fields[] = getFields();
			Hashtable h = new Hashtable();

			for(Enumeration e = getContentTypes(); e.hasMoreElements();)
			{
				String contentType = (String) e.nextElement();
				Token t = getTree(contentType);
				t.attachFields(attached);
			}

			for(Enumeration e = attached.elements(); e.hasMoreElements();)
			{
				Object o = e.nextElement(); //O is a token, or a column name
				if(o instanceof Field)
					h.put(((Field)o).getFullName(), o);
				else
				{
					Field x = this.getFieldByName(o.toString());
					if(x != null)
						h.put(o.toString(), x);
				}
			}

			int i= 0;


			Field ret[] = new Field[h.size()];
			for(Enumeration e = h.elements(); e.hasMoreElements();)
			{
				ret[i++] = (Field)e.nextElement();
			}


			return ret;
		}
		/**
		* After parsing, we know of the tables we actually use
		*/

		public Table[] getRelevantTables()
		{
			Hashtable uniqueTables = new Hashtable();
			Field[] allFields = getRelevantFieldSet();

			for(int i=0;i<allFields.length;i++)
			{
				Table t = allFields[i].getTable();
				// Tables are de-duplicated by name, and the returned order is unspecified.
				uniqueTables.put(t.getName(), t);
			}
			int i=0;
			Table z[] = new Table[uniqueTables.size()];
			for(Enumeration e = uniqueTables.elements(); e.hasMoreElements();)
			{
				z[i++] = (Table)e.nextElement();
			}
			return z;


		}

		/**
		* After parsing, we know of the fields we actually use
		*/
		public String[] getRelevantFields()
		{
			Field[] allFields = getRelevantFieldSet();
			String[] names = new String[allFields.length];
			for(int i = 0; i< allFields.length; i++)
				names[i] = allFields[i].getFullName();
			return names;
		}

		/**
		 * Returns the fields available to this content, in the order they were added.
		 * @return An array of Field objects.
		 */
		public Field[] getFields()
		{
			// Full names must be distinct. The array is sized by the map but filled from the
			// vector, and copyInto throws if the vector holds more entries.
			Field[] ret = new Field[validFields.size()];

			fieldsInOrder.copyInto(ret);
			return ret;
		}

		/**
		 * Parses the string passed in to a valid binary tree.
		 * @param text The message body to parse.
		 * @throws ValnenoException If anything goes wrong with the parsing.
		 */
		public void parse(String ctype, String text) throws ValnenoException
		{
			// Parsing uses the fields present right now, so they must be added before parse is
			// called. A second parse for the same ctype replaces the earlier tree.
			Token tree = MessageBodyParser.parse(text, getFields());
			trees.put(ctype, tree);
			this.calcSizeInBytes();
		}

		public Token getFirstTree()
		{
			// "First" means whichever tree the Hashtable enumerates first, not the first one
			// parsed. This throws NoSuchElementException when no tree exists.
			return (Token)trees.elements().nextElement();
		}

		public Token getTree()
		{
			return (Token)trees.elements().nextElement();
		}

		public Token getTree(String contentType)
		{
			return (Token)trees.get(contentType);
		}

		public void setTree(String contentType, Token tree)
		{
			trees.put(contentType, tree);
			this.calcSizeInBytes();
		}

		public void remove(String ctype)
		{
			trees.remove(ctype);
			this.calcSizeInBytes();
		}

		public String getParsedTree(String contentType, QueryParameters qp, String suffix, boolean b, String contentRecipientField) throws ContentException
		{
			String result = null;
			Token tree = null;
			// Out-of-range levels (below 1 or above 3) are reset to BOTH, and the reset is kept in
			// the fields.
			if(optAol < OPTIMIZE_TEXT || optAol > OPTIMIZE_BOTH)
				optAol = OPTIMIZE_BOTH;
			if(optRC < OPTIMIZE_TEXT || optRC > OPTIMIZE_BOTH)
				optRC = OPTIMIZE_BOTH;
			if(optUnk < OPTIMIZE_TEXT || optUnk > OPTIMIZE_BOTH)
				optUnk = OPTIMIZE_BOTH;
			boolean optAolEmail = false;
			// The recipient parameter must be a String or null, or the cast throws.
			String emailAddress = (String)qp.getParameter(contentRecipientField);
			// optAolEmail is set only for a text/plain type when optAol includes TEXT,
			// htmlifyAolRedir is 1, and the trimmed, upper-cased recipient ends with the tested
			// suffix. It is passed as the last render argument.
			if(contentType.startsWith("text/plain") && (optAol & OPTIMIZE_TEXT) != 0 && htmlifyAolRedir == 1)
			{
				if(emailAddress == null || !emailAddress.trim().toUpperCase().endsWith("AOL.COM"))
					{}
				else
					optAolEmail = true;
			}
			// Non-text content types are always rendered. Text types are filtered below by the
			// supported-content code, and an unselected type returns null.
			if(!contentType.startsWith("text"))
				tree = getTree(contentType);
			else
			{
				// 5: rich content supported
				if(qp.getContentSupported() == 5)
				{
					// && binds tighter than ||, so this reads (plain and TEXT bit) or (html and
					// HTML bit). For example, with optRC = OPTIMIZE_HTML (2), text/plain gives 2 &
					// 1 = 0, so the result is null.
					if(contentType.startsWith("text/plain") && (optRC & OPTIMIZE_TEXT) != 0 || contentType.startsWith("text/html") && (optRC & OPTIMIZE_HTML) != 0)
						tree = getTree(contentType);	
				} 
				else
				// 4: text only supported
				if(qp.getContentSupported() == 4)
					{
					// Plain text is rendered. Any other text type is rendered only when no
					// text/plain tree exists to fall back on.
					if(contentType.startsWith("text/plain") || getTree("text/plain") == null)
							tree = getTree(contentType);	
					}
				else
					if(emailAddress != null && emailAddress.trim().toUpperCase().endsWith("AOL.COM"))
					{
						if(contentType.startsWith("text/plain") && (optAol & OPTIMIZE_TEXT) != 0 || contentType.startsWith("text/html") && (optAol & OPTIMIZE_HTML) != 0)
							tree = getTree(contentType);
					} else
					if(contentType.startsWith("text/plain") && (optUnk & OPTIMIZE_TEXT) != 0 || contentType.startsWith("text/html") && (optUnk & OPTIMIZE_HTML) != 0)
						tree = getTree(contentType);
			}
			if(tree != null)
				if(useFastMethod)
				{
					StringBuffer sb = new StringBuffer();
					tree.toString(sb, qp, suffix, b, optAolEmail);
					result = sb.toString();
				} else
				{
					result = tree.toString(qp, suffix, b, optAolEmail);
				}
			return result;
		}

		/**
		 * Adds an attachment to this message.
		 * @param attachment The Attachment object to add.
		 */
		public void addAttachment(Attachment attachment)
		{
			// Attachments with the same full filename replace each other.
			attachments.put(attachment.getFullFilename(), attachment);
		}

		public void removeAllAttachments()
		{
			attachments.clear();
		}

		/**
		 * Returns the attachments used in this content file.
		 */
		public Hashtable getAttachments()
		{
			// Returns the live table, so callers' changes alter this content.
			return attachments;
		}

		public Enumeration getContentTypes()
		{
			return trees.keys();
		}

		/**
		 * Returns true if the string passed in contains </, false otherwise.
		 */
		public static boolean isHTML(String msg)
		{
			if(msg == null)
				return false;

			// This only looks for "</", so plain text containing that sequence also counts as
			// HTML.
			if(msg.indexOf("</") == -1)
				return false;

			return true;
		}


		public void getRedirects(Vector urls)
		{
			for(Enumeration e = trees.elements(); e.hasMoreElements();)
				((Token)e.nextElement()).getRedirects(urls);

		}
		public static void main(String args[])
		{

		}


		/** 
		* Updates the fields that this Content uses.  These will be used
		* to do query translation.
		* @param newFields
		* @throws ContentException if a field used by the content is missing
		*/
		public void updateFields(Field[] newFields) throws ContentException
		{
			// Every field the parsed trees use must appear in newFields by full name. Otherwise a
			// ContentException with code 1000 lists the missing names and nothing is changed.
			Hashtable fieldHash = new Hashtable();
			Field[] relevant = this.getRelevantFieldSet();
			for(int i=0;i<relevant.length;i++)
				fieldHash.put(relevant[i].getFullName(), relevant[i]);

			for(int i=0; i< newFields.length; i++)
				fieldHash.remove(newFields[i].getFullName());

			if(fieldHash.size() != 0)
			{
				String message = "Missing the following fields: ";
				for(Enumeration e = fieldHash.elements(); e.hasMoreElements();)
					message += ((Field)e.nextElement()).getFullName() + " ";

				throw new ContentException(message.trim(), 1000);
			}

			// Existing trees are not reparsed; only the field lists are replaced.
			validFields.clear();
			fieldsInOrder.removeAllElements();
			addFields(newFields);
		}

		/**
		 * Stays -1 until the first parse, setTree or remove.
		 */
		private int sizeInBytes = -1;

		private void calcSizeInBytes()
		{
			// Counts characters of each tree's text representation, not encoded bytes. For
			// example, trees of 120 and 80 characters give 200.
			this.sizeInBytes = 0;
			for(Enumeration contentTypes = this.getContentTypes(); contentTypes.hasMoreElements();)
			{
				String ct = (String)contentTypes.nextElement();
				sizeInBytes += getTree(ct).toTextRepresentation().length();
			}
		}
		public int getSizeInBytes()
		{
			return sizeInBytes;
		}

}
