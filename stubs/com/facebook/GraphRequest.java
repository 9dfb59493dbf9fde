/*
 * Stand-in for the Facebook SDK's Graph request (see com.facebook.FacebookGraph for why): the
 * request is answered by the graph in memory, and its callback runs on the main looper.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest
{
    public interface Callback
    {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken m_token;
    private final String m_path;
    private final Bundle m_params;
    private final HttpMethod m_method;
    private final Callback m_callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
    {
        m_token = accessToken;
        m_path = graphPath;
        m_params = parameters == null ? new Bundle() : parameters;
        m_method = httpMethod == null ? HttpMethod.GET : httpMethod;
        m_callback = callback;
    }

    /**
     * Returns nothing here; the SDK's returns the GraphRequestAsyncTask it started.
     */
    public void executeAsync()
    {
        final FacebookGraph graph = FacebookGraph.current();
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = graph.request(m_token, m_path, m_params, m_method);
            if (m_callback != null) m_callback.onCompleted(response);
        });
    }
}
