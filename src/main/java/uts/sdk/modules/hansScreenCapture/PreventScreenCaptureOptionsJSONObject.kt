package uts.sdk.modules.hansScreenCapture

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * JSON 对象形式的防录屏配置。
 */
open class PreventScreenCaptureOptionsJSONObject : UTSJSONObject() {
	/** 本次保护的业务标识 **/
	open var key: String? = null
	/** 调用成功时回调 **/
	open var success: UTSCallback? = null
	/** 调用失败时回调 **/
	open var fail: UTSCallback? = null
	/** 无论成功或失败都执行的回调 **/
	open var complete: UTSCallback? = null
}
