/*
 * Pairs an optional numeric blurIntensity with optional success, fail and complete callbacks, all
 * null unless set by the caller.
 */
package uts.sdk.modules.hansScreenCapture

import io.dcloud.uts.UTSObject

open class EnableAppSwitcherProtectionOptions(
  var blurIntensity: Number? = null,
  var success: ((result: Any) -> Unit)? = null,
  var fail: ((res: ScreenCaptureFail) -> Unit)? = null,
  var complete: ((res: Any) -> Unit)? = null
) : UTSObject() {
}
