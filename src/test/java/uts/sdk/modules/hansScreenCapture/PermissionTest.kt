/*
 * Shows how the permission state moves. A request answered with a refusal turns "undetermined"
 * into "denied", and a later grant reads as "granted" while the stored do-not-ask-again flag
 * stays.
 */
package uts.sdk.modules.hansScreenCapture

import android.Manifest
import android.app.Activity
import io.dcloud.uts.UTSAndroid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionTest {
	@Before
	fun startHost() {
		// The request needs an activity to ask from, so each test gives the runtime one first.
		UTSAndroid.hostActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
	}

	private fun state(call: (GetPermissionsOptions) -> Unit): String {
		var seen = ""
		// Only success is captured, so the function returns an empty string if success is never
		// called.
		call(GetPermissionsOptions(success = { seen = "${it.status} granted=${it.granted} canAskAgain=${it.canAskAgain}" }))
		return seen
	}

	@Test
	fun stateFollowsRequestsAndTheDevice() {
		assertEquals("undetermined granted=false canAskAgain=true", state(::getPermissions))
		assertEquals("denied granted=false canAskAgain=false", state(::requestPermissions))
		assertEquals("denied granted=false canAskAgain=false", state(::getPermissions))
		val app = RuntimeEnvironment.getApplication()
		shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
		// The request returns early because the permission is granted, and canAskAgain still
		// reflects the flag stored by the earlier refusal.
		assertEquals("granted granted=true canAskAgain=false", state(::requestPermissions))
	}

	@Test
	fun requestWithoutActivityFails() {
		// Without an activity, the request must fail with 9010002 before asking, even though the
		// permission is not granted.
		UTSAndroid.hostActivity = null
		var err: ScreenCaptureFail? = null
		var completed: Any? = null
		requestPermissions(GetPermissionsOptions(
			success = { throw AssertionError("no activity, no success") },
			fail = { err = it },
			complete = { completed = it }
		))
		assertEquals(9010002, err!!.errCode)
		assertEquals("hans-screen-capture", err!!.errSubject)
		assertEquals(screenCaptureErrors[9010002], err!!.errMsg)
		// Identity, not equality: complete must receive the same object as fail.
		assertTrue(completed === err)
	}
}
