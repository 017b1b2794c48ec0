package com.valneno.logging;

/**
 * Simple bean container class to represent trap targets.
 */
class TrapTarget {
  String host;
  int port;

  public String toString() {
    return host + ":" + port;
  }
}
