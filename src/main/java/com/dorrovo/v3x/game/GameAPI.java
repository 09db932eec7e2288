/*
 * Bridges native game calls to a game-services implementation and keeps a shared cache of player
 * details. Each static native* wrapper reads AppActivity.instance.gameApi on every call and
 * forwards to the abstract method of the same purpose, returning a fixed fallback when no
 * implementation is installed. The static players table, playerId and ready flag are shared by all
 * instances. addPlayer fills the table, and the display-name, photo and alias wrappers read it
 * back by player id.
 */
package com.dorrovo.v3x.game;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.URLRequest;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class GameAPI implements Application.ActivityLifecycleCallbacks
{

	/**
	 * Player details keyed by player id; Hashtable synchronizes each call and rejects null keys
	 * and values.
	 */
	public static Hashtable<String, PlayerInfo> players = new Hashtable<String, PlayerInfo>();
	public static String playerId;
	public static boolean ready;

	/////////////////////////////////////////////////////////////////////////////////////////////////////
	// utility methods
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void addPlayer(String id, PlayerInfo info)
	{
		// Null arguments are dropped without error because Hashtable would reject them, and a
		// repeated id replaces the earlier entry. The null check on players covers the field being
		// reset to null, which nativeConnect repairs.
		if(info == null || id == null || players == null)
			return;
		players.put(id, info);
	}
	
	public static PlayerInfo getPlayer(String id)
	{
		if(players.containsKey(id))
			return players.get(id);
		else
			return null;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	// public GameApi methods
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	abstract public int					connect(int mode);
	abstract public int					isSignedIn();
	abstract public int					getDashboardStatus();

	abstract public int					showDashboard(int type);
	abstract public int					reportAchievement(String achievementID, boolean incremental);
	
	abstract public int					reportScore(String scoreID, long score, long tag);
	abstract public int					challengeScore(String scoreID, long score, long tag);
	abstract public int					retrieveScores(String scoreID, int timePeriod, int pageSize, int collection, int mode);
	abstract public int					getResultScoreResults(int resultID);
	abstract public String				getResultScoresRow(int resultID, int idx);
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	// native calls
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	static public int nativeConnect(int mode)
	{
		// Each wrapper looks up the implementation at call time, so installing or clearing gameApi
		// takes effect on the next call; -1 is returned when none is installed.
		GameAPI gameApi = AppActivity.instance.gameApi;
		if(gameApi == null)
		{
			return -1;
		}
		else
		{
			// Recreates the player table if it was set to null, before the implementation starts
			// connecting.
			if(players == null)
				players = new Hashtable<String, PlayerInfo>();
			return gameApi.connect(mode);
		}
	}

	static public int nativeIsSignedIn()
	{
		GameAPI gameApi = AppActivity.instance.gameApi;
		if(gameApi == null)
		{
			// Reports 0 when there is no implementation, the same value nativeGetPlayerID treats
			// as signed out.
			return 0;
		}
		else
		{
			return gameApi.isSignedIn();
		}
	}

	static public int nativeGetDashboardStatus()
	{
		GameAPI gameApi = AppActivity.instance.gameApi;
		if(gameApi == null)
		{
			return -1;
		}
		else
		{
			return gameApi.getDashboardStatus();
		}
	}

	static public int nativeShowDashboard(int type)
	{
		GameAPI gameApi = AppActivity.instance.gameApi;
		if(gameApi == null)
		{
			return -1;
		}
		else
		{
			return gameApi.showDashboard(type);
		}
	}

	static public int nativeReportAchievement(String achievementID, boolean incremental)
	{
		GameAPI gameApi = AppActivity.instance.gameApi;
		if(gameApi == null)
		{
			return -1;
		}
		else
		{
			return gameApi.reportAchievement(achievementID, incremental);
		}
	}

	static public int nativeReportScore(String scoreID, long score, long tag)
	{
		GameAPI gameApi = AppActivity.instance.gameApi;
		if(gameApi == null)
		{
			return -1;
		}
		else
		{
			return gameApi.reportScore(scoreID, score, tag);
		}
	}

	static public int nativeChallengeScore(String scoreID, long score, long tag)
	{
		GameAPI gameApi = AppActivity.instance.gameApi;
		if(gameApi == null)
		{
			return -1;
		}
		else
		{
			return gameApi.challengeScore(scoreID, score, tag);
		}
	}
	
	// player query
	static public int nativeRetrievesScores(String scoreID, int timePeriod, int pageSize, int collection, int mode)
	{
		GameAPI gameApi = AppActivity.instance.gameApi;
		if(gameApi == null)
		{
			return -1;
		}
		else
		{
			return gameApi.retrieveScores(scoreID, timePeriod, pageSize, collection, mode);
		}
	}

	static public int nativeRetrievesPlayerScore(String scoreID, int timePeriod, int collection, int mode)
	{
		return -1;
	}

	static public int nativeGetResultScoreResults(int resultID)
	{
		GameAPI gameApi = AppActivity.instance.gameApi;
		if(gameApi == null)
		{
			return -1;
		}
		else
		{
			return gameApi.getResultScoreResults(resultID);
		}
	}

	static public String nativeGetResultScoresRow(int resultID, int idx)
	{
		GameAPI gameApi = AppActivity.instance.gameApi;
		if(gameApi == null)
		{
			// Without an implementation the result is a row of empty semicolon-separated fields,
			// not null, so the caller still receives the separated layout.
			return ";;;;";
		}
		else
		{
			return gameApi.getResultScoresRow(resultID, idx);
		}
	}

	static public String nativeGetPlayerID()
	{
		// A missing cached id gives an empty string. With no implementation the cached id is
		// returned as is; otherwise it is returned only while isSignedIn() is non-zero, so a
		// signed-out player yields an empty string.
		if(playerId == null)
			return "";
		
		GameAPI gameApi = AppActivity.instance.gameApi;
		if(gameApi == null)
			return playerId;
		
		if(gameApi.isSignedIn() == 0)
			return "";
		return playerId;
	}
	
	static public String nativeGetDisplayName(String id, int type)
	{
		PlayerInfo info = getPlayer(id);	
		return info != null ? info.displayName : "";
	}

	static public String nativeGetPhotoURL(String id, int imageType)
	{
		PlayerInfo info = getPlayer(id);
		if(info == null)
			return "";
		
		// Type 0 selects the normal photo URL and any other value selects the high-resolution one;
		// a missing URL or an unknown player yields an empty string.
		if(imageType == 0)
			return info.photoUrl == null ? "" : info.photoUrl;
		else
			return info.hiResPhotoUrl == null ? "" : info.hiResPhotoUrl;
	}	
	
	/**
	 * Scans linearly for the first player whose display name equals alias and returns that
	 * player's id, or null if none match. Hashtable enumeration order is unspecified, so when two
	 * players share a name either id may be returned.
	 */
	static public String reverseLookupFromAlias(String alias)
	{
        Enumeration<String> keys = players.keys();

        while (keys.hasMoreElements()) 
        {
            String key = keys.nextElement();
            PlayerInfo info = players.get(key);
            if(info.displayName.equals(alias) == true)
            	return key;
        }	
        return null;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	// activity results
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	abstract public void onActivityResult(int requestCode, int resultCode, Intent data);
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	// URLRequest callbacks
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	public abstract void onRequestResult(URLRequest.RequestCallback object, int requestId, Uri uri);

	/////////////////////////////////////////////////////////////////////////////////////////////////////
	// public class
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	public class PlayerInfo
	{
		/**
		 * Matched exactly by reverseLookupFromAlias and returned by nativeGetDisplayName;
		 * PlayerInfo is an inner class, so each instance needs an enclosing GameAPI instance to be
		 * created.
		 */
		public String displayName;
		public String photoUrl;
		public String hiResPhotoUrl;
	}
	
}
