/*
 * Stand-in for the Facebook SDK's callback manager (see com.facebook.FacebookGraph for why).
 * Login and the dialogs start an activity (Facebook's screen) for a result; the host activity
 * hands the result on to onActivityResult, which answers the callback registered for its request
 * code. The user's answer: RESULT_CANCELED cancels; RESULT_OK with an "error" extra fails with
 * that message; any other RESULT_OK grants, with what the answer's extras say.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager
{
    public static class Factory
    {
        public static CallbackManager create()
        {
            return new CallbackManager();
        }
    }

    /** Makes the result of a granted answer; throws a FacebookException when it cannot. */
    public interface Answer<RESULT>
    {
        RESULT granted(Intent data);
    }

    private final Map<Integer, Registration<?>> m_registrations = new HashMap<>();

    private CallbackManager()
    {
    }

    /** Replaces the callback that was registered for the request code. */
    public <RESULT> void registerCallback(int requestCode, FacebookCallback<RESULT> callback, Answer<RESULT> answer)
    {
        m_registrations.put(requestCode, new Registration<>(callback, answer));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Registration<?> r = m_registrations.get(requestCode);
        if (r == null)
        {
            return false;
        }
        r.deliver(resultCode, data == null ? new Intent() : data);
        return true;
    }

    private static class Registration<RESULT>
    {
        private final FacebookCallback<RESULT> m_callback;
        private final Answer<RESULT> m_answer;

        Registration(FacebookCallback<RESULT> callback, Answer<RESULT> answer)
        {
            m_callback = callback;
            m_answer = answer;
        }

        void deliver(int resultCode, Intent data)
        {
            if (resultCode != Activity.RESULT_OK)
            {
                m_callback.onCancel();
                return;
            }
            RESULT result;
            try
            {
                if (data.hasExtra("error")) throw new FacebookException(data.getStringExtra("error"));
                result = m_answer.granted(data);
            }
            catch (FacebookException e)
            {
                m_callback.onError(e);
                return;
            }
            m_callback.onSuccess(result);
        }
    }
}
