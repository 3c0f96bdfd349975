/*
 * Carries an optional key plus optional success, fail and complete callbacks, each defaulting to
 * null, as a UTSObject.
 */
package uts.sdk.modules.hansScreenCapture

import io.dcloud.uts.UTSObject

open class AllowScreenCaptureOptions(
  var key: String? = null,
  var success: ((result: ScreenCaptureStatusResult) -> Unit)? = null,
  var fail: ((res: ScreenCaptureFail) -> Unit)? = null,
  var complete: ((res: Any) -> Unit)? = null
) : UTSObject() {
}
