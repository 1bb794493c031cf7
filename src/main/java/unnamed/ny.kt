package unnamed

object ny {
    /** Called once the pending work was handed to the executor; nothing further is due. */
    @JvmStatic
    fun a() {}
}
