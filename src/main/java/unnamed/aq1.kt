package unnamed

/** Whether pointer events are being dispatched to the wrapped view. */
enum class aq1 { Dispatching, NotDispatching }
