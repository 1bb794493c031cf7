package unnamed

/** Runs the pending work of [work]. */
class q(@JvmField val id: Int, @JvmField val work: zn2) : Runnable {
    override fun run() = work.a()
}
