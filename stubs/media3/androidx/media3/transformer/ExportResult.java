/*
 * Stand-in for androidx.media3:media3-transformer, which no registry serves here: only the
 * members this project calls.
 */
package androidx.media3.transformer;

/** The outcome of an export, as the listener receives it; this stand-in records nothing. */
public final class ExportResult {
    ExportResult() {}
}
