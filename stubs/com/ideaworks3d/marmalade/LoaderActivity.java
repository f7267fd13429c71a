/*
 * Stand-in for the game engine's loader activity (the engine is not part of this project). It
 * builds the views the app code expects: m_TopLevel, the content layout, holds m_FrameLayout,
 * which holds the engine view m_View. No native game runs, so there is no loader thread.
 */
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class LoaderActivity extends Activity {

    public static LoaderActivity m_Activity;

    public LoaderView m_View;
    public FrameLayout m_FrameLayout;
    public FrameLayout m_TopLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Activity = this;
        m_TopLevel = new FrameLayout(this);
        m_FrameLayout = new FrameLayout(this);
        m_TopLevel.addView(m_FrameLayout);
        createView(false);
        setContentView(m_TopLevel);
    }

    /** Builds the engine view again in place of the old one. */
    public void createView(boolean fGL) {
        if (m_View != null)
            m_FrameLayout.removeView(m_View);
        m_View = new LoaderView(this);
        m_FrameLayout.addView(m_View);
    }

    /** The engine's loader thread: none while no native game runs. */
    public LoaderThread LoaderThread() {
        return null;
    }
}
