/*
 * Handles two broadcasts for local notifications. On boot it arms an alarm again for each payload
 * kept in the GCM preferences. When one of those alarms fires, it finds the payload by the id in
 * the intent's data path, deletes the stored entry and shows the notification on another thread.
 * NotificationAPI.savePayload writes these entries and sets the alarm that later arrives here with
 * ALARM_ACTION.
 */
package com.dorrovo.v3x.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorrovo.v3x.Logger;

import java.util.Map;

public class BroadcastReceiverImpl extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        Logger.v(NotificationAPI.TAG, "onReceive");
        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){

            // Reschedule all stored notifications after a reboot.
            try {
                SharedPreferences prefs = NotificationAPI.getSettings(context);
                Map<String, ?> notifset = prefs.getAll();
                for (Object value : notifset.values()){
                    // Preference values that are not strings are skipped, as are payloads that
                    // deserialize to null, so one bad entry does not stop the rest from being
                    // rescheduled.
                    String notifJson = value instanceof String ? (String) value : null;
                    if (notifJson != null){
                        NotificationPayload payload = NotificationPayload.deserialize(notifJson, false);
                        if (payload == null)
                            continue;

                        NotificationAPI.setupAlarm(context, payload);
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        } else if (intent.getAction().equals(NotificationAPI.ALARM_ACTION)){
            try {
                // setupAlarm builds the data URI as notif:<id>, so the first path segment is the
                // preference key of the payload.
                String notifId = intent.getData().getPathSegments().get(0);
                SharedPreferences prefs = NotificationAPI.getSettings(context);
                String notifJson = prefs.getString(notifId, null);
                // The entry is removed before the notification is shown, so a later boot will not
                // arm this alarm again, even if showing fails.
                prefs.edit().remove(notifId).apply();

                Logger.v(NotificationAPI.TAG, "notifId : " + notifId);

                Logger.v(NotificationAPI.TAG, "notifJson : " + notifJson);
                if (notifJson != null) {
                    NotificationAPI.showNotificationAsync(context, NotificationPayload.deserialize(notifJson, false));
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
}
