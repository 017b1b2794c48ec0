package com.valneno.datasource;

import java.io.Serializable;

/**
 * Interface implemented by all classes that are used to define a query condition.
 */
public interface Queryable extends Serializable {

  /**
   * Interface fields are implicitly public static final.
   */
  long serialVersionUID = -2942496865137709107L;

  public boolean evaluate(QueryParameters data);

}
