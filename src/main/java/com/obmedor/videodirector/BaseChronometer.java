package com.obmedor.videodirector;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;

/**
 * A TextView that shows the time elapsed since its base, on the elapsedRealtime clock. While
 * started it updates its text once a second through updateText and tells its tick listener.
 * Subclasses may override updateText and use the format fields below.
 */
public class BaseChronometer extends TextView {

	public interface OnBaseChronometerTickListener {
		void onBaseChronometerTick(BaseChronometer chronometer);
	}

	protected long mBase;
	protected boolean mStarted;

	// Optional format of the shown time; mFormatBuilder is set together with mFormat.
	protected String mFormat;
	protected Formatter mFormatter;
	protected Locale mFormatterLocale;
	protected Object[] mFormatterArgs = new Object[1];
	protected StringBuilder mFormatBuilder;
	protected StringBuilder mRecycle = new StringBuilder(8);
	protected boolean mLogged;

	protected OnBaseChronometerTickListener mOnBaseChronometerTickListener;

	private final Runnable mTickRunnable = new Runnable() {
		@Override
		public void run() {
			if (mStarted) {
				tick();
				postDelayed(this, 1000);
			}
		}
	};

	public BaseChronometer(Context context) {
		this(context, null, 0);
	}

	public BaseChronometer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseChronometer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mBase = SystemClock.elapsedRealtime();
		updateText(mBase);
	}

	public void setBase(long base) {
		mBase = base;
		updateText(SystemClock.elapsedRealtime());
	}

	public long getBase() {
		return mBase;
	}

	public void setOnBaseChronometerTickListener(OnBaseChronometerTickListener listener) {
		mOnBaseChronometerTickListener = listener;
	}

	public void start() {
		mStarted = true;
		removeCallbacks(mTickRunnable);
		mTickRunnable.run();
	}

	public void stop() {
		mStarted = false;
		removeCallbacks(mTickRunnable);
	}

	protected void tick() {
		updateText(SystemClock.elapsedRealtime());
		if (mOnBaseChronometerTickListener != null)
			mOnBaseChronometerTickListener.onBaseChronometerTick(this);
	}

	protected void updateText(long now) {
		setText(DateUtils.formatElapsedTime(mRecycle, (now - mBase) / 1000));
	}
}
