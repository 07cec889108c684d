/*
 * Callback that receives a loaded Typeface, usable as a lambda.
 */
package fonts

import android.graphics.Typeface

fun interface FontCallback {
    fun onTypefaceReady(typeface: Typeface)
}
