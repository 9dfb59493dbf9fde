/* Stand-in for the Google Play Billing library's purchase, as PlayStore makes it (see PlayStore for why). */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public class Purchase
{
    private final String m_sku;
    private final String m_purchaseToken;
    private final String m_orderId;
    private final long m_purchaseTime;

    Purchase(String sku, String purchaseToken, String orderId, long purchaseTime)
    {
        m_sku = sku;
        m_purchaseToken = purchaseToken;
        m_orderId = orderId;
        m_purchaseTime = purchaseTime;
    }

    public ArrayList<String> getSkus()
    {
        return new ArrayList<>(Collections.singletonList(m_sku));
    }

    public String getPurchaseToken()
    {
        return m_purchaseToken;
    }

    public String getOrderId()
    {
        return m_orderId;
    }

    public long getPurchaseTime()
    {
        return m_purchaseTime;
    }

    /**
     * The real class prints its purchase JSON here, not the order ID and product.
     */
    @Override
    public String toString()
    {
        return "Purchase " + m_orderId + " of " + m_sku;
    }
}
