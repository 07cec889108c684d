/*
 * Holds a player component listener for video events, plus work identifiers and a stopper callback
 * that takes a token and a reason.
 */
package runtime

import player.PlayerComponentListener
import work.StartToken

class VideoEventDispatcher(val listener: PlayerComponentListener)

class WorkId

fun interface WorkStopper {
    fun stopWork(token: StartToken, reason: Int)
}
