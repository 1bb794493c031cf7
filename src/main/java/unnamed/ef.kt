package unnamed

object ef {
    /** Extras key under which a model lookup passes its key to the factory. */
    @JvmField
    val b0: ExtrasKey = object : ExtrasKey {}
}
