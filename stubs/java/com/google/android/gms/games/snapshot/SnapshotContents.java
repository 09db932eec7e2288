// Stand-in for Play Games snapshot contents: the bytes of an open snapshot, held in memory until
// the snapshot is committed and closed.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {

    private byte[] bytes;
    private boolean closed;

    public SnapshotContents(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Returns nothing here, while the library's writeBytes returns whether the write succeeded.
     */
    public void writeBytes(byte[] content) {
        bytes = content.clone();
    }

    public byte[] readFully() throws IOException {
        if (closed) {
            throw new IOException("Snapshot contents already closed");
        }
        return bytes.clone();
    }

    // Called on commit: the open copy is done with.
    public void close() {
        closed = true;
    }
}
