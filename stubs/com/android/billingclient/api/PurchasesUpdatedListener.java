/* Stand-in for the Google Play Billing library's listener for the purchases that billing flows make (see PlayStore for why). */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener
{
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
