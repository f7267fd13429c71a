/*
 * Video view that always has an error listener, by default one that logs and reports the error as
 * handled. On API 18 or later it also gives itself fill-parent layout params. Every constructor
 * calls initialize after the field initializer has created the default listener.
 */
package com.obmedor.videodirector;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.VideoView;

public class RobustVideoView extends VideoView
{
    protected final static String LOG_TAG = "RobustVideoView";

    protected MediaPlayer.OnErrorListener m_oListener = new MediaPlayer.OnErrorListener()
    {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra)
        {
            // Returning true marks the MediaPlayer error as handled
            Log.e(LOG_TAG, "There was a Media Player Error!!!!!!");

            // Because the error is marked handled, VideoView neither shows its own error dialog
            // nor calls its completion listener for it.
            return true;
        }
    };

    public RobustVideoView(Context context)
    {
        super(context);
        initialize();
    }

    public RobustVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    public RobustVideoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize()
    {
        setOnErrorListener(m_oListener);

        // From API 18 on, make the view fill its parent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            // These params are replaced by any later setLayoutParams call or by addView with
            // explicit params. A failure here is reported and ignored.
            try{setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));} catch (Exception e){BaseScreen.sendException(e);}
        }
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener)
    {
        // Passing null restores the default listener, so callers cannot leave the view with none.
        if (null == onErrorListener)
        {
            super.setOnErrorListener(m_oListener);
        }
        else
        {
            super.setOnErrorListener(onErrorListener);
        }
    }
}
