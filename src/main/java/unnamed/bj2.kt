package unnamed

/** An entry of a set: its list and the count reached so far (-1 before it starts). */
class bj2(@JvmField val a: List<*>, @JvmField var b: Int)
