package com.garlator.nascarheat;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Owns the Google API client for GPlayActivity: connects on start and disconnects on stop. A
 * sign-in that needs the user is started by beginUserInitiatedSignIn, opens the sign-in screen and
 * is finished by that screen's activity result. The outcome goes to the listener.
 */
public class GameHelper
    implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
  public interface GameHelperListener {
    void onSignInFailed();

    void onSignInSucceeded();
  }

  // Request code of the sign-in screen.
  private static final int RC_SIGN_IN = 9001;

  private Activity m_activity;
  private GoogleApiClient m_client;
  private GameHelperListener m_listener;
  private boolean m_debugLog;
  private String m_debugTag = "GameHelper";

  // Set by beginUserInitiatedSignIn: a failed connection then opens the sign-in screen.
  private boolean m_userInitiated;
  // Set while the sign-in screen is open: its answer, not onStart, decides the next connect.
  private boolean m_expectingResult;

  /** clients: the services to use; the games client (1) is the only one asked for. */
  public GameHelper(Activity activity, int clients) {
    m_activity = activity;
  }

  public void enableDebugLog(boolean enabled, String tag) {
    m_debugLog = enabled;
    m_debugTag = tag;
  }

  public void setup(GameHelperListener listener) {
    m_listener = listener;
    // The client only exists after this, so setup must run before onStart, onStop, signOut or
    // beginUserInitiatedSignIn.
    m_client = new GoogleApiClient.Builder(m_activity, this, this).build();
  }

  public GoogleApiClient getApiClient() {
    return m_client;
  }

  public void onStart(Activity activity) {
    // Kept so that a sign-in screen opens over the activity that is started now.
    m_activity = activity;
    // The activity starts again when the sign-in screen closes. onActivityResult then connects or
    // gives up, so a connect here would be a second attempt.
    if (m_expectingResult) {
      debugLog("onStart: waiting for the sign-in screen");
      return;
    }
    m_client.connect();
  }

  public void onStop() {
    m_client.disconnect();
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Other request codes belong to other handlers of the same activity.
    if (requestCode != RC_SIGN_IN) return;
    m_expectingResult = false;
    debugLog("sign-in screen answered:" + resultCode);
    if (resultCode == Activity.RESULT_OK) {
      m_client.connect();
    } else {
      // A cancelled screen ends the user's attempt, so the next failed connect reports failure
      // instead of opening the screen again.
      m_userInitiated = false;
      notifyListener(false);
    }
  }

  public void beginUserInitiatedSignIn() {
    if (m_client.isConnected()) {
      notifyListener(true);
      return;
    }
    m_userInitiated = true;
    // While the screen is open, its RESULT_OK connects. Connecting now would race it.
    if (!m_expectingResult) m_client.connect();
  }

  public void signOut() {
    m_userInitiated = false;
    // Games.signOut needs a connected client. The disconnect runs either way.
    if (m_client.isConnected()) Games.signOut(m_client);
    m_client.disconnect();
  }

  @Override
  public void onConnected(Bundle connectionHint) {
    m_userInitiated = false;
    notifyListener(true);
  }

  @Override
  public void onConnectionFailed(ConnectionResult result) {
    // Without a user request, a failed connect only reports failure, so starting the activity
    // never pops up the sign-in screen by itself.
    if (m_userInitiated && result.hasResolution()) {
      try {
        // This is set before the screen starts, so an onStart that comes while it is open won't
        // connect.
        m_expectingResult = true;
        result.startResolutionForResult(m_activity, RC_SIGN_IN);
        return;
      } catch (IntentSender.SendIntentException e) {
        m_expectingResult = false;
        debugLog("sign-in screen failed to open:" + e);
      }
    }
    // Reached when there is no resolution or the screen could not be opened.
    m_userInitiated = false;
    notifyListener(false);
  }

  private void notifyListener(boolean success) {
    debugLog(success ? "signed in" : "sign-in failed");
    if (success) m_listener.onSignInSucceeded();
    else m_listener.onSignInFailed();
  }

  private void debugLog(String message) {
    if (m_debugLog) Log.d(m_debugTag, message);
  }
}
