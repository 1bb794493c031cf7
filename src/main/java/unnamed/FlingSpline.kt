package unnamed

import kotlin.math.abs

/** The platform's fling spline: fraction of distance covered against fraction of time. */
object FlingSpline {
    private const val SAMPLES = 100
    private val positions = FloatArray(SAMPLES + 1)

    init {
        // Time is a cubic Bézier with control points p1 = 0.5 * inflexion and
        // p2 = 1 - (1 - inflexion), inflexion 0.35; each sample's curve parameter is found by
        // bisection, then gives the distance (start tension 0.5, end tension 1).
        val p1 = 0.175f
        val p2 = 0.35f
        var xMin = 0f
        for (i in 0 until SAMPLES) {
            val alpha = i.toFloat() / SAMPLES
            var xMax = 1f
            var x: Float
            var coef: Float
            while (true) {
                x = xMin + (xMax - xMin) / 2f
                coef = 3f * x * (1f - x)
                val tx = coef * ((1f - x) * p1 + x * p2) + x * x * x
                if (abs(tx - alpha) < 1e-5f) break
                if (tx > alpha) xMax = x else xMin = x
            }
            positions[i] = coef * ((1f - x) * 0.5f + x) + x * x * x
        }
        positions[SAMPLES] = 1f
    }

    /** Linear interpolation between samples; from a fraction of 1 on, the fling is over. */
    fun flingPosition(time: Float): SplinePoint {
        val index = (SAMPLES * time).toInt()
        if (index >= SAMPLES) return SplinePoint(1f, 0f)
        val tInf = index.toFloat() / SAMPLES
        val velocity = (positions[index + 1] - positions[index]) * SAMPLES
        return SplinePoint(positions[index] + (time - tInf) * velocity, velocity)
    }
}
