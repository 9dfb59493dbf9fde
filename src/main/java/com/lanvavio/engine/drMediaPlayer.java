/*
 * Wraps a single Android MediaPlayer for music playback from the file system or the app's assets.
 * open creates the player once and caches the asset manager; prepare must then load a source
 * before play, pause, stop, seek or setVolume do anything useful; close releases the player. The
 * control methods catch exceptions and log them instead of throwing, so a failed call leaves the
 * player in whatever state it reached. The player reports back through the listener callbacks
 * here, and onError either resets the player or closes it.
 */
package com.lanvavio.engine;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.lanvavio.Game.Config;

import java.io.File;

/**
 * Registers itself as the error, completion and prepared listener of the player it creates.
 */
public class drMediaPlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener
{
	private MediaPlayer m_mediaPlayer;
	private AssetManager m_assetMgr;
	/**
	 * Static, so one flag gates elLog for all instances; it defaults to false.
	 */
	private static boolean s_verbose;

	/**
	 * Creates the player only when none exists, so repeated calls reuse it, but the asset manager
	 * is replaced on each call. If construction throws, the field may stay null and later calls
	 * log that the player has not been created.
	 */
	public void open(Activity activity)
	{
		elLog("drMediaPlayer::open()");

		// Creates the media player object.
		if(m_mediaPlayer == null) {
			try {
				m_mediaPlayer = new MediaPlayer();
				m_mediaPlayer.setOnErrorListener(this);
				m_mediaPlayer.setOnCompletionListener(this);
				m_mediaPlayer.setOnPreparedListener(this);
				m_mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
			} catch (Exception e) {
				elError("drMediaPlayer::open() Exception: " + e.getMessage());
			}
		}

		// Caches the asset manager.
		m_assetMgr = activity.getAssets();
	}

	/**
	 * Releasing frees the native player; nulling both fields lets a later open build a fresh one.
	 */
	public void close()
	{
		elLog("drMediaPlayer::close()");

		// Shuts down the media player.
		if(m_mediaPlayer != null){
			try {
				m_mediaPlayer.release();
			} catch (Exception e) {
				elError("drMediaPlayer::close() Exception: " + e.getMessage());
			}

			m_mediaPlayer = null;
		}

		m_assetMgr = null;
	}

	/**
	 * Returns the clip length in seconds, or 0 if the player or asset manager is missing or any
	 * step throws.
	 */
	public float prepare(String _path)
	{
		elLog("drMediaPlayer::prepare() _path: " + _path);

		// Prepares the media player for playback, returning the total duration in seconds.
		float fDuration = 0.0f;

		if(m_mediaPlayer != null){

			if(m_mediaPlayer.isPlaying()){
				elLog("WARNING: drMediaPlayer::prepare() Currently playing, stopping...");
				m_mediaPlayer.stop();
			}

			try {
				if (m_assetMgr != null) {

					// setDataSource is valid only in the idle state, so the player is reset first,
					// even after a completed or stopped clip.
					m_mediaPlayer.reset();

					// Sources are tried in order: _path as a file path, then _path under
					// Config.s_sdcardDir, then _path as an asset name.
					String sdcardPath = Config.s_sdcardDir + _path;
					File fileHost = new File(_path);
					File fileLocal = new File(sdcardPath);
					if (fileHost.exists()) {
						elLog("Java:drMediaPlayer::prepare: HOST FILE:" + _path);
						m_mediaPlayer.setDataSource(_path);
					} else if (fileLocal.exists()) {
						elLog("Java:drMediaPlayer::prepare: LOCAL FILE:" + sdcardPath);
						m_mediaPlayer.setDataSource(sdcardPath);
					} else {
						elLog("Java:drMediaPlayer::prepare: VFS FILE:" + _path);
						AssetFileDescriptor afd = m_assetMgr.openFd(_path);
						m_mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						// The descriptor can be closed once setDataSource has returned, because
						// the player has already taken the source.
						afd.close();
					}

					// Synchronous prepare blocks the calling thread until the source is ready or
					// fails.
					m_mediaPlayer.prepare();

					fDuration = m_mediaPlayer.getDuration();

				} else {
					elError("drMediaPlayer::prepare() Asset Manager has not been supplied!");
				}
			} catch (Exception e) {
				elError("drMediaPlayer::prepare() Exception: " + e.getMessage());
			}
		} else {
			elError("drMediaPlayer::prepare() Media player has not been created!");
		}

		// getDuration is in milliseconds, so 125000 ms becomes 125.0 seconds.
		return fDuration * 0.001f;
	}

	public void loop(boolean _bLoop)
	{
		elLog("drMediaPlayer::loop() _bLoop: " + _bLoop);

		// Loops the media player.
		if(m_mediaPlayer != null){

			try {
				m_mediaPlayer.setLooping(_bLoop);
			} catch (Exception e) {
				elError("drMediaPlayer::loop() Exception: " + e.getMessage());
			}
		} else {
			elError("drMediaPlayer::loop() Media player has not been created!");
		}
	}

	/**
	 * Starts only when not already playing, so calling play while playing leaves the looping flag
	 * unchanged.
	 */
	public void play(boolean _bLoop)
	{
		elLog("drMediaPlayer::play() _bLoop: " + _bLoop);

		// Runs the media player.
		if(m_mediaPlayer != null){

			if( ! m_mediaPlayer.isPlaying()) {
				try {
					m_mediaPlayer.start();
					m_mediaPlayer.setLooping(_bLoop);
				} catch (Exception e) {
					elError("drMediaPlayer::play() Exception: " + e.getMessage());
				}
			}
		} else {
			elError("drMediaPlayer::play() Media player has not been created!");
		}
	}

	public void pause()
	{
		elLog("drMediaPlayer::pause()");

		// Pauses the media player.
		if(m_mediaPlayer != null){

			try {

				if(m_mediaPlayer.isPlaying()) {m_mediaPlayer.pause();}
			} catch (Exception e) {
				elError("drMediaPlayer::pause() Exception: " + e.getMessage());
			}
		} else {
			elError("drMediaPlayer::pause() Media player has not been created!");
		}
	}

	/**
	 * Acts only while playing, so a paused player is left paused. After stop the player must be
	 * prepared again before play works.
	 */
	public void stop()
	{
		elLog("drMediaPlayer::stop()");

		// Stops the media player.
		if(m_mediaPlayer != null){

			try {
				if(m_mediaPlayer.isPlaying())
				{
					m_mediaPlayer.seekTo(0);
					m_mediaPlayer.stop();
				}


			} catch (Exception e) {
				elError("drMediaPlayer::stop() Exception: " + e.getMessage());
			}
		} else {
			elError("drMediaPlayer::stop() Media player has not been created!");
		}
	}

	public boolean isPlaying()
	{
		// Returns whether the media player is playing or not.
		boolean bIsPlaying = false;

		if(m_mediaPlayer != null){

			try {
				bIsPlaying = m_mediaPlayer.isPlaying();
			} catch (Exception e) {
				elError("drMediaPlayer::isPlaying() Exception: " + e.getMessage());
			}
		} else {
			elError("drMediaPlayer::isPlaying() Media player has not been created!");
		}

		return bIsPlaying;
	}

	/**
	 * playTime needs at least one element; it receives the position in milliseconds only while
	 * playing and is otherwise left unchanged.
	 */
	public boolean isPlaying(int playTime[])
	{
		// Returns whether the media player is playing or not.
		boolean bIsPlaying = false;

		if(m_mediaPlayer != null){

			try {

				if (m_mediaPlayer.isPlaying()) {
					playTime[0] = m_mediaPlayer.getCurrentPosition();
					bIsPlaying = true;
				} else {
					bIsPlaying = false;
				}
			} catch (Exception e) {
				elError("drMediaPlayer::isPlaying() Exception: " + e.getMessage());
			}
		} else {
			elError("drMediaPlayer::isPlaying() Media player has not been created!");
		}

		return bIsPlaying;
	}

	/**
	 * _iPosition is in milliseconds.
	 */
	public void seek(int _iPosition)
	{
		elLog("drMediaPlayer::seek()");

		// Seeks the media player.
		if(m_mediaPlayer != null){

			try {
				m_mediaPlayer.seekTo(_iPosition);
			} catch (Exception e) {
				elError("drMediaPlayer::seek() Exception: " + e.getMessage());
			}
		} else {
			elError("drMediaPlayer::seek() Media player has not been created!");
		}
	}

	public void setVolume(float _left, float _right)
	{
		elLog("drMediaPlayer::setVolume() _left: " + _left + " right: " + _right);

		// Sets the volume of the media player.
		if(m_mediaPlayer != null){

			try {
				m_mediaPlayer.setVolume(_left, _right);
			} catch (Exception e) {
				elError("drMediaPlayer::setVolume() Exception: " + e.getMessage());
			}

		} else {
			elError("drMediaPlayer::isPlaying() Media player has not been created!");
		}
	}

	/**
	 * Returns the player to idle, so prepare must run again before playback; unlike the other
	 * controls, a missing player is not logged.
	 */
	public void reset(){
		// Resets the media player.
		if (m_mediaPlayer != null) {
			try {
				m_mediaPlayer.reset();
			} catch (Exception e) {
				elError("drMediaPlayer::reset() Exception: " + e.getMessage());
			}
		}
	}

	/**
	 * Only logs; it touches neither the player nor the asset manager.
	 */
	public void callMeFromCplusplus(){ Log.d("MP:", "drMediaPlayer::callMeFromCplusplus() has been called!"); }

	//====================================
	// Callbacks
	//====================================
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		elError("drMediaPlayer::onError() what: " + what + " extra: " + extra);

		// If the reset fails or the error comes from another player, close releases everything.
		// Returning false makes the framework also call onCompletion.
		boolean bResolved = false;

		// Attempts resolve the error and if failure then closes the media player, else returns with it open and waiting.
		if(mp == m_mediaPlayer && m_mediaPlayer != null){

			try {
				m_mediaPlayer.reset();
				bResolved = true;
			} catch (Exception e) {
				elError("drMediaPlayer::onError() Exception: " + e.getMessage());
			}
		}

		// Closes the media player on error.
		if(! bResolved){close();}

		return bResolved;
	}

	@Override
	public void onPrepared(MediaPlayer _mp)
	{
		elLog("drMediaPlayer::onPrepared()");

		// todo: Respond to this event!
	}
	@Override
	public void onCompletion(MediaPlayer _mp){

		elLog("drMediaPlayer::onCompletion()");

		// todo: Respond to this event!
	}

	/**
	 * Debug output appears only when s_verbose is set.
	 */
	public void elLog(String _msg){
		if(s_verbose) {
			Log.d("elLog", _msg);
		}
	}

	/**
	 * Errors are always logged, under the same tag as elLog with an "ERROR: " prefix.
	 */
	public void elError(String _msg){
		Log.d("elLog", "ERROR: " + _msg);
	}
}
