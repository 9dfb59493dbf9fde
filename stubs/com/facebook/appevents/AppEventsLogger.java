/*
 * Stand-in for the Facebook SDK's app events logger (see com.facebook.FacebookGraph for why).
 * activateApp starts the SDK for the Application. Purchases are recorded in memory, one record
 * for each Application, where a test's own call reads them (the real logger sends them to
 * Facebook's servers).
 */
package com.facebook.appevents;

import android.content.Context;

import com.facebook.FacebookGraph;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger
{
    private static AppEventsLogger s_instance;
    private final Context m_app;
    private final List<String> m_purchases = new ArrayList<>();

    private AppEventsLogger(Context app)
    {
        m_app = app;
    }

    public static void activateApp(Context context)
    {
        FacebookGraph.getInstance(context);
    }

    /**
     * The SDK makes a new logger on each call; this stub shares one per Application.
     */
    public static synchronized AppEventsLogger newLogger(Context context)
    {
        Context app = context.getApplicationContext();
        if (s_instance == null || s_instance.m_app != app)
        {
            s_instance = new AppEventsLogger(app);
        }
        return s_instance;
    }

    public synchronized void logPurchase(BigDecimal purchaseAmount, Currency currency)
    {
        m_purchases.add(purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
    }

    /** Each purchase logged, oldest first, as "<amount> <currency code>" (e.g. "0.99 USD"). */
    public synchronized List<String> getLoggedPurchases()
    {
        return new ArrayList<>(m_purchases);
    }
}
