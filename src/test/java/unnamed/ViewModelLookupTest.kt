/*
 * Checks MediaExporter.resolveService against a ViewModelStore. Models are kept per key, and a
 * different class under an existing key replaces the old model and clears it. Each creation gets
 * extras built from the initial DefaultMap plus the key. A second test uses an ez1 factory to
 * check when a reused model is given the registry and lifecycle.
 */
package unnamed

import org.junit.Assert.*
import org.junit.Test

class ViewModelLookupTest {
    class A : np2()
    class B : np2()

    /**
     * A and B have no-argument constructors, so reflection can build whichever class the factory
     * is asked for.
     */
    private fun new(c: Class<*>) = c.getDeclaredConstructor().newInstance() as np2

    @Test fun lookupByKeyAndType() {
        val got = ArrayList<ExtrasMap>()
        val factory = object : rp2 {
            // Records the extras passed to each creation, so a reused model adds nothing to got.
            override fun d(modelClass: Class<*>, extras: ExtrasMap) = new(modelClass).also { got += extras }
        }
        val k = object : ExtrasKey {}
        val init = DefaultMap().apply { map[k] = "x" }
        val m = MediaExporter(ViewModelStore(), factory, init)
        val a = m.resolveService(qp(A::class.java), "k1")
        assertSame(a, m.resolveService(qp(A::class.java), "k1"))
        val other = m.resolveService(qp(A::class.java), "k2")
        assertNotSame(a, other)
        val b = m.resolveService(qp(B::class.java), "k1")
        // B under k1 replaced A there, so a is cleared, while other under k2 is untouched.
        assertTrue(b is B && a.cleared && !other.cleared)
        // Three creations are expected: k1, then k2, then k1 again for B. The second lookup of A
        // under k1 reused a.
        assertEquals(listOf("k1", "k2", "k1"), got.map { it.get(ViewModelKeys.VIEW_MODEL_KEY) })
        assertEquals("x", got[0].get(k))
        // init.map still holds only k: the key went into the extras passed on, not into init.
        assertEquals(setOf(k), init.map.keys)
    }

    @Test fun reusedModelReattachesSavedState() {
        class F(lifecycle: Any?) : ez1(lifecycle, "registry") {
            override fun b(modelClass: Class<*>) = new(modelClass)
        }
        val m = MediaExporter(ViewModelStore(), F("life"), DefaultMap())
        val a = m.resolveService(qp(A::class.java), "k")
        // The first creation leaves lifecycle null; only reuse attaches the registry and the
        // lifecycle given to F.
        assertNull(a.lifecycle)
        m.resolveService(qp(A::class.java), "k")
        assertEquals("registry" to "life", a.registry to a.lifecycle)
        val n = MediaExporter(ViewModelStore(), F(null), DefaultMap())
        n.resolveService(qp(A::class.java), "k")
        // With a null lifecycle, reuse leaves registry null.
        assertNull(n.resolveService(qp(A::class.java), "k").registry)
    }
}
