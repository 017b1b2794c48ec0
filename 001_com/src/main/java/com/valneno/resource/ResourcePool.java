/*
 * Keeps resources on a ring and lends them out: lockResource scans forward from a marker for the
 * first resource not in use and flags it busy. When a full turn finds none, it logs an error and
 * returns a resource from the subclass's createResource instead. freeResource closes any returned
 * resource not marked pooled, re-initializes an errored one that still passes its test, and always
 * clears the busy flag. close() closes and removes every resource that is free at the time.
 */
package com.valneno.resource;

import com.valneno.logging.LogController;
import com.valneno.logging.LogMessage;
import com.talvania.adt.RingDirection;
import com.talvania.adt.RingEmptyException;
import com.talvania.adt.RingNonIterator;

public abstract class ResourcePool
{
  /**
   * Zero or below means no limit, because addResource checks the cap only when it is positive.
   */
  private int maxResources;
  private int extra;

  RingNonIterator resources = new RingNonIterator();

  LogController logController;

  public ResourcePool(int maxResources, LogController logController)
  {
      this.maxResources = maxResources;
      this.logController = logController;
  }

  public void addResource(Resource resource) throws ResourceException
  {
      if (maxResources > 0 && resources.extentOf() >= maxResources)
          throw new ResourceException("Maximum resources exceeded. Unable to store resource", 1007);
      resources.insert(resource);
  }

  /**
   * Synchronized so that concurrent lockResource calls cannot both see the same resource as free;
   * addResource and freeResource do not take this lock.
   */
  public synchronized Resource lockResource() throws ResourceException
  {
      Resource plainResource = null;
      try
      {
          resources.mark();
          resources.rotate(RingDirection.Forward);
          while (plainResource == null)
          {
              Resource poolableResource = (Resource)resources.topOf();
              if (!poolableResource.isInUse())
              {
                  poolableResource.setInUse(true);
                  plainResource = poolableResource;
                  // Clears any error left by the previous holder, so the new holder starts with
                  // the flag unset.
                  plainResource.setErrored(false);
              }
              else
              {
                  resources.rotate(RingDirection.Forward);
                  // Reaching the marker again means a whole turn found every resource busy.
                  if (resources.atMark())
                  {
                      // every pooled resource is busy: hand out a fresh non-pooled one
                      logController.log(new LogMessage(LogMessage.ERROR, "All resources in use - create new resource", "DATABASE"));
                      return createResource(false);
                  }
              }
          }
          return plainResource;
      }
      catch (RingEmptyException e)
      {
          // An empty ring is reported with code 1006, wrapping the ring's exception.
          throw new ResourceException("Resource pool is empty", 1006, e);
      }
  }

  public void freeResource(Resource resource)
  {
      if (resource == null)
          return;
      try
      {
          if (!resource.isPooled())
          {
              try
              {
                  logController.log(new LogMessage(LogMessage.NOTIFY, "Closing non-pooled resource", "DATABASE"));
                  resource.close();
              }
              catch (ResourceException ex)
              {
              }
          }
          // A failed re-initialization is swallowed and leaves the error flag set, so the next
          // free attempt tries again.
          if (resource.isErrored() && resource.test())
          {
              try
              {
                  resource.initialize();
                  resource.setErrored(false);
              }
              catch (ResourceException ex)
              {
              }
          }
      }
      finally
      {
          // Done in finally so the resource becomes free even if close, test or initialize throws
          // an unchecked exception.
          resource.setInUse(false);
      }
  }

  /**
   * lockResource passes false here when every resource on the ring is busy.
   */
  public abstract Resource createResource(boolean newResourceRequired) throws ResourceException;

  public void close() throws ResourceException
  {
      try
      {
          // One pass over the ring: every free resource is closed and removed, one still in use
          // is left as it is.
          for (int n = resources.extentOf(); n > 0; n--)
          {
              Resource resource = (Resource)resources.topOf();
              if (!resource.isInUse())
              {
                  resource.close();
                  resources.pop();
              }
              resources.rotate(RingDirection.Forward);
          }
      }
      catch (RingEmptyException e)
      {
      }
  }

}
