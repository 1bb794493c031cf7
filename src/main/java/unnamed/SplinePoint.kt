package unnamed

/** Fling spline at a time fraction: its distance and velocity coefficients. */
class SplinePoint(@JvmField val distanceCoefficient: Float, @JvmField val velocityCoefficient: Float)
