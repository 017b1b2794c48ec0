package com.valneno.logging;

import java.io.Serializable;

/**
 * Simple bean container class to represent trap targets.
 */
class TrapTarget implements Serializable {
  String host;
  int port;

  public String toString() {
    return host + ":" + port;
  }
}
