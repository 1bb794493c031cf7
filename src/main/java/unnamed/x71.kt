package unnamed

/** Node of the lookup tree keyed by codepoint; entry is set where an entry's sequence ends. */
class x71(size: Int) {
    @JvmField val children = HashMap<Int, x71>(size)
    @JvmField var entry: yk2? = null

    /** Files entry along its codepoints start..end (inclusive) below this node. */
    fun a(entry: yk2, start: Int, end: Int) {
        val node = children.getOrPut(entry.codepointAt(start)) { x71(1) }
        if (end > start) node.a(entry, start + 1, end) else node.entry = entry
    }
}
