/*
 * Stand-in for the SponsorPay ad SDK's mediation configuration: it keeps the two files' contents.
 */
package com.sponsorpay.mediation;

public class SPMediationConfigurationFiles {
    private static String s_strAdaptersInfo;
    private static String s_strAdaptersConfig;

    public static void setAdaptersInfo(String content) { s_strAdaptersInfo = content; }

    public static void setAdaptersConfig(String content) { s_strAdaptersConfig = content; }
}
