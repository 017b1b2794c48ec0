package com.valneno.datasource;

import com.valneno.common.ValnenoException;

import java.io.Serializable;
import java.text.ParsePosition;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The Query class is the base class for queries against a data source.
 * It holds the tables and fields taking part in the query and the root
 * of the tree of Queryable nodes describing its conditions.
 */
public abstract class Query implements Serializable {

  /**
   * Fixed stream ID for serialized queries.
   */
  static final long serialVersionUID = 8336061639428111398L;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int EQUALS = 0;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int NOT_EQUAL = 1;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int IS_ONE_OF = 2;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int IS_NOT_ONE_OF = 3;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int CONTAINS = 4;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int STARTS_WITH = 5;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int ENDS_WITH = 6;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int GREATER_THAN = 7;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int LESS_THAN = 8;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int GREATER_OR_EQUAL = 9;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int LESS_OR_EQUAL = 10;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int IS_NULL = 11;

  /**
   * Comparison constant for evaluate() operations.
   */
   public final static int IS_NOT_NULL = 12;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int EQUALS_NOCASE = 13;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int NOT_EQUAL_NOCASE = 14;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int IS_ONE_OF_NOCASE = 15;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int IS_NOT_ONE_OF_NOCASE = 16;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int CONTAINS_NOCASE = 17;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int STARTS_WITH_NOCASE = 18;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int ENDS_WITH_NOCASE = 19;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int DOES_NOT_CONTAIN_NOCASE = 20;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int DOES_NOT_START_WITH_NOCASE = 21;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int DOES_NOT_END_WITH_NOCASE = 22;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int DOES_NOT_CONTAIN = 23;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int DOES_NOT_START_WITH = 24;

  /**
   * Comparison constant for evaluate() operations.
   */
  public final static int DOES_NOT_END_WITH = 25;

  /**
   * -1 means no ID has been assigned yet.
   */
  private int id=-1;
  private String name;
  private int dsId;

  protected Hashtable tables;
  protected Table primaryTable;
  protected Hashtable fieldsByName;
  protected Vector fieldsInOrder;
  protected String dateFormat;
  /**
   * Not serialized, so it is null after deserialization.
   */
  protected transient ParsePosition pos;

  protected Queryable rootNode;

   /**
    * Regular constructor used by subclasses.
    */
   public Query(String dateFormat) {
    this.dateFormat = dateFormat;
    pos = new ParsePosition(0);

    tables = new Hashtable();
    fieldsByName = new Hashtable();
    fieldsInOrder = new Vector();
  }

  public int getID() { return id; }

  public String getName() { return name; }

  public int getDataSourceID() { return dsId; }

  public void setID(int id) { this.id = id; }

  public void setName(String name) { this.name = name; }

  public void setDataSourceID(int dsId) { this.dsId = dsId; }

  /**
   * Sets the primary table of this query and registers its fields.
   */
  public void addPrimaryTable(Table t) {
    // The primary table is kept apart from the tables map, so addTable with the same name would
    // register its fields again.
    primaryTable = t;
    Field[] fields = t.getFields();
    for (int i = 0; i < fields.length; i++) {
      // Fields are keyed by "table.field". A later field with the same full name replaces the map
      // entry, while the ordered list keeps both.
      fieldsByName.put(fields[i].getFullName(),fields[i]);
      fieldsInOrder.addElement(fields[i]);
    }
  }

  /**
   * Adds a table to this query and registers its fields,
   * unless a table with the same name was already added.
   */
  public void addTable(Table t) {
    // A table whose name is already in the map is skipped silently, fields included.
    if(tables.get(t.getName()) == null) {
      tables.put(t.getName(), t);
      Field[] fields = t.getFields();
      for (int i = 0; i < fields.length; i++) {
        fieldsByName.put(fields[i].getFullName(),fields[i]);
        fieldsInOrder.addElement(fields[i]);
      }
    }
  }

  /**
   * Returns all tables of this query, the primary table first.
   *
   * @return all tables in this query
   */
  public Table[] getTables() {
    // The extra slot is for the primary table, which is not in the map. It stays null if no
    // primary table was set.
    Table[] t = new Table[tables.size()+1];
    int c = 0;
    t[c++] = primaryTable;
    // Hashtable enumeration order is not defined, so only the first entry has a fixed position.
    Enumeration en = tables.elements();
    while (en.hasMoreElements()) {
      t[c++] = (Table)en.nextElement();
    }
    return t;
  }

  public Table getPrimaryTable() {
    return primaryTable;
  }

  /**
   * Returns a specific table of this query.
   *
   * @return the table with the given name, null if there is none
   */
  public Table getTable(String tableName) {
    Table t = null;
    // Requires a primary table to have been set.
    if (primaryTable.getName().equals(tableName))
      t = primaryTable;
    else
      t = (Table)tables.get(tableName);
    return t;
  }

  /**
   * Returns the names of all tables in this query, the primary table first
   *
   * @return String[] array of table names
   */
  public String[] getTableNames() {
    // Same layout as getTables: the primary table first, then the rest in hash order.
    String[] t = new String[tables.size()+1];
    int c = 0;
    t[c++] = primaryTable.getName();
    Enumeration en = tables.keys();
    while (en.hasMoreElements()) {
      String tableName = (String)en.nextElement();
      t[c++] = tableName;
    }
    return t;
  }

  /**
   * Returns a listing of all fields available in this query
   *
   * @return Field[] array of fields
   */
  public Field[] getFields() {
    Field [] roots = new Field[fieldsInOrder.size()];
    // The result is a fresh array in registration order, so callers may modify it.
    fieldsInOrder.copyInto(roots);
    return roots;
  }

  /**
   * Returns a particular field indexed by this name
   *
   * @param name name of desired field
   * @return Field the corresponding field, null if we are unable to match the name
   */
  public Field getField(String name) {
    return (Field)fieldsByName.get(name);
  }

  /**
   * Creates a new QueryElement for a specific data field. Implementing
   * subclasses return the QueryElement type suited to the field.
   *
   * @param field String field name
   * @param comparator int describes the desired relationship between this value and those in underlying test
   * @param value String representation of the value to test against (the implementing subclass will be obliged to parse it)
   * @return QueryElement for the given field, comparator and value
   */
  public abstract QueryElement createQueryElement(String field, int comparator, String value) throws ParserException;

  /**
  * Returns the root node of the tree of Queryable nodes (QueryElements or QueryGroups)
  */
  public Queryable getRootNode() {
    return rootNode;
  }

  /**
  * Sets the root node of the tree of Queryable nodes (QueryElements or QueryGroups)
  */
  public void setRootNode(Queryable q) {
    rootNode = q;
  }

  /**
   * Returns a Queryable that allows a previously canceled or aborted
   * operation to resume from the given marker.
   */
  public abstract Queryable getResumeQueryable(String marker)
      throws ValnenoException;

  /**
   * Returns the String text representation of the query.
   *
   * @return text representation of that query
   */
  public abstract String getTextRepresentation();

  /**
   * Returns the i18n friendly resource keys
   *
   * @return String[] resource IDs that can be fetched for a
   *         displayable list of all comparators
   */
  public static String[] getComparatorResourceKeys() {
    // The array is indexed by the comparator constants, 0 to 25. Its order must follow their
    // values.
    String[] keys=new String[] {
      /*EQUALS*/"OPT_EQUALS",
      /*NOT_EQUAL*/"OPT_NOTEQUALS",
      /*IS_ONE_OF*/"OPT_IS_ONE_OF",
      /*IS_NOT_ONE_OF*/"OPT_IS_NOT_ONE_OF",
      /*CONTAINS*/"OPT_CONTAINS",
      /*STARTS_WITH*/"OPT_STARTS_WITH",
      /*ENDS_WITH*/"OPT_ENDS_WITH",
      /*GREATER_THAN*/"OPT_GREATER_THAN",
      /*LESS_THAN*/"OPT_LESS_THAN",
      /*GREATER_OR_EQUAL*/"OPT_GREATER_OR_EQ",
      /*LESS_OR_EQUAL*/"OPT_LESS_OR_EQ",
      /*IS_NULL*/"OPT_IS_NULL",
      /*IS_NOT_NULL*/"OPT_IS_NOT_NULL",
      /*EQUALS_NOCASE*/"OPT_EQUALS_NOCASE",
      /*NOT_EQUAL_NOCASE*/"OPT_NOTEQUALS_NOCASE",
      /*IS_ONE_OF_NOCASE*/"OPT_IS_ONE_OF_NOCASE",
      /*IS_NOT_ONE_OF_NOCASE*/"OPT_IS_NOT_ONE_OF_NOCASE",
      /*CONTAINS_NOCASE*/"OPT_CONTAINS_NOCASE",
      /*STARTS_WITH_NOCASE*/"OPT_STARTS_WITH_NOCASE",
      /*ENDS_WITH_NOCASE*/"OPT_ENDS_WITH_NOCASE",
      /*DOES_NOT_CONTAIN_NOCASE*/"OPT_DOES_NOT_CONTAIN_NOCASE",
      /*DOES_NOT_START_WITH_NOCASE*/"OPT_DOES_NOT_START_WITH_NOCASE",
      /*DOES_NOT_END_WITH_NOCASE*/"OPT_DOES_NOT_END_WITH_NOCASE",
      /*DOES_NOT_CONTAIN*/"OPT_DOES_NOT_CONTAIN",
      /*DOES_NOT_START_WITH*/"OPT_DOES_NOT_START_WITH",
      /*DOES_NOT_END_WITH*/"OPT_DOES_NOT_END_WITH"
    };
    return keys;
  }

}
