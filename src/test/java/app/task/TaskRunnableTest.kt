/*
 * Tests TaskRunnable, built mostly from a target, a kind number and an argument, which when run
 * does the job the kind selects on that target. The tests group kinds by job: handing a value to a
 * callback, updating a loader, pool, uploader or player, completing a TaskCompletion with a result
 * or a failure, posting over a recorded channel, cancelling or chaining futures, and debouncing
 * format changes on the main looper. Robolectric provides the Android classes and the looper.
 */
package app.task

import activity.BackDispatcher
import android.content.Intent
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.Surface
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.RecordingMessenger
import apps.AppInstance
import channels.ValueProducer
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.SettableFuture
import com.google.firebase.messaging.FirebaseMessaging
import com.onesignal.core.activities.PermissionsActivity
import com.onesignal.internal.OneSignalImp
import com.onesignal.user.internal.LoginHelper
import com.onesignal.user.internal.LogoutHelper
import concurrent.ChainedFuture
import concurrent.TrustedFuture
import consumers.EventConsumer
import errors.ChannelError
import extractor.SeekTable
import extractor.UnseekableMap
import fonts.FontCallback
import foreground.ForegroundRunnable
import format.TrackFormat
import format.VideoDimensions
import futures.ResultFuture
import intents.IntentHandler
import launch.DelayedStopper
import listeners.ConstraintListener
import measure.ValueSource
import media.MediaPeriodKey
import media.ObjectPool
import media.ProgressiveLoader
import media.ReplyAdapter
import messages.ListReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import player.AnalyticsListener
import player.DecoderCounters
import player.EventTime
import player.Player
import player.PlayerComponentListener
import player.ReuseEvaluation
import plugins.ChannelHandler
import pooling.PooledItem
import priority.Priority
import receivers.ValueReceiver
import replies.ReplyHandler
import results.RetryResult
import runtime.VideoEventDispatcher
import runtime.WorkId
import scheduling.ServiceContext
import scheduling.TransportService
import signals.InputEvent
import spherical.SphericalSurfaceView
import store.ResettableStore
import sync.EventFlusher
import sync.TransportHolder
import tasks.TaskCompletion
import trackers.ConstraintTracker
import videoplayer.FormatWatcher
import webview.InstanceManager
import webview.ProxyApi
import webview.Registrar
import webview.ScriptChannel
import work.ExecutionListener
import work.StartToken
import work.WorkProcessor
import work.WorkRunner
import java.io.IOException
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    /**
     * Builds a runner for one kind and runs it at once on the calling thread.
     */
    private fun run(target: Any, kind: Int, argument: Any) = TaskRunnable(target, kind, argument).run()

    /**
     * Expects get to fail and returns the exception's cause, which is the failure the job
     * reported.
     */
    private fun causeOf(future: Future<*>) = assertThrows(ExecutionException::class.java) { future.get() }.cause

    /**
     * Passes a fresh TaskCompletion as the argument and returns it, so the test can read its
     * result or failure.
     */
    private fun outcome(target: Any, kind: Int) = TaskCompletion().also { run(target, kind, it) }

    @Test
    fun plainHandOffsReachTheirReceivers() {
        val got = ArrayList<Any?>()
        val list = arrayListOf(1)
        val event = InputEvent()
        val intent = Intent("open")
        // Each of these kinds hands its argument straight to the callback.
        run(FontCallback { got.add(it) }, 0, Typeface.DEFAULT)
        run(ChannelHandler { got.add(it) }, 9, "message")
        run(ListReceiver { got.add(it) }, 11, list)
        run(EventConsumer { got.add(it) }, 13, event)
        run(IntentHandler { got.add(it) }, 17, intent)
        // Kind 27 instead reads the ValueSource and hands its value, 42, to the receiver.
        run(ValueSource { 42 }, 27, ValueReceiver { got.add(it) })
        // The order of got shows each job delivered synchronously, in run order.
        assertEquals(listOf(Typeface.DEFAULT, "message", list, event, intent, 42), got)
    }

    @Test
    fun aSeekTableIsAppliedToTheLoader() {
        val refreshes = ArrayList<List<Any>>()
        val table = object : SeekTable {
            override fun durationUs() = 5L
            override fun isSeekable() = true
        }
        // The listener records each refresh as duration, seekability and liveness.
        val loader = ProgressiveLoader({ duration, seekable, live -> refreshes.add(listOf(duration, seekable, live)) }, true)
        // With no headers, the table is stored as it is and the loader becomes prepared.
        run(loader, 1, table)
        assertSame(table, loader.seekMap)
        assertTrue(loader.prepared)
        // With headers set, the stored map is expected to be replaced by one that is not seekable,
        // while the refresh still reports the table's own values.
        loader.headers = "icy"
        run(loader, 1, table)
        assertFalse(loader.seekMap!!.isSeekable())
        // dataType stays 1 while the length is known.
        assertEquals(1, loader.dataType)
        // With lengthKnown false and the same duration value the loader starts with, the refresh
        // reports a live source and dataType becomes 7.
        val live = ProgressiveLoader(loader.listener, false)
        run(live, 1, UnseekableMap(-9223372036854775807L))
        assertEquals(7, live.dataType)
        assertEquals(
            listOf(listOf(5L, true, false), listOf(5L, true, false), listOf(-9223372036854775807L, false, true)),
            refreshes,
        )
    }

    @Test
    fun anItemIsResetAndPooled() {
        val pool = ObjectPool()
        val resets = ArrayList<Boolean>()
        lateinit var item: PooledItem
        // The reset records whether the item is already pooled, so the test sees reset happen
        // before the item is added.
        item = PooledItem { resets.add(item in pool.available) }
        run(pool, 2, item)
        assertEquals(listOf(false), resets)
        assertEquals(listOf(item), pool.available.toList())
    }

    @Test
    fun theUploadRunsAtHighestPriorityAndTheLatchCountsDown() {
        val uploads = ArrayList<Pair<ServiceContext, Int>>()
        val flusher = EventFlusher(TransportHolder(ServiceContext(Priority.DEFAULT)))
        val latch = CountDownLatch(2)
        // Installs a service so getInstance succeeds on the first run.
        TransportService.current = TransportService { context, attempt -> uploads.add(context to attempt) }
        run(flusher, 3, latch)
        // Without a service the second run uploads nothing but still counts the latch down, so two
        // runs bring it from 2 to 0.
        TransportService.current = null
        run(flusher, 3, latch)
        // The flusher's DEFAULT context is copied with HIGHEST priority, and the attempt number is
        // 1.
        assertEquals(listOf(ServiceContext(Priority.HIGHEST) to 1), uploads)
        assertEquals(0L, latch.count)
    }

    @Test
    fun videoEventsReachThePlayerAndItsListeners() {
        val player = Player()
        val dispatcher = VideoEventDispatcher(PlayerComponentListener(player))
        val events = ArrayList<Any?>()
        player.listeners.listeners.add(object : Player.Listener {
            override fun onVideoSizeChanged(size: VideoDimensions) {
                events.add(size)
            }
        })
        player.analytics.listeners.listeners.add(object : AnalyticsListener {
            override fun onVideoInputFormatChanged() {
                events.add("format")
            }

            override fun onVideoDisabled(eventTime: EventTime, counters: DecoderCounters) {
                events.add(eventTime.period)
                events.add(counters)
            }
        })
        val reading = MediaPeriodKey()
        val playing = MediaPeriodKey()
        // Distinct reading and playing periods show which one each event time takes.
        player.analytics.periodQueue.readingPeriod = reading
        player.analytics.periodQueue.playingPeriod = playing
        val size = VideoDimensions()
        val format = TrackFormat("1", 640, 360, "avc1", "video/avc", 1000)
        val counters = DecoderCounters()

        // Kind 4 is expected to set the video size and tell the player listeners.
        run(dispatcher, 4, size)
        // This overload takes the format and a reuse evaluation; the format becomes the player's
        // and analytics listeners hear of the input format change.
        TaskRunnable(dispatcher, format, ReuseEvaluation()).run()
        assertSame(format, player.videoFormat)
        // Kind 6 is expected to report the disable with the playing period and the counters, and
        // to clear the player's format.
        run(dispatcher, 6, counters)
        assertSame(size, player.videoSize)
        assertNull(player.videoFormat)
        assertEquals(listOf(size, "format", playing, counters), events)
        // Event id 1017 is stamped with the reading period and 1020 with the playing one.
        assertSame(reading, player.analytics.eventTimes[1017]!!.period)
        assertSame(playing, player.analytics.eventTimes[1020]!!.period)
    }

    @Test
    fun aNewSurfaceGoesToEveryPlayerBeforeTheOldOneIsReleased() {
        val view = SphericalSurfaceView()
        // The old texture and surface are expected to be replaced and the old surface released.
        val oldTexture = SurfaceTexture(0)
        val oldSurface = Surface(oldTexture)
        view.surfaceTexture = oldTexture
        view.surface = oldSurface
        val players = List(2) { Player() }
        players.forEach { view.surfaceListeners.add(PlayerComponentListener(it)) }
        val texture = SurfaceTexture(1)
        // Kind 7 is expected to wrap the new texture in a new Surface, give it to every listener's
        // player, then release the old surface.
        run(view, 7, texture)
        assertSame(texture, view.surfaceTexture)
        assertNotNull(view.surface)
        players.forEach { assertSame(view.surface, it.videoOutput) }
        // A released Surface reports isValid as false.
        assertFalse(oldSurface.isValid)
    }

    @Test
    fun resultsAndFailuresReachTheCallback() {
        // Registers "app", so the first kind 8 run completes with null and the second is expected
        // to fail with IllegalStateException.
        AppInstance.initialize("app")
        assertNull(outcome("app", 8).get())
        assertTrue(causeOf(outcome("app", 8)) is IllegalStateException)
        var resets = 0
        // Kind 10 resets the store and completes with null; a reset that throws completes with
        // that exception.
        assertNull(outcome(ResettableStore { resets++ }, 10).get())
        assertEquals(1, resets)
        val failure = IOException()
        assertSame(failure, causeOf(outcome(ResettableStore { throw failure }, 10)))
        val messaging = FirebaseMessaging()
        // Kind 18 completes with the messaging instance's blocking token.
        assertEquals(messaging.blockingGetToken(), outcome(messaging, 18).get())
        assertEquals("value", outcome(ValueProducer { "value" }, 19).get())
        // Kind 19 completes with the producer's value or with the exception it throws.
        assertSame(failure, causeOf(outcome(ValueProducer { throw failure }, 19)))
    }

    @Test
    fun aRegisteredScriptChannelPostsItsMessage() {
        val messenger = RecordingMessenger()
        val manager = InstanceManager()
        val channel = ScriptChannel(ProxyApi(Registrar(messenger, manager, messenger)))
        // The channel is not registered yet, so "unsent" must not be posted.
        run(channel, 12, "unsent")
        manager.instances.add(channel)
        run(channel, 12, "hello")
        // Only the message sent after registration arrives, with the channel as the first
        // argument.
        assertEquals(
            listOf("dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage" to listOf(channel, "hello")),
            messenger.sent,
        )
    }

    @Test
    fun aChannelReplyBecomesAResult() {
        val handler = ReplyHandler(3)
        // A three-item reply forms an error whose code, message and details come in that order.
        ReplyAdapter(24, handler)(listOf("code", "message", "details"))
        val error = handler.result!!.exceptionOrNull() as ChannelError
        assertEquals(listOf("code", "message", "details"), listOf(error.code, error.message, error.details))
        // listOf(null) has one item, so it is a success holding null.
        ReplyAdapter(24, handler)(listOf(null))
        assertTrue(handler.result!!.isSuccess)
        // A null reply is no list, so it becomes the channel-error failure.
        ReplyAdapter(24, handler)(null)
        assertEquals("channel-error", (handler.result!!.exceptionOrNull() as ChannelError).code)
    }

    @Test
    fun workListenersStoppersAndTrackersAreTold() {
        val processor = WorkProcessor()
        val id = WorkId()
        val told = ArrayList<Any?>()
        // Each listener records the id, the reschedule flag and whether the processor lock is held
        // while it runs.
        repeat(2) { processor.executionListeners.add(ExecutionListener { workId, reschedule -> told.add(listOf(workId, reschedule, Thread.holdsLock(processor.lock))) }) }
        run(processor, 14, id)
        val token = StartToken()
        // Kind 16 is expected to stop the token with reason 3.
        run(DelayedStopper { stopped, reason -> told.add(stopped to reason) }, 16, token)
        val tracker = ConstraintTracker("met")
        // The first listener changes the tracker's state and the second then sees "unmet", so
        // listeners are told in order and each reads the current state.
        run(listOf(ConstraintListener { told.add(it); tracker.currentState = "unmet" }, ConstraintListener { told.add(it) }), 20, tracker)
        // Both execution listeners get needsReschedule false with the lock held.
        assertEquals(listOf(listOf(id, false, true), listOf(id, false, true), token to 3, "met", "unmet"), told)
    }

    @Test
    fun aCancelledSourceCancelsTheGivenFuture() {
        val runner = WorkRunner()
        val trusted = TrustedFuture()
        val untouched = List(2) { ResultFuture() }
        // While the sources are not cancelled, these runs leave the given futures pending.
        run(runner, 15, untouched[0])
        run(trusted, 28, untouched[1])
        // Once each source is cancelled, a new run cancels the future it is given.
        runner.resultFuture.cancel(false)
        trusted.cancel(false)
        val passed = List(2) { ResultFuture() }
        run(runner, 15, passed[0])
        run(trusted, 28, passed[1])
        assertFalse(untouched.any { it.isDone })
        assertTrue(passed.all { it.isCancelled })
    }

    @Test
    fun logoutAndLoginSetTheCurrentUser() {
        val imp = OneSignalImp()
        // Kind 22 logs in with the context's id and kind 21 logs out, clearing the current user.
        run(imp, 22, LoginHelper.LoginEnqueueContext("user-1"))
        assertEquals("user-1", imp.currentUser)
        run(imp, 21, LogoutHelper.LogoutEnqueueContext())
        assertNull(imp.currentUser)
    }

    @Test
    fun theFutureFollowsTheForegroundInfoUnlessCancelled() {
        val info = SettableFuture.create<Any>()
        val runnable = ForegroundRunnable { info }
        val follower = ResultFuture()
        // The follower tracks info and takes its value once info completes.
        run(runnable, 23, follower)
        info.set("info")
        assertEquals("info", follower.get())
        // After the runnable's own future is cancelled, the future passed next is cancelled rather
        // than following.
        runnable.resultFuture.cancel(false)
        val cancelled = ResultFuture()
        run(runnable, 23, cancelled)
        assertTrue(cancelled.isCancelled)
    }

    @Test
    fun theBackDispatcherGetsTheActivitysInvoker() {
        // Robolectric builds and creates a real activity so it has a back-invoked dispatcher.
        val activity = Robolectric.buildActivity(PermissionsActivity::class.java).create().get()
        val dispatcher = BackDispatcher()
        run(activity, 24, dispatcher)
        assertSame(activity.onBackInvokedDispatcher, dispatcher.invoker)
    }

    @Test
    fun unmetConstraintsRetryElseTheWorkerFollowsItsInput() {
        // Unmet constraints make the worker's future a RetryResult without waiting for the input.
        val waiting = ConstraintTrackingWorker().apply { areConstraintsUnmet = true }
        run(waiting, 25, SettableFuture.create<Any>())
        assertTrue(waiting.future.get() is RetryResult)
        val worker = ConstraintTrackingWorker()
        val input = SettableFuture.create<Any>()
        // With constraints met, the worker's future stays pending until the input completes, then
        // takes its value.
        run(worker, 25, input)
        assertFalse(worker.future.isDone)
        input.set("done")
        assertEquals("done", worker.future.get())
    }

    @Test
    fun formatChangesAreDebouncedToOneUpdate() {
        var updates = 0
        // A handler on the main looper, whose clock Robolectric's shadow looper advances.
        val watcher = FormatWatcher(Handler(Looper.getMainLooper())) { updates++ }
        val format = TrackFormat("1", 640, 360, "avc1", "video/avc", 1000)
        val looper = shadowOf(Looper.getMainLooper())
        // All four reports happen at the same clock time, so a single update is due 120 ms later:
        // none at 119 ms, one at 120 ms.
        run(watcher, 26, format)
        run(watcher, 26, format.copy(width = 1280))
        run(watcher, 26, format.copy(bitrate = 2000))
        run(watcher, 26, format.copy(bitrate = 2000))
        looper.idleFor(Duration.ofMillis(119))
        assertEquals(0, updates)
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(1, updates)
        // Running the update clears the pending slot.
        assertNull(watcher.pendingUpdate)
        // A released watcher schedules nothing, so a second later the count is still 1.
        watcher.released = true
        run(watcher, 26, format)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(1, updates)
    }

    @Test
    fun aChainedFutureFollowsItsDoneInput() {
        val cancelled = SettableFuture.create<Any>().apply { cancel(false) }
        val chained = ChainedFuture(cancelled)
        // This overload copies the done input's outcome: cancellation cancels the chained future
        // and drops its input reference.
        TaskRunnable(chained, cancelled, 0).run()
        assertTrue(chained.isCancelled)
        assertNull(chained.inputFuture)
        val error = IOException()
        // A failed input fails the chained future with the same cause.
        val failed = ChainedFuture(null).also { TaskRunnable(it, Futures.immediateFailedFuture<Any>(error), 0).run() }
        assertSame(error, causeOf(failed))
        val finished = ChainedFuture(null).also { TaskRunnable(it, Futures.immediateFuture("input"), 0).run() }
        // A successful input finishes the chained future with null rather than the input's value.
        assertNull(finished.get())
    }
}
