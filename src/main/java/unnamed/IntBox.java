package unnamed;

/** A mutable int shared between a caller and a helper. */
public final class IntBox {
    public int value;
}
