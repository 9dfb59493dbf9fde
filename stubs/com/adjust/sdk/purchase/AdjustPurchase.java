/*
 * Stand-in for Adjust's purchase verification SDK, a verification service whose library is not
 * served. With no verification service to ask, a purchase is not verified; only a purchase token
 * that a test's own call passes is answered as passed. The answer comes back on the main looper.
 */
package com.adjust.sdk.purchase;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class AdjustPurchase
{
    private static final Set<String> s_passedTokens = new HashSet<>();

    /** Verification of the purchase with this token passes. */
    public static synchronized void pass(String purchaseToken)
    {
        s_passedTokens.add(purchaseToken);
    }

    public static void verifyPurchase(String itemSku, String itemToken, String developerPayload, OnADJPVerificationFinished callback)
    {
        ADJPVerificationState state;
        synchronized (AdjustPurchase.class)
        {
            state = s_passedTokens.contains(itemToken) ? ADJPVerificationState.ADJPVerificationStatePassed
                    : ADJPVerificationState.ADJPVerificationStateNotVerified;
        }
        ADJPVerificationInfo info = new ADJPVerificationInfo(state);
        new Handler(Looper.getMainLooper()).post(() -> callback.onVerificationFinished(info));
    }
}
