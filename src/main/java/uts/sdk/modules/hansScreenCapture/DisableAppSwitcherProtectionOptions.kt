/*
 * Holds optional success, fail and complete callbacks, all null by default, with no other
 * settings.
 */
package uts.sdk.modules.hansScreenCapture

import io.dcloud.uts.UTSObject

open class DisableAppSwitcherProtectionOptions(
  var success: ((result: Any) -> Unit)? = null,
  var fail: ((res: ScreenCaptureFail) -> Unit)? = null,
  var complete: ((res: Any) -> Unit)? = null
) : UTSObject() {
}
