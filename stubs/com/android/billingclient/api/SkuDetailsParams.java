/* Stand-in for the Google Play Billing library's product query (see PlayStore for why). */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams
{
    final String m_type;
    final List<String> m_skus;

    private SkuDetailsParams(String type, List<String> skus)
    {
        m_type = type;
        m_skus = skus;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private String m_type;
        private List<String> m_skus = new ArrayList<>();

        public Builder setType(String type)
        {
            m_type = type;
            return this;
        }

        public Builder setSkusList(List<String> skus)
        {
            m_skus = new ArrayList<>(skus);
            return this;
        }

        /**
         * Builds even when no type or list was set, where the Play Billing library throws.
         */
        public SkuDetailsParams build()
        {
            return new SkuDetailsParams(m_type, m_skus);
        }
    }
}
