package unnamed

import android.view.MotionEvent

/** Hands a MotionEvent to the view; a down decides whether the exporter keeps dispatching. */
class TrackingViewDispatch(@JvmField val id: Int, @JvmField val exporter: MediaExporter, @JvmField val node: bq1) : (MotionEvent) -> Unit {
    override fun invoke(event: MotionEvent) {
        val taken = node.view.dispatchTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            exporter.secondary = if (taken) aq1.Dispatching else aq1.NotDispatching
        }
    }
}
