/*
 * Holds bit flags in an atomic int so threads can test and add them without locks; this class only
 * ever adds bits.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class FlagHolder implements FlagOwner {
    public final AtomicFlags flags = new AtomicFlags(0);

    public final boolean hasFlag(int i) {
        // True when any bit of i is set, not only when all of them are.
        return (i & this.flags.get()) != 0;
    }

    public final void addFlag(int i) {
        AtomicInteger atomicInteger;
        int current;
        do {
            atomicInteger = this.flags;
            current = atomicInteger.get();
            // Returns without writing if any bit of i is already present; otherwise the
            // compare-and-set is retried until it ORs i into a value that no other thread changed
            // in between.
            if ((current & i) != 0) {
                return;
            }
        } while (!atomicInteger.compareAndSet(current, i | current));
    }
}
