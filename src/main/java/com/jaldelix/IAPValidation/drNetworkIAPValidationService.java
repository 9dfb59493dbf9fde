/*
 * Sends purchase validation, login and account lookups as JSON over HTTP to the server rooted at
 * Config.s_iapValidationURL. Every request goes through call, which adds the held session token as
 * a bearer header, records the status code and turns any non-200 status into an IOException. login
 * answers the server's token but does not keep it; requests carry only what setSessionToken last
 * stored. validatePurchase keeps its parsed answer for getLastIAPValidationResult. The two GET
 * lookups catch every failure and answer null instead of throwing.
 */
package com.jaldelix.IAPValidation;

import com.android.billingclient.api.Purchase;
import com.jaldelix.IAPValidation.models.IAPSubscriptionDetails;
import com.jaldelix.IAPValidation.models.IAPUnlocks;
import com.jaldelix.IAPValidation.models.IAPValidationResult;
import com.jaldelix.IAPValidation.services.IAPValidationService;
import com.lanvavio.Game.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** IAP validation against the game's receipt-validation server (Config.s_iapValidationURL), in JSON over HTTP. **/
public class drNetworkIAPValidationService implements IAPValidationService
{
    private String m_sessionToken = "";
    /**
     * Null until a validation answer has been parsed, and replaced even when the receipt turns out
     * invalid.
     */
    private IAPValidationResult m_lastResult;
    /**
     * Reset to 0 at the start of each call, so 0 afterwards means no status line was read.
     */
    private int m_lastResponseCode;

    @Override
    public String validatePurchase(Purchase purchase) throws Exception
    {
        // Only the first SKU is sent; a purchase with an empty SKU list throws here before any
        // request is made.
        JSONObject body = new JSONObject().put("sku", purchase.getSkus().get(0))
                .put("purchaseToken", purchase.getPurchaseToken()).put("orderId", purchase.getOrderId());
        String answer = call("POST", "validate", body);
        JSONObject result = new JSONObject(answer);
        // getBoolean throws JSONException when "valid" is missing or not a boolean, and
        // m_lastResult then keeps its earlier value.
        IAPStatus status = result.getBoolean("valid") ? IAPStatus.IAP_VALID : IAPStatus.IAP_INVALID;
        m_lastResult = new IAPValidationResult(result.getString("sku"), status.ordinal(),
                subscription(result.optJSONObject("subscription")));
        // The result is stored first, so an invalid receipt still updates
        // getLastIAPValidationResult while the caller receives an exception instead of the answer.
        if (status == IAPStatus.IAP_INVALID) throw new IOException("validate: the receipt is invalid");
        return answer;
    }

    @Override
    public void setSessionToken(String sessionToken)
    {
        m_sessionToken = sessionToken;
    }

    @Override
    public IAPValidationResult getLastIAPValidationResult()
    {
        return m_lastResult;
    }

    /** The user's subscription, or null when there is none or the server can't be asked. **/
    @Override
    public IAPSubscriptionDetails getUserSubscriptionDetails()
    {
        try
        {
            // The whole answer is read as the subscription object, so tier and the other fields
            // sit at its top level; missing strings read as "" and status as 0.
            return subscription(new JSONObject(call("GET", "subscription", null)));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /** The user's unlocks, or null when the server can't be asked. **/
    @Override
    public IAPUnlocks getUserUnlocks()
    {
        try
        {
            JSONObject json = new JSONObject(call("GET", "unlocks", null));
            // Missing fields take the opt defaults: cash and gold 0, all four multipliers 1, and
            // empty arrays for liveries and items. For example, {"cash":50} gives 50 cash, 0 gold
            // and multipliers of 1.
            IAPUnlocks unlocks = new IAPUnlocks(json.optInt("cash"), json.optInt("gold"),
                    (float) json.optDouble("fuelMultiplier", 1), (float) json.optDouble("cashMultiplier", 1),
                    json.optInt("timerMultiplier", 1), json.optInt("podiumMultiplier", 1),
                    strings(json.optJSONArray("liveries")), strings(json.optJSONArray("items")));
            unlocks.HasSubscription = json.optBoolean("hasSubscription");
            return unlocks;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Override
    public int getLastCallResponseCode()
    {
        return m_lastResponseCode;
    }

    @Override
    public String login(String facebookID, String displayName) throws Exception, JSONException
    {
        JSONObject body = new JSONObject().put("facebookID", facebookID).put("displayName", displayName);
        // JSONException is thrown when the answer lacks sessionToken.
        return new JSONObject(call("POST", "login", body)).getString("sessionToken");
    }

    @Override
    public String getFirebrandID(String email) throws Exception
    {
        String answer = call("GET", "firebrand?email=" + URLEncoder.encode(email, "UTF-8"), null);
        return new JSONObject(answer).getString("firebrandID");
    }

    @Override
    public void updateFirebrandID(String facebookID, String firebrandID) throws Exception
    {
        // The answer body is discarded; only a non-200 status or an I/O failure reaches the
        // caller.
        call("POST", "firebrand", new JSONObject().put("facebookID", facebookID).put("firebrandID", firebrandID));
    }

    private static IAPSubscriptionDetails subscription(JSONObject json)
    {
        if (json == null) return null;
        return new IAPSubscriptionDetails(json.optString("tier"), json.optString("startMS"),
                json.optString("expirationMS"), json.optInt("status"));
    }

    private static String[] strings(JSONArray array)
    {
        // A null array becomes a zero-length array rather than null, so the IAPUnlocks fields
        // always receive an array.
        String[] strings = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < strings.length; i++) strings[i] = array.optString(i);
        return strings;
    }

    /** One call to the server, with the session token; answers the body of a 200 response. **/
    private String call(String method, String path, JSONObject body) throws IOException
    {
        m_lastResponseCode = 0;
        // The path is appended to the root as it stands, with no separator added, and a query
        // string travels inside it, as in getFirebrandID.
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.s_iapValidationURL + path).openConnection();
        try
        {
            connection.setRequestMethod(method);
            connection.setRequestProperty("Authorization", "Bearer " + m_sessionToken);
            // GET calls pass null and send no body or content type.
            if (body != null)
            {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream())
                {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // Reading the status sends the request; any body has already been written and its
            // stream closed.
            m_lastResponseCode = connection.getResponseCode();
            if (m_lastResponseCode != HttpURLConnection.HTTP_OK)
            {
                throw new IOException(method + " " + path + ": HTTP " + m_lastResponseCode);
            }
            try (InputStream in = connection.getInputStream())
            {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Bytes are collected until end of stream and decoded once at the end, so a UTF-8
                // character split across 4096-byte chunks still decodes correctly.
                for (int n; (n = in.read(buffer)) > 0; ) answer.write(buffer, 0, n);
                return answer.toString("UTF-8");
            }
        }
        finally
        {
            // Runs on success, on the non-200 throw and on stream errors alike.
            connection.disconnect();
        }
    }
}
