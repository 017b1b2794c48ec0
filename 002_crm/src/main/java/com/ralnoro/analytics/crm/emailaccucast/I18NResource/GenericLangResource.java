/*
 * Declares text lookup by numeric id, plain or with map tokens filled.
 */
package com.ralnoro.analytics.crm.emailaccucast.I18NResource;

import java.util.Map;

public interface GenericLangResource {

   public String resStr(long lidx, String sTextToChange);
   public String resTKNStr(long lidx, String sTextToChange, Map mapParamList);

}
