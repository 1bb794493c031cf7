package unnamed

/** Screen density: pixels per density-independent pixel. */
class di0(@JvmField val density: Float)
