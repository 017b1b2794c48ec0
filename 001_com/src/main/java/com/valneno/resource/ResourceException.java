/*
 * Checked error for resource and pool failures, carrying a message, a numeric code and optionally
 * the underlying cause.
 */
package com.valneno.resource;

import com.valneno.common.ValnenoException;

public class ResourceException extends ValnenoException
{
  public ResourceException(String message, int code)
  {
      super(message, code);
  }

  public ResourceException(String message, int code, Throwable throwable)
  {
      super(message, code, throwable);
  }
}
