/* Stand-in for Adjust's verification callback (see AdjustPurchase for why). */
package com.adjust.sdk.purchase;

public interface OnADJPVerificationFinished
{
    void onVerificationFinished(ADJPVerificationInfo verificationInfo);
}
