package unnamed

import android.view.MotionEvent

/** Hands a MotionEvent to the view. */
class ViewDispatch(@JvmField val id: Int, @JvmField val node: bq1) : (MotionEvent) -> Unit {
    override fun invoke(event: MotionEvent) {
        node.view.dispatchTouchEvent(event)
    }
}
