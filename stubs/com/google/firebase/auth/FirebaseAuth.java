/*
 * Stand-in for Firebase's auth client (see com.google.firebase.FirebaseApp for why): anonymous
 * sign-in only, as the game uses. Auth state listeners are called back on the main looper once
 * when added and again whenever the signed-in user changes, as the real ones are.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth
{
    public interface AuthStateListener
    {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth s_instance;
    private final FirebaseApp m_app;
    private final List<AuthStateListener> m_listeners = new ArrayList<>();
    /**
     * The user is held in memory only, so a new FirebaseApp starts signed out, while the library
     * keeps the user across restarts.
     */
    private FirebaseUser m_user;

    private FirebaseAuth(FirebaseApp app)
    {
        m_app = app;
    }

    public static synchronized FirebaseAuth getInstance()
    {
        FirebaseApp app = FirebaseApp.getInstance();
        if (s_instance == null || s_instance.m_app != app)
        {
            s_instance = new FirebaseAuth(app);
        }
        return s_instance;
    }

    public FirebaseUser getCurrentUser()
    {
        return m_user;
    }

    /** Signs in as a new anonymous user, or stays with the one already signed in. */
    public Task<AuthResult> signInAnonymously()
    {
        if (m_user == null)
        {
            setUser(new FirebaseUser(UUID.randomUUID().toString().replace("-", "")));
        }
        return Tasks.forResult(new AuthResult() {});
    }

    public void signOut()
    {
        if (m_user != null)
        {
            setUser(null);
        }
    }

    public void addAuthStateListener(AuthStateListener listener)
    {
        m_listeners.add(listener);
        callBack(listener);
    }

    private void setUser(FirebaseUser user)
    {
        m_user = user;
        for (AuthStateListener l : m_listeners)
        {
            callBack(l);
        }
    }

    private void callBack(final AuthStateListener listener)
    {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }
}
