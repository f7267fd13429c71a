/*
 * Linear layout that catches any exception from laying out its children and reports it via
 * BaseScreen.sendException, instead of letting it escape onLayout. Only the Context and the
 * Context-plus-attributes constructors exist here.
 */
package com.obmedor.videodirector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RobustLinearLayout extends LinearLayout
{
    protected final static String LOG_TAG = "RobustLinearLayout";

    public RobustLinearLayout(Context context)
    {
        super(context);
    }

    public RobustLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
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
            BaseScreen.sendException(e);
        }
    }
}
