/* Stand-in for Adjust's verification states (see AdjustPurchase for why). */
package com.adjust.sdk.purchase;

public enum ADJPVerificationState
{
    ADJPVerificationStatePassed,
    ADJPVerificationStateFailed,
    ADJPVerificationStateUnknown,
    ADJPVerificationStateNotVerified
}
