/*
 * Turns a trimmed video session into a GIF or MP4 file and publishes finished files to shared
 * media storage. export picks a path from mode: 1 builds a GIF through GifWriter, 2 hands a
 * clipped Media3 item to PreciseMp4Exporter on the main dispatcher, and any other value runs
 * FastMp4Exporter on the IO dispatcher. encodeFrames, copySelectedSamples and addTracks are shared
 * decoding and remuxing routines, while saveMedia, copyToPublicStorage and copyToMediaStore cover
 * publishing. Failures are mapped into BaseException subtypes, and cancellation is always
 * rethrown unchanged, so callers see either a typed export error or a cancellation.
 */
package unnamed

import android.content.ContentValues
import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.media3.common.MediaItem
import androidx.media3.transformer.EditedMediaItem
import fr.koupgif.KoupgifApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.math.ceil
import kotlin.math.max

/**
 * mode selects the export path in export; app supplies the context for the extractor data source
 * and the content resolver.
 */
class VideoExporter(val app: KoupgifApp, val mode: Int) {

    /**
     * Suspends until the chosen writer finishes. session.config must match the mode (GifConfig for
     * 1, Mp4Config otherwise), or error throws IllegalStateException before any work starts.
     */
    suspend fun export(
        session: ExportSession,
        outputFile: File,
        onProgress: ProgressCallback,
    ) {
        when (mode) {
            // GIF
            1 -> {
                val config = session.config as? GifConfig
                    ?: error("ExporteurGif n'accepte que ConfigExport.Gif")
                // Output dimensions come from fitting the session size into config.maxSize.
                val (gifWidth, gifHeight) = SizeCalculator.fitSize(config.maxSize, session.size)
                // Example: 10 fps gives 100000.0 µs between frames. The value stays a Double so
                // intervals such as 30 fps (33333.33 µs) keep their fraction.
                val frameIntervalUs = 1_000_000.0 / config.fps
                val durationUs = 1_000_000.0 * config.durationSec
                try {
                    // Running the writer inside a child scope of the caller lets any exception
                    // from it reach the catch clauses below.
                    coroutineScope {
                        GifWriter(
                            this@VideoExporter, session, durationUs, gifWidth, gifHeight, onProgress, outputFile, config
                        ).run()
                    }
                } catch (e: BaseException) {
                    // Typed export errors and cancellation pass through untouched; only raw
                    // IOExceptions get translated.
                    throw e
                } catch (e: CancellationException) {
                    throw e
                } catch (e: IOException) {
                    // handleIoFailure scans the cause chain for a full-disk message.
                    throw e.handleIoFailure()
                }
            }
            // MP4 précis
            2 -> {
                val config = session.config as? Mp4Config
                    ?: error("ExporteurMp4Precis n'accepte que ConfigExport.Mp4")
                // Trim bounds become a clipping range in milliseconds, so the Media3 pipeline only
                // processes the selected span.
                val mediaItem = MediaItem.Builder()
                    .setUri(session.uri)
                    .setClippingConfiguration(
                        MediaItem.ClippingConfiguration.Builder()
                            .setStartPositionMs(session.trim.startMs)
                            .setEndPositionMs(session.trim.endMs)
                            .build()
                    )
                    .build()
                // Audio is removed when the config excludes it.
                val editedItem = EditedMediaItem.Builder(mediaItem)
                    .setRemoveAudio(!config.includeAudio)
                    .build()
                withContext(Dispatchers.Main) {
                    PreciseMp4Exporter(this@VideoExporter, editedItem, outputFile, onProgress).run()
                }
            }
            // MP4 rapide
            else -> {
                // The cast only fails early on a wrong config type; the config is then passed on
                // to FastMp4Exporter.
                val config = session.config as? Mp4Config
                    ?: error("ExporteurMp4Rapide n'accepte que ConfigExport.Mp4")
                // The fast path does blocking extractor and file work, so it runs on the IO
                // dispatcher.
                withContext(Dispatchers.IO) {
                    FastMp4Exporter(this@VideoExporter, session, outputFile, config, onProgress).run()
                }
            }
        }
    }

    /**
     * Walks this throwable and its causes. The first message containing ENOSPC or "No space left"
     * yields NoSpaceException wrapping the original; otherwise the result is
     * ExportException. A link with no message counts as an empty string and never matches.
     */
    internal fun Throwable.handleIoFailure(): Throwable {
        var current: Throwable? = this
        while (current != null) {
            val message = current.message ?: ""
            if ("ENOSPC" in message || "No space left" in message) {
                return NoSpaceException(0L, this)
            }
            current = current.cause
        }
        return ExportException(this)
    }

    /**
     * Decodes the first video track of videoUri from startUs and hands frames to frameSink at a
     * fixed output rate of one per frameIntervalUs, reporting progress as a fraction of frames
     * produced. Each decoded picture covers every output slot whose time is at or before its
     * presentation time, so slow sources repeat pictures and fast ones drop them. The extractor
     * and decoder are always released on exit.
     */
    suspend fun encodeFrames(
        videoUri: Uri,
        startUs: Long,
        endUs: Long,
        frameIntervalUs: Double,
        outputFrameCount: Int,
        frameWidth: Int,
        frameHeight: Int,
        frameSink: FrameSink,
        onProgress: ProgressCallback,
    ) {
        // Example: a 2000000 µs span at 100000 µs per frame needs ceil(20.0) = 20 frames. An empty
        // or reversed span gives 0, and the loop below never runs.
        val framesNeeded = ceil((endUs - startUs) / frameIntervalUs).toInt().coerceAtLeast(0)

        val extractor = MediaExtractor()
        var decoder: MediaCodec? = null
        try {
            try {
                // Open failures become SourceReadException so they are not reported as decoder
                // errors.
                extractor.setDataSource(app, videoUri, null)
            } catch (e: IOException) {
                throw SourceReadException(e)
            }
            // The first track whose MIME starts with video/ is used; a missing MIME counts as
            // empty and is skipped.
            val videoTrackIndex = (0 until extractor.trackCount).firstOrNull { idx ->
                val fmt = extractor.getTrackFormat(idx)
                (fmt.getString(MediaFormat.KEY_MIME) ?: "").startsWith("video/")
            } ?: throw NoVideoTrackException()
            extractor.selectTrack(videoTrackIndex)

            val inputFormat = extractor.getTrackFormat(videoTrackIndex)
            val decoderInstance = createConfiguredDecoder(inputFormat)
            // Assigned before start, so the finally block stops and releases it even if start
            // throws.
            decoder = decoderInstance
            decoderInstance.start()

            // Seeking to the previous sync sample lets the decoder rebuild pictures that precede
            // startUs. Pictures earlier than the first slot time fill no slots and are dropped.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)

            val collector = FrameCollector(outputFrameCount, frameWidth, frameHeight)
            val bufferInfo = MediaCodec.BufferInfo()
            var framesEmitted = 0
            var inputFinished = false

            // Ends once all slots are filled or the decoder signals end of stream. Each pass
            // queues at most one input buffer and drains at most one output buffer, both waiting
            // up to 10 ms.
            while (framesEmitted < framesNeeded) {
                // Checked once per pass, so cancellation stops decoding within one poll cycle.
                coroutineContext.ensureActive()

                // Oriente les échantillons du sélecteur vers le décodeur
                if (!inputFinished) {
                    val inputIndex = decoderInstance.dequeueInputBuffer(PollTimeoutUs)
                    if (inputIndex >= 0) {
                        val inputBuffer = decoderInstance.getInputBuffer(inputIndex)!!
                        val sampleSize = extractor.readSampleData(inputBuffer, 0)
                        // Input ends at the real end of data or once samples pass endUs by more
                        // than one second. The margin lets samples slightly past endUs still reach
                        // the decoder, so a picture covering the final slots can still come out.
                        if (sampleSize < 0 || extractor.sampleTime > endUs + SafetyMarginUs) {
                            // End of stream is signalled with an empty buffer; after that, no more
                            // input is queued.
                            decoderInstance.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputFinished = true
                        } else {
                            decoderInstance.queueInputBuffer(inputIndex, 0, sampleSize, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }

                val outputIndex = decoderInstance.dequeueOutputBuffer(bufferInfo, PollTimeoutUs)
                when {
                    outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        collector.onFormat(decoderInstance.outputFormat)
                    }
                    // Other negative codes, such as try-again-later, just loop back to poll again.
                    outputIndex < 0 -> Unit
                    else -> {
                        val isEndOfStream = (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                        // Nombre de positions de sortie couvertes par cette image décodée
                        var slotsToEmit = 0
                        // Empty buffers fill no slots.
                        if (bufferInfo.size > 0) {
                            // Example: startUs 0, interval 100000, framesEmitted 3 and a picture
                            // at 350000 µs. Slot 3 at 300000 qualifies, slot 4 at 400000 does not,
                            // so slotsToEmit is 1. A later picture at 620000 then covers slots 4,
                            // 5 and 6.
                            while (framesEmitted < framesNeeded &&
                                frameTimeUs(startUs, frameIntervalUs, framesEmitted) <= bufferInfo.presentationTimeUs
                            ) {
                                framesEmitted++
                                slotsToEmit++
                            }
                        }

                        // The image is converted only when it fills at least one slot, and it is
                        // closed before the output buffer goes back to the codec.
                        val frame = if (slotsToEmit > 0) {
                            val image = decoderInstance.getOutputImage(outputIndex)
                                ?: throw DecoderException()
                            try {
                                collector.convert(image)
                            } finally {
                                image.close()
                            }
                        } else {
                            null
                        }
                        // Released without rendering, since pictures are read through
                        // getOutputImage and not a surface.
                        decoderInstance.releaseOutputBuffer(outputIndex, false)

                        if (frame != null) {
                            // The sink receives one frame together with the number of consecutive
                            // slots it stands for.
                            frameSink.accept(frame, slotsToEmit)
                            // framesNeeded is at least 1 here, because the loop only runs while
                            // framesEmitted < framesNeeded.
                            onProgress.report(framesEmitted.toFloat() / framesNeeded)
                        }
                        // After end of stream the loop stops even if slots remain unfilled, since
                        // no later pictures will arrive.
                        if (isEndOfStream) break
                    }
                }
            }
        } catch (e: BaseException) {
            // Typed errors and cancellation pass through; codec, state and argument errors from
            // the media APIs become DecoderException.
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: MediaCodec.CodecException) {
            throw DecoderException(e)
        } catch (e: IllegalStateException) {
            throw DecoderException(e)
        } catch (e: IllegalArgumentException) {
            throw DecoderException(e)
        } finally {
            // Each cleanup step is wrapped so that a failing stop still lets release and
            // extractor.release run.
            runCatching { decoder?.stop() }
            runCatching { decoder?.release() }
            extractor.release()
        }
    }

    /**
     * Runs SaveTask on the IO dispatcher and returns the URI it produces.
     */
    suspend fun saveMedia(file: File, displayName: String, mimeType: String): Uri {
        return withContext(Dispatchers.IO) {
            SaveTask(mimeType, this@VideoExporter, file, displayName).run()
        }
    }

    /**
     * Copies file into a subfolder of the shared Pictures or Movies directory by direct file path,
     * then registers it with MediaStore through the DATA column. Any failure after the destination
     * is opened deletes the partial file and is passed through wrapThrowable.
     */
    suspend fun copyToPublicStorage(
        file: File,
        displayName: String,
        mimeType: String,
        isPicture: Boolean,
    ): Uri {
        val dirType = if (isPicture) Environment.DIRECTORY_PICTURES else Environment.DIRECTORY_MOVIES
        val dir = File(Environment.getExternalStoragePublicDirectory(dirType), "Koupgif")
        // A folder that neither exists nor can be created ends the call with StorageException
        // before anything is written.
        if (!dir.isDirectory && !dir.mkdirs()) throw StorageException(null)
        // An existing file with the same displayName is overwritten.
        val dest = File(dir, displayName)
        val out = try {
            FileOutputStream(dest)
        } catch (e: Throwable) {
            dest.delete()
            throw wrapThrowable(e)
        }
        try {
            out.use { output ->
                FileInputStream(file).use { input ->
                    val buffer = ByteArray(CopyBufferSize)
                    while (true) {
                        // Cancellation is checked per 256 KiB chunk; the catch below then removes
                        // the partial file.
                        coroutineContext.ensureActive()
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                    }
                }
            }
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DATA, dest.absolutePath)
                put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
                // TITLE drops the extension, so clip.gif becomes clip; a name without a dot stays
                // as is.
                put(MediaStore.MediaColumns.TITLE, displayName.substringBeforeLast('.'))
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                put(MediaStore.MediaColumns.SIZE, dest.length())
            }
            val collection = if (isPicture) MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            else MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            // A null insert result counts as failure, so the copied file is deleted as well.
            return app.contentResolver.insert(collection, values) ?: throw StorageException(null)
        } catch (e: Throwable) {
            dest.delete()
            throw wrapThrowable(e)
        }
    }

    /**
     * Publishes through MediaStore with a relative path. The row is inserted as pending, the bytes
     * are written through the resolver's output stream, and pending is cleared only after the copy
     * completes. RELATIVE_PATH, IS_PENDING and VOLUME_EXTERNAL_PRIMARY exist only from API 29.
     */
    suspend fun copyToMediaStore(
        file: File,
        displayName: String,
        mimeType: String,
        isPicture: Boolean,
    ): Uri {
        val resolver = app.contentResolver
        val collection = if (isPicture) MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        else MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        val dirType = if (isPicture) Environment.DIRECTORY_PICTURES else Environment.DIRECTORY_MOVIES
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, "$dirType/Koupgif")
            // While pending, the item stays hidden from other apps until the update below sets the
            // flag to 0.
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        // Runtime errors and a null result from insert both become StorageException. Nothing has
        // been created yet, so there is nothing to delete.
        val dest = try {
            resolver.insert(collection, values)
        } catch (e: RuntimeException) {
            throw StorageException(e)
        } ?: throw StorageException(null)
        try {
            // A null output stream also throws StorageException, which lands in the catch and
            // deletes the pending row.
            resolver.openOutputStream(dest)?.use { output ->
                FileInputStream(file).use { input ->
                    val buffer = ByteArray(CopyBufferSize)
                    while (true) {
                        coroutineContext.ensureActive()
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                    }
                }
            } ?: throw StorageException(null)
            resolver.update(
                dest, ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }, null, null
            )
            return dest
        } catch (e: Throwable) {
            // Deletion is best effort, so its own failure cannot hide the original error.
            runCatching { resolver.delete(dest, null, null) }
            throw wrapThrowable(e)
        }
    }

    companion object {
        /**
         * Dequeue timeout for decoder buffers, in microseconds (10 ms).
         */
        private const val PollTimeoutUs = 10_000L
        /**
         * How far past endUs input keeps being fed to the decoder.
         */
        private const val SafetyMarginUs = 1_000_000L
        /**
         * Copy chunk size, 256 KiB.
         */
        private const val CopyBufferSize = 262_144
        /**
         * Longest side of fallback thumbnails, in pixels.
         */
        private const val ThumbnailTargetPx = 160

        /**
         * From API 27 on, FrameGrabber handles extraction. Older devices grab the closest sync
         * frame and scale it so its longer side is 160 px. Example: 1920x1080 gives scale 160/1920
         * ≈ 0.0833, so 160x90; a frame already 160 px or smaller is returned as is.
         */
        fun extractThumbnail(retriever: MediaMetadataRetriever, timeUs: Long): Bitmap? {
            if (Build.VERSION.SDK_INT >= 27) return FrameGrabber.extractFrame(retriever, timeUs)
            val raw = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC) ?: return null
            val scale = ThumbnailTargetPx.toFloat() / max(raw.width, raw.height)
            if (scale >= 1f) return raw
            val w = (raw.width * scale).toInt().coerceAtLeast(1)
            val h = (raw.height * scale).toInt().coerceAtLeast(1)
            // createScaledBitmap may return the source itself, so raw is recycled only when a new
            // bitmap was made.
            return Bitmap.createScaledBitmap(raw, w, h, true).also { if (it !== raw) raw.recycle() }
        }

        /**
         * Multiplies the slot index by the interval and truncates toward zero. Computing from the
         * index, rather than summing intervals, keeps rounding from accumulating. Example: start
         * 500000, interval 33333.33, index 3 gives 599999.
         */
        fun frameTimeUs(startUs: Long, intervalUs: Double, index: Int): Long =
            startUs + (index * intervalUs).toLong()

        /**
         * Export errors and cancellation return unchanged, and SecurityException becomes
         * PermissionException. An IOException whose cause chain mentions a full disk becomes
         * NoSpaceException, and everything else becomes StorageException.
         */
        fun wrapThrowable(e: Throwable): Throwable {
            if (e is BaseException || e is CancellationException) return e
            if (e is SecurityException) return PermissionException()
            if (e is IOException) {
                var c: Throwable? = e
                while (c != null) {
                    val msg = c.message ?: ""
                    if ("ENOSPC" in msg || "No space left" in msg) return NoSpaceException(0L, e)
                    c = c.cause
                }
            }
            return StorageException(e)
        }

        /**
         * Creates a decoder for the track's MIME and configures it without a surface for flexible
         * YUV 420 output, which getOutputImage can read. The color format is written into
         * inputFormat itself, so the caller's format object changes. A failed plain configure
         * releases the codec before DecoderException is thrown.
         */
        fun createConfiguredDecoder(inputFormat: MediaFormat): MediaCodec {
            val mime = inputFormat.getString(MediaFormat.KEY_MIME)!!
            val decoder = try {
                MediaCodec.createDecoderByType(mime)
            } catch (e: IOException) {
                throw DecoderException(e)
            } catch (e: IllegalArgumentException) {
                throw DecoderException(e)
            }

            fun configure(): MediaCodec {
                inputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
                val transfer = if (inputFormat.containsKey("color-transfer")) {
                    inputFormat.getInteger("color-transfer")
                } else {
                    // A missing key counts as SDR, so the SDR request below is skipped.
                    MediaFormat.COLOR_TRANSFER_SDR_VIDEO
                }
                // When the track's color-transfer is 6 or 7 on API 33 and later, the decoder is
                // first asked for SDR output.
                if ((transfer == 6 || transfer == 7) && Build.VERSION.SDK_INT >= 33) {
                    // The request goes on a copy, so the fallback configure below uses the format
                    // without it.
                    val hdrFormat = FormatCompat.copy(inputFormat)
                    hdrFormat.setInteger(MediaFormat.KEY_COLOR_TRANSFER_REQUEST, MediaFormat.COLOR_TRANSFER_SDR_VIDEO)
                    try {
                        decoder.configure(hdrFormat, null, null, 0)
                        return decoder
                    } catch (e: RuntimeException) {
                        // reset returns the codec to its uninitialized state so it can be
                        // configured again with the plain format.
                        decoder.reset()
                    }
                }
                try {
                    decoder.configure(inputFormat, null, null, 0)
                } catch (e: RuntimeException) {
                    decoder.release()
                    throw DecoderException(e)
                }
                return decoder
            }
            return configure()
        }

        /**
         * Copies compressed samples of the selected tracks straight into muxer until each track
         * reaches endUs or the extractor runs out, shifting timestamps so the output starts at 0.
         * Copying begins at the first video sample the extractor yields from its current position.
         */
        fun copySelectedSamples(
            extractor: MediaExtractor,
            muxer: MediaMuxer,
            tracks: LinkedHashMap<Int, OutputTrack>,
            endUs: Long,
            onProgress: ProgressCallback,
            scope: CoroutineScope,
        ) {
            // The buffer fits the largest KEY_MAX_INPUT_SIZE among the tracks but is never smaller
            // than 1 MiB. tracks must not be empty, since maxOf throws on an empty map.
            var minBufferSize = tracks.keys.maxOf { idx ->
                val fmt = extractor.getTrackFormat(idx)
                if (fmt.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) fmt.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) else 0
            }
            minBufferSize = max(minBufferSize, 1 shl 20)

            val buffer = ByteBuffer.allocateDirect(minBufferSize)
            val bufferInfo = MediaCodec.BufferInfo()
            val finished = mutableSetOf<Int>()
            var startedAt = -1L

            // Ends when every selected track has reached endUs, or when the extractor has no more
            // samples.
            while (finished.size < tracks.size) {
                scope.ensureActive()
                val trackIndex = extractor.sampleTrackIndex
                if (trackIndex < 0) break
                val track = tracks[trackIndex]
                val pts = extractor.sampleTime

                // Samples from unmapped tracks, or from tracks already finished, are skipped.
                if (track == null || trackIndex in finished) {
                    extractor.advance()
                    continue
                }
                val isVideo = track.isVideo
                // The first sample at or past endUs marks its track finished and is not written.
                if (pts >= endUs) {
                    finished += trackIndex
                    extractor.advance()
                    continue
                }
                // Le découpage démarre sur le premier échantillon vidéo
                if (startedAt < 0) {
                    // Until the first video sample appears, audio is skipped so the output opens
                    // on video.
                    if (!isVideo) {
                        extractor.advance()
                        continue
                    }
                    startedAt = pts
                }
                // Samples with a timestamp earlier than the first video sample are dropped, so no
                // negative time is written.
                if (pts < startedAt) {
                    extractor.advance()
                    continue
                }

                val size = extractor.readSampleData(buffer, 0)
                if (size < 0) break

                // Example: with startedAt 4000000, a sample at 4500000 is written at 500000. Only
                // the key-frame flag is carried over.
                bufferInfo.offset = 0
                bufferInfo.size = size
                bufferInfo.presentationTimeUs = pts - startedAt
                bufferInfo.flags = if ((extractor.sampleFlags and MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0)
                    MediaCodec.BUFFER_FLAG_KEY_FRAME else 0

                muxer.writeSampleData(track.index, buffer, bufferInfo)

                // Progress follows video only. Example: startedAt 4000000, endUs 10000000 and pts
                // 7000000 give 0.5.
                if (isVideo && endUs > startedAt) {
                    onProgress.report(((pts - startedAt).toFloat() / (endUs - startedAt)).coerceIn(0f, 1f))
                }
                extractor.advance()
            }
            // Without a video sample before endUs or the end of data, nothing usable was written,
            // and this is reported as ExportException.
            if (startedAt < 0) throw ExportException(null)
        }

        /**
         * Adds the first video track and, when includeAudio is set, every audio track the muxer
         * accepts. Returns a map from extractor index to OutputTrack in extractor track order.
         * Rejected audio is skipped; a rejected video track throws IncompatibleFormatException,
         * and a source with no video throws NoVideoTrackException.
         */
        fun addTracks(
            extractor: MediaExtractor,
            muxer: MediaMuxer,
            includeAudio: Boolean,
        ): LinkedHashMap<Int, OutputTrack> {
            val result = LinkedHashMap<Int, OutputTrack>()
            var videoDone = false
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME) ?: ""
                val isVideo = mime.startsWith("video/")
                val isAudio = mime.startsWith("audio/")
                // Later video tracks, non-audio tracks and audio when excluded are all skipped.
                if ((isVideo && videoDone) || (!isVideo && !(isAudio && includeAudio))) continue
                val outIndex = try {
                    muxer.addTrack(format)
                } catch (e: RuntimeException) {
                    if (isVideo) throw IncompatibleFormatException("Format incompatible avec le mode Rapide", e)
                    continue
                }
                // A track is selected on the extractor only after the muxer accepts it, so
                // rejected audio is never read.
                extractor.selectTrack(i)
                result[i] = OutputTrack(outIndex, isVideo)
                if (isVideo) videoDone = true
            }
            if (!videoDone) throw NoVideoTrackException()
            return result
        }
    }
}
