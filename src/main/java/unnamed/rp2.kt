package unnamed

/** Model factory; each form falls back to the next, so an implementer overrides one. */
interface rp2 {
    fun f(modelClass: qp, extras: ExtrasMap): np2 = d(modelClass.a, extras)

    fun d(modelClass: Class<*>, extras: ExtrasMap): np2 = b(modelClass)

    fun b(modelClass: Class<*>): np2 = throw UnsupportedOperationException("Création de ${modelClass.name} non prise en charge")
}
