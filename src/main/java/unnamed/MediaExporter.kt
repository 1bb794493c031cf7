package unnamed

import android.graphics.Bitmap
import android.graphics.Typeface
import android.util.Log
import android.util.SparseArray
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Date
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.zip.Inflater
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

class MediaExporter(
    @JvmField var primary: Any?,
    @JvmField var secondary: Any?,
    @JvmField var tertiary: Any?,
    @JvmField var quaternary: Any?,
) : ic2, vm2 {
    suspend fun exportMedia(
        video: ExportSession,
        progress: ProgressCallback,
    ): Any? {
        val config = video.config
        val format =
            when (config) {
                is Mp4Config ->
                    Triple(
                        (
                            if (config.quality ==
                                VideoQuality.RAPIDE
                            ) {
                                secondary
                            } else {
                                tertiary
                            }
                        ) as VideoExporter,
                        "mp4",
                        "video/mp4",
                    )
                is GifConfig -> Triple(quaternary as VideoExporter, "gif", "image/gif")
                else -> return null.also { ll0.b() }
            }
        // Work file the encoder writes into; removed again once the export is over.
        val encodedFile =
            withContext(Dispatchers.IO) {
                File.createTempFile("export", "." + format.second)
            }
        try {
            format.first.export(video, encodedFile, progress)
            // Progress is reported as done before saving, once encoding has finished.
            progress.report(1f)
            return (primary as VideoExporter).saveMedia(
                encodedFile,
                buildFileName(format.second),
                format.third,
            )
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: BaseException) {
            Log.w("ServiceExport", "Export échoué", e)
            throw e
        } catch (e: IOException) {
            Log.w("ServiceExport", "Export échoué", e)
            // The whole cause chain is searched, because a full disk often surfaces as a nested
            // cause with a generic outer message.
            var cause: Throwable? = e
            while (cause != null) {
                val msg = cause.message ?: ""
                if (
                    msg.contains("ENOSPC") ||
                    msg.contains("No space left")
                ) {
                    throw NoSpaceException(0L, e)
                }
                cause = cause.cause
            }
            throw ExportException(e)
        } catch (e: Exception) {
            Log.w("ServiceExport", "Export échoué", e)
            throw ExportException(e)
        } finally {
            // NonCancellable lets the work file be deleted even when the coroutine is being
            // cancelled.
            withContext(Dispatchers.IO + NonCancellable) {
                encodedFile.delete()
            }
        }
    }

    constructor() : this(null, null, null, null)

    constructor(i: Int) : this(null, null, null, null) {
        when (i) {
            6 -> {
                this.primary = ua1(0)
                this.tertiary = HashSet<t41>()
                val l = (System.currentTimeMillis() / 1000) + 2082844800L
                this.quaternary = va1(l, l)
            }

            10 -> {
                this.primary = ol1()
                this.secondary = ol1()
                this.tertiary = an1()
            }

            else -> {
                // These 32768-slot arrays are the count and sum tables read by averageColor, so
                // indices passed there must stay below 32768.
                this.primary = IntArray(32768)
                this.secondary = LongArray(32768)
                this.tertiary = LongArray(32768)
                this.quaternary = LongArray(32768)
            }
        }
    }

    constructor(rc: sp2, oc: rp2, mc: ExtrasMap) : this(
        rc,
        oc,
        mc,
        rb1(27),
    )

    constructor(
        referentialContext: Any?,
    ) : this(
        referentialContext,
        null,
        null,
        null,
    )

    constructor(
        parentContext: bv1?,
        elementKlass: od1,
        parentJob: od1,
        continuation: od1,
    ) : this(
        (if (parentContext != null) hs0.j(parentContext) else bv1.o) as Any?,
        elementKlass,
        parentJob,
        continuation,
    )

    constructor(context: di0) : this(l51(24, context))

    constructor(fontSet: Typeface, fontProvider: v71) : this(
        fontProvider,
        null,
        x71(1024),
        fontSet,
    ) {
        val g =
            fontProvider.a(6).let {
                if (it != 0) {
                    val buffer = fontProvider.n as ByteBuffer
                    val vectorOffset = it + fontProvider.k
                    buffer.getInt(buffer.getInt(vectorOffset) + vectorOffset)
                } else {
                    0
                }
            }
        // Two chars per entry, because Character.toChars writes a surrogate pair for codepoints
        // above U+FFFF.
        this.secondary = CharArray(2 * g)
        val h =
            fontProvider.a(6).let {
                if (it != 0) {
                    val buffer = fontProvider.n as ByteBuffer
                    val vectorOffset = it + fontProvider.k
                    buffer.getInt(buffer.getInt(vectorOffset) + vectorOffset)
                } else {
                    0
                }
            }
        for (index in 0 until h) {
            val entry = yk2(this, index)
            val codepointItem = entry.b()
            val codepointOffset = codepointItem.a(4)
            Character.toChars(
                if (codepointOffset != 0) (codepointItem.n as ByteBuffer).getInt(codepointOffset + codepointItem.k) else 0,
                this.secondary as CharArray,
                index * 2,
            )
            val lengthItem = entry.b()
            val lengthOffset = lengthItem.a(16)
            val codepointsLength =
                if (lengthOffset != 0) {
                    val buffer = lengthItem.n as ByteBuffer
                    val vectorOffset = lengthOffset + lengthItem.k
                    buffer.getInt(buffer.getInt(vectorOffset) + vectorOffset)
                } else {
                    0
                }
            // An entry with no codepoints cannot be placed in the tree, so loading stops here.
            if (codepointsLength <= 0) {
                ll0.i("invalid metadata codepoint length")
                throw NullPointerException()
            }
            val node = this.tertiary as x71
            val endItem = entry.b()
            val endOffset = endItem.a(16)
            val endLength =
                if (endOffset != 0) {
                    val buffer = endItem.n as ByteBuffer
                    val vectorOffset = endOffset + endItem.k
                    buffer.getInt(buffer.getInt(vectorOffset) + vectorOffset)
                } else {
                    0
                }
            // The tree is indexed by the last position, endLength - 1, of the entry's codepoint
            // sequence.
            node.a(entry, 0, endLength - 1)
        }
    }

    override fun c(
        startFrame: VectorBase,
        endFrame: VectorBase,
        fps: VectorBase,
    ): Long {
        val length = startFrame.getSize()
        var result = 0L
        for (index in 0 until length) {
            // The result is the largest value over all components.
            result = maxOf(result, (primary as vb).get(index).d(startFrame.getComponent(index), endFrame.getComponent(index), fps.getComponent(index)))
        }
        return result
    }

    fun enqueue(larva: mf1) {
        if ((quaternary as fc1).a(larva)) {
            (secondary as nf1).a(
                this,
                larva,
                -1,
            )
        }
    }

    fun enqueueWithPriority(
        larva1: vh1,
        priority: Int,
    ) {
        // Only priorities 0 and 1 are accepted. Anything else is reported through iy1.b.
        when (priority) {
            1, 0 -> {
                if ((quaternary as fc1).a(larva1)) {
                    (secondary as nf1).a(this, larva1, priority)
                }
            }

            else -> iy1.b(ch0.j("Unsupported priority value: ", priority))
        }
    }

    fun setMetadata(metadata: MetadataEntry) {
        when (metadata) {
            is ua1 -> this.primary = metadata
            is LatLng -> this.secondary = metadata
            is va1 -> this.quaternary = metadata
            is t41 -> (this.tertiary as HashSet<t41>).add(metadata)
            else -> ll0.i("Unsupported metadata")
        }
    }

    fun startSession(
        byteLength: mf1,
        exception: if1?,
    ) {
        val d = secondary as nf1
        // A session starts only from state 0. Later calls leave the existing session untouched.
        if (d.g ==
            0
        ) {
            val handler = d.c(-1)
            d.f = handler
            d.g = -1
            d.h = byteLength
            if (exception != null) {
                handler?.d(exception)
                d.a.k(null, pf1(exception))
            }
        }
    }

    fun applyDispatch(
        handler: pp1,
        measure: Boolean,
    ) {
        val nodeCoordinator = quaternary as bq1
        // If any callback reports true, dispatching stops and the event is not delivered here.
        for (callback in handler.a) {
            if ((callback as vp1).c()) {
                stopDispatching(handler)
                return
            }
        }
        val layoutCoordinates = primary as qg1?
        if (layoutCoordinates == null) {
            jz.j("layoutCoordinates not set")
            return
        }
        ab0.a0(handler, layoutCoordinates.Y0(0L), e(22, this, nodeCoordinator), false)
        if (secondary == aq1.Dispatching) {
            if (measure) {
                for (callback2 in handler.a) {
                    (callback2 as vp1).a()
                }
            }
            val pointerInput = handler.b
            if (pointerInput != null) {
                pointerInput.k = !nodeCoordinator.c
            }
        }
    }

    fun updateVelocity(
        tpt: Long,
        amp1: VectorBase,
        amp2: VectorBase,
    ): VectorBase {
        // The velocity vector is cached on first use and overwritten on every call.
        if (tertiary ==
            null
        ) {
            tertiary = amp1.newVector()
        }
        val b = tertiary as VectorBase
        for (index in 0 until b.getSize()) {
            val amplitude = amp2.getComponent(index)
            // Example: tpt = 250,000,000 gives num = 250. With a duration of 500 the fraction
            // input is 0.5.
            val num = tpt / 1_00_00_00
            val response = ((primary as l51).l as zh0).a(amplitude)
            val duration = response.c
            val fraction = e8.a(if (duration > 0L) num.toFloat() / duration else 1f).b
            b.setComponent(
                Math.signum(response.a) *
                    fraction *
                    response.b /
                    duration * 1_000f,
                index,
            )
        }
        return b
    }

    fun resolveService(
        service: qp,
        csi: String,
    ): np2 =
        synchronized(quaternary as rb1) {
            val existing = (primary as sp2).b[csi] as np2?
            val javaClass = service.a
            val arity = qp.b[javaClass] as Int?
            val matches =
                if (arity != null) {
                    rk2.F(arity, existing)
                } else {
                    (if (javaClass.isPrimitive) ab0.G(wu1.a(javaClass)) else javaClass).isInstance(existing)
                }
            // A stored value is reused only if it matches the requested type. Otherwise a new one
            // is created and replaces it.
            if (matches) {
                val model = existing as np2
                val factory = this.secondary as rp2
                if (factory is ez1) {
                    val lifecycle = factory.n
                    if (lifecycle != null) {
                        d90.j(model, factory.o, lifecycle)
                    }
                }
                model
            } else {
                val convertArgumentData = DefaultMap(tertiary as ExtrasMap)
                convertArgumentData.map.put(ef.b0, csi)
                val factory = this.secondary as rp2
                val created =
                    try {
                        factory.f(service, convertArgumentData)
                    } catch (e1: AbstractMethodError) {
                        try {
                            factory.d(service.a, convertArgumentData)
                        } catch (e2: AbstractMethodError) {
                            factory.b(service.a)
                        }
                    }
                // A value replaced under the same key gets b() called on it.
                val previous = (primary as sp2).b.put(csi, created) as np2?
                previous?.b()
                created
            }
        }

    fun isComplete(): Boolean {
        val entries = primary as ArrayList<*>
        // Any entry still at -1 makes the set incomplete before sizes are compared.
        for (index in 0 until entries.size) {
            if ((entries[index] as bj2).b == -1) return false
        }
        for (index in 0 until entries.size) {
            val entry = entries[index] as bj2
            if (entry.b != entry.a.size) return false
        }
        return true
    }

    override fun o(
        containerSignature: Long,
        hz: VectorBase,
        availableCoins: VectorBase,
        maxCoins: VectorBase,
    ): VectorBase {
        // The output vector is created once and cached in tertiary. Every call overwrites and
        // returns the same instance, so callers must copy it to keep a result.
        val sequencerScope =
            (tertiary ?: maxCoins.newVector()).let {
                tertiary = it
                it
            } as VectorBase
        for (index in 0 until sequencerScope.getSize()) {
            sequencerScope.setComponent(
                (primary as vb).get(index).c(containerSignature, hz.getComponent(index), availableCoins.getComponent(index), maxCoins.getComponent(index)),
                index,
            )
        }
        return sequencerScope
    }

    fun averageColor(
        color: Int,
        modifier: Int,
        filteredFiles: IntArray,
    ): Int {
        var sumA = 0L
        var sumR = 0L
        var sumG = 0L
        var sumB = 0L
        for (index in color until modifier) {
            val color = filteredFiles[index]
            sumA += (primary as IntArray)[color]
            sumR += (secondary as LongArray)[color]
            sumG += (tertiary as LongArray)[color]
            sumB += (quaternary as LongArray)[color]
        }
        // Each slot in primary holds a count and the other three arrays hold per-channel sums, so
        // this is a per-channel mean. The result carries no alpha bits. Example: counts 1 and 3
        // with red sums 100 and 300 give 400 / 4 = 100. A total count of 0 throws
        // ArithmeticException.
        return (sumR / sumA).toInt().shl(16) or (sumG / sumA).toInt().shl(8) or (sumB / sumA).toInt()
    }

    override
    fun q(
        data: ByteArray,
        start: Int,
        limit: Int,
        foregroundColorSpan: hc2,
        w: uv,
    ) {
        val gifFrame = tertiary as an1
        val gifPalette = gifFrame.b
        val gifGlyph = gifFrame.a
        val inflateBuffer = (secondary as ol1)
        val gifBuffer = (primary as ol1).also { it.K(data, start + limit) }
        gifBuffer.M(start)
        if (quaternary == null) quaternary = Inflater()
        // Zlib-compressed data starts with 0x78.
        if (gifBuffer.a() > 0 && (gifBuffer.j() ==
                    120) &&
            gm2.C(gifBuffer, inflateBuffer, quaternary as Inflater)
        ) {
            gifBuffer.K(inflateBuffer.a, inflateBuffer.c)
        }
        gifFrame.d = 0
        gifFrame.e = 0
        gifFrame.f = 0
        gifFrame.g = 0
        gifFrame.h = 0
        gifFrame.i = 0
        gifGlyph.J(0)
        gifFrame.c = false
        val gifGlyphs = ArrayList<sx>()
        while (gifBuffer.a() >= 3) {
            val position = gifBuffer.c
            val type = gifBuffer.z()
            val length = gifBuffer.G()
            val bound = (gifBuffer.b + length)
            var braille: sx? = null
            if (bound > position) {
                gifBuffer.M(position)
            } else {
                when (type) {
                    20 ->
                        run palette@{
                            // Each entry takes 5 bytes after a 2-byte header. Other lengths are
                            // skipped whole. Entries not listed stay 0 (transparent) after the
                            // fill.
                            if (length % 5 != 2) return@palette
                            gifBuffer.N(2)
                            Arrays.fill(gifPalette, 0)
                            val iterations = length / 5
                            for (iteration in 0 until iterations) {
                                val colorIndexValue = gifBuffer.z()
                                val gifCrown = gifBuffer.z()
                                val gifCrossedSwords = gifBuffer.z()
                                val gifSpades = gifBuffer.z()
                                val red = gifCrown.toDouble()
                                val green = (gifCrossedSwords - 128).toDouble()
                                val blue = (gifSpades - 128).toDouble()
                                val alpha = gifBuffer.z()
                                // YCrCb palette entry to ARGB.
                                gifPalette[colorIndexValue] = (alpha shl 24) or
                                    (gm2.g((1.402 * green + red).toInt(), 0, 255) shl 16) or
                                    (gm2.g((red - 0.34414 * blue - green * 0.71414).toInt(), 0, 255) shl 8) or
                                    gm2.g((blue * 1.772 + red).toInt(), 0, 255)
                            }
                            gifFrame.c = true
                        }

                    21 ->
                        run bitmap@{
                            if (length < 4) return@bitmap
                            gifBuffer.N(3)
                            val flag = (128 and gifBuffer.z()) != 0
                            var remainingCount = length - 4
                            // The first fragment carries a 3-byte data length that counts the
                            // 4-byte size fields, plus width and height, so 7 extra header bytes
                            // are consumed here.
                            if (flag) {
                                if (remainingCount < 7) {
                                    return@bitmap
                                }
                                val end = gifBuffer.C()
                                if (end < 4) return@bitmap
                                gifFrame.h = gifBuffer.G()
                                gifFrame.i = gifBuffer.G()
                                gifGlyph.J(end - 4)
                                remainingCount = length - 11
                            }
                            val currentPos = gifGlyph.b
                            val glyphLimit = gifGlyph.c
                            if (currentPos >= glyphLimit || remainingCount <= 0) return@bitmap
                            // Only as many bytes as the object buffer still has room for are
                            // copied. Later fragments append at the current position.
                            val count = min(remainingCount, glyphLimit - currentPos)
                            gifBuffer.k(
                                gifGlyph.a,
                                currentPos,
                                count,
                            )
                            gifGlyph.M(currentPos + count)
                        }

                    22 -> if (length >= 19) {
                        gifFrame.d = gifBuffer.G()
                        gifFrame.e = gifBuffer.G()
                        gifBuffer.N(11)
                        gifFrame.f = gifBuffer.G()
                        gifFrame.g = gifBuffer.G()
                    }

                    128 -> {
                        val remainingLength = gifGlyph.c
                        // Every encoded pixel run takes at least one byte and covers at most 0x3FFF pixels.
                        val pixelTotal = gifFrame.h.toLong() * gifFrame.i
                        // The bitmap is built only when the size, object data and palette segments
                        // have all arrived and the object data is complete (its position equals
                        // its limit).
                        if (gifFrame.d != 0 && gifFrame.e != 0 && gifFrame.h != 0 && gifFrame.i != 0 &&
                            remainingLength != 0 && gifGlyph.b == remainingLength && gifFrame.c &&
                            pixelTotal <= Int.MAX_VALUE && pixelTotal <= remainingLength.toLong() * 0x3FFF
                        ) {
                            gifGlyph.M(0)
                            val gidc = pixelTotal.toInt()
                            val palette = IntArray(gidc)
                            var pixelCount = 0
                            // Run-length encoded pixels: a non-zero byte is a single pixel, zero starts a run.
                            while (pixelCount < gidc && gifGlyph.a() > 0) {
                                val colorFromPalette = gifGlyph.z()
                                val nextPixel: Int
                                if (colorFromPalette != 0) {
                                    nextPixel = pixelCount + 1
                                    palette[pixelCount] = gifPalette[colorFromPalette]
                                } else {
                                    val switchOperators = gifGlyph.z()
                                    if (switchOperators == 0) continue
                                    val encoding = if ((switchOperators and 0x40) ==
                                        0
                                    ) {
                                        switchOperators and 63
                                    } else {
                                        ((switchOperators and 63) shl 8).or(gifGlyph.z())
                                    }
                                    val color = if ((switchOperators and 0x80) == 0) gifPalette[0] else gifPalette[gifGlyph.z()]
                                    // Runs are clamped to the bitmap size, so extra run data
                                    // cannot write past the pixel array.
                                    nextPixel = min(encoding.plus(pixelCount), gidc)
                                    Arrays.fill(palette, pixelCount, nextPixel, color)
                                }
                                pixelCount = nextPixel
                            }
                            val bitmap = Bitmap.createBitmap(palette, gifFrame.h, gifFrame.i, Bitmap.Config.ARGB_8888)
                            val right = gifFrame.f.toFloat()
                            val bitmapWidth = gifFrame.d.toFloat()
                            val bottom = gifFrame.g.toFloat()
                            val bitmapHeight = gifFrame.e.toFloat()
                            val x = gifFrame.h / bitmapWidth
                            val y = gifFrame.i / bitmapHeight
                            // Position and size are expressed as fractions of the display area.
                            // Example: f = 480 and d = 1920 give a left edge of 0.25.
                            braille = sx(null, null, null, bitmap, bottom / bitmapHeight, 0, 0, right / bitmapWidth, 0, Int.MIN_VALUE, -3.4028235E38f, x, y, false, -16777216, Int.MIN_VALUE, 0f, 0)
                        }
                        // All per-set state is cleared after every 128 segment, even when no
                        // bitmap was produced, so fragments never leak into the next set.
                        gifFrame.d = 0
                        gifFrame.e = 0
                        gifFrame.f = 0
                        gifFrame.g = 0
                        gifFrame.h = 0
                        gifFrame.i = 0
                        gifGlyph.J(0)
                        gifFrame.c = false
                    }

                    else -> {
                    }
                }
                // Always resume at the segment's declared end, whatever the handler consumed.
                gifBuffer.M(bound)
            }
            if (braille != null) gifGlyphs.add(braille)
        }
        w.accept(vx(-9223372036854775807L, -9223372036854775807L, gifGlyphs))
    }

    override
    fun s(
        containerSignature: Long,
        hz: VectorBase,
        availableCoins: VectorBase,
        maxCoins: VectorBase,
    ): VectorBase {
        // Same cached, reused output vector pattern as o, held in secondary.
        val sequencerScope =
            (secondary ?: hz.newVector()).let {
                secondary = it
                it
            } as VectorBase
        for (index in 0 until sequencerScope.getSize()) {
            sequencerScope.setComponent(
                (primary as vb).get(index).b(containerSignature, hz.getComponent(index), availableCoins.getComponent(index), maxCoins.getComponent(index)),
                index,
            )
        }
        return sequencerScope
    }

    override fun t(
        amp1: VectorBase,
        amp2: VectorBase,
        amp3: VectorBase,
    ): VectorBase {
        // Same cached, reused output vector pattern, held in quaternary.
        val length =
            (quaternary ?: amp3.newVector()).let {
                quaternary = it
                it
            } as VectorBase
        for (index in 0 until length.getSize()) {
            length.setComponent((primary as vb).get(index).e(amp1.getComponent(index), amp2.getComponent(index), amp3.getComponent(index)), index)
        }
        return length
    }

    fun flush() {
        if ((quaternary as t30).w) {
            (primary as Executor).execute(unnamed.q(16, secondary as zn2))
            ny.a()
        } else {
            (tertiary as wn2).f(m30(quaternary as t30, 3), true)
        }
    }

    fun addSampleExporter(
        message: Int,
        approved: hy1,
    ) {
        val passAttempts = this.secondary as SparseArray<hy1>
        // The check fails if a handler already exists for this track type, so repeated keys are
        // refused.
        bd0.u(
            "Exactly one SampleExporter can be added for each track" +
                " type.",
            passAttempts.indexOfKey(message) < 0,
        )
        passAttempts.put(message, approved)
    }

    fun stopDispatching(handler: pp1) {
        if (secondary == aq1.Dispatching) {
            val layoutCoordinates = primary as qg1?
            if (layoutCoordinates == null) {
                jz.j("layoutCoordinates not set")
                return
            }
            val interruptedException = layoutCoordinates.Y0(0L)
            val result = quaternary as bq1
            ab0.a0(handler, interruptedException, ve1(3, result), true)
        }
        // The state is left at NotDispatching whether or not a cancel was sent.
        this.secondary = aq1.NotDispatching
    }

    companion object {
        @JvmField
        val channelOrder =
            intArrayOf(3, 4, 2)

        @JvmStatic
        fun addHandler(
            handler: MediaExporter,
            mf: kf1,
        ) {
            if ((handler.tertiary as fc1).a(mf)) {
                val l = handler.secondary as nf1
                // A handler already bound to a dispatcher is rejected. New ones go to the front of
                // the queue.
                if (mf.e == null) {
                    l.e.addFirst(mf)
                    mf.e = handler
                    l.b()
                } else {
                    ll0.j("Handler '", mf, "' is already registered with a dispatcher")
                }
            }
        }

        /**
         * Génère un nom de fichier "Koupgif_YYYYMMDD_HHMMSS.ext".
         */
        @JvmStatic
        fun buildFileName(extension: String): String {
            val timestamp =
                SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT)
                    .format(Date())
            return "Koupgif_$timestamp.$extension"
        }
    }
}
