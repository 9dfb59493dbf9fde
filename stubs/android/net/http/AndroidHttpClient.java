/*
 * Stand-in for android.net.http.AndroidHttpClient, Android's legacy HTTP library: it is not in
 * the android-all jar and is not served as a package. It keeps only the calls drNetworkHTTP makes
 * and hands them on to Apache HttpClient 4.5.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public final class AndroidHttpClient
{
    private final CloseableHttpClient m_client;

    private AndroidHttpClient(String userAgent)
    {
        m_client = HttpClients.custom().setUserAgent(userAgent).build();
    }

    public static AndroidHttpClient newInstance(String userAgent)
    {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException
    {
        return m_client.execute(request);
    }

    public void close()
    {
        try
        {
            m_client.close();
        }
        catch (IOException e)
        {
            // Closing only releases pooled connections; nothing is left to report.
        }
    }
}
