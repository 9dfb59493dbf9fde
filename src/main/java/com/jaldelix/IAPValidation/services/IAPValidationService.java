package com.jaldelix.IAPValidation.services;

import com.android.billingclient.api.Purchase;
import com.jaldelix.IAPValidation.models.IAPSubscriptionDetails;
import com.jaldelix.IAPValidation.models.IAPUnlocks;
import com.jaldelix.IAPValidation.models.IAPValidationResult;

import org.json.JSONException;

/** Platform independent IAP Validation service base. Platform IAP Validation services can
 * implement this interface to provide IAP validation.
 **/
public interface IAPValidationService
{
    /** IAP validation.
     * @param purchase the purchase object used to validate with.
     * @return the validation response string.
     */
    String validatePurchase(Purchase purchase) throws Exception;

    /**
     * Ordinals run IAP_INVALID as 0 and IAP_VALID as 1, so reordering the constants changes any
     * status compared by ordinal.
     */
    enum IAPStatus {IAP_INVALID, IAP_VALID}

    /** Set user session token. **/
    void setSessionToken(String sessionToken);

    /**
     * Returns the result of the most recent validation call, so its value depends on call order.
     */
    IAPValidationResult getLastIAPValidationResult();

    IAPSubscriptionDetails getUserSubscriptionDetails();

    IAPUnlocks getUserUnlocks();

    /**
     * Refers to the last call made through this service, so read it right after the call it
     * describes.
     */
    int getLastCallResponseCode();

    String login (String facebookID, String displayName)  throws Exception, JSONException;

    String getFirebrandID(String email)  throws Exception;

    void updateFirebrandID(String facebookID, String firebrandID)  throws Exception;
}
