/*
 * Holds four untyped slots, primary through quaternary, that each constructor fills with different
 * objects, and each method casts those slots to the role it needs. The roles are exporting encoded
 * media to a saved file, collecting container metadata, averaging color sums per bucket and
 * indexing font codepoints. They also include combining per-component animations, queueing
 * navigation callbacks, dispatching pointer events, resolving stored view models and parsing
 * compressed bitmap subtitle segments. A method works only on an instance whose constructor put
 * matching types in the slots it reads; otherwise its casts throw ClassCastException. Several
 * methods lazily store a result vector in a slot and return that same object on later calls, so
 * callers share it and see it overwritten.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.util.SparseArray
import androidx.media3.common.C
import androidx.media3.common.text.Cue
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.common.util.Util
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
) : SubtitleParser, VectorizedAnimationSpec {
    /**
     * Encodes the session with an encoder picked from the config type, reports full progress and
     * hands the temporary file to the primary exporter, whose saveMedia result is returned.
     * Returns null for any config that is neither Mp4Config nor GifConfig. Failures are logged and
     * normalized. Cancellation passes through untouched, BaseException is rethrown as is, and a
     * disk-full IOException becomes NoSpaceException. Every other exception is wrapped in
     * ExportException.
     */
    suspend fun exportMedia(
        video: ExportSession,
        progress: ProgressCallback,
    ): Any? {
        val config = video.config
        // The Triple holds encoder, file extension and MIME type: MP4 at RAPIDE quality uses
        // secondary, other MP4 qualities use tertiary, and GIF uses quaternary.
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
                // Created on the IO dispatcher because it touches disk; the suffix is ".mp4" or
                // ".gif" from the chosen Triple.
                File.createTempFile("export", "." + format.second)
            }
        try {
            // The encoder writes the whole result into encodedFile and reports intermediate
            // progress itself.
            format.first.export(video, encodedFile, progress)
            // Progress reaches 1 only after export returned without throwing.
            progress.report(1f)
            // Saving happens inside the try, so a failure while saving goes through the same error
            // mapping as a failure while encoding.
            return (primary as VideoExporter).saveMedia(
                encodedFile,
                buildFileName(format.second),
                format.third,
            )
        } catch (ce: CancellationException) {
            // Caught before the generic Exception handler, so cancellation is not wrapped in
            // ExportException and the coroutine still cancels normally.
            throw ce
        } catch (e: BaseException) {
            // BaseException already carries the export error type, so it is logged and passed on
            // unchanged.
            Log.w("ServiceExport", "Export échoué", e)
            throw e
        } catch (e: IOException) {
            Log.w("ServiceExport", "Export échoué", e)
            // Walks the whole cause chain. For example, an IOException wrapping a cause whose
            // message contains "ENOSPC" becomes NoSpaceException even though its own message does
            // not match.
            var cause: Throwable? = e
            while (cause != null) {
                val msg = cause.message ?: ""
                if (
                    msg.contains("ENOSPC") ||
                    msg.contains("No space left")
                ) {
                    // The outer IOException e, not the matching cause, is attached, and 0L is
                    // passed as the first argument.
                    throw NoSpaceException(0L, e)
                }
                cause = cause.cause
            }
            // Reached only when no message in the chain mentions a full disk.
            throw ExportException(e)
        } catch (e: Exception) {
            Log.w("ServiceExport", "Export échoué", e)
            // Any other failure, including runtime exceptions from the encoder or saver, is
            // wrapped the same way.
            throw ExportException(e)
        } finally {
            // NonCancellable lets the deletion run even when the finally block is entered because
            // of cancellation; the delete result is ignored.
            withContext(Dispatchers.IO + NonCancellable) {
                encodedFile.delete()
            }
        }
    }

    /**
     * Leaves all four slots null; each method then needs the slots it reads to be assigned first.
     */
    constructor() : this(null, null, null, null)

    /**
     * Builds one of three slot layouts chosen by i. Value 6 sets up the metadata collector for
     * setMetadata, and 10 sets up the subtitle parser state for q. Any other value creates the
     * color accumulators for averageColor.
     */
    constructor(i: Int) : this(null, null, null, null) {
        when (i) {
            6 -> {
                this.primary = ua1(0)
                this.tertiary = HashSet<t41>()
                // Current Unix time in seconds shifted by a fixed 2082844800-second offset; the
                // same value is passed as both arguments of va1.
                val l = (System.currentTimeMillis() / 1000) + 2082844800L
                this.quaternary = va1(l, l)
            }

            10 -> {
                // Input buffer in primary, inflate output buffer in secondary and frame state in
                // tertiary; quaternary stays null until q creates an Inflater.
                this.primary = ParsableByteArray()
                this.secondary = ParsableByteArray()
                this.tertiary = an1()
            }

            else -> {
                // Per-bucket pixel count in primary and three channel sums in the other slots, so
                // bucket indices used by averageColor must be below 32768.
                this.primary = IntArray(32768)
                this.secondary = LongArray(32768)
                this.tertiary = LongArray(32768)
                this.quaternary = LongArray(32768)
            }
        }
    }

    /**
     * ViewModel layout for resolveService: store, factory, default extras, and an rb1 in
     * quaternary that serves as the lock.
     */
    constructor(rc: ViewModelStore, oc: rp2, mc: ExtrasMap) : this(
        rc,
        oc,
        mc,
        rb1(27),
    )

    /**
     * Stores the single argument in primary and leaves the other slots null.
     */
    constructor(
        referentialContext: Any?,
    ) : this(
        referentialContext,
        null,
        null,
        null,
    )

    /**
     * primary gets hs0.j(parentContext), or bv1.o when parentContext is null; the other three
     * arguments fill the remaining slots in order.
     */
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

    /**
     * Wraps the context in an l51 held in primary, which is the shape updateVelocity reads through
     * its l field.
     */
    constructor(context: di0) : this(l51(24, context))

    /**
     * Builds a codepoint table from font metadata: primary keeps the provider, tertiary a node of
     * size 1024 and quaternary the typeface. secondary gets two chars per metadata entry. Each
     * entry's codepoint is written into that char table and the entry is handed to the node. An
     * entry whose codepoint vector is empty or missing aborts construction.
     */
    constructor(fontSet: Typeface, fontProvider: v71) : this(
        fontProvider,
        null,
        x71(1024),
        fontSet,
    ) {
        // a(6) gives the offset of field 6, or 0 when absent. The int found by following the
        // offset stored at vectorOffset is the vector's element count, and an absent field gives
        // 0.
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
        // Two chars per entry leave room for a surrogate pair at each index.
        this.secondary = CharArray(2 * g)
        // Read the same way as g, so the loop visits exactly the entries that secondary was sized
        // for.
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
            // Writes the field-4 codepoint at char index*2. A codepoint above U+FFFF fills both
            // chars as a surrogate pair, while one inside the Basic Multilingual Plane fills only
            // the first. A missing field writes codepoint 0.
            Character.toChars(
                if (codepointOffset != 0) (codepointItem.n as ByteBuffer).getInt(codepointOffset + codepointItem.k) else 0,
                this.secondary as CharArray,
                index * 2,
            )
            val lengthItem = entry.b()
            val lengthOffset = lengthItem.a(16)
            // Element count of the field-16 vector, read with the same offset-following steps as
            // g.
            val codepointsLength =
                if (lengthOffset != 0) {
                    val buffer = lengthItem.n as ByteBuffer
                    val vectorOffset = lengthOffset + lengthItem.k
                    buffer.getInt(buffer.getInt(vectorOffset) + vectorOffset)
                } else {
                    0
                }
            // After ll0.i reports the entry, construction stops with NullPointerException, so no
            // partially filled table escapes.
            if (codepointsLength <= 0) {
                ll0.i("invalid metadata codepoint length")
                throw NullPointerException()
            }
            val node = this.tertiary as x71
            val endItem = entry.b()
            val endOffset = endItem.a(16)
            // Reads field 16 again, so endLength equals codepointsLength.
            val endLength =
                if (endOffset != 0) {
                    val buffer = endItem.n as ByteBuffer
                    val vectorOffset = endOffset + endItem.k
                    buffer.getInt(buffer.getInt(vectorOffset) + vectorOffset)
                } else {
                    0
                }
            // Passes the last valid index, for example 2 for a three-element vector.
            node.a(entry, 0, endLength - 1)
        }
    }

    /**
     * Total duration is the longest component duration. With components needing 100 ms and 300 ms
     * the result is 300 ms, and a zero-size vector gives 0.
     */
    override fun c(
        initialValue: VectorBase,
        targetValue: VectorBase,
        initialVelocity: VectorBase,
    ): Long {
        val length = initialValue.getSize()
        var result = 0L
        for (index in 0 until length) {
            result = maxOf(result, (primary as Animations).get(index).getDurationNanos(initialValue.getComponent(index), targetValue.getComponent(index), initialVelocity.getComponent(index)))
        }
        return result
    }

    /**
     * Adds the callback with priority -1, but only when the fc1 in quaternary accepts it.
     */
    fun enqueue(callback: NavigationCallback) {
        if ((quaternary as fc1).a(callback)) {
            (secondary as nf1).a(
                this,
                callback,
                -1,
            )
        }
    }

    /**
     * Only priorities 0 and 1 are accepted; any other value is reported through iy1.b and nothing
     * is enqueued.
     */
    fun enqueueWithPriority(
        callback: PriorityNavigationCallback,
        priority: Int,
    ) {
        when (priority) {
            1, 0 -> {
                if ((quaternary as fc1).a(callback)) {
                    (secondary as nf1).a(this, callback, priority)
                }
            }

            else -> iy1.b(ch0.j("Unsupported priority value: ", priority))
        }
    }

    /**
     * ua1 and va1 replace the current value and LatLng goes to secondary. t41 values accumulate in
     * a HashSet, so equal entries are stored once. Anything else is reported through ll0.i and
     * dropped.
     */
    fun setMetadata(metadata: MetadataEntry) {
        when (metadata) {
            is ua1 -> this.primary = metadata
            is LatLng -> this.secondary = metadata
            is va1 -> this.quaternary = metadata
            is t41 -> (this.tertiary as HashSet<t41>).add(metadata)
            else -> ll0.i("Unsupported metadata")
        }
    }

    /**
     * Opens a session only when the nf1 state g is 0. It records the handler from c(-1), marks g
     * as -1 and keeps the callback.
     */
    fun startSession(
        callback: NavigationCallback,
        event: NavigationEvent?,
    ) {
        val d = secondary as nf1
        if (d.g ==
            0
        ) {
            val handler = d.c(-1)
            d.f = handler
            d.g = -1
            d.h = callback
            if (event != null) {
                handler?.onGestureStarted(event)
                // compareAndSet records this gesture only when none is stored yet; an existing one
                // is kept.
                d.a.compareAndSet(null, GestureInProgress(event))
            }
        }
    }

    /**
     * Dispatches a pointer event through the filter node, but first ends dispatching if any change
     * was already consumed elsewhere. Needs primary to hold layout coordinates. After dispatch,
     * while still Dispatching, it can consume every change and sets movement suppression from the
     * node's c flag.
     */
    fun applyDispatch(
        event: PointerEvent,
        consumeChanges: Boolean,
    ) {
        val filterNode = quaternary as bq1
        for (change in event.changes) {
            if (change.isConsumed()) {
                // A consumed change cancels the current dispatch through stopDispatching and skips
                // the rest.
                stopDispatching(event)
                return
            }
        }
        val layoutCoordinates = primary as qg1?
        if (layoutCoordinates == null) {
            jz.j("layoutCoordinates not set")
            return
        }
        // Dispatch runs before the consumption below, so handlers see the changes unconsumed; the
        // final false is the opposite of the flag stopDispatching passes.
        ab0.a0(event, layoutCoordinates.Y0(0L), TrackingViewDispatch(22, this, filterNode), false)
        if (secondary == aq1.Dispatching) {
            if (consumeChanges) {
                for (change in event.changes) {
                    change.consume()
                }
            }
            val internalEvent = event.internalPointerEvent
            if (internalEvent != null) {
                // Suppression is on exactly when the filter node's c flag is false.
                internalEvent.suppressMovementConsumption = !filterNode.c
            }
        }
    }

    /**
     * Computes per-component fling velocity at playTimeNanos and reuses one vector cached in
     * tertiary, the same slot o uses for its value vector. Each component is sign(start velocity)
     * × velocity coefficient × distance / duration × 1000, converting per-millisecond to
     * per-second.
     */
    fun updateVelocity(
        playTimeNanos: Long,
        initialValue: VectorBase,
        initialVelocity: VectorBase,
    ): VectorBase {
        if (tertiary ==
            null
        ) {
            tertiary = initialValue.newVector()
        }
        val velocity = tertiary as VectorBase
        for (index in 0 until velocity.getSize()) {
            val startVelocity = initialVelocity.getComponent(index)
            // Example: playTimeNanos = 250,000,000 gives playTimeMs = 250. With a duration of 500
            // the fraction input is 0.5.
            val playTimeMs = playTimeNanos / 1_000_000
            // With distance 1000, duration 500 and coefficient k, the component is k × 1000 / 500
            // × 1000 = 2000k per second.
            val fling = (primary as l51).l.flingInfo(startVelocity)
            val duration = fling.durationMs
            // A zero duration uses fraction 1, the end of the spline.
            val fraction = FlingSpline.flingPosition(if (duration > 0L) playTimeMs.toFloat() / duration else 1f).velocityCoefficient
            velocity.setComponent(
                Math.signum(fling.initialVelocity) *
                    fraction *
                    fling.distance /
                    duration * 1_000f,
                index,
            )
        }
        return velocity
    }

    /**
     * Returns the view model stored under key when it matches the requested class; otherwise
     * creates one with the factory and stores it, calling b() on any value it replaces. The whole
     * lookup and insert runs under the rb1 lock in quaternary, so concurrent calls for one key
     * create at most one model. A missing entry (null) fails the match and leads to creation.
     */
    fun resolveService(
        service: qp,
        key: String,
    ): np2 =
        synchronized(quaternary as rb1) {
            val existing = (primary as ViewModelStore).map[key]
            val javaClass = service.a
            // When qp.b maps the class to an arity, rk2.F decides the match; otherwise isInstance
            // does, after ab0.G(wu1.a(...)) maps a primitive class.
            val arity = qp.b[javaClass] as Int?
            val matches =
                if (arity != null) {
                    rk2.F(arity, existing)
                } else {
                    (if (javaClass.isPrimitive) ab0.G(wu1.a(javaClass)) else javaClass).isInstance(existing)
                }
            if (matches) {
                val model = existing as np2
                val factory = this.secondary as rp2
                // Reused models are passed to d90.j only when the factory is an ez1 with a
                // non-null n.
                if (factory is ez1) {
                    val lifecycle = factory.n
                    if (lifecycle != null) {
                        d90.j(model, factory.o, lifecycle)
                    }
                }
                model
            } else {
                // Default extras from tertiary plus VIEW_MODEL_KEY set to key.
                val extras = DefaultMap(tertiary as ExtrasMap)
                extras.map.put(ViewModelKeys.VIEW_MODEL_KEY, key)
                val factory = this.secondary as rp2
                val created =
                    try {
                        factory.f(service, extras)
                    } catch (e1: AbstractMethodError) {
                        try {
                            factory.d(service.a, extras)
                        } catch (e2: AbstractMethodError) {
                            factory.b(service.a)
                        }
                    }
                // The new model replaces any stored one; b() is called on the displaced model
                // after the put.
                val previous = (primary as ViewModelStore).map.put(key, created)
                previous?.b()
                created
            }
        }

    /**
     * True only when no entry has b equal to -1 and every entry's b equals the size of its a. An
     * empty list gives true. The -1 pass covers all entries before any size comparison.
     */
    fun isComplete(): Boolean {
        val entries = primary as ArrayList<*>
        for (index in 0 until entries.size) {
            if ((entries[index] as bj2).b == -1) return false
        }
        for (index in 0 until entries.size) {
            val entry = entries[index] as bj2
            if (entry.b != entry.a.size) return false
        }
        return true
    }

    /**
     * Value at playTimeNanos per component, written into a vector cached in tertiary and created
     * from initialVelocity on first use.
     */
    override fun o(
        playTimeNanos: Long,
        initialValue: VectorBase,
        targetValue: VectorBase,
        initialVelocity: VectorBase,
    ): VectorBase {
        val value =
            (tertiary ?: initialVelocity.newVector()).let {
                tertiary = it
                it
            } as VectorBase
        for (index in 0 until value.getSize()) {
            value.setComponent(
                (primary as Animations).get(index).getValueFromNanos(playTimeNanos, initialValue.getComponent(index), targetValue.getComponent(index), initialVelocity.getComponent(index)),
                index,
            )
        }
        return value
    }

    /**
     * Averages the colors of buckets[start] to buckets[end - 1] by dividing each channel sum by
     * the summed counts. With buckets of count 2 and 3 whose red sums are 100 and 400, red is 500
     * / 5 = 100. The summed count must be non-zero because these are Long divisions. Alpha bits
     * stay 0.
     */
    fun averageColor(
        start: Int,
        end: Int,
        buckets: IntArray,
    ): Int {
        var sumA = 0L
        var sumR = 0L
        var sumG = 0L
        var sumB = 0L
        for (index in start until end) {
            val bucket = buckets[index]
            sumA += (primary as IntArray)[bucket]
            sumR += (secondary as LongArray)[bucket]
            sumG += (tertiary as LongArray)[bucket]
            sumB += (quaternary as LongArray)[bucket]
        }
        return (sumR / sumA).toInt().shl(16) or (sumG / sumA).toInt().shl(8) or (sumB / sumA).toInt()
    }

    override
    /**
     * Parses one sample of bitmap subtitle segments into a single CuesWithTiming with unset times,
     * possibly with an empty cue list. The sample may first be inflated. Segment 20 fills the
     * palette, 21 collects object bytes, 22 sets display size and position, and 128 decodes a
     * bitmap cue. Frame state in tertiary is cleared at the start and after each 128 segment, so
     * only a complete set within one call yields a cue.
     */
    fun q(
        data: ByteArray,
        offset: Int,
        dataLength: Int,
        outputOptions: SubtitleOutputOptions,
        output: Consumer<CuesWithTiming>,
    ) {
        val gifFrame = tertiary as an1
        val gifPalette = gifFrame.b
        val objectData = gifFrame.a
        val inflateBuffer = secondary as ParsableByteArray
        // Limits the buffer to offset + dataLength, so bytes after this sample are never read.
        val buffer = (primary as ParsableByteArray).also { it.reset(data, offset + dataLength) }
        buffer.setPosition(offset)
        // The Inflater is created once and reused across calls.
        if (quaternary == null) quaternary = Inflater()
        // Zlib-compressed data starts with 0x78.
        if (buffer.bytesLeft() > 0 && (buffer.peekUnsignedByte() ==
                    120) &&
            Util.inflate(buffer, inflateBuffer, quaternary as Inflater)
        ) {
            // When inflation succeeds the segments are read from the inflated bytes instead; if it
            // fails the raw bytes are parsed.
            buffer.reset(inflateBuffer.data, inflateBuffer.limit())
        }
        gifFrame.d = 0
        gifFrame.e = 0
        gifFrame.f = 0
        gifFrame.g = 0
        gifFrame.h = 0
        gifFrame.i = 0
        objectData.reset(0)
        gifFrame.c = false
        val cues = ArrayList<SubtitleCue>()
        // Every segment header is 1 type byte plus a 2-byte length, so fewer than 3 bytes ends
        // parsing.
        while (buffer.bytesLeft() >= 3) {
            val limit = buffer.limit()
            val type = buffer.readUnsignedByte()
            val length = buffer.readUnsignedShort()
            val bound = (buffer.position + length)
            var cue: SubtitleCue? = null
            if (bound > limit) {
                // A segment reaching past the data jumps to the limit, which ends the loop and
                // drops that segment.
                buffer.setPosition(limit)
            } else {
                when (type) {
                    20 ->
                        run palette@{
                            // A palette segment is 2 header bytes plus 5 bytes per entry, for
                            // example length 12 holds 2 entries; any other length is ignored.
                            if (length % 5 != 2) return@palette
                            buffer.skipBytes(2)
                            // Clearing first makes every index missing from this segment fully
                            // transparent.
                            Arrays.fill(gifPalette, 0)
                            val iterations = length / 5
                            for (iteration in 0 until iterations) {
                                val colorIndexValue = buffer.readUnsignedByte()
                                val yValue = buffer.readUnsignedByte()
                                val crValue = buffer.readUnsignedByte()
                                val cbValue = buffer.readUnsignedByte()
                                val y = yValue.toDouble()
                                val cr = (crValue - 128).toDouble()
                                val cb = (cbValue - 128).toDouble()
                                val alpha = buffer.readUnsignedByte()
                                // YCrCb palette entry to ARGB.
                                gifPalette[colorIndexValue] = (alpha shl 24) or
                                    (Util.constrainValue((1.402 * cr + y).toInt(), 0, 255) shl 16) or
                                    (Util.constrainValue((y - 0.34414 * cb - cr * 0.71414).toInt(), 0, 255) shl 8) or
                                    Util.constrainValue((cb * 1.772 + y).toInt(), 0, 255)
                            }
                            gifFrame.c = true
                        }

                    21 ->
                        run bitmap@{
                            // The first fragment has bit 0x80 set in its fourth byte and carries a
                            // 3-byte total size, which counts the 4 bytes of width and height,
                            // followed by those two shorts. Later fragments only append. For
                            // example, a first fragment of length 100 contributes 100 − 11 = 89
                            // data bytes.
                            if (length < 4) return@bitmap
                            buffer.skipBytes(3)
                            val flag = (128 and buffer.readUnsignedByte()) != 0
                            var remainingCount = length - 4
                            if (flag) {
                                if (remainingCount < 7) {
                                    return@bitmap
                                }
                                val end = buffer.readUnsignedInt24()
                                if (end < 4) return@bitmap
                                gifFrame.h = buffer.readUnsignedShort()
                                gifFrame.i = buffer.readUnsignedShort()
                                // Sizes objectData to hold just the pixel data, without the width
                                // and height bytes.
                                objectData.reset(end - 4)
                                remainingCount = length - 11
                            }
                            val currentPos = objectData.position
                            val glyphLimit = objectData.limit()
                            if (currentPos >= glyphLimit || remainingCount <= 0) return@bitmap
                            // Copies no more than the space left, so a fragment longer than
                            // announced is truncated.
                            val count = min(remainingCount, glyphLimit - currentPos)
                            buffer.readBytes(
                                objectData.data,
                                currentPos,
                                count,
                            )
                            objectData.setPosition(currentPos + count)
                        }

                    // Segments shorter than 19 bytes leave the display size and position at 0,
                    // which later blocks cue creation.
                    22 -> if (length >= 19) {
                        gifFrame.d = buffer.readUnsignedShort()
                        gifFrame.e = buffer.readUnsignedShort()
                        buffer.skipBytes(11)
                        gifFrame.f = buffer.readUnsignedShort()
                        gifFrame.g = buffer.readUnsignedShort()
                    }

                    128 -> {
                        val remainingLength = objectData.limit()
                        // Every encoded pixel run takes at least one byte and covers at most 0x3FFF pixels.
                        val pixelTotal = gifFrame.h.toLong() * gifFrame.i
                        // A bitmap is built only when the sizes are non-zero, all announced object
                        // bytes have arrived, and a palette was received. The pixel count must
                        // also fit in an Int and not exceed what the data could encode.
                        if (gifFrame.d != 0 && gifFrame.e != 0 && gifFrame.h != 0 && gifFrame.i != 0 &&
                            remainingLength != 0 && objectData.position == remainingLength && gifFrame.c &&
                            pixelTotal <= Int.MAX_VALUE && pixelTotal <= remainingLength.toLong() * 0x3FFF
                        ) {
                            objectData.setPosition(0)
                            val size = pixelTotal.toInt()
                            val pixels = IntArray(size)
                            var pixelCount = 0
                            // Run-length encoded pixels: a non-zero byte is a single pixel, zero starts a run.
                            while (pixelCount < size && objectData.bytesLeft() > 0) {
                                val colorFromPalette = objectData.readUnsignedByte()
                                val nextPixel: Int
                                if (colorFromPalette != 0) {
                                    nextPixel = pixelCount + 1
                                    pixels[pixelCount] = gifPalette[colorFromPalette]
                                } else {
                                    // A zero flags byte adds no pixels and is skipped.
                                    val runFlags = objectData.readUnsignedByte()
                                    if (runFlags == 0) continue
                                    // Bit 0x40 clear gives a 6-bit length; set, it gives a 14-bit
                                    // length with the next byte.
                                    val runLength = if ((runFlags and 0x40) ==
                                        0
                                    ) {
                                        runFlags and 63
                                    } else {
                                        ((runFlags and 63) shl 8) or objectData.readUnsignedByte()
                                    }
                                    // Bit 0x80 picks the color from the next byte, otherwise
                                    // palette entry 0; for example 00 85 07 fills 5 pixels with
                                    // palette entry 7.
                                    val color = if ((runFlags and 0x80) == 0) gifPalette[0] else gifPalette[objectData.readUnsignedByte()]
                                    // Runs are clipped at size, so excess data cannot overflow the
                                    // pixel array.
                                    nextPixel = min(runLength + pixelCount, size)
                                    Arrays.fill(pixels, pixelCount, nextPixel, color)
                                }
                                pixelCount = nextPixel
                            }
                            val bitmap = Bitmap.createBitmap(pixels, gifFrame.h, gifFrame.i, Bitmap.Config.ARGB_8888)
                            val horizontalPosition = gifFrame.f.toFloat()
                            val displayWidth = gifFrame.d.toFloat()
                            val verticalPosition = gifFrame.g.toFloat()
                            val displayHeight = gifFrame.e.toFloat()
                            val width = gifFrame.h / displayWidth
                            val height = gifFrame.i / displayHeight
                            // Position, line and size are fractions of the display. For example, a
                            // 960-pixel-wide bitmap on a 1920-wide display gets width 0.5.
                            cue = SubtitleCue(null, null, null, bitmap, verticalPosition / displayHeight, 0, 0, horizontalPosition / displayWidth, 0, Cue.TYPE_UNSET, Cue.DIMEN_UNSET, width, height, false, Color.BLACK, Cue.TYPE_UNSET, 0f, 0)
                        }
                        // Reset after every end segment, with or without a cue, so the next set
                        // starts without a stale palette or object.
                        gifFrame.d = 0
                        gifFrame.e = 0
                        gifFrame.f = 0
                        gifFrame.g = 0
                        gifFrame.h = 0
                        gifFrame.i = 0
                        objectData.reset(0)
                        gifFrame.c = false
                    }

                    else -> {
                    }
                }
                // Jumping to the segment end skips any bytes a handler left unread or an ignored
                // type carried.
                buffer.setPosition(bound)
            }
            if (cue != null) cues.add(cue)
        }
        output.accept(CuesWithTiming(C.TIME_UNSET, C.TIME_UNSET, cues))
    }

    override
    /**
     * Velocity at playTimeNanos per component, written into a vector cached in secondary.
     */
    fun s(
        playTimeNanos: Long,
        initialValue: VectorBase,
        targetValue: VectorBase,
        initialVelocity: VectorBase,
    ): VectorBase {
        val velocity =
            (secondary ?: initialValue.newVector()).let {
                secondary = it
                it
            } as VectorBase
        for (index in 0 until velocity.getSize()) {
            velocity.setComponent(
                (primary as Animations).get(index).getVelocityFromNanos(playTimeNanos, initialValue.getComponent(index), targetValue.getComponent(index), initialVelocity.getComponent(index)),
                index,
            )
        }
        return velocity
    }

    /**
     * Velocity at the end of each component animation, written into a vector cached in quaternary.
     */
    override fun t(
        initialValue: VectorBase,
        targetValue: VectorBase,
        initialVelocity: VectorBase,
    ): VectorBase {
        val endVelocity =
            (quaternary ?: initialVelocity.newVector()).let {
                quaternary = it
                it
            } as VectorBase
        for (index in 0 until endVelocity.getSize()) {
            endVelocity.setComponent((primary as Animations).get(index).getEndVelocity(initialValue.getComponent(index), targetValue.getComponent(index), initialVelocity.getComponent(index)), index)
        }
        return endVelocity
    }

    fun flush() {
        // With the w flag of the t30 set, work goes to the executor in primary and ny.a() runs
        // after scheduling; otherwise m30 is handed to the wn2 in tertiary.
        if ((quaternary as t30).w) {
            (primary as Executor).execute(unnamed.q(16, secondary as zn2))
            ny.a()
        } else {
            (tertiary as wn2).f(m30(quaternary as t30, 3), true)
        }
    }

    fun addSampleExporter(
        trackType: Int,
        sampleExporter: SampleExporter,
    ) {
        // Keyed by track type; the condition passed to bd0.u is false whenever trackType already
        // has an entry.
        val sampleExporters = this.secondary as SparseArray<SampleExporter>
        bd0.u(
            "Exactly one SampleExporter can be added for each track" +
                " type.",
            sampleExporters.indexOfKey(trackType) < 0,
        )
        sampleExporters.put(trackType, sampleExporter)
    }

    /**
     * Sends a final dispatch with the flag true, only while Dispatching, and then marks the state
     * NotDispatching.
     */
    fun stopDispatching(event: PointerEvent) {
        if (secondary == aq1.Dispatching) {
            val layoutCoordinates = primary as qg1?
            if (layoutCoordinates == null) {
                jz.j("layoutCoordinates not set")
                // This early return leaves secondary unchanged.
                return
            }
            val rootOffset = layoutCoordinates.Y0(0L)
            val result = quaternary as bq1
            ab0.a0(event, rootOffset, ViewDispatch(3, result), true)
        }
        // The state is left at NotDispatching whether or not a cancel was sent.
        this.secondary = aq1.NotDispatching
    }

    companion object {
        @JvmField
        val channelOrder =
            intArrayOf(3, 4, 2)

        /**
         * Registers mf at the front of the dispatcher's queue when the fc1 in tertiary accepts it,
         * unlike enqueue which checks the one in quaternary. A handler already owned, with e
         * non-null, is reported and not added again. On success mf.e points to this instance and
         * l.b() is called.
         */
        @JvmStatic
        fun addHandler(
            handler: MediaExporter,
            mf: kf1,
        ) {
            if ((handler.tertiary as fc1).a(mf)) {
                val l = handler.secondary as nf1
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
            // Locale.ROOT keeps ASCII digits on every device; the time uses the default time zone
            // at second resolution, so two exports in the same second get the same name.
            val timestamp =
                SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT)
                    .format(Date())
            return "Koupgif_$timestamp.$extension"
        }
    }
}
