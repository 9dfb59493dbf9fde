/*
 * Stand-in for the Facebook SDK's Graph request methods (see com.facebook.FacebookGraph for why).
 */
package com.facebook;

public enum HttpMethod
{
    GET,
    POST,
    DELETE
}
