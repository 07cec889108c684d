/*
 * Keeps a settable SDK level and joins a message with a throwable's stack trace.
 */
package util

import android.os.Build
import android.util.Log

object Util {
    /**
     * Mutable so other SDK levels can be tried, as the tests do with 20.
     */
    @JvmField var sdkInt = Build.VERSION.SDK_INT

    fun appendThrowableString(msg: String, throwable: Throwable?) = msg + "\n" + Log.getStackTraceString(throwable)
}
