/*
 * Stand-in for the SponsorPay ad SDK's video offer client: it keeps the rewards notification
 * setting.
 */
package com.sponsorpay.publisher.mbe;

public class SPBrandEngageClient {
    public static final SPBrandEngageClient INSTANCE = new SPBrandEngageClient();

    private boolean m_fShowRewardsNotification = true;

    public void setShowRewardsNotification(boolean show) {
        m_fShowRewardsNotification = show;
    }
}
