package uts.sdk.modules.hansScreenCapture

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 描述权限申请结果。
 */
open class ScreenCapturePermissionResult(
	/** 当前或申请后的授权状态 **/
	@JsonNotNull
	open var status: String,
	/** 是否已经授予权限 **/
	@JsonNotNull
	open var granted: Boolean = false,
	/** 若未授权，当前是否还允许继续弹窗询问 **/
	@JsonNotNull
	open var canAskAgain: Boolean = false
) : UTSObject()
