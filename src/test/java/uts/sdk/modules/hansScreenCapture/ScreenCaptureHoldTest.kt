/*
 * Checks the keyed hold of FLAG_SECURE. The flag stays while any key is held, it also reaches
 * activities created after the hold, and it is reported to script callbacks. App switcher
 * protection takes one key of its own beside the others. Each test clears the controller's static
 * state through reflection before setting up a fresh host activity.
 */
package uts.sdk.modules.hansScreenCapture

import android.app.Activity
import android.view.WindowManager
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Holds kept in a process-wide controller: each test starts from none, on its own application. */
@RunWith(RobolectricTestRunner::class)
class ScreenCaptureHoldTest {
	private lateinit var activity: Activity

	@Before
	fun startHost() {
		// The fields are reset by their names. Renaming lifecycleRegistered or activeKeys in the
		// controller breaks this setup with NoSuchFieldException.
		val controller = HansScreenCaptureController::class.java
		controller.getDeclaredField("lifecycleRegistered").apply { isAccessible = true }.setBoolean(null, false)
		(controller.getDeclaredField("activeKeys").apply { isAccessible = true }.get(null) as MutableSet<*>).clear()
		// setup() drives the activity through create, start and resume, so its window exists when
		// the flag is read.
		activity = Robolectric.buildActivity(Activity::class.java).setup().get()
		UTSAndroid.hostActivity = activity
	}

	private fun secure(a: Activity = activity) =
		a.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0

	private fun prevent(key: String?): ScreenCaptureStatusResult {
		var result: ScreenCaptureStatusResult? = null
		preventScreenCapture(PreventScreenCaptureOptions(key, success = { result = it }))
		return result!!
	}

	private fun allow(key: String?): ScreenCaptureStatusResult {
		var result: ScreenCaptureStatusResult? = null
		allowScreenCapture(AllowScreenCaptureOptions(key, success = { result = it }))
		return result!!
	}

	@Test
	fun flagStaysUntilEveryKeyIsReleased() {
		prevent("pay")
		// The test expects the keys back in the order they were first held.
		assertEquals(listOf("pay", "default"), prevent(null).activeKeys)
		assertTrue(secure())
		// Releasing a key that was never held still succeeds and leaves both keys in place.
		assertEquals(listOf("pay", "default"), allow("other").activeKeys)
		assertTrue(allow("pay").enabled)
		assertTrue(secure())
		val last = allow(null)
		assertFalse(last.enabled)
		assertTrue(last.activeKeys.isEmpty())
		assertFalse(secure())
	}

	@Test
	fun activityResumedAfterHoldIsSecured() {
		prevent("pay")
		val next = Robolectric.buildActivity(Activity::class.java).setup().get()
		assertTrue(secure(next))
		UTSAndroid.hostActivity = null
		allow("pay")
		assertFalse(secure(next))
	}

	@Test
	fun scriptSideGetsResultThroughCallbacks() {
		val calls = mutableListOf<String>()
		preventScreenCaptureByJs(PreventScreenCaptureOptionsJSONObject().apply {
			key = "pay"
			success = UTSCallback { calls.add("success " + (it[0] as ScreenCaptureStatusResult).activeKeys) }
			fail = UTSCallback { calls.add("fail") }
			complete = UTSCallback { calls.add("complete " + (it[0] as ScreenCaptureStatusResult).enabled) }
		})
		assertEquals(listOf("success [pay]", "complete true"), calls)
		assertTrue(secure())
	}

	@Test
	fun appSwitcherProtectionHoldsItsOwnKey() {
		var result: Any? = null
		enableAppSwitcherProtection(EnableAppSwitcherProtectionOptions(success = { result = it }))
		// Enabling adds exactly one key, the reserved one, whose name the test does not fix.
		assertEquals(1, (result as ScreenCaptureStatusResult).activeKeys.size)
		assertTrue(secure())
		disableAppSwitcherProtection(DisableAppSwitcherProtectionOptions())
		assertFalse(secure())
		prevent("pay")
		enableAppSwitcherProtection(EnableAppSwitcherProtectionOptions())
		disableAppSwitcherProtection(DisableAppSwitcherProtectionOptions(success = { result = it }))
		// Disabling releases only the reserved key, so "pay" keeps the flag set.
		assertEquals(listOf("pay"), (result as ScreenCaptureStatusResult).activeKeys)
		assertTrue(secure())
	}
}
