/*
 * Stand-in for the Google Play Billing library's client (see PlayStore for why): it hands each
 * call to the PlayStore of its Application, and the answers come back on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.List;

public class BillingClient
{
    public static final class BillingResponseCode
    {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType
    {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static class Builder
    {
        private final Context m_context;
        private PurchasesUpdatedListener m_listener;

        private Builder(Context context)
        {
            m_context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            m_listener = listener;
            return this;
        }

        /**
         * This does nothing here; the real method enables pending purchases.
         */
        public Builder enablePendingPurchases()
        {
            return this;
        }

        /**
         * A null listener or a missing enablePendingPurchases call is not checked here, while the
         * real builder throws on either.
         */
        public BillingClient build()
        {
            return new BillingClient(PlayStore.getInstance(m_context), m_listener);
        }
    }

    private final PlayStore m_store;
    private final PurchasesUpdatedListener m_purchasesListener;
    BillingClientStateListener m_stateListener;

    private BillingClient(PlayStore store, PurchasesUpdatedListener listener)
    {
        m_store = store;
        m_purchasesListener = listener;
    }

    public static Builder newBuilder(Context context)
    {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener listener)
    {
        m_stateListener = listener;
        m_store.connect(this);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener)
    {
        BillingResult result = connectionResult();
        List<SkuDetails> details = result.getResponseCode() == BillingResponseCode.OK ? m_store.getDetails(params.m_type, params.m_skus) : null;
        m_store.post(() -> listener.onSkuDetailsResponse(result, details));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener)
    {
        BillingResult result = connectionResult();
        List<Purchase> owned = result.getResponseCode() == BillingResponseCode.OK ? m_store.getOwned(skuType) : Collections.emptyList();
        m_store.post(() -> listener.onQueryPurchasesResponse(result, owned));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        BillingResult result = connectionResult();
        if (result.getResponseCode() != BillingResponseCode.OK) return result;
        if (params.m_skuDetails == null) return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "No product given");

        String sku = params.m_skuDetails.getSku();
        BillingResult answer;
        List<Purchase> purchases = null;
        if (m_store.isOwned(sku))
        {
            answer = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned");
        }
        else
        {
            Purchase purchase = m_store.completeFlow(sku);
            answer = new BillingResult(purchase == null ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK, "");
            if (purchase != null) purchases = Collections.singletonList(purchase);
        }
        List<Purchase> updated = purchases;
        m_store.post(() -> m_purchasesListener.onPurchasesUpdated(answer, updated));
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener)
    {
        BillingResult result = connectionResult();
        if (result.getResponseCode() == BillingResponseCode.OK && !m_store.consume(params.m_purchaseToken))
        {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        }
        BillingResult answer = result;
        m_store.post(() -> listener.onConsumeResponse(answer, params.m_purchaseToken));
    }

    private BillingResult connectionResult()
    {
        return m_store.isConnected(this)
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected to the billing service");
    }
}
