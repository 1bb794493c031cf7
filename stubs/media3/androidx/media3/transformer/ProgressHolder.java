/*
 * Stand-in for androidx.media3:media3-transformer, which no registry serves here: only the
 * members this project calls.
 */
package androidx.media3.transformer;

/** Receives the export progress, in percent, from Transformer.getProgress. */
public final class ProgressHolder {
    public int progress;
}
