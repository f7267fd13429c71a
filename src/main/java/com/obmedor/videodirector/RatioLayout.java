/*
 * Sizes a relative layout as a fraction of the space its parent offers, with optional caps.
 * Factors and caps come from unprefixed XML attributes or from setFactors. onMeasure turns them
 * into exact specs for the inherited relative-layout measuring.
 */
package com.obmedor.videodirector;

import android.content.Context;
import android.util.AttributeSet;

public class RatioLayout extends RobustRelativeLayout
{
    protected final static String   LOG_TAG     = "RatioLayout";

    protected float                 m_ftFactorWidth     = 0;
    protected float                 m_ftFactorHeight    = 0;

    /**
     * Upper bounds for the scaled width and height; 0 means no cap.
     */
    protected int                   m_iMaxWidth         = 0;
    protected int                   m_iMaxHeight        = 0;


    /**
     * Reads no attributes, so factors and caps stay 0 and the view measures like a plain relative
     * layout until setFactors is called.
     */
    public RatioLayout(Context context)
    {
        super(context);
    }

    public RatioLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initialize(attrs);
    }

    public RatioLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        initialize(attrs);
    }

    protected void initialize(AttributeSet attrs)
    {
        // A null namespace reads an attribute written without a prefix, such as factorWidth="0.5".
        // An absent attribute keeps the field's current value.
        m_ftFactorWidth     = attrs.getAttributeFloatValue(null, "factorWidth", m_ftFactorWidth);
        m_ftFactorHeight    = attrs.getAttributeFloatValue(null, "factorHeight", m_ftFactorHeight);

        m_iMaxWidth         = attrs.getAttributeIntValue(null, "maxWidth", m_iMaxWidth);
        m_iMaxHeight        = attrs.getAttributeIntValue(null, "maxHeight", m_iMaxHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // With 0 as the default, getDefaultSize yields the spec's size for EXACTLY and AT_MOST,
        // and 0 for UNSPECIFIED.
        int widthSize   = getDefaultSize(0, widthMeasureSpec);
        int heightSize  = getDefaultSize(0, heightMeasureSpec);

        int measuredWidth   = getMeasuredWidth();
        int measureHeight   = getMeasuredHeight();

        // Rescales only when at least one factor is non-zero. In that case a dimension whose
        // factor is 0 is measured as exactly 0. Specs equal to the last measured size in both
        // dimensions are passed on, which keeps the size when a parent measures again at it.
        if ( (measuredWidth != widthSize || measureHeight != heightSize) && (0 != m_ftFactorWidth || 0 != m_ftFactorHeight))
        {
            // Example: 1080 by 1920 offered, factors 0.5 and 0.25, maxWidth 400. Width 540 is
            // capped to 400 and height is 480, so children are measured inside exactly 400 by 480.
            // The int casts drop fractions.
            int proposedWidth   = (int) (widthSize * m_ftFactorWidth);
            proposedWidth       = (0 != m_iMaxWidth) ? Math.min(proposedWidth, m_iMaxWidth) : proposedWidth;

            int proposedHeight  = (int) (heightSize * m_ftFactorHeight);
            proposedHeight      = (0 != m_iMaxHeight) ? Math.min(proposedHeight, m_iMaxHeight) : proposedHeight;

            super.onMeasure(MeasureSpec.makeMeasureSpec(proposedWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(proposedHeight, MeasureSpec.EXACTLY));
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setFactors(float ftFactorWidth, float ftFactorHeight)
    {
        if (ftFactorWidth != m_ftFactorWidth || ftFactorHeight != m_ftFactorHeight)
        {
            m_ftFactorWidth     = ftFactorWidth;
            m_ftFactorHeight    = ftFactorHeight;

            // Clearing the stored size makes the next onMeasure compare 0 with the offered size.
            // Without it, an earlier measurement that happened to equal the specs would make
            // onMeasure skip the new factors.
            setMeasuredDimension(0, 0);
            requestLayout();
        }
    }
}
