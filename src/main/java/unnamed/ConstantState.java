package unnamed;

/** A state whose value never changes. */
public final class ConstantState {
    public final boolean value;

    public ConstantState(boolean value) {
        this.value = value;
    }
}
