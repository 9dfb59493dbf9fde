/*
 * Wraps Firebase sign-in, the realtime database, remote config, storage, analytics and queued push
 * notifications behind a polling interface for the game engine. Most calls start asynchronous work
 * and set a busy or pending flag. Their callbacks later store the outcome in fields that the
 * caller reads through getResult, the get*Result getters, getDownloadFileData or the notification
 * getters. setActivity must come before open. open registers an auth listener; when a user is
 * signed in, that listener binds the user's database node, writes device info and seeds a
 * server-clock estimate. getTime reads that estimate, while the static onResume and tickServerTime
 * keep it fresh.
 */
package com.lanvavio.engine;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanvavio.Game.Config;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class drNetworkFirebase
{

  /**
   * Shared by every instance. Used by open, updateUserInfo, login and the remote config listener,
   * so setActivity must run before any of them.
   */
  private static Activity s_activity;
  /**
   * elapsedRealtime in whole seconds at the last onResume; getTime measures its grace window from
   * here.
   */
  private static int m_resumedTime;
  /**
   * m_isGracePeriod lasts from onResume until getTime sees a recent capture or the grace timeout
   * runs out. m_gracePeriodFailed makes getTime return 0 until tickServerTime gets a fresh server
   * time.
   */
  private static boolean m_isGracePeriod,m_gracePeriodFailed;
  /**
   * Set by onResume and consumed once by networkUpdateNeeded, so each resume forces exactly one
   * pingTime refresh.
   */
  private static boolean m_forceNetworkTimeUpdate;


  private  boolean  m_isAnon;
  /**
   * elapsedRealtime in seconds at the moment m_serverTime was captured; getTime adds the seconds
   * elapsed since then.
   */
  private int m_localTime;
  /**
   * Server clock in seconds (the database timestamp in milliseconds divided by 1000); 0 means
   * unknown, and getTime then returns 0.
   */
  private long m_serverTime;
  private String m_email,m_name,m_userID;
  /**
   * Empty until getFCMToken first fetches the token; after that the cached value is returned.
   */
  private String m_fcmToken;


  /**
   * True while an auth or value request is in flight; the matching callback clears it, and isBusy
   * reports it.
   */
  private boolean m_isBusy = false;
  private FirebaseAuth m_auth;
  private FirebaseAuth.AuthStateListener m_authListener;
  private FirebaseAnalytics m_firebaseAnalytics;

  private DatabaseReference m_dbRootRef;
  private DatabaseReference m_dbUserRef;
  private String m_lastErrorMessageStr;





  // various values read from firebase
  private int m_requestResultInt;
  private float m_requestResultFloat;
  private String m_requestResultString;

  /**
   * FIFO of notification key/payload pairs, created in open; the head is read by the getters and
   * dropped by removeNotification.
   */
  private ArrayList<NotificationData> m_notificationList;

  ///////////////// OPTIONS /////////////////
  private static boolean s_useMinNetworkTimeUpdates=true;
  private static int s_graceTimeOut = 240;   // time after resume that we get grace in updating server time
  /**
   * In seconds. While s_useMinNetworkTimeUpdates is true, networkUpdateNeeded returns true only
   * when onResume has forced a refresh.
   */
  private static int s_serverUpdateRate = 900;    // rate at which we pull time from server
  private static boolean s_trackFlow = false;
  private static boolean s_verbose = false;
  /**
   * Accumulates every registered default, and each registerConfig call re-sends the whole map.
   */
  private Map<String, Object> m_configDefaults =  new HashMap<>();
  /**
   * m_configFetchPending is cleared in the fetch callback and read by isConfigReady.
   * m_timeUpdateInProgress blocks a second pingTime request while one is outstanding.
   */
  private boolean m_configFetchPending,m_timeUpdateInProgress;
  private boolean m_fileDownloadPending;
  /**
   * Allocated once in the constructor at s_fileMaxSize; each download copies into its start.
   */
  private byte[] m_fileData;
  /**
   * 1024*1024 = 1048576 bytes; also the size limit passed to getBytes.
   */
  private static int s_fileMaxSize = 1024*1024;   // megs
  /**
   * m_userBufferSize is the caller's buffer length for the current download. m_fileDownloadSize is
   * the number of bytes copied, and 0 after a failure.
   */
  private int m_userBufferSize,m_fileDownloadSize;

  /////////////// DEFS ///////////
  private enum RESULT
  {
    /**
     * Codes handed to callers by getResult through value(); for example, a database read of a
     * missing key yields 4 (noSuchValue).
     */
    ok(0),
    initFailed(1),
    loginFailed(2),
    valueRequestFailed(3),
    noSuchValue(4),
    downloadError(5),
    unknownError(6);


    private final int val;
    private RESULT(int _val) {  val = _val;  }
    int value() {return val;}
  }

  /**
   * Outcome of the latest asynchronous operation. Every callback overwrites it, so read it only
   * after the matching busy or pending flag clears.
   */
  private RESULT m_lastResult;

  /**
   * One queued notification entry: data is "message" for the body or a lowercased extra key, and
   * payload is its value.
   */
  class NotificationData
  {
    String data,payload;
    public NotificationData(String _data,String _payload)
    {
      data = _data;
      payload = _payload;
    }
  }

  /**
   * Starts at notInit; only the auth listener changes it, to loggedIn or notLoggedIn.
   * tickServerTime requires loggedIn.
   */
  private enum FirebaseState
  {
    notInit,
    initFailed,
    isOpening,
    notLoggedIn,
    loggedIn,
    loginFailed,
    loginInProgress,
  }

  private FirebaseState m_state = FirebaseState.notInit;


  /**
   * Must be called before open, since most Firebase calls here need this activity.
   */
  public static void setActivity(Activity _a) {s_activity = _a;}



  /**
   * Touches no Firebase API; open does that. The 1 MB download buffer is reserved here.
   */
  public drNetworkFirebase()
  {
    m_lastResult = RESULT.ok;
    m_localTime =0;
    m_fcmToken = "";
    m_serverTime = 0;
    m_timeUpdateInProgress = false;
    m_configFetchPending = false;
    m_configDefaults = new HashMap<>();

    m_fileDownloadPending = false;
    m_fileData = new byte[s_fileMaxSize];
    m_userBufferSize = 0;
    m_fileDownloadSize = 0;

  }

  /**
   * Returns false at once if no FirebaseApp or database instance exists. Otherwise it marks busy,
   * registers the auth listener and returns true before the sign-in state is known, so callers
   * should poll isBusy and then getResult.
   */
  public boolean   open()
  {
    elLogIf(s_trackFlow, "[drNetworkFirebase::open] Called");
    m_isBusy = false;
    m_notificationList = new ArrayList<>();

    // init, then check
    FirebaseApp.initializeApp(s_activity);
    // initializeApp can leave no app registered, for example when configuration is missing, so the
    // app list is checked instead.
    if (FirebaseApp.getApps(s_activity).isEmpty())
    {
      elLog("onCreate: Firebase not setup!");
      m_lastResult = RESULT.initFailed;
      m_lastErrorMessageStr = "No Firebase app.  Failed startup";
      return false;
    }
    else
    {
      elLog("onCreate:: Firebase SETUP!");
    }
    m_auth = FirebaseAuth.getInstance();
    m_firebaseAnalytics = FirebaseAnalytics.getInstance(s_activity);
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    if (database==null)
    {
      Log.v("drNetworkFirebase", "onCreate: Can't get Database instance!");
      m_lastResult = RESULT.initFailed;
      m_lastErrorMessageStr = "No Databse instance. Failed startup";
      return false;
    }
    m_dbRootRef = database.getReference();

    // Firebase invokes an auth state listener once after registration, and that call clears this
    // flag.
    m_isBusy = true;

    m_authListener = new FirebaseAuth.AuthStateListener()
    {
      @Override
      public void onAuthStateChanged(FirebaseAuth firebaseAuth)
      {
        // Runs on every sign-in or sign-out change. A signed-in user gets the node Users/<uid> and
        // a refresh of profile, device info and server time.
        m_lastResult = RESULT.ok;
        FirebaseUser user = m_auth.getCurrentUser();
        if (user != null)
        {
          m_state = FirebaseState.loggedIn;
          // User is signed in
          elLog("onAuthStateChanged:signed_in:" + user.getUid());
          m_dbUserRef = m_dbRootRef.child("Users").child(user.getUid());
          updateUserInfo();

          FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();
          FirebaseStorage storage = FirebaseStorage.getInstance();
        }
        else
        {
          m_state = FirebaseState.notLoggedIn;
          // User is signed out
          elLog("onAuthStateChanged:signed_out");
          // Being signed out is reported as initFailed, so before login getResult reads as an init
          // failure.
          m_lastResult = RESULT.initFailed;
          m_lastErrorMessageStr = "Initialization Failed";
        }
        m_isBusy = false;
      }
    };

    m_auth.addAuthStateListener(m_authListener);
    return true;
  }

  /**
   * Writes profile and device fields to the user node, then reads back pingTime to seed
   * m_serverTime and m_localTime. It relies on m_dbUserRef, which the auth listener sets just
   * before calling it.
   */
  private void updateUserInfo()
  {
    elLogIf(s_trackFlow, "[drNetworkFirebase::updateUserInfo] Called");

    if (null==m_auth)
    {
      elError("[updateUserInfo] No FirebaseAuth instance!");
      return;
    }

    final FirebaseUser user = m_auth.getCurrentUser();
    if (user==null)
    {
      elError("[updateUserInfo] No current USER available!");
      return;
    }

    m_name = user.getDisplayName();
    m_userID = user.getUid();
    m_email = user.getEmail();
    m_isAnon = user.isAnonymous();

    // A null display name or email becomes "" so the map and the getters hold strings.
    if (m_name==null) m_name = "";
    if (m_email==null) m_email = "";

    elLog("[drNetworkFirebase:updateUserInfo] isAnon:"+m_isAnon+" name:"+m_name+" userID:"+m_userID+" email:"+m_email);


    DisplayMetrics metrics = new DisplayMetrics();
    s_activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // getRotation gives a Surface rotation constant from 0 to 3.
    int orientation = s_activity.getWindowManager().getDefaultDisplay().getRotation();

    // update any info we might have
    Map<String,Object> mapChildren = new HashMap<String,Object> ();

    mapChildren.put("name",m_name);
    mapChildren.put("email",m_email);
    mapChildren.put("isAnon",m_isAnon);
    // ServerValue.TIMESTAMP is replaced by the server's clock in milliseconds when the write
    // lands, so pingTime carries server time.
    mapChildren.put("lastConnect", ServerValue.TIMESTAMP);
    mapChildren.put("pingTime", ServerValue.TIMESTAMP);
    // determine system info
    mapChildren.put("osVersion",android.os.Build.VERSION.RELEASE);
    mapChildren.put("machine",Build.MANUFACTURER+" "+Build.MODEL);
    mapChildren.put("manufacturer",Build.MANUFACTURER);
    mapChildren.put("model",Build.MODEL);
    // getISO3Language gives a three-letter ISO 639-2 code such as "eng".
    mapChildren.put("sysLang",Locale.getDefault().getISO3Language().toLowerCase());
    mapChildren.put("resolution",metrics.widthPixels+" x "+metrics.heightPixels);
    mapChildren.put("dpi",metrics.xdpi+" x "+metrics.ydpi);
    mapChildren.put("orientation",orientation);
    mapChildren.put("apiVersion",Integer.toString(Build.VERSION.SDK_INT));

    mapChildren.put("android",true);
    // If the package lookup throws, appVersion is stored as "UNKNOWN" and the update still goes
    // out.
    try
    {
      PackageInfo packageInfo = s_activity.getPackageManager().getPackageInfo(s_activity.getPackageName(), 0);
      mapChildren.put("appVersion",Integer.toString(packageInfo.versionCode));
    }
    catch(Exception e) {elLog("[drNetworkFirebase:updateUserInfo] EXCEPTION:"+e); mapChildren.put("appVersion","UNKNOWN");}
    m_dbUserRef.updateChildren(mapChildren);

    // try to pick up time
    m_serverTime = 0;
    // m_serverTime was zeroed just above, so getTime returns 0 until this read finishes. The flag
    // keeps networkUpdateNeeded from starting another ping meanwhile.
    m_timeUpdateInProgress = true;
    m_dbUserRef.child("pingTime").addListenerForSingleValueEvent(new ValueEventListener(){
      @Override
      public void onDataChange(DataSnapshot dataSnapshot)
      {
        m_timeUpdateInProgress = false;
        if (dataSnapshot.exists())
        {
          // Milliseconds become whole seconds, for example 5000123 becomes 5000. It is paired with
          // local seconds taken at the same moment.
          m_serverTime = dataSnapshot.getValue(Long.class)/1000;
          m_localTime = (int) (SystemClock.elapsedRealtime() / 1000);
          elLog("[updateUserInfo:onDataChange] SERVER Time: "+m_serverTime);
        }
        else
        {
          m_serverTime = 0;
          m_localTime = 0;
          elError("[updateUserInfo:onDataChange] ERROR getting server time");
        }
      }
      @Override
      public void onCancelled(DatabaseError databaseError)
      {
        m_timeUpdateInProgress = false;
        m_serverTime = 0;
        m_localTime = 0;
        elError("[updateUserInfo:onCancelled] "+databaseError.toString());
      }
    });
  }

  /**
   * Both arguments are ignored and the sign-in is anonymous. On success only m_dbUserRef and the
   * result are set here; m_state changes through the auth listener.
   */
  public void   login(String _uname,String _password)
  {
    elLogIf(s_trackFlow, "[drNetworkFirebase::login] Called");
    m_isBusy = true;
    m_auth.signInAnonymously().addOnCompleteListener(s_activity, new OnCompleteListener<AuthResult>()
        {
          @Override
          public void onComplete(Task<AuthResult> task)
          {
            elLog("[login:onComplete] isSuccess:" + task.isSuccessful());
            m_isBusy = false;
            if (task.isSuccessful())
            {
              // can use task.getResult().getUser() to get user info
              FirebaseUser user = m_auth.getCurrentUser();
              if (user==null)
              {
                elLog("[login:onComplete] ERROR: Unable to find current user");
                m_lastResult = RESULT.loginFailed;
                m_lastErrorMessageStr = "Login Failed";
              }
              else
              {
                m_dbUserRef = m_dbRootRef.child("Users").child(user.getUid());
                m_lastResult = RESULT.ok;
              }
            }
            else
            {
              elLog("[login:onComplete] ERROR:%s"+task.getException());
              m_lastResult = RESULT.loginFailed;
              m_lastErrorMessageStr = "Login Failed";
            }
          }
        }
    );
  }

  /**
   * Signing out fires the auth listener, which sets notLoggedIn and an initFailed result.
   */
  public void  logout()
  {
    elLogIf(s_trackFlow, "[drNetworkFirebase::logout] Called");
    m_auth.signOut();
  }


  /**
   * goOffline and goOnline act on the shared database instance, so they affect every reference,
   * including m_dbRootRef.
   */
  public void disconnect()
  {
    elLogIf(s_trackFlow, "[drNetworkFirebase::disconnect] Called");
    final FirebaseDatabase database = FirebaseDatabase.getInstance();
    database.goOffline();
  }
  public void connect()
  {
    elLogIf(s_trackFlow, "[drNetworkFirebase::connect] Called");
    final FirebaseDatabase database = FirebaseDatabase.getInstance();
    database.goOnline();
  }

  public int   getResult()
  {
    elLogIf(s_trackFlow, "[drNetworkFirebase::getResult] Called");
    return m_lastResult.value();
  }

  /**
   * Static, and reads the current user straight from FirebaseAuth, so it needs no instance. An
   * fbID shorter than 2 characters is rejected. It writes face2fire/<fbID> = uid as a reverse
   * lookup, plus fbFriends and fbID under the user node.
   */
  public static void updateFacebookData(String _fbID,String[] _friendList)
  {
    elLogIf(s_trackFlow, "[drNetworkFirebase::updateFacebookData] Called");

    final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
    if (user==null)
    {
      elError("[updateFacebookInfo] No current USER available!");
      return;
    }

    if (_fbID.length()<2)
    {
      elError("[updateFacebookInfo] Invalid fbID value:"+_fbID);
      return;
    }

    final FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference  root = database.getReference();
    DatabaseReference  currentUser = root.child("Users").child(user.getUid());

    // set the facebook lookup
    root.child("face2fire").child(_fbID).setValue(user.getUid());

    // stuff the friends list and the ID into the database
    Map<String,Object> mapChildren = new HashMap<String,Object> ();
    ArrayList<String> fList = new ArrayList<>(Arrays.asList(_friendList));
    mapChildren.put("fbFriends",fList);
    mapChildren.put("fbID",_fbID);
    currentUser.updateChildren(mapChildren);
  }

  /**
   * Estimates server seconds as m_serverTime plus the local seconds elapsed since capture. For
   * example, a server time of 5000 captured at local 100 gives 5300 at local 400. It returns 0
   * when no server time is known or a resume grace has failed.
   */
  public long getTime()
  {
    if (0==m_serverTime)
    {
      return 0;
    }
    int ndTime = (int) (SystemClock.elapsedRealtime() / 1000);
    int tDelta = ndTime - m_localTime;

    if (m_isGracePeriod)
    {
      // A delta under 900 seconds means the capture is recent, so grace ends immediately and the
      // normal path is taken.
      if (Math.abs(tDelta)<s_serverUpdateRate)
      {
        m_isGracePeriod = false;
      }
    }

    if (!m_isGracePeriod)
    {
      // Window of 900+600 = 1500 seconds. A larger delta outside grace skips this block and
      // reaches the final return.
      if (Math.abs(tDelta) <= s_serverUpdateRate+600)                            // 10 of each min is slop
      {
        if (s_useMinNetworkTimeUpdates)
        {
          // Set after grace ran out; cleared only by a successful tickServerTime.
          if (m_gracePeriodFailed)
          {
            return 0;
          }
          return m_serverTime + tDelta;
        }
        else
        {
          elLog("[drNetworkFirebase:getTime] Something has gone wrong with the server time update");
          return 0;
        }
      }
    }
    else
    {
      // allow for a bit to get over the resume app hump
      if ((ndTime - m_resumedTime) <s_graceTimeOut)
      {
        return m_serverTime + tDelta;
      }
      else
      {
          // Past the grace timeout the estimate is withheld, and it stays 0 until a refresh clears
          // m_gracePeriodFailed.
          elLog("[drNetworkFirebase:getTime] Out of grace");
          m_isGracePeriod = false;
          m_gracePeriodFailed = true;
          return 0;
      }
    }
    return m_serverTime + tDelta;
  }

  /**
   * Returns false while a ping is outstanding. A forced request from onResume is consumed and
   * returns true once. Otherwise it is true only when s_useMinNetworkTimeUpdates is false and more
   * than 900 seconds passed since the last capture.
   */
  boolean networkUpdateNeeded()
  {
    if (m_timeUpdateInProgress) return false;
    if (m_forceNetworkTimeUpdate)
    {
      m_forceNetworkTimeUpdate = false;
      return true;
    }
    return (!s_useMinNetworkTimeUpdates && Math.abs((int) (SystemClock.elapsedRealtime() / 1000)-m_localTime)> s_serverUpdateRate);
  }

  /**
   * Meant to be polled repeatedly. It pings only with a bound user node, a loggedIn state and a
   * pending need. It stamps pingTime on the server, reads it back and adjusts for round-trip time.
   */
  public void  tickServerTime()
  {
      if ((m_dbUserRef!=null) && (m_state==FirebaseState.loggedIn) && networkUpdateNeeded())
      {
          elLog("[drNetworkFirebase:tickServerTime] Updateing server time");
          m_timeUpdateInProgress = true;
          // Request start in local seconds, later used to estimate the round trip.
          int timeServerCallStarted = (int) (SystemClock.elapsedRealtime()/1000);
          m_dbUserRef.child("pingTime").setValue(ServerValue.TIMESTAMP);

          m_dbUserRef.child("pingTime").addListenerForSingleValueEvent(new ValueEventListener()
          {
              @Override
              public void onDataChange(DataSnapshot dataSnapshot)
              {
                  m_timeUpdateInProgress = false;
                  m_localTime = (int) (SystemClock.elapsedRealtime() / 1000);
                  if (dataSnapshot.exists())
                  {
                      elLog("[tickServerTime:onDataChange] SERVER Time: " + m_serverTime);
                      m_serverTime = dataSnapshot.getValue(Long.class) / 1000;
                      // adjust for half trip time

                      int delta  = (Math.abs(m_localTime-timeServerCallStarted)+1)/2;
                      // adjust server time, capped at 10 seconds
                      elLog("[tickServerTime:onDC] Server time UPDATED. Server delay:"+delta);
                      // delta is half the round trip, rounded up: a start at 1000 and a reply at
                      // 1005 give (5+1)/2 = 3. The adjustment is capped at 10, so a 30-second trip
                      // adds only 10.
                      int min = Math.min(10,delta);
                      m_serverTime += min;
                      // A fresh server time lifts a failed grace, so getTime returns estimates
                      // again.
                      m_gracePeriodFailed = false;
                  }
                  else
                  {
                      elError("[tickServerTime:onDataChange] ERROR getting server time");
                      // m_localTime was already refreshed above, but with m_serverTime at 0,
                      // getTime returns 0.
                      m_serverTime = 0;
                  }
              }

              @Override
              public void onCancelled(DatabaseError databaseError)
              {
                  m_timeUpdateInProgress = false;
                  m_serverTime = 0;
                  m_localTime = (int) (SystemClock.elapsedRealtime() / 1000);
                  elError("[tickServerTime:onCancelled] " + databaseError.toString());
              }
          });
      }
  }

  public String getLastErrorString()
  {
    elLogIf(s_trackFlow, "[drNetworkFirebase::getLastErrorString] Called");
    return m_lastErrorMessageStr;
  }

  /**
   * These hold values only after updateUserInfo has run for a signed-in user.
   */
  public String getUserID()      {return m_userID;  }
  public String getName()
  {
      elLogIf(s_trackFlow, "[drNetworkFirebase::getName] Called");
      return m_name;
  }
  public String getEmail()
  {
      elLogIf(s_trackFlow, "[drNetworkFirebase::getEmail] Called");
      return m_email;
  }
  public boolean isAnonymous()
  {
      elLogIf(s_trackFlow, "[drNetworkFirebase::isAnonymous] Called");
      return m_isAnon;
  }
  public String getFCMToken()
  {
      elLogIf(s_trackFlow, "[drNetworkFirebase::getFCMToken] Called");

    // The token is fetched lazily on first use and then reused from the cache.
    if (m_fcmToken.length()==0)
    {
      m_fcmToken = FirebaseInstanceId.getInstance().getToken();
      elLog("[drNetworkFirebase:getFCMToken] FCM Token: "+m_fcmToken);
    }

    return m_fcmToken;
  }
  /**
   * True while a request or download is outstanding; otherwise the answer comes from m_state.
   */
  public boolean      isBusy()
  {
    if ((m_isBusy==true) || (m_fileDownloadPending==true)) return true;

    switch(m_state)
    {
      case notInit:
      case initFailed:
      case notLoggedIn:
      case loggedIn:
      case loginFailed: return false;
      case loginInProgress:
      case isOpening: return true;
    }
    return false;
  }
  /**
   * False until the auth listener has first set a state; open alone does not make this true.
   */
  public boolean   isReady()
  {
    switch(m_state)
    {
      case notInit:
      case initFailed:  return false;
      case loggedIn:
      case notLoggedIn:
      case loginFailed:
      case loginInProgress:
      case isOpening: return true;
    }
    return false;
  }


  /**
   * Fire-and-forget write at key under the database root; no result or busy flag is recorded. A
   * key containing '/' addresses a nested path.
   */
  public void  setValue(String key,int val)
  {
    m_dbRootRef.child(key).setValue(val);
  }

  public void  setValue(String key,float val)
  {
    m_dbRootRef.child(key).setValue(val);
  }

  public void  setValue(String key,String val)
  {
    m_dbRootRef.child(key).setValue(val);
  }

  public int   getIntResult() {return m_requestResultInt;  }
  public float getFloatResult() {return m_requestResultFloat;}
  public String getStringResult() {return m_requestResultString;}

  /**
   * Sets busy until the callback runs; then getIntResult and getResult give the value and status.
   */
  public void requestIntValue(String folder,String key)
  {
    m_isBusy = true;
    m_dbRootRef.child(folder).child(key).addListenerForSingleValueEvent(new ValueEventListener()
    {
      @Override
      public void onDataChange(DataSnapshot dataSnapshot)
      {
        try
        {
          if (dataSnapshot.exists())
          {
            m_requestResultInt = dataSnapshot.getValue(Integer.class);
            m_lastResult = RESULT.ok;
          }
          else
          {
            m_lastResult = RESULT.noSuchValue;
            m_lastErrorMessageStr = "No such value exists in the database";
          }
        }
        catch (Exception e)
        {
          // If the stored value cannot be read as Integer, a Boolean fallback maps true to 1 and
          // false to 0. Any other type gives unknownError.
          try
          {
            if (dataSnapshot.getValue(Boolean.class)==true)
            {
              m_requestResultInt = 1;
            }
            else
            {
              m_requestResultInt = 0;
            }
            m_lastResult = RESULT.ok;
          }
          catch (Exception ee)
          {
            m_lastResult = RESULT.unknownError;
            m_isBusy = false;
          }
        }
        finally
        {
          // Runs on every path through onDataChange, so busy always clears once data arrives.
          m_isBusy = false;
        }
      }

      @Override
      public void onCancelled(DatabaseError databaseError)
      {
        m_lastResult = RESULT.valueRequestFailed;
        m_lastErrorMessageStr = databaseError.toString();
        m_isBusy = false;
       elError("[requestIntValue:onCancelled] "+m_lastErrorMessageStr);
      }
    });
  }
  /**
   * Same flow as requestIntValue, without the Boolean fallback.
   */
  public void requestFloatValue(String folder,String key)
  {
    m_isBusy = true;
    m_dbRootRef.child(folder).child(key).addListenerForSingleValueEvent(new ValueEventListener()
    {
      @Override
      public void onDataChange(DataSnapshot dataSnapshot)
      {
        if (dataSnapshot.exists())
        {
          m_requestResultFloat = dataSnapshot.getValue(Float.class);
          m_lastResult = RESULT.ok;
        }
        else
        {
          m_lastResult = RESULT.noSuchValue;
          m_lastErrorMessageStr = "No such value exists in the database";
        }
        m_isBusy = false;
      }

      @Override
      public void onCancelled(DatabaseError databaseError)
      {
        m_lastResult = RESULT.valueRequestFailed;
        m_lastErrorMessageStr = databaseError.toString();
        m_isBusy = false;
        elError("[requestFloatValue:onCancelled] "+m_lastErrorMessageStr);
      }
    });
  }
  /**
   * Same flow for strings; a stored non-string value is read through the database's own
   * conversion.
   */
  public void requestStringValue(String folder,String key)
  {
    m_isBusy = true;
    m_dbRootRef.child(folder).child(key).addListenerForSingleValueEvent(new ValueEventListener()
    {
      @Override
      public void onDataChange(DataSnapshot dataSnapshot)
      {
        if (dataSnapshot.exists())
        {
          m_requestResultString = dataSnapshot.getValue(String.class);
          m_lastResult = RESULT.ok;
        }
        else
        {
          m_lastResult = RESULT.noSuchValue;
          m_lastErrorMessageStr = "No such value exists in the database";
        }
        m_isBusy = false;
      }

      @Override
      public void onCancelled(DatabaseError databaseError)
      {
        m_lastResult = RESULT.valueRequestFailed;
        m_lastErrorMessageStr = databaseError.toString();
        m_isBusy = false;
        elError("[requestStringValue:onCancelled] "+m_lastErrorMessageStr);
      }
    });
  }

  /**
   * Deletes the node and all of its children; fire-and-forget.
   */
  public void removeValue(String folder)
  {
    m_dbRootRef.child(folder).removeValue();
  }

  /**
   * Adds to the accumulated defaults and re-applies the full map. The getConfig* calls return this
   * default until a fetched value is activated.
   */
  public void registerConfigInt(String _name,int _v)
  {
    m_configDefaults.put(_name,_v);
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(m_configDefaults);
  }
  public void registerConfigFloat(String _name,float _v)
  {
    m_configDefaults.put(_name,_v);
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(m_configDefaults);
  }
  public  void registerConfigString(String _name,String _v)
  {
    m_configDefaults.put(_name,_v);
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(m_configDefaults);
  }

  public void retrieveLatestConfig()
  {
    m_configFetchPending = true;
    // The argument is the cache expiration in seconds, so nearly every call asks the server,
    // subject to the service's throttling.
    FirebaseRemoteConfig.getInstance().fetch(1)
    .addOnCompleteListener(s_activity, new OnCompleteListener<Void>()
    {
      @Override
      public void onComplete(Task<Void> task)
      {
        m_configFetchPending =false;
        elLog("[retrieveLatestConfig]: onComplete");
        if (task.isSuccessful())
        {
          // Only activation makes fetched values visible to the getConfig* calls; a failed fetch
          // keeps the current values.
          FirebaseRemoteConfig.getInstance().activate();
        }
        else
        {
          elLog("[retrieveLatestConfig]: Retrieval failed!");
        }
      }
    });
  }
  /**
   * Also true before any fetch has been started.
   */
  public boolean isConfigReady()                     {return !m_configFetchPending;}
  /**
   * The long is narrowed to int and the double to float, so large or precise remote values are
   * truncated.
   */
  public int getConfigInt(String _name)          {return (int) FirebaseRemoteConfig.getInstance().getLong(_name);}
  public float getConfigFloat(String _name)      {return (float) FirebaseRemoteConfig.getInstance().getDouble(_name);}
  public String getConfigString(String _name)   {return FirebaseRemoteConfig.getInstance().getString(_name);}


  public void setFirebaseProperty(String _name,String _val)
  {
    m_firebaseAnalytics.setUserProperty(_name, _val);
  }

  /**
   * Downloads _fileName relative to the storage root at Config.s_firebaseStoreURL. Poll isBusy,
   * then check getResult and getDownloadFileSize.
   */
  public void downloadFileToMemory(String _fileName,int _bufLen)
  {
    m_fileDownloadPending = true;
    m_userBufferSize = _bufLen;


    FirebaseStorage storage = FirebaseStorage.getInstance();
    StorageReference storageRef = storage.getReferenceFromUrl(Config.s_firebaseStoreURL);
    final StorageReference fileRef = storageRef.child(_fileName);
    // maximum allowed size is 1 megabyte
    final long ONE_MEGABYTE = s_fileMaxSize;
    fileRef.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
      @Override
      public void onSuccess(byte[] bytes)
      {
        m_fileDownloadPending = false;
        // The size must be strictly smaller than _bufLen: 500 bytes with 1024 succeeds, but 1024
        // bytes with 1024 gives downloadError.
        if (bytes.length<m_userBufferSize)
        {
          m_fileDownloadSize = bytes.length;
          System.arraycopy( bytes, 0, m_fileData, 0, m_fileDownloadSize );
          m_lastResult = RESULT.ok;
          elLogIf(s_verbose,"[drNetworkFirebase::downloadFileToMem] Successful file download");
        }
        else
        {
          m_fileDownloadSize = 0;
          m_lastResult = RESULT.downloadError;
          elLogIf(s_verbose,"[drNetworkFirebase::downloadFileToMem] ERROR: file downloaded ok but user buffer to small");
        }
      }
    }).addOnFailureListener(new OnFailureListener() {
      @Override
      public void onFailure(Exception exception)
      {
        m_fileDownloadPending = false;
        m_fileDownloadSize = 0;
        m_lastResult = RESULT.downloadError;
        elLogIf(s_verbose,"[drNetworkFirebase::downloadFileToMem] ERROR: file downloaded failed");
      }
    });
  }
  /**
   * Returns the whole 1 MB buffer; only the first getDownloadFileSize bytes come from the last
   * download.
   */
  public byte[] getDownloadFileData() {return m_fileData;}
  public int getDownloadFileSize()      {return m_fileDownloadSize;}



  /**
   * Static. It opens a grace window, clears any earlier grace failure, forces one server time
   * refresh and records the resume moment for getTime.
   */
  public static void onResume()
  {
    m_isGracePeriod = true;
    m_gracePeriodFailed = false;
    m_forceNetworkTimeUpdate = true;
    m_resumedTime = (int) (SystemClock.elapsedRealtime() / 1000);
  }


  /**
   * Queues the body under key "message" and then one entry per data pair, with keys lowercased.
   * HashMap iteration order is unspecified, so extra entries follow no fixed order.
   */
  private void parseNotifications(String notifMessage,HashMap<String,String> dataMap)
  {
    NotificationData bd;
    // drop in base data
    bd = new NotificationData("message",notifMessage);
    m_notificationList.add(bd);
    // drop in any extra data
    for (HashMap.Entry<String,String> e: dataMap.entrySet())
    {
      bd = new NotificationData(e.getKey().toLowerCase(),e.getValue());
      m_notificationList.add(bd);
    }
  }

  /**
   * Moves pending data from drNetworkFCMService's static fields into the queue, then clears them
   * so they are taken once. A pending message is moved only when its data map is non-empty.
   */
  public boolean hasNotifications()
  {
    // get new notifications from service class
    if (drNetworkFCMService.s_dataMap.size()>0)
    {
      parseNotifications(drNetworkFCMService.s_notifMessage, drNetworkFCMService.s_dataMap);
      drNetworkFCMService.s_dataMap.clear();
      drNetworkFCMService.s_notifMessage = "";
    }
    return (m_notificationList.size()>0);
  }

  /**
   * Reads the queue head; call hasNotifications first, because get(0) on an empty list throws
   * IndexOutOfBoundsException.
   */
  public String getNotificationData()
  {
    return m_notificationList.get(0).data;
  }

  public String getNotificationPayload()
  {
    return m_notificationList.get(0).payload;
  }

  /**
   * Drops the queue head so the next entry becomes current; it does nothing when the queue is
   * empty.
   */
  public void removeNotification()
  {
    if (m_notificationList.size()>0)
    {
      m_notificationList.remove(0);
    }
  }

  /**
   * Logs only when s_verbose is set. elLogIf logs on a caller-given flag, and elError always logs.
   */
  public static void elLog(String _msg)
  {
    if (s_verbose)
    {
      Log.d("elLog[Firebase]", _msg);
    }
  }

  public static void elLogIf(Boolean _cond,String _msg)
  {
    if (_cond)
    {
      Log.d("elLog[Firebase]",_msg);
    }
  }
  public static void elError(String _msg)
  {
      Log.e("elErr[Firebase]","ERROR: "+_msg);
  }




  /**
   * Sends one analytics event with two parameters named by the descriptions. If both descriptions
   * are equal, the second value overwrites the first in the Bundle.
   */
  public void logEventSS(String _eventName,String _dataDescription0,String _data0,String _dataDescription1,String _data1)
  {
    Bundle bundle = new Bundle();
    bundle.putString(_dataDescription0,_data0);
    bundle.putString(_dataDescription1, _data1);
    m_firebaseAnalytics.logEvent(_eventName, bundle);
  }

  public void logEventSI(String _eventName,String _dataDescription0,String _data0,String _dataDescription1,int _data1)
  {
    Bundle bundle = new Bundle();
    bundle.putString(_dataDescription0,_data0);
    bundle.putInt(_dataDescription1, _data1);
    m_firebaseAnalytics.logEvent(_eventName, bundle);
  }

  public void logEventII(String _eventName,String _dataDescription0,int _data0,String _dataDescription1,int _data1)
  {
    Bundle bundle = new Bundle();
    bundle.putInt(_dataDescription0,_data0);
    bundle.putInt(_dataDescription1, _data1);
    m_firebaseAnalytics.logEvent(_eventName, bundle);
  }

  /**
   * Logs the event with an empty parameter bundle.
   */
  public void logEvent(String _eventName)
  {
    Bundle bundle = new Bundle();
    m_firebaseAnalytics.logEvent(_eventName, bundle);
  }

}
