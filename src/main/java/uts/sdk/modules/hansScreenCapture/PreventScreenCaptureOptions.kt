package uts.sdk.modules.hansScreenCapture

import io.dcloud.uts.UTSObject

/**
 * 启用防录屏接口的配置对象，可选择业务标识及回调。
 */
open class PreventScreenCaptureOptions(
	open var key: String? = null, // 本次保护的业务标识
	open var success: ((data: ScreenCaptureStatusResult) -> Unit)? = null, // 调用成功时回调
	open var fail: ((err: ScreenCaptureFail) -> Unit)? = null, // 调用失败时回调
	open var complete: ((res: Any) -> Unit)? = null // 无论成功或失败都执行的回调
) : UTSObject()
