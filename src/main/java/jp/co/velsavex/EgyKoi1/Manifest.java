/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package jp.co.velsavex.EgyKoi1;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="jp.co.velsavex.EgyKoi1.permission.C2D_MESSAGE";
  }
}
