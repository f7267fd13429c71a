/*
 * Stand-in for the SponsorPay ad SDK's currency error answer (used as a type only).
 */
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerErrorResponse {
}
