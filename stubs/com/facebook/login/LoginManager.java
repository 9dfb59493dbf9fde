/*
 * Stand-in for the Facebook SDK's login (see com.facebook.FacebookGraph for why). A login starts
 * Facebook's login screen for a result (see com.facebook.CallbackManager); a granted answer names
 * the user in a "user_id" extra (none: the user of the current token) and may list the
 * permissions the user declined in a "denied" extra. The other requested permissions are granted,
 * added to those the user's current token has, and the new token becomes the current one.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LoginManager
{
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static final int REQUEST_LOGIN = 0xface;
    private static LoginManager s_instance;
    private ArrayList<String> m_requested = new ArrayList<>();

    public static synchronized LoginManager getInstance()
    {
        if (s_instance == null)
        {
            s_instance = new LoginManager();
        }
        return s_instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
    {
        callbackManager.registerCallback(REQUEST_LOGIN, callback, this::granted);
    }

    /**
     * The SDK throws a FacebookException when a publish permission is asked for here, or a read
     * permission in logInWithPublishPermissions; this stub checks neither.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
    {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions)
    {
        logIn(activity, permissions);
    }

    public void logOut()
    {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Activity activity, Collection<String> permissions)
    {
        m_requested = new ArrayList<>(permissions);
        activity.startActivityForResult(new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", m_requested), REQUEST_LOGIN);
    }

    private LoginResult granted(Intent data)
    {
        AccessToken current = AccessToken.getCurrentAccessToken();
        String user = data.hasExtra("user_id") ? data.getStringExtra("user_id") : (current == null ? null : current.getUserId());
        if (user == null)
        {
            throw new FacebookException("No user logged in");
        }
        List<String> denied = data.hasExtra("denied") ? data.getStringArrayListExtra("denied") : new ArrayList<String>();
        Set<String> granted = new HashSet<>(m_requested);
        granted.removeAll(denied);
        Set<String> permissions = new HashSet<>(granted);
        if (current != null && current.getUserId().equals(user))
        {
            permissions.addAll(current.getPermissions());
            permissions.removeAll(denied);
        }
        AccessToken token = new AccessToken(user, permissions);
        AccessToken.setCurrentAccessToken(token);
        return new LoginResult(token, granted, new HashSet<>(denied));
    }
}
