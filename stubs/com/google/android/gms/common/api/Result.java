/*
 * Stand-in for Play Games services (a sign-in service; its library is not served here): what every
 * answer of the service carries.
 */
package com.google.android.gms.common.api;

public interface Result
{
    Status getStatus();
}
