/*
 * Custom permission name strings for the com.TelbeLor package, held as constants.
 */
package com.TelbeLor;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE = "com.TelbeLor.permission.MAPS_RECEIVE";
    public static final String C2D_MESSAGE = "com.TelbeLor.permission.C2D_MESSAGE";
  }
}
