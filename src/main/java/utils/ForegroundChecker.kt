/*
 * Checks the running processes for this process at foreground importance.
 */
package utils

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
import android.content.Context
import android.os.Process

/** Tells whether the app's own process is in the foreground. */
object ForegroundChecker {
    fun isForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only exactly IMPORTANCE_FOREGROUND matches, so cached or visible gives false; a null
        // process list becomes empty, also giving false.
        return activityManager.runningAppProcesses.orEmpty()
            .any { it.pid == Process.myPid() && it.importance == IMPORTANCE_FOREGROUND }
    }
}
