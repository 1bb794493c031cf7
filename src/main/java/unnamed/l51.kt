package unnamed

import android.view.ViewConfiguration

/** Spline-based fling decay; l is its calculator, with the platform's scroll friction. */
class l51(kind: Int, density: di0) {
    @JvmField
    val l = FlingCalculator(ViewConfiguration.getScrollFriction(), density)
}
