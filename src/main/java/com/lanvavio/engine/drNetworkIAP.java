/*
 * Connects the game engine to Google Play Billing and reports progress through polled getters
 * instead of callbacks. setActivity must come first, then open(), which builds the BillingClient
 * and starts the connection; a successful connection fetches product details into m_skuMap and
 * owned purchases into m_purchaseMap. Each purchase found or completed is sent to Adjust purchase
 * verification, and a passed verification runs validateReceipt, which logs Firebase and Facebook
 * events and sets the state read by getLastIAPResult. A separate validation service handles login,
 * server-side purchase validation, unlocks and subscription status. The busy, error and waiting
 * flags are shared by billing callbacks, main-looper posts and background threads, and isBusy()
 * combines them for the caller.
 */
package com.lanvavio.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.adjust.sdk.purchase.OnADJPVerificationFinished;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaldelix.IAPValidation.drNetworkIAPValidationService;
import com.jaldelix.IAPValidation.models.IAPSubscriptionDetails;
import com.jaldelix.IAPValidation.models.IAPUnlocks;
import com.jaldelix.IAPValidation.models.IAPValidationResult;
import com.jaldelix.IAPValidation.services.IAPValidationService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The class is its own listener for purchase updates, SKU detail responses and connection state,
 * so all three kinds of callback land on this one instance and write its shared fields.
 */
public class drNetworkIAP implements PurchasesUpdatedListener, SkuDetailsResponseListener, BillingClientStateListener
{
    private static final String TAG 		= 	    "IAP";
    /**
     * Reconnect delays double from 1 s up to the 15-minute cap: 1, 2, 4, … 512 s. The next value,
     * 1024 s, is cut to 900 s, and every later retry also waits 900 s.
     */
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1L * 1000L;
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15L * 60L * 1000L;
    /**
     * While this is false, elLog and elLogError print nothing. Direct Log.d, Log.i and Log.e calls
     * still print.
     */
    private static final  boolean s_verbose =       false;

    /**
     * These codes are stored in m_error and returned by getError(). The literal 2 written in
     * initialize() has the same value as RESULT_Failed.
     */
    private static final int RESULT_Ok = 0;
    private static final int RESULT_Cancelled = 1;
    private static final int RESULT_Failed = 2;

    /**
     * These states are stored in m_validationResult and returned by getLastIAPResult().
     * RVS_Unknown is the starting value.
     */
    private static final int RVS_Unknown 	= 		0;
    private static final int RVS_InProgress =       1;
    private static final int RVS_Valid		=		2;
    private static final int RVS_Invalid	=		3;
    private static final int RVS_Error		=		4;

    private IAPValidationService mValidationService;
    private BillingClient billingClient;
    /**
     * The handler is bound to the main looper, so each reconnect attempt runs on the UI thread,
     * whichever thread scheduled the retry.
     */
    private final static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * processPurchaseList sets this field, and m_verificationFinished reads it when deciding what
     * to pass to validateReceipt.
     */
    public com.android.billingclient.api.Purchase mLastPurchase;
    /**
     * The delay for the next reconnect. Each scheduled retry doubles it, and a successful setup
     * sets it back to the start value.
     */
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;

    Activity                    	m_activity;
    /**
     * Both maps are static and shared by every instance. initialize() replaces them with new empty
     * maps. SKU details are keyed by product id. A purchase is stored under each SKU it contains,
     * so a purchase with several SKUs has several keys.
     */
    public static HashMap<String, SkuDetails> m_skuMap;
    public static HashMap<String, com.android.billingclient.api.Purchase> m_purchaseMap;

    // Internal task execution management
    boolean                     	m_busy;
    int 					m_error;
    private int 			m_validationResult = 0;
    /**
     * The last code seen by onPurchasesUpdated. An OK response that carries a purchase list
     * returns before this is written, so in that case the previous value stays.
     */
    private int 			m_lastBillingCode = 0;

    // IAP data
    private List<String> knownSubscriptionSKUs;
    private List<String> knownInappSKUs;
    /**
     * These output arrays are rebuilt by getProducts, getPurchaseList and
     * getCompletedPurchaseList, and stay null until those run.
     */
    String[]                    	m_itemList;
    String[]                  		m_priceList;
    float[]                    		m_priceFloatList;
    String[]                    	m_currencyList;
    String[]                    	m_purchaseList;
    com.android.billingclient.api.Purchase[] m_completedPurchaseList;
    /**
     * Purchase token of the last purchase processed. It is null until the first purchase list
     * arrives.
     */
    String                          m_lastReferenceID;
    /**
     * Session token returned by the validation service login. It is empty until a login succeeds.
     */
    private String                  mValidationSessionToken = "";

    /**
     * All three flags start true, so isBusy() reports busy until both SKU detail responses and at
     * least one purchase list have been handled.
     */
    private boolean                 m_waitingOnSkuIAPDetails = true;
    private boolean                 m_waitingOnSkuSubDetails = true;
    private boolean                 m_waitingOnPurchaseDetails = true;

    AppEventsLogger    		m_facebookLogger;

    /**
     * Always returns false. The Billing library delivers purchase results through
     * onPurchasesUpdated, not through activity results.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) { return false; }

    public drNetworkIAP()
    {

    }

    /**
     * Resets both caches, lists the known product ids, and creates a BillingClient with this
     * object as purchase listener before starting the asynchronous connection. m_activity must
     * already be set, because the builder uses it as context.
     */
    public void initialize()
    {
        m_waitingOnPurchaseDetails = true;
        m_skuMap = new HashMap<>();
        m_purchaseMap = new HashMap<>(); //If using an existing map with data do not reset it here as it will wipe any restored data
        knownInappSKUs = new ArrayList<>();
        knownSubscriptionSKUs = new ArrayList<>();

        // A product id missing from these lists never gets an m_skuMap entry. getProducts then
        // returns an empty price for it.
        knownInappSKUs.add("com.garlator.nascarheat.gold_1");
        knownInappSKUs.add("com.garlator.nascarheat.gold_2");
        knownInappSKUs.add("com.garlator.nascarheat.gold_3");
        knownInappSKUs.add("com.garlator.nascarheat.gold_4");
        knownInappSKUs.add("com.garlator.nascarheat.gold_5");
        knownInappSKUs.add("com.garlator.nascarheat.gold_6");
        knownInappSKUs.add("com.garlator.nascarheat.gold_7");
        knownInappSKUs.add("com.garlator.nascarheat.gold_8");
        knownInappSKUs.add("com.garlator.nascarheat.gold_9");
        knownInappSKUs.add("com.garlator.nascarheat.gold_10");

        knownInappSKUs.add("com.garlator.nascarheat.cash_1");
        knownInappSKUs.add("com.garlator.nascarheat.cash_2");
        knownInappSKUs.add("com.garlator.nascarheat.cash_3");
        knownInappSKUs.add("com.garlator.nascarheat.cash_4");
        knownInappSKUs.add("com.garlator.nascarheat.cash_5");
        knownInappSKUs.add("com.garlator.nascarheat.cash_6");
        knownInappSKUs.add("com.garlator.nascarheat.cash_7");
        knownInappSKUs.add("com.garlator.nascarheat.cash_8");
        knownInappSKUs.add("com.garlator.nascarheat.cash_9");
        knownInappSKUs.add("com.garlator.nascarheat.cash_10");

        knownInappSKUs.add("com.garlator.nascarheat.offer.bundle50");
        knownInappSKUs.add("com.garlator.nascarheat.offer.cost10");
        knownInappSKUs.add("com.garlator.nascarheat.offer.cost100");
        knownInappSKUs.add("com.garlator.nascarheat.offer.cost100_b");
        knownInappSKUs.add("com.garlator.nascarheat.offer.cost10_b");
        knownInappSKUs.add("com.garlator.nascarheat.offer.cost15");
        knownInappSKUs.add("com.garlator.nascarheat.offer.cost20");
        knownInappSKUs.add("com.garlator.nascarheat.offer.cost200");
        knownInappSKUs.add("com.garlator.nascarheat.offer.cost20_b");
        knownInappSKUs.add("com.garlator.nascarheat.offer.cost3");
        knownInappSKUs.add("com.garlator.nascarheat.offer.cost40");
        knownInappSKUs.add("com.garlator.nascarheat.offer.cost5");
        knownInappSKUs.add("com.garlator.nascarheat.offer.cost50");
        knownInappSKUs.add("com.garlator.nascarheat.offer.cost5_b");

        // Subscriptions are kept in a separate list because they are queried with the SUBS type,
        // not INAPP.
        knownSubscriptionSKUs.add("com.garlator.nascarheat.sub_1");
        knownSubscriptionSKUs.add("com.garlator.nascarheat.sub_2");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        try
        {
            // The library requires pending-purchase support to be enabled before build().
            billingClient = BillingClient.newBuilder(m_activity).setListener(this).enablePendingPurchases().build();
            billingClient.startConnection(this);
        }
        catch(Exception e)
        {
            // On failure the busy flag is cleared and m_error is set to the failed value, so a
            // polling caller sees the error.
            e.printStackTrace();
            m_error = 2;
            m_busy = false;
            return;
        }
    }

    // Implementation of BillingClientStateListener.onBillingSetupFinished, which is
    // called when the setup completes.
    @Override
    public void onBillingSetupFinished(BillingResult billingResult)
    {
        // Busy and error are cleared whatever the response. A non-OK code schedules a backoff
        // retry. OK resets the backoff and starts the detail and purchase queries.
        elLog("IAP OPEN onBillingSetupFinished");
            int response = billingResult.getResponseCode();
            Log.d(TAG, "onBillingSetupFinished: " + response + " " + billingResult.getDebugMessage());
            m_error = 0;
            m_busy = false;

            if (response != BillingResponseCode.OK) {
                retryBillingServiceConnectionWithExponentialBackoff();
            } else{
                elLog("IAP OPEN OK onBillingSetupFinished 3");
                //Reset our timeout
                reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
                // Both queries are asynchronous. Their results arrive in onSkuDetailsResponse and
                // in the queryPurchasesAsync lambdas, which clear the waiting flags.
                querySkuDetailsAsync();
                refreshPurchasesAsync();
            }

    }

    @Override
    public void onBillingServiceDisconnected() {
        // A lost connection uses the same backoff as a failed setup, so repeated drops lengthen
        // the wait up to the cap.
        retryBillingServiceConnectionWithExponentialBackoff();
    }

    /**
     * Retries the billing connection, doubling the delay each time up to the maximum.
     */
    private void retryBillingServiceConnectionWithExponentialBackoff() {
        // The posted lambda reconnects the existing client and uses the delay as it was before
        // doubling. The first retry waits 1 s and sets the next delay to 2 s.
        handler.postDelayed(
                () -> billingClient.startConnection(this),
                reconnectMilliseconds);
        // Math.min keeps the delay at or below the cap. For example, 600 s doubled is 1200 s,
        // which becomes 900 s.
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<com.android.billingclient.api.Purchase> purchases) {
        elLog("onPurchasesUpdated");
        m_error = 0;

        // This handles the result of a purchase started by purchase(). An OK response with a list
        // goes to processPurchaseList, which clears busy and error itself.
        switch (billingResult.getResponseCode()) {
            case BillingResponseCode.OK:
                if (purchases != null)
                {
                    processPurchaseList(purchases, null);
                    return;
                }
                else
                {
                    Log.d(TAG, "Null Purchase List Returned from OK response!");
                    m_error = RESULT_Failed;
                    m_validationResult = RVS_Error;
                }
                break;
            // A cancel sets m_error to 1 and the validation state to RVS_Error, so both getters
            // show the purchase did not go through.
            case BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                m_error = RESULT_Cancelled;
                m_validationResult = RVS_Error;
                break;
            // An already-owned item leaves m_error at 0 and the validation state as purchase()
            // left it, RVS_InProgress.
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                m_error = RESULT_Failed;
                break;
            // Other codes are only logged, and m_error stays 0. The caller must read
            // getLastBillingResponse() to tell them apart.
            default:
                Log.d(TAG, "BillingResult [" + billingResult.getResponseCode() + "]: " + billingResult.getDebugMessage());
                break;
        }

        // This is reached only on paths that did not return early. It records the code and then
        // releases the busy flag.
        m_lastBillingCode = billingResult.getResponseCode();
        m_busy = false;
    }



    // Get all the purchases made by the user
    public void refreshPurchasesAsync()
    {
// Get all one time purchases
        billingClient.queryPurchasesAsync("inapp", (billingResult1, list) ->
        {

            // A failed query is only logged, and that callback does not touch the cache or the
            // waiting flag.
            if (billingResult1.getResponseCode() != BillingResponseCode.OK) {
                Log.e(TAG, "Problem getting purchases: " + billingResult1.getDebugMessage());
            } else {
                processPurchaseList(list, knownInappSKUs);
            }
        });

        // Get all the subscription purchases
        billingClient.queryPurchasesAsync("subs",(billingResult12, list) ->
        {
            if (billingResult12.getResponseCode() != BillingResponseCode.OK) {
                Log.e(TAG, "Problem getting subscriptions: " + billingResult12.getDebugMessage());
            } else {
                processPurchaseList(list, knownSubscriptionSKUs);
            }
        });

        // This log line runs right away, before either query has answered.
        Log.d(TAG, "Refreshing purchases started.");
    }


    /**
     * Records every purchase in m_purchaseMap, then starts Adjust verification for it using its
     * first SKU and token. It clears m_waitingOnPurchaseDetails even when the list is null, and
     * resets error and busy at the end.
     */
    private void processPurchaseList(List<com.android.billingclient.api.Purchase> purchases, List<String> skusToUpdate)
    {
        Set<String> knownAuthentications = new HashSet<>();
        elLog("processPurchaseList");
        m_waitingOnPurchaseDetails = false;

        if (purchases != null) {
            elLog("purchase list");
            for (com.android.billingclient.api.Purchase purchase: purchases)
            {
                elLog("PURCHASE "+ purchase.toString());

                for (String sku: purchase.getSkus())
                {
                    elLog("Got purchase " + sku);
                    // If two purchases share a SKU, put overwrites the entry, so the later
                    // purchase in the list wins.
                    m_purchaseMap.put(sku,purchase);
                }

                // These fields are overwritten on each pass, so after the loop they hold the
                // values of the last purchase in the list.
                m_lastReferenceID = purchase.getPurchaseToken();
                m_validationResult = RVS_InProgress;
                mLastPurchase = purchase;

                elLog("Adjust verify purchase " + purchase.getSkus().get(0) + " " + purchase.getPurchaseToken());
                // The verification result arrives later in m_verificationFinished. The payload is
                // the constant from generateDeveloperPayload().
                AdjustPurchase.verifyPurchase(purchase.getSkus().get(0), purchase.getPurchaseToken(), generateDeveloperPayload(), m_verificationFinished);
            }
        }
        else
        {
            elLog("Empty purchase list");
            Log.d(TAG, "Empty purchase list.");
        }

        m_error = 0;
        m_busy = false;
    }

    /**
     * Only a Passed state leads to validateReceipt. Failed, Unknown and NotVerified only log and
     * leave m_validationResult at RVS_InProgress.
     */
    OnADJPVerificationFinished m_verificationFinished = new OnADJPVerificationFinished() {
        @Override
        public void onVerificationFinished(ADJPVerificationInfo verificationInfo) {


            elLog("onVerificationFinished");
            if (verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStatePassed) {
                elLog("Adjust Purchase Verification passed " + mLastPurchase);
                validateReceipt(mLastPurchase);
            } else if (verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStateFailed) {
                elLogError("Adjust Purchase Verification failed. " + mLastPurchase);
            }
            else if (verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStateUnknown)
            {
                elLogError("Adjust Purchase Verification result unknown. " + mLastPurchase);
            }
            else if (verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStateNotVerified) {
                elLogError("Adjust Purchase Verification not verified. " + mLastPurchase);
            }
        }


    };

    /**
     * Both the INAPP and SUBS queries report here. On OK the first response clears the IAP flag
     * and the second clears the subscription flag, whichever query each one answers. Error codes
     * only log, and neither flag changes.
     */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult,
                                    List<SkuDetails> skuDetailsList)
    {
        elLog("onSkuDetailsResponse");
        // Process the result.
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case BillingResponseCode.OK:
                if (m_waitingOnSkuIAPDetails)
                {
                    elLog("Got IAP details");
                    m_waitingOnSkuIAPDetails = false;
                }
                else if (m_waitingOnSkuSubDetails)
                {
                    m_waitingOnSkuSubDetails = false;
                    elLog("Got Sub details");
                }

                elLog("onSkuDetailsResponse: " + responseCode + " " + debugMessage);

                // An empty or null list still counts as an answer, because the waiting flag above
                // is already cleared.
                if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                    elLog("onSkuDetailsResponse: " +
                            "Found null or empty SkuDetails. " +
                            "Check to see if the SKUs you requested are correctly published " +
                            "in the Google Play Console.");
                } else {

                    // Populate the local cache of SkuDetails objects
                    for (SkuDetails skuDetails:skuDetailsList)
                    {
                        elLog("got sku: " + skuDetails.getSku());

                        // Entries are keyed by product id, so a repeated query replaces the
                        // earlier details for that id.
                        m_skuMap.put(skuDetails.getSku(), skuDetails);
                    }
                }
                break;
            case BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingResponseCode.DEVELOPER_ERROR:
            case BillingResponseCode.ERROR:
                Log.e(TAG,
                        "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case BillingResponseCode.USER_CANCELED:
                Log.i(TAG,
                        "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            // These response codes are not expected.
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingResponseCode.ITEM_ALREADY_OWNED:
            case BillingResponseCode.ITEM_NOT_OWNED:
            default:
                Log.wtf(TAG,
                        "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }
    }

    /**
     * Sends one detail request per product type, and each request is skipped if its list is empty.
     * Both lists are non-null after initialize().
     */
    private void querySkuDetailsAsync() {
        if (knownInappSKUs != null) {
            if (!knownInappSKUs.isEmpty()) {
                elLog("querySkuDetailsAsync");
                billingClient.querySkuDetailsAsync(
                        SkuDetailsParams.newBuilder()
                                .setType(BillingClient.SkuType.INAPP)
                                .setSkusList(knownInappSKUs)
                                .build(),
                        this);
            }
        }

        if (knownSubscriptionSKUs != null) {
            if (!knownSubscriptionSKUs.isEmpty()) {
                elLog("querySkuDetailsAsync2");
                billingClient.querySkuDetailsAsync(
                        SkuDetailsParams.newBuilder()
                                .setType(BillingClient.SkuType.SUBS)
                                .setSkusList(knownSubscriptionSKUs)
                                .build(),
                        this);
            }
        }
    }

    /**************************************************************************************************************/
    /**************************************************************************************************************/

    public void setActivity(Activity activity)
    {
        // Must be called before open(). initialize(), the Facebook logger and purchase() all use
        // this activity.
        m_activity = activity;
    }

    /**
     * Sets busy before starting the connection so a polling caller waits. onBillingSetupFinished
     * clears it again. The validation service is created here, so login and the service getters
     * depend on open() having run.
     */
    public void open()
    {
        m_busy = true;
        m_error = 0;

        initialize();

        mValidationService = new drNetworkIAPValidationService();

        // The Facebook logger is created only once, so it survives repeated open() calls.
        if (m_facebookLogger == null)
            m_facebookLogger = AppEventsLogger.newLogger(m_activity);
    }

    public void login(String firebaseID, String userName)
    {

        // Without open() there is no service, so login fails at once and is not reported as busy.
        if (mValidationService == null) {
            m_error = RESULT_Failed;
            m_busy = false;
            return;
        }
        m_error = RESULT_Ok;
        m_busy = true;

        new Thread(new Runnable() {
            public void run() {
                try
                    {
                        mValidationSessionToken = mValidationService.login(userName, firebaseID);
                        m_error = RESULT_Ok;
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        m_error = RESULT_Failed;
                        m_busy = false;
                    }
                    finally {
                        // The finally block passes the current token to the service whether or not
                        // login succeeded. After a failure that is the earlier token, initially
                        // empty.
                        mValidationService.setSessionToken(mValidationSessionToken);
                        m_busy = false;
                    }
            }
            }).run();
    }

    public String getSessionToken(){return mValidationSessionToken; }

    /**
     * This getter and those at 488 and 490 call the service directly, so open() must have run
     * first.
     */
    public int getLastResponseCode(){ return mValidationService.getLastCallResponseCode(); }

    public int getLastBillingResponse(){ return m_lastBillingCode; }

    /**
     * Zero is also the value of BillingResponseCode.OK, so after clearing, the code reads like a
     * success.
     */
    public void clearLastBillingCode(){ m_lastBillingCode = 0; }

    public IAPUnlocks getUnlocks(){ return mValidationService.getUserUnlocks(); }

    public IAPValidationResult getLastValidationResult(){ return mValidationService.getLastIAPValidationResult(); }

    /**
     * Runs server-side validation on a new thread and returns at once. Success sets RVS_Valid. Any
     * exception sets RVS_Error and RESULT_Failed. Busy is cleared on both paths.
     */
    public void validatePurchase(com.android.billingclient.api.Purchase purchase)
    {
        elLog("validatePurchase called");
        m_error = RESULT_Ok;
        m_busy = true;
        new Thread(new Runnable() {
            public void run() {
                try {
                    mValidationService.validatePurchase(purchase);
                    m_validationResult = RVS_Valid;
                    elLog("Validation complete");
                    m_busy = false;
                } catch (Exception e) {
                    m_validationResult = RVS_Error;
                    m_error = RESULT_Failed;
                    m_busy = false;
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Starts no query. It only copies whether a purchase list has been processed into m_busy, so
     * the caller polls isBusy() and then reads getPurchaseList().
     */
    public void getPurchases()
    {
        elLog("getPurchases() called");

        if (m_waitingOnPurchaseDetails)
        {
            m_busy = true;
            m_error = RESULT_Ok;
            return;
        }

        m_busy = false;
        m_error = RESULT_Ok;
    }

    /**
     * Returns one entry per SKU key in m_purchaseMap, in the unspecified order of HashMap
     * iteration. An empty map gives an empty array.
     */
    public String[] getPurchaseList()
    {
        Set<String> keySet = m_purchaseMap.keySet();
        m_purchaseList = new String[keySet.size()];

        int     i = 0;
        for (String key : keySet) { m_purchaseList[i] = key; i++; }

        return m_purchaseList;
    }

    /**
     * A purchase stored under several SKUs appears once for each of them.
     */
    public com.android.billingclient.api.Purchase[] getCompletedPurchaseList()
    {
        Collection<com.android.billingclient.api.Purchase> purchases = m_purchaseMap.values();
        m_completedPurchaseList = new com.android.billingclient.api.Purchase[purchases.size()];
        int     i = 0;
        for (com.android.billingclient.api.Purchase purchase : purchases) {m_completedPurchaseList[i] = purchase; i++; }

        return m_completedPurchaseList;
    }

    /**
     * While detail responses are still pending, it returns with busy set so the caller can retry.
     * Otherwise it fills three arrays that run parallel to skuList. An unknown id gets an empty
     * string, 0 and an empty currency.
     */
    public void getProducts(String[] skuList)
    {
        elLog("getProducts() called");

        if (m_waitingOnSkuIAPDetails || m_waitingOnSkuSubDetails)
        {
            m_busy = true;
            m_error = RESULT_Ok;
            return;
        }

        m_priceList = new String[skuList.length];
        m_priceFloatList = new float[skuList.length];
        m_currencyList = new String[skuList.length];

        for (int i = 0; i < skuList.length; i++)
        {
            SkuDetails skuInformation = m_skuMap.get(skuList[i]);

            if (skuInformation == null)
            {
                m_priceList[i] = "";
                m_priceFloatList[i] = 0;
                m_currencyList[i] = "";
                elLog("[drNetworkIAP:getProducts] " + skuList[i] + " not in sku list");
            }
            else
            {
                // Strips everything but digits, dots and commas, so a formatted price such as
                // "$1,299.99" becomes "1,299.99". The price is in store format, not a parsed
                // number.
                m_priceList[i] = skuInformation.getPrice().replaceAll("[^0-9.,]","");
                m_currencyList[i] = skuInformation.getPriceCurrencyCode();
                // Micros are millionths of the currency unit. 1,299,990,000 micros / 1,000,000
                // gives 1299.99 as a float.
                m_priceFloatList[i] = skuInformation.getPriceAmountMicros() / 1000000.0f;

                elLog("[drNetworkIAP:getProducts] " + skuList[i] + " currency:" + m_currencyList[i] + "  price:" + m_priceFloatList[i]);
            }

        }

        m_busy = false;
        m_error = RESULT_Ok;
    }

    public String[] getPriceList()
    {
        return m_priceList;
    }

    /**
     * The index refers to the skuList from the last completed getProducts call. The arrays are
     * null until such a call has finished.
     */
    public float getPriceAsFloat(int index)
    {
        return m_priceFloatList[index];
    }

    public String getCurrency(int index)
    {
        return m_currencyList[index];
    }

    /**
     * Marks the purchase busy and in progress, then opens the Play purchase screen with details
     * cached from the SKU query. The outcome arrives in onPurchasesUpdated, and only a failed
     * launch clears busy here.
     */
    public void purchase(String sku)
    {
        elLog("purchase('" + sku + "') called");
        m_busy = true;
        m_error = RESULT_Ok;
        m_validationResult = RVS_InProgress;

        SkuDetails skuInformation = m_skuMap.get(sku);

// Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
        BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();
        flowParams.setSkuDetails(skuInformation);


        BillingResult billingResult = billingClient.launchBillingFlow(m_activity, flowParams.build());

        if (billingResult.getResponseCode() != BillingResponseCode.OK)
        {
            m_busy = false;
            m_error = RESULT_Failed;
        }

        //The resulting purchase is handled onPurchasesUpdated
    }

    /**
     * Only logs the order id. Neither this method nor the next performs validation.
     */
    public void validateItemPurchase(com.android.billingclient.api.Purchase purchase)
    {
        elLog("Validate purchase called!: " + purchase.getOrderId());
    }

    public void validateSubscriptionPurchase(com.android.billingclient.api.Purchase purchase)
    {
        elLog("Validate subscription purchase called!:" + purchase.getOrderId());
    }

    /**
     * The returned constant is sent as the developer payload with every Adjust verification
     * request.
     */
    public String generateDeveloperPayload()
    {
        return "Example Studio";
    }

    /**
     * Consumes the purchase stored under this SKU. Success removes that key, so getPurchaseList no
     * longer reports it and the item can be bought again. Other SKU keys that point to the same
     * purchase stay in the map.
     */
    public void consume(String sku)
    {
        elLog("consume('" + sku + "') called");

        com.android.billingclient.api.Purchase purchase = m_purchaseMap.get(sku);

        // An unknown SKU fails at once and never sets busy.
        if (purchase == null)
        {
            elLog("Item not found in purchase list");
            m_busy = false;
            m_error = RESULT_Failed;
            return;
        }

        m_busy = true;
        m_error = RESULT_Ok;

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = (billingResult, purchaseToken) ->
        {
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                // Handle the success of the consume operation.
                Log.d(TAG, "Consumption successful. Delivering entitlement.");
                m_purchaseMap.remove(sku);
                m_error = RESULT_Ok;
            } else {
                // Handle error responses.
                Log.e(TAG, "Error while consuming: " + billingResult.getDebugMessage());
                m_error = RESULT_Failed;
            }
            Log.d(TAG, "End consumption flow.");
            m_busy = false;
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Token of the last purchase processed, or null before any purchase list has arrived.
     */
    public String getReferenceID()
    {
        return m_lastReferenceID;
    }

    public int getLastIAPResult()
    {
        return m_validationResult;
    }


    /**
     * Runs on a new thread. It logs a Firebase event, looks up the cached SKU details, and reports
     * the purchase price to Facebook. If the SKU has no cached details, it returns and the state
     * stays RVS_Invalid.
     */
    private void validateReceipt(com.android.billingclient.api.Purchase purchase)
    {
        elLog("validateReceipt");

        final String sku = purchase.getSkus().get(0);
        final String txReceipt = purchase.getPurchaseToken();
        final long eventTime = purchase.getPurchaseTime();

        new Thread(new Runnable() {
            public void run() {

                FirebaseAnalytics mFirebaseAnalytics;

                //Get the Firebase Logger
                mFirebaseAnalytics  = FirebaseAnalytics.getInstance(m_activity);

                try {
                    String txResultName = "MATCH";
                    elLog("[dNIAP:validateReceipt] RESULT: " + txResultName);

                    {
                        m_validationResult = RVS_Invalid;

                        if (mFirebaseAnalytics != null) {
                            mFirebaseAnalytics.logEvent("ReceiptValid_Android", new Bundle());
                        }

                        // Get details on the productID if needed

                        SkuDetails skuDetails = m_skuMap.get(sku);
                        if (skuDetails == null)
                        {
                            elLog("validateReceipt] UNABLE to get details on sku:" + sku);
                            return;
                        }

                        String currency = skuDetails.getPriceCurrencyCode();
                        float  price = skuDetails.getPriceAmountMicros() / 1000000.0f;

                        elLog("validateReceipt] sku:" + sku + "  price:" + price + "  currency:" + currency);

                        // Log to Facebook
                        m_validationResult = RVS_Valid;
                        m_facebookLogger.logPurchase( BigDecimal.valueOf(price), Currency.getInstance(currency));
                    }

                    return;

                } catch (Exception e) {
                    elLogError("[dNIAP:validateReceipt] Failed to query inventory due to other excepetion: " + e.getMessage());
                    m_validationResult = RVS_Error;

                    if (mFirebaseAnalytics != null) {
                        String excpMessage = e.getMessage();
                        if (excpMessage == null) excpMessage = "Unknown Exception";
                        // Keeps the first 98 characters, within the 100-character limit Firebase
                        // puts on parameter values. A 150-character message is cut to 98.
                        if (excpMessage.length() > 99) excpMessage = excpMessage.substring(0, 98);
                        Bundle parameters = new Bundle();
                        parameters.putString("ExceptionMsg", excpMessage);
                        mFirebaseAnalytics.logEvent("ReceiptInvalidException_Android", parameters);
                    }
                }
            }
        }).start();
    }


    /**
     * Only logs. The billing connection and the cached maps are left as they are.
     */
    public void close()
    {
        elLog("drNetworkIAP::close(Java) complete!");
    }

    /**
     * Busy while any task is running or any initial query is unanswered. After setup, if only the
     * subscription details are pending, this still returns true.
     */
    public boolean isBusy()
    {
        return m_busy || m_waitingOnSkuIAPDetails || m_waitingOnSkuSubDetails || m_waitingOnPurchaseDetails;
    }



    public int getError() { return m_error; }

    public static void elLog(String messageStr)
    {
        if (s_verbose)
            Log.d(TAG, messageStr);
    }

    /**
     * Uses the same verbose switch and debug level as elLog.
     */
    public static void elLogError(String messageStr)
    {
        if (s_verbose)
            Log.d(TAG, messageStr);
    }

    /**
     * Returns 1 when the service has no subscription details. Otherwise it returns the status
     * reported by the service. open() must have run, since the service is created there.
     */
    public int getSubscriptionStatus() {


        IAPSubscriptionDetails subDetails = mValidationService.getUserSubscriptionDetails();

        if(subDetails == null)
        {
            elLog("getSubscriptionStatus - null");
            return 1;
        }
        else {
            elLog("getSubscriptionStatus - " + subDetails.Status());
            return subDetails.Status();
        }
    }
}
