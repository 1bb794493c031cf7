package unnamed

/** A fling: initial velocity (px/s), distance (px) and duration (ms). */
class FlingInfo(@JvmField val a: Float, @JvmField val b: Float, @JvmField val c: Long)
