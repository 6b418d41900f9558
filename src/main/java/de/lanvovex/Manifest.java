package de.lanvovex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Custom permission names declared under the app's package.
     */
    public static final String C2D_MESSAGE="de.lanvovex.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="de.lanvovex.permission.MAPS_RECEIVE";
  }
}
