package com.obmedor.videodirector;

import android.content.Context;
import android.util.AttributeSet;

/**
 * This is a {@link RelativeLayout} that changes its size to keep a specific aspect ratio. Specify the aspect ratio as
 * part of the attribute definition: <br />
 * 
 * <pre>
 * &lt;com.obmedor.videodirector.AspectRatioLayout style=&quot;@string/widget_fill_size&quot;
 *                                          ratioWidth=&quot;2&quot;
 *                                          ratioHeight=&quot;1&quot;
 *                                          maxScale=&quot;2&quot;
 *                                          minScale=&quot;.5&quot;&gt;
 * 
 * &lt;/com.obmedor.videodirector.AspectRatioLayout&gt;
 * </pre>
 * 
 * In this case, the width would always be twice the height
 * 
 * You can supply a maximum and/or minimum scale factor for each dimension.<br />
 * To clamp to a specific size...<br />
 * If you have a ratioWidth of 100 and want to clamp the width between 20 and 50, set the minScaleX and maxScaleX to
 * 20/100 (.2f) and 50/100 (.5f) respectively.
 */
public class AspectRatioLayout extends RobustRelativeLayout
{
    protected static final String LOG_TAG = AspectRatioLayout.class.getSimpleName();

    /**
     * A zero in either term disables the ratio logic. A zero scale means that limit is off.
     */
    protected int m_iRatioWidth = 0;
    protected int m_iRatioHeight = 0;
    protected float m_ftMaxScaleX = 0; // Max factor the width may exceed the aspect width
    protected float m_ftMaxScaleY = 0; // Max factor the height may exceed the aspect height
    protected float m_ftMinScaleX = 0; // Min factor the width must exceed the aspect width
    protected float m_ftMinScaleY = 0; // Min factor the height must exceed the aspect height

    public AspectRatioLayout(Context oContext)
    {
        super(oContext);
    }

    public AspectRatioLayout(Context oContext, AttributeSet oAttributeSet)
    {
        super(oContext, oAttributeSet);
        initialize(oAttributeSet);
    }

    public AspectRatioLayout(Context oContext, AttributeSet oAttributeSet, int iDefaultStyle)
    {
        super(oContext, oAttributeSet, iDefaultStyle);
        initialize(oAttributeSet);
    }

    protected void initialize(AttributeSet oAttributeSet)
    {
        m_iRatioWidth = oAttributeSet.getAttributeIntValue(null, "ratioWidth", m_iRatioWidth);
        m_iRatioHeight = oAttributeSet.getAttributeIntValue(null, "ratioHeight", m_iRatioHeight);
        // maxScale and minScale set both axes. maxScaleX/Y and minScaleX/Y override them one axis
        // at a time.
        float ftMaxScale = oAttributeSet.getAttributeFloatValue(null, "maxScale", 0.0f);
        m_ftMaxScaleX = oAttributeSet.getAttributeFloatValue(null, "maxScaleX", ftMaxScale);
        m_ftMaxScaleY = oAttributeSet.getAttributeFloatValue(null, "maxScaleY", ftMaxScale);
        float ftMinScale = oAttributeSet.getAttributeFloatValue(null, "minScale", 0.0f);
        m_ftMinScaleX = oAttributeSet.getAttributeFloatValue(null, "minScaleX", ftMinScale);
        m_ftMinScaleY = oAttributeSet.getAttributeFloatValue(null, "minScaleY", ftMinScale);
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

            // Fits the largest ratio-shaped box into the space. For ratio 2:1 in 500x400, 2*400 >
            // 1*500, so the height becomes 1*500/2 = 250.
            if (m_iRatioWidth * iHeight > m_iRatioHeight * iWidth)
            {
                iHeight = m_iRatioHeight * iWidth / m_iRatioWidth;
            }
            else if (m_iRatioWidth * iHeight < m_iRatioHeight * iWidth)
            {
                iWidth = m_iRatioWidth * iHeight / m_iRatioHeight;
            }

            // With both limits set, exceeding either snaps both axes to ratio*scale. For ratio
            // 100x50 and maxScale 2, anything over 200 wide or 100 high becomes exactly 200x100.
            if (0.0f != m_ftMaxScaleX && 0.0f != m_ftMaxScaleY)
            {
                // We have both maximum scales set
                int iMaxWidth = (int)((float)m_iRatioWidth * m_ftMaxScaleX);
                int iMaxHeight = (int)((float)m_iRatioHeight * m_ftMaxScaleY);
                if (iWidth > iMaxWidth || iHeight > iMaxHeight)
                {
                    iWidth = iMaxWidth;
                    iHeight = iMaxHeight;
                }
            }
            else if (0.0f != m_ftMaxScaleX)
            {
                // Only the max width scale is set
                int iMaxWidth = (int)((float)m_iRatioWidth * m_ftMaxScaleX);
                // A single-axis clamp changes only that dimension, so the aspect ratio is not
                // kept.
                if (iWidth > iMaxWidth)
                {
                    iWidth = iMaxWidth;
                }
            }
            else if (0.0f != m_ftMaxScaleY)
            {
                // Only the max height scale is set
                int iMaxHeight = (int)((float)m_iRatioHeight * m_ftMaxScaleY);
                if (iHeight > iMaxHeight)
                {
                    iHeight = iMaxHeight;
                }
            }

            // Minimums are checked after maximums, so the minimum wins when both apply to a
            // dimension.
            if (0.0f != m_ftMinScaleX && 0.0f != m_ftMinScaleY)
            {
                // We have both minimum scales set
                int iMinWidth = (int)((float)m_iRatioWidth * m_ftMinScaleX);
                int iMinHeight = (int)((float)m_iRatioHeight * m_ftMinScaleY);
                if (iWidth < iMinWidth || iHeight < iMinHeight)
                {
                    iWidth = iMinWidth;
                    iHeight = iMinHeight;
                }
            }
            else if (0.0f != m_ftMinScaleX)
            {
                // Only the min width scale is set
                int iMinWidth = (int)((float)m_iRatioWidth * m_ftMinScaleX);
                if (iWidth < iMinWidth)
                {
                    iWidth = iMinWidth;
                }
            }
            else if (0.0f != m_ftMinScaleY)
            {
                // Only the min height scale is set
                int iMinHeight = (int)((float)m_iRatioHeight * m_ftMinScaleY);
                if (iHeight < iMinHeight)
                {
                    iHeight = iMinHeight;
                }
            }

            // EXACTLY passes the final size on to the children. After a minimum clamp this size
            // can be larger than the parent offered.
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(iWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(iHeight, MeasureSpec.EXACTLY));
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
            requestLayout();
        }
    }
}
