/*
 * Stand-in for the Cocos2d-x engine's helper (org.cocos2dx.lib): only the call the app makes.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    /** Ends the app's process, as the engine does when its activity is destroyed. */
    public static void terminateProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
