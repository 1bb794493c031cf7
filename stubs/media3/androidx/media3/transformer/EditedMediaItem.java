/*
 * Stand-in for androidx.media3:media3-transformer, which no registry serves here: only the
 * members this project calls.
 */
package androidx.media3.transformer;

import androidx.media3.common.MediaItem;

/** A MediaItem with its edits; here only the removal of audio. */
public final class EditedMediaItem {
    public final MediaItem mediaItem;
    public final boolean removeAudio;

    private EditedMediaItem(MediaItem mediaItem, boolean removeAudio) {
        this.mediaItem = mediaItem;
        this.removeAudio = removeAudio;
    }

    public static final class Builder {
        private final MediaItem mediaItem;
        private boolean removeAudio;

        public Builder(MediaItem mediaItem) {
            this.mediaItem = mediaItem;
        }

        public Builder setRemoveAudio(boolean removeAudio) {
            this.removeAudio = removeAudio;
            return this;
        }

        public EditedMediaItem build() {
            return new EditedMediaItem(mediaItem, removeAudio);
        }
    }
}
