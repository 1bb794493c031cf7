package unnamed

/** An animation spec over one float component. */
interface FloatSpec {
    /** Duration in nanoseconds. */
    fun d(initial: Float, target: Float, initialVelocity: Float): Long

    /** Value at the play time. */
    fun c(playTimeNanos: Long, initial: Float, target: Float, initialVelocity: Float): Float

    /** Velocity at the play time. */
    fun b(playTimeNanos: Long, initial: Float, target: Float, initialVelocity: Float): Float

    /** Velocity once the animation has ended. */
    fun e(initial: Float, target: Float, initialVelocity: Float): Float
}
