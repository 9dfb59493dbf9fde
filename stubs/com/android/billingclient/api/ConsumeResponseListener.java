/* Stand-in for the Google Play Billing library's listener for a consumed purchase (see PlayStore for why). */
package com.android.billingclient.api;

public interface ConsumeResponseListener
{
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
