/*
 * Models a video player's observable state and two listener fan-outs: player listeners hear of
 * size changes, analytics listeners of format and disable events tagged with an EventTime.
 * Analytics records each event's EventTime under its id before notifying, and builds event times
 * from the period queue's playing or reading period. Events are small function objects, so one
 * object can be handed to ListenerSet.sendEvent and applied to every listener.
 */
package player

import android.view.Surface
import format.TrackFormat
import format.VideoDimensions
import media.MediaPeriodKey
import java.util.concurrent.CopyOnWriteArraySet

class Player {
    var videoSize: VideoDimensions? = null
    var videoFormat: TrackFormat? = null
    /**
     * Typed Any? so it can hold whatever output was last set; setVideoOutput stores a Surface or
     * null.
     */
    var videoOutput: Any? = null
    val listeners = ListenerSet<Listener>()
    val analytics = Analytics()

    fun setVideoOutput(surface: Surface?) {
        videoOutput = surface
    }

    interface Listener {
        fun onVideoSizeChanged(size: VideoDimensions)
    }
}

class PlayerComponentListener(val player: Player)

class ListenerSet<T> {
    /**
     * Copy-on-write lets listeners be added or removed while an event is being sent, without
     * ConcurrentModificationException.
     */
    val listeners = CopyOnWriteArraySet<T>()

    /**
     * Calls event once for each listener in the set, in insertion order, on the calling thread.
     */
    fun sendEvent(eventFlag: Int, event: (T) -> Unit) = listeners.forEach(event)
}

class VideoSizeEvent(val size: VideoDimensions) : (Player.Listener) -> Unit {
    override fun invoke(listener: Player.Listener) = listener.onVideoSizeChanged(size)
}

class PeriodQueue {
    var playingPeriod: MediaPeriodKey? = null
    var readingPeriod: MediaPeriodKey? = null
}

class EventTime(val period: MediaPeriodKey?)

interface AnalyticsListener {
    fun onVideoInputFormatChanged()

    fun onVideoDisabled(eventTime: EventTime, counters: DecoderCounters)
}

class Analytics {
    val periodQueue = PeriodQueue()
    val listeners = ListenerSet<AnalyticsListener>()
    /**
     * Keeps only the latest EventTime per event id; a later event with the same id replaces it.
     */
    val eventTimes = HashMap<Int, EventTime>()

    /**
     * Wraps the given period, null included, in a new EventTime on each call.
     */
    fun eventTimeFor(period: MediaPeriodKey?) = EventTime(period)

    /**
     * Uses the reading period, which is null until one is set.
     */
    fun readingEventTime() = eventTimeFor(periodQueue.readingPeriod)

    fun sendEvent(eventTime: EventTime, eventId: Int, event: (AnalyticsListener) -> Unit) {
        // Recorded before listeners run, so a listener reading eventTimes already sees this
        // event's time.
        eventTimes[eventId] = eventTime
        listeners.sendEvent(eventId, event)
    }
}

class EventCallback(val eventTime: EventTime, val counters: DecoderCounters, val kind: Int) : (AnalyticsListener) -> Unit {
    override fun invoke(listener: AnalyticsListener) = listener.onVideoDisabled(eventTime, counters)
}

class DecoderCounters

class ReuseEvaluation
