// The start: does the host's part under Robolectric (an activity handed to UTSAndroid, the media
// store stand-in registered), then runs the calls given in -Dcalls="..." through the module's
// ...ByJs entries, printing what each callback receives.
package example

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.os.Looper
import android.provider.MediaStore
import android.view.WindowManager
import device.MediaStoreStandIn
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import uts.sdk.modules.hansScreenCapture.*
import kotlin.system.exitProcess

/**
 * Runs the example as a JUnit class, so that Robolectric supplies the Android runtime. The process
 * exits with 1 if any test fails.
 */
fun main() {
	val result = JUnitCore.runClasses(HostExample::class.java)
	result.failures.forEach { println("failed: ${it.trace}") }
	exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class HostExample {
	/**
	 * Formats the result types the module passes to callbacks. Anything else, including null, is
	 * printed with toString.
	 */
	private fun describe(res: Any?): String = when (res) {
		is ScreenCaptureStatusResult -> "enabled=${res.enabled} activeKeys=${res.activeKeys}"
		is ScreenCapturePermissionResult -> "status=${res.status} granted=${res.granted} canAskAgain=${res.canAskAgain}"
		is ScreenCaptureFail -> "errCode=${res.errCode} errMsg=${res.errMsg}"
		is ScreenshotEvent -> "timestamp=${res.timestamp} uri=${res.uri} fileName=${res.fileName} relativePath=${res.relativePath}"
		else -> res.toString()
	}

	/**
	 * Prints only the first argument, since the module passes its result as the single argument.
	 */
	private fun printer(name: String) = UTSCallback { println("  $name: ${describe(it.firstOrNull())}") }

	@Test
	fun run() {
		val app = RuntimeEnvironment.getApplication()
		val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
		// getUniActivity returns this activity. Without it, "request" fails with 9010002 and holds
		// have no current activity.
		UTSAndroid.hostActivity = activity
		Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
		var subscription: ScreenCaptureSubscription? = null
		// Calls are split on single spaces. For example, -Dcalls="prevent=pay listen
		// shot=Pictures/Screenshots/S.png" gives three calls, and the last one has the name "shot"
		// and the argument "Pictures/Screenshots/S.png".
		for (call in System.getProperty("calls", "").split(" ").filter { it.isNotBlank() }) {
			println("> $call")
			val name = call.substringBefore("=")
			// The argument is everything after the first "=", or null when there is no "=". For
			// prevent and allow, a null argument becomes the "default" key.
			val arg = if (call.contains("=")) call.substringAfter("=") else null
			when (name) {
				"prevent" -> preventScreenCaptureByJs(PreventScreenCaptureOptionsJSONObject().apply { key = arg; success = printer("success"); fail = printer("fail"); complete = printer("complete") })
				"allow" -> allowScreenCaptureByJs(AllowScreenCaptureOptionsJSONObject().apply { key = arg; success = printer("success"); fail = printer("fail"); complete = printer("complete") })
				"enable" -> enableAppSwitcherProtectionByJs(EnableAppSwitcherProtectionOptionsJSONObject().apply { success = printer("success"); fail = printer("fail"); complete = printer("complete") })
				"disable" -> disableAppSwitcherProtectionByJs(DisableAppSwitcherProtectionOptionsJSONObject().apply { success = printer("success"); fail = printer("fail"); complete = printer("complete") })
				"permissions" -> getPermissionsByJs(GetPermissionsOptionsJSONObject().apply { success = printer("success"); fail = printer("fail"); complete = printer("complete") })
				"request" -> requestPermissionsByJs(GetPermissionsOptionsJSONObject().apply { success = printer("success"); fail = printer("fail"); complete = printer("complete") })
				"grant" -> shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
				"listen" -> subscription = addScreenshotListenerByJs(printer("event"))
				"remove" -> subscription?.remove?.invoke()
				"shot" -> {
					app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
						// "Pictures/Screenshots/S.png" gives the relative path
						// "Pictures/Screenshots/" with its trailing slash, and the display name
						// "S.png".
						put(MediaStore.Images.Media.RELATIVE_PATH, arg!!.substringBeforeLast("/") + "/")
						put(MediaStore.Images.Media.DISPLAY_NAME, arg.substringAfterLast("/"))
						// Media store dates are in seconds, hence the division of the millisecond
						// clock.
						put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
					})
					// Delivers the change notification, and so any listener's event, before the
					// next call is read.
					shadowOf(Looper.getMainLooper()).idle()
				}
				"log" -> {
					// Sends Robolectric's captured log lines to standard output, so the module's
					// messages print among the callbacks.
					ShadowLog.stream = System.out
					HansScreenCaptureController.setLogEnabled(true)
				}
				else -> println("  unknown call")
			}
			// Only these four calls change the hold, so only they are followed by the host
			// activity's current FLAG_SECURE state.
			if (name in listOf("prevent", "allow", "enable", "disable")) {
				println("  FLAG_SECURE: ${activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0}")
			}
		}
	}
}
