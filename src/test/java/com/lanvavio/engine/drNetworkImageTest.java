/*
 * Checks drNetworkImage against a MockWebServer. A served PNG is fetched and expected back at the
 * requested size, and a malformed URL is expected to leave the loader idle with no image.
 */
package com.lanvavio.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class drNetworkImageTest
{
    @Test
    public void downloadScalesToTheRequestedSize() throws Exception
    {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x2 transparent PNG, so the source size differs from the requested one.
        ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB), "png", png);
        try (MockWebServer server = new MockWebServer())
        {
            server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray())));
            drNetworkImage image = new drNetworkImage();
            image.downloadImage(server.url("/avatar.png").toString(), 16, 8);
            for (int i = 0; i < 500 && image.isBusy(); i++)
            {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(image.isBusy());
            // 16 * 8 = 128 entries, one per pixel of the requested size, not the 4 * 2 = 8 of the
            // source.
            assertEquals(16 * 8, image.getDownloadedImage().length);
        }
    }

    @Test
    public void malformedUrlIsNotBusyAndHasNoImage()
    {
        drNetworkImage image = new drNetworkImage();
        // No settle loop is needed: the failure is expected before the call returns.
        image.downloadImage("not a url", 16, 8);
        assertFalse(image.isBusy());
        assertNull(image.getDownloadedImage());
    }
}
