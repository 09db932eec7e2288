/*
 * Checks local and push notifications end to end under Robolectric. NotificationAPI's native calls
 * store a JSON payload in its settings and set an RTC alarm whose intent data is notif:/ plus the
 * stored key; sending that alarm's PendingIntent makes the app post one notification per category;
 * a boot broadcast sets the stored alarms again; and the messaging service from the manifest shows
 * pushes. Posting runs on threads that execute NotificationTask, so shown polls for the expected
 * text and settle joins those threads before anything is asserted. Setup clears NotificationAPI's
 * statics and its saved file before each launch, so tests don't leak group texts or tokens into
 * one another.
 */
package com.dorrovo.v3x.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.notify.NotificationTask;

import com.dorrovo.ironfist.IronfistActivity;
import com.dorrovo.ironfist.Launch;
import com.dorrovo.ironfist.R;
import com.dorrovo.v3x.AppActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Notifications as the engine and Android drive them: scheduled through NotificationAPI's native*
 * calls, shown by BroadcastReceiverImpl from the alarm, re-armed at boot, and the push service.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * One hour ahead, so scheduled payloads lie in the future and keep their alarm.
     */
    private final long time = System.currentTimeMillis() + 3600_000;
    private IronfistActivity game;
    private AlarmManager alarms;
    private ShadowNotificationManager shown;

    @Before
    public void launch() throws Exception {
        // The group texts and the token are static and the texts are saved to a file: a new process
        NotificationAPI.pendingNotifications = null;
        NotificationAPI.pushToken = null;
        NotificationAPI.pushTokenSet = 0;
        game = Launch.game();
        // The file can only be found once the launched game gives its files directory; clearing
        // the statics alone would let the saved texts load again.
        new File(game.getFilesDir(), "notifications.db").delete();
        alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        shown = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String json(long time, String message) {
        // The payload the engine sends. Category daily at time T is stored, and its alarm keyed,
        // as daily_T.
        return "{\"time\":" + time + ",\"title\":\"Title\",\"message\":\"" + message + "\",\"category\":\"daily\"}";
    }

    private SharedPreferences stored() {
        return NotificationAPI.getSettings(game);
    }

    private ScheduledAlarm alarm(String id) {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Alarms are told apart by their intent's data URI, and a matching one must also carry
            // NotificationAPI.ALARM_ACTION.
            if (intent.getData().toString().equals("notif:/" + id)) {
                assertEquals(NotificationAPI.ALARM_ACTION, intent.getAction());
                return alarm;
            }
        }
        return null;
    }

    private void fire(String id) throws Exception {
        // Sends the PendingIntent as AlarmManager would at the trigger time, then idles so the
        // broadcast receiver runs.
        alarm(id).operation.send();
        Launch.idle();
    }

    /** Waits until the category's notification shows text, then for the posting threads to end. */
    private Notification shown(String category, String text) throws Exception {
        int id = NotificationAPI.hashKey(category);
        // Up to 100 polls of 50 ms (5 s), because posting happens off the main thread. The id is
        // the category's hashKey, so a category has one notification id and a later post replaces
        // the earlier one.
        for (int i = 0; i < 100 && (shown.getNotification(id) == null || !text.equals(text(shown.getNotification(id)))); i++) {
            Thread.sleep(50);
        }
        settle();
        return shown.getNotification(id);
    }

    private static void settle() throws InterruptedException {
        // Joins, for at most 5 s each, every live thread with NotificationTask in its stack, so no
        // post can land after the assertions.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().equals(NotificationTask.class.getName())) {
                    thread.join(5000);
                }
            }
        }
    }

    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void scheduleStoresThePayloadAndSetsItsAlarm() {
        NotificationAPI.nativeScheduleLocalNotification(json(time, "Come back"));
        // A payload whose time has passed and a truncated JSON string must store nothing and set
        // no alarm; the counts below leave only the first payload.
        NotificationAPI.nativeScheduleLocalNotification(json(System.currentTimeMillis() - 1000, "Past"));
        NotificationAPI.nativeScheduleLocalNotification("{\"time\":");

        assertEquals(1, stored().getAll().size());
        assertEquals("Come back", NotificationPayload.deserialize(stored().getString("daily_" + time, null), false).message);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // RTC rather than RTC_WAKEUP, and the trigger time is the payload's own time.
        assertEquals(AlarmManager.RTC, alarm("daily_" + time).type);
        assertEquals(time, alarm("daily_" + time).triggerAtTime);
    }

    @Test
    public void alarmShowsTheStoredNotification() throws Exception {
        NotificationAPI.nativeScheduleLocalNotification(json(time, "Come back"));
        fire("daily_" + time);

        // The fired payload is removed from the settings as it is shown.
        assertNull(stored().getString("daily_" + time, null));
        Notification notification = shown("daily", "Come back");
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("Come back", text(notification));
        assertEquals("daily", notification.getChannelId());
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        assertEquals(game.getColor(R.color.ic_color), notification.color);
    }

    @Test
    public void secondMessageShowsGroupSummaryAndRepeatAddsNothing() throws Exception {
        // One is shown alone, and Two turns the category into the summary "2 new notifications".
        // Then "one" counts as a repeat of One despite the case: it is shown alone and adds no
        // third text.
        for (String message : new String[] {"One", "Two", "one"}) {
            NotificationAPI.nativeScheduleLocalNotification(json(time, message));
            fire("daily_" + time);
            shown("daily", message.equals("Two") ? "2 new notifications" : message);
        }

        // The repeat is shown alone again, and the group keeps its two texts
        assertEquals("one", text(shown.getNotification(NotificationAPI.hashKey("daily"))));
        assertEquals(Arrays.asList("One", "Two"), NotificationAPI.pendingNotifications.get("daily"));
        NotificationAPI.nativeScheduleLocalNotification(json(time, "Three"));
        fire("daily_" + time);
        // Three joins the two kept texts, so the summary counts 3 and carries the group-summary
        // flag.
        Notification summary = shown("daily", "3 new notifications");
        assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        assertEquals(3, summary.number);
    }

    @Test
    public void bootSetsTheStoredAlarmsAgain() throws Exception {
        // The stored push token sits among the payloads
        AppActivity.SetUserPermission(5);
        NotificationAPI.nativeScheduleLocalNotification(json(time, "Come back"));
        Launch.idle();
        // The alarm is cancelled by hand, so the one found after the boot broadcast can only come
        // from the stored payload.
        alarms.cancel(alarm("daily_" + time).operation);

        game.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Launch.idle();

        assertEquals(time, alarm("daily_" + time).triggerAtTime);
        // Exactly one alarm: the push token stored beside the payload is not taken for a
        // notification.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void clearCancelsShownAndScheduledNotifications() throws Exception {
        NotificationAPI.nativeScheduleLocalNotification(json(time, "Shown"));
        fire("daily_" + time);
        shown("daily", "Shown");
        NotificationAPI.nativeScheduleLocalNotification(json(time + 1, "Later"));

        // Removes the posted notification and every stored payload, but leaves Later's alarm set.
        NotificationAPI.nativeClearNotifications();
        assertEquals(0, shown.size());
        assertEquals(0, stored().getAll().size());

        // The alarm still comes and finds nothing to show
        fire("daily_" + (time + 1));
        // The receiver finds no payload under that key and posts nothing.
        settle();
        assertEquals(0, shown.size());
    }

    @Test
    public void pushServiceTokenIsTakenOnce() throws Exception {
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        AppActivity.SetUserPermission(5);
        Launch.idle();

        assertEquals(token, stored().getString("push_token_value", null));
        // 1 offers a token not yet handed over. Reading it through nativeGetAuthorizationToken
        // marks it taken, so the next ask gives 0.
        assertEquals(1, NotificationAPI.nativeHasDeviceTokenForNotifications());
        assertEquals(token, NotificationAPI.nativeGetAuthorizationToken());
        // Unchanged, it is not offered again
        assertEquals(0, NotificationAPI.nativeHasDeviceTokenForNotifications());

        // Asked before the push service has started (a new process), the token is fetched
        NotificationAPI.pushToken = null;
        assertEquals(1, NotificationAPI.nativeHasDeviceTokenForNotifications());
        assertEquals(token, NotificationAPI.nativeGetAuthorizationToken());
    }

    /** The push service delivers a message to the messaging service that the manifest declares. */
    private void push(String... extras) throws Exception {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(game.getPackageName());
        // Resolving by action finds whatever service class the manifest registers for messaging
        // events, so the test doesn't have to name it.
        String service = game.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        intent.putExtra("from", "sender");
        // Extras come as key, value pairs; an odd count would throw ArrayIndexOutOfBoundsException
        // on the missing value.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // Creates the service with the intent and runs onStartCommand, as the system does when a
        // message is delivered.
        Robolectric.buildService(Class.forName(service).asSubclass(Service.class), intent).create().startCommand(0, 1);
    }

    @Test
    public void pushMessageIsShownItsPayloadTakenOnceAndItsTapReachesTheEngine() throws Exception {
        push("subject", "News");
        settle();
        // A push without a message shows nothing and leaves no payload, which reads back as the
        // empty string.
        assertEquals(0, shown.size());
        assertEquals("", NotificationAPI.nativeGetLastNotificationPayload());

        push("message", "A new hero", "subject", "News", "action", "game://hero", "category", "heroes");
        assertEquals("News", shown("heroes", "A new hero").extras.getCharSequence(Notification.EXTRA_TITLE));
        push("message", "Gems half price", "subject", "Sale", "action", "game://shop", "category", "shop");
        Notification notification = shown("shop", "Gems half price");
        assertEquals("Sale", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        // The payload is the latest push's, and reading it takes it, so the second read is empty.
        JSONObject payload = new JSONObject(NotificationAPI.nativeGetLastNotificationPayload());
        assertEquals("Gems half price", payload.getString("message"));
        assertEquals("", NotificationAPI.nativeGetLastNotificationPayload());

        // The tap brings the running game to the front with the message's action
        notification.contentIntent.send();
        // Robolectric only records the activity start, so the test hands the recorded intent to
        // the running game's onNewIntent itself.
        game.onNewIntent(shadowOf(game.getApplication()).getNextStartedActivity());
        // Exactly one launch notice reaches the engine, and it carries the push's action URI.
        assertEquals(1, Launch.engine("native_applicationDidFinishLaunching").size());
        assertTrue(Launch.engine("native_applicationDidFinishLaunching").get(0).contains("game://shop"));
    }
}
