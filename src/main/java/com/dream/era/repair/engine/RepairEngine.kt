package com.dream.era.repair.engine

import org.mp4parser.IsoFile
import org.mp4parser.boxes.iso14496.part12.FileTypeBox
import org.mp4parser.boxes.iso14496.part12.TrackBox
import org.mp4parser.boxes.iso14496.part15.AvcConfigurationBox
import org.mp4parser.boxes.iso14496.part15.HevcConfigurationBox
import org.mp4parser.boxes.sampleentry.SampleEntry
import org.mp4parser.boxes.sampleentry.VisualSampleEntry
import org.mp4parser.muxer.AbstractTrack
import org.mp4parser.muxer.Movie
import org.mp4parser.muxer.Sample
import org.mp4parser.muxer.TrackMetaData
import org.mp4parser.muxer.builder.DefaultMp4Builder
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.nio.channels.FileChannel
import java.nio.channels.WritableByteChannel

/**
 * Rebuilds a video whose index is lost: the video track setup comes from a healthy reference of the
 * same camera, the frames from the broken file's media data. Sound is not rebuilt.
 */
object RepairEngine {

    private const val SLICE = 1
    private const val FIRST = 2
    private const val KEY = 4

    private class BoxPos(val type: String, val start: Long, val dataStart: Long, val end: Long)

    private class Frame(val offset: Long, val size: Long, val key: Boolean)

    private class Setup(
        val fileType: FileTypeBox?, val entry: SampleEntry, val lengthSize: Int, val hevc: Boolean,
        val meta: TrackMetaData, val frameDuration: Long
    )

    /**
     * Writes the repaired video to output and returns its frame count. Throws IOException when the
     * reference has no usable video track or the broken file yields no frame; output is then not written.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun repair(broken: File, reference: File, output: File): Int {
        val setup = readSetup(reference)
        RandomAccessFile(broken, "r").use { raf ->
            val mdat = topBoxes(raf).firstOrNull { it.type == "mdat" }
                ?: throw IOException("no media data in $broken")
            val frames = findFrames(raf, mdat.dataStart, mdat.end, setup)
            if (frames.isEmpty()) throw IOException("no frame found in $broken")
            val movie = Movie()
            movie.addTrack(RecoveredTrack(raf.channel, frames, setup))
            val builder = object : DefaultMp4Builder() {
                override fun createFileTypeBox(movie: Movie): FileTypeBox =
                    setup.fileType ?: super.createFileTypeBox(movie)
            }
            FileOutputStream(output).use { builder.build(movie).writeContainer(it.channel) }
            return frames.size
        }
    }

    /**
     * The file's top-level boxes. A box cut short ends with the file; the walk stops at the first
     * header that can't be real.
     */
    private fun topBoxes(raf: RandomAccessFile): List<BoxPos> {
        val boxes = ArrayList<BoxPos>()
        val length = raf.length()
        var pos = 0L
        val type = ByteArray(4)
        while (pos + 8 <= length) {
            raf.seek(pos)
            var size = raf.readInt().toLong() and 0xFFFFFFFFL
            raf.readFully(type)
            var header = 8L
            if (size == 1L && pos + 16 <= length) {
                size = raf.readLong()
                header = 16L
            } else if (size == 0L) {
                size = length - pos
            }
            if (size < header || !type.all { it in 0x20..0x7E }) break
            boxes.add(BoxPos(String(type, Charsets.ISO_8859_1), pos, pos + header, minOf(pos + size, length)))
            pos += size
        }
        return boxes
    }

    /** Only the reference's file type and index are read, never its media data. */
    private fun readSetup(reference: File): Setup {
        val head = ByteArrayOutputStream()
        RandomAccessFile(reference, "r").use { raf ->
            for (box in topBoxes(raf)) {
                if (box.type != "ftyp" && box.type != "moov") continue
                val bytes = ByteArray((box.end - box.start).toInt())
                raf.seek(box.start)
                raf.readFully(bytes)
                head.write(bytes)
            }
        }
        val iso = IsoFile(Channels.newChannel(ByteArrayInputStream(head.toByteArray())))
        val trak = iso.movieBox?.getBoxes(TrackBox::class.java)
            ?.firstOrNull { it.mediaBox?.handlerBox?.handlerType == "vide" }
            ?: throw IOException("no video track in $reference")
        val stbl = trak.sampleTableBox
        val entry = stbl.sampleDescriptionBox?.sampleEntry as? VisualSampleEntry
            ?: throw IOException("no video sample description in $reference")
        val avc = entry.getBoxes(AvcConfigurationBox::class.java).firstOrNull()
        val hvc = entry.getBoxes(HevcConfigurationBox::class.java).firstOrNull()
        val lengthSize = (avc?.lengthSizeMinusOne ?: hvc?.lengthSizeMinusOne
            ?: throw IOException("reference is neither H.264 nor H.265")) + 1
        val frameDuration = stbl.timeToSampleBox?.entries?.maxByOrNull { it.count }?.delta
            ?: throw IOException("no frame duration in $reference")
        val mdhd = trak.mediaBox.mediaHeaderBox
        val tkhd = trak.trackHeaderBox
        val meta = TrackMetaData()
        meta.timescale = mdhd.timescale
        meta.language = mdhd.language
        meta.width = tkhd.width
        meta.height = tkhd.height
        meta.matrix = tkhd.matrix
        return Setup(
            iso.getBoxes(FileTypeBox::class.java).firstOrNull(), entry, lengthSize, hvc != null,
            meta, frameDuration
        )
    }

    /**
     * Walks [start, end) as length-prefixed units up to the first one that can't be real. A frame
     * starts at each first slice; units between two frames' slices go with the later frame.
     */
    private fun findFrames(raf: RandomAccessFile, start: Long, end: Long, setup: Setup): List<Frame> {
        val frames = ArrayList<Frame>()
        val head = ByteArray(3)
        var frameStart = -1L
        var pending = -1L
        var hasSlice = false
        var key = false
        var pos = start
        while (pos + setup.lengthSize <= end) {
            raf.seek(pos)
            var len = 0L
            repeat(setup.lengthSize) { len = (len shl 8) or raf.readUnsignedByte().toLong() }
            if (len < 1 || pos + setup.lengthSize + len > end) break
            head.fill(0)
            raf.readFully(head, 0, minOf(len, 3L).toInt())
            val kind = unitKind(head, len, setup.hevc)
            if (kind < 0) break
            if (kind and SLICE != 0) {
                if (kind and FIRST != 0 && hasSlice) {
                    val next = if (pending >= 0) pending else pos
                    frames.add(Frame(frameStart, next - frameStart, key))
                    frameStart = next
                    key = false
                }
                if (frameStart < 0) frameStart = pos
                hasSlice = true
                pending = -1
                key = key || kind and KEY != 0
            } else {
                if (frameStart < 0) frameStart = pos
                if (hasSlice && pending < 0) pending = pos
            }
            pos += setup.lengthSize + len
        }
        if (hasSlice) frames.add(Frame(frameStart, (if (pending >= 0) pending else pos) - frameStart, key))
        return frames
    }

    /** SLICE/FIRST/KEY bits of a unit from its first bytes, or -1 when it can't be a real unit. */
    private fun unitKind(head: ByteArray, len: Long, hevc: Boolean): Int {
        val b0 = head[0].toInt() and 0xFF
        val b1 = head[1].toInt() and 0xFF
        if (b0 and 0x80 != 0) return -1
        if (!hevc) {
            val type = b0 and 0x1F
            if (type == 0 || type > 23) return -1
            if (type > 5) return 0
            if (len < 2) return -1
            val first = if (type != 3 && type != 4 && b1 and 0x80 != 0) FIRST else 0
            return SLICE or first or (if (type == 5) KEY else 0)
        }
        val type = b0 shr 1
        if (len < 2 || b1 and 0x07 == 0 || type in 10..15 || type in 22..31 || type > 40) return -1
        if (type >= 32) return 0
        if (len < 3) return -1
        val first = if (head[2].toInt() and 0x80 != 0) FIRST else 0
        return SLICE or first or (if (type in 16..21) KEY else 0)
    }

    private class RecoveredTrack(
        private val data: FileChannel, private val frames: List<Frame>, private val setup: Setup
    ) : AbstractTrack("video") {
        private val samples: List<Sample> = frames.map { FrameSample(data, it, setup.entry) }

        override fun getSampleEntries(): List<SampleEntry> = listOf(setup.entry)

        override fun getSampleDurations(): LongArray = LongArray(frames.size) { setup.frameDuration }

        override fun getSyncSamples(): LongArray =
            frames.indices.filter { frames[it].key }.map { it + 1L }.toLongArray()

        override fun getTrackMetaData(): TrackMetaData = setup.meta

        override fun getHandler(): String = "vide"

        override fun getSamples(): List<Sample> = samples

        override fun close() {}
    }

    /** One frame, read from the broken file only when it is written. */
    private class FrameSample(
        private val data: FileChannel, private val frame: Frame, private val entry: SampleEntry
    ) : Sample {
        override fun writeTo(channel: WritableByteChannel) {
            var done = 0L
            while (done < frame.size) {
                val n = data.transferTo(frame.offset + done, frame.size - done, channel)
                if (n <= 0) throw IOException("media data ended early")
                done += n
            }
        }

        override fun getSize(): Long = frame.size

        override fun asByteBuffer(): ByteBuffer {
            val buffer = ByteBuffer.allocate(frame.size.toInt())
            while (buffer.hasRemaining()) {
                if (data.read(buffer, frame.offset + buffer.position()) < 0) throw IOException("media data ended early")
            }
            buffer.flip()
            return buffer
        }

        override fun getSampleEntry(): SampleEntry = entry
    }
}
