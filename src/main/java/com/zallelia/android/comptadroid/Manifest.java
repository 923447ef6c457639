/*
 * Holds the app's custom permission name as a string constant.
 */
package com.zallelia.android.comptadroid;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.zallelia.android.comptadroid.permission.C2D_MESSAGE";
  }
}
