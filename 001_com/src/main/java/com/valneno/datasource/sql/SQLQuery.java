package com.valneno.datasource.sql;

import com.valneno.common.ValnenoException;
import com.valneno.datasource.DataSourceException;
import com.valneno.datasource.DateQueryElement;
import com.valneno.datasource.Field;
import com.valneno.datasource.NumberQueryElement;
import com.valneno.datasource.ParserException;
import com.valneno.datasource.Query;
import com.valneno.datasource.QueryElement;
import com.valneno.datasource.QueryGroup;
import com.valneno.datasource.QueryParameters;
import com.valneno.datasource.Queryable;
import com.valneno.datasource.StringQueryElement;
import com.valneno.datasource.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
  *
  * The SQLQuery class represents database queries in the Valneno platform.  This class allows you to
  * dynamically create a query definition for the Valneno platform.<br>
  * <br>
  * Creating the query itself is done in pieces.  There are two
  * variable types of query elements:<br>
  * <ul>
  * <code>&nbsp;&nbsp;&nbsp;o A QueryElement - A comparison between some field in the database and a
  * static value</code><br>
  * <code>&nbsp;&nbsp;&nbsp;o A QueryGroup - A statement joining multiple QueryElements (or QueryGroups)</code><br>
  * </ul><br>
  * Two QueryElement objects may be joined using a QueryGroup.  By nesting QueryGroups this class
  * can turn QueryElements and QueryGroups into hierarchal groups.<br>
  *
  */

public class SQLQuery extends Query {

    static final long serialVersionUID = 4996545083637080173L;

	/** Create a query that joins tables with matching ids */
	public static final int JOIN_NORMAL = 1;
	/** Create a query that uses an inner join to unite tables */
	public static final int JOIN_INNER = 2;
	/** Create a query that uses an outer join to unite tables */
	public static final int JOIN_OUTER = 3;

	public SQLQuery(){
	    // The date mask is handed to Query; this is the default when none is given.
	    this("M-d-yyyy HH:mm"); 
	}

    public SQLQuery(String dateFormatMask) {
        super(dateFormatMask);
    }
    
    
	Hashtable joinTypes = new Hashtable();
	protected static NumberFormat nf = null;

	static {
		nf = NumberFormat.getInstance();
		// With grouping off, 1234567 prints as "1234567" rather than "1,234,567". A comma there
		// would split the value into separate SQL items.
		nf.setMinimumFractionDigits(0);
		nf.setMaximumFractionDigits(Integer.MAX_VALUE);
		nf.setGroupingUsed(false);
	}

	public void addTable(Table table) {
		this.addTable(table, table.getJoinType());
	}

	public void addTable(Table table, int joinType) {
		// A table is registered once by name. A later add of the same name, even with another join
		// type, is ignored, so the first join type stays.
		if( tables.get(table.getName()) == null) {
			super.addTable(table);
			joinTypes.put(table.getName(), new Integer(joinType));
		}
	}

	/**
	   *
	   * Returns this query restricted to the records whose ID is greater than the passed
	   * parameter.
	   *
	   * @param id the id of the last record processed
	   *
	   */
	public Queryable getResumeQueryable( String id ) throws ValnenoException {

		QueryElement e = null;

		QueryGroup topGroup = null;

		try {
			// ID greater than the passed one
			e = createQueryElement(this.primaryTable.getIDFields()[0].getFullName(), GREATER_THAN, id);
			if( getRootNode() != null) {
				// AND-join the existing criteria with the ID condition
				topGroup = new QueryGroup(QueryGroup.AND);
				topGroup.addTerm(this.getRootNode());
				topGroup.addTerm(e);
				return topGroup;
			} else {
				return e;
			}
		} catch( Exception ex ) {
			// Any failure, including a primary table with no ID fields, is reported as code 3001.
			throw new ValnenoException("Error in getResumeQueryable()", 3001, ex);
		} // end of try-catch

	}

	/**
	   * Evaluates this object against an instance of QueryParameters.  Returns <code>true</code> if
	   * the params satisfies the query and <code>false</code> if not.
	   */
	public boolean evaluate(QueryParameters params) {
		boolean b = false;

		// With no criteria the query matches nothing here, although the generated SQL then has no
		// WHERE and returns every row.
		if( rootNode != null ) {
			b = rootNode.evaluate(params);
		}

		return b;
	}

	public QueryElement createQueryElement(String field, int operator, String value) throws ParserException {
		int type = -1;
		QueryElement e = null;

		try {
			// An unknown field name gives a null lookup. The resulting exception is turned into a
			// ParserException.
			type = ((Field) fieldsByName.get(field)).getType();
		} catch( Exception ex ) {
			throw new ParserException("Invalid field: " + field);
		} // end of try-catch

		// A NUMBER or DATE field gets its own element; anything else is treated as a string
		switch( type ) {
			case Field.NUMBER:
				e = new NumberQueryElement(field, operator, value);
				break;
			case Field.DATE:
				e = new DateQueryElement(field, operator, value);
				break;
			default:
				e = new StringQueryElement(field, operator, value);
				break;
		} // end of switch()

		return e;
	}

	/**
	 * The prepared statement is generated based on the rootNode of this Query, and any QueryTerms
	 * stored in it (ie: conditions that this Query will check for).  Date and text values are replaced by
	 * placeholders and collected in the passed vector.
	 *
	 * @return String The text representation of the this Query's internal SQL statement terms
	 */
	public String getPreparedStatement(Queryable terms, Vector datesVector) {
		// Each "?" written here is matched by exactly one value appended to datesVector, in the
		// same left-to-right order as the SQL text. Reordering an append against its placeholder
		// shifts every later binding. Numbers are written into the SQL as literals and never enter
		// the vector.
		String query = "";

		if( terms instanceof StringQueryElement ) {
			QueryElement qe = (QueryElement) terms;

			StringBuffer sb = new StringBuffer();

			// Case-insensitive comparisons enclose the field in UPPER()
			if( qe.getComparator() >= 13 &&
				qe.getComparator() <= 22) {

				sb.append(new StringBuffer().append("UPPER(").append(qe.getField()).append(")").toString());
			} else {

				sb.append(qe.getField());
			} // end of else

			// Add the operator to the query
			switch( qe.getComparator() ) {
				case EQUALS:
				case EQUALS_NOCASE:
					sb.append(" = ?");
					datesVector.addElement(bindText(qe.getValue()));
					break;
				case NOT_EQUAL:
				case NOT_EQUAL_NOCASE:
					// NOT is placed before the field, negating the whole comparison, e.g. "NOT col
					// = ?".
					sb.insert(0, "NOT ");
					sb.append(" = ?");
					datesVector.addElement(bindText(qe.getValue()));
					break;
				case IS_ONE_OF:
				case IS_ONE_OF_NOCASE:
					// The array must hold at least one value, since the first element is read
					// without a length check.
					String[] aa = (String[]) qe.getValue();
					sb.append(" IN (?");
					datesVector.addElement(bindText(aa[0]));
					for( int i = 1; i < aa.length; i++ ) {
						sb.append(", ?");
						datesVector.addElement(bindText(aa[i]));
					} // end of for()
					sb.append(")");
					break;
				case IS_NOT_ONE_OF:
				case IS_NOT_ONE_OF_NOCASE:
					String[] ba = (String[]) qe.getValue();
					sb.append(" NOT IN (?");
					datesVector.addElement(bindText(ba[0]));
					for (int i = 1; i < ba.length; i++) {
						sb.append(", ?");
						datesVector.addElement(bindText(ba[i]));
					} // end of for()
					sb.append(")");
					break;
				case CONTAINS:
				case CONTAINS_NOCASE:
					sb.append(" LIKE ?");
					// The wildcards are added to the bound value, so "abc" is bound as "%abc%".
					// Any % or _ inside the value still acts as a wildcard.
					datesVector.addElement("%" + bindText(qe.getValue()) + "%");
					break;
				case STARTS_WITH:
				case STARTS_WITH_NOCASE:
					sb.append(" LIKE ?");
					datesVector.addElement(bindText(qe.getValue()) + "%");
					break;
				case ENDS_WITH:
				case ENDS_WITH_NOCASE:
					sb.append(" LIKE ?");
					datesVector.addElement("%" + bindText(qe.getValue()));
					break;
				case GREATER_THAN:
					sb.append(" > ?");
					datesVector.addElement(bindText(qe.getValue()));
					break;
				case LESS_THAN:
					sb.append(" < ?");
					datesVector.addElement(bindText(qe.getValue()));
					break;
				case GREATER_OR_EQUAL:
					sb.append(" >= ?");
					datesVector.addElement(bindText(qe.getValue()));
					break;
				case LESS_OR_EQUAL:
					sb.append(" <= ?");
					datesVector.addElement(bindText(qe.getValue()));
					break;
				case IS_NULL:
					sb.append(" IS NULL");
					break;
				case IS_NOT_NULL:
					sb.append(" IS NOT NULL");
					break;
				case DOES_NOT_CONTAIN_NOCASE:
				case DOES_NOT_CONTAIN:
					sb.insert(0, "NOT ");
					sb.append(" LIKE ?");
					datesVector.addElement("%" + bindText(qe.getValue()) + "%");
					break;
				case DOES_NOT_START_WITH_NOCASE:
				case DOES_NOT_START_WITH:
					sb.insert(0, "NOT ");
					sb.append(" LIKE ?");
					datesVector.addElement(bindText(qe.getValue()) + "%");
					break;
				case DOES_NOT_END_WITH_NOCASE:
				case DOES_NOT_END_WITH:
					sb.insert(0, "NOT ");
					sb.append(" LIKE ?");
					datesVector.addElement("%" + bindText(qe.getValue()));
					break;
			} // end of switch

			query = sb.toString();
		} else if( terms instanceof NumberQueryElement ) {
			QueryElement qe = (QueryElement) terms;

			StringBuffer sb = new StringBuffer();
			sb.append(qe.getField());

			synchronized (nf) {
			switch( qe.getComparator() ) {
				case EQUALS:
					sb.append(" = ");
					// Numbers are inlined as literals, with every fraction digit kept, so
					// 0.12345 is written as 0.12345.
					sb.append(nf.format((Number) qe.getValue()));
					break;
				case NOT_EQUAL:
					sb.insert(0, "NOT ");
					sb.append(" = ");
					sb.append(nf.format((Number) qe.getValue()));
					break;
				case IS_ONE_OF:
					Number[] aa = (Number[]) qe.getValue();
					sb.append(" IN (");
					sb.append(nf.format(aa[0]));
					for( int i = 1; i < aa.length; i++ ) {
						sb.append(", ");
						sb.append(nf.format(aa[i]));
					}
					sb.append(")");
					break;
				case IS_NOT_ONE_OF:
					Number[] ba = (Number[]) qe.getValue();
					sb.append(" NOT IN (");
					sb.append(nf.format(ba[0]));
					for( int i = 1; i < ba.length; i++ ) {
						sb.append(", ");
						sb.append(nf.format(ba[i]));
					}
					sb.append(")");
					break;
				case GREATER_THAN:
					sb.append(" > ");
					sb.append(nf.format((Number) qe.getValue()));
					break;
				case LESS_THAN:
					sb.append(" < ");
					sb.append(nf.format((Number) qe.getValue()));
					break;
				case GREATER_OR_EQUAL:
					sb.append(" >= ");
					sb.append(nf.format((Number) qe.getValue()));
					break;
				case LESS_OR_EQUAL:
					sb.append(" <= ");
					sb.append(nf.format((Number) qe.getValue()));
					break;
				case IS_NULL:
					sb.append(" IS NULL");
					break;
				case IS_NOT_NULL:
					sb.append(" IS NOT NULL");
					break;
			} // end of switch
			}

			query = sb.toString();

		} else if( terms instanceof DateQueryElement ) {
			QueryElement qe = (QueryElement)terms;
			StringBuffer sb = new StringBuffer();
			sb.append(qe.getField());

			switch( qe.getComparator() ) {
				case EQUALS:
					sb.append(" = ?");
					datesVector.addElement(qe.getValue());
					break;
				case NOT_EQUAL:
					sb.insert(0, "NOT ");
					sb.append(" = ?");
					datesVector.addElement(qe.getValue());
					break;
				case GREATER_THAN:
					sb.append(" > ?");
					datesVector.addElement(qe.getValue());
					break;
				case LESS_THAN:
					sb.append(" < ?");
					datesVector.addElement(qe.getValue());
					break;
				case GREATER_OR_EQUAL:
					sb.append(" >= ?");
					datesVector.addElement(qe.getValue());
					break;
				case LESS_OR_EQUAL:
					sb.append(" <= ?");
					datesVector.addElement(qe.getValue());
					break;
				case IS_NULL:
					sb.append(" IS NULL");
					break;
				case IS_NOT_NULL:
					sb.append(" IS NOT NULL");
					break;
			} // end of switch

			query = sb.toString();

		} else if( terms instanceof QueryGroup ) {
			QueryGroup gr = (QueryGroup) terms;
			Queryable[] certs = gr.getTerms();
			StringBuffer sb = new StringBuffer();
			String join = " AND ";

			// an OR group joins its terms with OR
			if( gr.getJoinType() == QueryGroup.OR ) {
				join = " OR ";
			} // end of if()

			// A group with no terms yields an empty string.
			if( certs.length > 0 ) {
				// The parentheses keep an OR group from mixing with the surrounding AND of join
				// conditions or a parent group.
				sb.append("(");
				sb.append(this.getPreparedStatement(certs[0], datesVector));
				for( int i = 1; i < certs.length; i ++ ) {
					sb.append(join);
					sb.append(this.getPreparedStatement(certs[i], datesVector));
				} // end of for ()
				sb.append(")");
			} // end of if ()

			query = sb.toString();
		} // end of if-then-else

		return query;
	}

    public String getTextRepresentation(){
        return getTextRepresentation(getRootNode());
    }

	/**
	 * This walks the same tree as getPreparedStatement, but writes values as quoted literals and
	 * collects nothing for binding.
	 */
	public String getTextRepresentation(Queryable terms){
	    String query = "";
        DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

		if (terms instanceof StringQueryElement ) {
			QueryElement qe = (QueryElement)terms;

			StringBuffer sb = new StringBuffer();

			// Case-insensitive comparisons enclose the field in UPPER()
			if( qe.getComparator() >= 13 &&
				qe.getComparator() <= 19) {

				sb.append(new StringBuffer().append("UPPER(").append(qe.getField()).append(")").toString());
			} else {
				sb.append(qe.getField());
			} // end of else

			// Add the operator to the query
			switch( qe.getComparator() ) {
				case EQUALS:
				case EQUALS_NOCASE:
					sb.append(" = '");
					sb.append(this.sqlize(qe.getValue()));
					sb.append("'");
					break;
				case NOT_EQUAL:
				case NOT_EQUAL_NOCASE:
					sb.insert(0, "NOT ");
					sb.append(" = '");
					sb.append(this.sqlize(qe.getValue()));
					sb.append("'");
					break;
				case IS_ONE_OF:
				case IS_ONE_OF_NOCASE:
					String[] aa = (String[])qe.getValue();
					sb.append(" IN ('");
					sb.append(this.sqlize(aa[0]));
					sb.append("'");
					for (int i = 1; i < aa.length; i++) {
						sb.append(", '");
						sb.append(this.sqlize(aa[i]));
						sb.append("'");
					} // end of for()
					sb.append(")");
					break;
				case IS_NOT_ONE_OF:
				case IS_NOT_ONE_OF_NOCASE:
					String[] ba = (String[])qe.getValue();
					sb.append(" NOT IN ('");
					sb.append(this.sqlize(ba[0]));
					sb.append("'");
					for (int i = 1; i < ba.length; i++) {
						sb.append(", '");
						sb.append(this.sqlize(ba[i]));
						sb.append("'");
					} // end of for()
					sb.append(")");
					break;
				case CONTAINS:
				case CONTAINS_NOCASE:
					sb.append(" LIKE '%");
					sb.append(this.sqlize(qe.getValue()));
					sb.append("%'");
					break;
				case STARTS_WITH:
				case STARTS_WITH_NOCASE:
					sb.append(" LIKE '");
					sb.append(this.sqlize(qe.getValue()));
					sb.append("%'");
					break;
				case ENDS_WITH:
				case ENDS_WITH_NOCASE:
					sb.append(" LIKE '%");
					sb.append(this.sqlize(qe.getValue()));
					sb.append("'");
					break;
				case GREATER_THAN:
					sb.append(" > '");
					sb.append(this.sqlize(qe.getValue()));
					sb.append("'");
					break;
				case LESS_THAN:
					sb.append(" < '");
					sb.append(this.sqlize(qe.getValue()));
					sb.append("'");
					break;
				case GREATER_OR_EQUAL:
					sb.append(" >= '");
					sb.append(this.sqlize(qe.getValue()));
					sb.append("'");
					break;
				case LESS_OR_EQUAL:
					sb.append(" <= '");
					sb.append(this.sqlize(qe.getValue()));
					sb.append("'");
					break;
				case IS_NULL:
					sb.append(" IS NULL");
					break;
				case IS_NOT_NULL:
					sb.append(" IS NOT NULL");
					break;
				case DOES_NOT_CONTAIN_NOCASE:
				case DOES_NOT_CONTAIN:
					sb.insert(0, "NOT ");
					sb.append(" LIKE '%");
					sb.append(this.sqlize(qe.getValue()));
					sb.append("%'");
					break;
				case DOES_NOT_START_WITH_NOCASE:
				case DOES_NOT_START_WITH:
					sb.insert(0, "NOT ");
					sb.append(" LIKE '");
					sb.append(this.sqlize(qe.getValue()));
					sb.append("%'");
					break;
				case DOES_NOT_END_WITH_NOCASE:
				case DOES_NOT_END_WITH:
					sb.insert(0, "NOT ");
					sb.append(" LIKE '%");
					sb.append(this.sqlize(qe.getValue()));
					sb.append("'");
					break;
			} // end of switch

			query = sb.toString();

		} else if( terms instanceof NumberQueryElement ) {
			QueryElement qe = (QueryElement)terms;

			StringBuffer sb = new StringBuffer();
			sb.append(qe.getField());

			synchronized (nf) {
			switch( qe.getComparator() ) {
				case EQUALS:
					sb.append(" = ");
					sb.append(nf.format((Number)qe.getValue()));
					break;
				case NOT_EQUAL:
					sb.insert(0, "NOT ");
					sb.append(" = ");
					sb.append(nf.format((Number)qe.getValue()));
					break;
				case IS_ONE_OF:
					Number[] aa = (Number[])qe.getValue();
					sb.append(" IN (");
					sb.append(nf.format(aa[0]));
					for (int i = 1; i < aa.length; i++) {
						sb.append(", ");
						sb.append(nf.format(aa[i]));
					} // end of for ()
					sb.append(")");
					break;
				case IS_NOT_ONE_OF:
					Number[] ba = (Number[])qe.getValue();
					sb.append(" NOT IN (");
					sb.append(nf.format(ba[0]));
					for (int i = 1; i < ba.length; i++) {
						sb.append(", ");
						sb.append(nf.format(ba[i]));
					}
					sb.append(")");
					break;
				case GREATER_THAN:
					sb.append(" > ");
					sb.append(nf.format((Number)qe.getValue()));
					break;
				case LESS_THAN:
					sb.append(" < ");
					sb.append(nf.format((Number)qe.getValue()));
					break;
				case GREATER_OR_EQUAL:
					sb.append(" >= ");
					sb.append(nf.format((Number)qe.getValue()));
					break;
				case LESS_OR_EQUAL:
					sb.append(" <= ");
					sb.append(nf.format((Number)qe.getValue()));
					break;
				case IS_NULL:
					sb.append(" IS NULL");
					break;
				case IS_NOT_NULL:
					sb.append(" IS NOT NULL");
					break;
			} // end of switch
			}

			query = sb.toString();

		} else if (terms instanceof DateQueryElement ) {
			QueryElement qe = (QueryElement)terms;
			StringBuffer sb = new StringBuffer();
			sb.append(qe.getField());

			switch( qe.getComparator() ) {
				case EQUALS:
					sb.append(" = ");
					break;
				case NOT_EQUAL:
					sb.insert(0, "NOT ");
					sb.append(" = ");
					break;
				case GREATER_THAN:
					sb.append(" > ");
					break;
				case LESS_THAN:
					sb.append(" < ");
					break;
				case GREATER_OR_EQUAL:
					sb.append(" >= ");
					break;
				case LESS_OR_EQUAL:
					sb.append(" <= ");
					break;
				case IS_NULL:
					sb.append(" IS NULL");
					break;
				case IS_NOT_NULL:
					sb.append(" IS NOT NULL");
					break;
			} // end of switch

			// Comparators below IS_NULL take a date value
			if( qe.getComparator() < IS_NULL) {
				sb.append(new StringBuffer()
					.append("'")
					.append(df.format((java.util.Date)qe.getValue()))
					.append("'").toString());
			} // end of if ()

			query = sb.toString();

		} else if( terms instanceof QueryGroup ) {
			QueryGroup gr = (QueryGroup)terms;
			Queryable[] certs = gr.getTerms();
			StringBuffer sb = new StringBuffer();
			String join = " AND ";

			// an OR group joins its terms with OR
			if( gr.getJoinType() == QueryGroup.OR ) {
				join = " OR ";
			} // end of if()

			if( certs.length > 0 ) {
				sb.append("(");
				sb.append(this.getTextRepresentation(certs[0]));
				for( int i = 1; i < certs.length; i ++ ) {
					sb.append(join);
					sb.append(this.getTextRepresentation(certs[i]));
				} // end of for ()
				sb.append(")");
			} // end of if ()

			query = sb.toString();
		} // end of if-then-else

		return query;
	}

	/**
	   * This method returns a prepared statement that is equivalent to the current Query.
	   *
	   * @param conn a database connection, used to generate the prepared statement.
	   * @param selectClause a string beginning with the SQL Keyword SELECT, followed by a list of
	   * fields in the resultset (ie: "SELECT person.id, person.lastname" or "SELECT * ")
	   * @throws DataSourceException
	 	* @return java.sql.PreparedStatement
	   */
	public PreparedStatement prepareStatement(Connection conn, String selectClause) throws DataSourceException {
		return prepareStatement(conn, selectClause, null);
	}

	/**
	   * This method returns a prepared statement that is equivalent to the current Query.
	   *
	   * @param conn a database connection, used to generate the prepared statement.
	   * @param selectClause a string beginning with the SQL Keyword SELECT, followed by a list of
	   * fields in the result set (ie: "SELECT person.id, person.lastname" or "SELECT *").
	   * @param suffix a suffix for the query.
	   * @throws DataSourceException
	 	* @return java.sql.PreparedStatement
	   */
	public PreparedStatement prepareStatement(Connection conn, String selectClause, String suffix) throws DataSourceException {

		Table[] ts = this.getTables();

		if( ts == null || ts.length == 0) {
			// At least one mapped table is required before any SQL is built.
			throw new DataSourceException("No tables mapped to this Query!!", 3110);
		} else {

			try {
				String dmn = conn.getMetaData().getDatabaseProductName();

				// The database is identified by its product name, compared case-insensitively. Any
				// product other than Oracle gets the ANSI join syntax.
				if( dmn != null && dmn.equalsIgnoreCase("oracle") ) {
					return this.prepareStatement_Oracle(conn, selectClause, suffix);
				} else {
					return this.prepareStatement_Standard(conn, selectClause, suffix);
				}
			} catch( SQLException e ) {
				throw new DataSourceException(e.getMessage(), 3102);
			}
		}
	}

	private PreparedStatement prepareStatement_Oracle(Connection conn, String selectClause, String suffix) throws DataSourceException {

		Vector datesVector = new Vector();
		String query = selectClause;
		Table[] ts = this.getTables();
		StringBuffer fromClause = new StringBuffer();

		// Build the FROM clause
		fromClause.append(" FROM ");
		for (int i = 0; i < ts.length; i ++) {
			if (i > 0) {
				fromClause.append(", ");
			}

			fromClause.append(ts[i].getFullName());
		}

		// BUILD THE JOIN CLAUSES
		// Use this for oracle

		Field f_ref = null;
		Field[] fs = null;
		StringBuffer joinClause = null;
		joinClause = new StringBuffer();

		// Add the list of joins.  Uses the native Oracle join syntax
		for (int a = 1; a < ts.length; a++) {
			fs = ts[a].getFields();
			for (int i = 0; i < fs.length; i++) {
				// If the field has no reference to the primary table, then we
				// simply skip over it
				if ((f_ref = fs[i].getReference()) == null || !f_ref.getTable().getName().equals(this.primaryTable.getName())) {
					continue;
				} else {
					if (joinClause.length() > 0) {
						joinClause.append(" AND ");
					}

					joinClause.append(f_ref.getFullName());

                    if(f_ref.getTable().getName().equals(this.primaryTable.getName())) {
						// Apply the join type registered for the secondary table
						Integer joinType = (Integer)joinTypes.get(fs[i].getTable().getName());
						if (joinType != null) {
							switch (joinType.intValue()) {
								case SQLQuery.JOIN_INNER:
									// In Oracle's native syntax, a (+) after a column makes that
									// column's table the optional side of the join. JOIN_INNER
									// puts it on the primary table's field and JOIN_OUTER on the
									// secondary table's field.
									joinClause.append(new StringBuffer("(+) = ").append(fs[i].getFullName()).toString());
									break;
								case SQLQuery.JOIN_OUTER:
									joinClause.append(new StringBuffer(" = ").append(fs[i].getFullName()).append("(+)").toString());
									break;
								default:
									joinClause.append(new StringBuffer(" = ").append(fs[i].getFullName()).toString());
									break;
							}
						} else {
							joinClause.append(new StringBuffer(" = ").append(fs[i].getFullName()).toString());
						}
					} else {
						joinClause.append(new StringBuffer(" = ").append(fs[i].getFullName()).toString());
					} // end of if-then-else
				}
			}
		}

		String joinString = joinClause.toString();
		String certString = this.getPreparedStatement(this.rootNode, datesVector);
		String statementString = null;

		// Criteria are treated as present only when their text is longer than one character. They
		// follow the join conditions, joined by AND.
		if (certString.length() > 1) {
			// there is user criteria associated with this query
			statementString = new StringBuffer().append(fromClause.toString()).append(" WHERE ").append(joinString).append((joinString.length() > 1) ? " AND " : "").append(certString).toString();
		} else {
			if (joinString.length() > 1) {
				statementString = new StringBuffer().append(fromClause.toString()).append(" WHERE ").append(joinString).toString();
			} else {
				statementString = fromClause.toString();
			} // end of if
		}

		// The FROM clause here begins with a space, so the select clause needs no trailing blank.
		// The suffix is appended with no separator, so it must supply its own leading space; the
		// standard path adds one itself.
		query = new StringBuffer().append(query).append(statementString).toString();

		if (suffix != null) {
			query = new StringBuffer().append(query).append(suffix).toString();
		} // end of if

		System.out.println(new StringBuffer().append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\nORACLE prepared statement:\n").append(query).append("\n").append("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").toString());

		PreparedStatement ps = null;
		PreparedStatement toRet = null;

		try {
			ps = conn.prepareStatement(query);
			int a = 1;

			// JDBC parameter indexes start at 1 and follow the vector order.
			for( Enumeration e = datesVector.elements(); e.hasMoreElements(); ) {
				bindValue(ps, a, e.nextElement());
				a++;
			}

			toRet = ps;
		} catch( Exception ex ) {
			throw new DataSourceException("Error preparing statement!", 3112, ex);
		}

		return toRet;
	}

	private PreparedStatement prepareStatement_Standard(Connection conn, String selectClause, String suffix) throws DataSourceException {

		// Use this if we aren't using oracle
		StringBuffer fromClause = new StringBuffer();
		StringBuffer leftJoinClause = null;
		StringBuffer whereClause = null;
		leftJoinClause = new StringBuffer();
		whereClause = new StringBuffer();

		// First, process the primary table
		fromClause.append(new StringBuffer().append("FROM ").append(this.primaryTable.getFullName()).toString());

		Field f_ref = null;
		Field[] fs = null;
		Table[] ts = this.getTables();

		// Then join the secondary tables that reference the primary table
		for( int a = 1; a < ts.length; a++ ) {
			fs = ts[a].getFields();
			for( int i = 0; i < fs.length; i++ ) {
				// If the field has no reference to the primary table, then we
				// simply skip over it
				if( (f_ref = fs[i].getReference()) == null || !f_ref.getTable().getName().equals(this.primaryTable.getName())) {
					continue;
				} else {
					// An outer join becomes LEFT JOIN ... ON. Every other registered join type
					// becomes a comma-listed table with its equality placed in the WHERE clause.
					Integer joinType = (Integer)joinTypes.get(ts[a].getName());
					if (joinType != null) {
						switch( joinType.intValue() ) {
							case SQLQuery.JOIN_OUTER:
								leftJoinClause.append(new StringBuffer().append(" LEFT JOIN ").append(ts[a].getFullName()).append(" ON ").append(fs[i].getFullName()).append(" = ").append(f_ref.getFullName()).toString());
								break;
							default:
								// This avoids listing a table twice when several of its fields
								// reference the primary table. Only the most recently appended
								// name is compared.
								if (!fromClause.toString().endsWith(ts[a].getFullName())) {
									fromClause.append(new StringBuffer().append(", ").append(ts[a].getFullName()).toString());
								}

								if (whereClause.length() > 0) {
									whereClause.append(" AND ");
								}

								whereClause.append(new StringBuffer().append(fs[i].getFullName()).append(" = ").append(f_ref.getFullName()).toString());
								break;
						}
					}
				}
			}
		}

		Vector datesVector = new Vector();
		String preparedStatement = this.getPreparedStatement(rootNode, datesVector);

		StringBuffer mainQuery = new StringBuffer();
		mainQuery.append(new StringBuffer().append(selectClause).append(" ").toString());
		mainQuery.append(fromClause.toString());

		if( leftJoinClause.length() > 0 ) {
			mainQuery.append(leftJoinClause.toString());
		} // end of if()

		// The join conditions come first and the user criteria follow, under one WHERE joined by
		// AND.
		if( whereClause.length() > 0 && preparedStatement.length() > 0 ) {
			mainQuery.append(new StringBuffer().append(" WHERE ").append(whereClause.toString()).append(" AND ").append(preparedStatement).toString());
		} else if( whereClause.length() > 0 ) {
			mainQuery.append(new StringBuffer().append(" WHERE ").append(whereClause.toString()).toString());
		} else if( preparedStatement.length() > 0 ) {
			mainQuery.append(new StringBuffer().append(" WHERE ").append(preparedStatement).toString());
		} // end of if-then-elseif

		if( suffix != null ) {
			mainQuery.append(new StringBuffer().append(" ").append(suffix).toString());
		} // end of if()

		System.out.println(new StringBuffer().append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\nANSI SQL prepared statement:\n").append(mainQuery.toString()).append("\n").append("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").toString());

		PreparedStatement ps = null;
		PreparedStatement toRet = null;

		try {
			ps = conn.prepareStatement(mainQuery.toString());
			int a = 1;

			for( Enumeration e = datesVector.elements(); e.hasMoreElements(); ) {
				bindValue(ps, a, e.nextElement());
				a++;
			}

			toRet = ps;
		} catch( Exception ex ) {
			throw new DataSourceException("Error preparing statement!", 3112, ex);
		}

		return toRet;
	}

	/**
	 * A null value becomes the four-character text "null" and is bound as that string.
	 */
	private static String bindText(Object o) {
		return (o == null) ? "null" : o.toString();
	}

	/**
	 * Only Date and String values may be put in the vector. A Date is bound as a Timestamp so its
	 * time of day is kept, and any other type fails the String cast. prepareStatement wraps that
	 * failure as DataSourceException 3112.
	 */
	private static void bindValue(PreparedStatement ps, int index, Object value) throws SQLException {
		if (value instanceof Date) {
			ps.setTimestamp(index, new Timestamp(((Date) value).getTime()));
		} else {
			ps.setString(index, (String) value);
		}
	}

	public static String sqlize(Object o) {
		return sqlize(o, false);
	}
	public static String sqlize(Object o, boolean remNull) {
		// Both a null and the string "null" come back as the bare word null. With remNull set, any
		// other value is also wrapped in single quotes, so a null stays an unquoted SQL keyword.
		// Quotes are doubled, e.g. it's becomes it''s.
		if (o != null && !o.equals("null")) {
			String s = o.toString();
			StringBuffer sb = new StringBuffer();
			if (remNull) {
				sb.append("'");
			} // end of if ()
			// Escape single quotes by doubling them
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				sb.append(c);
				if (c == '\'') {
					sb.append('\'');
				}
			} // end of for ()
			if (remNull) {
				sb.append("'");
			} // end of if ()
			return sb.toString();
		} else {
			return "null";
		}


	}

}
