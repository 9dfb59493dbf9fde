/* Stand-in for the Google Play Billing library's connection listener (see PlayStore for why). */
package com.android.billingclient.api;

public interface BillingClientStateListener
{
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
