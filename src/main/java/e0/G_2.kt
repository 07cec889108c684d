package e0

import android.net.Uri
import android.os.Bundle

class G_2(@JvmField val w: String, @JvmField val z: J_2, @JvmField val B: Request) {
    class Request(@JvmField val w: Uri? = null)
}

class J_2(
    @JvmField val w: CharSequence? = null,
    @JvmField val x: CharSequence? = null,
    @JvmField val B: CharSequence? = null,
    @JvmField val C: CharSequence? = null,
    @JvmField val H: Uri? = null,
    @JvmField val K: Int? = null,
    @JvmField val c0: Int? = null,
    @JvmField val d0: Bundle? = null,
)

fun interface g0_2 {
    fun r(): Int
}
