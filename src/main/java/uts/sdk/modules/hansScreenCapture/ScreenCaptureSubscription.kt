package uts.sdk.modules.hansScreenCapture

import io.dcloud.uts.UTSObject

/**
 * 监听事件返回的取消句柄，调用 remove 即可停止监听。
 */
open class ScreenCaptureSubscription(
	open var remove: () -> Unit // 取消监听函数
) : UTSObject()
