// Stand-in for the Play Games achievements client: unlocked achievement ids kept in memory.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class AchievementsClient {

    /**
     * Ids of the achievements the local player unlocked, in unlock order.
     */
    public static final Set<String> unlocked = Collections.synchronizedSet(new LinkedHashSet<String>());

    AchievementsClient() {
    }

    public void unlock(String id) {
        Log.d("AchievementsClient", "unlock " + id);
        unlocked.add(id);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }
}
