package unnamed

/** A work item for the owner [a], of kind [b]. */
class m30(@JvmField val a: t30, @JvmField val b: Int)
