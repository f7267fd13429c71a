/*
 * Stand-in for the game engine's loader thread, which runs the native game; here it only keeps
 * the view it is given.
 */
package com.ideaworks3d.marmalade;

public class LoaderThread {
    protected LoaderView m_View;

    public void setView(LoaderView view) {
        m_View = view;
    }
}
