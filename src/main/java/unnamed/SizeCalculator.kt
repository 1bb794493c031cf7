package unnamed

import android.util.Size
import kotlin.math.max
import kotlin.math.roundToInt

object SizeCalculator {
    /**
     * Fits size into maxSize on its longer side, keeping the aspect ratio and never upscaling.
     * Example: 1920x1080 into 480 gives 480x270. Each side is at least 1.
     */
    @JvmStatic
    fun fitSize(maxSize: Int, size: Size): Pair<Int, Int> {
        val scale = minOf(1.0, maxSize.toDouble() / max(size.width, size.height))
        return max(1, (size.width * scale).roundToInt()) to max(1, (size.height * scale).roundToInt())
    }
}
