// Stand-in for Play Games snapshot metadata: the snapshot's unique name, description and played
// time. Parcelable, so it can travel in the picker's result intent.
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The library's SnapshotMetadata is an interface; here it is a concrete class built directly from
 * its three values.
 */
public class SnapshotMetadata implements Parcelable {

    private final String uniqueName;
    private final String description;
    private final long playedTime;

    public SnapshotMetadata(String uniqueName, String description, long playedTime) {
        this.uniqueName = uniqueName;
        this.description = description;
        this.playedTime = playedTime;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * In milliseconds.
     */
    public long getPlayedTime() {
        return playedTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uniqueName);
        out.writeString(description);
        out.writeLong(playedTime);
    }

    public static final Parcelable.Creator<SnapshotMetadata> CREATOR = new Parcelable.Creator<SnapshotMetadata>() {
        @Override
        public SnapshotMetadata createFromParcel(Parcel in) {
            return new SnapshotMetadata(in.readString(), in.readString(), in.readLong());
        }

        @Override
        public SnapshotMetadata[] newArray(int size) {
            return new SnapshotMetadata[size];
        }
    };
}
