/*
 * Stands in for android.media.MediaExtractor: serves a .y4m file or a muxer stand-in file as
 * tracks with timed samples, sync flags and seeking; samples of the selected tracks come in time
 * order. Unknown or unreadable data makes setDataSource throw IOException.
 */
package unnamed.device

import android.content.ContentResolver
import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer

@Implements(MediaExtractor::class)
class ExtractorStandIn {
    private var tracks = emptyList<Track>()
    private var pos = IntArray(0)
    private val selected = sortedSetOf<Int>()

    private fun open(bytes: () -> ByteArray) {
        tracks = try {
            // Only data that MediaFile.read accepts can be opened, whereas MediaExtractor parses
            // real containers such as MP4.
            MediaFile.read(bytes())
        } catch (e: IOException) {
            throw e
        } catch (e: RuntimeException) {
            throw IOException("Média illisible", e)
        }
        pos = IntArray(tracks.size)
    }

    @Implementation
    fun setDataSource(context: Context, uri: Uri, headers: Map<String, String>?) = open {
        // headers are ignored and only content and file uris are read; MediaExtractor also accepts
        // network uris, using the headers.
        when (uri.scheme) {
            ContentResolver.SCHEME_CONTENT ->
                context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: throw IOException("$uri")
            ContentResolver.SCHEME_FILE, null -> File(uri.path!!).readBytes()
            else -> throw IOException("Schéma non pris en charge : $uri")
        }
    }

    @Implementation
    fun setDataSource(path: String) = open { File(path).readBytes() }

    @Implementation
    fun setDataSource(fd: FileDescriptor) = open { FileInputStream(fd).also { it.channel.position(0) }.readBytes() }

    @Implementation
    fun getTrackCount() = tracks.size

    @Implementation
    fun getTrackFormat(index: Int) = MediaFormat(tracks[index].format)

    @Implementation
    fun selectTrack(index: Int) {
        selected += index
    }

    @Implementation
    fun unselectTrack(index: Int) {
        selected -= index
    }

    /** The selected track whose next sample comes first, or null at the end. */
    private fun current() = selected.filter { pos[it] < tracks[it].samples.size }
        .minByOrNull { tracks[it].samples[pos[it]].timeUs }

    private fun sample() = current()?.let { tracks[it].samples[pos[it]] }

    @Implementation
    fun readSampleData(buffer: ByteBuffer, offset: Int): Int {
        val s = sample() ?: return -1
        buffer.clear()
        buffer.position(offset)
        buffer.put(s.data)
        buffer.limit(offset + s.data.size)
        buffer.position(offset)
        return s.data.size
    }

    @Implementation
    fun getSampleTime() = sample()?.timeUs ?: -1L

    @Implementation
    fun getSampleTrackIndex() = current() ?: -1

    @Implementation
    fun getSampleFlags() = sample()?.flags ?: -1

    @Implementation
    fun advance(): Boolean {
        val t = current() ?: return false
        pos[t]++
        return current() != null
    }

    /** Moves every selected track to its sync sample chosen by mode around timeUs. */
    @Implementation
    fun seekTo(timeUs: Long, mode: Int) {
        for (t in selected) {
            val samples = tracks[t].samples
            val syncs = samples.indices.filter { samples[it].flags and MediaExtractor.SAMPLE_FLAG_SYNC != 0 }
            val prev = syncs.lastOrNull { samples[it].timeUs <= timeUs } ?: syncs.firstOrNull() ?: 0
            val next = syncs.firstOrNull { samples[it].timeUs >= timeUs } ?: samples.size
            pos[t] = when (mode) {
                MediaExtractor.SEEK_TO_PREVIOUS_SYNC -> prev
                MediaExtractor.SEEK_TO_NEXT_SYNC -> next
                else -> if (next == samples.size ||
                    timeUs - samples[prev].timeUs <= samples[next].timeUs - timeUs) prev else next
            }
        }
    }

    @Implementation
    fun release() {
        tracks = emptyList()
        selected.clear()
    }
}
