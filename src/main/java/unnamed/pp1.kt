package unnamed

import android.view.MotionEvent

/** A pointer event: its changes, its internal event and the MotionEvent it came from. */
class pp1(
    @JvmField val a: List<vp1>,
    @JvmField val b: InternalPointerEvent?,
    @JvmField val motionEvent: MotionEvent,
)
