/*
 * Stand-in for the Facebook SDK's Graph error (see com.facebook.FacebookGraph for why).
 */
package com.facebook;

public class FacebookRequestError
{
    private final int m_code;
    private final String m_type;
    private final String m_message;

    FacebookRequestError(int code, String type, String message)
    {
        m_code = code;
        m_type = type;
        m_message = message;
    }

    public String getErrorMessage()
    {
        return m_message;
    }

    @Override
    public String toString()
    {
        // Always reports status 400; the real error gives the response's own status.
        return "{HttpStatus: 400, errorCode: " + m_code + ", errorType: " + m_type + ", errorMessage: " + m_message + "}";
    }
}
