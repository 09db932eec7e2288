/*
 * Connects the game to Amazon GameCircle achievements and leaderboards. onCreate initializes the
 * client for both features, and the callback sets bValid once the service is ready. The game loop
 * calls update, which does nothing until then. After that, update polls rlxApplication for an
 * achievement to unlock, a request to open the leaderboard overlay and a score to submit, and
 * forwards each one to the matching GameCircle client. The two arrays translate the game's numeric
 * ids into GameCircle ids.
 */
package com.dorrovo.ironfist.amazon;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGames;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.dorrovo.ironfist.rlxApplication;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.GameAPI;

import java.util.EnumSet;

public class GameCircleImpl extends GameAPI 
{
	AmazonGames agsGameClient; 
	final String TAG = "GameCircle";
	EnumSet<AmazonGamesFeature> agsGameFeatures;
	/**
	 * Only onServiceReady sets this. update returns at once while it is false, so no call reaches
	 * the client before binding completes.
	 */
	boolean bValid = false;
	
	/**
	 * Indexed by the game's leaderboard id, with an empty entry 0. For example, id 4 submits to
	 * GameCircle leaderboard "4" and id 6 submits to "5".
	 */
	static final String[] lLeaderboardList = {
		  "",   
		  "UNUSED",
		  "UNUSED",
		  "UNUSED",
		  "4",
		  "UNUSED",
		  "5",
		  "6",
		  "7"
	};
	
	/**
	 * Indexed by achievement ids 1 to 14. Entries 0 and 15 are empty.
	 */
	static final String[] lAchievementsList = {
		"",   
		"SKU_3_ACHIEV_1",
		"SKU_3_ACHIEV_2",
		"SKU_3_ACHIEV_3",
		"SKU_3_ACHIEV_4",
		"SKU_3_ACHIEV_5",
		"SKU_3_ACHIEV_6",
		"SKU_3_ACHIEV_7",
		"SKU_3_ACHIEV_8",
		"SKU_3_ACHIEV_9",
		"SKU_3_ACHIEV_10",
		"SKU_3_ACHIEV_11",
		"SKU_3_ACHIEV_12",
		"SKU_3_ACHIEV_13",
		"SKU_3_ACHIEV_14",
		""      
		};
	
    /**
     * onServiceNotReady only logs the reason and leaves bValid unchanged, so update stays idle.
     */
    AmazonGamesCallback agsGameCallback =  new AmazonGamesCallback() {
        @Override
        public void onServiceReady() {
            bValid = true;
            Log.v(TAG, "onServiceReady");
        }
        @Override
        public void onServiceNotReady(AmazonGamesStatus reason) {
            Log.v(TAG, "onServiceNotReady");
	        switch (reason) 
	        {
		        case CANNOT_BIND: 
		            Log.v(TAG, "CANNOT_BIND");
	        		break;
		        case CANNOT_AUTHORIZE: 
		            Log.v(TAG, "CANNOT_AUTHORIZE");
		            break;
		        case NOT_AUTHORIZED:
		            Log.v(TAG, "NOT_AUTHORIZED");
		            break;
		        case SERVICE_NOT_OPTED_IN: 
		            Log.v(TAG, "SERVICE_NOT_OPTED_IN");
		            break;
		        case NOT_AUTHENTICATED:
		            Log.v(TAG, "NOT_AUTHENTICATED");
		            break;
		        default:
		            break;
	        }
        }
    };
    
    public GameCircleImpl() 
    {
    	// The feature set is built at construction so it is ready when onCreate passes it to
    	// initialize.
    	agsGameFeatures = EnumSet.of(AmazonGamesFeature.Achievements, AmazonGamesFeature.Leaderboards );
    }
    public int onDestroy()
    {
    	return 0;
    }
    public int onCreate(Context in_Context) 
    {
    	// initialize takes an Application, so the application context is cast to one here.
    	agsGameClient = AmazonGamesClient.initialize( (Application) in_Context.getApplicationContext(), agsGameCallback, agsGameFeatures);
    	return 0;
    }
	
	public int queryLeaderboard(int lbid, int count) 
	{
		return 0;
	}
	
	private void OnShowLeaderboard()
	{
		LeaderboardsClient lbClient = agsGameClient.getLeaderboardsClient();
		lbClient.showLeaderboardsOverlay();	
    }
	
    private void ReportAchievements(String achievementId) 
    {
    	AchievementsClient acClient = agsGameClient.getAchievementsClient();
    	// Progress 100 fully unlocks the achievement. The callback takes no action on errors.
    	acClient.updateProgress(achievementId,  100.0f, this).setCallback(new AGResponseCallback<UpdateProgressResponse>() 
    	{
            @Override
            public void onComplete(UpdateProgressResponse result) 
            {
                if (result.isError()) 
                {
    				// handle error if necessary
                }
            }
        });

    }
    
    
    
    private void SubmitScore(String lbID, long longScoreValue) 
    {
    	LeaderboardsClient lbClient = agsGameClient.getLeaderboardsClient();
    	
    	// The score is sent asynchronously, and the result callback takes no action on errors.
    	lbClient.submitScore(lbID, longScoreValue, "V3X")
    		.setCallback(new AGResponseCallback<SubmitScoreResponse>() 
    	{
    	    @Override
    	     public void onComplete(SubmitScoreResponse result) 
    	    {
    	        if (result.isError()) 
    	        {
    					// handle error if necessary
    	        }
    	    }
    	});
    }
    
	public int update() 
	{
        int ach;
        int score;
        int bShowLeaderboard;
        
        if (bValid == false)
        	return 0;
        
        // If the player has not opted in to GameCircle, every call is skipped.
        if(agsGameClient.getStatus() == AmazonGamesStatus.SERVICE_NOT_OPTED_IN)
        	return 0;
        
        // Tells the native side, with the value 3, that the game API is active. This runs on every
        // update call that gets past the checks above.
        AppActivity.native_onInitGameAPI(3);
        
		ach = rlxApplication.onGameUnlockAchievement();
		if (ach != 0)
		{
			ReportAchievements(lAchievementsList[ach]);
		}
		
		bShowLeaderboard = rlxApplication.onGameOpenDialog();
		if (bShowLeaderboard != 0)
		{	
			this.OnShowLeaderboard();
		}
	
		score = rlxApplication.onGameSubmitScore();		 
		if (score != 0) 
		{
            // The leaderboard id is read only when a score is pending. The int score widens to
            // long for submitScore.
            int lbid = rlxApplication.onGameSubmitLeaderboardId();
    	    SubmitScore(lLeaderboardList[lbid], score);
		}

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
