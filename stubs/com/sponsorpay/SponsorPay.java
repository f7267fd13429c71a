/*
 * Stand-in for the SponsorPay ad SDK's start call (an ad service: there is no ad network here).
 */
package com.sponsorpay;

import android.app.Activity;
import android.util.Log;

public class SponsorPay {
    public static String start(String appId, String userId, String securityToken, Activity activity) {
        Log.i("SponsorPay", "start " + appId);
        return appId;
    }
}
