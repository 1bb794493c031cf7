package unnamed

/** A model kept in a store by key; b() clears it when it is dropped. */
abstract class np2 {
    @JvmField var cleared = false

    // Saved-state registry and lifecycle it was last attached to (see d90.j).
    @JvmField var registry: Any? = null

    @JvmField var lifecycle: Any? = null

    open fun b() {
        cleared = true
    }
}
