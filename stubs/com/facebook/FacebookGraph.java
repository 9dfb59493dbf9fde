/*
 * Stand-in for Facebook's servers and for what the Facebook SDK keeps on the device (the access
 * token and the profile). The SDK is served, but each of its calls needs Facebook's servers or
 * app, which can't be had here. The graph (users with their profile and picture URL, friends, app
 * requests, scores) is data that a test's own call puts; Graph requests read and change it and
 * answer errors as the real Graph does for a missing token or object. Everything is in memory, for
 * one Application: a new Application (under Robolectric, each test) starts with an empty graph
 * and no token.
 */
package com.facebook;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookGraph
{
    private static FacebookGraph s_graph;
    private final Context m_app;
    private final Map<String, JSONObject> m_users = new HashMap<>();
    private final Map<String, Set<String>> m_friends = new HashMap<>();
    private final Map<String, JSONObject> m_requests = new LinkedHashMap<>();
    private final Map<String, Integer> m_scores = new HashMap<>();
    private int m_lastRequestId = 0;
    AccessToken m_token;
    Profile m_profile;

    private FacebookGraph(Context app)
    {
        m_app = app;
    }

    public static synchronized FacebookGraph getInstance(Context context)
    {
        Context app = context.getApplicationContext();
        if (s_graph == null || s_graph.m_app != app)
        {
            s_graph = new FacebookGraph(app);
        }
        return s_graph;
    }

    /** The graph of the app that AppEventsLogger.activateApp started the SDK for. */
    static synchronized FacebookGraph current()
    {
        if (s_graph == null)
        {
            throw new FacebookException("The SDK has not been initialized");
        }
        return s_graph;
    }

    /** A user; without a picture URL the user's object has no picture. */
    public synchronized void putUser(String id, String firstName, String lastName, String pictureUrl)
    {
        try
        {
            JSONObject user = new JSONObject().put("id", id).put("name", firstName + " " + lastName)
                    .put("first_name", firstName).put("last_name", lastName);
            if (pictureUrl != null)
            {
                user.put("picture", new JSONObject().put("data", new JSONObject().put("url", pictureUrl)));
            }
            m_users.put(id, user);
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized void putFriends(String id, String... friendIds)
    {
        for (String f : friendIds)
        {
            friendsOf(id).add(f);
            friendsOf(f).add(id);
        }
    }

    public synchronized void putScore(String id, int score)
    {
        m_scores.put(id, score);
    }

    /** A request from one user to others; returns its id. */
    public synchronized String sendAppRequest(String fromId, List<String> toIds, String message, String data)
    {
        String id = Integer.toString(++m_lastRequestId);
        try
        {
            m_requests.put(id, new JSONObject().put("id", id).put("from", ref(fromId)).put("message", message)
                    .put("data", data).put("to", new JSONArray(toIds)));
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
        return id;
    }

    synchronized Profile profileOf(String id)
    {
        JSONObject u = m_users.get(id);
        return u == null ? null : new Profile(id, u.optString("first_name"), u.optString("last_name"), u.optString("name"));
    }

    synchronized GraphResponse request(AccessToken token, String path, Bundle params, HttpMethod method)
    {
        // Any non-null token is taken as proof of its user id, with no expiry or validity check,
        // unlike the real Graph, which rejects a bad token.
        if (token == null)
        {
            return error(104, "OAuthException", "An access token is required to request this resource.");
        }
        String me = token.getUserId();
        String[] parts = path.split("/");
        String id = parts[0].equals("me") ? me : parts[0];
        String edge = parts.length > 1 ? parts[1] : "";
        try
        {
            JSONArray data = new JSONArray();
            // Each friend comes back as the whole stored object, with first and last name and
            // picture, whatever fields were asked for. The real Graph returns id and name unless
            // the fields parameter asks for more.
            if (method == HttpMethod.GET && id.equals(me) && edge.equals("friends"))
            {
                for (String f : friendsOf(me))
                {
                    if (m_users.containsKey(f)) data.put(m_users.get(f));
                }
                return new GraphResponse(new JSONObject().put("data", data), null);
            }
            if (method == HttpMethod.GET && id.equals(me) && edge.equals("apprequests"))
            {
                for (JSONObject r : m_requests.values())
                {
                    if (toList(r).contains(me)) data.put(r);
                }
                return new GraphResponse(new JSONObject().put("data", data), null);
            }
            if (method == HttpMethod.DELETE && edge.isEmpty() && m_requests.containsKey(id) && toList(m_requests.get(id)).contains(me))
            {
                List<String> to = toList(m_requests.get(id));
                to.remove(me);
                if (to.isEmpty()) m_requests.remove(id);
                else m_requests.get(id).put("to", new JSONArray(to));
                return new GraphResponse(new JSONObject().put("success", true), null);
            }
            if (method == HttpMethod.POST && id.equals(me) && edge.equals("scores"))
            {
                if (!token.getPermissions().contains("publish_actions"))
                {
                    return error(200, "OAuthException", "(#200) Requires extended permission: publish_actions");
                }
                m_scores.put(me, Integer.parseInt(params.getString("score")));
                return new GraphResponse(new JSONObject().put("success", true), null);
            }
            if (method == HttpMethod.GET && id.equals("app") && edge.equals("scores"))
            {
                List<String> players = new ArrayList<>(friendsOf(me));
                players.add(me);
                players.retainAll(m_scores.keySet());
                Collections.sort(players, (a, b) -> m_scores.get(b) - m_scores.get(a));
                for (String p : players)
                {
                    data.put(new JSONObject().put("user", ref(p)).put("score", (int) m_scores.get(p)));
                }
                return new GraphResponse(new JSONObject().put("data", data), null);
            }
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
        return error(100, "GraphMethodException", "Unsupported " + method.name().toLowerCase() + " request. Object with ID '"
                + id + "' does not exist, cannot be loaded due to missing permissions, or does not support this operation");
    }

    private Set<String> friendsOf(String id)
    {
        if (!m_friends.containsKey(id)) m_friends.put(id, new HashSet<String>());
        return m_friends.get(id);
    }

    private JSONObject ref(String id) throws JSONException
    {
        JSONObject u = m_users.get(id);
        return new JSONObject().put("id", id).put("name", u == null ? "" : u.getString("name"));
    }

    private static List<String> toList(JSONObject request) throws JSONException
    {
        JSONArray to = request.getJSONArray("to");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < to.length(); i++) ids.add(to.getString(i));
        return ids;
    }

    private static GraphResponse error(int code, String type, String message)
    {
        return new GraphResponse(null, new FacebookRequestError(code, type, message));
    }
}
