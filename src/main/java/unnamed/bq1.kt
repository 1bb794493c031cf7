package unnamed

import android.view.View

/** The pointer-interop filter node of a wrapped view; c is the disallow-intercept request. */
class bq1(@JvmField val view: View) {
    @JvmField var c = false
}
