/* Stand-in for the Google Play Billing library's consume parameters (see PlayStore for why). */
package com.android.billingclient.api;

public class ConsumeParams
{
    final String m_purchaseToken;

    private ConsumeParams(String purchaseToken)
    {
        m_purchaseToken = purchaseToken;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private String m_purchaseToken;

        public Builder setPurchaseToken(String purchaseToken)
        {
            m_purchaseToken = purchaseToken;
            return this;
        }

        /**
         * A null token is accepted here; the real builder throws on it.
         */
        public ConsumeParams build()
        {
            return new ConsumeParams(m_purchaseToken);
        }
    }
}
