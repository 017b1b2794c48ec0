package com.valneno.content;

import java.util.Calendar;

/**
 * An interface to represent the data needed to satisfy
 * a content request.
 *
 */
public interface QueryParameters extends com.valneno.datasource.QueryParameters {

  /**
   * Gets the id of the distribution for which the message is
   * being used.
   *
   */
  public int getDistId();

  /**
   * Gets the distribution start time.
   *
   */
  public Calendar getDistStart();

}
