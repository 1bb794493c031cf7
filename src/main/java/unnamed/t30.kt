package unnamed

/** The owner of pending work; w says its work may run on the executor at once. */
class t30(@JvmField var w: Boolean)
