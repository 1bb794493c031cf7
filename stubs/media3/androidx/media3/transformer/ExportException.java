/*
 * Stand-in for androidx.media3:media3-transformer, which no registry serves here: only the
 * members this project calls.
 */
package androidx.media3.transformer;

/** A failed export; the cause is the error met while exporting. */
public final class ExportException extends Exception {
    ExportException(String message, Throwable cause) {
        super(message, cause);
    }
}
