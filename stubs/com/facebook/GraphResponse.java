/*
 * Stand-in for the Facebook SDK's Graph response (see com.facebook.FacebookGraph for why): the
 * JSON answer, or the error.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse
{
    private final JSONObject m_json;
    private final FacebookRequestError m_error;

    GraphResponse(JSONObject json, FacebookRequestError error)
    {
        m_json = json;
        m_error = error;
    }

    public FacebookRequestError getError()
    {
        return m_error;
    }

    public JSONObject getJSONObject()
    {
        return m_json;
    }

    @Override
    public String toString()
    {
        return "{Response: error: " + m_error + ", json: " + m_json + "}";
    }
}
