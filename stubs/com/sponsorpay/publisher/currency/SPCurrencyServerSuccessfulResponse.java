/*
 * Stand-in for the SponsorPay ad SDK's currency delta answer (used as a type only).
 */
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerSuccessfulResponse {
}
