package unnamed

/** Fling spline at a time fraction: distance coefficient a, velocity coefficient b. */
class SplinePoint(@JvmField val a: Float, @JvmField val b: Float)
