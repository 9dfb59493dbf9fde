/*
 * Downloads an image from a URL on a background AsyncTask, decodes it, forces it to ARGB_8888 at
 * the requested size and exposes its pixels as an int array. Callers start a download with
 * downloadImage, then poll isBusy until it returns false. Only that poll copies the task's pixels
 * into m_downloadedImage. After it, getDownloadedImage returns them, or null if the download
 * failed.
 */
package com.lanvavio.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class drNetworkImage
{
    static public drNetworkImage s_this;
    static private final boolean s_verbose = true;
    static public Activity m_activity;
    private boolean m_isBusy = false;
    private boolean m_busyOpening = false;
    private DownloadImageTask m_downloadTask = null;
    private int[] m_downloadedImage = null;

    static private boolean sm_waitingOnPublish;

    public static void setActivity(Activity activity)
    {
        m_activity = activity;
    }
    
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }
    
    public static void onCreate(Bundle savedInstanceState, Context context)
    {
        elLog("[drNetworkImage:onCreate] Called\n");
    }
    
    public static void onSaveInstanceState(Bundle outState)
    {
    }

    public void downloadImage(String url, int width, int height)
    {
        elLog("[drNetworkImage:downloadImage] Called\n");
        // Clearing the previous result first means getDownloadedImage returns null until this
        // download's result is collected.
        m_downloadedImage = null;
        m_isBusy = true;

        try
        {
	        // Download it
            URL imageUrl = new URL(url);
            // A new task is made per call, since an AsyncTask can be executed only once; a
            // malformed URL throws before this line and the catch clears the busy flag.
            m_downloadTask = new DownloadImageTask(width, height);
	        m_downloadTask.execute(imageUrl);            
        }
        catch(Exception e)
        {
            elLogError("Exception downloading url image! " + e.toString());
            m_isBusy = false;
        }
    }
    
    public boolean isBusy()
    {
    	elLog("[drNetworkImage:isBusy] Called!\n");
        // Completion is found by polling, so the result is collected only on the first poll after
        // the task finishes; dropping the task reference makes later polls fall through to the
        // m_isBusy check.
        if(m_downloadTask != null && m_downloadTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            elLog("**Image download complete.");
            m_downloadedImage = m_downloadTask.m_pixels;
            m_downloadTask = null;
            m_isBusy = false;
            return false;
        }
        else
        {
            elLog("**Image downloading...");
        }
        if( m_isBusy ) return true;
        else return false;
    }
    
    public boolean getResult()
    {
    	elLog("[drNetworkImage:getResult] Called\n");
        // Always reports success; a failed download shows up only as a null from
        // getDownloadedImage.
        return true;
    }

    public int[] getDownloadedImage()
    {
        elLog("[drNetworkImage:getDownloadedImage] Called\n");
        return m_downloadedImage;
    }
    
    private static void elLog(String msg)
    {
        if(s_verbose)
    	    Log.d("NetworkImage", msg);
    }
    
    private static void elLogError(String msg)
    {
    	if(s_verbose)
    	    Log.e("NetworkImage", msg);
    }
    
    private class DownloadImageTask extends AsyncTask<URL, Void, Integer>
    {
        private final int m_width;
        private final int m_height;
        public int[] m_pixels;

        public DownloadImageTask(int width, int height)
        {
            m_width = width;
            m_height = height;  
            m_pixels = null;
        }

        @Override
        protected Integer doInBackground(URL... imageUrl) 
        {
            try
            {
                URLConnection urlConnection = imageUrl[0].openConnection();
                Bitmap bm;
                try (InputStream is = urlConnection.getInputStream()) {
                    // decodeStream gives null for data it cannot decode; the next call then throws
                    // and the catch leaves m_pixels null.
                    bm = BitmapFactory.decodeStream(is);
                }
                
                if (bm.getConfig() != Bitmap.Config.ARGB_8888)
                {
                    bm = bm.copy(Bitmap.Config.ARGB_8888, false);
                }

                if (bm.getWidth() != m_width || bm.getHeight() != m_height)
                {
                    // Scaling ignores aspect ratio, so the output always matches the requested
                    // width and height exactly.
                    bm = Bitmap.createScaledBitmap(bm, m_width, m_height, true);
                }

                m_pixels = new int[m_width*m_height];
                // Pixels are packed ARGB ints in row-major order with a stride of m_width; for
                // 64x32 the array holds 2048 entries and row 1 starts at index 64.
                bm.getPixels(m_pixels, 0, m_width, 0, 0, m_width, m_height);
            }
            catch(Exception e)
            {
                m_pixels = null;
            }
            return 0;
        }
    }
}
