/*
 * An AtomicInteger under its own type that starts at the given value and adds nothing.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public final class AtomicFlags extends AtomicInteger {
    public AtomicFlags(int initialValue) {
        super(initialValue);
    }
}
