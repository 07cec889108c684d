package session

import android.support.v4.media.session.MediaSessionCompat
import com.google.common.util.concurrent.ListenableFuture
import futures.ResultFuture
import java.util.concurrent.atomic.AtomicBoolean

class LegacySession(@JvmField val compat: MediaSessionCompat)

class SessionCallback(@JvmField val session: LegacySession)

class CallArgs(@JvmField val call: Call, @JvmField val first: Any?, @JvmField val second: Any?, @JvmField val third: Any?) {
    fun interface Call {
        fun start(first: Any?, second: Any?, third: Any?): ListenableFuture<*>
    }
}

class CallResult

/** Kind 9 runs once the call has finished: it marks it finished and, unless cancelled, completes future with result. */
class CompletionRunner(val future: ResultFuture, val finished: AtomicBoolean, val result: Any?, val cancelled: AtomicBoolean, val kind: Int) : Runnable {
    override fun run() {
        finished.set(true)
        if (!cancelled.get()) future.set(result)
    }
}

object LegacyConversions {
    /** Folder types 0 to 6 have the same values as Bluetooth's. */
    fun toBluetoothFolderType(folderType: Int): Int {
        require(folderType in 0..6) { "Unrecognized FolderType: $folderType" }
        return folderType
    }
}
