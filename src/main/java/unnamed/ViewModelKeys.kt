package unnamed

object ViewModelKeys {
    /** Extras key under which a model lookup passes its key to the factory. */
    @JvmField
    val VIEW_MODEL_KEY: ExtrasKey = object : ExtrasKey {}
}
