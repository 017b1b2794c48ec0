/*
 * Builds a query predicate either from up to three separately set terms joined by one group
 * operator, or from one whole predicate. The predicate is handed to the parent class only while a
 * statement is being prepared. Setting any single term drops the whole predicate, and setting the
 * whole predicate drops all three terms, so only one of the two forms is in effect at a time.
 */
package com.valneno.datasource.sql;

import com.valneno.datasource.DataSourceException;
import com.valneno.datasource.QueryGroup;
import com.valneno.datasource.Queryable;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class SimpleSQLQuery extends SQLQuery {
	static final long serialVersionUID = -1718143843767992258L;
	Queryable rootNode_1, rootNode_2, rootNode_3, rootNode_all;
	int joinType = QueryGroup.AND;
	
	public SimpleSQLQuery() {
		this("M-d-yyyy HH:mm");
	}
	
	/*
		The simple SQL query is a mechanism whereby up to three
		terms may be placed into a simple predicate.
	*/
	
	public SimpleSQLQuery(String userDateFormat) 
	{
		super(userDateFormat);
	}
	
	public Queryable getRootNode_1() { return rootNode_1; }
	public Queryable getRootNode_2() { return rootNode_2; }
	public Queryable getRootNode_3() { return rootNode_3; }
	
	public void setRootNode_1(Queryable r) { rootNode_all=null;rootNode_1 = r;}
	public void setRootNode_2(Queryable r) { rootNode_all=null;rootNode_2 = r;}
	public void setRootNode_3(Queryable r) { rootNode_all=null;rootNode_3 = r;}
	
	public int getJoinType() { return joinType; }
	public void setJoinType(int joinType) { this.joinType = joinType;}
	
	/**
	 * Returns the whole predicate when one is set. Otherwise it wraps the non-null terms in a new
	 * QueryGroup using joinType, or returns null when no term is set. For example, with terms 1
	 * and 3 set and joinType AND, the group holds just those two terms, in that order.
	 */
	public Queryable getRootNode() {
		Queryable root = null;
		
		if (rootNode_all != null) {
			root = rootNode_all;
		} else {
			if (rootNode_1 != null || rootNode_2 != null || rootNode_3 != null) {
				root = new QueryGroup(joinType);
				if (rootNode_1 != null) ((QueryGroup)root).addTerm(rootNode_1);
				if (rootNode_2 != null) ((QueryGroup)root).addTerm(rootNode_2);
				if (rootNode_3 != null) ((QueryGroup)root).addTerm(rootNode_3);
			}	
		}
		return root;
	}
	
	public void setRootNode(Queryable query) {
		rootNode_all = query;
		rootNode_1 = rootNode_2 = rootNode_3 = null;		
	}
	
	public PreparedStatement prepareStatement(Connection con, String selectClause, String suffix)
		throws DataSourceException {
		
		// The predicate is rebuilt from the current terms on every call, so term changes made
		// after an earlier prepare are picked up.
		super.setRootNode(getRootNode());
		PreparedStatement ps = super.prepareStatement(con,selectClause,suffix);
		super.setRootNode(null); // clear the predicate set above
		return ps;
	}
	
}
