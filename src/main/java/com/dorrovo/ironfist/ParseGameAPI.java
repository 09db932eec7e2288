/*
 * Connects the game's score reporting to the Parse backend. onCreate stores the context and
 * initializes Parse, and it must run before update, which casts that context to Activity. The game
 * loop calls update, which polls rlxApplication for a pending achievement and a pending score. For
 * a score, it saves a row in the leaderboard's Parse class, tagged with the "fbid" preference as
 * user ID. queryLeaderboard starts a background top-scores query.
 */
package com.dorrovo.ironfist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.dorrovo.v3x.GameAPI;

import java.util.List;

public class ParseGameAPI extends GameAPI {
	Context mContext;
	
	
	public int onCreate(Context in_Context) 
	{
		mContext = in_Context;
		mUserID = null;
		Parse.initialize(mContext, AppID, ClientKey);	
		
		return 0;
	}
	private static final String TAG = "ParseGameAPI";
	String mUserID;
	// PARSE
    static final String AppID = "YOUR_PARSE_APP_ID";
	static final String ClientKey = "YOUR_PARSE_CLIENT_KEY";

  /**
   * Index 0 is an empty entry, so the game's leaderboard ids start at 1. update and
   * queryLeaderboard index this array directly by id, and each entry is used as a Parse class
   * name.
   */
  static final String[] lLeaderboardList = {
	  "",   
  	  "com.dorrovo.ironfist.LB1",
  	  "com.dorrovo.ironfist.LB2",
  	  "com.dorrovo.ironfist.LB3"
    };
    
	/**
	 * Achievement ids use the same 1-based layout, with the empty entry at index 0.
	 */
	static final String[] lAchievementsList = {
		"",   
		"com.dorrovo.ironfist.AC1",
		"com.dorrovo.ironfist.AC2",
		"com.dorrovo.ironfist.AC3",
		"com.dorrovo.ironfist.AC4",
		"com.dorrovo.ironfist.AC5",
		"com.dorrovo.ironfist.AC6",
		"com.dorrovo.ironfist.AC7",
		"com.dorrovo.ironfist.AC8",
		"com.dorrovo.ironfist.AC9",
		"com.dorrovo.ironfist.AC10",
		"com.dorrovo.ironfist.AC11",
		"com.dorrovo.ironfist.AC12",
		"com.dorrovo.ironfist.AC13",
		"com.dorrovo.ironfist.AC14",
		"com.dorrovo.ironfist.AC15",
		"com.dorrovo.ironfist.AC16",
		"com.dorrovo.ironfist.AC17",
		"com.dorrovo.ironfist.AC18",
		"com.dorrovo.ironfist.AC19",
		"com.dorrovo.ironfist.AC20",
		"com.dorrovo.ironfist.AC21",
		"com.dorrovo.ironfist.AC22",
		"com.dorrovo.ironfist.AC23",
		"com.dorrovo.ironfist.AC24",
		"com.dorrovo.ironfist.AC25",
		"com.dorrovo.ironfist.AC26",
		"com.dorrovo.ironfist.AC27",
		"com.dorrovo.ironfist.AC28",
		"com.dorrovo.ironfist.AC29",
		"com.dorrovo.ironfist.AC30",
		"com.dorrovo.ironfist.AC31",
		"com.dorrovo.ironfist.AC32",
		"com.dorrovo.ironfist.AC33",
		"com.dorrovo.ironfist.AC34",
		"com.dorrovo.ironfist.AC35",
		"com.dorrovo.ironfist.AC36",
		"com.dorrovo.ironfist.AC37",
		"com.dorrovo.ironfist.AC38",
		"com.dorrovo.ironfist.AC39",
		"com.dorrovo.ironfist.AC40"        
		};


		
	/**
	 * Builds a query on the Parse class for lbid, sorted by "score" from highest down and capped
	 * at count rows, and runs it off the calling thread. It returns 0 right away.
	 */
	public int queryLeaderboard(int lbid, int count)
	{
		ParseQuery query = new ParseQuery(lLeaderboardList[lbid]);
		query.orderByDescending("score");
		query.setLimit(count);
		query.findInBackground(new FindCallback() 
		{
			public void done(List<ParseObject> scoreList, ParseException e) 
			{
			}	
		});

		return 0;
	}
	

	public int update() 
	{
		int ach;
		int score;
		
		// A nonzero achievement id only refreshes mUserID from preferences; nothing about the
		// achievement is sent to Parse.
		ach = rlxApplication.onGameUnlockAchievement();
		if (ach != 0)
		{
			mUserID = ((Activity)mContext).getPreferences(Context.MODE_PRIVATE).getString("fbid", null);
		}
		
		score = rlxApplication.onGameSubmitScore();	
		int leaderboard = rlxApplication.onGameSubmitLeaderboardId();

		// Zero means no score is pending. For example, score 1500 on leaderboard 2 saves {score:
		// 1500, userID: ...} into the class "com.dorrovo.ironfist.LB2".
		if (score != 0)
		{	
			mUserID = ((Activity)mContext).getPreferences(Context.MODE_PRIVATE).getString("fbid", null);
			
			// With no stored "fbid", the row gets "N/A" as userID and this path returns 1 instead
			// of 0. saveEventually queues the save so it can complete later when the network
			// allows.
			if (mUserID == null)
			{
				Log.v(TAG,"Submit " + score + " to " + lLeaderboardList[leaderboard]);
				ParseObject scoreObject = new ParseObject(lLeaderboardList[leaderboard]);
				scoreObject.put("score", score);
				scoreObject.put("userID", "N/A");
				scoreObject.saveEventually();
				return 1;
			}
			else
			{
				Log.v(TAG,"Submit " + score + " to " + lLeaderboardList[leaderboard]);
				ParseObject scoreObject = new ParseObject(lLeaderboardList[leaderboard]);
				scoreObject.put("score", score);
				scoreObject.put("userID", mUserID);
				scoreObject.saveEventually();
			}
		}
		
		return 0;
	}
	
	public int onDestroy()
	{
		return 0;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	}	
	
	public void onStop()
	{
	}
	
	public void onStart()
	{	
	}
}
