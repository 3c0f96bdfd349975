/*
 * Serves as the module's entry points, which hold and release screen-capture blocking under named
 * keys, report and request the media-read permission, and fan screenshot events out to listeners.
 * Every entry reports through success or fail, then passes the same object to complete. Holds go
 * through HansScreenCaptureController. App switcher protection is one more key held in the same
 * controller. Permission state combines the device's grant with two flags kept in shared
 * preferences. All listeners share one HansScreenshotObserver, and the ...ByJs functions wrap
 * script callbacks into plain lambdas before calling the Kotlin entries.
 */
package uts.sdk.modules.hansScreenCapture

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback

/** The module's error subject, the same text as its log tag. */
val uniErrorSubject = "hans-screen-capture"

/** Error messages by error code. */
val screenCaptureErrors: Map<Number, String> = mapOf(
	9010001 to "No application context is available.",
	9010002 to "No activity is shown to ask for the permission from."
)

/** The key under which the app switcher protection holds FLAG_SECURE. */
private const val appSwitcherKey = "__appSwitcherProtection__"

/**
 * Every listener added and not yet removed. Each read and write synchronizes on the list itself,
 * because observer events may arrive on another thread.
 */
private val screenshotListeners = mutableListOf<(event: ScreenshotEvent) -> Unit>()

/**
 * Calls fail and then complete with the same error object, so a caller can test the two for
 * identity, as PermissionTest does.
 */
private fun failWith(errCode: Number, fail: ((err: ScreenCaptureFail) -> Unit)?, complete: ((res: Any) -> Unit)?) {
	val err = ScreenCaptureFailImpl(errCode)
	fail?.invoke(err)
	complete?.invoke(err)
}

/**
 * Calls success and then complete with the same result object.
 */
private fun <T : Any> succeed(result: T, success: ((result: T) -> Unit)?, complete: ((res: Any) -> Unit)?) {
	success?.invoke(result)
	complete?.invoke(result)
}

/** Holds or releases key through the controller and reports the keys still held. */
private fun holdOrRelease(
	hold: Boolean,
	key: String,
	success: ((result: ScreenCaptureStatusResult) -> Unit)?,
	fail: ((err: ScreenCaptureFail) -> Unit)?,
	complete: ((res: Any) -> Unit)?
) {
	// With no application context, the call fails with 9010001. A null activity is still passed on
	// to the controller, so a hold can be taken before any activity is shown.
	val context = UTSAndroid.getAppContext() ?: return failWith(9010001, fail, complete)
	val activity = UTSAndroid.getUniActivity()
	val keys = if (hold) {
		HansScreenCaptureController.prevent(context, activity, key)
	} else {
		HansScreenCaptureController.allow(context, activity, key)
	}
	// The keys come back from the controller, so enabled is true while any key is held. For
	// example, keys [pay, default] give enabled=true, and an empty set gives enabled=false.
	succeed(ScreenCaptureStatusResult(enabled = keys.isNotEmpty(), activeKeys = UTSArray(keys.toList())), success, complete)
}

fun preventScreenCapture(options: PreventScreenCaptureOptions) {
	// A null key becomes "default", so prevent and allow called without a key hold and release the
	// same key.
	holdOrRelease(true, options.key ?: "default", options.success, options.fail, options.complete)
}

fun allowScreenCapture(options: AllowScreenCaptureOptions) {
	holdOrRelease(false, options.key ?: "default", options.success, options.fail, options.complete)
}

/** The recent-apps preview is hidden by FLAG_SECURE, so this holds one reserved key. */
fun enableAppSwitcherProtection(options: EnableAppSwitcherProtectionOptions) {
	// The reserved key sits in the same set as the keys passed to preventScreenCapture. Disabling
	// therefore releases only this key, and FLAG_SECURE stays while any other key is held.
	holdOrRelease(true, appSwitcherKey, options.success, options.fail, options.complete)
}

fun disableAppSwitcherProtection(options: DisableAppSwitcherProtectionOptions) {
	holdOrRelease(false, appSwitcherKey, options.success, options.fail, options.complete)
}

/** READ_MEDIA_IMAGES on SDK 33 and later, else READ_EXTERNAL_STORAGE. */
private fun mediaReadPermission(): String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	Manifest.permission.READ_MEDIA_IMAGES
} else {
	Manifest.permission.READ_EXTERNAL_STORAGE
}

/**
 * Both flags default to false, so an app that has never been asked reads as askedOnce=false and
 * doNotAskAgain=false.
 */
private fun readPermissionMemory(context: Context): PermissionMemory {
	val prefs = context.getSharedPreferences(uniErrorSubject, Context.MODE_PRIVATE)
	return PermissionMemory(prefs.getBoolean("askedOnce", false), prefs.getBoolean("doNotAskAgain", false))
}

private fun writePermissionMemory(context: Context, memory: PermissionMemory) {
	context.getSharedPreferences(uniErrorSubject, Context.MODE_PRIVATE).edit()
		.putBoolean("askedOnce", memory.askedOnce)
		.putBoolean("doNotAskAgain", memory.doNotAskAgain)
		.apply()
}

private fun permissionResult(context: Context): ScreenCapturePermissionResult {
	val granted = context.checkSelfPermission(mediaReadPermission()) == PackageManager.PERMISSION_GRANTED
	val memory = readPermissionMemory(context)
	// A grant always wins. Otherwise a recorded ask gives "denied", and no ask gives
	// "undetermined".
	val status = if (granted) "granted" else if (memory.askedOnce) "denied" else "undetermined"
	// canAskAgain comes only from the stored flag, not from the grant. A permission granted after
	// a do-not-ask-again answer therefore reports granted=true with canAskAgain=false.
	return ScreenCapturePermissionResult(status, granted, !memory.doNotAskAgain)
}

fun getPermissions(options: GetPermissionsOptions) {
	val context = UTSAndroid.getAppContext() ?: return failWith(9010001, options.fail, options.complete)
	succeed(permissionResult(context), options.success, options.complete)
}

fun requestPermissions(options: GetPermissionsOptions) {
	val context = UTSAndroid.getAppContext() ?: return failWith(9010001, options.fail, options.complete)
	val current = permissionResult(context)
	// If the permission is already granted, the result returns at once and nothing is written to
	// the stored flags.
	if (current.granted) return succeed(current, options.success, options.complete)
	// Only the request needs an activity. A missing activity gives 9010002, while the app context
	// check above gives 9010001.
	val activity = UTSAndroid.getUniActivity() ?: return failWith(9010002, options.fail, options.complete)
	// Either answer records askedOnce=true, and then the fresh state is read back. The caller
	// always gets success, even when the user refuses.
	val answered = { doNotAskAgain: Boolean ->
		writePermissionMemory(context, PermissionMemory(askedOnce = true, doNotAskAgain = doNotAskAgain))
		succeed(permissionResult(context), options.success, options.complete)
	}
	// A full grant stores doNotAskAgain=false. A refusal stores whatever doNotAskAgain the runtime
	// reports.
	UTSAndroid.requestSystemPermission(activity, UTSArray(listOf(mediaReadPermission())), { _, _ ->
		answered(false)
	}, { doNotAskAgain, _ ->
		answered(doNotAskAgain)
	})
}

/** Each listener starts the observer (a running one is kept); removing the last one stops it. */
fun addScreenshotListener(listener: (event: ScreenshotEvent) -> Unit): ScreenCaptureSubscription {
	// The context is read once here and reused at removal, so start and stop act on the same
	// context.
	val context = UTSAndroid.getAppContext()
	synchronized(screenshotListeners) {
		screenshotListeners.add(listener)
		if (context != null) {
			HansScreenshotObserver.start(context) { uri, fileName, relativePath ->
				val event = ScreenshotEvent(System.currentTimeMillis(), uri, fileName, relativePath)
				// The list is copied under the lock and the listeners are called outside it. A
				// listener that removes its own subscription during the call then changes the list
				// without touching the copy being iterated.
				synchronized(screenshotListeners) { screenshotListeners.toList() }.forEach { it(event) }
			}
		}
	}
	return ScreenCaptureSubscription(remove = {
		synchronized(screenshotListeners) {
			// The observer stops only when this call really removed the listener and none remain.
			// A second remove of the same subscription does nothing.
			if (screenshotListeners.remove(listener) && screenshotListeners.isEmpty() && context != null) {
				HansScreenshotObserver.stop(context)
			}
		}
	})
}

/** Passes each result on to the script side's callback. */
private fun jsCallback(callback: UTSCallback?): ((res: Any) -> Unit)? = callback?.let { { res: Any -> it(res) } }

fun preventScreenCaptureByJs(options: PreventScreenCaptureOptionsJSONObject) {
	preventScreenCapture(PreventScreenCaptureOptions(options.key, jsCallback(options.success), jsCallback(options.fail), jsCallback(options.complete)))
}

fun allowScreenCaptureByJs(options: AllowScreenCaptureOptionsJSONObject) {
	allowScreenCapture(AllowScreenCaptureOptions(options.key, jsCallback(options.success), jsCallback(options.fail), jsCallback(options.complete)))
}

fun enableAppSwitcherProtectionByJs(options: EnableAppSwitcherProtectionOptionsJSONObject) {
	enableAppSwitcherProtection(EnableAppSwitcherProtectionOptions(options.blurIntensity, jsCallback(options.success), jsCallback(options.fail), jsCallback(options.complete)))
}

fun disableAppSwitcherProtectionByJs(options: DisableAppSwitcherProtectionOptionsJSONObject) {
	disableAppSwitcherProtection(DisableAppSwitcherProtectionOptions(jsCallback(options.success), jsCallback(options.fail), jsCallback(options.complete)))
}

fun getPermissionsByJs(options: GetPermissionsOptionsJSONObject) {
	getPermissions(GetPermissionsOptions(jsCallback(options.success), jsCallback(options.fail), jsCallback(options.complete)))
}

fun requestPermissionsByJs(options: GetPermissionsOptionsJSONObject) {
	requestPermissions(GetPermissionsOptions(jsCallback(options.success), jsCallback(options.fail), jsCallback(options.complete)))
}

fun addScreenshotListenerByJs(listener: UTSCallback): ScreenCaptureSubscription {
	// Each event reaches the script callback as its only argument.
	return addScreenshotListener { listener(it) }
}
