/*
 * Stand-in for the Facebook SDK's app request dialog (see com.facebook.FacebookGraph for why):
 * show starts Facebook's request screen for a result, with the content as "message", "data", "to"
 * (the recipients, a list) and "filters" (the filter's name) extras. A granted answer sends the
 * request from the current token's user to the content's recipients or, without them, to the
 * friends the user picked (the answer's "to" list extra), and the recipients see it in the graph.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookGraph;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog
{
    public static final String ACTION_REQUEST = "com.facebook.APP_REQUEST";
    private static final int REQUEST_APP_REQUEST = 0xface + 2;
    private final Activity m_activity;
    private GameRequestContent m_content;

    public GameRequestDialog(Activity activity)
    {
        m_activity = activity;
    }

    /**
     * Lacks the SDK's getRequestId and getRequestRecipients.
     */
    public static final class Result
    {
        private final String m_requestId;
        private final List<String> m_recipients;

        Result(String requestId, List<String> recipients)
        {
            m_requestId = requestId;
            m_recipients = recipients;
        }

        @Override
        public String toString()
        {
            return "{GameRequestDialog.Result id:" + m_requestId + " to:" + m_recipients + "}";
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback)
    {
        callbackManager.registerCallback(REQUEST_APP_REQUEST, callback, this::granted);
    }

    /**
     * The SDK's dialog throws when the message is null or when both recipients and filters are
     * set; this stub checks neither.
     */
    public void show(GameRequestContent content)
    {
        m_content = content;
        Intent i = new Intent(ACTION_REQUEST).putExtra("message", content.getMessage()).putExtra("data", content.getData());
        if (content.getRecipients() != null) i.putStringArrayListExtra("to", new ArrayList<>(content.getRecipients()));
        if (content.getFilters() != null) i.putExtra("filters", content.getFilters().name());
        m_activity.startActivityForResult(i, REQUEST_APP_REQUEST);
    }

    private Result granted(Intent data)
    {
        AccessToken token = AccessToken.getCurrentAccessToken();
        List<String> to = m_content.getRecipients() != null ? m_content.getRecipients() : data.getStringArrayListExtra("to");
        if (token == null || to == null || to.isEmpty())
        {
            throw new FacebookException(token == null ? "No user logged in" : "No recipients chosen");
        }
        String id = FacebookGraph.getInstance(m_activity).sendAppRequest(token.getUserId(), to, m_content.getMessage(), m_content.getData());
        return new Result(id, to);
    }
}
