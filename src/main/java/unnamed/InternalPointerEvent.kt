package unnamed

/** The internal side of a pointer event; k suppresses movement consumption. */
class InternalPointerEvent {
    @JvmField var k = false
}
