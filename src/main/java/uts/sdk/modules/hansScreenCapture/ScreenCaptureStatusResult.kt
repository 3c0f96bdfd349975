package uts.sdk.modules.hansScreenCapture

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * 防录屏激活状态，暴露是否启用以及当前激活的标识列表。
 */
open class ScreenCaptureStatusResult(
	/** 当前是否启用了防录屏保护 **/
	@JsonNotNull
	open var enabled: Boolean = false,
	/** 激活的业务标识列表 **/
	@JsonNotNull
	open var activeKeys: UTSArray<String>
) : UTSObject()
