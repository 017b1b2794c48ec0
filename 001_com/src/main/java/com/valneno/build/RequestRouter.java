/*
 * Runnable whose constructor, run and die have empty bodies and do nothing.
 */
package com.valneno.build;

public class RequestRouter implements Runnable {

  public RequestRouter() { }


  public void run() {
  }

  public void die() {}
}
