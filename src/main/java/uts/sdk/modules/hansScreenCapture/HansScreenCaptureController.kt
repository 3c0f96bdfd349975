/*
 * Keeps a process-wide set of keys, and the current activity's window has FLAG_SECURE set while
 * any key is present and cleared when none remain. prevent adds a key and allow removes one. Each
 * applies the result to the passed activity or the last remembered one and returns a snapshot of
 * the set. Lifecycle callbacks, registered once on the Application, remember each resumed activity
 * and re-apply the flag to it. The callbacks drop that reference when the activity is destroyed.
 * The key set is also the lock for the shared state.
 */
package uts.sdk.modules.hansScreenCapture

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import java.lang.ref.WeakReference

class HansScreenCaptureController {
  companion object {
    private const val TAG = "hans-screen-capture"
    /**
     * Duplicates collapse, so one allow with a key undoes any number of prevents with that key:
     * prevent("a") twice, then allow("a"), leaves the set empty.
     */
    private val activeKeys = linkedSetOf<String>()
    /**
     * Weak so a finished activity can be collected; updated by allow or prevent with a non-null
     * activity and on every resume.
     */
    private var lastActivityRef: WeakReference<Activity>? = null
    private var lifecycleRegistered = false
    /**
     * Volatile because the UI-thread block in applyToActivity reads it while setLogEnabled writes
     * it without the lock.
     */
    @Volatile
    private var logEnabled = false

    @JvmStatic
    fun allow(context: Context, activity: Activity?, key: String): Array<String> {
        synchronized(activeKeys) {
            ensureLifecycle(context)
            // Removing an absent key changes nothing, and the current state is simply applied
            // again.
            activeKeys.remove(key)
            if (activity != null) {
                lastActivityRef = WeakReference(activity)
                applyToActivity(activity)
            } else {
                // With no activity given, nothing is applied if the remembered one is gone; the
                // next resume applies the state.
                applyToLastActivity()
            }
            // Return a snapshot of the keys still active.
            return activeKeys.toTypedArray()
        }
    }

    @JvmStatic
    fun prevent(context: Context, activity: Activity?, key: String): Array<String> {
        synchronized(activeKeys) {
            ensureLifecycle(context)
            activeKeys.add(key)
            if (activity != null) {
                lastActivityRef = WeakReference(activity)
                applyToActivity(activity)
            } else {
                applyToLastActivity()
            }
            // Return a snapshot of the keys still active.
            return activeKeys.toTypedArray()
        }
    }

    @JvmStatic
    fun setLogEnabled(enabled: Boolean) {
        logEnabled = enabled
        HansScreenshotObserver.setLogEnabled(enabled)
    }

    private fun applyToLastActivity() {
        lastActivityRef?.get()?.let { applyToActivity(it) }
    }

    private fun ensureLifecycle(context: Context) {
        if (lifecycleRegistered) return
        // Returning here leaves lifecycleRegistered false, so every later call tries the
        // registration again.
        val app = context.applicationContext as? Application ?: return
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            // Re-applying on each resume makes a newly shown activity follow the current key set.
            override fun onActivityResumed(activity: Activity) {
                synchronized(activeKeys) {
                    lastActivityRef = WeakReference(activity)
                    applyToActivity(activity)
                }
            }
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                synchronized(activeKeys) {
                    // Identity check, so destroying an older activity does not clear a reference
                    // to a newer one.
                    if (lastActivityRef?.get() === activity) {
                        lastActivityRef = null
                    }
                }
            }
        })
        lifecycleRegistered = true
    }

    internal fun applyToActivity(activity: Activity) {
        // Runs at once on the UI thread, otherwise it is posted and reads the set only when it
        // runs. For example, prevent("a") then allow("a") from a background thread both see an
        // empty set.
        activity.runOnUiThread {
            try {
                if (activeKeys.isNotEmpty()) {
                    activity.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                    if (logEnabled) {
                        Log.d(TAG, "FLAG_SECURE enabled, keys=$activeKeys")
                    }
                } else {
                    activity.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                    if (logEnabled) {
                        Log.d(TAG, "FLAG_SECURE disabled")
                    }
                }
            } catch (e: Throwable) {
                if (logEnabled) {
                    Log.e(TAG, "applyToActivity error", e)
                }
            }
        }
    }
  }
}
