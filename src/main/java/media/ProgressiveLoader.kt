/*
 * Holds state for progressive media loading plus related value types: a loader whose seek map,
 * duration and flags are filled in from outside, a pool of reusable items, media item metadata,
 * and an adapter that turns a channel reply into a Result for a ReplyHandler. The loader counts as
 * prepared once maybeFinishPrepare sees a seek map.
 */
package media

import android.net.Uri
import android.os.Bundle
import errors.ErrorFactory
import extractor.SeekTable
import pooling.PooledItem
import replies.ReplyHandler
import java.util.concurrent.ConcurrentLinkedDeque

class ProgressiveLoader(val listener: Listener, val lengthKnown: Boolean) {
    var seekMap: SeekTable? = null
    var headers: Any? = null
    /**
     * Starts at Long.MIN_VALUE + 1 until a duration is set.
     */
    var durationUs = -9223372036854775807L
    var live = false
    var dataType = 1
    var prepared = false

    fun maybeFinishPrepare() {
        // Has no effect without a seek map, and never sets prepared back to false.
        if (seekMap != null) prepared = true
    }

    fun interface Listener {
        fun onSourceInfoRefreshed(durationUs: Long, isSeekable: Boolean, isLive: Boolean)
    }
}

class ObjectPool {
    /**
     * Lock-free deque holding the items ready for reuse.
     */
    val available = ConcurrentLinkedDeque<PooledItem>()
}

class MediaPeriodKey

class MediaItem(@JvmField val mediaId: String, @JvmField val mediaMetadata: MediaMetadata, @JvmField val requestMetadata: RequestMetadata) {
    /**
     * mediaUri defaults to null when a request has none.
     */
    class RequestMetadata(@JvmField val mediaUri: Uri? = null)
}

class MediaMetadata(
    @JvmField val title: CharSequence? = null,
    @JvmField val artist: CharSequence? = null,
    @JvmField val subtitle: CharSequence? = null,
    @JvmField val description: CharSequence? = null,
    @JvmField val artworkUri: Uri? = null,
    @JvmField val folderType: Int? = null,
    @JvmField val mediaType: Int? = null,
    @JvmField val extras: Bundle? = null,
)

fun interface Timeline {
    fun windowCount(): Int
}

/** A reply of more than one item is an error's code, message and details; a reply that is no list means no connection. */
class ReplyAdapter(val kind: Int, val handler: ReplyHandler) : (Any?) -> Unit {
    /**
     * For example listOf("code", "message", "details") fails with code "code", while listOf(null)
     * and an empty list both succeed with null through firstOrNull.
     */
    override fun invoke(reply: Any?) = handler(
        if (reply !is List<*>) Result.failure(ErrorFactory.createError("channel-error", "Unable to establish connection on channel.", ""))
        else if (reply.size > 1) Result.failure(ErrorFactory.createError(reply[0] as String, reply[1] as String?, reply[2]))
        else Result.success(reply.firstOrNull())
    )
}
