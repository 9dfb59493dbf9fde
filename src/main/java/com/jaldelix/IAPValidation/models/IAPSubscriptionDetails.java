package com.jaldelix.IAPValidation.models;

/** IAP Subscription details. **/
public class IAPSubscriptionDetails
{
	/** Subscription tier. **/
    String Tier;
    /** Start date in milliseconds. **/
    String StartMS;
    /** Expiration date in milliseconds. **/
    String ExpirationMS;
    /** Subscription status. **/
    int SubscriptionStatus;

    /**
     * Values are stored exactly as given; start and expiration stay strings and are not parsed or
     * checked here, so callers must convert them before comparing.
     */
    public IAPSubscriptionDetails(String tier, String start, String expiration, int status)
    {
        Tier = tier;
        StartMS = start;
        ExpirationMS = expiration;
        SubscriptionStatus = status;
    }
    
    public int Status() {return SubscriptionStatus;}
}
