/*
 * Robolectric tests of how the app gets its expansion file. Launching MainWindow without the main
 * OBB file starts ObbDownloaderService, and so does the alarm receiver. Setup adds an external
 * storage dir so getObbDir has a place. One test runs the started service until it reports an
 * unlicensed failure and checks that nothing was written.
 */
package com.garlator.nascarheat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpansionFilesTest
{
    private final Application m_app = RuntimeEnvironment.getApplication();

    @Before
    public void mountSharedStorage()
    {
        ShadowEnvironment.addExternalDir("storage"); // where the OBB folder lives
    }

    /**
     * Builds the file name from the installed version code, so version 7 of com.example gives
     * main.7.com.example.obb inside getObbDir.
     */
    private File expansionFile() throws Exception
    {
        String pkg = m_app.getPackageName();
        int versionCode = m_app.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        return new File(m_app.getObbDir(), "main." + versionCode + "." + pkg + ".obb");
    }

    /**
     * Each call consumes one recorded service start and fails unless it exists and targets
     * ObbDownloaderService.
     */
    private Intent nextStartedDownloadService()
    {
        Intent started = shadowOf(m_app).getNextStartedService();
        assertNotNull("no service started", started);
        assertEquals(ObbDownloaderService.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void launchWithoutTheFileStartsTheDownloadWhichTheLicenceRefuses() throws Exception
    {
        Robolectric.buildActivity(MainWindow.class).setup();
        Intent started = nextStartedDownloadService();
        // The launch hands the downloader a pending intent in the extra that library reads.
        assertNotNull(started.getParcelableExtra(DownloaderService.EXTRA_PENDING_INTENT));

        // startCommand(0, 1) delivers the intent with start id 1; the state changes
        // asynchronously, so it is polled every 20 ms for up to 5 seconds.
        ObbDownloaderService service = Robolectric.buildService(ObbDownloaderService.class, started)
                .create().startCommand(0, 1).get();
        long deadline = System.currentTimeMillis() + 5000;
        while (service.getState() != DownloaderService.STATE_FAILED_UNLICENSED && System.currentTimeMillis() < deadline)
            Thread.sleep(20);
        assertEquals(DownloaderService.STATE_FAILED_UNLICENSED, service.getState());
        assertFalse(expansionFile().exists());
        File[] written = m_app.getObbDir().listFiles();
        // listFiles gives null when the directory does not exist, which counts as zero files.
        assertEquals(0, written == null ? 0 : written.length);
    }

    @Test
    public void alarmStartsTheDownloadAgainWhileTheFileIsMissing()
    {
        // An empty intent is enough: with no file present, the receiver starts the download
        // service.
        new ObbAlarmReceiver().onReceive(m_app, new Intent());
        nextStartedDownloadService();
    }
}
