package unnamed

/** The in-progress state of a gesture started by its event. */
class pf1(@JvmField val a: if1)
