/*
 * Stand-in for the Play Store's billing service, which the Google Play Billing library talks to.
 * The library is served, but it needs the Play Store app on a device, which can't be had here.
 * The service answers unpaid: the catalogue is empty, nothing is owned, and a billing flow ends with
 * the user cancelling, unless a test's own call puts a product, an owned purchase, or says that the
 * next flow completes. A test's own call can also drop the connection. Answers come back on the main
 * looper. State is in memory, for one Application (under Robolectric, each test starts afresh).
 */
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlayStore
{
    private static PlayStore s_store;
    private final Context m_app;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final Map<String, SkuDetails> m_catalogue = new LinkedHashMap<>();
    private final Map<String, Purchase> m_owned = new LinkedHashMap<>();
    private final List<BillingClient> m_connected = new ArrayList<>();
    private String m_nextFlowToken;

    private PlayStore(Context app)
    {
        m_app = app;
    }

    public static synchronized PlayStore getInstance(Context context)
    {
        Context app = context.getApplicationContext();
        if (s_store == null || s_store.m_app != app)
        {
            s_store = new PlayStore(app);
        }
        return s_store;
    }

    /** A product in the catalogue; type is BillingClient.SkuType.INAPP or SUBS. */
    public synchronized void putProduct(String sku, String type, String price, long priceAmountMicros, String currencyCode)
    {
        m_catalogue.put(sku, new SkuDetails(sku, type, price, priceAmountMicros, currencyCode));
    }

    /** An owned purchase of a product in the catalogue; returns its purchase token. */
    public synchronized String putPurchase(String sku)
    {
        return own(sku, newToken()).getPurchaseToken();
    }

    /** The next billing flow completes; returns the purchase token that its purchase will have. */
    public synchronized String completeNextFlow()
    {
        m_nextFlowToken = newToken();
        return m_nextFlowToken;
    }

    /** Drops the connection of every client connected now, as when the service dies. */
    public synchronized void disconnect()
    {
        for (BillingClient client : m_connected)
        {
            BillingClientStateListener listener = client.m_stateListener;
            post(listener::onBillingServiceDisconnected);
        }
        m_connected.clear();
    }

    synchronized void connect(BillingClient client)
    {
        if (!m_connected.contains(client)) m_connected.add(client);
        BillingClientStateListener listener = client.m_stateListener;
        post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    synchronized boolean isConnected(BillingClient client)
    {
        return m_connected.contains(client);
    }

    synchronized List<SkuDetails> getDetails(String type, List<String> skus)
    {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : skus)
        {
            SkuDetails product = m_catalogue.get(sku);
            if (product != null && product.m_type.equals(type)) details.add(product);
        }
        return details;
    }

    synchronized List<Purchase> getOwned(String type)
    {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : m_owned.values())
        {
            if (m_catalogue.get(purchase.getSkus().get(0)).m_type.equals(type)) owned.add(purchase);
        }
        return owned;
    }

    synchronized boolean isOwned(String sku)
    {
        return m_owned.containsKey(sku);
    }

    /** The purchase that a billing flow for this product ends with, or null when the user cancels. */
    synchronized Purchase completeFlow(String sku)
    {
        if (m_nextFlowToken == null) return null;
        Purchase purchase = own(sku, m_nextFlowToken);
        m_nextFlowToken = null;
        return purchase;
    }

    synchronized boolean consume(String purchaseToken)
    {
        for (Purchase purchase : m_owned.values())
        {
            if (purchase.getPurchaseToken().equals(purchaseToken))
            {
                m_owned.remove(purchase.getSkus().get(0));
                return true;
            }
        }
        return false;
    }

    void post(Runnable answer)
    {
        m_handler.post(answer);
    }

    private Purchase own(String sku, String token)
    {
        if (!m_catalogue.containsKey(sku)) throw new IllegalArgumentException("Not in the catalogue: " + sku);
        Purchase purchase = new Purchase(sku, token, "GPA." + token.substring(0, 8), System.currentTimeMillis());
        m_owned.put(sku, purchase);
        return purchase;
    }

    private static String newToken()
    {
        return UUID.randomUUID().toString();
    }
}
