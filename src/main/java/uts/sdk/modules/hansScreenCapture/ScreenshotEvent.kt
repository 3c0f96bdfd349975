/*
 * Carries one detected screenshot: a required timestamp plus an optional uri, file name and
 * relative path.
 */
package uts.sdk.modules.hansScreenCapture

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ScreenshotEvent(
	@JsonNotNull
	open var timestamp: Number,
	open var uri: String? = null,
	open var fileName: String? = null,
	open var relativePath: String? = null
) : UTSObject()
