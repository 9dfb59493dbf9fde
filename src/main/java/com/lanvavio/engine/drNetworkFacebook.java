/*
 * Wraps the Facebook SDK's login, link sharing, game requests, Graph queries and friend picture
 * downloads behind a polling interface. Each action method starts its work on the UI thread of
 * s_activity and returns at once; the caller then polls isBusy() and reads getResult() and the
 * array getters once it returns false. SDK callbacks write the shared instance fields (m_state,
 * m_isBusy, m_result and the result arrays), so that mutable state is the channel between caller
 * and SDK. setActivity and then onCreate must run before any other call, and the host activity
 * must forward onActivityResult so login and dialog callbacks fire.
 */
package com.lanvavio.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class drNetworkFacebook
{
	private static final boolean s_verbose = true;
    /**
     * Read permissions asked for by login; PUBLISH_PERMISSIONS below are requested separately by
     * requestPublishPermissions and checked against the granted set.
     */
    private static final List<String>BASIC_PERMISSIONS = Arrays.asList("public_profile", "user_friends");
    private static final List<String>PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");
	/**
	 * Created in onCreate. Every login, share and request callback registers on it, and
	 * onActivityResult dispatches through it, so both depend on onCreate having run first.
	 */
	private static CallbackManager s_callbackManager;
	
    /**
     * Set by open to the instance that was opened.
     */
    public static drNetworkFacebook s_this  = null;
	/**
	 * Every async action posts to this activity's UI thread, and dialogs and login are shown from
	 * it, so it must be set before anything else runs.
	 */
	public static Activity          s_activity = null;

	private static boolean             sm_waitingOnPublish = false;
	/**
	 * isBusy reports FS_isOpening, FS_loginInProgress and FS_loggingOut as busy; the other states
	 * only matter through isLoggedIn.
	 */
	private enum FacebookState
	{
		FS_notInit,
		FS_initFailed,
		FS_isOpening,
		FS_notLoggedIn,
		FS_loginFailed,
		FS_loginInProgress,
		FS_loggedIn,
		FS_loggingOut
	};
	
	/**
	 * Passed as the filter argument of sendRequest and mapped there to a "filters" string when no
	 * explicit recipients are given.
	 */
	public static final int FILTER_All        = 0;
	public static final int FILTER_HasApp     = 1;
	public static final int FILTER_NotHasApp  = 2;

	/**
	 * Read through getResult once isBusy turns false; each action resets or overwrites it.
	 */
	public static final int RESULT_Ok                 = 0;
	public static final int RESULT_Failed             = 1;
	public static final int RESULT_Cancelled          = 2;
	public static final int RESULT_LoginFailed        = 3;
	public static final int RESULT_NoPublishPermission= 4;

	ShareDialog m_shareDialog   ;
    /**
     * Written by open, login and logout on the UI thread and read by isBusy and isLoggedIn from
     * the caller's thread.
     */
    private      FacebookState        m_state = FacebookState.FS_notInit;
    private      String               m_userID = "UNKNOWN";
    private      int                  m_result = RESULT_Ok;
    private      boolean              m_hasPublishPermission = false;
    /**
     * One flag shared by all actions: each sets it true and its callback clears it, so two
     * overlapping actions share it and either callback can clear it.
     */
    private      boolean              m_isBusy          = false;
    private      boolean              m_busyOpening     = false;
    private      String               m_fullName        = "";
    private      String               m_firstName       = "";
    private      String               m_lastName        = "";

    // Incoming requests
    //
    private   String[]             m_appRequests_ids          = null;
    /**
     * These five arrays are parallel, filled together by readAppRequests: index i of each
     * describes the same request.
     */
    private   String[]             m_appRequests_params       = null;
    private   String[]             m_appRequests_from_names   = null;
    private   String[]             m_appRequests_from_ids     = null;
    private   String[]             m_appRequests_messages     = null;

    // Friends
    //
    private   String[]             m_friendIds                = null;
    /**
     * Parallel arrays filled by readFriends; all three are null while a read is in flight.
     */
    private   String[]             m_friendNames              = null;
    private   String[]             m_friendURLs               = null;

    // Downloaded profile image
    //
    private   DownloadImageTask    m_downloadTask             = null;
    /**
     * Pixels of the last finished download, copied out of m_downloadTask by isBusy.
     */
    private   int[]                m_downloadedImage          = null;

    // Scores
    //
    private   String[]             m_scores_ids               = null;
    /**
     * Parallel arrays filled by readScores, one entry per returned score.
     */
    private   String[]             m_scores_names             = null;
    private   int[]                m_scores_scores            = null;

    public drNetworkFacebook()
    {
    }

    public static void setActivity(Activity act)
    {
    	s_activity = act;
    }

	/**
	 * Turns on app event logging for s_activity and creates the shared callback manager; call
	 * after setActivity and before login, sharing or requests.
	 */
	public static void onCreate(Bundle savedInstanceState, Context context)
	{
		elLog("[drNetworkFacebook:onCreate] Called\n");

		AppEventsLogger.activateApp(s_activity);

		s_callbackManager = CallbackManager.Factory.create();
	}

	/**
	 * Marks the state as opening so isBusy reports true until the posted runnable checks for a
	 * cached token.
	 */
	public void open()
	{
		elLog("[drNetworkFacebook:open] Called");

		s_this = this;
		m_state = FacebookState.FS_isOpening;

		s_activity.runOnUiThread(new Runnable() {
			  public void run() {

		    		// A cached token means a session already exists: the user id is taken from it
		    		// and the friend list is loaded, but the name fields keep their empty defaults
		    		// since no profile is read here.
		    		AccessToken t = AccessToken.getCurrentAccessToken();
		    		if (t!=null)
		    		{
		    			m_userID = t.getUserId();
			        	m_state  = FacebookState.FS_loggedIn;
			        	readFriends(0);
		    		}
		    		else
		    		{
		    			elLog("[drNetworkFacebook:open] No previous FB Token found\n");
		    			m_state = FacebookState.FS_notLoggedIn;
		    		}

			  }
		});
	}

	public void close()
	{
		elLog("[drNetworkFacebook:close] Called");
	}

	/**
	 * getApplicationInfo throws NameNotFoundException when the package named there is absent, and
	 * that exception becomes the false result.
	 */
	public boolean isAppInstalled()
	{
		elLog("isAppInstalled:Called");

		try
		{
			s_activity.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			elLog("Facebook app is installed!");
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			elLog("Facebook app is not installed!");
			return false;
		}
	}

	/**
	 * Already logged in is a no-op. Otherwise the state becomes FS_loginInProgress, which keeps
	 * isBusy true until one of the login callbacks below changes it.
	 */
	public void login()
	{
		elLog("[drNetworkFacebook:login] Called");

		if (m_state==FacebookState.FS_loggedIn)
		{
			elLog("[drNetworkFacebook:login] ALREADY logged in. nop...\n");
			return;
		}
		
		m_state = FacebookState.FS_loginInProgress;

		s_activity.runOnUiThread(new Runnable () {
							@Override
								public void run() {

									// Registration and login both run on the UI thread, since the
									// login UI is launched from s_activity.
									LoginManager loginManager = LoginManager.getInstance();

									loginManager.registerCallback(s_callbackManager, new FacebookCallback<LoginResult>()
								{
									@Override
										public void onSuccess(LoginResult loginResult) {
											elLog("[drNetworkFacebook:login:cb] SUCCESS:" + loginResult);
											m_state = FacebookState.FS_loggedIn;
											m_result = RESULT_Ok;
											
											// The profile fetch started here runs in the
											// background, so getCurrentProfile below can still
											// return null; then the names are stored as "UNKNOWN".
											Profile.fetchProfileForCurrentAccessToken();
											// Starts a separate friend fetch that sets and clears
											// m_isBusy on its own.
											readFriends(0);

								    		AccessToken t = AccessToken.getCurrentAccessToken();
								    		if (t!=null)
								    		{
								    			m_userID = t.getUserId();
								    			Profile p = Profile.getCurrentProfile();

								    			if (p!=null)
								    			{
									    			elLog("[drNetworkFacebook:login] PROFILE:" + p);
									    			String n = p.getName();
									    			String f = p.getFirstName();
									    			String l = p.getLastName();

									    			setUserInfo(t.getUserId(), n, f, l);
								    			}
								    			else
								    			{
									    			elLog("[drNetworkFacebook:login] No user Profile found\n");
									    			setUserInfo(t.getUserId(), "UNKNOWN", "UNKNOWN", "UNKNOWN");
								    			}
								    		}
								    		else
								    		{
								    			elLog("[drNetworkFacebook:login] No previous FB Token found\n");
								    			// A success callback without a current token still
								    			// ends as not logged in.
								    			m_state = FacebookState.FS_notLoggedIn;
								    		}
										}

										@Override
											public void onCancel() {
												elLog("[drNetworkFacebook:login:cb] CANCELLED");
												// Cancel and error both end in FS_loginFailed; only
												// m_result tells them apart.
												m_state = FacebookState.FS_loginFailed;
												m_result = RESULT_Cancelled;
											}

										@Override
											public void onError(FacebookException exception) {
												elLog("[drNetworkFacebook:login:cb] ERROR:" + exception);
												m_state = FacebookState.FS_loginFailed;
												m_result = RESULT_LoginFailed;
											}
								});
								loginManager.logInWithReadPermissions(s_activity, BASIC_PERMISSIONS);
									}});

	}

	/**
	 * m_state and m_result change only when the posted runnable runs, so right after this returns
	 * isLoggedIn can still report true.
	 */
	public void logout()
	{
		elLog("[drNetworkFacebook:logout] Called");

		s_activity.runOnUiThread(new Runnable () {
				@Override
				public void run() {
		    		LoginManager.getInstance().logOut();
		        	m_state = FacebookState.FS_notLoggedIn;
		        	m_result = RESULT_Ok;
				}});
	}

	/**
	 * Asks for PUBLISH_PERMISSIONS through a login; m_isBusy stays true until a login callback
	 * runs, which needs onActivityResult to be forwarded. Declined permissions give
	 * RESULT_NoPublishPermission.
	 */
	public void requestPublishPermissions()
	{
		elLog("requestPublishPermissions:Called");

		m_isBusy = true;

		s_activity.runOnUiThread(new Runnable () {
			@Override
			public void run() {
				LoginManager loginManager = LoginManager.getInstance();

				loginManager.registerCallback(s_callbackManager, new FacebookCallback<LoginResult>()
				{
					@Override
					public void onSuccess(LoginResult loginResult) {
						elLog("[drNetworkFacebook:requestPublishPermissions:cb] SUCCESS:" + loginResult);
						// For example a token holding only public_profile and user_friends lacks
						// publish_actions, so containsAll is false and m_hasPublishPermission
						// stays false.
						m_hasPublishPermission = loginResult.getAccessToken().getPermissions().containsAll(PUBLISH_PERMISSIONS);
						m_result = m_hasPublishPermission ? RESULT_Ok : RESULT_NoPublishPermission;
						m_isBusy = false;
					}

					@Override
					public void onCancel() {
						elLog("[drNetworkFacebook:requestPublishPermissions:cb] CANCELLED");
						m_result = RESULT_Cancelled;
						m_isBusy = false;
					}

					@Override
					public void onError(FacebookException exception) {
						elLog("[drNetworkFacebook:requestPublishPermissions:cb] ERROR:" + exception);
						m_result = RESULT_Failed;
						m_isBusy = false;
					}
				});
				loginManager.logInWithPublishPermissions(s_activity, PUBLISH_PERMISSIONS);
			}});
	}

	/**
	 * The image string serves as both the link and the image of the shared content, and name as
	 * its title. m_isBusy stays true until a share callback runs.
	 */
	public void postToFeed(final String name, final String image)
	{
		elLog("[drNetworkFacebook:postToFeed] Called - '" + name + "', '" + image + "'");

		// Created once on the calling thread and reused; a new callback is registered on it for
		// every post.
		if (m_shareDialog == null) {
			m_shareDialog = new ShareDialog(s_activity);
		}

		final ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(image))
				.setImageUrl(Uri.parse(image))
				.setContentTitle(name)
				.build();

		m_isBusy = true;

		// Registering before show makes the callback for this post the one waiting when the dialog
		// result comes back through onActivityResult.
		s_activity.runOnUiThread(new Runnable () {
			@Override
			public void run() {
				m_shareDialog.registerCallback(s_callbackManager, new FacebookCallback<Sharer.Result>()
				{
					@Override
					public void onSuccess(Sharer.Result result) {
						elLog("[drNetworkFacebook:postToFeed:cb] SUCCESS:" + result);
						m_result = RESULT_Ok;
						m_isBusy = false;
					}

					@Override
					public void onCancel() {
						elLog("[drNetworkFacebook:postToFeed:cb] CANCELLED");
						m_result = RESULT_Cancelled;
						m_isBusy = false;
					}

					@Override
					public void onError(FacebookException exception) {
						elLog("[drNetworkFacebook:postToFeed:cb] ERROR:" + exception);
						m_result = RESULT_Failed;
						m_isBusy = false;
					}
				});
				m_shareDialog.show(content);
			}});
	}

	public void sendRequest(String message, String data, String[] to, int filter, boolean frictionless)
	{
		elLog("sendRequest:Called");

		m_isBusy = true;
		// Cleared here so a result left by an earlier action is not reported for this one.
		m_result = RESULT_Ok;

		Bundle params = new Bundle();
		params.putString("message", message);
		params.putString("data"   , data);

		// Explicit recipients take precedence over the filter. A filter value other than the three
		// constants adds no "filters" key, so the dialog gets no filter.
		if (to==null || to.length==0)
		{
			if (filter==FILTER_All)
			{
				params.putString("filters", "all");
			}
			else if(filter==FILTER_HasApp)
			{
				params.putString("filters", "app_users");
			}
			else if(filter==FILTER_NotHasApp)
			{
				params.putString("filters", "app_non_users");
			}
		}
		else
		{
			// For example to = {"12", "34"} becomes "12,34"; showDialogWithoutNotificationBar
			// splits it back on commas, so ids must not contain commas.
			params.putString("to", TextUtils.join(",",to));
		}

		if (frictionless)
		{
			params.putString("frictionless", "1");
		}

		// m_isBusy stays true until a callback of the request dialog runs, which needs
		// onActivityResult to be forwarded.
		showDialogWithoutNotificationBar("apprequests", params);
	}

	/**
	 * The old app request arrays are cleared before the request, as readFriends does; "params"
	 * is each request's data.
	 */
	public void readAppRequests()
	{
		elLog("readAppRequests:Called");

		m_isBusy = true;
		m_result = RESULT_Ok;
		resetAppRequests();

		// The Graph callback runs after the request completes; until then the app request getters
		// return null.
		executeGraphRequest("me/apprequests", null, HttpMethod.GET, new GraphRequest.Callback() {
			public void onCompleted(GraphResponse response)
			{
				// failed() has already logged, set RESULT_Failed and cleared m_isBusy.
				if (failed("readAppRequests", response))
				{
					return;
				}
				try
				{
					// A missing "from", "id" or "name" throws JSONException and the whole read
					// fails with the arrays left null; optString gives an empty string for a
					// missing "data" or "message".
					JSONArray arr = response.getJSONObject().getJSONArray("data");
					int count = arr.length();
					// Filled into locals and assigned only after the loop, so a parse that fails
					// partway never publishes half-filled arrays.
					String[] ids = new String[count], params = new String[count], fromNames = new String[count], fromIds = new String[count], messages = new String[count];

					for (int i=0;i<count;i++)
					{
						JSONObject r = arr.getJSONObject(i);
						JSONObject from = r.getJSONObject("from");
						ids[i]       = r.getString("id");
						params[i]    = r.optString("data");
						fromNames[i] = from.getString("name");
						fromIds[i]   = from.getString("id");
						messages[i]  = r.optString("message");
					}

					m_appRequests_ids        = ids;
					m_appRequests_params     = params;
					m_appRequests_from_names = fromNames;
					m_appRequests_from_ids   = fromIds;
					m_appRequests_messages   = messages;
				}
				catch (JSONException e)
				{
					elLogError("[drNetworkFacebook:readAppRequests] Exception parsing requests! " + e.toString());
					m_result = RESULT_Failed;
				}
				finally
				{
					// Runs after both the success path and the JSONException path, so busy always
					// ends once a response without a Graph error arrives.
					m_isBusy = false;
				}
			}
		});
	}

	/**
	 * id is used as the Graph path, so it must be an app request id such as one from
	 * getAppRequestsIds.
	 */
	public void deleteAppRequest(String id)
	{
		elLog("deleteAppRequest:Called");

		m_isBusy = true;
		m_result = RESULT_Ok;

		executeGraphRequest(id, null, HttpMethod.DELETE, new GraphRequest.Callback() {
			public void onCompleted(GraphResponse response)
			{
				// On a Graph error failed() has already cleared m_isBusy, so only the success path
				// needs to clear it here.
				if (!failed("deleteAppRequest", response))
				{
					m_isBusy = false;
				}
			}
		});
	}

	/**
	 * Friend arrays are cleared first so getters return null until this read succeeds; on success
	 * the ids are also handed to drNetworkFirebase.
	 */
	public void readFriends(int level)
	{
		elLog("[readFriends] Called");

		m_isBusy    = true;
		m_friendIds = null;
		m_friendNames = null;
		m_friendURLs  = null;
		
		s_activity.runOnUiThread(new Runnable() {
			  public void run() {

					AccessToken ac = AccessToken.getCurrentAccessToken();
					Bundle bundle = new Bundle();
					// Asks only for these three fields; the picture's nested data.url is what
					// downloadProfileImage later fetches.
					bundle.putString("fields", "id, name, picture");

					// Uses the token current when the runnable runs, which for open and login is
					// the one just found or granted.
					GraphRequest request =  new GraphRequest(
							    ac,
							    "me/friends",
							    bundle,
							    HttpMethod.GET,
							    new GraphRequest.Callback() {
							        public void onCompleted(GraphResponse response)
							        {
										elLog("[drNetworkFacebook:readFriends:run] " + response);

										FacebookRequestError error = response.getError();
										// A Graph error ends the read here with the friend arrays
										// still null.
										if (error != null)
										{
											elLogError("[readFriends]: '" + error.getErrorMessage() + "'");
											m_result = RESULT_Failed;
											m_isBusy = false;
										}
										else
										{
											elLog("[readFriends] succeeded!");

											JSONObject j = response.getJSONObject();
											if (j!=null)
											{
												elLog("[drNetworkFacebook:readFriends:run] OBJS: " + j); // This is where we get the JSON data such as profile picture URL, etc
												try
												{
													JSONArray arr = j.getJSONArray("data");
													int count = arr.length();
													List<String> ids   = new ArrayList<String>();
													List<String> names = new ArrayList<String>();
													List<String> urls  = new ArrayList<String>();

													elLog("[readFriends] COUNT:" + count);

													for (int i=0;i<count;i++)
													{
														JSONObject user = arr.getJSONObject(i);

														elLog("[readFriends] user:" + user);

														ids.add(user.getString("id"));
														names.add(user.getString("name"));

														JSONObject picture = user.getJSONObject("picture");
														if (picture!=null)
														{
															JSONObject pictureData = picture.getJSONObject("data");
															if (pictureData!=null)
															{
																String url = pictureData.getString("url");
																elLog("[readFriends] URL:" + url);
																urls.add(url);
															}
														}
													}

													// Lists are turned into arrays only after every
													// entry parsed, so a JSONException leaves all three
													// null.
													m_friendIds  = ids.toArray(new String[ids.size()]);
													m_friendNames= names.toArray(new String [names.size()]);
													m_friendURLs = urls.toArray(new String[urls.size()]);
													
													elLog("Parsed " + m_friendIds.length + " friends successfully.");

													// Hands the user id and the just-parsed friend ids
													// to drNetworkFirebase.updateFacebookData.
													drNetworkFirebase.updateFacebookData(m_userID, m_friendIds);
												}
												catch (JSONException e)
												{
													elLogError("[drNetworkFacebook:readFriends] Exception parsing friends with app! " + e.toString());
													m_result = RESULT_Failed;
												}
												finally
												{
													// Clears busy after both a good parse and a
													// JSONException.
													m_isBusy = false;
												}
											}
										}
							        }
							    }
							);

					request.executeAsync();

				}});
	}

	/**
	 * Looks friendID up in the list from readFriends and downloads the picture URL at the same
	 * index, scaled to w by h. An unknown id only logs: busy stays false, the result Ok and the
	 * image null.
	 */
	public void downloadProfileImage(String friendID, int w, int h)
	{
		elLog("downloadProfileImage:Called");

		m_result = RESULT_Ok;
		m_downloadedImage  = null;

		int index = -1;

		// Needs m_friendIds non-null, that is, a readFriends that has finished successfully.
		for (int i=0;i<m_friendIds.length;i++)
		{
			elLog("[downloadProfileImage] " + m_friendIds[i]);
			if (m_friendIds[i].equals(friendID))
			{
				elLog("[downloadProfileImage] FOUNDDD");
				index = i;
				break;
			}
		}

		if (index == -1)
		{
			elLog("[drNetworkFacebook:downloadProfileImage] Unable to find friend match with:" + friendID);
		}
		else 
		{
			m_isBusy = true;
			try 
			{
				URL imageURL = new URL(m_friendURLs[index]);
				m_downloadTask = new DownloadImageTask(w,h);
				// execute runs doInBackground on a background thread; isBusy notices completion
				// through the task status and collects the pixels.
				m_downloadTask.execute(imageURL);
			}
			catch (Exception e)
			{
				elLogError("Exception downloading profile pic! " + e.toString());
			}
		}
	}

	/** Posting a score needs the publish permission; without it the Graph answers an error. */
	public void postScore(int score)
	{
		elLog("postScore:Called");

		m_isBusy = true;
		m_result = RESULT_Ok;

		Bundle params = new Bundle();
		// The score travels as a decimal string, for example 1500 becomes "1500".
		params.putString("score", Integer.toString(score));

		executeGraphRequest("me/scores", params, HttpMethod.POST, new GraphRequest.Callback() {
			public void onCompleted(GraphResponse response)
			{
				// On a Graph error failed() has already cleared m_isBusy.
				if (!failed("postScore", response))
				{
					m_isBusy = false;
				}
			}
		});
	}

	/** The scores of the user and friends, highest first; the old arrays are cleared first. */
	public void readScores()
	{
		elLog("readScores:Called");

		m_isBusy = true;
		m_result = RESULT_Ok;
		m_scores_ids    = null;
		m_scores_names  = null;
		m_scores_scores = null;

		// The score arrays stay null until the response is parsed.
		executeGraphRequest("app/scores", null, HttpMethod.GET, new GraphRequest.Callback() {
			public void onCompleted(GraphResponse response)
			{
				if (failed("readScores", response))
				{
					return;
				}
				try
				{
					JSONArray arr = response.getJSONObject().getJSONArray("data");
					int count = arr.length();
					String[] ids = new String[count], names = new String[count];
					int[] scores = new int[count];

					for (int i=0;i<count;i++)
					{
						JSONObject entry = arr.getJSONObject(i);
						JSONObject user  = entry.getJSONObject("user");
						ids[i]    = user.getString("id");
						names[i]  = user.getString("name");
						// getInt throws on a missing or non-numeric score, which fails the whole
						// read and leaves all three arrays null.
						scores[i] = entry.getInt("score");
					}

					m_scores_ids    = ids;
					m_scores_names  = names;
					m_scores_scores = scores;
				}
				catch (JSONException e)
				{
					elLogError("[drNetworkFacebook:readScores] Exception parsing scores! " + e.toString());
					m_result = RESULT_Failed;
				}
				finally
				{
					m_isBusy = false;
				}
			}
		});
	}

    /**
     * Polled by the caller. It also collects a finished image download: the first call after the
     * task finishes copies its pixels, drops the task and reports not busy.
     */
    public boolean isBusy()
    {
    	// getDownloadedImage stays null until a call here sees the finished task, so callers must
    	// poll isBusy before reading the image.
    	if (m_downloadTask!=null && m_downloadTask.getStatus() == AsyncTask.Status.FINISHED)
    	{
    		elLog("Image download complete.");
    		// Grab the downloaded image
    		//
    		m_downloadedImage = m_downloadTask.m_pixels;
    		m_downloadTask = null;
    		m_isBusy = false;
    		return false;
    	}

    	// The shared busy flag comes next, then the transitional login states.
    	if (m_isBusy)
    	{
        	return true;
    	}
    	else
    	{
    		switch (m_state)
    		{
	    		case FS_isOpening:
  				case FS_loginInProgress:
  				case FS_loggingOut:
    				return true;
    			default:
    				break;
    		}
    	}

    	return false;
    }
    
    public boolean isLoggedIn()
    {
    	return m_state==FacebookState.FS_loggedIn;
    }
    
    /**
     * Set only by the requestPublishPermissions callback; open and login leave it unchanged.
     */
    public boolean hasPublishPermission()
    {
    	return m_hasPublishPermission;
    }
    
    /**
     * Describes the last finished action; read it only once isBusy returns false.
     */
    public int getResult()
    {
    	return m_result;
    }
    
    public String getUserId()
    {
    	return m_userID;
    }

    public String getFullName()
    {
    	return m_fullName;
    }
    
    public String getFirstName()
    {
    	return m_firstName;
    }
    
    public String getLastName()
    {
    	return m_lastName;
    }

    /**
     * The getters hand out the stored arrays themselves, so changes made by the caller alter the
     * data the next getter call returns.
     */
    public String[] getAppRequestsIds()
    {
    	return m_appRequests_ids;
    }
    
    public String[] getAppRequestsParams()
    {
    	return m_appRequests_params;
    }
    
    public String[] getAppRequestsFromNames()
    {
    	return m_appRequests_from_names;
    }
    
    public String[] getAppRequestsFromIds()
    {
    	return m_appRequests_from_ids;
    }
    
    public String[] getAppRequestsMessages()
    {
    	return m_appRequests_messages;
    }
    
    /**
     * getFriendIDs and getFriendNames are null before readFriends succeeds and while a new read
     * runs.
     */
    public String[] getFriendIDs()
    {
    	return m_friendIds;
    }
    
    public String[] getFriendNames()
    {
    	return m_friendNames;
    }
    
    /**
     * Null before isBusy has collected a finished download, after a failed decode, or when the
     * last friend lookup failed.
     */
    public int[] getDownloadedImage()
    {
    	return m_downloadedImage;
    }
    
    public String[] getScoresIds()
    {
    	return m_scores_ids;
    }
    
    public String[] getScoresNames()
    {
    	return m_scores_names;
    }
    
    public int[] getScoresScores()
    {
    	return m_scores_scores;
    }

    /**
     * Must be called from the host activity's onActivityResult; without it no login, share or
     * request callback runs and m_isBusy stays true.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        s_callbackManager.onActivityResult(requestCode, resultCode, data);
    }

/**
 * Called from the login success callback with profile names, or with "UNKNOWN" for each name when
 * no profile is loaded.
 */
public void setUserInfo(String userId, String fullName, String firstName, String lastName)
{
	m_userID     = userId;
	m_fullName   = fullName;
	m_firstName  = firstName;
	m_lastName   = lastName;

	elLog("[drNetworkFacebook:setUserInfo] id:" + m_userID + " name:" + m_fullName + " first:" + m_firstName + " last:" + m_lastName);
}

/**
 * Shows the request dialog of method "apprequests" with the params sendRequest builds: "to" gives
 * the recipients, else "filters" the friends to choose from.
 */
private void showDialogWithoutNotificationBar(final String method, final Bundle params)
{

	// The request content and dialog are built on the UI thread, as required for showing the
	// dialog from s_activity.
	s_activity.runOnUiThread(new Runnable()
	{
		@Override
		public void run() {
			GameRequestContent.Builder content = new GameRequestContent.Builder()
					.setMessage(params.getString("message"))
					.setData(params.getString("data"));
			String to = params.getString("to");
			String filters = params.getString("filters");
			if (to != null)
			{
				// Undoes the comma join done in sendRequest, giving one recipient id per element.
				content.setRecipients(Arrays.asList(to.split(",")));
			}
			else if ("all".equals(filters))
			{
				content.setFilters(GameRequestContent.Filters.EVERYBODY);
			}
			else if ("app_users".equals(filters))
			{
				content.setFilters(GameRequestContent.Filters.APP_USERS);
			}
			else if ("app_non_users".equals(filters))
			{
				content.setFilters(GameRequestContent.Filters.APP_NON_USERS);
			}

			// A new dialog per call, with its callback registered on the shared callback manager;
			// method only appears in the log tags.
			GameRequestDialog d = new GameRequestDialog(s_activity);
			d.registerCallback(s_callbackManager, new FacebookCallback<GameRequestDialog.Result>()
			{
				@Override
				public void onSuccess(GameRequestDialog.Result result) {
					elLog("[drNetworkFacebook:" + method + ":cb] SUCCESS:" + result);
					m_result = RESULT_Ok;
					m_isBusy = false;
				}

				@Override
				public void onCancel() {
					elLog("[drNetworkFacebook:" + method + ":cb] CANCELLED");
					m_result = RESULT_Cancelled;
					m_isBusy = false;
				}

				@Override
				public void onError(FacebookException exception) {
					elLog("[drNetworkFacebook:" + method + ":cb] ERROR:" + exception);
					m_result = RESULT_Failed;
					m_isBusy = false;
				}
			});
			d.show(content.build());
		}
	});
}

/** Builds and starts a Graph request with the current access token on the UI thread. */
private void executeGraphRequest(final String path, final Bundle params, final HttpMethod method, final GraphRequest.Callback callback)
{
	s_activity.runOnUiThread(new Runnable()
	{
		@Override
		public void run() {
			// The access token is read when the runnable runs, not when executeGraphRequest is
			// called.
			new GraphRequest(AccessToken.getCurrentAccessToken(), path, params, method, callback).executeAsync();
		}
	});
}

/** On a Graph error: logs it, sets RESULT_Failed and clears m_isBusy. */
private boolean failed(String call, GraphResponse response)
{
	// The whole response is logged on every call, success or not.
	elLog("[drNetworkFacebook:" + call + "] " + response);

	FacebookRequestError error = response.getError();
	if (error != null)
	{
		elLogError("[" + call + "]: '" + error.getErrorMessage() + "'");
		m_result = RESULT_Failed;
		m_isBusy = false;
		// True tells callers to return early; on false they must clear m_isBusy themselves once
		// done.
		return true;
	}
	return false;
}

/**
 * Nulls all five app request arrays together so they stay parallel while readAppRequests runs.
 */
private void resetAppRequests()
{
	m_appRequests_ids          = null;
	m_appRequests_params       = null;
	m_appRequests_from_names   = null;
	m_appRequests_from_ids     = null;
	m_appRequests_messages     = null;
}

/**
 * Debug and error logs below both use the "Facebook" tag.
 */
private static void elLog(String msg)
{
	Log.d("Facebook",msg);
}

private static void elLogError(String msg)
{
	Log.e("Facebook",msg);
}

/**
 * Keeps no instance state; the SDK holds the token itself.
 */
public static void onSaveInstanceState(Bundle outState)
{
}

/**
 * Downloads one image URL, decodes it, converts it to ARGB_8888, scales it to the requested size
 * and keeps the result as an int array in m_pixels for isBusy to collect.
 */
private class DownloadImageTask extends AsyncTask<URL, Void, Integer> 
{
	/**
	 * Written on the background thread and read by isBusy only after the task status is FINISHED.
	 */
	public     int[]      m_pixels;
	private    final int  m_width;
	private    final int  m_height;

	public DownloadImageTask(int w, int h) 
	{
		m_width  = w;
		m_height = h;
		m_pixels = null;
	}

	@Override
	protected Integer doInBackground(URL... imageUrl)
	{
       
		try
		{
			Bitmap bitmap;
			// try-with-resources closes the stream after decoding, even when decoding throws.
			try (InputStream is = imageUrl[0].openConnection().getInputStream()) {
				bitmap = BitmapFactory.decodeStream(is);
			}
			
			// decodeStream returns null for data it cannot decode; getConfig then throws, and the
			// catch below leaves m_pixels null.
			if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) 
			{
		        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		    }

			final float bw = bitmap.getWidth();
			final float bh = bitmap.getHeight();
			
			// Scales to exactly m_width by m_height without keeping the aspect ratio; for example
			// a 200 by 100 picture asked for at 50 by 50 is stretched to 50 by 50.
			if (bw!=m_width || bh!=m_height)
			{
				bitmap = Bitmap.createScaledBitmap(bitmap, m_width, m_height, true);
			}

			// Convert to pixels
			//
			m_pixels = new int[m_width*m_height];
			bitmap.getPixels(m_pixels, 0, m_width, 0, 0, m_width, m_height);
		}
		catch (Exception e)
		{
	 		// Any failure, network or decode, reports as a null image rather than an error result.
	 		m_pixels = null;
		}

		// The returned 0 carries nothing; success shows only as a non-null m_pixels.
		return 0;
	}
}
}
