package com.garlator.nascarheat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanvavio.engine.drNetworkFacebook;
import com.lanvavio.engine.drNetworkFirebase;
import com.lanvavio.engine.drNetworkImage;

/**
 * The game's launcher activity. The native engine that draws the game is not part of this
 * layer; this activity registers itself and hands its lifecycle on to the Java services the
 * engine calls.
 */
public class MainWindow extends Activity
{
    private static final String LOG_TAG = "MainWindow";

    public static MainWindow s_activity;
    public boolean m_backFromGPlay = false;
    private GPlayActivity m_gplayActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i(LOG_TAG, "onCreate");
        // Set on every create, so it points at the newest instance.
        s_activity = this;

        drNetworkImage.setActivity(this);
        // The image and Facebook services get savedInstanceState to restore what
        // onSaveInstanceState below saved for them.
        drNetworkImage.onCreate(savedInstanceState, this);
        drNetworkFirebase.setActivity(this);
        drNetworkFacebook.setActivity(this);
        drNetworkFacebook.onCreate(savedInstanceState, this);

        m_gplayActivity = new GPlayActivity();
        // m_gplayActivity is not started by the system. This activity hands it create, start, stop
        // and results by hand.
        m_gplayActivity.onCreate();

        // The expansion files come through ObbDownloaderService when they are not on the device.
        ObbAlarmReceiver.startDownloadIfRequired(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        m_gplayActivity.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        drNetworkFirebase.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        m_gplayActivity.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        drNetworkImage.onSaveInstanceState(outState);
        drNetworkFacebook.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every result goes to all three handlers, so each one has to pick out its own request
        // codes. GameHelper acts only on its sign-in code.
        super.onActivityResult(requestCode, resultCode, data);
        drNetworkImage.onActivityResult(requestCode, resultCode, data);
        m_gplayActivity.onActivityResult(requestCode, resultCode, data);
        drNetworkFacebook.onActivityResult(requestCode, resultCode, data);
    }
}
