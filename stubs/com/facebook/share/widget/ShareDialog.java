/*
 * Stand-in for the Facebook SDK's share dialog (see com.facebook.FacebookGraph for why): show
 * starts Facebook's share screen for a result, with the link, image and title as "link", "image"
 * and "title" extras; the answer comes back through com.facebook.CallbackManager.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog
{
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    private static final int REQUEST_SHARE = 0xface + 1;
    private final Activity m_activity;

    public ShareDialog(Activity activity)
    {
        m_activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback)
    {
        callbackManager.registerCallback(REQUEST_SHARE, callback, data -> new Sharer.Result(data.getStringExtra("post_id")));
    }

    public void show(ShareLinkContent content)
    {
        Intent i = new Intent(ACTION_SHARE)
                .putExtra("link", String.valueOf(content.getContentUrl()))
                .putExtra("image", String.valueOf(content.getImageUrl()))
                .putExtra("title", content.getContentTitle());
        m_activity.startActivityForResult(i, REQUEST_SHARE);
    }
}
