package com.valneno.datasource;

import java.io.Serializable;

/**
 * The Field class represents higher-level abstraction of a field,
 * containing only often-used generic attributes and a back pointer
 * to the container table object.
 */
public class Field implements Serializable {

  static final long serialVersionUID = -4791098777792378758L;
  /**
   * The type codes are distinct single bits (1, 2, 4, 8).
   */
  public static final int STRING = 1;
  public static final int NUMBER = 2;
  public static final int DATE = 4;
  public static final int RAW = 8;

  Table table;
  String name;
  String desc;
  /**
   * -1 means no type was given; every constructor overwrites it.
   */
  int type=-1;

  boolean nullable=true, isID=false;
  int nativeType=-1;

  Field ref;

  public Field(String name, int type, boolean nullable) {
    this.name=name;
    this.type=type;
    this.nullable=nullable;
  }

  public Table getTable() { return table; }

  public String getName() { return name; }

  public String getFullName() {
    // Gives "table.field", or just the name while no table is set. Query uses this as its lookup
    // key.
    return (table != null?table.getFullName()+".":"")+name;
  }

  /**
   * Falls back to the full name when no description was set.
   */
  public String getDescription() { return (desc == null ? getFullName() : desc); }

  public int getType() { return type; }

  public boolean allowsNull() { return nullable; }

  /** Returns true if the field is marked as an identifier
   * (primary key) for its table.
   */
  public boolean isID() { return isID; }

  /**
   * Returns the native type id of the field, -1 if not set.
   */
  public int getNativeType() { return nativeType; }

  public Field getReference() { return ref; }

  public void setTable(Table table) { this.table=table; }

  public void setDescription(String desc) {
    this.desc=desc;
  }

  public void setAsID(boolean b) {
    this.isID=b;
  }

  public void setNativeType(int type) {
    this.nativeType=type;
  }

  public void setReference(Field f) {
    this.ref=f;
  }

  /**
   * Returns a String representation of the field
   *
   * @return a String representation of the field
   */
  public String toString() {
    // A reference needs a table set for this to print.
    return (isID?"[*] ":"    ")+
           getFullName()+" ["+
           getDescription()+"]" +
           " ("+getType()+"/"+getNativeType()+") "+(nullable?"":"NO NULLS")+
           (ref!=null?" <REFERENCES "+ref.getTable().getName()+"."+ref.getName()+">":"");
  }
}
