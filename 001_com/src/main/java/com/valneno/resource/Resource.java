/*
 * Abstract base for a poolable resource. Three flags record whether it is handed out, whether it
 * has failed, and whether it belongs to a pool. Subclasses supply commit, rollback, close,
 * initialize and a health test.
 */
package com.valneno.resource;

public abstract class Resource
{
  private boolean inUse = false;
  private boolean errored = false;
  private boolean pooled = false;

  public void setInUse(boolean inUse)
  {
      this.inUse = inUse;
  }

  public boolean isInUse()
  {
      return inUse;
  }

  public void setErrored(boolean errored)
  {
      this.errored = errored;
  }

  public boolean isErrored()
  {
      return errored;
  }

  public void setPooled(boolean pooled)
  {
      this.pooled = pooled;
  }

  public boolean isPooled()
  {
      return pooled;
  }

  public abstract void commit() throws ResourceException;

  public abstract void rollback() throws ResourceException;

  public abstract void close() throws ResourceException;

  public abstract void initialize() throws ResourceException;

  /**
   * Reports whether the resource still works; the pool re-initializes an errored resource only
   * when this returns true.
   */
  public abstract boolean test();

}
