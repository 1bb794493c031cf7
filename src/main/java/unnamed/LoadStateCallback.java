/*
 * Holds two mutable slots, both starting null: loaded, a nullable Boolean set through setValue,
 * and status, which holds a ConstantState.
 */
package unnamed;

/** Told by InitCallbackTask whether loading succeeded. */
public final class LoadStateCallback {
    public final Value loaded = new Value();
    public final Status status = new Status();

    public static final class Value {
        public Boolean value;

        public void setValue(Boolean value) {
            this.value = value;
        }
    }

    public static final class Status {
        public ConstantState state;
    }
}
