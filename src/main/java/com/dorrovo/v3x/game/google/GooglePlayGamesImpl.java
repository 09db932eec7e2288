/*
 * Connects the game layer to Google Play Games services. onCreate checks that Play Services are
 * usable; only then does it build the GameHelper and the two query maps, and start an advertising
 * ID lookup. Most other methods first check that mHelper exists and is signed in. Leaderboard
 * queries run on worker threads: retrievesScores returns a query ID at once, the result callback
 * files the LoadScoresResult under that ID, and callers poll getResultScoresResults until it stops
 * returning -1, then read rows with getResultScoresRow. The dashboard opens on the UI thread, and
 * its result code comes back through onActivityResult into mDashboardStatus.
 */
package com.dorrovo.v3x.game.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult;
import com.dorrovo.v3x.AnalyticsAPI;
import com.dorrovo.v3x.R;
import com.dorrovo.v3x.game.GameAPI;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Facilities to access Google Play Games services.
 */
public class GooglePlayGamesImpl extends GameAPI implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{	
	static final String TAG = "GooglePlayGames";
	
	/**
	 * Checks if the device supports Google Play Services and sets up the game helper.
	 * @return <code>0</code> on success, <code>-1</code> if Google Play Services are disabled or invalid, <code>-2</code> if Google Play Services are missing or need an update.
	 */
	public int onCreate(Context in_Context)
	{
		// Retrieve the activity
		mContext = in_Context;
		
		// Check for Google Play Services
		Log.v(TAG, "onCreate");
		
		int result;
		 // Only the default branch, reached on success or any status not listed, creates mHelper
		 // and the maps; after a -1 or -2 return mHelper stays null, so the helper-guarded methods
		 // take their not-ready branch.
		 switch (GooglePlayServicesUtil.isGooglePlayServicesAvailable(in_Context))
		{
			case ConnectionResult.SERVICE_MISSING:
				result = -2;
				break;
				
			case ConnectionResult.SERVICE_DISABLED:
			case ConnectionResult.SERVICE_INVALID:
				Log.v(TAG, "isGooglePlayServicesAvailable failed");
				result = -1;
				break;
				
			// The store dialog is shown without waiting for the user, so onCreate still returns -2
			// and no helper is created on this call.
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:			
				Log.v(TAG, "isGooglePlayServicesAvailable failed");
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(mContext.getString(R.string.gamehelper_outdated_gms_body)).setTitle(mContext.getString(R.string.gamehelper_outdated_gms_title));
				builder.setPositiveButton(mContext.getString(R.string.gamehelper_outdated_update), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						final String appPackageName = "com.google.android.gms";
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
						dialog.dismiss();
					}
				});
				builder.show();
				
				result = -2;
				break;
				
			default:
				// Instantiate the game helper
				mContext = in_Context;
				// The lookup runs on its own thread, so the AnalyticsAPI fields it sets are filled
				// in some time after onCreate returns.
				queryAdvertisingId();
	
				mPendingResults = new Hashtable<>();
				mFailedResults = new Hashtable<>();
				
				mHelper = new GameHelper(GetAppActivity(), 5);
				
				GameHelper.GameHelperListener listener = new GameHelper.GameHelperListener()
				{
					@Override
					public void onSignInSucceeded()
					{
						// mPlayerID is inherited state; onConnected also writes it, so either
						// callback can refresh it.
						mPlayerID = Games.Players.getCurrentPlayerId(GetClient());
						Log.v(TAG, "GameHelperListener: sign in completed");
					}
					
					@Override
					public void onSignInFailed()
					{
						Log.v(TAG, "GameHelperListener: failed to sign in");
					}
				};
				
				// Don't connect on start if there is no network
				if (!isNetworkAvailable())
					mHelper.setConnectOnStart(false);
				
				// Debug logging and the listener are set before onStart, so the first sign-in
				// attempt reports through this listener.
				mHelper.enableDebugLog(m_Debug);            	
				mHelper.setup(listener);
				mHelper.onStart(GetAppActivity());
				
				result = 0;
				break;
	    }

		return result;
	}
	
	public void onStart()
	{
		Log.v(TAG, "onStart");
		if (mHelper != null)
			mHelper.onStart(GetAppActivity());
	}
	
	public void onStop()
	{
		Log.v(TAG, "onStop");
		if (mHelper != null)
			mHelper.onStop();
	}
	
	public void onActivityResult(int in_RequestCode, int in_ResultCode, Intent in_Data)
	{
		if (mHelper != null)
		{
			mHelper.onActivityResult(in_RequestCode, in_ResultCode, in_Data);
			
			// Only the dashboard's request code is recorded; other codes are just forwarded to the
			// helper.
			if (in_RequestCode == RC_DASHBOARD)
				mDashboardStatus = in_ResultCode;
		}
	}
	
	public void onPause()
	{
	}
	
	public void onResume()
	{	
		
	}
	
	/**
	 * Returns -1 while the query is unresolved, 0 on failure or a non-OK status, otherwise the
	 * score count. Failures are checked first because a failed query never gets a pending entry. A
	 * successful query holding 10 scores yields 10; an OK result with null scores leaves 0.
	 */
	public int getResultScoresResults(int in_QueryIndex)
	{
		int result = 0;
		
		if (mFailedResults.containsKey(in_QueryIndex) == true)
		{			
			// Request failed
			result = 0;
		}
		else if (mPendingResults.containsKey(in_QueryIndex) == true)
		{
			LoadScoresResult scoresResult = mPendingResults.get(in_QueryIndex);
			if (scoresResult.getStatus().getStatusCode() != GamesStatusCodes.STATUS_OK)
				result = 0;
			else if (scoresResult.getScores() != null)
				result = scoresResult.getScores().getCount();
		}
		else
		{
			// Request still pending
			result = -1;
		}
	
		return result;
	}
	
	/**
	 * A row is "rank;rawScore;tag;playerId;seconds", for example "1;5000;0;<playerId>;123456". An
	 * unknown query ID yields the fixed string ";;;;;".
	 */
	public String getResultScoresRow(int in_QueryIndex, int in_Row)
	{
		String scoreOut = "";
		
		if (mPendingResults.containsKey(in_QueryIndex) == true)
		{
			LoadScoresResult result = mPendingResults.get(in_QueryIndex);
			
			// Retrieve score
			LeaderboardScore score = result.getScores().get(in_Row);
			// Integer division drops the milliseconds: 123456789 ms becomes 123456 s.
			long timestamp = score.getTimestampMillis() / 1000;
			// A null score tag is written as "0" so the field is never empty.
			String scoreTag = "0";
			if (score.getScoreTag() != null)
				scoreTag = score.getScoreTag();
			scoreOut = 	score.getRank() + ";" +
						score.getRawScore() + ";" +
						scoreTag + ";" +
						score.getScoreHolder().getPlayerId() + ";" +
						timestamp;

			// Each row read registers its score holder through addPlayer.
			cachePlayer(score);
		}
		else
			scoreOut = ";;;;;";
		
		return scoreOut;
	}
	
	public int retrievesScores(final String leaderboardId, 
						        final int collection,
						        final int span,
						        final int maxResults,
						        final int options)
	{
		// Only the bit with value 2 is read; when set, scores centered on the player are loaded
		// instead of top scores.
		int in_AroundPlayer = options & 2;
		boolean aroundPlayer = in_AroundPlayer != 0;
		
		// Returns -1 with no helper, 0 when not signed in, and otherwise a query ID of 1 or more.
		int result;
		if (mHelper == null)
			result = -1;
		else if (!mHelper.isSignedIn())
			result = 0;
		else
		{	
			// queryID is static and incremented before use, so the first ID is 1 and 0 stays free
			// for the not-signed-in result. The final copy fixes the ID the thread and callback
			// use, even if another call bumps queryID.
			queryID++;
			final int currentQueryID = queryID;
			
			Runnable run = new Runnable()
			{
				public void run()
				{
					try
					{
						// Clamp the number of results to the 1..25 range
						int maxClampedResults = maxResults;
						// For example, 40 becomes 25, 0 becomes 1 and 10 is kept.
						if (maxClampedResults > 25)
							maxClampedResults = 25;
						else if (maxClampedResults < 1)
							maxClampedResults = 1;
						
						// In both branches a collection of 0 is passed as 0 and any other value as
						// 1.
						if (aroundPlayer)
						{
							// Submit a call to retrieve scores around a player and wait for the callback
							Games.Leaderboards.loadPlayerCenteredScores(GetClient(), leaderboardId, span, collection == 0 ? 0 : 1, maxClampedResults).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>()
							{
								public void onResult(LoadScoresResult results)
								{
									// The result is stored whatever its status;
									// getResultScoresResults checks the status when polled.
									mPendingResults.put(currentQueryID, results);
								}
							});
						}
						else
						{
							// Submit a call to retrieve top scores and wait for the callback
							Games.Leaderboards.loadTopScores(GetClient(), leaderboardId, span, collection == 0 ? 0 : 1, maxClampedResults).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>()
							{
								public void onResult(LoadScoresResult results)
								{
									mPendingResults.put(currentQueryID, results);
								}
							});
						}
					}
					catch (Exception e)
					{
						// Request failed
						mFailedResults.put(currentQueryID, "");
					}
				}
			};
			
			(new Thread(run)).start();		
			
			result = currentQueryID;
		}
		
		return result;
	}

	/**
	 * The score is submitted on a worker thread, and the method returns at once.
	 */
	public int reportScore(final String leaderboardId,
						   final long pointValue,
						   final long pointContext)
	{
		int result;
		if (mHelper != null && mHelper.isSignedIn())
		{	
			Runnable run = new Runnable()
			{
				public void run()
				{
					try
					{
						// Report the score to the leaderboard
						Games.Leaderboards.submitScore(GetClient(), leaderboardId, pointValue, Long.toString(pointContext));
					}
					catch (Exception e)
					{
						// Request failed
					}
				}
			};
			
			(new Thread(run)).start();
			
			// This is the latest ID handed out by retrievesScores (0 if none), not a new ID for
			// this submission.
			result = queryID;
		}
		else
			result = 0;
		
		return result;
	}
	
    /**
     * Same submission as reportScore, but made on the calling thread; returns 0 in every case.
     */
    public int challengeScore(String leaderboardId,
            				  long pointValue,
            				  long pointContext)
    {
		if (mHelper != null && mHelper.isSignedIn())
		{
			try
			{
				// Report the score to the leaderboard
				Games.Leaderboards.submitScore(GetClient(), leaderboardId, pointValue, Long.toString(pointContext));
			}
			catch (Exception e)
			{
				// Request failed
			}
		}		
    	return 0;
    }	
	
    /**
     * Returns 0 whether or not a helper exists, the player is signed in, or the unlock throws.
     */
    public int reportAchievement(String achievementId,
    							  boolean showNotification)
	{
		if (mHelper != null && mHelper.isSignedIn())
		{
			try
			{
				Games.Achievements.unlock(GetClient(), achievementId);
			}
			catch (Exception e)
			{
				// Request failed
			}
		}
		return 0;
	}
	
	/**
	 * Null image URIs are stored as empty strings, so the cached Player never holds null for them.
	 */
	private void cachePlayer(LeaderboardScore score)
	{
		GameAPI.Player player = new GameAPI.Player();
		player.holderDisplayName = score.getScoreHolderDisplayName();
		if (score.getScoreHolderHiResImageUri() != null)
			player.holderHiResImageUri = score.getScoreHolderHiResImageUri().toString();
		else
			player.holderHiResImageUri = "";
		
		if (score.getScoreHolderIconImageUri() != null)
			player.holderIconImageUri = score.getScoreHolderIconImageUri().toString();
		else
			player.holderIconImageUri = "";
		
		addPlayer(score.getScoreHolder().getPlayerId(), player);
	}
	
	private boolean isNetworkAvailable() 
	{
	    // Needs mContext to be set, so it can only be used after onCreate has stored the context.
	    ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    
	    return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
	}
	
	/**
	 * Accesses the activity through the context.
	 */
	Activity GetAppActivity()
	{
		// Throws ClassCastException if the context passed to onCreate is not an Activity.
		return (Activity)mContext;
	}
	
	Context					mContext;
	
	/**
	 * Both maps are keyed by query ID; a failed query needs only its key, so its value is an empty
	 * string. Hashtable methods are synchronized, so worker threads and callbacks can write while
	 * the caller polls.
	 */
	Hashtable<Integer, LoadScoresResult> 	mPendingResults;
	Hashtable<Integer, String>			mFailedResults;
	static int							queryID = 0;
	
	/**
	 * The client is accessed through {@link GameHelper#getApiClient()}.
	 * @return The Google API client.
	 */
	GoogleApiClient GetClient()
	{
		return mHelper.getApiClient();
	}
	
	/**
	 * Request code that lets onActivityResult tell the dashboard's result from others.
	 */
	final int RC_DASHBOARD = 1932;
	boolean	  m_Debug = false;
	    
    public GameHelper mHelper;   
    
    private int mDashboardStatus;

	public void onConnectionFailed(ConnectionResult connectionResult)
	{
	}

	public void onConnectionSuspended(int i)
	{
	}

	public int update() 
	{
		return 0;
	}

	public void onConnected(Bundle bundle)
	{
		// mPlayerID is set to an empty string when the helper reports no sign-in.
		mPlayerID = (!mHelper.isSignedIn()) ? "" : Games.Players.getCurrentPlayerId(GetClient());
	}

	public int connect()
	{
		// Returns -1 only when there is no network; 0 when a connect was started or when there is
		// no helper.
		int result = 0;
		
		if (mHelper != null)
		{
			if (!isNetworkAvailable())
				result = -1;
			else
				mHelper.connect();
		}
		
		return result;
	}

	@Override
	public int isSignedIn() 
	{
		return (mHelper != null && mHelper.isSignedIn()) ? 1 : 0;
	}

	/**
	 * Scope 0 opens leaderboards, 1 achievements, 2 the invitation inbox, and any other value
	 * leaderboards. When not signed in, a connect is started and both the return value and the
	 * status become -1.
	 */
	public int showDashboard(int scope)
	{
		int result;
		// Final copy so the Runnable below can read the scope.
		final int _scope = scope;
		
		if (mHelper == null || !mHelper.isSignedIn())
		{
			if (mHelper != null)
				mHelper.connect();
			mDashboardStatus = -1;
			result = -1;
		}
		else
		{
			// Status 1 marks the dashboard as open until onActivityResult replaces it with the
			// activity's result code.
			mDashboardStatus = 1;
			
			((Activity)mContext).runOnUiThread(new Runnable()
			{
				public void run()
				{
					Intent intent = null;
					
					switch (_scope)
					{
					case 0 :
						intent = Games.Leaderboards.getAllLeaderboardsIntent(GetClient());
						break;
						
					case 1 :
						intent = Games.Achievements.getAchievementsIntent(GetClient());
						break;
						
					case 2 :
						intent = Games.Invitations.getInvitationInboxIntent(GetClient());
						break;
						
					default:
						intent = Games.Leaderboards.getAllLeaderboardsIntent(GetClient());
						break;
					}
					
					((Activity)mContext).startActivityForResult(intent, RC_DASHBOARD);
				}
			});
			
			result = 0;
		}
		
		return result;
	}

	public int getDashboardStatus()
	{
		return mDashboardStatus;
	}
	
	public int onDestroy() 
	{
		if (mHelper != null)
		{
			// The maps exist only when the helper was created, hence the guard. Kept until here, so
			// a result stored before a pause is still read after it.
			mPendingResults.clear();
			mFailedResults.clear();
		}
		return 0;
	}
	
	
	// Determine the AdvertisingID on a background thread
    private void queryAdvertisingId() 
    {   
    	Runnable idThread = new Runnable() 
    	{       
  			@Override
  			public void run()
  			{
  				getIdThread();          
  			}
    	}; 
    	
    	Thread thread = new Thread(idThread);
    	thread.start();       
    	
    } 
    
    private void getIdThread() 
    {  		
		AdvertisingIdClient.Info adInfo = null;
		
		try 
		{      		
			// A blocking call, which is why it runs on the thread started by queryAdvertisingId.
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
		}
		catch (IllegalStateException e) 
		{
			e.printStackTrace();
		}
		catch (GooglePlayServicesRepairableException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (GooglePlayServicesNotAvailableException e) 
		{
			e.printStackTrace();
		}
		
		// If any of the caught exceptions occurred, adInfo is still null and the AnalyticsAPI
		// fields keep their earlier values.
		if (adInfo != null)
		{
			AnalyticsAPI.AdvertisingID = adInfo.getId();
			AnalyticsAPI.isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
		}
		
		Log.v(TAG, "AdvertisingID=" + AnalyticsAPI.AdvertisingID);
    }

}
