/*
 * A UTSJSONObject with nullable UTSCallback fields for success, fail and complete, and no other
 * data.
 */
package uts.sdk.modules.hansScreenCapture

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class GetPermissionsOptionsJSONObject : UTSJSONObject() {
  var success: UTSCallback? = null
  var fail: UTSCallback? = null
  var complete: UTSCallback? = null
}
