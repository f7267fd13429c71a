/*
 * Stand-in for the SponsorPay ad SDK's publisher: there is no ad network here, so every offer
 * request answers, on the main thread, that no offers are available.
 */
package com.sponsorpay.publisher;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;

public class SponsorPayPublisher {
    public static boolean getIntentForMBEActivity(Activity activity, final SPBrandEngageRequestListener listener,
                                                  SPCurrencyServerListener currencyListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSPBrandEngageOffersNotAvailable();
            }
        });
        return true;
    }
}
