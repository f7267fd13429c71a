package com.obmedor.videodirector;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class ProxyActivity extends Activity
{

    protected final static String LOG_TAG = "ProxyActivity";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.i(LOG_TAG, "ProxyActivity.onCreate");

        // Since we don't want this activity to be executed we finish it right away
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                getActivity().finish();
            }
        });
    }

    protected Activity getActivity()
    {
        return this;
    }
}
