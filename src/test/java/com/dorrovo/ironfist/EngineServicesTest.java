/*
 * Tests AppActivity's static services the way the engine uses them. Each call runs on its own
 * thread through Launch.onEngineThread, which then idles the main looper, so dialogs, started
 * activities and view flags posted to the main thread can be checked right after. The covered
 * services are web pages in a MessageDialog, sharing, store pages, vibration, the user agent,
 * permission status and the system bars. The system-bar test also advances the main looper's clock
 * to check delayed restores.
 */
package com.dorrovo.ironfist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.bridge.MessageDialog;

import com.dorrovo.v3x.AppActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The engine's services of AppActivity, called as the engine calls them (from its own thread) on
 * a started game.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineServicesTest {
    /**
     * The six flags that nativeHideUI sets and that the visibility listener restores in immersive
     * mode.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    @Test
    public void openURLShowsThePageOnceAndItsButtonOrACancelClosesIt() throws Exception {
        Launch.game();
        // Two opens in a row show a single page: the second call, while the first page is up, adds
        // no dialog.
        Launch.onEngineThread(() -> {
            AppActivity.nativeOpenURL("https://example.com/news");
            AppActivity.nativeOpenURL("https://example.com/other");
        });

        List<Dialog> pages = ShadowDialog.getShownDialogs();
        // Other dialog types may be shown during start, so only MessageDialogs are counted.
        pages.removeIf(dialog -> !(dialog instanceof MessageDialog));
        assertEquals(1, pages.size());
        MessageDialog page = (MessageDialog) pages.get(0);
        // The dialog's content view holds one layout with the WebView at index 0 and the close
        // button at index 1.
        ViewGroup layout = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/news", shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl());
        layout.getChildAt(1).performClick();
        assertFalse(page.isShowing());

        // Once the first page is closed, a new open shows a page again.
        Launch.onEngineThread(() -> AppActivity.nativeOpenURL("https://example.com/other"));
        page = (MessageDialog) ShadowDialog.getLatestDialog();
        page.cancel();
        Launch.idle();
        assertFalse(page.isShowing());
        // By now exactly two lines have been logged under the MessageDialog tag.
        assertEquals(2, ShadowLog.getLogsForTag("MessageDialog").size());
    }

    @Test
    public void shareOpensAChooserWithTheStoreLinkOrTheFile() throws Exception {
        IronfistActivity game = Launch.game();
        game.setState(0);
        Launch.idle();
        // The text holds an escaped newline, which becomes a real one; with an empty path nothing
        // is attached and the store link is appended after " => ".
        Launch.onEngineThread(() -> AppActivity.nativeShareContent("Ironfist", "Beat\\nme", ""));

        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Ironfist", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Beat\nme => https://play.google.com/store/apps/details?id=com.dorrovo.ironfist",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", share.getType());
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // A file in the game's storage path is copied to files/share and attached through the
        // FileProvider URI; the copy keeps both bytes.
        Files.write(new File(game.getStoragePath("shot.png", false)).toPath(), new byte[] {1, 2});
        Launch.onEngineThread(() -> AppActivity.nativeShareContent("Ironfist", "Beat me", "/shot.png"));
        share = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Beat me", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("content://com.dorrovo.ironfist.fileprovider/files/share/shot.png"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/png", share.getType());
        assertEquals(2, new File(game.getFilesDir(), "share/shot.png").length());

        // A file of the game's own files is attached as it is
        Files.write(new File(game.getFilesDir(), "own.jpg").toPath(), new byte[] {3});
        Launch.onEngineThread(() -> AppActivity.nativeShareContent("Ironfist", "Beat me", "/own.jpg"));
        share = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.dorrovo.ironfist.fileprovider/files/own.jpg"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The MIME type follows the extension: .png gives image/png and .jpg gives image/jpeg.
        assertEquals("image/jpeg", share.getType());
    }

    @Test
    public void reviewAndMoreAppsOpenTheStorePages() throws Exception {
        IronfistActivity game = Launch.game();
        Launch.onEngineThread(() -> AppActivity.nativeAskForReview(1));
        assertEquals(Uri.parse("market://details?id=com.dorrovo.ironfist"), shadowOf(game).getNextStartedActivity().getData());
        Launch.onEngineThread(AppActivity::nativeShowMoreApps);
        assertEquals(Uri.parse("market://search?q=pub:Dorrovo"), shadowOf(game).getNextStartedActivity().getData());
    }

    @Test
    public void vibrateUserAgentAndPermissions() throws Exception {
        IronfistActivity game = Launch.game();
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        // A duration of 0 starts no vibration, yet still returns 0, as a 300 ms vibration does.
        assertEquals(0, AppActivity.nativeVibrate(0));
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(0, AppActivity.nativeVibrate(300));
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        // The vibrator's presence comes back as 1 or 0, read from the system each time.
        assertEquals(1, AppActivity.nativeHasVibrator());
        shadowOf(vibrator).setHasVibrator(false);
        assertEquals(0, AppActivity.nativeHasVibrator());

        // The user agent is the package name and version name, then "android", the release and the
        // model, joined by semicolons as shown.
        assertEquals("com.dorrovo.ironfist;1.0.33);android;" + Build.VERSION.RELEASE + ";" + Build.MODEL + ")",
                AppActivity.nativeGetUserAgent());

        // Each permission id maps to its own status code; granting RECORD_AUDIO at runtime changes
        // id 3's status to 2.
        assertEquals(2, AppActivity.GetUserPermissionStatus(7));
        assertEquals(3, AppActivity.GetUserPermissionStatus(2));
        assertEquals(2, AppActivity.GetUserPermissionStatus(1));
        assertEquals(4, AppActivity.GetUserPermissionStatus(5));
        assertEquals(2, AppActivity.SetUserPermission(2));
        shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        assertEquals(2, AppActivity.GetUserPermissionStatus(3));
    }

    @Test
    public void hideUIAppliesTheFlagsAgainAfterAVisibilityChange() throws Exception {
        IronfistActivity game = Launch.game();
        View surface = AppActivity.getDecorViewOf(game);
        surface.setSystemUiVisibility(0);
        Launch.onEngineThread(AppActivity::nativeHideUI);
        // Hiding sets exactly the immersive flags, and showing the UI leaves them in place while
        // immersive mode is on.
        assertEquals(IMMERSIVE, surface.getSystemUiVisibility());
        Launch.onEngineThread(AppActivity::nativeShowUI);
        assertEquals(IMMERSIVE, surface.getSystemUiVisibility());
        visibilityChange(game, 2000, IMMERSIVE);

        // Without immersive mode the low profile is set again, 3 s after a change
        Launch.install(true, true);
        ActivityController<IronfistActivity> controller = Robolectric.buildActivity(IronfistActivity.class);
        // The flag is set before setup, so the activity is created with low-profile mode rather
        // than immersive.
        controller.get().immersiveMode = false;
        visibilityChange(controller.setup().get(), 3000, View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /** The system shows its bars: the flags come back after the listener's delay. */
    private static void visibilityChange(IronfistActivity game, long delay, int flags) {
        View surface = AppActivity.getDecorViewOf(game);
        // Runs any restore still pending from earlier changes, so the check below sees only this
        // change.
        idleFor(3000);
        surface.setSystemUiVisibility(0);
        game.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(0);
        // Example: with a 2000 ms delay the flags are still 0 at 1999 ms and come back at 2000 ms.
        idleFor(delay - 1);
        assertEquals(0, surface.getSystemUiVisibility());
        idleFor(1);
        assertEquals(flags, surface.getSystemUiVisibility());
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
