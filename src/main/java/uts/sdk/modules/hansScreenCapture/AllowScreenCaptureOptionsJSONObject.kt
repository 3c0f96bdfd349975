/*
 * A UTSJSONObject with the same key and success, fail and complete fields, with callbacks typed as
 * UTSCallback.
 */
package uts.sdk.modules.hansScreenCapture

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class AllowScreenCaptureOptionsJSONObject : UTSJSONObject() {
  var key: String? = null
  var success: UTSCallback? = null
  var fail: UTSCallback? = null
  var complete: UTSCallback? = null
}
