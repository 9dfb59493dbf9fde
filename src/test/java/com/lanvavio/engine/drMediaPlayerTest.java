/*
 * Checks drMediaPlayer against Robolectric's ShadowMediaPlayer. The tests prepare from a host
 * path, from a name under Config.s_sdcardDir, from an asset name and from a missing name, then
 * exercise play, loop, seek, volume, pause and stop. The wrapper's private MediaPlayer is read by
 * reflection so that the shadow's data source, volumes and state can be compared with what the
 * wrapper was told. open must run before prepare for prepare to give a non-zero duration.
 */
package com.lanvavio.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import com.lanvavio.Game.Config;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class drMediaPlayerTest
{
    @Rule public TemporaryFolder m_folder = new TemporaryFolder();
    private final drMediaPlayer m_player = new drMediaPlayer();

    @Before
    public void tracks()
    {
        // Every track is 185 s long and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(185000, 0));
    }

    private MediaPlayer player() throws Exception
    {
        // The field is looked up on each call, so the assertions see whatever MediaPlayer the
        // wrapper holds at that moment.
        Field field = drMediaPlayer.class.getDeclaredField("m_mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(m_player);
    }

    private ShadowMediaPlayer shadow() throws Exception
    {
        return shadowOf(player());
    }

    @Test
    public void prepareBeforeOpenGivesNoDuration()
    {
        // Without an earlier open, prepare gives 0 instead of a duration.
        assertEquals(0f, m_player.prepare("music/track.ogg"), 0f);
    }

    @Test
    public void preparesFromHostFileSdCardAndAsset() throws Exception
    {
        m_player.open(Robolectric.buildActivity(Activity.class).get());
        File host = m_folder.newFile("host.ogg");
        assertEquals(185f, m_player.prepare(host.getPath()), 0.001f);
        assertEquals(DataSource.toDataSource(host.getPath()), shadow().getDataSource());

        // Pointing s_sdcardDir at the temporary folder, with its trailing slash, makes the bare
        // name local.ogg resolve to a file that exists there.
        Config.s_sdcardDir = m_folder.getRoot().getPath() + "/";
        m_folder.newFile("local.ogg");
        assertEquals(185f, m_player.prepare("local.ogg"), 0.001f);
        assertEquals(DataSource.toDataSource(Config.s_sdcardDir + "local.ogg"), shadow().getDataSource());

        // No file named silence.wav exists in the folder or on the host path, so this duration
        // comes from an asset; missing.ogg is found nowhere and gives 0.
        assertEquals(185f, m_player.prepare("silence.wav"), 0.001f);
        assertNotNull(shadow().getDataSource());
        assertEquals(0f, m_player.prepare("missing.ogg"), 0f);
    }

    @Test
    public void playLoopPauseSeekVolumeStop() throws Exception
    {
        m_player.open(Robolectric.buildActivity(Activity.class).get());
        m_player.prepare("silence.wav");
        m_player.play(true);
        ShadowMediaPlayer shadow = shadow();
        assertTrue(m_player.isPlaying());
        assertTrue(player().isLooping());

        m_player.seek(5000);
        // Idling the main looper lets the shadow finish the seek it posts, so the reported
        // position is 5000 ms.
        shadowOf(Looper.getMainLooper()).idle();
        int[] playTime = { -1 };
        assertTrue(m_player.isPlaying(playTime));
        assertEquals(5000, playTime[0]);

        m_player.setVolume(0.25f, 0.5f);
        assertEquals(0.25f, shadow.getLeftVolume(), 0f);
        assertEquals(0.5f, shadow.getRightVolume(), 0f);

        m_player.pause();
        playTime[0] = -1;
        // While paused, isPlaying returns false and leaves the array untouched, so the -1
        // survives.
        assertFalse(m_player.isPlaying(playTime));
        assertEquals(-1, playTime[0]);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadow.getState());

        m_player.play(false);
        assertFalse(player().isLooping());
        m_player.stop();
        assertFalse(m_player.isPlaying());
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadow.getState());
    }
}
