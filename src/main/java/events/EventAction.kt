/*
 * Analytics-listener action that, when invoked, reports a video input format change to the
 * listener.
 */
package events

import player.AnalyticsListener

class EventAction(val kind: Int) : (AnalyticsListener) -> Unit {
    override fun invoke(listener: AnalyticsListener) = listener.onVideoInputFormatChanged()
}
