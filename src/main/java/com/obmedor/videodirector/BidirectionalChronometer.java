/*
 * A chronometer view that either counts up from its base or counts down to a target time,
 * formatting whole seconds with DateUtils and the inherited optional format string. startCountdown
 * sets the base and the target together, and continueCounter drops the target so the display
 * returns to elapsed time. When fitText is set, start scales the text size so a reference string
 * fills the padded width without exceeding the height. Shadow parameters are cached so
 * setShadowColor can change only the colour, and the alternate text and shadow colours come from
 * unprefixed XML attributes.
 */
package com.obmedor.videodirector;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;

import java.util.Formatter;
import java.util.IllegalFormatException;
import java.util.Locale;

public class BidirectionalChronometer extends BaseChronometer {

	protected final static String LOG_TAG = "AspectRatioLayout";

	/**
	 * Target time on the elapsedRealtime clock; 0 means count up, and any positive value selects
	 * countdown mode in updateText.
	 */
	protected long m_lCountdownFromTimeMs;

	protected boolean m_fFitText;
	protected String m_strFitTextReference;

	protected float m_ftShadowRadius;
	protected float m_ftShadowDx;
	protected float m_ftShadowDy;

	protected int m_colorTextAlt;
	protected int m_colorShadowAlt;

	public BidirectionalChronometer(Context context) {
		this(context, null, 0);
	}

	public BidirectionalChronometer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initialize(context, attrs);
	}

	public BidirectionalChronometer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		// defaults
		m_lCountdownFromTimeMs = 0;

		m_fFitText = false;
		m_strFitTextReference = null;

		// defaults; a radius set by the parent constructor from the layout is kept
		if (0.0f == m_ftShadowRadius)
			m_ftShadowRadius = 1.0f;
		// -1 means the attribute was absent; as an ARGB int it is also opaque white, so
		// getTextColorAlt returns -1 in both cases.
		m_colorTextAlt = -1;
		m_colorShadowAlt = -1;

		initialize(context, attrs);
	}

	private void initialize(Context context, AttributeSet attrs) {

		if (attrs != null) {
			// A null namespace reads unprefixed attributes, such as fitText="true" written without
			// a namespace in the layout.
			m_fFitText = attrs.getAttributeBooleanValue(null, "fitText",
					m_fFitText);
			m_strFitTextReference = attrs.getAttributeValue(null,
					"fitTextReference");

			String szColor = attrs.getAttributeValue(null, "textColorAlt");
			if (szColor != null) {
				// Color.parseColor throws IllegalArgumentException for an unrecognised string,
				// which would fail construction.
				m_colorTextAlt = Color.parseColor(szColor);
			}

			szColor = attrs.getAttributeValue(null, "shadowColorAlt");
			if (szColor != null) {
				m_colorShadowAlt = Color.parseColor(szColor);
			}
		}
	}

	@Override
	protected synchronized void updateText(long now) {

		// Holds milliseconds until the division below, despite its name.
		long seconds = now - mBase;

		if (m_lCountdownFromTimeMs > 0) {
			// Remaining time, clamped so the display stops at zero. Example: startCountdown(10000)
			// and 3500 ms later gives 6500, which becomes 6 and shows 00:06.
			seconds = m_lCountdownFromTimeMs - now;

			if (seconds < 0) {
				seconds = 0;
			}
		}

		seconds /= 1000;

		String text = DateUtils.formatElapsedTime(mRecycle, seconds);

		if (mFormat != null) {
			Locale loc = Locale.getDefault();
			// The Formatter is rebuilt only when the default locale changes, and it writes into
			// the reused mFormatBuilder.
			if (mFormatter == null || !loc.equals(mFormatterLocale)) {
				mFormatterLocale = loc;
				mFormatter = new Formatter(mFormatBuilder, loc);
			}
			mFormatBuilder.setLength(0);
			mFormatterArgs[0] = text;
			try {
				mFormatter.format(mFormat, mFormatterArgs);
				text = mFormatBuilder.toString();
			} catch (IllegalFormatException ex) {
				// A bad format string is logged once; the unformatted time is shown instead.
				if (!mLogged) {
					Log.w("BaseChronometer", "Illegal format string: " + mFormat);
					mLogged = true;
				}
			}
		}

		setText(text);
	}

	public void start() {
		if (m_fFitText) {
			// Sizing needs a laid-out view; before layout the width is zero and adjustTextSize
			// leaves the size unchanged.
			adjustTextSize();
		}

		super.start();
	}

	public void startCountdown(long countdown) {
		long base = SystemClock.elapsedRealtime();
		setBase(base);

		// Base and target come from the same clock reading. continueCounter later keeps this base,
		// so the display jumps to time elapsed since the countdown began, not since the switch.
		m_lCountdownFromTimeMs = base + countdown;

		start();
	}

	public void continueCounter() {
		m_lCountdownFromTimeMs = 0;
	}

	public int getTextColorAlt() {
		return m_colorTextAlt;
	}

	public int getShadowColorAlt() {
		return m_colorShadowAlt;
	}

	@Override
	public void setShadowLayer(float radius, float dx, float dy, int color) {
		// Cached because Paint does not expose the shadow parameters; setShadowColor reuses them
		// to change only the colour.
		m_ftShadowRadius = radius;
		m_ftShadowDx = dx;
		m_ftShadowDy = dy;

		super.setShadowLayer(radius, dx, dy, color);
	}

	public void setShadowColor(int color) {
		setShadowLayer(m_ftShadowRadius, m_ftShadowDx, m_ftShadowDy, color);
	}

	protected void adjustTextSize() {
		// An empty reference would make the measured width zero and the division below
		// meaningless, so it is excluded.
		if (m_fFitText && m_strFitTextReference != null
				&& m_strFitTextReference.length() > 0) {
			int myWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			int myHeight = getHeight() - getPaddingTop() - getPaddingBottom();

			if (myWidth > 0 && myHeight > 0) {

				adjustTextSize(getPaint(), m_strFitTextReference,
						m_strFitTextReference.length(), myWidth, myHeight);
			}
		}
	}

	/**
	 * Scales linearly: new size = available width / measured width of the reference * current
	 * size. Example: width 300 and a reference measuring 150 px at size 20 gives 40.
	 * iReferenceStringChars over the reference length rescales for a different character count;
	 * the instance caller passes the same length, so that factor is 1.
	 */
	protected static void adjustTextSize(TextPaint targetTextPaint,
			String strReferenceText, int iReferenceStringChars, int myWidth,
			int myHeight) {

		// Measure the text we have to fit, find out how big that would be by
		// estimating based on how many chars we use.
		// and account for the actual width we can use
		float ftEstimatedTextSize = myWidth
				/ (targetTextPaint.measureText(strReferenceText)
						* iReferenceStringChars / strReferenceText.length())
				* targetTextPaint.getTextSize();
		targetTextPaint.setTextSize((int) ftEstimatedTextSize);

		// A second pass re-measures at the truncated size from the first and recomputes from that
		// result.
		float ftTextSize = (int) (myWidth
				/ (targetTextPaint.measureText(strReferenceText)
						* iReferenceStringChars / strReferenceText.length())
				* targetTextPaint.getTextSize());
		targetTextPaint.setTextSize(ftTextSize);

		// Check the height of our font and restrict the textsize if it
		// exceeds the foreseen field.
		Paint.FontMetricsInt fonts = targetTextPaint.getFontMetricsInt();
		// ascent is negative, so descent - ascent is the full line height.
		float lineHeight = (fonts.descent - fonts.ascent);

		if (lineHeight > myHeight) {
			// Shrinks by the overflow ratio. Example: size 40 with line height 60 in a 45 px field
			// gives 40 * 0.75 = 30.
			targetTextPaint.setTextSize((int) (ftTextSize * (myHeight / lineHeight)));
		}
	}
}
