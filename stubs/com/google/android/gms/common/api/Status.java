/*
 * Stand-in for Play Games services (a sign-in service; its library is not served here): whether a
 * call to the service succeeded.
 */
package com.google.android.gms.common.api;

public final class Status
{
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int m_statusCode;

    public Status(int statusCode)
    {
        m_statusCode = statusCode;
    }

    /**
     * Only code 0 counts as success here, while the library's isSuccess accepts any code of 0 or
     * less.
     */
    public boolean isSuccess()
    {
        return m_statusCode == SUCCESS;
    }

    @Override
    public String toString()
    {
        return "Status{statusCode=" + m_statusCode + "}";
    }
}
