package b.f.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

/**
 * Stand-in for the support library's NotificationCompat (shrunk name b.f.a.i): the builder and the
 * big-picture and inbox styles, handed on to the framework's Notification.Builder and styles.
 */
public class i {

    /**
     * Builder (NotificationCompat.Builder).
     */
    @SuppressWarnings("deprecation")
    public static class d_2 {

        private final Notification.Builder builder;

        public d_2(Context context, String channelId) {
            builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, channelId)
                    : new Notification.Builder(context);
        }

        /** Content intent, sent on a tap. */
        public void a(PendingIntent intent) {
            builder.setContentIntent(intent);
        }

        /** Small icon. */
        public void e(int icon) {
            builder.setSmallIcon(icon);
        }

        /** Ticker text. */
        public void e(CharSequence ticker) {
            builder.setTicker(ticker);
        }

        /** Time shown, epoch milliseconds. */
        public void a(long when) {
            builder.setWhen(when);
        }

        /** Number of items. */
        public void c(int number) {
            builder.setNumber(number);
        }

        /** Dismissed when tapped. */
        public void a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
        }

        /** Accent colour. */
        public void a(int color) {
            builder.setColor(color);
        }

        /** Group key. */
        public void c(String group) {
            builder.setGroup(group);
        }

        /** Whether this is the group's summary. */
        public void b(boolean summary) {
            builder.setGroupSummary(summary);
        }

        /** Category (Notification.CATEGORY_*). */
        public void a(String category) {
            builder.setCategory(category);
        }

        /** Content title. */
        public void d(CharSequence title) {
            builder.setContentTitle(title);
        }

        /** Defaults (Notification.DEFAULT_* flags). */
        public void b(int defaults) {
            builder.setDefaults(defaults);
        }

        /** Content text. */
        public void c(CharSequence text) {
            builder.setContentText(text);
        }

        /** Sound, before notification channels. */
        public void a(Uri sound) {
            builder.setSound(sound);
        }

        public void a(Style style) {
            builder.setStyle(style.framework());
        }

        /** Large icon. */
        public void b(Bitmap icon) {
            builder.setLargeIcon(icon);
        }

        /** Group alert behaviour (Notification.GROUP_ALERT_*), from O on. */
        public void f(int behavior) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setGroupAlertBehavior(behavior);
            }
        }

        public Notification a() {
            return builder.build();
        }

        /** Build, as used before Jelly Bean. */
        public Notification c() {
            return builder.build();
        }
    }

    /**
     * Base of the styles a builder takes (NotificationCompat.Style).
     */
    public static abstract class Style {
        abstract Notification.Style framework();
    }

    /**
     * Big-picture style (NotificationCompat.BigPictureStyle).
     */
    public static class b_2 extends Style {

        private final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

        /** Title when expanded. */
        public void a(CharSequence title) {
            style.setBigContentTitle(title);
        }

        /** Summary text when expanded. */
        public void b(CharSequence text) {
            style.setSummaryText(text);
        }

        /** The picture. */
        public void b(Bitmap picture) {
            style.bigPicture(picture);
        }

        @Override
        Notification.Style framework() {
            return style;
        }
    }

    /**
     * Inbox style (NotificationCompat.InboxStyle).
     */
    public static class e extends Style {

        private final Notification.InboxStyle style = new Notification.InboxStyle();

        /** Adds a line. */
        public void a(CharSequence line) {
            style.addLine(line);
        }

        /** Title when expanded. */
        public void b(CharSequence title) {
            style.setBigContentTitle(title);
        }

        @Override
        Notification.Style framework() {
            return style;
        }
    }
}
