// Stand-in for a Play Games snapshot metadata change: the description and played time to set on
// commit (null leaves a value as it was).
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {

    private final String description;
    private final Long playedTimeMillis;

    SnapshotMetadataChange(String description, Long playedTimeMillis) {
        this.description = description;
        this.playedTimeMillis = playedTimeMillis;
    }

    public String getDescription() {
        return description;
    }

    public Long getPlayedTimeMillis() {
        return playedTimeMillis;
    }

    public static class Builder {
        private String description;
        private Long playedTimeMillis;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis) {
            this.playedTimeMillis = playedTimeMillis;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description, playedTimeMillis);
        }
    }
}
