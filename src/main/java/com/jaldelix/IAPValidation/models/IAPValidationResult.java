/*
 * Bundles one validation outcome: SKU name, integer receipt status and subscription details,
 * stored as given and read back through getters or the public fields.
 */
package com.jaldelix.IAPValidation.models;

/** Container for IAP Validation Result. **/
public class IAPValidationResult
{
	/** SKU Identifier **/
    public String SKUName;
    /** IAP Validation Status. **/
    public int ReceiptStatus;
    /** IAP Subscription Details. **/
    public IAPSubscriptionDetails SubscriptionDetails;

    public IAPValidationResult(String skuName, int receiptStatus, IAPSubscriptionDetails subscription)
    {
        SKUName = skuName;
        ReceiptStatus = receiptStatus;
        // No null check is made here, so a subscription of null is accepted.
        SubscriptionDetails = subscription;
    }
    
    public String getSKUName() {return SKUName;}
    public int getReceiptStatus() {return ReceiptStatus;}
    public IAPSubscriptionDetails getSubscriptionDetails() {return SubscriptionDetails;}
}
