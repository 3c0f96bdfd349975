/*
 * Error contract for screen capture failures, requiring a mutable numeric errCode.
 */
package uts.sdk.modules.hansScreenCapture

import io.dcloud.uniapp.IUniError

interface ScreenCaptureFail : IUniError {
	override var errCode: Number
}
