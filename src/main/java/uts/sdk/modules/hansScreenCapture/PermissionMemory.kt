package uts.sdk.modules.hansScreenCapture

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 内部权限记忆结构，描述是否已请求过以及是否被标记为不再询问。
 */
internal open class PermissionMemory(
	@JsonNotNull
	open var askedOnce: Boolean = false, // 是否至少请求过一次
	@JsonNotNull
	open var doNotAskAgain: Boolean = false // 是否被标记为不再询问
) : UTSObject()
