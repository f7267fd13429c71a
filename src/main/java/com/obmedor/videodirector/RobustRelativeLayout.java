/*
 * Relative layout whose onLayout reports any exception through BaseScreen.sendException and
 * swallows it. RatioLayout and RelativeFillingLayout extend it, so their custom measuring sits on
 * top of this guarded layout step.
 */
package com.obmedor.videodirector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RobustRelativeLayout extends RelativeLayout
{
    protected final static String LOG_TAG = "RobustRelativeLayout";

    public RobustRelativeLayout(Context context)
    {
        super(context);
    }

    public RobustRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RobustRelativeLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Only the layout step is guarded; exceptions thrown while measuring still propagate.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        try
        {
            super.onLayout(changed, left, top, right, bottom);
        }
        catch (Exception e)
        {
            BaseScreen.sendException(e);
        }
    }
}
