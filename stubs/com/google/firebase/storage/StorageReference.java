/* Stand-in for Firebase's storage reference (see FirebaseStorage): a file's address. */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.io.IOException;

public class StorageReference
{
    private final FirebaseStorage m_storage;
    private final String m_url;

    StorageReference(FirebaseStorage storage, String url)
    {
        m_storage = storage;
        m_url = url;
    }

    public StorageReference child(String path)
    {
        return new StorageReference(m_storage, m_url + "/" + path.replaceAll("^/+|/+$", ""));
    }

    /** Fails when there is no such file or when it is larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes)
    {
        byte[] file = m_storage.m_files.get(m_url);
        if (file == null)
        {
            // Firebase fails here with a StorageException, not a FileNotFoundException.
            return Tasks.forException(new FileNotFoundException("No file at " + m_url));
        }
        if (file.length > maxDownloadSizeBytes)
        {
            return Tasks.forException(new IOException("The file is larger than " + maxDownloadSizeBytes + " bytes"));
        }
        return Tasks.forResult(file.clone());
    }

    /** Stores the file, as an upload to the server would. */
    public void putBytes(byte[] bytes)
    {
        m_storage.m_files.put(m_url, bytes.clone());
    }
}
