/*
 * Covers three steps: how PreparingActivity routes a chosen video, how ReadyActivity picks a
 * reference through the Matisse picker with a duration filter, and the free-space check before
 * repair. Test videos are zero-filled files in a DCIM folder under the cache directory. Each gets
 * a set modification time and, when given, a duration registered with
 * ShadowMediaMetadataRetriever. Two content providers serve MediaStore-style rows and shared
 * files. Outcomes are read from static fields on the target activities.
 */
package com.dream.era.repair

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.dream.era.common.SharePrefHelper
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.global.selector.filter.Filter
import com.dream.era.global.selector.internal.entity.IncapableCause
import com.dream.era.global.selector.internal.entity.Item
import com.dream.era.global.selector.internal.entity.SelectionSpec
import com.dream.era.global.selector.ui.MatisseActivity
import com.dream.era.repair.ui.activity.ErrorActivity
import com.dream.era.repair.ui.activity.FileNotBrokenActivity
import com.dream.era.repair.ui.activity.PreparingActivity
import com.dream.era.repair.ui.activity.ReadyActivity
import com.dream.era.repair.ui.activity.RepairingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

/** Checking the broken video and choosing the reference. */
@RunWith(RobolectricTestRunner::class)
class CheckVideoTest {
    private lateinit var context: Context
    private lateinit var dir: File

    /** A MediaStore with two videos and one picture. */
    open class FakeMediaStore : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
            uri.lastPathSegment!!.toIntOrNull()?.let { id ->
                MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("abc"[id - 1] + ".mp4")) }
            } ?: MatrixCursor(p).apply {
                // Values are positional, so they fit the caller's projection only when it asks for
                // five columns in matching order; the picture row has duration 0.
                addRow(arrayOf<Any>(1L, "a.mp4", "video/mp4", 2048L, 61000L))
                addRow(arrayOf<Any>(2L, "b.mp4", "video/mp4", 1024L, 500L))
                addRow(arrayOf<Any>(3L, "c.jpg", "image/jpeg", 512L, 0L))
            }
    }

    /** A file manager sharing the test's DCIM files by name. */
    class FileShare : FakeMediaStore() {
        override fun getType(uri: Uri) = "video/mp4"
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(
            File(context!!.cacheDir, "DCIM/" + uri.lastPathSegment), ParcelFileDescriptor.MODE_READ_ONLY)
    }

    @Before
    fun setUp() {
        // The SharePrefHelper instance cache is cleared so each test gets helpers bound to its own
        // application, not one kept from an earlier test.
        SharePrefHelper.instanceCache.clear()
        ReadyActivity.restoreLastPath = false
        context = RuntimeEnvironment.getApplication()
        dir = File(context.cacheDir, "DCIM").apply { mkdirs() }
    }

    /**
     * Writes size zero bytes and sets the modification time to a fixed base minus age × 10 s. A
     * larger age means an older file: age 3 is 30 000 ms earlier than age 0. A null duration
     * registers no metadata, so the file's length cannot be read.
     */
    private fun video(name: String, age: Long, durationMs: String?, size: Int = 1000): File {
        val file = File(dir, name)
        file.writeBytes(ByteArray(size))
        file.setLastModified(1_700_000_000_000L - age * 10_000)
        durationMs?.let { ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, METADATA_KEY_DURATION, it) }
        return file
    }

    /**
     * Registers a million total, free and available blocks for the movies directory; before this
     * call the space check in repairNeedsRoomForBothFiles fails.
     */
    private fun enoughSpace() = ShadowStatFs.registerStats(
        context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), 1_000_000, 1_000_000, 1_000_000)

    /**
     * Builds PreparingActivity for a path or uri, then polls up to 500 times (10 ms sleep plus a
     * looper idle each) until it starts something. It then requires the activity to be finishing
     * and returns the intent it started.
     */
    private fun route(path: String?, uri: Uri? = null): Intent {
        val activity = Robolectric.buildActivity(
            PreparingActivity::class.java, PreparingActivity.createIntent(context, path, uri)).setup().get()
        var i = 0
        while (shadowOf(activity).peekNextStartedActivity() == null && i++ < 500) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(activity.isFinishing)
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun checkRoutesByWhatTheFileHolds() {
        enoughSpace()
        // Files by age: newest.mov and notes.txt (0), broken (1), newer.MP4 (2), old (3).
        // notes.txt has a duration but is not a video; newest.mov and broken have none.
        val healthyOld = video("old.mp4", 3, "4000")
        val healthyNewer = video("newer.MP4", 2, "3000")
        video("newest.mov", 0, null)
        video("notes.txt", 0, "1000")
        val broken = video("broken.mp4", 1, null)

        val missing = File(dir, "gone.mp4").absolutePath
        // A missing path routes to ErrorActivity, with the path as its message; a zero-byte file
        // routes there too.
        assertEquals(ErrorActivity::class.java.name, route(missing).component!!.className)
        assertEquals(missing, ErrorActivity.errorMessage)
        val empty = video("empty.mp4", 5, null, 0).absolutePath
        assertEquals(ErrorActivity::class.java.name, route(empty).component!!.className)

        // The shared old.mp4 is copied into external movies/xiaobai. The duration is registered on
        // the copy's path, so the copy reads as healthy and routes to FileNotBrokenActivity with
        // the copy's path.
        Robolectric.setupContentProvider(FileShare::class.java, "files")
        val copy = File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "xiaobai/old.mp4")
        ShadowMediaMetadataRetriever.addMetadata(copy.absolutePath, METADATA_KEY_DURATION, "4000")
        val shared = Uri.parse("content://files/old.mp4")
        assertEquals(FileNotBrokenActivity::class.java.name, route(null, shared).component!!.className)
        assertEquals(copy.absolutePath, FileNotBrokenActivity.errorMessage)
        assertTrue(copy.readBytes().contentEquals(healthyOld.readBytes()))

        // broken routes to ReadyActivity. The expected reference is newer.MP4: newer than old.mp4,
        // with an upper-case extension, while the newer notes.txt and newest.mov are passed over.
        assertEquals(ReadyActivity::class.java.name, route(broken.absolutePath).component!!.className)
        assertEquals(broken.absolutePath, ReadyActivity.title)
        assertEquals(healthyNewer.absolutePath, ReadyActivity.filePath)
    }

    private fun ready(title: String, reference: String?): ReadyActivity {
        // The statics are set before the build because ReadyActivity reads them as it is created.
        ReadyActivity.title = title
        ReadyActivity.filePath = reference
        return Robolectric.buildActivity(ReadyActivity::class.java, Intent(context, ReadyActivity::class.java))
            .setup().get()
    }

    @Test
    fun pickerListsVideosAndAReferenceNeedsADuration() {
        Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        // The provider is registered under the "media" authority and read permission is granted,
        // so the picker can query the rows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)
        val activity = ready(video("broken.mp4", 1, null).absolutePath, null)
        val empty = activity.findViewById<View>(R.id.f_video_ready_layout_empty)
        assertEquals(View.VISIBLE, empty.visibility)
        empty.performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        // With no reference, the empty layout is shown; clicking it starts the picker with request
        // code 2003.
        assertEquals(2003, pick.requestCode)
        // Adds a filter that rejects items under 1000 ms with the message "too short".
        SelectionSpec.getInstance().filters!!.add(object : Filter() {
            override fun validate(context: Context, item: Item) = if (item.duration >= 1000) null
                else IncapableCause().apply { message = "too short" }
        })

        val picker = Robolectric.buildActivity(MatisseActivity::class.java, pick.intent).setup().get()
        val list = picker.findViewById<ListView>(R.id.matisse_list)
        // Two entries: the picture row is not listed.
        assertEquals(2, list.adapter.count)
        // Position 1 with id 2 is b.mp4 at 500 ms, below 1000, so a toast appears and the picker
        // stays open. Position 0 with id 1 is a.mp4 at 61000 ms, which passes and finishes the
        // picker.
        list.performItemClick(null, 1, 2)
        assertEquals("too short", ShadowToast.getTextOfLatestToast())
        assertFalse(picker.isFinishing)
        list.performItemClick(null, 0, 1)
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val result = shadowOf(picker).resultIntent
        val uri = result.getParcelableArrayListExtra<Uri>("extra_result_selection")!![0]
        assertEquals(Uri.parse("content://media/external/video/media/1"), uri)

        // No duration has been registered for the content uri's data source yet, so the result is
        // refused with a confirm dialog and selectedPath stays null.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, result)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is ConfirmDialog && dialog.isShowing)
        assertNull(activity.selectedPath)

        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, uri), METADATA_KEY_DURATION, "61000")
        // Once 61000 ms is registered, the same result is accepted and shown, and the info line
        // starts with the name served for id 1.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, result)
        assertEquals(uri.toString(), activity.selectedPath)
        assertEquals(uri, activity.selectedUri)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.f_video_ready_layout_result).visibility)
        val info = activity.findViewById<TextView>(R.id.f_video_ready_info)
        assertTrue(info.text.startsWith("a.mp4\n"))

        val second = Uri.parse("content://media/external/video/media/2")
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, second), METADATA_KEY_DURATION, "500")
        // A result with only 500 ms is still accepted here: only the picker's filter enforced
        // 1000. The name is also recorded for analytics.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("extra_result_selection", arrayListOf(second)))
        assertTrue(info.text.startsWith("b.mp4\n"))
        assertEquals("b.mp4", AnalyticsHelper.okName)
    }

    @Test
    fun repairNeedsRoomForBothFiles() {
        val broken = video("broken.mp4", 1, null).absolutePath
        val reference = video("old.mp4", 3, "4000").absolutePath
        val activity = ready(broken, reference)
        val repair = activity.findViewById<View>(R.id.f_video_ready_layout_repair)
        // Free space has not been registered yet, so the click only shows a confirm dialog and
        // starts nothing.
        repair.performClick()
        assertTrue(ShadowDialog.getLatestDialog() is ConfirmDialog)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)

        enoughSpace()
        repair.performClick()
        // With space registered, the repair page starts with both paths handed over through
        // statics, and ReadyActivity finishes.
        assertEquals(RepairingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(broken, RepairingActivity.sourcePath)
        assertEquals(reference, RepairingActivity.importedPath)
        assertTrue(activity.isFinishing)
    }
}
