package unnamed

import java.util.zip.DataFormatException
import java.util.zip.Inflater

object gm2 {
    /** Inflates input's remaining zlib bytes into output (data from 0 to its limit); false when they don't inflate whole. */
    @JvmStatic
    fun C(input: ol1, output: ol1, inflater: Inflater): Boolean {
        if (input.a() <= 0) return false
        if (output.a.size < input.a()) output.a = ByteArray(2 * input.a())
        inflater.setInput(input.a, input.b, input.a())
        try {
            var size = 0
            while (true) {
                size += inflater.inflate(output.a, size, output.a.size - size)
                if (inflater.finished()) {
                    output.K(output.a, size)
                    return true
                }
                if (inflater.needsDictionary() || inflater.needsInput()) return false
                if (size == output.a.size) output.a = output.a.copyOf(size * 2)
            }
        } catch (e: DataFormatException) {
            return false
        } finally {
            inflater.reset()
        }
    }

    @JvmStatic
    fun g(value: Int, min: Int, max: Int) = maxOf(min, minOf(value, max))
}
