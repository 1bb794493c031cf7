package unnamed

import android.view.MotionEvent
import kotlin.reflect.KClass

/** Helpers shared by several members. */
object ab0 {
    /** The boxed Java class of [k]. */
    @JvmStatic
    fun G(k: KClass<*>): Class<*> = k.javaObjectType

    /**
     * Hands [fn] a copy of the event's MotionEvent moved by -[offset] (a packed x, y float pair)
     * into the view's frame, as ACTION_CANCEL when [cancel].
     */
    @JvmStatic
    fun a0(event: PointerEvent, offset: Long, fn: (MotionEvent) -> Unit, cancel: Boolean) {
        val copy = MotionEvent.obtain(event.motionEvent)
        if (cancel) copy.action = MotionEvent.ACTION_CANCEL
        copy.offsetLocation(-Float.fromBits((offset ushr 32).toInt()), -Float.fromBits(offset.toInt()))
        fn(copy)
        copy.recycle()
    }
}
