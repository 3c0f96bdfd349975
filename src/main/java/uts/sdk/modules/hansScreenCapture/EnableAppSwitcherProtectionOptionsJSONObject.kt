/*
 * A UTSJSONObject carrying a nullable numeric blurIntensity and nullable UTSCallback fields for
 * success, fail and complete.
 */
package uts.sdk.modules.hansScreenCapture

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class EnableAppSwitcherProtectionOptionsJSONObject : UTSJSONObject() {
  var blurIntensity: Number? = null
  var success: UTSCallback? = null
  var fail: UTSCallback? = null
  var complete: UTSCallback? = null
}
