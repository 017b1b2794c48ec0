/*
 * Build-phase error that pairs a message with a numeric error id and an optional cause.
 */
package com.valneno.build;

import com.valneno.common.ValnenoException;

public class BuildException extends ValnenoException {

  public BuildException(int errid, String msg, Throwable t) {
    // The base constructor takes the message before the id.
    super(msg, errid, t);
  }

  public BuildException(int errid, String msg) {
    super(msg, errid);
  }

}
