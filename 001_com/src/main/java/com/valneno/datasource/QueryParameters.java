package com.valneno.datasource;

/**
 * An interface that must be implemented by the data that is piped through an evaluate
 * command. It decouples the datasource classes from the high-level
 * objects that hold data.
 */
public interface QueryParameters {

  /**
   * Returns the data related to this field.
   *
   * @param field name of field to fetch
   * @return actual native Java type related to this field, null if unknown
   */
  public Object getParameter(String field);

  /**
   * Returns an identifying representation of this object.
   *
   * @return Object identifier of this object
   */
  public Object getIdParameter();

  /**
   * Returns the bitmask describing the supported query content.
   *
   * @return query content
   */
  public int getContentSupported();

  /**
   * Sets the bitmask describing the supported query content.
   *
   * @param bitmask mask describing query content
   */
  public void setContentSupported(int bitmask);

}
