package com.lanvavio.engine;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Each instance carries one request, runs it on its own thread and keeps the result. Callers poll
 * isBusy() and read status, headers and body only once it turns false.
 */
public class drNetworkHTTP implements Runnable  {
	
	private static final boolean s_verbose = true;
	
	/**
	 * Volatile because it is set on the worker thread and polled from another.
	 */
	private volatile boolean m_busy;
	private int m_statusCode;
	private String m_headers;
	private byte[] m_body;
	private int m_bytesSent;
	private HttpUriRequest m_request;
	
	// Custom download variables:
	private String m_downloadURL;
	private String m_downloadFileName;
	private String m_downloadDestPath;
	private int m_downloadProgress;

	public drNetworkHTTP(String url)
	{
		// Setup a GET request:
		m_busy = true;
		// -1 means no status yet, or a failed request.
		m_statusCode = -1;
		m_headers = null;
		m_body = null;
		m_request = new HttpGet(url);	
		m_bytesSent = 0;			// TODO: It would be nice to know the request/header size
	}
    
	public drNetworkHTTP(String url, String headers, byte[] body)
	{
		// Setup a POST request:
		m_busy = true;
		m_statusCode = -1;
		m_headers = null;
		m_body = null;
		
		// Create the request:
		HttpPost request = new HttpPost(url);
		
		// Parse the headers:
		parseHeaders(request, headers);

		// Setup the body:
		// Upload any entity body
		final drNetworkHTTP parent = this;
		HttpEntity entity = null;
		if (body != null)
		{
			entity = new ByteArrayEntity(body) {
			     public void writeTo(final OutputStream outstream) throws IOException
			     {            
			         // Wrapping the stream lets m_bytesSent count body bytes as the client writes
			         // them, so it can be read as upload progress.
			         super.writeTo(new CountingOutputStream(outstream,parent));
			     }
			};
			
			// Set the entity:
			request.setEntity(entity);
		}
		
		// Store the request:
		m_request = request;
	}
	
	public drNetworkHTTP(String host, int port, String destFile, String destDir)
	{
		m_downloadURL = host + ":" + port + "/" + destFile;
		m_downloadFileName = destFile;
		m_downloadDestPath = destDir;
		
		m_busy = true;
		m_statusCode = -1;
		m_headers = null;
		m_body = null;
	}

	public static drNetworkHTTP issueGet(String url)
	{
		try {
			drNetworkHTTP task = new drNetworkHTTP(url);
			Thread thread = new Thread(task);
			thread.start();
			return task;
		}
		catch (Exception e) {
			if (s_verbose)
			{
				elLog("[drNetworkHTTP:issueGet] Failed to create network instance");
			}
			return null;
		}
	}
	
	public static drNetworkHTTP issuePost(String url, String headers, byte[] body)
	{
		try {
			// A null headers string throws inside the constructor, so this returns null.
			drNetworkHTTP task = new drNetworkHTTP(url,headers,body);
			Thread thread = new Thread(task);
			thread.start();
			return task;
		}
		catch (Exception e) {
			if (s_verbose)
			{
				elLog("[drNetworkHTTP:issuePost] Failed to create network instance");
			}
			return null;
		}
	}
	
	public static drNetworkHTTP issueDownload(String host, short port, String destFile, String destDir)
	{
		try {

			if (s_verbose){
				elLog("[drNetworkHTTP:issueDownload] host:"+host+" req:"+destFile+" dest:"+destDir);
			}
			
			// Create a download task:
			drNetworkHTTP task = new drNetworkHTTP(host,port, destFile,destDir);
			Thread thread = new Thread(task);
			thread.start();
			return task;
		}
		catch (Exception e) {
			if (s_verbose)
			{
				elLog("[drNetworkHTTP:issueDownload] Failed to create network instance");
			}
			return null;
		}
	}
	
	public boolean isBusy()
	{
		return m_busy;
	}
	
	public int getStatusCode()
	{
		return m_statusCode;
	}
	
	public String getHeaders()
	{
		return m_headers;
	}
	
	public byte[] getBody()
	{
		return m_body;
	}
	
	public int getBytesSent()
	{
		return m_bytesSent;
	}
	
	@Override
	public void run()
	{
		
		// TODO: For now just assume no request == default download
		// request, download this.m_downloadURL to this.m_downloadDestPath 
		// and save it with this.m_downloadFileName
		// TODO: Let's keep it simple and change later...
		if (m_request == null) {

			this.downloadFile(m_downloadURL, this.m_downloadFileName, this.m_downloadDestPath);
			return;
		}
		
		// Standard HTTP Request:
		
		// Setup the client:
		AndroidHttpClient client = AndroidHttpClient.newInstance("OctaneHTTP/5.1");
		
		try
		{
			// Issue the request:
			HttpResponse response = client.execute(m_request);
			
			// Get the result
			m_statusCode = response.getStatusLine().getStatusCode();
			
			// Get the headers:
			m_headers = "";
			Header[] headers = response.getAllHeaders();
			for (int i=0 ; i<headers.length ; i++)
			{
				// Each header becomes "Name: Value\r\n"; a response with no headers leaves an
				// empty string, not null.
				m_headers += headers[i].getName() + ": " + headers[i].getValue() + "\r\n";
			}

			// Collapse the chunked response; one with no entity, such as a 204, has an empty body:
			HttpEntity entity = response.getEntity();
			InputStream is = entity != null ? entity.getContent() : new ByteArrayInputStream(new byte[0]);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] tempBuffer = new byte[1024];
			
			while (true)
			{
				int bytesRead = is.read(tempBuffer);
				// A read of 0 bytes is not the end; only -1 ends the loop.
				if (bytesRead > 0)
				{
					baos.write(tempBuffer,0,bytesRead);
				}

				if (bytesRead == -1)
				{
					break;
				}
			}
			m_body = baos.toByteArray();

			// Output:
            if (s_verbose)
            {
				elLog("[drNetworkHTTP:background] BYTES:"+m_body.length);
            }
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    	// A request that failed part way, even after its status, reports none.
	    	m_statusCode = -1;
	    }
	    finally
	    {
			// Stop the client and complete the request:
		    client.close();
			// In finally so a failed request still clears the busy flag and pollers never wait
			// forever.
			m_busy = false;
	    }
	}
	
	public void incBytesSent(int size)
	{
		m_bytesSent += size;
	}
	
	// Fill a message with the headers defined in the passed in string
	@SuppressWarnings("deprecation")
	private static boolean parseHeaders(HttpMessage item, String headers) {
		// Each header is split at its first ':' and ends at '\n'; trim() drops the '\r'. Example:
		// "A: 1\r\nB: x:y" sets A to "1" and B to "x:y". With setHeader, a repeated name replaces
		// the earlier value.
		while(headers.length() > 0) {
			// NAME: VALUE CRLF
            final int nameEnd = headers.indexOf(':');
            if(nameEnd == -1) {
            	elLog("parseHeaders: Invalid headers, couldn't find ':'");
            	return false;
            }

            // Scan the string from after ':'
            final int valueStart = nameEnd + 1;
            int valueEnd = headers.indexOf('\n', valueStart);
            if(valueEnd == -1) {
                // This composes the final header, so should go to the end not just to the line
                valueEnd = headers.length();
            }

            // Actually set the header
            item.setHeader(headers.substring(0, nameEnd).trim(),
                    headers.substring(valueStart, valueEnd).trim());

            // Move to the next header line
            headers = headers.substring(valueEnd).trim();
		}
		return true;
    }
	
	private class CountingOutputStream extends FilterOutputStream {

		private drNetworkHTTP m_parent;
	    CountingOutputStream(OutputStream os, drNetworkHTTP parent) {
	        super(os);
	        this.m_parent = parent;
	    }

	    @Override
	    public void write(int i) throws IOException {
	        out.write(i);
	        m_parent.incBytesSent(1);
	    }
	
	    @Override
	    public void write(byte[] bytes) throws IOException {
	        // Sent through the three-argument write so each byte is counted once.
	        write(bytes, 0, bytes.length);
	    }
	
	    @Override
	    public void write(byte[] buffer, int offset, int length) throws IOException {
	        // Write in chunks of at most 16 KB, counting the bytes sent.
	        final int maximum = 16384;
	        
	        while(length > 0) {
	            // Example: 40000 bytes go out as 16384, 16384 and 7232, with the count raised
	            // after each piece.
	            final int write = Math.min(maximum, length);
	            out.write(buffer, offset, write);
	            
	            m_parent.incBytesSent(write);
	            
	            length -= write;
	            offset += write;
                        
	        }
	    }
	}

	//====================================================================
	//== CUSTOM DOWNLOAD METHODS
	//====================================================================

	private void downloadFile(String pUrl, String pFileName, String pPath){

		  OutputStream lOutput = null;
		  InputStream lStream = null;
		  try {
		    if (s_verbose){
		      elLog("[drNetworkHTTP:downloadFile] url:"+pUrl+" dest:"+pPath+"/"+pFileName);
		    }
		    
		    URL lDownloadUrl = new URL("http://"+pUrl);
		    
		    if (s_verbose){
		      elLog("[drNetworkHTTP:downloadFile] opening connection");
		    }
		    
		    URLConnection lConnection = lDownloadUrl.openConnection();
		    // Connect timeout only, in milliseconds (20 s).
		    lConnection.setConnectTimeout(20000); // TODO: check this number
		    lConnection.connect();
		    int lFileLength = lConnection.getContentLength();

		    // Downloads directly to where the user wants it.
		    File lFile = new File(pPath + "/" + pFileName);
		    File lParentFile = lFile.getParentFile();

		    // A failure here is only logged; opening the file below then throws and the catch
		    // handles it.
		    if (!lParentFile.exists()) {
		      boolean rtnCode = lParentFile.mkdirs();
		      if (!rtnCode) {
		        elLog("[drNetworkHTTP:downloadFile] ERROR: something went wrong creating the path");
		      }
		    } 
		    else {         
		      if (!lParentFile.isDirectory()) {
		        elLog("[drNetworkHTTP:downloadFile] ERROR: path is NOT a directory");
		      }
		    }

		    lOutput = new FileOutputStream(lFile);
		    
		    byte data[] = new byte[8192];
		    long total = 0;
		     
		    if (s_verbose){
		      elLog("[drNetworkHTTP:downloadFile] Start file download bufferring...:"+lFileLength);
		    }

		    lStream = new BufferedInputStream(lDownloadUrl.openStream(), 8192); 
		    int count = 0;
		    while ((count = lStream.read(data)) != -1) {
		      total += count;		  
		      // Percent of the advertised length, in long so total * 100 cannot overflow int.
		      // Example: 4096 of 8192 bytes gives 50.
		      m_downloadProgress = (int) ((total * 100)/ lFileLength);
		      
		      lOutput.write(data, 0, count);
		    }      
		    
		    if (s_verbose){
		      elLog("[drNetworkHTTP:downloadFile] url:"+pUrl+" total:"+total);      
		    }
		     
		    // Set only after the whole body is written; any failure leaves it at -1.
		    m_statusCode = HttpURLConnection.HTTP_OK;
		    
		    lOutput.flush();
		    lOutput.close();
		    lStream.close();

		  } catch (Exception e) {
		    if (s_verbose){
		      elLog("[drNetworkHTTP:downloadFile] ERROR: url:"+pUrl+" dest:"+pPath+"/"+pFileName);
		      elLogError(e.getMessage());
		    }
		    // The file was started, so what it holds is partial.
		    if (lOutput != null) new File(pPath + "/" + pFileName).delete();
		  }
		 
		  finally {    
		    try {
		      if (lOutput != null) lOutput.close();
		      if (lStream != null) lStream.close();
		    } catch (IOException e) {
		      elLogError(e.getMessage());
		    }
		    // Cleared whether the download worked or not, so the poller always sees it finish.
		    m_busy = false;
		  }
	}
	
	  //=======================================================
	  //== Common methods needed for the engine
	  //=======================================================
		private static void elLog(String pMsg)
		{
			Log.d("elLog", pMsg);
		}
		
		private static void elLogError(String pMsg)
		{
			Log.e("elLog", pMsg);
		}
	
}
