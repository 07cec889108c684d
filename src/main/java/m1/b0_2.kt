package m1

import android.support.v4.media.session.MediaSessionCompat

class b0_2(@JvmField val a: Call, @JvmField val b: Any?, @JvmField val c: Any?, @JvmField val d: Any?) {
    fun interface Call {
        fun c(b: Any?, c: Any?, d: Any?): Any?
    }
}

class c_2

class G_2(@JvmField val l: MediaSessionCompat)

object h0_2 {
    /** Folder types 0 to 6 have the same values as Bluetooth's. */
    fun a(folderType: Int): Int {
        require(folderType in 0..6) { "Unrecognized FolderType: $folderType" }
        return folderType
    }
}
