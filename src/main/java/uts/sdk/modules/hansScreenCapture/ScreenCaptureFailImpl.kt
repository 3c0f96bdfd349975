/*
 * Builds a screen capture error from a code, setting the subject and a looked-up message.
 */
package uts.sdk.modules.hansScreenCapture

import io.dcloud.uniapp.UniError

/**
 * 统一的防录屏错误实现，沿用 DCloud 标准错误结构并注入错误描述。
 */
open class ScreenCaptureFailImpl (errCode: Number): UniError(), ScreenCaptureFail {
	override lateinit var errCode: Number
	init {
		this.errSubject = uniErrorSubject
		this.errCode = errCode
		// Codes missing from the table get an empty message.
		this.errMsg = screenCaptureErrors[errCode] ?: ""
	}
}
