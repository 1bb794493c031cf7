package unnamed

/** A navigation input, bound to at most one dispatcher. */
open class kf1 {
    @JvmField var e: MediaExporter? = null

    /** Told after each change whether any callback is registered. */
    open fun a(hasCallbacks: Boolean) {}
}
