/*
 * Checks how the engine's save calls move bytes between the local GAME.SAV file in the files
 * directory, Play Games snapshots and the backup agent. Each test starts from a fresh launch that
 * is signed out (mode 0), with the static snapshot tables emptied. A save therefore reaches a
 * snapshot only after a test signs in with mode 1. Saves and snapshot loads complete on the main
 * looper, which is why most steps are followed by Launch.idle before anything is read back.
 */
package com.dorrovo.ironfist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.backup.BackupAgent;
import android.content.Intent;
import android.os.ParcelFileDescriptor;

import app.platform.backup.GoogleBackupData;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.game.GameAPI;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowActivity;

/** The local save, Play Games snapshots, the snapshot picker and the backup agent. */
@RunWith(RobolectricTestRunner.class)
public class SaveGamesTest {
    IronfistActivity game;
    /**
     * The file nativeSaveContent writes and nativeLoadContent reads first.
     */
    File local;

    @Before
    public void launch() throws Exception {
        game = Launch.game();
        local = new File(game.getFilesDir(), "GAME.SAV");
        // Both static tables outlive a test, so they are emptied here.
        SnapshotsClient.saved.clear();
        SnapshotsClient.held.clear();
        // The launch signs itself in once the looper runs, so signing out here makes every test
        // begin signed out.
        connect(0);
    }

    static void connect(int mode) {
        GameAPI.nativeConnect(mode);
        Launch.idle();
    }

    static byte[] snapshot(String name) throws Exception {
        return SnapshotsClient.saved.get(name).getSnapshotContents().readFully();
    }

    @Test
    public void savesLocallyAndWhenSignedInToTheSnapshot() throws Exception {
        // An empty save writes nothing, not even an empty file.
        AppActivity.nativeSaveContent(new byte[0]);
        assertFalse(local.exists());

        AppActivity.nativeSaveContent(new byte[] {1, 2});
        Launch.idle();
        assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(local.toPath()));
        // A local save also marks the backup data as changed. While signed out, no snapshot is
        // written.
        assertTrue(shadowOf(((GoogleBackupData) game.backupApi).backupManager).isDataChanged());
        assertTrue(SnapshotsClient.saved.isEmpty());

        connect(1);
        // Played time is passed in seconds and stored in milliseconds: 3600 becomes 3600000.
        AppActivity.nativeSetContentMetaData("Level 3", 3600);
        AppActivity.nativeSaveContent(new byte[] {3});
        Launch.idle();
        assertArrayEquals(new byte[] {3}, Files.readAllBytes(local.toPath()));
        SnapshotMetadata metadata = SnapshotsClient.saved.get("GAME.SAV").getMetadata();
        assertEquals("Level 3", metadata.getDescription());
        assertEquals(3600000L, metadata.getPlayedTime());
        assertArrayEquals(new byte[] {3}, snapshot("GAME.SAV"));
    }

    @Test
    public void loadsTheLocalSaveElseTheSnapshot() throws Exception {
        // With no local file and no snapshot, the load returns null.
        assertNull(AppActivity.nativeLoadContent());
        AppActivity.nativeSaveContent(new byte[] {5});
        assertArrayEquals(new byte[] {5}, AppActivity.nativeLoadContent());

        local.delete();
        connect(1);
        SnapshotsClient.saved.put("GAME.SAV", new Snapshot(new SnapshotMetadata("GAME.SAV", "", 0), new SnapshotContents(new byte[] {8, 9})));
        // Without a local file, the load returns null at once and fetches the snapshot in the
        // background. nativeDidContentUpdated reads 1 once after the fetch lands and 0 after that,
        // and the next load returns the snapshot's bytes.
        assertNull(AppActivity.nativeLoadContent());
        assertEquals(0, AppActivity.nativeDidContentUpdated());
        Launch.idle();
        assertEquals(1, AppActivity.nativeDidContentUpdated());
        assertEquals(0, AppActivity.nativeDidContentUpdated());
        assertArrayEquals(new byte[] {8, 9}, AppActivity.nativeLoadContent());

        // The loads let the snapshot go, so the next save reaches it
        Launch.idle();
        AppActivity.nativeSaveContent(new byte[] {7});
        Launch.idle();
        assertArrayEquals(new byte[] {7}, snapshot("GAME.SAV"));
    }

    @Test
    public void showsTheSnapshotPickerAndTakesItsChoice() throws Exception {
        // Signed out, the picker is refused with 0 and nothing is started.
        assertEquals(0, AppActivity.nativeShowSavedContent("Saves", 1, 0, 5));
        Launch.idle();
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        connect(1);
        // Signed in, it returns 1 and starts the picker for result with request code 9009,
        // carrying the title as an extra.
        assertEquals(1, AppActivity.nativeShowSavedContent("Saves", 1, 0, 5));
        Launch.idle();
        ShadowActivity.IntentForResult picker = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(9009, picker.requestCode);
        assertEquals("Saves", picker.intent.getStringExtra("title"));

        // Picking an existing snapshot makes its bytes the loaded content.
        SnapshotsClient.saved.put("SAVE-1.SAV", new Snapshot(new SnapshotMetadata("SAVE-1.SAV", "", 0), new SnapshotContents(new byte[] {4})));
        shadowOf(game).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA, SnapshotsClient.saved.get("SAVE-1.SAV").getMetadata()));
        Launch.idle();
        assertArrayEquals(new byte[] {4}, AppActivity.nativeLoadContent());

        // Choosing a new snapshot sends the next save to a fresh name matching SAVE-<word>.SAV.
        // That name is used both for a local file and for the snapshot.
        shadowOf(game).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW, true));
        AppActivity.nativeSaveContent(new byte[] {6});
        Launch.idle();
        String[] saves = game.getFilesDir().list((dir, name) -> name.matches("SAVE-\\w+\\.SAV"));
        assertEquals(1, saves.length);
        assertArrayEquals(new byte[] {6}, snapshot(saves[0]));
    }

    @Test
    public void backupAgentOfTheManifestWaitsForTheWriter() throws Exception {
        // The agent class is instantiated by reflection from the name the manifest declares, so
        // the test covers whichever agent the application uses.
        BackupAgent agent = (BackupAgent) Class.forName(game.getApplicationInfo().backupAgentName).newInstance();
        BackupAgentController.of(agent).create();
        ParcelFileDescriptor state = ParcelFileDescriptor.open(new File(game.getCacheDir(), "state"),
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        // The one-element array lets the lambda report completion to the test thread.
        boolean[] done = new boolean[1];
        Thread backup = new Thread(() -> {
            try {
                agent.onBackup(null, BackupDataOutputFactory.newInstance(), state);
                agent.onRestore(BackupDataInputBuilder.newBuilder().build(), 3, state);
                done[0] = true;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        // While the test holds saveLock, the backup thread must end up BLOCKED on it, showing that
        // the agent takes the same lock. Up to 250 polls of 20 ms wait for that state.
        synchronized (GoogleBackupData.saveLock) {
            backup.start();
            for (int i = 0; i < 250 && backup.getState() != Thread.State.BLOCKED; i++) {
                Thread.sleep(20);
            }
            assertEquals(Thread.State.BLOCKED, backup.getState());
        }
        // Leaving the synchronized block frees the lock. The join is bounded at 5 seconds, and
        // done[0] confirms both calls returned without an exception.
        backup.join(5000);
        assertTrue(done[0]);
    }
}
