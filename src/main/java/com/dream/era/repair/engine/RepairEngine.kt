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
import java.io.EOFException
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
    /** A parameter set or SEI of up to LEAD_LEN bytes with the nal_ref_idc the standard gives it. */
    private const val LEAD = 8
    private const val LEAD_LEN = 4096

    /** Units in a row that show where to go on after bytes that aren't video. */
    private const val CHAIN = 4

    private class BoxPos(val type: String, val start: Long, val dataStart: Long, val end: Long)

    private class Frame(val offset: Long, val size: Long, val key: Boolean)

    private class NalUnit(val len: Long, val kind: Int)

    /** The broken file read through a window, as the walk looks at many nearby positions. */
    private class Window(private val raf: RandomAccessFile) {
        private val bytes = ByteArray(1 shl 16)
        private var from = 0L
        private var count = 0

        fun byteAt(pos: Long): Int {
            if (pos < from || pos >= from + count) {
                raf.seek(pos)
                from = pos
                count = raf.read(bytes)
                if (count <= 0) throw EOFException()
            }
            return bytes[(pos - from).toInt()].toInt() and 0xFF
        }
    }

    private class Setup(
        val fileType: FileTypeBox?, val entry: SampleEntry, val lengthSize: Int, val hevc: Boolean,
        val meta: TrackMetaData, val frameDuration: Long, val maxUnit: Long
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
        // A longer unit can't be real: an encoded picture never outgrows twice its pixel count,
        // whatever the scene.
        val maxUnit = 2L * entry.width * entry.height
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
            meta, frameDuration, maxUnit
        )
    }

    /**
     * Walks [start, end) as length-prefixed units. Where a unit can't be real (a sound chunk of an
     * interleaved recording, garbage, a cut end) the walk goes on at [nextChain]; a frame never spans
     * skipped bytes. A frame starts at each first slice; units between two frames' slices go with the
     * later frame.
     */
    private fun findFrames(raf: RandomAccessFile, start: Long, end: Long, setup: Setup): List<Frame> {
        val frames = ArrayList<Frame>()
        var frameStart = -1L
        var pending = -1L
        var hasSlice = false
        var key = false
        val data = Window(raf)
        fun close(at: Long) {
            if (hasSlice) frames.add(Frame(frameStart, (if (pending >= 0) pending else at) - frameStart, key))
            frameStart = -1
            pending = -1
            hasSlice = false
            key = false
        }
        var pos = start
        while (pos + setup.lengthSize <= end) {
            val unit = unitAt(data, pos, end, setup)
            if (unit == null) {
                close(pos)
                pos = nextChain(data, pos + 1, end, setup)
                if (pos < 0) break
                continue
            }
            val kind = unit.kind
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
            pos += setup.lengthSize + unit.len
        }
        close(pos)
        return frames
    }

    /**
     * The first position from [from] where a chain begins: CHAIN plausible units in a row (or fewer
     * ending exactly at end), the first one that may begin a frame. A shorter run that begins so, such
     * as a lone frame between two sound chunks, counts when no chain begins inside it and another unit
     * that may begin a frame, or end, follows it within 1 KB and four times the bytes skipped before
     * it (the next sound chunk). -1 when there is none.
     */
    private fun nextChain(data: Window, from: Long, end: Long, setup: Setup): Long {
        var short = -1L
        var shortEnd = end
        var pos = from
        while (pos < shortEnd) {
            if (beginsFrame(data, pos, end, setup)) {
                var next = pos
                var count = 0
                while (count < CHAIN && next < end) {
                    next += setup.lengthSize + (unitAt(data, next, end, setup) ?: break).len
                    count++
                }
                if (count == CHAIN || next == end) return pos
                val near = minOf(next + 1024 + 4 * (pos - from), end)
                if (short < 0 && (next..near).any { it == end || beginsFrame(data, it, end, setup) }) {
                    short = pos
                    shortEnd = next
                }
            }
            pos++
        }
        return short
    }

    /** Whether the unit at pos may begin a frame: a first slice, a parameter set or SEI. */
    private fun beginsFrame(data: Window, pos: Long, end: Long, setup: Setup): Boolean =
        (unitAt(data, pos, end, setup)?.kind ?: 0) and (FIRST or LEAD) != 0

    /** The unit at pos, or null when it can't be real, is longer than maxUnit or runs past end. */
    private fun unitAt(data: Window, pos: Long, end: Long, setup: Setup): NalUnit? {
        if (pos + setup.lengthSize > end) return null
        var len = 0L
        for (i in 0 until setup.lengthSize) len = (len shl 8) or data.byteAt(pos + i).toLong()
        if (len < 1 || len > setup.maxUnit || pos + setup.lengthSize + len > end) return null
        val head = ByteArray(3)
        for (i in 0 until minOf(len, 3L).toInt()) head[i] = data.byteAt(pos + setup.lengthSize + i).toByte()
        val kind = unitKind(head, len, setup.hevc)
        return if (kind < 0) null else NalUnit(len, kind)
    }

    /** SLICE/FIRST/KEY/LEAD bits of a unit from its first bytes, or -1 when it can't be a real unit. */
    private fun unitKind(head: ByteArray, len: Long, hevc: Boolean): Int {
        val b0 = head[0].toInt() and 0xFF
        val b1 = head[1].toInt() and 0xFF
        if (b0 and 0x80 != 0) return -1
        val lead = if (len <= LEAD_LEN) LEAD else 0
        if (!hevc) {
            val type = b0 and 0x1F
            if (type == 0 || type > 23) return -1
            if (type > 5) return if (type == 6 && b0 < 0x20 || type in 7..8 && b0 >= 0x20) lead else 0
            if (len < 2) return -1
            val first = if (type != 3 && type != 4 && b1 and 0x80 != 0) FIRST else 0
            return SLICE or first or (if (type == 5) KEY else 0)
        }
        val type = b0 shr 1
        if (len < 2 || b1 and 0x07 == 0 || type in 10..15 || type in 22..31 || type > 40) return -1
        if (type >= 32) return if (type <= 34 || type == 39) lead else 0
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
