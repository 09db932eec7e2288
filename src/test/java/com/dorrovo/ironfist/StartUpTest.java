/*
 * Follows start-up from install to a running game. Launch.install chooses whether the storage
 * permission is granted and whether the expansion file exists, Launch.start creates the activity,
 * and Launch.engine returns the engine's calls as text such as name(args). Helpers find the last
 * message dialog, press its buttons, send keys, read the snackbar and answer the permission
 * screen, and each then runs the looper so follow-up work is visible. Engine answers are set
 * through "native-lib.<call>" system properties, which the @After method clears so one test's
 * answers never reach the next.
 */
package com.dorrovo.ironfist;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static com.dorrovo.ironfist.R.string.*;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start-up: launch, permission, expansion file, storage, licence, lifecycle, keys, spinner. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private static final String READ = android.Manifest.permission.READ_EXTERNAL_STORAGE;

    @After
    public void clearAnswers() {
        System.clearProperty("native-lib.native_onQuitRequested");
        System.clearProperty("native-lib.native_hasAppNotifications");
    }

    /** The engine calls' names in order, without the country lookup's later language call. */
    private static List<String> calls() {
        List<String> names = new ArrayList<>();
        for (String call : Launch.engine()) {
            // The name is the text before the first "(", so "native_onInitGameAPI(2)" gives
            // "native_onInitGameAPI".
            String name = call.substring(0, call.indexOf('('));
            if (!name.equals("native_onInitLanguage") || !names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    /** The last message dialog shown (the spinner is an AlertDialog too). */
    private static AlertDialog dialog() {
        AlertDialog last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so the spinner is excluded explicitly. The loop
            // keeps the last match in the shown list.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                last = (AlertDialog) dialog;
            }
        }
        return last;
    }

    /** "message / positive button" of the last message dialog. */
    private static String shown() {
        return shadowOf(dialog()).getMessage() + " / " + dialog().getButton(BUTTON_POSITIVE).getText();
    }

    private static void press(int which) {
        dialog().getButton(which).performClick();
        Launch.idle();
    }

    /** Presses and releases a key as the window hands it on. */
    private static void key(IronfistActivity game, int code) {
        // dispatchKeyEvent is where the window hands keys to the activity, so both the down and
        // the up pass through the game's own key handling.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        Launch.idle();
    }

    /** "text / action" of the snackbar shown, or null. */
    private static String snackbar(IronfistActivity game) {
        // A missing snackbar, or one whose f() has no parent, counts as not shown. Otherwise its
        // first two children give the text and the action.
        if (game.snackbar == null || game.snackbar.f().getParent() == null) {
            return null;
        }
        ViewGroup bar = (ViewGroup) game.snackbar.f();
        return ((TextView) bar.getChildAt(0)).getText() + " / " + ((TextView) bar.getChildAt(1)).getText();
    }

    /** Answers the pending permission request as the system's permission screen does. */
    private static void answer(IronfistActivity game, int result) {
        Intent request;
        do {
            // Other activities may have been started for result ahead of the permission request,
            // so they are skipped.
            request = shadowOf(game).getNextStartedActivityForResult().intent;
        } while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(request.getAction()));
        // The reply carries the extras the platform's permission screen returns: the single name
        // READ and the given result.
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {READ})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result}));
        Launch.idle();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void launchInitialisesTheEngineInTheCodesOrderThenFollowsTheLifecycle() throws Exception {
        // Granted permission and a present expansion file; the later tests vary one of these at a
        // time.
        Application app = Launch.install(true, true);
        ActivityController<IronfistActivity> controller = Launch.start();

        // native_onInitGameAPI appears twice, once before native_isCompatible and once after
        // native_onInitFS.
        assertEquals(asList("native_onCreate", "native_onInitLanguage", "native_onInitGameAPI", "native_isCompatible",
                "native_onInitFS", "native_onInitGameAPI", "native_onInitOS", "native_onStart", "native_onResume"),
                calls().subList(0, 9));
        // The base64 SHA-1 of the certificate that Launch installs.
        assertEquals("native_onCreate(\"com.dorrovo.ironfist\", \"1.0.3\", \"MZD07XleNmMTr12xf7HkD28uwec=\")",
                Launch.engine("native_onCreate").get(0));
        assertTrue(Launch.engine("native_onInitLanguage").get(0).startsWith("native_onInitLanguage(\"en\", \""));
        // The file system call receives the expansion file path, the external files directory and
        // 2.
        assertEquals("native_onInitFS(\"" + Launch.expansionFile(app) + "\", \""
                + controller.get().getExternalFilesDir(null) + "\", 2)", Launch.engine("native_onInitFS").get(0));
        assertEquals(asList("native_onInitGameAPI(2)", "native_onInitGameAPI(2)"), Launch.engine("native_onInitGameAPI"));

        // Clearing the record leaves only the lifecycle calls: each controller step yields one
        // engine call of the matching name.
        Launch.clearEngine();
        controller.pause().stop().start().resume();
        assertEquals(asList("native_onPause", "native_onStop", "native_onStart", "native_onResume"), calls());
    }

    @Test
    public void withoutThePermissionAllowAsksForItAndTheGrantStartsTheGame() throws Exception {
        Application app = Launch.install(false, true);
        IronfistActivity game = Launch.start().get();

        // Without the permission, the content is an ImageView rather than the game view, and the
        // snackbar asks with an Allow action.
        assertTrue(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
        assertEquals(text(text_permission_ask_read_storage) + " / " + text(text_allow), snackbar(game));
        // Nothing of the engine's lifecycle before the game is valid.
        assertEquals(asList("native_onCreate", "native_onInitOS", "native_onLicenseExpired"), calls());

        ((ViewGroup) game.snackbar.f()).getChildAt(1).performClick();
        // Tapping the action requests READ with request code 9007 and hides the snackbar.
        assertEquals(9007, shadowOf(game).getLastRequestedPermission().requestCode);
        assertEquals(READ, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(snackbar(game));
        // The grant is applied to the app before the screen answers, so any later permission check
        // also sees it.
        shadowOf(app).grantPermissions(READ);
        answer(game, PERMISSION_GRANTED);

        // After the grant, the engine hears the permission with 1, the application becomes valid
        // and the file system is initialised exactly once.
        assertTrue(rlxApplication.isValid());
        assertEquals(asList("native_onPermissionGranted(\"" + READ + "\", 1)"), Launch.engine("native_onPermissionGranted"));
        assertEquals(1, Launch.engine("native_onInitFS").size());
    }

    @Test
    public void aDeniedPermissionIsAskedAgainByRetryAndByTheGamepadA() throws Exception {
        Launch.install(false, true);
        IronfistActivity game = Launch.start().get();
        ((ViewGroup) game.snackbar.f()).getChildAt(1).performClick();

        // A denial reaches the engine with 0 and switches the snackbar to the insisting text with
        // a Retry action.
        answer(game, PERMISSION_DENIED);
        assertEquals(text(text_permission_insist_read_storage) + " / " + text(text_retry), snackbar(game));
        assertEquals(asList("native_onPermissionGranted(\"" + READ + "\", 0)"), Launch.engine("native_onPermissionGranted"));
        ((ViewGroup) game.snackbar.f()).getChildAt(1).performClick();
        assertNull(snackbar(game));
        answer(game, PERMISSION_DENIED);
        // After a second denial, the gamepad A button acts as Retry: the snackbar goes and a new
        // permission request is started.
        key(game, KeyEvent.KEYCODE_BUTTON_A);
        assertNull(snackbar(game));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(game).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void withoutTheExpansionFileTheDownloadStartsAndFailsUnlicensed() throws Exception {
        Launch.install(true, false);
        IronfistActivity game = Launch.start().get();

        // Without the expansion file, a download starts. downloadState ends at 15, the unlicensed
        // failure toast appears, and the game stays invalid with no file system set up.
        assertTrue(ShadowToast.showedToast(text(text_download_title)));
        assertEquals(15, game.downloadState);
        assertTrue(ShadowToast.showedToast(text(state_failed_unlicensed)));
        assertFalse(rlxApplication.isValid());
        assertEquals(0, Launch.engine("native_onInitFS").size());
    }

    @Test
    public void withoutTheExpansionFileOrANetworkThePiracyDialogOpensTheStore() throws Exception {
        Application app = Launch.install(true, false);
        // Clearing the mobile network info makes the launch see no network, so it shows the piracy
        // dialog instead of downloading. Its Quit button opens the package's store page and
        // finishes the activity.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        IronfistActivity game = Launch.start().get();

        assertEquals(text(text_piracy) + " / " + text(text_quit), shown());
        press(BUTTON_POSITIVE);
        assertEquals("market://details?id=com.dorrovo.ironfist", shadowOf(game).getNextStartedActivity().getDataString());
        assertTrue(game.isFinishing());
        assertEquals(0, Launch.engine("native_onInitFS").size());
    }

    @Test
    public void withoutAnExternalFilesDirTheGameQuitsBeforeTheEngineStarts() throws Exception {
        Launch.install(true, true);
        // An unknown storage state leaves no external files directory. The game shows the
        // not-mounted dialog before native_isCompatible or native_onInitFS, and its button quits.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        IronfistActivity game = Launch.start().get();

        assertEquals(text(text_external_storage_not_mounted) + " / " + text(text_quit), shown());
        assertEquals(0, Launch.engine("native_isCompatible").size() + Launch.engine("native_onInitFS").size());
        assertFalse(rlxApplication.isValid());
        press(BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void theLicenceCheckOfALaunchIsRefusedAndTheEngineHearsIt() throws Exception {
        // In this setup the licence check of every launch is refused, and the engine is told
        // exactly once.
        Launch.game();

        assertEquals(asList("native_onLicenseExpired()"), Launch.engine("native_onLicenseExpired"));
    }

    @Test
    public void backAsksTheEngineThenTheQuitDialogAndKeyUpsReachTheEngine() throws Exception {
        IronfistActivity game = Launch.game();
        Launch.clearEngine();

        // An answer of -1 means the engine takes the back key: no dialog appears, and the key's up
        // still reaches the engine as native_onKeyEvent(4, 1), the back code with ACTION_UP.
        System.setProperty("native-lib.native_onQuitRequested", "-1");
        key(game, KeyEvent.KEYCODE_BACK);
        assertEquals(asList("native_onQuitRequested()", "native_onKeyEvent(4, 1)"), Launch.engine());
        assertNull(dialog());
        assertFalse(game.isFinishing());

        // Without the property, the game shows its quit dialog. No keeps the game running, and Yes
        // after a second Back finishes it.
        System.clearProperty("native-lib.native_onQuitRequested");
        key(game, KeyEvent.KEYCODE_BACK);
        assertEquals(text(text_quit) + ": " + text(text_really_quit) + " / " + text(text_yes)
                + " / " + text(text_no), shadowOf(dialog()).getTitle() + ": " + shown() + " / "
                + dialog().getButton(BUTTON_NEGATIVE).getText());
        press(BUTTON_NEGATIVE);
        assertFalse(game.isFinishing());
        key(game, KeyEvent.KEYCODE_BACK);
        press(BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void theEnginesNoticeShowsAndHidesTheSpinner() throws Exception {
        IronfistActivity game = Launch.game();
        // Start-up itself shows "please wait" (state 1) until a frame reads the engine's notice.
        assertEquals(text(text_please_wait), shadowOf(game.progressDialog).getMessage());
        assertTrue(game.progressDialog.isShowing());

        // The notice is read on each drawn frame: 2 switches the spinner to the installing text
        // and 0 hides it.
        System.setProperty("native-lib.native_hasAppNotifications", "2");
        game.drawFrame(60);
        Launch.idle();
        assertEquals(text(text_installing), shadowOf(game.progressDialog).getMessage());
        assertTrue(game.progressDialog.isShowing());

        System.setProperty("native-lib.native_hasAppNotifications", "0");
        game.drawFrame(120);
        Launch.idle();
        assertFalse(game.progressDialog.isShowing());
    }
}
