package util

import android.os.Build

object Log {
    fun w(tag: String, msg: String) {
        android.util.Log.w(tag, msg)
    }

    fun i(tag: String, msg: String) {
        android.util.Log.i(tag, msg)
    }

    fun appendThrowableString(msg: String, throwable: Throwable?) = msg + "\n" + android.util.Log.getStackTraceString(throwable)
}

object Util {
    @JvmField var sdkInt = Build.VERSION.SDK_INT
}
