/*
 * Assigns a fixed integer id to each bindable property name, with _all taking 0.
 */
package com.quabevel.linx;

public class BR {
  public static final int _all = 0;
  public static final int context = 1;
  public static final int inVideoCall = 2;
  public static final int name = 3;
  public static final int seconds_left = 4;
}
