package unnamed

/** Lock object guarding a model store. */
class rb1(kind: Int)
