/*
 * Holds this app's custom permission name as a string constant.
 */
package com.lannevia.webviewdemo;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.lannevia.webviewdemo.permission.MIPUSH_RECEIVE";
  }
}
