package uts.sdk.modules.hansScreenCapture

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import java.util.Locale

/**
 * 内部观察器：负责监听 MediaStore 图片变化并过滤截屏文件
 */
internal class HansScreenshotObserver {
	companion object {
		@Volatile
		private var logEnabled: Boolean = false // 是否启用调试日志
		private const val TAG = "hans-screen-capture" // 日志统一前缀
		private var observer: ContentObserver? = null // 注册的内容观察者
		private var callback: ((String?, String?, String?) -> Unit)? = null // 外部回调
		private var lastNotifiedUri: String? = null // 上一次通知的 URI
		private var lastNotifiedAtMs: Long = 0L // 上一次通知的时间戳

		private data class ScreenshotCandidate(
			val uri: String?,
			val fileName: String?,
			val relativePath: String?
		) // 查询到的截图候选数据

		/**
		 * 设置日志开关
		 */
		@JvmStatic
		fun setLogEnabled(enabled: Boolean) {
			logEnabled = enabled
		}

		/**
		 * 启动观察器
		 * @param context 上下文
		 * @param cb 检测到截屏时的回调
		 */
		@JvmStatic
		fun start(context: Context, cb: (String?, String?, String?) -> Unit): Boolean = synchronized(this) {
			callback = cb // 记录回调
			// A repeated start swaps in the new callback but keeps the existing observer.
			if (observer != null) return true // 已启动，直接返回
			val resolver = context.contentResolver // 获取内容解析器
			// Change events, the query and the callback all run on the main thread.
			val handler = Handler(Looper.getMainLooper()) // 主线程处理回调
			val newObserver = object : ContentObserver(handler) {
				override fun onChange(selfChange: Boolean) {
					super.onChange(selfChange) // 调用父类逻辑
					// The changed uri is not used; both overloads query the latest row.
					handleChange(context, null) // 处理无 uri 的变化
				}
				override fun onChange(selfChange: Boolean, uri: Uri?) {
					super.onChange(selfChange, uri) // 调用父类逻辑
					handleChange(context, uri) // 处理带 uri 的变化
				}
			}
			return try {
				resolver.registerContentObserver(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, // 监听外部图片库
					true, // 监听子路径
					newObserver // 观察者实例
				)
				observer = newObserver // 记录观察者
				if (logEnabled) Log.d(TAG, "ScreenshotObserver started") // 记录启动日志
				true
			} catch (t: Throwable) {
				if (logEnabled) Log.e(TAG, "ScreenshotObserver start error", t) // 记录失败日志
				// With callback cleared, any later change returns early in handleChange.
				callback = null // 清空回调
				observer = null // 清空观察者
				false
			}
		}

		/**
		 * 停止观察器
		 * @param context 上下文
		 */
		@JvmStatic
		fun stop(context: Context) {
			synchronized(this) {
				val registered = observer ?: return // 未启动则直接返回
				try {
					// Unregister failures are ignored so the state below is still reset.
					context.contentResolver.unregisterContentObserver(registered) // 反注册观察者
				} catch (_: Throwable) {
					// ignore 忽略异常
				}
				observer = null // 清空观察者
				callback = null // 清空回调
				// This resets the dedup state, so a restart does not suppress the first repeat of
				// an earlier URI.
				lastNotifiedUri = null // 重置上次通知 URI
				lastNotifiedAtMs = 0L // 重置上次通知时间
				if (logEnabled) Log.d(TAG, "ScreenshotObserver stopped") // 记录停止日志
			}
		}

		/**
		 * 处理内容变化并过滤截屏
		 * @param context 上下文
		 * @param _uri 触发的 uri（可能为 null）
		 */
		private fun handleChange(context: Context, _uri: Uri?) {
			// The callback is read under the lock but called outside it, so user code never runs
			// while the lock is held.
			val cb = synchronized(this) { callback } ?: return // 无回调则直接返回
			try {
				val shot = queryLatestScreenshot(context) ?: return // 查询最新截图候选
				if (shot.uri == null) return // 无 uri 则忽略
				val now = System.currentTimeMillis() // 当前时间戳
				synchronized(this) {
					// The same URI within 1200 ms is dropped, so a burst of changes for one image
					// gives one callback. A different URI always passes.
					if (shot.uri == lastNotifiedUri && now - lastNotifiedAtMs < 1200) return // 防抖：短时间重复通知
					lastNotifiedUri = shot.uri // 记录本次 uri
					lastNotifiedAtMs = now // 记录通知时间
				}
				cb(shot.uri, shot.fileName, shot.relativePath) // 回调输出结果
			} catch (e: SecurityException) {
				if (logEnabled) Log.w(TAG, "MediaStore query permission denied", e) // 记录权限错误日志
			} catch (t: Throwable) {
				if (logEnabled) Log.e(TAG, "handleChange error", t) // 记录通用错误日志
			}
		}

		/**
		 * 查询最近一条截图记录（仅在名称/路径包含截屏关键词时返回）
		 * @param context 上下文
		 */
		private fun queryLatestScreenshot(context: Context): ScreenshotCandidate? {
			val resolver = context.contentResolver // 获取内容解析器
			val projectionList = mutableListOf(
				MediaStore.Images.Media._ID, // 媒体 ID
				MediaStore.Images.Media.DISPLAY_NAME, // 文件显示名称
				MediaStore.Images.Media.DATE_ADDED // 添加时间
			)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				projectionList.add(MediaStore.Images.Media.RELATIVE_PATH) // Android 10+ 相对路径列
			} else {
				projectionList.add(MediaStore.Images.Media.DATA) // 旧版本兼容：绝对路径
			}
			val sortOrder = "${MediaStore.Images.Media.DATE_ADDED} DESC, ${MediaStore.Images.Media._ID} DESC" // 按添加时间降序，同一秒内取最新
			// DATE_ADDED is stored in seconds, so the window is eight seconds back. For example,
			// 100500 ms gives 100 s and matches rows added at 92 s or later.
			val windowStartSeconds = System.currentTimeMillis() / 1000 - 8 // 仅查询最近 8 秒内新增
			val selection = "${MediaStore.Images.Media.DATE_ADDED} >= ?" // 过滤条件
			val selectionArgs = arrayOf(windowStartSeconds.toString()) // 参数值
			resolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, // 查询外部图片库
				projectionList.toTypedArray(), // 投影字段
				selection, // 过滤条件
				selectionArgs, // 参数值
				sortOrder // 排序方式
			)?.use { cursor ->
				if (cursor.moveToFirst()) {
					val idCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID) // ID 列索引
					val nameCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME) // 名称列索引
					val rel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.RELATIVE_PATH)) // 相对路径
					} else {
						null
					}
					val data = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
						cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) // 绝对路径（兼容）
					} else {
						null
					}
					val id = cursor.getLong(idCol) // 媒体 ID
					val name = cursor.getString(nameCol) // 文件名称
					// Fields are joined only for keyword matching. For example,
					// "Pictures/Screenshots/" and "a.png" give "Pictures/Screenshots//a.png".
					val merged = listOfNotNull(rel, data, name).joinToString("/") // 合并路径用于关键字匹配
					// Only the newest row is checked. If it is not a screenshot, older matches in
					// the window are not reported.
					if (!isLikelyScreenshot(merged)) return null // 非截屏则返回 null
					val contentUri = ContentUris.withAppendedId(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, // 基础 URI
						id // 媒体 ID
					)
					// relativePath is null below Android 10, because only DATA is read there.
					return ScreenshotCandidate(contentUri.toString(), name, rel) // 返回候选数据
				}
			}
			return null // 无结果
		}

		/**
		 * 根据路径或文件名关键字判断是否为截屏
		 */
		private fun isLikelyScreenshot(text: String): Boolean {
			// Lowercasing uses the root locale so English matching does not depend on the device
			// language. Chinese keywords are matched on the original text.
			val t = text.lowercase(Locale.ROOT) // 小写匹配
			if (t.contains("screenshot") || t.contains("screen_shot") || t.contains("screen-shot") || t.contains("screen shot") || t.contains("screenshots")) return true // 英文关键字
			if (text.contains("截屏") || text.contains("截图") || text.contains("屏幕快照")) return true // 中文关键字
			return false // 不匹配
		}
	}
}
