/*
 * Stand-in for Sony's camera add-on mode selector (a device library): it keeps its open or closed
 * state and its two listeners; no device shows a selector here.
 */
package com.sonymobile.camera.addon.capturingmode;

import android.content.Context;
import android.view.ViewGroup;

public class CapturingModeSelector {

    public interface OnModeSelectListener {
        void onModeSelect(String capturingModeName);
    }

    public interface OnModeFinishListener {
        void onModeFinish();
    }

    protected final ViewGroup m_oContainer;
    protected boolean m_fOpened = false;
    protected OnModeSelectListener m_oSelectListener;
    protected OnModeFinishListener m_oFinishListener;

    public CapturingModeSelector(Context context, ViewGroup container) {
        m_oContainer = container;
    }

    public void open(String capturingModeName) { m_fOpened = true; }

    public void close() { m_fOpened = false; }

    public boolean isOpened() { return m_fOpened; }

    public void release() {
        m_fOpened = false;
        m_oSelectListener = null;
        m_oFinishListener = null;
    }

    public void setOnModeSelectListener(OnModeSelectListener listener) { m_oSelectListener = listener; }

    public void setOnModeFinishListener(OnModeFinishListener listener) { m_oFinishListener = listener; }
}
