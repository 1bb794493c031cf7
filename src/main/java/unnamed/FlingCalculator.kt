package unnamed

import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.ln

/** Fling calculator on the platform's spline: distance and duration for a start velocity. */
class FlingCalculator(friction: Float, density: di0) {
    // Friction times deceleration: g (m/s²) * inches per meter * pixels per inch * 0.84.
    private val physical = friction * 9.80665f * 39.37f * density.density * 160f * 0.84f

    fun flingInfo(velocity: Float): FlingInfo {
        val l = ln(INFLEXION * abs(velocity) / physical.toDouble())
        return FlingInfo(
            velocity,
            (physical * exp(DECELERATION_RATE / (DECELERATION_RATE - 1.0) * l)).toFloat(),
            (1000.0 * exp(l / (DECELERATION_RATE - 1.0))).toLong(),
        )
    }

    private companion object {
        const val INFLEXION = 0.35
        val DECELERATION_RATE = ln(0.78) / ln(0.9)
    }
}
