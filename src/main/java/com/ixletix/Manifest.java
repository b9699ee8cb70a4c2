/*
 * Holds the custom permission names under the app's package as string constants, one per
 * permission, for code that needs to refer to them.
 */
package com.ixletix;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.ixletix.permission.C2D_MESSAGE";
    public static final String PRAY_NOTIFICATION = "com.ixletix.permission.PRAY_NOTIFICATION";
    public static final String DFU_SERVICE = "com.ixletix.permission.DFU_SERVICE";
    public static final String SYNC_DEVICE = "com.ixletix.permission.SYNC_DEVICE";
  }
}
