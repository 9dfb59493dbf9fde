/* Stand-in for Firebase's server values (see FirebaseDatabase, which replaces TIMESTAMP on storing it). */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue
{
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
