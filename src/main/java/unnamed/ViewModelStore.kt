package unnamed

/** Store of models by key. */
class ViewModelStore {
    @JvmField val map = HashMap<String, np2>()
}
