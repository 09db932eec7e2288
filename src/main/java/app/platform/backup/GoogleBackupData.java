/*
 * Stores one game save both in a private local file and in a Play Games snapshot. writeData writes
 * the file and, when the activity is started and a player is signed in, starts an asynchronous
 * open, write and commit chain. readData returns the local file, or starts a cloud load whose
 * bytes arrive later into cloudData through a listener. Lifecycle callbacks keep activityStarted
 * current and notify the Android backup service on pause. startRequest opens the snapshot picker,
 * and onActivityResult, keyed on request code 9009, loads the chosen snapshot or switches to a new
 * save name.
 */
package app.platform.backup;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.bridge.ActivityCallbacksBase;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Random;

public class GoogleBackupData extends ActivityCallbacksBase {

    public static int maxSaveAttempts = 4;
    /**
     * Zero-length array used only as a monitor; because it is static, it serializes reads and
     * writes across all instances.
     */
    public static final Object[] saveLock = new Object[0];

    public Context         context;
    public boolean         enabled;
    public String          saveFileName;
    public BackupManager   backupManager;
    /**
     * Holds the bytes for the next cloud commit, which CommitSnapshotContinuation reads, and also
     * the last bytes loaded from the cloud.
     */
    public byte[]          cloudData;
    /**
     * Begins true only when Play services report SUCCESS; after that it follows the activity's
     * start and stop callbacks.
     */
    public boolean         activityStarted;

    public GoogleBackupData(Context context) {

        super();

        this.saveFileName  = "GAME.SAV";
        this.context = context;
        this.enabled = true;
        this.name = "";

        backupManager = new BackupManager(context);

        if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)
            activityStarted = true;
    }
    
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

        // Asks the Android backup service to schedule a backup of the save each time the activity
        // pauses.
        backupManager.dataChanged();
    }

    @Override
    public void onActivityStarted(Activity activity) {

        activityStarted = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {

        activityStarted = false;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void writeData(byte[] data) throws IOException {
        // An empty array writes nothing and only logs an error.
        if (data.length > 0) {
            // Sauvegarde
            synchronized (saveLock) {
                // Sauvegarde en local
                FileOutputStream fos = context.openFileOutput(saveFileName, Context.MODE_PRIVATE);
                if (fos != null) {
                    Logger.v("BackupDataGoogleImpl", "Write local save " + saveFileName);
                    try {
                        fos.write(data);
                    } finally {
                        fos.close();
                    }
                    backupManager.dataChanged();
                } else {
                    Logger.e("BackupDataGoogleImpl", "Can't write to " + saveFileName);
                }
                // Sauvegarde dans le Snapshot Google
                if(activityStarted && findSignedInAccount() != null) {
                    try {
                        // cloudData must be set before saveToCloud, since the commit continuation
                        // reads it from here. A failure to start the cloud save is only printed
                        // and leaves the local file in place.
                        cloudData = data;
                        // The long literal keeps the product in long arithmetic, so timestamp is
                        // taken as seconds and turned into the milliseconds the metadata expects;
                        // for example, 90 becomes 90000.
                        saveToCloud(saveFileName, name, timestamp * 1000L).addOnSuccessListener(new WriteCompleteListener(this));
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            }
        } else {
            Logger.e("BackupDataGoogleImpl", "No content specified. Save failed");
        }
    }

    /**
     * Any error from the lookup, including a failed cast in getActivity, gives null. The checks in
     * writeData, readData and startRequest treat null as not signed in.
     */
    public final GoogleSignInAccount findSignedInAccount() {
        try {
            return GoogleSignIn.getLastSignedInAccount(getActivity());
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Casts the context given to the constructor, which must be of this type.
     */
    public final b.i.a.i getActivity() {
        return (b.i.a.i)context;
    }

    /**
     * Besides storing the bytes, raises contentUpdated on the app's backup API.
     */
    public final void receiveFromCloud(byte[] data)
    {
        Logger.i("BackupDataGoogleImpl", "onReceivedFromCloud");
        AppActivity.instance.backupApi.contentUpdated = true;
        cloudData = data;
    }

    /**
     * These static accessors let the listener and continuation classes in this package reach the
     * instance's state; unlike this one, setCloudData does not raise contentUpdated.
     */
    public static void deliverCloudData(GoogleBackupData owner, byte[] data)
    {
        owner.receiveFromCloud(data);
    }

    public static byte[] setCloudData(GoogleBackupData owner, byte[] data) 
    {
        owner.cloudData = data;
        return data;
    }

    public static byte[] getCloudData(GoogleBackupData owner) 
    {
        return owner.cloudData;
    }

    public static GoogleSignInAccount getSignedInAccount(GoogleBackupData owner) {
        return owner.findSignedInAccount();
    }

    public static b.i.a.i getActivityOf(GoogleBackupData owner) {
        return owner.getActivity();
    }

    @Override
    public byte[] readData() {

        synchronized (saveLock) {
            try {
                // The local save is used first; without one the cloud snapshot is loaded in the background
                FileInputStream fis = context.openFileInput(saveFileName);
                if (fis != null) {
                    try {
                        // The length comes from the file's channel, so the whole file is read into
                        // one array.
                        int length = (int) fis.getChannel().size();
                        Logger.i("BackupDataGoogleImpl", "Found local save " + length + " bytes " + saveFileName);
                        byte[] data = new byte[length];
                        fis.read(data);
                        return data;
                    } finally {
                        fis.close();
                    }
                }

                if(findSignedInAccount() != null) {
                    try {
                        loadFromCloud(saveFileName).addOnSuccessListener(new LoadSnapshotListener(this));
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
                return null;
                
            } catch (IOException ex) {
                Logger.i("BackupDataGoogleImpl", "No local save. Trying snapshot...");

                // When the file is missing, this call returns at once with whatever cloudData
                // holds now; the load started here fills cloudData later.
                if(findSignedInAccount() != null) {
                    try {
                        loadFromCloud(saveFileName).addOnSuccessListener(new LoadSnapshotFallbackListener(this));
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }

            } catch (Throwable th) {
                th.printStackTrace();
            }
            return cloudData;
        }
    }

    @Override
    public int startRequest(String message, boolean openNewFileMode, boolean allowDelete, int maxMetaDataBufferSize) {
        Logger.e("BackupDataGoogleImpl", "showUI " + message);

        // Returns 0 when no player is signed in. Otherwise it returns 1 once the picker intent has
        // been requested, and the two listeners and then onActivityResult handle the outcome.
        if(findSignedInAccount() == null) {
            Logger.e("BackupDataGoogleImpl", "Not logged");
            return 0;
        }

        Task<Intent> intentTask = Games.getSnapshotsClient(getActivity(),
                findSignedInAccount())
                .getSelectSnapshotIntent(
                        message, openNewFileMode, allowDelete,
                        maxMetaDataBufferSize);

        intentTask.addOnFailureListener(new SelectIntentFailureListener(this));
        intentTask.addOnSuccessListener(new SelectIntentSuccessListener(this));

        return 1;
    }

    public final Task<byte[]> saveToCloud(String snapshotName,
                                            String description,
                                            long playedTime) 
    {
        SnapshotMetadataChange change = new SnapshotMetadataChange.Builder()
                .setDescription(description)
                .setPlayedTimeMillis(playedTime)
                .build();
        
        // Opens the snapshot named by saveFileName, creating it if absent and settling conflicts
        // by most recent modification; the returned task yields the bytes written.
        return Games.getSnapshotsClient(getActivity(), findSignedInAccount())
                    .open(saveFileName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                    .addOnFailureListener(new OpenSnapshotForSaveFailureListener(this))
                    .continueWith(new CommitSnapshotContinuation(this, change))
                    .addOnCompleteListener(new CommitCompleteListener(this));
    }

    /**
     * Uses the same open as saveToCloud but with the given name; the returned task yields the
     * snapshot's bytes, or null when reading failed.
     */
    public final Task<byte[]> loadFromCloud(String snapshotName) {
        
        return Games.getSnapshotsClient(getActivity(), findSignedInAccount())
                    .open(snapshotName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                    .addOnFailureListener(new OpenSnapshotFailureListener(this))
                    .continueWith(new ReadSnapshotContinuation(this))
                    .addOnCompleteListener(new SnapshotCompleteListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only results from the picker started with code 9009 are handled, and a null intent is
        // ignored.
        if (requestCode == 9009) {
            if (data != null) {
                // A chosen snapshot is loaded by its unique name and stored through
                // ReceiveCloudDataListener, which does not raise contentUpdated. A request for a
                // new snapshot only changes saveFileName to SAVE-, then a random 281-bit number in
                // base 13, then .SAV, so later reads and writes use that name.
                if (data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA)) {
                    // Load a snapshot.
                    loadFromCloud(((SnapshotMetadata)data.getParcelableExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA))
                                  .getUniqueName()).addOnSuccessListener(new ReceiveCloudDataListener(this));
                } else if (data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW)) {
                    // Create a new snapshot named with a unique string
                    saveFileName = "SAVE-" + new BigInteger(281, new Random()).toString(13) + ".SAV";
                }
            }
        }
    }
}
