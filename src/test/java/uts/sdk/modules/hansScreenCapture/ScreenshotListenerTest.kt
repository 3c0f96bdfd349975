package uts.sdk.modules.hansScreenCapture

import android.Manifest
import android.content.ContentValues
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import device.MediaStoreStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ScreenshotListenerTest {
	private val app = RuntimeEnvironment.getApplication()
	private val events = mutableListOf<String>()

	@Before
	fun registerMediaStore() {
		Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
	}

	/** The device saves an image, then the main looper delivers the change. */
	private fun save(relativePath: String, fileName: String) {
		app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
			put(MediaStore.Images.Media.RELATIVE_PATH, relativePath)
			put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
			put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
		})
		// Idling delivers the change notification on the main looper before the next assertion
		// runs.
		shadowOf(Looper.getMainLooper()).idle()
	}

	private fun listen() = addScreenshotListener { events.add("${it.uri} ${it.fileName} ${it.relativePath}") }

	@Test
	fun screenshotsAreReportedUntilRemoved() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
		val subscription = listen()
		// The test expects a camera image to produce no event.
		save("DCIM/Camera/", "IMG_1.jpg")
		assertTrue(events.isEmpty())
		save("Pictures/Screenshots/", "Screenshot_1.png")
		// The screenshot gets id 2 because the camera image saved first took id 1 in the
		// autoincrement table.
		assertEquals(listOf("content://media/external/images/media/2 Screenshot_1.png Pictures/Screenshots/"), events)
		subscription.remove()
		save("Pictures/Screenshots/", "Screenshot_2.png")
		// After removal, a new screenshot adds no event.
		assertEquals(1, events.size)
	}

	@Test
	fun nothingIsReportedWithoutThePermission() {
		// Logging is switched on so that the refused query leaves a message under the module's
		// tag.
		HansScreenCaptureController.setLogEnabled(true)
		val subscription = listen()
		save("Pictures/Screenshots/", "Screenshot_1.png")
		subscription.remove()
		HansScreenCaptureController.setLogEnabled(false)
		assertTrue(events.isEmpty())
		assertTrue(ShadowLog.getLogsForTag("hans-screen-capture").any { it.msg == "MediaStore query permission denied" })
	}
}
