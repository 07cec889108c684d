package h0

import android.os.Build
import android.util.Log

object b_2 {
    fun n(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun v(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun a(msg: String, throwable: Throwable?) = msg + "\n" + Log.getStackTraceString(throwable)
}

object v_2 {
    @JvmField var a = Build.VERSION.SDK_INT
}
