package unnamed

import android.view.MotionEvent

/** A pointer event: its changes, its internal event and the MotionEvent it came from. */
class PointerEvent(
    @JvmField val changes: List<PointerInputChange>,
    @JvmField val internalPointerEvent: InternalPointerEvent?,
    @JvmField val motionEvent: MotionEvent,
)
