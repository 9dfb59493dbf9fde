/*
 * Runs drNetworkHTTP GET, POST and file-download tasks against a local MockWebServer and against
 * an unused port. Each issue call returns at once with a task that works in the background;
 * waitFor polls isBusy, and only then does a test read the status, headers, body and bytes sent. A
 * failed connection leaves the status at -1.
 */
package com.lanvavio.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class drNetworkHTTPTest
{
    @Rule public TemporaryFolder m_folder = new TemporaryFolder();
    private final MockWebServer m_server = new MockWebServer();
    private boolean m_started;

    @Before
    public void start() throws Exception
    {
        // The engine hands the download port over as a short, so the server listens below 32768.
        for (int port = 20000 + new Random().nextInt(12000); !m_started; port++)
        {
            try { m_server.start(port); m_started = true; } catch (IOException e) { /* port taken */ }
        }
    }

    @After
    public void stop() throws Exception
    {
        m_server.shutdown();
    }

    static void waitFor(drNetworkHTTP task) throws InterruptedException
    {
        // Polls up to 500 times at 20 ms, about ten seconds, before the assertion fails.
        for (int i = 0; i < 500 && task.isBusy(); i++) Thread.sleep(20);
        assertFalse("request still busy", task.isBusy());
    }

    @Test
    public void getReadsStatusHeadersAndBody() throws Exception
    {
        m_server.enqueue(new MockResponse().setResponseCode(201).addHeader("X-Score", "42").setBody("hello"));
        // issueGet returns before the request completes, so the status and body are read only
        // after waitFor.
        drNetworkHTTP task = drNetworkHTTP.issueGet(m_server.url("/scores").toString());
        waitFor(task);
        assertEquals(201, task.getStatusCode());
        // Headers come back as one string of "Name: value" lines, each ending in CRLF.
        assertTrue(task.getHeaders(), task.getHeaders().contains("X-Score: 42\r\n"));
        assertEquals("hello", new String(task.getBody(), "UTF-8"));
        assertEquals("GET", m_server.takeRequest().getMethod());

        // An answer with no body at all completes too.
        m_server.enqueue(new MockResponse().setResponseCode(204));
        task = drNetworkHTTP.issueGet(m_server.url("/scores").toString());
        waitFor(task);
        assertEquals(204, task.getStatusCode());
        assertEquals(0, task.getBody().length);
    }

    @Test
    public void postSendsHeadersAndCountsTheBody() throws Exception
    {
        m_server.enqueue(new MockResponse().setBody("ok"));
        byte[] body = "{\"score\":7}".getBytes("UTF-8");
        // Request headers are passed as CRLF-separated lines, and the spaces around abc are
        // trimmed before sending.
        drNetworkHTTP task = drNetworkHTTP.issuePost(m_server.url("/post").toString(),
                "Content-Type: application/json\r\nX-Token:  abc \r\n", body);
        waitFor(task);
        RecordedRequest request = m_server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("application/json", request.getHeader("Content-Type"));
        assertEquals("abc", request.getHeader("X-Token"));
        assertArrayEquals(body, request.getBody().readByteArray());
        // getBytesSent counts only the body, which is 11 bytes here.
        assertEquals(body.length, task.getBytesSent());
        assertEquals(200, task.getStatusCode());
    }

    @Test
    public void downloadWritesTheFile() throws Exception
    {
        m_server.enqueue(new MockResponse().setBody("level data"));
        m_server.enqueue(new MockResponse().setBody("level data"));
        File dir = new File(m_folder.getRoot(), "levels");
        // The download takes the host, the port as a short, the file name and the target folder;
        // the levels folder does not exist yet, and the file ends up inside it.
        drNetworkHTTP task = drNetworkHTTP.issueDownload(m_server.getHostName(), (short) m_server.getPort(), "level1.dat", dir.getPath());
        waitFor(task);
        assertEquals(200, task.getStatusCode());
        assertEquals("level data", new String(Files.readAllBytes(new File(dir, "level1.dat").toPath()), "UTF-8"));
    }

    @Test
    public void unreachableServerLeavesNoStatus() throws Exception
    {
        int port;
        // Binding to port 0 and then closing the socket gives a port that is almost certainly
        // free, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) { port = socket.getLocalPort(); }
        drNetworkHTTP get = drNetworkHTTP.issueGet("http://127.0.0.1:" + port + "/");
        drNetworkHTTP download = drNetworkHTTP.issueDownload("127.0.0.1", (short) port, "f.dat", m_folder.getRoot().getPath());
        waitFor(get);
        waitFor(download);
        // Both tasks finish without a status and report -1.
        assertEquals(-1, get.getStatusCode());
        assertEquals(-1, download.getStatusCode());
    }
}
