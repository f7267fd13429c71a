/*
 * Stand-in for the game engine's static API: the running loader activity.
 */
package com.ideaworks3d.marmalade;

public class LoaderAPI {
    public static LoaderActivity getActivity() {
        return LoaderActivity.m_Activity;
    }
}
