package unnamed

object d90 {
    /** Attaches a reused model to the factory's saved-state registry and lifecycle. */
    fun j(model: np2, registry: Any?, lifecycle: Any) {
        model.registry = registry
        model.lifecycle = lifecycle
    }
}
