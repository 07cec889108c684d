// Stand-in for the support library's media session (androidx.media, not served here): it keeps the queue it is given.
package android.support.v4.media.session

import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.MediaDescriptionCompat

class MediaSessionCompat {
    @JvmField @Volatile var queue: List<QueueItem>? = null

    fun setQueue(queue: List<QueueItem>?) {
        this.queue = queue
    }

    class QueueItem(val description: MediaDescriptionCompat, val id: Long) : Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            description.writeToParcel(dest, flags)
            dest.writeLong(id)
        }
    }
}
