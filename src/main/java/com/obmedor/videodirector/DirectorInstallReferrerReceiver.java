/*
 * Handles the install-referrer broadcast by passing the same context and intent first to Google
 * Analytics' campaign tracking receiver and then to SponsorPay's install referrer receiver. Each
 * call sits in its own try block, so an exception in the first is logged and the second still
 * receives the broadcast.
 */
package com.obmedor.videodirector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.sponsorpay.advertiser.InstallReferrerReceiver;

public class DirectorInstallReferrerReceiver extends BroadcastReceiver {

    protected final static String LOG_TAG = "DirectorIRReceiver";

    public void onReceive(Context context, Intent intent) {

        try {
            CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
            receiver.onReceive(context, intent);
        } catch (Exception e) {
            Log.d(LOG_TAG, "Error initializing Google Analytics CampaignTrackingReceiver: " + e.getMessage());
            e.printStackTrace();
        }

        try {
            InstallReferrerReceiver receiver = new InstallReferrerReceiver();
            receiver.onReceive(context, intent);
        } catch (Exception e) {
            Log.d(LOG_TAG, "Error initializing SponsorPay InstallReferrerReceiver: " + e.getMessage());
            e.printStackTrace();
        }

    }

}
