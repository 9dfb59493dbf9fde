/*
 * Stand-in for android.net.http.AndroidHttpClient, Android's legacy HTTP library: it is not in
 * the android-all jar and is not served as a package. It keeps only the calls drNetworkHTTP makes
 * and hands them on to Apache HttpClient 4.5.
 *
 * Android's framework carries old copies of a few org.apache.http.conn.ssl classes, which break
 * HttpClient's own TLS socket factory; so TLS here is layered with the platform's SSLSocketFactory.
 */
package android.net.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

public final class AndroidHttpClient
{
    private final CloseableHttpClient m_client;

    private AndroidHttpClient(String userAgent)
    {
        PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", new TlsSocketFactory())
                        .build());
        // Unlike Android's AndroidHttpClient, which sets 60-second timeouts and turns redirects
        // off, this client keeps HttpClient's defaults: no timeouts, and redirects are followed.
        m_client = HttpClients.custom().setUserAgent(userAgent).setConnectionManager(connections).build();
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

    private static final class TlsSocketFactory implements LayeredConnectionSocketFactory
    {
        @Override
        public Socket createSocket(HttpContext context)
        {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
                                    InetSocketAddress local, HttpContext context) throws IOException
        {
            Socket plain = PlainConnectionSocketFactory.getSocketFactory().connectSocket(timeout, socket, host, remote, local, context);
            return createLayeredSocket(plain, host.getHostName(), remote.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException
        {
            SSLSocket tls = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(socket, target, port, true);
            SSLParameters parameters = tls.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            tls.setSSLParameters(parameters);
            tls.startHandshake();
            return tls;
        }
    }
}
