/*
 * Stand-in for the SponsorPay ad SDK's install-referrer receiver: it logs the referrer.
 */
package com.sponsorpay.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("SponsorPay", "Install referrer: " + intent.getStringExtra("referrer"));
    }
}
