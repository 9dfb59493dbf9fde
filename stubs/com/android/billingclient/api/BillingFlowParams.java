/* Stand-in for the Google Play Billing library's billing flow parameters (see PlayStore for why). */
package com.android.billingclient.api;

public class BillingFlowParams
{
    final SkuDetails m_skuDetails;

    private BillingFlowParams(SkuDetails skuDetails)
    {
        m_skuDetails = skuDetails;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private SkuDetails m_skuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails)
        {
            m_skuDetails = skuDetails;
            return this;
        }

        /**
         * Builds without a product, where the library's builder throws.
         */
        public BillingFlowParams build()
        {
            return new BillingFlowParams(m_skuDetails);
        }
    }
}
