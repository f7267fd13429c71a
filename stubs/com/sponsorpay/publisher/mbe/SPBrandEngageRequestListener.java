/*
 * Stand-in for the SponsorPay ad SDK's video offer request listener.
 */
package com.sponsorpay.publisher.mbe;

import android.content.Intent;

public interface SPBrandEngageRequestListener {
    void onSPBrandEngageError(String errorMessage);

    void onSPBrandEngageOffersAvailable(Intent offerIntent);

    void onSPBrandEngageOffersNotAvailable();
}
