/*
 * Hands each incoming Firebase Cloud Messaging push to the game: the messaging library calls
 * onMessageReceived on its own schedule, and the service logs the sender and then passes itself as
 * the Context, along with the sender and data map, to NotificationAPI's static handler.
 */
package com.dorrovo.v3x.messaging.google;

import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.messaging.NotificationAPI;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the push messages of Firebase Cloud Messaging and hands each one's sender and data to
 * NotificationAPI, which shows it and keeps its payload for the engine.
 */
public class MessagingServiceGoogle extends FirebaseMessagingService {

    private static final String TAG = "NotificationAPI";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.v(TAG, "Push message from " + remoteMessage.getFrom());
        NotificationAPI.onMessageReceived(this, remoteMessage.getFrom(), remoteMessage.getData());
    }
}
