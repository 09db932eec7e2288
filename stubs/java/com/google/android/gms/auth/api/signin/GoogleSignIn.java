// Stand-in for Google sign-in: hands out the local sign-in client and remembers the account signed
// in last (in memory, for this process).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public class GoogleSignIn {

    // Set by GoogleSignInClient.silentSignIn, cleared by signOut; null before any sign-in.
    static volatile GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }
}
