/*
 * Drives drNetworkIAP through a Robolectric-launched MainWindow against the in-memory PlayStore,
 * and checks what its getters report after each asynchronous call. The @Before method seeds two
 * in-app products, and most tests then open the connection and wait with settle(). PlayStore posts
 * every billing answer to the main looper, so nothing arrives until that looper is idled.
 * PlayStore keeps one state per Application, so purchases put or flows completed in one test do
 * not carry into the next. The last test also points Config.s_iapValidationURL at a local
 * ReceiptValidationServer to cover login, receipt validation, unlocks and subscription status.
 */
package com.lanvavio.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adjust.sdk.purchase.AdjustPurchase;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.PlayStore;
import com.facebook.appevents.AppEventsLogger;
import com.garlator.nascarheat.MainWindow;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaldelix.IAPValidation.models.IAPUnlocks;
import com.jaldelix.IAPValidation.models.IAPValidationResult;
import com.jaldelix.IAPValidation.server.ReceiptValidationServer;
import com.jaldelix.IAPValidation.services.IAPValidationService.IAPStatus;
import com.lanvavio.Game.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class drNetworkIAPTest
{
    /**
     * Values the assertions compare getError() (RESULT_*) and getLastIAPResult() (RVS_*) against.
     */
    private static final int RESULT_Ok = 0, RESULT_Cancelled = 1, RESULT_Failed = 2;
    private static final int RVS_InProgress = 1, RVS_Valid = 2, RVS_Error = 4;
    private static final String GOLD = "com.garlator.nascarheat.gold_1";
    private static final String CASH = "com.garlator.nascarheat.cash_1";

    private MainWindow m_window;
    private PlayStore m_store;
    /**
     * JUnit builds a new test object for each test method, so every test starts with an unopened
     * drNetworkIAP.
     */
    private final drNetworkIAP m_iap = new drNetworkIAP();

    /** A launched game whose catalogue has gold for $1.50 and cash for 2.25 euros. */
    @Before
    public void launch()
    {
        m_window = Robolectric.buildActivity(MainWindow.class).setup().get();
        m_store = PlayStore.getInstance(m_window);
        // Amounts are in micros: 1500000 / 1,000,000 = 1.50.
        m_store.putProduct(GOLD, SkuType.INAPP, "$1.50", 1500000, "USD");
        // The formatted price uses a comma and a symbol, while the micro amount 2250000 means
        // 2.25; the first test expects both forms to come back separately.
        m_store.putProduct(CASH, SkuType.INAPP, "2,25 €", 2250000, "EUR");
        // Set before open() in every test.
        m_iap.setActivity(m_window);
    }

    /**
     * Idles the main looper once so posted answers run, then polls up to 500 times at 10 ms (about
     * 5 s) while busy. It idles again after each sleep, since work on other threads may post
     * further answers; it fails if the object is still busy.
     */
    private void settle() throws InterruptedException
    {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 500 && m_iap.isBusy(); i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(m_iap.isBusy());
    }

    private void open() throws InterruptedException
    {
        m_iap.open();
        // PlayStore.connect posts onBillingSetupFinished instead of calling it, so the object must
        // still be busy until the looper is idled.
        assertTrue(m_iap.isBusy());
        settle();
    }

    @Test
    public void openReadsTheCatalogueAndTheOwnedPurchases() throws Exception
    {
        String token = m_store.putPurchase(GOLD);
        open();
        m_iap.getPurchases();
        // This expects getPurchases to finish without any settle().
        assertFalse(m_iap.isBusy());
        assertArrayEquals(new String[] { GOLD }, m_iap.getPurchaseList());
        assertEquals(token, m_iap.getCompletedPurchaseList()[0].getPurchaseToken());

        // PlayStore.getDetails skips SKUs missing from the catalogue, yet the lists are expected
        // to keep request order, with an empty price, 0 and "" for the unknown second SKU.
        m_iap.getProducts(new String[] { CASH, "com.garlator.nascarheat.none" });
        assertFalse(m_iap.isBusy());
        assertArrayEquals(new String[] { "2,25", "" }, m_iap.getPriceList());
        assertEquals(2.25f, m_iap.getPriceAsFloat(0), 0);
        assertEquals("EUR", m_iap.getCurrency(0));
        assertEquals(0f, m_iap.getPriceAsFloat(1), 0);
        assertEquals("", m_iap.getCurrency(1));
    }

    @Test
    public void purchaseIsCancelledUnlessItCompletesAndValidatesOnlyWhenVerified() throws Exception
    {
        open();
        // No completeNextFlow() was called, so PlayStore.completeFlow returns null, BillingClient
        // answers USER_CANCELED, and nothing is owned.
        m_iap.purchase(GOLD);
        settle();
        assertEquals(RESULT_Cancelled, m_iap.getError());
        assertEquals(RVS_Error, m_iap.getLastIAPResult());
        assertEquals(0, m_iap.getPurchaseList().length);

        // The token returned here is the one the next completed flow's purchase will carry, so the
        // test can match it against the reference ID.
        String token = m_store.completeNextFlow();
        m_iap.purchase(GOLD);
        settle();
        assertEquals(RESULT_Ok, m_iap.getError());
        assertArrayEquals(new String[] { GOLD }, m_iap.getPurchaseList());
        assertEquals(token, m_iap.getCompletedPurchaseList()[0].getPurchaseToken());
        assertEquals(token, m_iap.getReferenceID());
        // Verification has not passed for this token, so validation is expected to stay in
        // progress rather than valid.
        assertEquals(RVS_InProgress, m_iap.getLastIAPResult());

        // Marks the next flow's token as passing Adjust verification before the cash purchase is
        // made.
        AdjustPurchase.pass(m_store.completeNextFlow());
        m_iap.purchase(CASH);
        settle();
        AppEventsLogger facebook = AppEventsLogger.newLogger(m_window);
        // Logging may arrive after settle(), so this polls for up to about 5 s; 2250000 micros is
        // expected as "2.25 EUR".
        for (int i = 0; i < 500 && facebook.getLoggedPurchases().isEmpty(); i++) Thread.sleep(10);
        assertEquals(Collections.singletonList("2.25 EUR"), facebook.getLoggedPurchases());
        assertEquals(RVS_Valid, m_iap.getLastIAPResult());
        assertEquals(1, FirebaseAnalytics.getInstance(m_window).getEvents("ReceiptValid_Android").size());
    }

    @Test
    public void consumeRemovesTheOwnedPurchase() throws Exception
    {
        m_store.putPurchase(GOLD);
        open();
        m_iap.consume(GOLD);
        settle();
        assertEquals(RESULT_Ok, m_iap.getError());
        assertEquals(0, m_iap.getPurchaseList().length);
        assertEquals(0, m_iap.getCompletedPurchaseList().length);

        // GOLD is no longer owned, so the second consume is expected to fail at once, without
        // settle().
        m_iap.consume(GOLD);
        assertFalse(m_iap.isBusy());
        assertEquals(RESULT_Failed, m_iap.getError());
    }

    @Test
    public void aDroppedConnectionIsMadeAgainAfterTheBackoff() throws Exception
    {
        open();
        // disconnect() only posts onBillingServiceDisconnected; the idle on the next line delivers
        // it before the purchase is tried.
        m_store.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        m_iap.purchase(GOLD);
        assertFalse(m_iap.isBusy());
        assertEquals(RESULT_Failed, m_iap.getError());

        // This advances the main looper clock by one second, which runs tasks posted with a delay
        // up to then. The test relies on that to have reconnected; the purchase then reaches the
        // store and cancels, since no flow was set to complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        m_iap.purchase(GOLD);
        settle();
        assertEquals(RESULT_Cancelled, m_iap.getError());
    }

    @Test
    public void validationServerLogsInValidatesAndAnswersUnlocksAndSubscription() throws Exception
    {
        ReceiptValidationServer server = ReceiptValidationServer.start();
        Config.s_iapValidationURL = server.getUrl();
        server.putUser("100", "ann@example.com");
        String token = m_store.putPurchase(GOLD);
        open();

        // drNetworkIAP.login(firebaseID, userName) hands userName on as the service's facebookID.
        m_iap.login("Ann", "200");
        assertEquals("", m_iap.getSessionToken());
        assertEquals(401, m_iap.getLastResponseCode());
        assertEquals(RESULT_Failed, m_iap.getError());
        m_iap.login("Ann", "100");
        assertNotEquals("", m_iap.getSessionToken());
        assertEquals(200, m_iap.getLastResponseCode());
        assertEquals(RESULT_Ok, m_iap.getError());

        // The token has not been marked valid yet, so the receipt is expected to come back
        // IAP_INVALID.
        m_iap.validatePurchase(m_iap.getCompletedPurchaseList()[0]);
        settle();
        assertEquals(RVS_Error, m_iap.getLastIAPResult());
        assertEquals(IAPStatus.IAP_INVALID.ordinal(), m_iap.getLastValidationResult().getReceiptStatus());

        // A status of 1 is expected before any subscription is put for the user.
        assertEquals(1, m_iap.getSubscriptionStatus());
        server.putSubscription("100", "gold", 1000, 2000, 3);
        server.putUnlocks("100", "{\"cash\":500,\"gold\":20,\"liveries\":[\"blue\"],\"hasSubscription\":true}");
        server.markValid(token);
        m_iap.validatePurchase(m_iap.getCompletedPurchaseList()[0]);
        settle();
        assertEquals(RVS_Valid, m_iap.getLastIAPResult());
        IAPValidationResult result = m_iap.getLastValidationResult();
        assertEquals(GOLD, result.getSKUName());
        assertEquals(IAPStatus.IAP_VALID.ordinal(), result.getReceiptStatus());
        assertEquals(3, result.getSubscriptionDetails().Status());
        assertEquals(3, m_iap.getSubscriptionStatus());
        IAPUnlocks unlocks = m_iap.getUnlocks();
        assertEquals(500, unlocks.getCash());
        assertEquals(20, unlocks.getGold());
        assertEquals(Arrays.asList("blue"), Arrays.asList(unlocks.getLiveries()));
        assertTrue(unlocks.HasSubscription);

        // With the server stopped, both validation and a fresh login are expected to fail.
        server.stop();
        m_iap.validatePurchase(m_iap.getCompletedPurchaseList()[0]);
        settle();
        assertEquals(RVS_Error, m_iap.getLastIAPResult());
        assertEquals(RESULT_Failed, m_iap.getError());
        m_iap.login("Ann", "100");
        assertEquals(RESULT_Failed, m_iap.getError());
    }
}
