/*
 * Stand-in for androidx.media3:media3-transformer, which no registry serves here: only the
 * members this project calls.
 */
package androidx.media3.transformer;

/** What an export was made from, as the listener receives it. */
public final class Composition {
    public final EditedMediaItem editedMediaItem;

    Composition(EditedMediaItem editedMediaItem) {
        this.editedMediaItem = editedMediaItem;
    }
}
