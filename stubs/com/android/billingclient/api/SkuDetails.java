/* Stand-in for the Google Play Billing library's product details, as the catalogue in PlayStore holds them (see PlayStore for why). */
package com.android.billingclient.api;

public class SkuDetails
{
    private final String m_sku;
    final String m_type;
    private final String m_price;
    private final long m_priceAmountMicros;
    private final String m_currencyCode;

    /**
     * The library's public constructor takes the product's JSON string instead.
     */
    SkuDetails(String sku, String type, String price, long priceAmountMicros, String currencyCode)
    {
        m_sku = sku;
        m_type = type;
        m_price = price;
        m_priceAmountMicros = priceAmountMicros;
        m_currencyCode = currencyCode;
    }

    public String getSku()
    {
        return m_sku;
    }

    /** The formatted price, with its currency sign. */
    public String getPrice()
    {
        return m_price;
    }

    public long getPriceAmountMicros()
    {
        return m_priceAmountMicros;
    }

    public String getPriceCurrencyCode()
    {
        return m_currencyCode;
    }
}
