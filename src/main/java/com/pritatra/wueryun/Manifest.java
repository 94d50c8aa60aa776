/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.pritatra.wueryun;

public final class Manifest {
  public static final class permission {
    public static final String wueryun = "getui.permission.GetuiService.com.pritatra.wueryun";
  }
}
