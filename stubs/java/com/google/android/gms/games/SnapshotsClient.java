// Stand-in for the Play Games snapshots client: saved games kept in memory by unique name. One
// device and one player make no conflicts, so the resolution policy has nothing to choose.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SnapshotsClient {

    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";

    /**
     * Unique name -> the committed snapshot (its metadata and bytes). Guarded by itself.
     */
    public static final Map<String, Snapshot> saved = new HashMap<>();
    /**
     * Unique names of the snapshots open now: held until committed or discarded, so another open
     * of one fails. Guarded by saved.
     */
    public static final Set<String> held = new HashSet<>();

    SnapshotsClient() {
    }

    /**
     * Answers an open copy of the committed snapshot; a missing one is created empty when asked,
     * otherwise the task fails with an ApiException, as it does while the snapshot is held.
     */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        synchronized (saved) {
            if (held.contains(name)) {
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "Snapshot already open: " + name)));
            }
            Snapshot stored = saved.get(name);
            if (stored == null) {
                if (!createIfNotFound) {
                    // Fails with the generic ERROR status, so callers that match the library's
                    // snapshot-specific status codes will not see them here.
                    return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "Snapshot not found: " + name)));
                }
                stored = new Snapshot(new SnapshotMetadata(name, null, 0), new SnapshotContents(new byte[0]));
                saved.put(name, stored);
            }
            try {
                byte[] bytes = stored.getSnapshotContents().readFully();
                held.add(name);
                return Tasks.forResult(new DataOrConflict<>(new Snapshot(stored.getMetadata(), new SnapshotContents(bytes))));
            } catch (IOException ex) {
                return Tasks.forException(ex);
            }
        }
    }

    /**
     * Stores the snapshot's bytes with its metadata changed as asked, and closes the open copy.
     */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        SnapshotMetadata old = snapshot.getMetadata();
        SnapshotMetadata metadata = new SnapshotMetadata(old.getUniqueName(),
                change.getDescription() != null ? change.getDescription() : old.getDescription(),
                change.getPlayedTimeMillis() != null ? change.getPlayedTimeMillis() : old.getPlayedTime());
        byte[] bytes;
        try {
            // Fails when this copy was already committed and closed.
            bytes = snapshot.getSnapshotContents().readFully();
        } catch (IOException ex) {
            return Tasks.forException(ex);
        }
        snapshot.getSnapshotContents().close();
        synchronized (saved) {
            saved.put(metadata.getUniqueName(), new Snapshot(metadata, new SnapshotContents(bytes)));
            held.remove(old.getUniqueName());
        }
        Log.d("SnapshotsClient", "committed " + metadata.getUniqueName() + " " + bytes.length + " bytes");
        return Tasks.forResult(metadata);
    }

    /**
     * Closes the open copy unchanged and releases the snapshot.
     */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        snapshot.getSnapshotContents().close();
        synchronized (saved) {
            held.remove(snapshot.getMetadata().getUniqueName());
        }
        return Tasks.forResult(null);
    }

    /**
     * The picker screen's intent, carrying what it was asked for.
     */
    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        Intent intent = new Intent("com.google.android.gms.games.SELECT_SNAPSHOT");
        intent.putExtra("title", title);
        intent.putExtra("allowAddButton", allowAddButton);
        intent.putExtra("allowDelete", allowDelete);
        intent.putExtra("maxSnapshots", maxSnapshots);
        return Tasks.forResult(intent);
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }
}
