/*
 * Declares an empty public class with no fields or methods.
 */
package com.garlator.nascarheat;

public class UserUnlock {
}
