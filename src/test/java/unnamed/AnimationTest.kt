/*
 * Robolectric tests for animation values. A MediaExporter is built from three linear specs and
 * checked per component for duration, value, velocity and end velocity. Fling velocity must decay
 * towards zero, and Vector3D component access, equality, reset and newVector are checked.
 */
package unnamed

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnimationTest {
    // Linear spec over ms milliseconds; end velocity is v + ms so components differ.
    @Suppress("PARAMETER_NAME_CHANGED_ON_OVERRIDE")
    private class Lin(val ms: Long) : FloatSpec {
        override fun getDurationNanos(i: Float, t: Float, v: Float) = ms * 1_000_000
        /**
         * Value is linear in play time: initial plus the span times the elapsed fraction of the
         * duration.
         */
        override fun getValueFromNanos(p: Long, i: Float, t: Float, v: Float) = i + (t - i) * p / getDurationNanos(i, t, v)
        /**
         * Velocity is constant: the span divided by the duration in seconds.
         */
        override fun getVelocityFromNanos(p: Long, i: Float, t: Float, v: Float) = (t - i) * 1e9f / getDurationNanos(i, t, v)
        override fun getEndVelocity(i: Float, t: Float, v: Float) = v + ms
    }

    /**
     * Tolerance is relative: 1e-3 of the expected magnitude, but never below 1e-3.
     */
    private fun eq(v: VectorBase, vararg e: Float) = e.forEachIndexed { i, x -> assertEquals(x, v.getComponent(i), 1e-3f * maxOf(1f, Math.abs(x))) }

    @Test fun specPerComponent() {
        val specs = listOf(Lin(100), Lin(300), Lin(200))
        val m = MediaExporter(Animations { specs[it] })
        val a = Vector3D(0f, 0f, 0f)
        val b = Vector3D(10f, 20f, 30f)
        val v = Vector3D(1f, 2f, 3f)
        // Duration expected is the longest component's, 300 ms from Lin(300), in nanoseconds.
        assertEquals(300_000_000L, m.c(a, b, v))
        val o = m.o(50_000_000L, a, b, v)
        val s = m.s(50_000_000L, a, b, v)
        val t = m.t(a, b, v)
        // At 50 ms: 10·50/100 = 5, 20·50/300 = 20/6, 30·50/200 = 7.5.
        eq(o, 5f, 20f / 6, 7.5f)
        // Per-second velocities: 10/0.1 = 100, 20/0.3 = 200/3, 30/0.2 = 150.
        eq(s, 100f, 200f / 3, 150f)
        // End velocity is v + ms per component: 1+100, 2+300, 3+200.
        eq(t, 101f, 302f, 203f)
    }

    @Test fun flingVelocity() {
        val m = MediaExporter(di0(2f))
        val fling = (m.primary as l51).l
        val x = Vector3D(0f, 0f, 0f)
        val v0 = Vector3D(2000f, -1000f, 500f)
        fun at(ms: Long) = (m.updateVelocity(ms * 1_000_000, x, v0) as Vector3D).let { floatArrayOf(it.x, it.y, it.z) }
        val start = at(0)
        val later = at(100)
        for (i in 0..2) {
            val v = v0.getComponent(i)
            // At time 0 each component must be within 1% of the initial velocity.
            assertEquals(v, start[i], Math.abs(v) * 0.01f)
            // After 100 ms each component keeps its sign but has a smaller magnitude.
            assertTrue(later[i] * v > 0 && Math.abs(later[i]) < Math.abs(start[i]))
        }
        // At the duration computed for a 2000 velocity, the x component must be exactly zero.
        assertEquals(0f, at(fling.flingInfo(2000f).durationMs)[0], 0f)
        assertTrue(fling.flingInfo(4000f).distance > fling.flingInfo(2000f).distance)
    }

    @Test fun vector3D() {
        val v = Vector3D(1f, 2f, 3f)
        v.setComponent(5f, 1)
        // Index 3 lies beyond the three components; the next checks expect the write to change
        // nothing and the read to give 0.
        v.setComponent(9f, 3)
        eq(v, 1f, 5f, 3f)
        assertEquals(0f, v.getComponent(3), 0f)
        assertEquals(Vector3D(1f, 5f, 3f), v)
        assertEquals(Vector3D(1f, 5f, 3f).hashCode(), v.hashCode())
        assertNotEquals(Vector3D(1f, 5f, 4f), v)
        v.reset()
        assertEquals(Vector3D(0f, 0f, 0f), v)
        assertEquals(Vector3D(0f, 0f, 0f), Vector3D(4f, 4f, 4f).newVector())
    }
}
