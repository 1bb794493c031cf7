package unnamed

/** Reference to a model class: a is its Java class. */
class qp(@JvmField val a: Class<*>) {
    companion object {
        /** Arity of each Kotlin function class. */
        @JvmField
        val b: Map<Class<*>, Int> = (0..22).associateBy { Class.forName("kotlin.jvm.functions.Function$it") }
    }
}
