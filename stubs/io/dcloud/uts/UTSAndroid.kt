// Stand-in for the app runtime's io.dcloud.uts.UTSAndroid, which no registry serves: called members only.
package io.dcloud.uts

import android.app.Activity
import android.app.ActivityThread
import android.content.Context
import android.content.pm.PackageManager

object UTSAndroid {
	/** The activity that the host shows the app in; the host hands it over. */
	@JvmStatic
	var hostActivity: Activity? = null

	@JvmStatic
	fun getAppContext(): Context? = ActivityThread.currentApplication()

	@JvmStatic
	fun getUniActivity(): Activity? = hostActivity

	/**
	 * Plays the system permission dialog, answered from the grant state the device holds:
	 * success(true, granted) when every permission asked is granted, else fail(doNotAskAgain, granted),
	 * doNotAskAgain being true when no denied permission should show a rationale.
	 */
	@JvmStatic
	fun requestSystemPermission(
		context: Activity,
		requestPermission: UTSArray<String>,
		success: (allRight: Boolean, grantedList: UTSArray<String>) -> Unit,
		fail: (doNotAskAgain: Boolean, grantedList: UTSArray<String>) -> Unit
	) {
		val (granted, denied) = requestPermission.partition {
			context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
		}
		if (denied.isEmpty()) {
			success(true, UTSArray(granted))
		} else {
			fail(denied.none { context.shouldShowRequestPermissionRationale(it) }, UTSArray(granted))
		}
	}
}
