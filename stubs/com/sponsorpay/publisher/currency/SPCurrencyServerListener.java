/*
 * Stand-in for the SponsorPay ad SDK's virtual-currency listener.
 */
package com.sponsorpay.publisher.currency;

public interface SPCurrencyServerListener {
    void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse response);

    void onSPCurrencyServerError(SPCurrencyServerErrorResponse response);
}
