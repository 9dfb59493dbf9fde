/*
 * Stand-in for the game's receipt-validation server, which drNetworkIAPValidationService calls and
 * which can't be had here. A plain HTTP server on this machine (127.0.0.1, a free port; point
 * Config.s_iapValidationURL at getUrl()), speaking JSON:
 *   POST /login {facebookID, displayName}         -> {sessionToken}; 401 for an unknown user
 *   POST /validate {sku, purchaseToken, orderId}  -> {sku, valid, subscription?}
 *   GET  /unlocks                                 -> the user's unlocks ({} when none)
 *   GET  /subscription                            -> {tier, startMS, expirationMS, status}; 404 when none
 *   GET  /firebrand?email=                        -> {firebrandID}; 404 when none
 *   POST /firebrand {facebookID, firebrandID}     -> {}
 * Calls for the user (validate, unlocks, subscription) need "Authorization: Bearer <sessionToken>".
 * It keeps in memory the users, unlocks and subscriptions that a test's own call puts, and answers
 * a receipt invalid unless a test's own call marks its purchase token valid.
 */
package com.jaldelix.IAPValidation.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptValidationServer
{
    private final HttpServer m_server;
    private final Map<String, JSONObject> m_users = new HashMap<>();
    private final Map<String, String> m_sessions = new HashMap<>();
    private final Set<String> m_validTokens = new HashSet<>();

    private ReceiptValidationServer() throws IOException
    {
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_server.createContext("/", this::handle);
        m_server.start();
    }

    public static ReceiptValidationServer start() throws IOException
    {
        return new ReceiptValidationServer();
    }

    public void stop()
    {
        m_server.stop(0);
    }

    public String getUrl()
    {
        return "http://127.0.0.1:" + m_server.getAddress().getPort() + "/";
    }

    public synchronized void putUser(String facebookID, String email) throws JSONException
    {
        m_users.put(facebookID, new JSONObject().put("facebookID", facebookID).put("email", email)
                .put("unlocks", new JSONObject()));
    }

    /** The user's unlocks, as the JSON that GET /unlocks answers. */
    public synchronized void putUnlocks(String facebookID, String unlocks) throws JSONException
    {
        m_users.get(facebookID).put("unlocks", new JSONObject(unlocks));
    }

    public synchronized void putSubscription(String facebookID, String tier, long startMS, long expirationMS, int status) throws JSONException
    {
        m_users.get(facebookID).put("subscription", new JSONObject().put("tier", tier)
                .put("startMS", startMS).put("expirationMS", expirationMS).put("status", status));
    }

    public synchronized void markValid(String purchaseToken)
    {
        m_validTokens.add(purchaseToken);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        int status = 200;
        String answer;
        try
        {
            synchronized (this)
            {
                answer = answer(exchange);
            }
        }
        catch (HttpError e)
        {
            status = e.m_status;
            answer = new JSONObject().toString();
        }
        catch (JSONException e)
        {
            status = 400;
            answer = new JSONObject().toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    private String answer(HttpExchange exchange) throws IOException, JSONException
    {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        switch (route)
        {
            case "POST /login":
            {
                JSONObject body = body(exchange);
                JSONObject user = m_users.get(body.getString("facebookID"));
                if (user == null) throw new HttpError(401);
                user.put("displayName", body.optString("displayName"));
                String token = UUID.randomUUID().toString();
                m_sessions.put(token, user.getString("facebookID"));
                return new JSONObject().put("sessionToken", token).toString();
            }
            case "POST /validate":
            {
                JSONObject user = sessionUser(exchange);
                JSONObject body = body(exchange);
                return new JSONObject().put("sku", body.getString("sku"))
                        .put("valid", m_validTokens.contains(body.getString("purchaseToken")))
                        .putOpt("subscription", user.optJSONObject("subscription")).toString();
            }
            case "GET /unlocks":
                return sessionUser(exchange).getJSONObject("unlocks").toString();
            case "GET /subscription":
                return found(sessionUser(exchange).optJSONObject("subscription")).toString();
            case "GET /firebrand":
            {
                String query = exchange.getRequestURI().getRawQuery();
                String email = query != null && query.startsWith("email=") ? URLDecoder.decode(query.substring(6), "UTF-8") : "";
                for (JSONObject user : m_users.values())
                {
                    if (email.equals(user.getString("email")) && user.has("firebrandID"))
                    {
                        return new JSONObject().put("firebrandID", user.getString("firebrandID")).toString();
                    }
                }
                throw new HttpError(404);
            }
            case "POST /firebrand":
            {
                JSONObject body = body(exchange);
                found(m_users.get(body.getString("facebookID"))).put("firebrandID", body.getString("firebrandID"));
                return new JSONObject().toString();
            }
            default:
                throw new HttpError(404);
        }
    }

    private JSONObject sessionUser(HttpExchange exchange)
    {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String id = authorization == null ? null : m_sessions.get(authorization.replaceFirst("^Bearer ", ""));
        if (id == null) throw new HttpError(401);
        return m_users.get(id);
    }

    private static JSONObject found(JSONObject json)
    {
        if (json == null) throw new HttpError(404);
        return json;
    }

    private static JSONObject body(HttpExchange exchange) throws IOException, JSONException
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody())
        {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    private static class HttpError extends RuntimeException
    {
        final int m_status;

        HttpError(int status)
        {
            m_status = status;
        }
    }
}
