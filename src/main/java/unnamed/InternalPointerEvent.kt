package unnamed

/** The internal side of a pointer event and whether it suppresses movement consumption. */
class InternalPointerEvent {
    @JvmField var suppressMovementConsumption = false
}
