/*
 * Holds optional callbacks: success receives a ScreenCapturePermissionResult, fail a
 * ScreenCaptureFail, complete any value.
 */
package uts.sdk.modules.hansScreenCapture

import io.dcloud.uts.UTSObject

open class GetPermissionsOptions(
  var success: ((result: ScreenCapturePermissionResult) -> Unit)? = null,
  var fail: ((res: ScreenCaptureFail) -> Unit)? = null,
  var complete: ((res: Any) -> Unit)? = null
) : UTSObject() {
}
