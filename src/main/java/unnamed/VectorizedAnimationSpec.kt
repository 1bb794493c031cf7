package unnamed

/** An animation spec over vectors: duration, value and velocity at a play time, end velocity. */
interface VectorizedAnimationSpec {
    fun c(initial: VectorBase, target: VectorBase, initialVelocity: VectorBase): Long

    fun o(playTimeNanos: Long, initial: VectorBase, target: VectorBase, initialVelocity: VectorBase): VectorBase

    fun s(playTimeNanos: Long, initial: VectorBase, target: VectorBase, initialVelocity: VectorBase): VectorBase

    fun t(initial: VectorBase, target: VectorBase, initialVelocity: VectorBase): VectorBase
}
