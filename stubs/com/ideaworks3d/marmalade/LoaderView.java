/*
 * Stand-in for the game engine's view, a plain View: no native game draws into it.
 */
package com.ideaworks3d.marmalade;

import android.content.Context;
import android.view.View;

public class LoaderView extends View {
    public LoaderView(Context context) {
        super(context);
    }
}
