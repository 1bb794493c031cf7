package unnamed

/** The navigation processor shared by dispatchers: callbacks by priority and the inputs. */
class nf1 {
    @JvmField val a = NavigationState()
    @JvmField val e = ArrayDeque<kf1>()

    /** The callback of the gesture in progress. */
    @JvmField var f: NavigationCallback? = null

    /** The gesture state: 0 when idle. */
    @JvmField var g = 0
    @JvmField var h: NavigationCallback? = null

    // Lower values come first; within a priority the latest registration is on top.
    private val callbacks = ArrayList<Pair<Int, NavigationCallback>>()

    fun a(dispatcher: MediaExporter, callback: NavigationCallback, priority: Int) {
        val at = callbacks.indexOfFirst { it.first >= priority }
        callbacks.add(if (at < 0) callbacks.size else at, priority to callback)
        b()
    }

    /** The top callback at [priority], or over all priorities for -1. */
    fun c(priority: Int): NavigationCallback? = callbacks.firstOrNull { priority == -1 || it.first == priority }?.second

    fun b() {
        val any = callbacks.isNotEmpty()
        for (input in e) input.a(any)
    }
}
