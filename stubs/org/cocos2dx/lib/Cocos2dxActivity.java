/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib). The engine and the C++ game are
 * not part of this project: this keeps only what the app's Java code uses, the game layout and the
 * static context.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends FragmentActivity {

    private static Context sContext = null;

    /** The layout the game's view would fill; the app adds its own views over it. */
    protected FrameLayout mFrameLayout = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        // No GL view or native library is set up, unlike the engine's activity; the layout stays
        // empty.
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }
}
