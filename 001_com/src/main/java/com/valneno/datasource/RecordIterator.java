package com.valneno.datasource;

import java.util.Vector;

/**
 * Delivers records one at a time into a Vector supplied by the caller.
 */
public interface RecordIterator {

  /**
   * Fills a vector with the object representations of the next
   * record.
   *
   * @return true if a record was read
   */
  public boolean getNext(Vector v) throws DataSourceException;

  public void close();

}
