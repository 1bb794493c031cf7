package unnamed

/** Store of models by key. */
class sp2 {
    @JvmField val b = HashMap<String, np2>()
}
