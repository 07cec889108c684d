// Stand-in for the support library's media description (androidx.media, not served here): the fields this app fills, parceled whole.
package android.support.v4.media

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

class MediaDescriptionCompat(
    val mediaId: String?,
    val title: CharSequence?,
    val subtitle: CharSequence?,
    val description: CharSequence?,
    val icon: Bitmap?,
    val iconUri: Uri?,
    val extras: Bundle?,
    val mediaUri: Uri?,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mediaId)
        // The toString calls drop text styling here, while the support library parcels these
        // CharSequences with their spans.
        dest.writeString(title?.toString())
        dest.writeString(subtitle?.toString())
        dest.writeString(description?.toString())
        dest.writeParcelable(icon, flags)
        dest.writeParcelable(iconUri, flags)
        dest.writeBundle(extras)
        dest.writeParcelable(mediaUri, flags)
    }
}
