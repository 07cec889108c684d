/*
 * Holds a spherical view's current surface texture and surface, and the player listeners kept in a
 * copy-on-write list.
 */
package spherical

import android.graphics.SurfaceTexture
import android.view.Surface
import player.PlayerComponentListener
import java.util.concurrent.CopyOnWriteArrayList

class SphericalSurfaceView {
    var surfaceTexture: SurfaceTexture? = null
    var surface: Surface? = null
    val surfaceListeners = CopyOnWriteArrayList<PlayerComponentListener>()
}
