/*
 * Stand-in for Firebase's storage client (see com.google.firebase.FirebaseApp for why): files in
 * memory, by their gs:// address. The game only downloads; with no server here, files are put by
 * a test's own call (StorageReference.putBytes).
 */
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage
{
    private static FirebaseStorage s_instance;
    private final FirebaseApp m_app;
    final Map<String, byte[]> m_files = new HashMap<>();

    private FirebaseStorage(FirebaseApp app)
    {
        m_app = app;
    }

    public static synchronized FirebaseStorage getInstance()
    {
        FirebaseApp app = FirebaseApp.getInstance();
        if (s_instance == null || s_instance.m_app != app)
        {
            s_instance = new FirebaseStorage(app);
        }
        return s_instance;
    }

    public StorageReference getReferenceFromUrl(String url)
    {
        if (!url.startsWith("gs://"))
        {
            throw new IllegalArgumentException("Not a gs:// address: " + url);
        }
        return new StorageReference(this, url.replaceAll("/+$", ""));
    }
}
