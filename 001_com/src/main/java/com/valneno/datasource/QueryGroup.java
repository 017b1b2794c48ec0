package com.valneno.datasource;

/**
 * A query group joins a number of Queryable objects into a complex
 * element. When evaluated, each child node is evaluated and the
 * results are AND/OR-ed together to give a unified Boolean result.
 */
public class QueryGroup implements Queryable {

  /**
   * Fixed stream ID.
   */
  static final long serialVersionUID = 7000053449864644174L;

  private Queryable[] terms;
  /**
   * The default of 1 equals AND.
   */
  private int jointype=1;

  public final static int AND =1;
  public final static int OR =2;

  /**
   * Constructor that joins lists of terms together
   *
   * @param terms an array of QueryElements to join together
   * @param jointype how to join these together. AND and OR currently supported
   */
  public QueryGroup(Queryable[] terms, int jointype) {
    this.terms = terms;
    this.jointype = jointype;
  }

  /**
   * Creates a group with no elements but with a specific type
   *
   * @param jointype how to join these together. AND and OR currently supported
   */
  public QueryGroup(int jointype) {
    this.terms = new Queryable[0];
    this.jointype = jointype;
  }

  /**
   * Creates a group with no elements and a default AND group type
   */
  public QueryGroup() {
    this.terms = new Queryable[0];
    this.jointype = AND;
  }

  public void setJoinType(int jointype) {
    this.jointype = jointype;
  }

  public int getJoinType() {
    return jointype;
  }

  /**
   * Adds a new term to this query group.
   *
   * @param q Queryable term
   */
  public void addTerm(Queryable q) {
    // Copies into a new array one longer on every add, so building n terms costs O(n²) copies.
    Queryable[] om = new Queryable[terms.length+1];
    for (int i = 0; i < terms.length; i++) {
      om[i] = terms[i];
    }
    om[terms.length] = q;
    terms = om;
  }

  /**
   * Returns the total number of child terms in this group
   *
   * @return total number of terms
   */
  public int getTermCount() {
    return terms.length;
  }

  /**
   * Returns the Queryable at the indexed position.
   *
   * @param i index of the term
   * @return the term at that position
   */
  public Queryable getTermAt(int i) {
    return terms[i];
  }

  /**
   * Returns the terms inside this query group.
   *
   * @return the contained terms
   */
  public Queryable[] getTerms() {
    // Returns the internal array itself; changes through it affect this group.
    return terms;
  }

  /**
   * Evaluates all terms against the parameters and joins
   * the results according to the join type (OR, otherwise AND).
   *
   * @param data data to check against the boolean properties
   * @return evaluation against group, false if the group is empty
   */
  public boolean evaluate(QueryParameters data) {
    boolean result=false;
    // An empty group evaluates to false under either join type.
    if(terms.length > 0) {
      result=terms[0].evaluate(data);
      // Every term is evaluated, even after the result is settled, so each term's evaluate runs
      // exactly once.
      for (int i = 1; i < terms.length; i++) {
        boolean match=terms[i].evaluate(data);
        // Any join type other than OR is treated as AND.
        if(jointype==OR) {
          result = result || match;
        }
        else {
          result = result && match;
        }
      }
    }
    return result;
  }
}
