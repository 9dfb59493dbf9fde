/* Stand-in for Firebase's sign-in result (see FirebaseAuth); the game reads nothing from it. */
package com.google.firebase.auth;

public interface AuthResult
{
}
