/*
 * Throws NullPointerException with the message when value is null, and otherwise returns.
 */
package unnamed;

public final class NullChecks {
    private NullChecks() {
    }

    public static void ensureNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }
}
