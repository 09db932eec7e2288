// Stand-in for the Google sign-in client: signs in the device's local player, whose id is made once
// and kept in the app's SharedPreferences.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class GoogleSignInClient {

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /**
     * Always succeeds: the device always has its local player.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = new GoogleSignInAccount(localPlayerId(), "Local player");
        GoogleSignIn.lastSignedInAccount = account;
        Log.d("GoogleSignIn", "signed in " + account);
        // Returns an already completed task, where the library's may still be pending, so
        // listeners run at once.
        return Tasks.forResult(account);
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastSignedInAccount = null;
        Log.d("GoogleSignIn", "signed out");
        return Tasks.forResult(null);
    }

    private String localPlayerId() {
        synchronized (GoogleSignInClient.class) {
            SharedPreferences prefs = context.getSharedPreferences("local_player", Context.MODE_PRIVATE);
            String id = prefs.getString("player_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("player_id", id).apply();
            }
            return id;
        }
    }
}
