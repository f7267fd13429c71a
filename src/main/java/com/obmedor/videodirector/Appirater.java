package com.obmedor.videodirector;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Asks the user to rate the app.
 * 
 * This will check to see if the user has reported multiple events OR launches and if so, it will ask them if the want
 * to rate the app. The event method and launch method are separate and will pop up the dialog under separate
 * conditions.
 */
public abstract class Appirater
{
    protected static final String LOG_TAG = "Appirater";

    /**
     * All counters and flags live in this one preferences file, so they survive restarts; clearing
     * it restarts the prompting from scratch.
     */
    protected static final String PREFERENCES_NAMESPACE = "appirater";
    protected static final String PREFERENCE_SAW_DIALOG = "saw_dialog";
    protected static final String PREFERENCE_LAUNCHCOUNT = "launch_count";
    protected static final String PREFERENCE_LAUNCHREFDATE = "launch_ref_date";
    protected static final String PREFERENCE_EVENTCOUNT = "event_count";
    protected static final String PREFERENCE_DONTSHOWAGAIN = "dont_show_again";
    /**
     * Once either DONTSHOWAGAIN or HAS_RATED is true, reportLaunch and reportEvent return without
     * counting anything.
     */
    protected static final String PREFERENCE_HAS_RATED = "has_rated";

    // the event count before we ask the user the first time.
    int m_iThresholdEventsInit;
    // the event count after the first time they refuse to rate the app.
    int m_iThresholdEventsPeriod;
    // how many launches are needed after ay time they refuse to rate the app.
    int m_iThresholdLaunches;
    // how many days after the reference date that you need to before we ask them
    int m_iThresholdLaunchDays;

    String m_strDialogTitle;
    String m_strDialogMessage;
    String m_strButtonRate;
    String m_strButtonLater;
    String m_strButtonNever;

    Context m_oContext;
    Dialog m_oDialog;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int on its own.
     */
    protected static final int ONE_DAY_MS = 86400000; // one day in milliseconds

    String m_strPackageName;

    /**
     * Constructor
     * 
     * @param oContext
     * @param strPackageName
     *            - This is the package name used for the market page of the app.
     * @param iThresholdEventsInit
     * @param iThresholdEventsPeriod
     * @param iThresholdLaunches
     * @param iThresholdLaunchDays
     * @param strDialogTitle
     * @param strDialogMessage
     * @param strButtonRate
     * @param strButtonLater
     * @param strButtonNever
     */
    public Appirater(
        Context oContext,
        String strPackageName,
        int iThresholdEventsInit,
        int iThresholdEventsPeriod,
        int iThresholdLaunches,
        int iThresholdLaunchDays,
        String strDialogTitle,
        String strDialogMessage,
        String strButtonRate,
        String strButtonLater,
        String strButtonNever)
    {
        m_oContext = oContext;
        m_strPackageName = strPackageName;
        m_iThresholdEventsInit = iThresholdEventsInit;
        m_iThresholdEventsPeriod = iThresholdEventsPeriod;
        m_iThresholdLaunches = iThresholdLaunches;
        m_iThresholdLaunchDays = iThresholdLaunchDays;
        m_strDialogTitle = strDialogTitle;
        m_strDialogMessage = strDialogMessage;
        m_strButtonRate = strButtonRate;
        m_strButtonLater = strButtonLater;
        m_strButtonNever = strButtonNever;
    }

    /**
     * Support for tracking different events that may be handled differently.
     * 
     * @param strCategory
     * @param strAction
     * @param strLabel
     * @param iValue
     */
    public abstract void trackEvent(String strCategory, String strAction, String strLabel, int iValue);

    /**
     * Get the persistent store of shared preferences for this class
     */
    protected SharedPreferences getPreferences()
    {
        return m_oContext.getSharedPreferences(PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);
    }

    /**
     * Call this to inform the system that a launch occurred.
     * 
     * If we have crossed the launch threshold, the dialogue will appear.
     */
    public void reportLaunch()
    {
        SharedPreferences oSharedPreferences = getPreferences();
        if (oSharedPreferences.getBoolean(PREFERENCE_DONTSHOWAGAIN, false)
            || oSharedPreferences.getBoolean(PREFERENCE_HAS_RATED, false))
        {
            // we don't need to count the launch since we won't show the dialog ever again
            return;
        }

        // increment the launch counter
        SharedPreferences.Editor editor = oSharedPreferences.edit();
        // A missing count reads as 0, so the first launch stores 1.
        long launch_count = oSharedPreferences.getLong(PREFERENCE_LAUNCHCOUNT, 0) + 1;
        editor.putLong(PREFERENCE_LAUNCHCOUNT, launch_count);

        // get the date from which we will start to count the number of days until we ask them.
        Long date_firstLaunch = oSharedPreferences.getLong(PREFERENCE_LAUNCHREFDATE, 0);
        // 0 means there is no reference date yet. onDialogChoiceLater writes the current time
        // here, which restarts the day count.
        if (date_firstLaunch == 0)
        {
            // no reference date yet, so start counting from now
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(PREFERENCE_LAUNCHREFDATE, date_firstLaunch);
        }

        boolean bShowRateDialog = false;
        // Both conditions must hold. With 10 launches and 3 days, a 10th launch on day 1 shows
        // nothing, but the first launch after day 3 does.
        if (launch_count >= m_iThresholdLaunches)
        {
            // We have met the number of launches
            // Verify that we have met the number of days since launch reference
            if (System.currentTimeMillis() >= date_firstLaunch + ((long)m_iThresholdLaunchDays * ONE_DAY_MS))
            {
                // yes we have, lets pop of the message.
                editor.putBoolean(PREFERENCE_SAW_DIALOG, true); // we remember that we already saw the dialog
                bShowRateDialog = true;
            }
        }
        // Committed before the dialog opens, so the counts the Later button resets are not
        // overwritten afterwards by this editor.
        editor.commit();
        if (bShowRateDialog)
        {
            showMessage();
            trackEvent("ui_action", "appirater_message_shown_for_num_launches", "", -1);
        }
    }

    /**
     * Call this to inform the system of an event that happened (an event could be anything from opening the app to
     * closing it, you tell us what you think are important events)
     * 
     * If we have crossed the event threshold, the dialogue will appear.
     */
    public void reportEvent()
    {
        SharedPreferences oSharedPreferences = getPreferences();
        if (oSharedPreferences.getBoolean(PREFERENCE_DONTSHOWAGAIN, false)
            || oSharedPreferences.getBoolean(PREFERENCE_HAS_RATED, false))
        {
            // we don't need to count the event since we shouldn't show the dialog anymore.
            return;
        }

        // calculate the event count
        SharedPreferences.Editor edit = oSharedPreferences.edit();
        long event_count = oSharedPreferences.getLong(PREFERENCE_EVENTCOUNT, 0) + 1;
        edit.putLong(PREFERENCE_EVENTCOUNT, event_count);

        // use the initial threshold until the dialog has been seen once
        int iEventThreshold = m_iThresholdEventsInit;
        boolean bFirstEvent = true;
        // reportLaunch sets this flag too. After any prompt, events use the period threshold,
        // counted from the 0 that Later writes.
        if (oSharedPreferences.getBoolean(PREFERENCE_SAW_DIALOG, false))
        {
            // we have already seen the dialog before, for events we work on a periodic event call range for which we
            // need something to compare
            iEventThreshold = m_iThresholdEventsPeriod;
            bFirstEvent = false;
        }
        boolean bShowRateDialog = false;
        // Only Later resets the event count. Until a choice is made, every further event is still
        // at or over the threshold and shows the dialog again.
        if (event_count >= iEventThreshold)
        {
            // We have met the threshold
            // We remember that we have already seen the dialog by adding a setting
            edit.putBoolean(PREFERENCE_SAW_DIALOG, true);
            bShowRateDialog = true;
        }
        edit.commit();

        // if we are over the threshold, then call
        if (bShowRateDialog)
        {
            showMessage();
            trackEvent("ui_action", (bFirstEvent ?
                "appirater_message_shown_for_event_first" :
                "appirater_message_shown_for_event_repeat"), "", -1);
        }
    }

    /**
     * Brings up the dialog
     */
    public void showMessage()
    {
        AlertDialog.Builder oDialogBuilder = new AlertDialog.Builder(m_oContext);
        oDialogBuilder.setTitle(m_strDialogTitle);
        oDialogBuilder.setMessage(m_strDialogMessage);

        RobustLinearLayout oAlertDialogLayout = new RobustLinearLayout(m_oContext);
        oAlertDialogLayout.setOrientation(LinearLayout.VERTICAL);
        oDialogBuilder.setView(oAlertDialogLayout);

        // rate button
        Button rateButton = new Button(m_oContext);
        rateButton.setText(m_strButtonRate);
        rateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                onDialogChoiceRate();
            }
        });
        oAlertDialogLayout.addView(rateButton);

        // Later
        Button laterButton = new Button(m_oContext);
        laterButton.setText(m_strButtonLater);
        laterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                onDialogChoiceLater();
            }
        });
        oAlertDialogLayout.addView(laterButton);

        // Never
        Button neverButton = new Button(m_oContext);
        neverButton.setText(m_strButtonNever);
        neverButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                onDialogChoiceNever();
            }
        });
        oAlertDialogLayout.addView(neverButton);

        oDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog)
            {
                // Cancelling counts as Later: both counters go back to 0 and the day count
                // restarts from now.
                onDialogChoiceLater();
            }
        });

        // show the dialog
        try
        {
            m_oDialog = oDialogBuilder.create();
            m_oDialog.show();
        }
        catch (Exception ex)
        {
            // report failures to show the dialog
            BaseScreen.sendException(ex);
        }
    }

    protected void onDialogChoiceRate()
    {
        // open the market page of the app; a device without a store only reports it
        try
        {
            m_oContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + m_strPackageName)));
        }
        catch (ActivityNotFoundException ex)
        {
            BaseScreen.sendException(ex);
        }

        // they will rate the app if they choose by this option, we don't need to track the
        // count from now on
        SharedPreferences.Editor edit = getPreferences().edit();
        if (edit != null)
        {
            edit.putBoolean(PREFERENCE_HAS_RATED, true);
            edit.commit();
        }

        // dismiss the dialog
        if (null != m_oDialog)
        {
            m_oDialog.dismiss();
            m_oDialog = null;
        }

        trackEvent("ui_action", "appirater_chose_rate", "", -1);
    }

    /**
     * Restarts both counters and the reference date. SAW_DIALOG stays set, so later events are
     * measured against the period threshold.
     */
    protected void onDialogChoiceLater()
    {
        // resets the counters so it can be the same count to the next event
        SharedPreferences.Editor edit = getPreferences().edit();
        if (edit != null)
        {
            // reset the counters and set the reference date to be now
            edit.putLong(PREFERENCE_EVENTCOUNT, 0); // event_count
            edit.putLong(PREFERENCE_LAUNCHCOUNT, 0); // launch_count
            edit.putLong(PREFERENCE_LAUNCHREFDATE, System.currentTimeMillis()); // date_referenceDate
            edit.putBoolean(PREFERENCE_DONTSHOWAGAIN, false);
            edit.commit();
        }

        // dismiss the dialog
        if (null != m_oDialog)
        {
            m_oDialog.dismiss();
            m_oDialog = null;
        }

        trackEvent("ui_action", "appirater_chose_later", "", -1);
    }

    /**
     * While this flag is set, reportLaunch and reportEvent return at once, so the stored counts
     * are never read again.
     */
    protected void onDialogChoiceNever()
    {
        // remember that we must not ask again
        SharedPreferences.Editor edit = getPreferences().edit();
        if (edit != null)
        {
            edit.putBoolean(PREFERENCE_DONTSHOWAGAIN, true);
            edit.commit();
        }

        // dismiss the dialog
        if (null != m_oDialog)
        {
            m_oDialog.dismiss();
            m_oDialog = null;
        }

        trackEvent("ui_action", "appirater_chose_never", "", -1);
    }
}
