/*
 * Shrinks a relative layout by a "filled" amount, so its children get the remaining space. Each
 * filled value is taken as a fixed amount or, when the matching ratio is non-zero, as the
 * proportion filled/ratio of the offered size. onMeasure subtracts it and measures exactly the
 * rest. The values come from unprefixed XML attributes or from setFilledDimensions.
 */
package com.obmedor.videodirector;

import android.content.Context;
import android.util.AttributeSet;

public class RelativeFillingLayout extends RobustRelativeLayout
{
    protected final static String   LOG_TAG = "RelativeFillingLayout";

    protected int                   m_iRatioWidth       = 0;
    protected int                   m_iRatioHeight      = 0;

    protected int                   m_iFilledWidth      = 0;
    protected int                   m_iFilledHeight     = 0;


    public RelativeFillingLayout(Context context)
    {
        super(context);
    }

    public RelativeFillingLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initialize(attrs);
    }

    public RelativeFillingLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        initialize(attrs);
    }

    protected void initialize(AttributeSet attrs)
    {
        m_iRatioWidth   = attrs.getAttributeIntValue(null, "ratioWidth", m_iRatioWidth);
        m_iRatioHeight  = attrs.getAttributeIntValue(null, "ratioHeight", m_iRatioHeight);

        m_iFilledWidth  = attrs.getAttributeIntValue(null, "filledWidth", m_iFilledWidth);
        m_iFilledHeight = attrs.getAttributeIntValue(null, "filledHeight", m_iFilledHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // With an UNSPECIFIED spec, getDefaultSize returns the filled value itself; otherwise it
        // returns the spec's size.
        int widthSize   = getDefaultSize(m_iFilledWidth, widthMeasureSpec);
        int heightSize  = getDefaultSize(m_iFilledHeight, heightMeasureSpec);

        int measuredWidth   = getMeasuredWidth();
        int measureHeight   = getMeasuredHeight();

        // Rescales only when a dimension has a non-zero filled value and its last measured size
        // differs from the offered one. With both filled values at 0, the view measures plainly.
        if ( (measuredWidth != widthSize && 0 != m_iFilledWidth) ||
             (measureHeight != heightSize && 0 != m_iFilledHeight))
        {
            // A zero offered size in either direction falls back to the parent's own specs.
            if (0 != widthSize && 0 != heightSize)
            {
                // Multiplying before dividing keeps precision: filledWidth 20, ratioWidth 100 and
                // width 1000 give 200, where 20/100 first would give 0. With a ratio of 0,
                // filledHeight 150 is taken as it is, so height 1920 leaves 1770.
                int wantedMeasuredWidth  = (0 != m_iRatioWidth) ? (m_iFilledWidth * widthSize / m_iRatioWidth) : m_iFilledWidth;

                int wantedMeasuredHeight = (0 != m_iRatioHeight) ? (m_iFilledHeight * heightSize / m_iRatioHeight) : m_iFilledHeight;

                // Clamped at 0 when the filled part exceeds the offered size.
                int actualWidth  = Math.max(0, widthSize - wantedMeasuredWidth);
                int actualHeight = Math.max(0, heightSize - wantedMeasuredHeight);

                super.onMeasure(MeasureSpec.makeMeasureSpec(actualWidth, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(actualHeight, MeasureSpec.EXACTLY));
            }
            else
            {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Requests layout only on a real change; equal values leave the current measurement in place.
     */
    public void setFilledDimensions(int iFilledWidth, int iFilledHeight)
    {
        if (iFilledWidth != m_iFilledWidth || iFilledHeight != m_iFilledHeight)
        {
            m_iFilledWidth  = iFilledWidth;
            m_iFilledHeight = iFilledHeight;

            requestLayout();
        }
    }
}
