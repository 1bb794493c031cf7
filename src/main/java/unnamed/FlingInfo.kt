package unnamed

/** A fling: initial velocity (px/s), distance (px) and duration (ms). */
class FlingInfo(@JvmField val initialVelocity: Float, @JvmField val distance: Float, @JvmField val durationMs: Long)
