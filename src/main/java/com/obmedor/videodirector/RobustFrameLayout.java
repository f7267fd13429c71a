/*
 * Frame layout whose onLayout catches any exception thrown while positioning children. It reports
 * the exception through BaseScreen.sendException and returns normally, so the exception does not
 * leave the layout pass.
 */
package com.obmedor.videodirector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RobustFrameLayout extends FrameLayout
{
    protected final static String LOG_TAG = "RobustFrameLayout";

    public RobustFrameLayout(Context context)
    {
        super(context);
    }

    public RobustFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RobustFrameLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        try
        {
            super.onLayout(changed, left, top, right, bottom);
        }
        catch (Exception e)
        {
            // Children not yet placed when the exception occurred keep their earlier positions.
            BaseScreen.sendException(e);
        }
    }
}
