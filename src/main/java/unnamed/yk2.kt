package unnamed

/** Entry number index of the metadata list that owner.primary (a v71) holds. */
class yk2(
    @JvmField val owner: MediaExporter,
    @JvmField val index: Int,
) {
    /** The entry's table: element index of the list's vector of tables (field 6). */
    fun b(): v71 {
        val list = owner.primary as v71
        val vector = list.k + list.a(6)
        val element = vector + list.n.getInt(vector) + 4 + 4 * index
        return v71(list.n, element + list.n.getInt(element))
    }

    /** Codepoint i of the entry's codepoint vector (field 16). */
    fun codepointAt(i: Int): Int {
        val table = b()
        val vector = table.k + table.a(16)
        return table.n.getInt(vector + table.n.getInt(vector) + 4 + 4 * i)
    }
}
