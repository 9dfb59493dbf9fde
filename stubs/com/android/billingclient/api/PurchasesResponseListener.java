/* Stand-in for the Google Play Billing library's listener for the owned purchases (see PlayStore for why). */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener
{
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
