/* Stand-in for Adjust's verification answer (see AdjustPurchase for why). */
package com.adjust.sdk.purchase;

public class ADJPVerificationInfo
{
    private final ADJPVerificationState m_state;

    ADJPVerificationInfo(ADJPVerificationState state)
    {
        m_state = state;
    }

    public ADJPVerificationState getVerificationState()
    {
        return m_state;
    }
}
