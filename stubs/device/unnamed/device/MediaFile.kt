/*
 * Stands in for the phone's media containers: a clip is tracks (MediaFormat) holding samples
 * (time, flags, bytes). It reads a .y4m file or the muxer stand-in's own simple container, whose
 * layout is MAGIC, the track formats, then every sample with its track, time, flags and bytes.
 */
package unnamed.device

import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.OutputStream
import java.nio.ByteBuffer

class Sample(val timeUs: Long, val flags: Int, val data: ByteArray)

class Track(val format: MediaFormat, val samples: MutableList<Sample> = mutableListOf())

object MediaFile {
    private val MAGIC = "STANDINMUX\n".toByteArray()

    /** The tracks of a .y4m or muxer stand-in file; IOException for anything else. */
    fun read(bytes: ByteArray): List<Track> {
        val head = String(bytes, 0, minOf(bytes.size, 64), Charsets.ISO_8859_1)
        return when {
            head.startsWith("YUV4MPEG2 ") -> listOf(y4m(bytes))
            head.startsWith(String(MAGIC, Charsets.ISO_8859_1)) -> mux(bytes)
            else -> throw IOException("Format de média inconnu")
        }
    }

    private fun y4m(bytes: ByteArray): Track {
        var p = bytes.indexOf('\n'.code.toByte())
        val fields = String(bytes, 0, p, Charsets.ISO_8859_1).split(' ')
        fun field(c: Char) = fields.first { it.startsWith(c) }.substring(1)
        val w = field('W').toInt()
        val h = field('H').toInt()
        val (num, den) = field('F').split(':').map { it.toLong() }
        // The frame size assumes 4:2:0 chroma whatever the header's C field says: W4 H3 gives 12
        // luma bytes plus two 2x2 chroma planes, 20 in all.
        val size = w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2)
        val samples = mutableListOf<Sample>()
        while (p + 1 < bytes.size) {
            p = (p + 1 until bytes.size).first { bytes[it] == '\n'.code.toByte() } + 1
            if (p + size > bytes.size) throw IOException("Image y4m tronquée")
            val t = samples.size * 1_000_000L * den / num
            samples += Sample(t, MediaExtractor.SAMPLE_FLAG_SYNC, bytes.copyOfRange(p, p + size))
            p += size - 1
        }
        val format = MediaFormat.createVideoFormat("video/raw", w, h).apply {
            // The frame rate is an integer quotient, so F30000:1001 gives 29, while the sample
            // times above use the exact fraction.
            setInteger(MediaFormat.KEY_FRAME_RATE, (num / den).toInt())
            setLong(MediaFormat.KEY_DURATION, samples.size * 1_000_000L * den / num)
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, size)
        }
        return Track(format, samples)
    }

    private fun mux(bytes: ByteArray): List<Track> {
        val d = DataInputStream(ByteArrayInputStream(bytes, MAGIC.size, bytes.size))
        val tracks = List(d.readInt()) {
            val f = MediaFormat()
            repeat(d.readInt()) {
                val key = d.readUTF()
                when (d.readInt()) {
                    MediaFormat.TYPE_INTEGER -> f.setInteger(key, d.readInt())
                    MediaFormat.TYPE_LONG -> f.setLong(key, d.readLong())
                    MediaFormat.TYPE_FLOAT -> f.setFloat(key, d.readFloat())
                    MediaFormat.TYPE_STRING -> f.setString(key, d.readUTF())
                    else -> f.setByteBuffer(key, ByteBuffer.wrap(ByteArray(d.readInt()).also(d::readFully)))
                }
            }
            Track(f)
        }
        while (d.available() > 0) {
            val track = tracks[d.readInt()]
            val t = d.readLong()
            val flags = d.readInt()
            track.samples += Sample(t, flags, ByteArray(d.readInt()).also(d::readFully))
        }
        return tracks
    }

    /** Writes formats then samples (track index, sample) in the muxer stand-in's layout. */
    fun write(out: OutputStream, formats: List<MediaFormat>, samples: List<Pair<Int, Sample>>) {
        val d = DataOutputStream(out.buffered())
        d.write(MAGIC)
        d.writeInt(formats.size)
        for (f in formats) {
            val keys = f.keys.filter { f.getValueTypeForKey(it) != MediaFormat.TYPE_NULL }
            d.writeInt(keys.size)
            for (k in keys) {
                val type = f.getValueTypeForKey(k)
                d.writeUTF(k)
                d.writeInt(type)
                when (type) {
                    MediaFormat.TYPE_INTEGER -> d.writeInt(f.getInteger(k))
                    MediaFormat.TYPE_LONG -> d.writeLong(f.getLong(k))
                    MediaFormat.TYPE_FLOAT -> d.writeFloat(f.getFloat(k))
                    MediaFormat.TYPE_STRING -> d.writeUTF(f.getString(k)!!)
                    else -> f.getByteBuffer(k)!!.duplicate().let { b ->
                        d.writeInt(b.remaining())
                        while (b.hasRemaining()) d.write(b.get().toInt())
                    }
                }
            }
        }
        for ((track, s) in samples) {
            d.writeInt(track)
            d.writeLong(s.timeUs)
            d.writeInt(s.flags)
            d.writeInt(s.data.size)
            d.write(s.data)
        }
        d.flush()
    }
}
