/*
 * Gets the push token from Firebase Cloud Messaging in two ways. initPushService asks for the
 * token asynchronously and hands it to NotificationAPI.setPushToken once the task completes.
 * fetchPushToken reads the same token task without waiting for it.
 */
package com.dorrovo.v3x.messaging.google;

import android.content.Context;

import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.messaging.NotificationAPI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Push back end on Firebase Cloud Messaging: registration yields the token the engine reads.
 */
public class NotificationImplGoogle extends NotificationAPI {

    @Override
    public void initPushService(final Context context) {
        Logger.v(TAG, "initPushService");
        // The listener may run after initPushService has returned, so the token reaches
        // NotificationAPI later; the Context is captured for that call, which is why the parameter
        // is final.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    NotificationAPI.setPushToken(context, task.getResult());
                } else {
                    // On failure nothing is stored, so the token stays unset until a later
                    // registration succeeds.
                    Logger.e(TAG, "Push registration failed: " + task.getException());
                }
            }
        });
    }

    /**
     * The current token, or null while the push service has none.
     */
    @Override
    public String fetchPushToken(Context context) {
        Task<String> task = FirebaseMessaging.getInstance().getToken();
        // This never blocks: a task that has not finished yet, or that failed, is not successful,
        // so the result is null and callers must ask again later.
        return task.isSuccessful() ? task.getResult() : null;
    }
}
