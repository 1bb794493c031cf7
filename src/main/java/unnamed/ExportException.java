/*
 * Exception with a fixed French export-failure message that keeps the given cause.
 */
package unnamed;

public final class ExportException extends BaseException {
    public ExportException(Throwable cause) {
        super("Export échoué", cause);
    }
}
