/*
 * Stand-in for Firebase's database error (see FirebaseDatabase). The stand-in keeps no access
 * rules, so it cancels no read and makes none of these.
 */
package com.google.firebase.database;

public class DatabaseError
{
    private DatabaseError()
    {
    }
}
