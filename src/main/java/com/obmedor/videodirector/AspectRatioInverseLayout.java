package com.obmedor.videodirector;

import android.content.Context;
import android.util.AttributeSet;

/**
 * This is a {@link RelativeLayout} that changes its size to keep a specific aspect ratio. Specify the aspect ratio as
 * part of the attribute definition: <br />
 * 
 * <pre>
 * &lt;com.obmedor.videodirector.AspectRatioInverseLayout style=&quot;@string/widget_fill_size&quot;
 *                                          ratioWidth=&quot;1&quot;
 *                                          ratioHeight=&quot;2&quot;&gt;
 * 
 * &lt;/com.obmedor.videodirector.AspectRatioInverseLayout&gt;
 * </pre>
 * 
 * In this case, the width would always be half the height. If factorWidth and/or factorHeight are set, that dimension
 * instead takes the given fraction of the space left over around the aspect ratio fit.
 */
public class AspectRatioInverseLayout extends RobustRelativeLayout
{
    protected static final String LOG_TAG = AspectRatioInverseLayout.class.getSimpleName();

    /**
     * A zero in either ratio term turns the aspect logic off, and the view measures as a plain
     * RelativeLayout.
     */
    protected int m_iRatioWidth = 0;
    protected int m_iRatioHeight = 0;
    protected float m_ftFactorWidth = 0; // Of the leftover horizontal space, this specifies how much of it to use
                                         // 0 disables it and keeps the aspect ratio width
    protected float m_ftFactorHeight = 0; // Of the leftover vertical space, this specifies how much of it to use
                                          // 0 disables it and keeps the aspect ratio height

    public AspectRatioInverseLayout(Context oContext)
    {
        super(oContext);
    }

    public AspectRatioInverseLayout(Context oContext, AttributeSet oAttributeSet)
    {
        super(oContext, oAttributeSet);
        initialize(oAttributeSet);
    }

    public AspectRatioInverseLayout(Context oContext, AttributeSet oAttributeSet, int iDefaultStyle)
    {
        super(oContext, oAttributeSet, iDefaultStyle);
        initialize(oAttributeSet);
    }

    protected void initialize(AttributeSet oAttributeSet)
    {
        // Attributes are read with no namespace, so they are written bare in XML. Missing ones
        // keep the field defaults.
        m_iRatioWidth = oAttributeSet.getAttributeIntValue(null, "ratioWidth", m_iRatioWidth);
        m_iRatioHeight = oAttributeSet.getAttributeIntValue(null, "ratioHeight", m_iRatioHeight);
        m_ftFactorWidth = oAttributeSet.getAttributeFloatValue(null, "factorWidth", m_ftFactorWidth);
        m_ftFactorHeight = oAttributeSet.getAttributeFloatValue(null, "factorHeight", m_ftFactorHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (m_iRatioWidth == 0 || m_iRatioHeight == 0)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else
        {
            // getDefaultSize returns the spec size for AT_MOST and EXACTLY; the ratio term itself
            // is used only for UNSPECIFIED.
            int iWidth = getDefaultSize(m_iRatioWidth, widthMeasureSpec);
            int iHeight = getDefaultSize(m_iRatioHeight, heightMeasureSpec);

            int iCurrentWidth = getMeasuredWidth();
            int iCurrentHeight = getMeasuredHeight();

            // When the last measured size already equals the available size, the incoming specs
            // are passed on unchanged. This keeps the size when a parent measures again at the
            // size just measured; setAspectRatio clears it, since it no longer fits the ratio.
            if (iCurrentWidth == iWidth && iCurrentHeight == iHeight)
            {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
            else
            {
                // Get the size we would have been without margins
                int iResizeWidth = iWidth;
                int iResizeHeight = iHeight;
                // Cross-multiplying avoids a division. For ratio 1:2 in 300x400, 1*400 < 2*300, so
                // the width becomes 1*400/2 = 200.
                if (m_iRatioWidth * iHeight > m_iRatioHeight * iWidth)
                {
                    iResizeHeight = m_iRatioHeight * iWidth / m_iRatioWidth;
                }
                else if (m_iRatioWidth * iHeight < m_iRatioHeight * iWidth)
                {
                    iResizeWidth = m_iRatioWidth * iHeight / m_iRatioHeight;
                }

                // Attenuate with the desired margin factor
                if (0.0f != m_ftFactorWidth)
                {
                    // The factor applies to the leftover, not to the fitted size. In the 300
                    // example with factor 0.5, the width is (300-200)*0.5 = 50. If there is no
                    // leftover, the result is 0.
                    iResizeWidth = (int)((iWidth - iResizeWidth) * m_ftFactorWidth);
                }
                if (0.0f != m_ftFactorHeight)
                {
                    iResizeHeight = (int)((iHeight - iResizeHeight) * m_ftFactorHeight);
                }
                super.onMeasure(
                    MeasureSpec.makeMeasureSpec(iResizeWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(iResizeHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    public void setAspectRatio(int iWidth, int iHeight)
    {
        // Zero terms are ignored, and an unchanged ratio skips the relayout.
        if (iWidth != 0 && iHeight != 0
            && (iWidth != m_iRatioWidth || iHeight != m_iRatioHeight))
        {
            m_iRatioWidth = iWidth;
            m_iRatioHeight = iHeight;
            setMeasuredDimension(0, 0);
            requestLayout();
        }
    }
}
