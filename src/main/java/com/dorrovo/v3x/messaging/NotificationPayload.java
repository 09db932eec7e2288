/*
 * Converts one notification to and from JSON. serialize writes every field; deserialize reads them
 * back and gives null for any text without a numeric time. getId combines category and time into
 * the key used for storage and scheduling.
 */
package com.dorrovo.v3x.messaging;

import com.dorrovo.v3x.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One notification: a local one scheduled by the engine, or a received push (time 0). Serialized
 * as a JSON object keyed by the field names.
 */
public class NotificationPayload {

    private static final String TAG = "NotificationPayload";

    /**
     * When to show it, in epoch milliseconds.
     */
    public long time;
    public String title;
    public String message;
    public String imageUrl;
    public String action;
    public String icon;
    public String category;

    /**
     * Key in the GCM preferences and path of the alarm's notif: URI. Made from the category and
     * the time, so scheduling the same category for the same time again replaces the earlier one.
     */
    public String getId() {
        // For example, category "daily" and time 5000 give "daily_5000"; a null category gives
        // "null_5000".
        return category + "_" + time;
    }

    /**
     * The payload as JSON, or null if it cannot be written.
     */
    public String serialize() {
        try {
            JSONObject json = new JSONObject();
            // org.json drops a key whose value is null, so null fields are missing from the output
            // and read back as null.
            json.put("time", time);
            json.put("title", title);
            json.put("message", message);
            json.put("imageUrl", imageUrl);
            json.put("action", action);
            json.put("icon", icon);
            json.put("category", category);
            return json.toString();
        } catch (JSONException e) {
            Logger.e(TAG, "serialize failed: " + e);
            return null;
        }
    }

    /**
     * Reads a payload; null when the text is not a JSON object with a time (for example the stored
     * push token). The time is epoch milliseconds from the engine (fromEngine true) as from
     * serialize() (fromEngine false): scheduleSerialized compares it with currentTimeMillis.
     */
    public static NotificationPayload deserialize(String json, boolean fromEngine) {
        try {
            JSONObject obj = new JSONObject(json);
            NotificationPayload payload = new NotificationPayload();
            // getLong throws when time is missing or not a number, which makes deserialize return
            // null.
            payload.time = obj.getLong("time");
            payload.title = getString(obj, "title");
            payload.message = getString(obj, "message");
            payload.imageUrl = getString(obj, "imageUrl");
            payload.action = getString(obj, "action");
            payload.icon = getString(obj, "icon");
            payload.category = getString(obj, "category");
            return payload;
        } catch (JSONException e) {
            return null;
        }
    }

    private static String getString(JSONObject obj, String key) throws JSONException {
        // isNull is true for a missing key as well as a JSON null, so either case gives null
        // instead of throwing.
        return obj.isNull(key) ? null : obj.getString(key);
    }
}
