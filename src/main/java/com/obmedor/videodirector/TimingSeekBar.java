/*
 * A SeekBar that paints its own progress track, a reserved span just after the progress, and the
 * thumb in onDraw, while the parent only holds a transparent thumb of the same size. Layout
 * attributes read in initialize give a reference size, and onSizeChanged turns it into scale
 * factors that onDraw applies to every position and bound. onTouchEvent maps the touch x position
 * to progress and clamps it with boundProgressValue, so that progress plus the reserved time stays
 * within getMax(). The listener is stored here so that start and stop tracking callbacks can be
 * sent directly.
 */
package com.obmedor.videodirector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class TimingSeekBar extends SeekBar
{
	// Logging
	protected static final String LOG_TAG = "TimingSeekBar";
	
	// Constants
	protected static int FULL_LEVEL = 10000;
	
	/**
	 * A reserved time of zero or less turns off both the reserved span drawing and the progress
	 * clamping.
	 */
	public static final int RESERVED_TIME_DEFAULT = -1;
	
	// Members	
	protected float m_ftTouchProgressOffset = 0;
	protected boolean m_fIsUserSeekable = true;
	protected int m_iReservedTime = RESERVED_TIME_DEFAULT;
	/**
	 * Ratio of the actual view size to the reference size; both stay 1 when no reference size is
	 * set.
	 */
	protected float m_ftScaleX = 1;
	protected float m_ftScaleY = 1;
	/**
	 * Both must be non-zero for scaling to apply.
	 */
	protected int m_iReferenceWidth;
	protected int m_iReferenceHeight;
	/**
	 * Unscaled thumb draw size; if either is zero, the thumb keeps the bounds it was given in
	 * setThumb.
	 */
	protected int m_iThumbWidth;
	protected int m_iThumbHeight;
	
	/**
	 * Unscaled lower limit on the drawn progress width, which also sets where the reserved span
	 * and the thumb start.
	 */
	protected int m_iMinProgressWidth;
	protected int m_iThumbOffsetY;
	
	/**
	 * These are the drawables painted in onDraw; m_oThumbDrawable is the caller's thumb, not the
	 * transparent one handed to the parent.
	 */
	protected Drawable m_oThumbDrawable;
	protected Drawable m_oProgressDrawable;
	protected Drawable m_oReservedDrawable;
	
	protected OnSeekBarChangeListener m_oSeekBarChangeListener;

	public TimingSeekBar(Context context)
	{
		super(context);
	}

	public TimingSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Runs after the parent constructor, so the parent has already applied its own attributes.
		initialize(context, attrs);
	}

	public TimingSeekBar(Context context, AttributeSet attrs, int iDefStyle)
	{
		super(context, attrs, iDefStyle);
		initialize(context, attrs);
	}
	
	/**
	 * Attributes are looked up with a null namespace, so they must appear without a prefix; each
	 * integer field keeps its current value when its attribute is absent.
	 */
	protected void initialize(Context context, AttributeSet attributes)
	{
		// Read the custom attributes, which the parent classes don't handle
		int iID = attributes.getAttributeResourceValue(null, "reservedDrawable", 0);
		if (0 != iID) 
		{
			// Passed through setReservedDrawable so that bitmaps are converted into tiles.
			setReservedDrawable(context.getResources().getDrawable(iID));
		}

		m_iMinProgressWidth = attributes.getAttributeIntValue(null, "minProgressWidth", m_iMinProgressWidth);
		
		m_iThumbOffsetY = attributes.getAttributeIntValue(null, "thumbOffsetY", m_iThumbOffsetY);
		m_iThumbWidth = attributes.getAttributeIntValue(null, "thumbWidth", m_iThumbWidth);
		m_iThumbHeight = attributes.getAttributeIntValue(null, "thumbHeight", m_iThumbHeight);
		
		m_iReferenceWidth = attributes.getAttributeIntValue(null, "referenceWidth", m_iReferenceWidth);
		m_iReferenceHeight = attributes.getAttributeIntValue(null, "referenceHeight", m_iReferenceHeight);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// The event is not consumed here, so an enclosing view may handle it.
		if (!m_fIsUserSeekable || !isEnabled()) 
		{
			return false;
		}

		switch (event.getAction()) 
		{
			case MotionEvent.ACTION_DOWN:
				setPressed(true);
				onStartTrackingTouch();
				trackTouchEvent(event);
				break;
	
			case MotionEvent.ACTION_MOVE:
				trackTouchEvent(event);
				// Once dragging, ancestors such as scroll containers are stopped from taking over
				// the gesture.
				attemptClaimDrag();
				break;
	
			case MotionEvent.ACTION_UP:
				trackTouchEvent(event);
				onStopTrackingTouch();
				setPressed(false);
				invalidate();
				break;
	
			// A cancel ends tracking without applying the final touch position.
			case MotionEvent.ACTION_CANCEL:
				onStopTrackingTouch();
				setPressed(false);
				invalidate(); 	
				break;
		}
		
		return true;
	}

	// Maps the touch position to a progress value, applying the touch offset
	protected void trackTouchEvent(MotionEvent event) 
	{
		final int iWidth = getWidth();
		final int iAvailableWidth = iWidth - getPaddingLeft() - getPaddingRight();
		final int iX = (int)event.getX();
		
		float ftScale;
		float ftProgress = 0;
		// Touches in the left or right padding snap to 0 or getMax() and skip the touch offset.
		if (iX < getPaddingLeft())
		{
			ftScale = 0.0f;
		}
		else if (iX > iWidth - getPaddingRight())
		{
			ftScale = 1.0f;
		} 
		else
		{
			// For example, width 200 with padding 10 on each side gives an available width of 180;
			// x = 100 gives (100 - 10) / 180 = 0.5, so with max 1000 the progress is 500 plus the
			// offset.
			ftScale = (float) (iX - getPaddingLeft()) / (float) iAvailableWidth;
			ftProgress = m_ftTouchProgressOffset;
		}

		final int iMax = getMax();
		final float ftTouchProgress = ftProgress + iMax * ftScale;
		
		// The value is truncated, not rounded, before clamping.
		final int iIntTouchProgress = (int) ftTouchProgress;
		setProgress(boundProgressValue(iIntTouchProgress));
	}

	protected void attemptClaimDrag()
	{
		if (getParent() != null) 
		{
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	protected void onStartTrackingTouch()
	{
		if (null != m_oSeekBarChangeListener)
		{
			m_oSeekBarChangeListener.onStartTrackingTouch(this);
		}
	}

	protected void onStopTrackingTouch()
	{
		if (null != m_oSeekBarChangeListener)
		{
			m_oSeekBarChangeListener.onStopTrackingTouch(this);
		}
	}
	
	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener)
	{
		super.setOnSeekBarChangeListener(listener);
		m_oSeekBarChangeListener = listener;
	}

	@Override
	public void setThumb(Drawable thumb)
	{
		Drawable newThumb = null;
		if (null != thumb)
		{
			// Set up the dummy Drawable for the parent
			int iThumbWidth = thumb.getIntrinsicWidth();
			int iThumbHeight = thumb.getIntrinsicHeight();
			
			// The real thumb uses this view as its callback, so its invalidations redraw the bar.
			thumb.setCallback(this);
			thumb.setBounds(0, 0, iThumbWidth, iThumbHeight);
			
			// The parent gets a transparent shape with the real thumb's intrinsic size, so it
			// still measures with the right dimensions while drawing nothing visible.
			ShapeDrawable dummy = new ShapeDrawable();
			dummy.setIntrinsicWidth(iThumbWidth);
			dummy.setIntrinsicHeight(iThumbHeight);
			dummy.getPaint().setColor(0x00000000);
			
			newThumb = dummy;
		}
		
		// The offset is saved and restored around super.setThumb, so replacing the thumb does not
		// change it.
		int iOldOffset = getThumbOffset();
		super.setThumb(newThumb);	
		setThumbOffset(iOldOffset);
		
		m_oThumbDrawable = thumb;
	}
	
	@Override
	public void setProgressDrawable(Drawable drawable)
	{
		super.setProgressDrawable(drawable);	
		// A separate reference is kept because onDraw paints this drawable itself under its own
		// clip and bounds.
		m_oProgressDrawable = drawable;
	}
	
	@Override
	protected void onSizeChanged(int iWidth, int iHeight, int oldWidth, int oldHeight)
	{
		super.onSizeChanged(iWidth, iHeight, oldWidth, oldHeight);
		
		m_ftScaleX = 1;
		m_ftScaleY = 1;
		// For example, a reference size of 400x50 with an actual size of 800x100 gives scale
		// factors of 2 and 2.
		if ((0 != m_iReferenceWidth) && (0 != m_iReferenceHeight))
		{
			m_ftScaleX = ((float)iWidth / (float)m_iReferenceWidth);
			m_ftScaleY = ((float)iHeight / (float)m_iReferenceHeight);
		}
	}
	
	
	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		
        int[] drawableState = getDrawableState();
        // The parent only updates its own drawables, so the reserved drawable gets the pressed and
        // enabled state here.
        if ((null != m_oReservedDrawable) && m_oReservedDrawable.isStateful())
        {
        	m_oReservedDrawable.setState(drawableState);
        }
        // Nor the real thumb, as it only holds a transparent stand-in.
        if ((null != m_oThumbDrawable) && m_oThumbDrawable.isStateful())
        {
        	m_oThumbDrawable.setState(drawableState);
        }
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		// Bar width in reference units; for example, width 800 at scale 2 with padding 10 on each
		// side gives 380, and progress 250 of 1000 then gives a progress width of 95.
		int iBarWidth = (int)((getWidth() / m_ftScaleX) - getPaddingLeft() - getPaddingRight());
		float ftProgressRatio = (getMax() > 0) ? (float) getProgress() / (float) getMax() : 0;
		int iProgressWidth = (int)((float)iBarWidth * ftProgressRatio);
		
		if (null != m_oProgressDrawable)
		{			
			// Level 10000 is the full Drawable level, so clipped layers draw at full width and the
			// canvas clip alone limits the visible length.
			m_oProgressDrawable.setLevel(FULL_LEVEL);
            
            // Clip the progress drawable so that it cannot be overwritten
			Rect bounds = canvas.getClipBounds();
			bounds.left = (int)((float)getPaddingLeft() * m_ftScaleX);
			// The drawn progress is never narrower than m_iMinProgressWidth, even at zero
			// progress.
			bounds.right = (int)((float)(getPaddingLeft() + Math.max(iProgressWidth, m_iMinProgressWidth)) * m_ftScaleX);
			// The clip edges from getClipBounds are multiplied directly by the vertical scale.
			bounds.top *= m_ftScaleY;
			bounds.bottom *= m_ftScaleY;
            canvas.save();
            canvas.clipRect(bounds);

            // Draw the progress drawable
            canvas.translate((int)((float)getPaddingLeft() * m_ftScaleX), 
            		         (int)((float)getPaddingTop() * m_ftScaleY));
            int iBoundsWidth = (int)(getWidth() / m_ftScaleX - getPaddingRight() - getPaddingLeft());
            int iBoundsHeight = (int)(getHeight() / m_ftScaleY - getPaddingBottom() - getPaddingTop());
            // Bounds are given in view pixels, matching the scaled translation above.
            m_oProgressDrawable.setBounds(0, 0, (int)(iBoundsWidth * m_ftScaleX), 
            		                            (int)(iBoundsHeight * m_ftScaleY));
            m_oProgressDrawable.draw(canvas);
            canvas.restore();
		}
		
		if (null != m_oReservedDrawable && (m_iReservedTime > 0))
		{
			m_oReservedDrawable.setLevel(FULL_LEVEL);
			
			// Figure out the draw width for the reserved drawable
			int iReservedWidth;
			// A reserved time of getMax() or more fills the whole bar width.
			if (m_iReservedTime < getMax())
			{
				float ftReservedRatio = (float)m_iReservedTime / (float)getMax();
				iReservedWidth = (int)(ftReservedRatio * (float)iBarWidth);	
			}
			else
			{
				iReservedWidth = iBarWidth;
			}
			
			Rect bounds = canvas.getClipBounds();
			// The reserved span starts where the drawn progress ends.
			bounds.left = (int)((float)(getPaddingLeft() + Math.max(iProgressWidth, m_iMinProgressWidth)) * m_ftScaleX);
			bounds.right = bounds.left + (int)((float)iReservedWidth * m_ftScaleX);
			bounds.top *= m_ftScaleY;
			bounds.bottom *= m_ftScaleY;
            canvas.save();
            canvas.clipRect(bounds);      
            
            // Draw the reserved drawable
			canvas.translate((int)(((float)(getPaddingLeft() + Math.max(iProgressWidth, m_iMinProgressWidth) + iReservedWidth - iBarWidth) * m_ftScaleX)), 
			                 (int)((float)getPaddingTop() * m_ftScaleY));

            int iBoundsWidth = (int)(getWidth() / m_ftScaleX - getPaddingRight() - getPaddingLeft());
            int iBoundsHeight = (int)(getHeight() / m_ftScaleY - getPaddingBottom() - getPaddingTop());
            m_oReservedDrawable.setBounds(0, 0, (int)(iBoundsWidth * m_ftScaleX), 
            		                            (int)(iBoundsHeight * m_ftScaleY));
            m_oReservedDrawable.draw(canvas);

            canvas.restore();
		}
		
		if (null != m_oThumbDrawable)	
		{
			// Draw the thumb drawable
			canvas.save();
			// Subtracting the thumb offset places the thumb at the end of the drawn progress.
			canvas.translate((int)((getPaddingLeft() + Math.max(iProgressWidth, m_iMinProgressWidth) - getThumbOffset()) 
					              * m_ftScaleX), 
			                 (int)((getPaddingTop() + m_iThumbOffsetY) * m_ftScaleY));
            if ((0 != m_iThumbWidth) && (0 != m_iThumbHeight)) 
            {
            	m_oThumbDrawable.setBounds(0, 0, (int)(m_iThumbWidth * m_ftScaleX),
            			                         (int)(m_iThumbHeight * m_ftScaleY));
            }
            m_oThumbDrawable.draw(canvas);
            canvas.restore();
		}
	}
	
	/**
	 * Clamps so that progress plus the reserved time does not pass getMax(); for example, max 1000
	 * with reserved 100 turns 950 into 900, and if max is below the reserved time the result is 0.
	 */
	protected int boundProgressValue(int iIntTouchProgress)
	{
		int iMax = getMax();
		if (m_iReservedTime > 0)
		{
			if (iMax < m_iReservedTime)
			{
				iIntTouchProgress = 0;
			}
			else if (iIntTouchProgress + m_iReservedTime > iMax)
			{
				iIntTouchProgress = iMax - m_iReservedTime;
			}
		}
		
		return iIntTouchProgress;
	}
	
	/**
	 * Takes effect on the next draw and the next touch; the current progress is left as it is.
	 */
	public void setReservedTime(int iReservedTime)
	{
		m_iReservedTime = iReservedTime;
	}

	public int getReservedTime()
	{
		return m_iReservedTime;
	}
	
	public void setReservedDrawable(Drawable drawable)
	{
		m_oReservedDrawable = convertToTiles(drawable, false);
	}
	
	// Turns bitmap drawables into tiled shape drawables, recursing into layer drawables;
	// progress layers are additionally wrapped in a horizontal ClipDrawable
	protected Drawable convertToTiles(Drawable drawable, boolean clip)
	{
    	Drawable newDrawable = drawable;

	    if (drawable instanceof LayerDrawable) 
	    {
            final LayerDrawable background = (LayerDrawable) drawable;
            final int N = background.getNumberOfLayers();
            
            Drawable[] outDrawables = new Drawable[N];

            for (int i = 0; i < N; i++) 
            {
            	final int id = background.getId(i);
            	// Progress and secondary progress layers are wrapped in ClipDrawables so that
            	// their level sets the visible width.
            	outDrawables[i] = convertToTiles(background.getDrawable(i), 
                		                                        (id == android.R.id.progress) 
                		                                     || (id == android.R.id.secondaryProgress));
            }
            
            LayerDrawable newBackground = new LayerDrawable(outDrawables);
            newDrawable = newBackground;

            // Layer ids are copied so that lookups by android.R.id.progress still find the
            // converted layers.
            for (int i = 0; i < N; i++) 
            {
            	newBackground.setId(i, background.getId(i));
            }
	    } 
	    else if (drawable instanceof BitmapDrawable) 
	    {
	    	final Bitmap tileBitmap = ((BitmapDrawable) drawable).getBitmap();
	        final ShapeDrawable shapeDrawable = new ShapeDrawable(getDrawableShape());
	        // The bitmap repeats horizontally along the bar and its edge pixels are stretched
	        // vertically.
	        final BitmapShader bitmapShader = new BitmapShader(tileBitmap, 
	        		                                           Shader.TileMode.REPEAT, 
	        		                                           Shader.TileMode.CLAMP);
	        shapeDrawable.getPaint().setShader(bitmapShader);
	        newDrawable = (clip) ? new ClipDrawable(shapeDrawable, 
	        		                                         Gravity.LEFT, 
	        		                                         ClipDrawable.HORIZONTAL) 
	        		                      : shapeDrawable;
	    }

	    // Drawables that are neither layered nor bitmaps are returned unchanged.
	    return newDrawable;
	}	

	// Returns the Shape used to create the tiled ShapeDrawables.
	protected Shape getDrawableShape()
	{
	    // Eight radii give an x and y radius of 5 for each of the four corners; the null inset
	    // means the shape is solid, with no inner cutout.
	    final float[] roundedCorners = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
	    return new RoundRectShape(roundedCorners, null, null);
	}
	
	
}
