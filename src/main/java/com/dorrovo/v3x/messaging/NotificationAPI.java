/*
 * Connects native calls to Android notifications. Local payloads are kept in the "GCM" preferences
 * under their id, and each one gets an AlarmManager broadcast. Push message fields are turned into
 * payloads, then built and posted with channels, images and grouping by category. Static state is
 * shared across calls: the push token with its change flag, and a map from category to the message
 * lines already shown. That map is loaded lazily from notifications.db and written back after each
 * new line. The native entry points skip their work when AppActivity.instance.notifications is
 * null.
 */
package com.dorrovo.v3x.messaging;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import app.base.bridge.Colors;
import app.bridge.Res;
import app.notify.NotificationTask;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Subclasses supply push service setup and token fetching; everything else is static and works
 * without an instance.
 */
public abstract class NotificationAPI {

    protected static final String TAG = "NotificationAPI";

    /**
     * Name of the private preferences file that holds the scheduled payloads under their ids and
     * also the push token fields written by setPushToken.
     */
    protected static final String GCM_PREFS = "GCM";
    /**
     * Action set on alarm intents by setupAlarm and matched by BroadcastReceiverImpl to tell
     * alarms apart from boot broadcasts.
     */
    public static final String ALARM_ACTION = "com.dorrovo.v3x.messaging.ALARM";

    /**
     * Category mapped to the distinct message lines already posted. It stays null until addToGroup
     * first runs; getNotificationCount and getGroupText read it without a null check.
     */
    public static HashMap<String, ArrayList<String>> pendingNotifications;
    public static String pushToken;
    /**
     * 1 after a new or changed token is recorded, set back to 0 once nativeGetAuthorizationToken
     * hands the token out.
     */
    public static int pushTokenSet;

    public abstract void initPushService(Context context);

    /**
     * May return null, in which case nativeHasDeviceTokenForNotifications leaves the flag as it
     * was.
     */
    public abstract String fetchPushToken(Context context);

    /**
     * Dismisses posted notifications, then drops stored payloads and cancels alarms; the in-memory
     * and on-disk group lines are left as they are.
     */
    static public void nativeClearNotifications()
    {
        if(AppActivity.instance.notifications == null)
            return;

        AppActivity.instance.notifications.clearNotifications(AppActivity.instance);

        clearScheduledNotifications(AppActivity.instance);
    }

    public static String nativeGetAuthorizationToken(){
        // Reading the token clears the change flag, so later checks report 0 until setPushToken
        // runs again.
        pushTokenSet = 0;
        return pushToken;
    }


    /**
     * Returns the last push payload once, then it is gone; empty when there is none or no
     * notifications handler exists.
     */
    public static String nativeGetLastNotificationPayload(){

        if(AppActivity.instance.notifications == null)
            return "";

        return takeUserInfo(AppActivity.instance);
    }

    static public int nativeHasDeviceTokenForNotifications(){

        if(AppActivity.instance.notifications == null)
            return 0;
        // Once a token is cached, the push service is not asked again and the stored flag is
        // returned as is.
        if(pushToken != null){
            return pushTokenSet;
        }

        // With no cached token the subclass fetches one; a null result leaves the flag unchanged.
        String ptoken = AppActivity.instance.notifications.fetchPushToken(AppActivity.instance);
        if (ptoken != null){
            if(pushToken == null || !ptoken.equals(pushToken)){
                pushToken = ptoken;
                Logger.v(TAG, "Token changed!");
                pushTokenSet = 1;
            }
        }

        return pushTokenSet;
    }


    /**
     * Goes through scheduleSerialized, which drops payloads that cannot be parsed or whose time
     * has passed.
     */
    static public void nativeScheduleLocalNotification(String payload){
        if(AppActivity.instance.notifications == null)
            return;

        AppActivity.instance.notifications.scheduleSerialized(AppActivity.instance, payload);
    }

    /**
     * Empties the whole GCM preferences file, so the push token fields stored by setPushToken are
     * removed along with the payloads.
     */
    public static void clearScheduledNotifications(Context context) {
        SharedPreferences prefs = getSettings(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.clear();
        editor.apply();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, BroadcastReceiverImpl.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        try{
            alarmManager.cancel(pendingIntent);
        }catch (Exception ex){
            Logger.e("NotificationAPI", "AlarmManager update was not canceled. " + ex.toString());
        }
    }

    /**
     * Stores the payload under its id, overwriting any entry with the same id, and then arms its
     * alarm. If serialize returns null, nothing is stored or scheduled.
     */
    public static void savePayload(Context context, NotificationPayload payload) {

        String payloadJson = payload.serialize();
        Logger.v(TAG, payloadJson);
        if (payloadJson != null) {
            SharedPreferences prefs = getSettings(context);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString(payload.getId(), payloadJson);
            editor.apply();

            setupAlarm(context, payload);
        }
    }

    /**
     * Schedules a serialized local notification unless its time has already passed.
     *
     * @param context      - Current context.
     * @param notification - Serialized notification payload.
     */
    public final void scheduleSerialized(Context context, String notification) {

        if (notification == null)
            return;

        try {
            NotificationPayload payload = NotificationPayload.deserialize(notification, true);
            // A payload set for 1000 ms when the clock reads 2000 is ignored; a time equal to now
            // is still scheduled.
            if (payload != null && payload.time >= System.currentTimeMillis()) {
                savePayload(context, payload);
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Retrieves and removes the stored user information of the last received notification
     * from the shared preferences of the current device.
     *
     * @param context - Current context.
     * @return The stored user information, or an empty string if there is none.
     */
    static public String takeUserInfo(Context context) {
        // Uses the default preferences rather than the GCM file, so clearScheduledNotifications
        // does not remove this value.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String info = prefs.getString("userInfo", null);
        // After one read, a second call gets an empty string until storeUserInfo runs again.
        if (info != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("userInfo");
            editor.apply();
        }
        return info != null ? info : "";
    }

    /**
     * Helper method to save pending notifications to disk.
     *
     * @param context - Current context.
     * @throws java.io.IOException in case of file handling errors.
     */
    public static void saveNotifications(Context context) throws IOException {
        // Writes the whole pending map with Java serialization and replaces any earlier file;
        // loadNotifications reads the same file name.
        File file = new File(context.getFilesDir(), "notifications.db");
        FileOutputStream fos = new FileOutputStream(file);
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(pendingNotifications);
        oos.close();
    }

    public final void clearNotifications(Context context) {
        Logger.v(TAG, "-> clearNotifications()");
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, group summaries included.
        notificationManager.cancelAll();
    }

    /**
     * Overwrites any value not yet read, so takeUserInfo returns only the latest push payload.
     */
    public static void storeUserInfo(Context context, String userInfo) {
        Logger.v(TAG, "-> didReceiveRemoteNotification()");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("userInfo", userInfo);
        editor.apply();
    }

    /**
     * Scheduled payloads and push token fields all live in this one private file.
     */
    public static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences(NotificationAPI.GCM_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Shows a received push notification and stores its payload as user information.
     *
     * @param context - Current context.
     * @param from    - Information about the source of the push notification.
     * @param bundle  - Actual push notification contents.
     */
    public static void onMessageReceived(Context context, String from, Bundle bundle) {

        Logger.v(TAG, "onMessageReceived");

        try {
            // Retrieve information from bundle.
            String message = bundle.getString("message");
            // If both "message" and "default" are missing, nothing is shown or stored.
            if (message == null) {
                message = bundle.getString("default");
            }
            String icon = bundle.getString("icon");
            String title = bundle.getString("subject");
            if (title == null){
                title = context.getString(app.bridge.Res.app_name);
            }

            String action = bundle.getString("action");
            String category = bundle.getString("category");
            String imageUrl = bundle.getString("imageurl");
            // The category also serves as channel id, group key and notification id seed, so
            // messages without one all share the "event" group.
            if (category == null) {
                category = "event";
            }

            if (message != null) {
                NotificationPayload payload = new NotificationPayload();
                // Push messages are shown at once and never scheduled; time 0 only feeds setWhen
                // on the notification.
                payload.time = 0;
                payload.title = title;
                payload.message = message;
                payload.imageUrl = imageUrl;
                payload.action = action;
                payload.icon = icon;
                payload.category = category;

                // Showing runs on another thread, so storeUserInfo may finish before the
                // notification is posted.
                showNotificationAsync(context, payload);
                storeUserInfo(context, payload.serialize());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a received push notification and stores its payload as user information.
     *
     * @param context - Current context.
     * @param from    - Information about the source of the push notification.
     * @param bundle  - Actual push notification contents.
     */
    public static void onMessageReceived(Context context, String from, Map bundle) {

        Logger.v(TAG, "onMessageReceived");

        try {
            // Retrieve information from bundle.
            String message = (String) bundle.get("message");
            if (message == null) {
                message = (String) bundle.get("default");
            }
            String icon = (String) bundle.get("icon");
            String title = (String) bundle.get("subject");
            if (title == null){
                title = context.getString(app.bridge.Res.app_name);
            }

            String action = (String) bundle.get("action");
            String category = (String) bundle.get("category");
            String imageUrl = (String) bundle.get("imageurl");
            if (category == null) {
                category = "event";
            }

            if (message != null) {
                NotificationPayload payload = new NotificationPayload();
                payload.time = 0;
                payload.title = title;
                payload.message = message;
                payload.imageUrl = imageUrl;
                payload.action = action;
                payload.icon = icon;
                payload.category = category;

                showNotificationAsync(context, payload);
                storeUserInfo(context, payload.serialize());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Private helper method to load pending notifications from disk.
     *
     * @param context - Current context.
     * @throws java.io.IOException            - in case of file handling errors.
     * @throws ClassNotFoundException - in case of deserialization problems.
     */
    public static void loadNotifications(Context context) throws IOException, ClassNotFoundException {
        File file = new File(context.getFilesDir(), "notifications.db");
        // A missing file leaves pendingNotifications as it was.
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            try {
                ObjectInputStream ois = new ObjectInputStream(fis);
                // The cast relies on the file holding the map type that saveNotifications wrote;
                // any other type raises ClassCastException for the caller.
                pendingNotifications = (HashMap<String, ArrayList<String>>) ois.readObject();
                ois.close();
            } finally {
                fis.close();
            }
        }
    }

    /**
     * Posts the single notification and then, when its category has two or more distinct lines,
     * posts a summary under the same id.
     */
    @SuppressWarnings("deprecation")
    public static void buildAndPostNotification(Context context,
                                                   NotificationPayload payload) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // set notification attributes
        String pkgName = context.getPackageName();
        // getIdentifier returns 0 when a resource is missing, which would give a sound URI ending
        // in /0.
        int soundId = context.getResources().getIdentifier("raw/notification", null, pkgName);

        int smallIcon = context.getResources().getIdentifier("ic_notification", "drawable", pkgName);
        int largeIcon = 0;
        // The payload's drawable serves as large icon and as small icon when ic_notification is
        // not found.
        if(payload.icon != null){
            largeIcon = context.getResources().getIdentifier(payload.icon, "drawable", pkgName);
        }

        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        // The default tap action opens the app's launch activity; it is replaced below when the
        // payload has an action.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, 0);

        // create notification channel for android O
        final String CHANNEL_ID = payload.category;
        final CharSequence name = payload.title;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(payload.title);
            mChannel.enableLights(true);
            mChannel.setShowBadge(true);
            mChannel.canShowBadge();
            mChannel.setLightColor(ContextCompat.getColor(context, Colors.ic_color));
            // Values alternate off and on in milliseconds: wait 0, vibrate 1000, pause 500,
            // vibrate 1000.
            long[] vibrationPattern={0, 1000, 500, 1000};
            mChannel.setVibrationPattern(vibrationPattern);
            mChannel.enableVibration(true);

            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            mChannel.setSound(soundUri, attributes);

            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setContentIntent(pending);
        builder.setSmallIcon(smallIcon != 0 ? smallIcon : largeIcon);
        builder.setTicker(payload.title);
        builder.setWhen(payload.time);
        builder.setNumber(1);
        builder.setAutoCancel(true);
        builder.setColor(ContextCompat.getColor(context, Colors.ic_color));
        builder.setGroup(payload.category);
        builder.setGroupSummary(false);
        builder.setCategory(payload.category);
        builder.setContentTitle(payload.title);
        builder.setDefaults(6);
        builder.setContentText(payload.message);

        // On O and later the sound comes from the channel set up above; older versions set it on
        // each notification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            builder.setSound(soundUri);
        }

        if (payload.action != null){
            Logger.v(TAG, "Set Action " + payload.action);
            try{
                // Relaunches the launcher activity's class with the action string as data URI and
                // the serialized payload in the "GCM" extra, updated when that action's
                // PendingIntent already exists.
                String cls = intent.getComponent().getClassName();
                Intent notificationIntent = new Intent(context, Class.forName(cls));
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Uri uri = Uri.parse(payload.action);
                notificationIntent.setData(uri);
                notificationIntent.putExtra("GCM", payload.serialize());
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(context,
                        1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        // The image is downloaded on the calling thread. If the download fails or the data cannot
        // be decoded, the big picture style is not applied and the plain text layout stays.
        if (payload.imageUrl != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            Bitmap largeIcon2 = null;
            try (InputStream in = (InputStream) new URL(payload.imageUrl).getContent()) {
                largeIcon2 = BitmapFactory.decodeStream(in);
                if (largeIcon2 != null) {
                    largeIcon2.setPremultiplied(true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            bigPictureStyle.setSummaryText(payload.message);
            bigPictureStyle.setBigContentTitle(payload.title);
            if(largeIcon2 != null){
                bigPictureStyle.bigPicture(largeIcon2);
                builder.setStyle(bigPictureStyle);
            }
        } else if (largeIcon > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Bitmap largeIcon2 = BitmapFactory.decodeResource(context.getResources(),
                    largeIcon);
            builder.setLargeIcon(largeIcon2);
        }

        Notification notification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                ? builder.build()
                : builder.getNotification();

        // The notification id comes from the category, so a newer message in the same category
        // replaces the earlier one on screen.
        notificationManager.notify(hashKey(payload.category), notification);


        // Group notification
        NotificationCompat.InboxStyle group = addToGroup(context, payload.category,  payload.message);
        if(group != null) {
            builder = new NotificationCompat.Builder(context, CHANNEL_ID);
            builder.setContentTitle(payload.title);
            int mSmallIcon = smallIcon == 0 ? largeIcon : smallIcon;
            builder.setSmallIcon(mSmallIcon);
            builder.setStyle(group);
            // Counts the distinct lines stored for this category, which include the message just
            // added.
            builder.setNumber(getNotificationCount(payload.category));
            builder.setGroup(payload.category);
            builder.setColor(ContextCompat.getColor(context, Colors.ic_color));
            builder.setContentText(getGroupText(context, payload.category));
            builder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY);
            builder.setGroupSummary(true);

            if(payload.action != null){
                Logger.v(TAG, "Set Action " + payload.action);
                try{
                    String cls = intent.getComponent().getClassName();
                    Intent notificationIntent = new Intent(context, Class.forName(cls));
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context,
                            1, notificationIntent, 0);
                    builder.setContentIntent(pendingIntent);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            notification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    ? builder.build()
                    : builder.getNotification();

            // Uses the same id as the single notification above, so the summary replaces it in
            // place.
            notificationManager.notify(hashKey(payload.category), notification);
        }
    }

    public static void setupAlarm(Context context, NotificationPayload payload ) {
        Intent intent = new Intent(context, BroadcastReceiverImpl.class);
        // The data URI notif:<id> makes each payload's PendingIntent distinct even with request
        // code 0, and the receiver reads the id back from it.
        Uri intentUri = new Uri.Builder().path(payload.getId()).scheme("notif").build();
        intent.setAction(ALARM_ACTION);
        intent.setData(intentUri);
        // FLAG_CANCEL_CURRENT drops an earlier PendingIntent for the same id, so saving an id
        // again leaves one alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC counts wall-clock milliseconds and does not wake the device; a time already past
        // fires right away.
        alarmManager.set(AlarmManager.RTC, payload.time , pendingIntent);
    }

    public static int getNotificationCount(String key) {
        // A category not in the map counts as 1; otherwise it is the number of distinct lines
        // stored.
        if(!pendingNotifications.containsKey(key)) return 1;
        else {
            ArrayList<String> list = pendingNotifications.get(key);
            return list.size();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void showNotificationAsync(Context context, NotificationPayload payload) {
        // Building may download an image, so it runs on a new thread; NotificationTask receives
        // the context and payload.
        new Thread(new NotificationTask(context, payload)).start();
    }

    public static void showNotification(Context context, NotificationPayload payload) {
        // Runs on the calling thread, including any image download.
        buildAndPostNotification(context, payload);
    }

    public static NotificationCompat.InboxStyle addToGroup(Context context, String key, String title) {

        // Stays true unless the line matches a stored one without regard to case; for example,
        // "Hello" after "hello" is not added and null is returned.
        boolean mAddItem = true;

        // The first use loads saved lines from disk; a failed load is ignored and the empty map is
        // kept.
        if(pendingNotifications == null) {
            pendingNotifications = new HashMap<>();
            try {
                NotificationAPI.loadNotifications(context);
            } catch (Throwable ex) {
            }
        }

        ArrayList<String> list;

        if(!pendingNotifications.containsKey(key)) {
            list = new ArrayList();
            list.add(title);
            pendingNotifications.put(key, list);
        }
        else {
            list = pendingNotifications.get(key);
            Iterator<String> iter = list.iterator();
            while (iter.hasNext()) {
                String item = iter.next();
                if (item.equalsIgnoreCase(title)){
                    mAddItem = false;
                    break;
                }
            }

            if(mAddItem) {
                list.add(title);
            }
        }

        if(!mAddItem){
            return null;
        }

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        Iterator<String> iter = list.iterator();

        while (iter.hasNext()) {
            String item = iter.next();
            inboxStyle.addLine(item);
        }

        // The title is text_notifications with "%d" set to the line count; three lines put 3 in
        // its place.
        inboxStyle.setBigContentTitle(NotificationAPI.getNotificationsText(context, list.size()));

        try {
            // Runs only after a new line is added; a save error is printed and the map in memory
            // is kept.
            NotificationAPI.saveNotifications(context);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // A category's first line is stored but gets no inbox, so one message alone posts no
        // summary.
        if(list.size() <= 1){
            return null;
        }

        return inboxStyle;
    }

    public static String getGroupText(Context context, String key) {

        ArrayList<String> list = pendingNotifications.get(key);
        // A plain replace instead of String.format: only the literal "%d" changes, and any other
        // specifier stays as written.
        return context.getString(Res.text_notifications).replace("%d", "" + list.size());
    }

    public static String getNotificationsText(Context context, int count) {
        return context.getString(Res.text_notifications).replace("%d", "" + count);
    }

    /**
     * Starts at 7 and, for each char, multiplies by 31 and adds the char code, wrapping on int
     * overflow; "a" gives 7*31+97 = 314. Equal categories always get the same id, while different
     * ones can collide.
     */
    public static int hashKey(String key) {
        int h = 7;
        for (int i = 0; i < key.length(); i++) {
            h = h * 31 + key.charAt(i);
        }
        return h;
    }

    public static void setPushToken(Context context, String _token){

        Logger.v(TAG, "setPushToken: " + _token);

        // The token and its save time are written with two separate apply calls; then the cached
        // token is replaced and the change flag set.
        NotificationAPI.getSettings(context).edit()
                .putString("push_token_value", _token)
                .apply();

        Date dt = new Date();
        NotificationAPI.getSettings(context).edit()
                .putLong("push_token_date", dt.getTime())
                .apply();

        pushToken = _token;
        pushTokenSet = 1;
    }

    public static void unsetPushToken(Context context){
        Logger.v(TAG, "unsetPushToken");

        NotificationAPI.getSettings(context).edit()
                .remove("push_token_value")
                .apply();

        NotificationAPI.getSettings(context).edit()
                .remove("push_token_date")
                .apply();

        pushTokenSet = 0;
        // Set to empty rather than null, so nativeHasDeviceTokenForNotifications returns the
        // cleared flag 0 without fetching again.
        pushToken = "";
    }
}
