package unnamed

/** An animation spec over one float component. */
interface FloatSpec {
    /** Duration in nanoseconds. */
    fun getDurationNanos(initial: Float, target: Float, initialVelocity: Float): Long

    /** Value at the play time. */
    fun getValueFromNanos(playTimeNanos: Long, initial: Float, target: Float, initialVelocity: Float): Float

    /** Velocity at the play time. */
    fun getVelocityFromNanos(playTimeNanos: Long, initial: Float, target: Float, initialVelocity: Float): Float

    /** Velocity once the animation has ended. */
    fun getEndVelocity(initial: Float, target: Float, initialVelocity: Float): Float
}
