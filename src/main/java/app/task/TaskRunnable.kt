/*
 * Wraps a target object, an integer selector and an argument into a Runnable that can be posted
 * now and executed later. run() switches on kind, casts target and argument to the types that
 * branch expects, and performs one action on them. The actions include font and media updates,
 * pool returns, event uploads, surface swaps, completion-callback jobs, future chaining and
 * channel messages. A target or argument of the wrong type fails with ClassCastException at the
 * cast. Any kind outside 0 to 28 falls to the else branch, and that includes the 29 set by the
 * future-chaining constructor.
 */
package app.task

import activity.BackDispatcher

import android.content.Intent
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.view.Surface

import androidx.work.impl.workers.ConstraintTrackingWorker

import apps.AppInstance

import channels.BasicChannel
import channels.ValueProducer

import collections.Lists

import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.messaging.FirebaseMessaging
import com.onesignal.core.activities.PermissionsActivity
import com.onesignal.internal.OneSignalImp
import com.onesignal.user.internal.LoginHelper
import com.onesignal.user.internal.LogoutHelper

import concurrent.Cancellation
import concurrent.ChainedFuture
import concurrent.FutureUtils
import concurrent.TrustedFuture

import consumers.EventConsumer

import errors.ErrorFactory

import events.EventAction

import extractor.SeekTable
import extractor.UnseekableMap

import fonts.FontCallback

import foreground.ForegroundRunnable

import format.TrackFormat
import format.VideoDimensions

import futures.CancelledMarker
import futures.ResultFuture

import intents.IntentHandler

import java.util.Objects
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException

import launch.DelayedStopper

import listeners.ConstraintListener

import measure.ValueSource

import media.MediaPeriodKey
import media.ObjectPool
import media.ProgressiveLoader
import media.ReplyAdapter

import messages.ListReceiver

import player.DecoderCounters
import player.EventCallback
import player.ReuseEvaluation
import player.VideoSizeEvent

import plugins.ChannelHandler

import pooling.PooledItem

import priority.Priority

import receivers.ValueReceiver

import replies.ReplyHandler

import results.RetryResult

import runtime.VideoEventDispatcher
import runtime.WorkId

import scheduling.TransportService

import signals.InputEvent

import spherical.SphericalSurfaceView

import store.ResettableStore

import sync.EventFlusher

import tasks.TaskCompletion

import trackers.ConstraintTracker

import videoplayer.FormatWatcher
import videoplayer.UpdateTask

import webview.ScriptChannel

import work.StartToken
import work.WorkProcessor
import work.WorkRunner

/** Runs one of several deferred callbacks, chosen by [kind]. */
class TaskRunnable(
    @JvmField val target: Any,
    @JvmField val kind: Int,
    @JvmField val argument: Any,
) : Runnable {

    // The reuse evaluation is accepted but not kept.
    constructor(
        dispatcher: VideoEventDispatcher,
        format: TrackFormat,
        evaluation: ReuseEvaluation,
    ) : this(dispatcher, 5, format)

    /**
     * Fixes kind 29, which has no explicit branch in run(), so these instances always take the
     * else branch and treat input as the future to follow.
     */
    constructor(
        future: ChainedFuture,
        input: ListenableFuture<*>,
        flags: Int,
    ) : this(future, 29, input)

    /**
     * run() keeps no state of its own; everything it changes lives on target or argument.
     */
    override fun run() {
        when (kind) {
            0 -> (target as FontCallback).onTypefaceReady(argument as Typeface)
            1 -> {
                val loader = target as ProgressiveLoader
                val seekTable = argument as SeekTable
                // -9223372036854775807L marks an unset time
                loader.seekMap = if (loader.headers == null) seekTable else UnseekableMap(-9223372036854775807L)
                // The loader's duration is copied straight from the seek table, so a table without
                // a duration leaves the loader holding the unset marker too.
                loader.durationUs = seekTable.durationUs()
                // The source counts as live only when the stream length is unknown and the table
                // reports the unset duration; for example, an unknown-length stream whose table
                // gives 10 seconds is not live.
                val isDynamic = !loader.lengthKnown && seekTable.durationUs() == -9223372036854775807L
                loader.live = isDynamic
                loader.dataType = if (isDynamic) 7 else 1
                // The listener hears the new duration, seekability and liveness before preparation
                // is attempted, so it sees source info first.
                loader.listener.onSourceInfoRefreshed(
                    loader.durationUs,
                    seekTable.isSeekable(),
                    loader.live,
                )
                // An already prepared loader only receives the refreshed info above; preparation
                // is not repeated.
                if (!loader.prepared) loader.maybeFinishPrepare()
            }
            2 -> {
                val pool = target as ObjectPool
                val item = argument as PooledItem
                // The item is reset before it goes back to the pool, so the next taker does not
                // see its previous contents.
                item.reset()
                pool.available.add(item)
            }
            3 -> {
                target as EventFlusher
                try {
                    // Pending events are uploaded at the highest priority, and any Exception is
                    // swallowed so that the latch below is still counted down and a thread waiting
                    // on it is released.
                    val context = target.transportHolder.transportContext.withPriority(Priority.HIGHEST)
                    TransportService.getInstance()
                        .uploader
                        .upload(context, 1)
                } catch (ignored: Exception) {
                }
                (argument as CountDownLatch).countDown()
            }
            4 -> {
                val dispatcher = target as VideoEventDispatcher
                val player = dispatcher.listener.player
                val size = argument as VideoDimensions
                // The size is stored on the player before the event goes out, so listeners reading
                // player.videoSize during the event see the new value.
                player.videoSize = size
                player.listeners.sendEvent(25, VideoSizeEvent(size))
            }
            5 -> {
                val dispatcher = target as VideoEventDispatcher
                val player = dispatcher.listener.player
                // This kind also comes from the three-argument constructor, which passes only the
                // format; the format is stored before analytics is notified.
                player.videoFormat = argument as TrackFormat
                val analytics = player.analytics
                analytics.sendEvent(analytics.readingEventTime(), 1017, EventAction(27))
            }
            6 -> {
                val dispatcher = target as VideoEventDispatcher
                val counters = argument as DecoderCounters
                synchronized(counters) {}
                val player = dispatcher.listener.player
                val analytics = player.analytics
                // The counters event is timed against the playing period, and the player's video
                // format is cleared only after the event is sent.
                val info = analytics.eventTimeFor(analytics.periodQueue.playingPeriod as MediaPeriodKey)
                analytics.sendEvent(info, 1020, EventCallback(info, counters, 3))
                player.videoFormat = null
            }
            7 -> {
                target as SphericalSurfaceView
                // The old texture and surface are captured first so they can be released only
                // after every listener's player has been switched to the new surface.
                val oldTexture = target.surfaceTexture
                val oldSurface = target.surface
                val newTexture = argument as SurfaceTexture
                val newSurface = Surface(newTexture)
                target.surfaceTexture = newTexture
                target.surface = newSurface
                for (listener in target.surfaceListeners) {
                    listener.player.setVideoOutput(newSurface)
                }
                // Both old values are null when no surface had been set yet, and the safe calls
                // skip them.
                oldTexture?.release()
                oldSurface?.release()
            }
            8 -> {
                val appName = target as String
                val callback = argument as TaskCompletion
                // An IllegalStateException from delete() is ignored so the callback still gets a
                // null result; any other Exception, including one from getInstance, reaches the
                // callback as an exception.
                try {
                    val app = AppInstance.getInstance(appName)
                    try {
                        app.delete()
                    } catch (ignored: IllegalStateException) {
                    }
                    callback.setResult(null)
                } catch (e: Exception) {
                    callback.setException(e)
                }
            }
            9 -> {
                (target as ChannelHandler).delegate.onMessage(argument as String)
            }
            10 -> {
                target as ResettableStore
                val callback = argument as TaskCompletion
                try {
                    // A failing reset is reported through the callback instead of escaping run().
                    target.reset()
                    callback.setResult(null)
                } catch (e: Exception) {
                    callback.setException(e)
                }
            }
            11 -> {
                (target as ListReceiver).deliver(argument as ArrayList<*>)
            }
            12 -> {
                val replyTo = ReplyHandler(3)
                target as ScriptChannel
                val registrar = target.api.registrar
                val message = argument as String
                // The message is sent only while the instance manager still tracks this channel
                // object, as a list holding the channel followed by the text; otherwise an error
                // value is built and nothing is sent.
                if (registrar.instanceManager.containsInstance(target)) {
                    val codec = registrar.getCodec()
                    BasicChannel(
                        registrar.binaryMessenger,
                        "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage",
                        codec,
                        null,
                    ).send(
                        Lists.listOf(target, message),
                        ReplyAdapter(24, replyTo),
                    )
                } else ErrorFactory.createError(
                    "missing-instance-error",
                    "Callback to `JavaScriptChannel.postMessage` failed because native instance was not in the instance manager.",
                    "",
                )
            }
            13 -> {
                val consumer = target as EventConsumer
                val gesture = argument as InputEvent
                consumer.accept(gesture)
            }
            14 -> {
                val processor = target as WorkProcessor
                val workId = argument as WorkId
                // The listeners are walked under the processor's lock, so another holder of that
                // lock cannot change the list mid-loop; each listener gets the work id with false.
                synchronized(processor.lock) {
                    for (listener in processor.executionListeners) {
                        listener.onExecuted(workId, false)
                    }
                }
            }
            15 -> {
                target as WorkRunner
                val future = argument as ResultFuture
                // Only when the runner's own future holds the cancelled marker is the argument
                // future cancelled, with interruption; otherwise nothing happens.
                if (target.resultFuture.value is CancelledMarker) {
                    future.cancel(true)
                }
            }
            16 -> {
                val stopper = target as DelayedStopper
                val token = argument as StartToken
                stopper.launcher.stopWork(token, 3)
            }
            17 -> {
                val clickAction = target as IntentHandler
                val intent = argument as Intent
                clickAction.handle(intent)
            }
            18 -> {
                val messaging = target as FirebaseMessaging
                val callback = argument as TaskCompletion
                try {
                    // blockingGetToken waits on the current thread until a token or a failure is
                    // available, and either outcome goes to the callback.
                    val token = messaging.blockingGetToken()
                    callback.setResult(token)
                } catch (e: Exception) {
                    callback.setException(e)
                }
            }
            19 -> {
                target as ValueProducer
                val callback = argument as TaskCompletion
                try {
                    // The produced value or any Exception goes to the callback; Errors are not
                    // caught and escape run().
                    callback.setResult(target.produce())
                } catch (e: Exception) {
                    callback.setException(e)
                }
            }
            20 -> {
                val listenerList = target as List<ConstraintListener>
                val tracker = argument as ConstraintTracker
                // currentState is read again for each listener, so a state change during the loop
                // can reach later listeners but not earlier ones.
                for (listener in listenerList) listener.onConstraintChanged(tracker.currentState)
            }
            // Kinds 21 and 22 pass the instance and the enqueue context to the static logout and
            // login calls.
            21 -> OneSignalImp.logout(target as OneSignalImp, argument as LogoutHelper.LogoutEnqueueContext)
            22 -> OneSignalImp.login(target as OneSignalImp, argument as LoginHelper.LoginEnqueueContext)
            23 -> {
                target as ForegroundRunnable
                val future = argument as ResultFuture
                // A cancelled target cancels the argument with interruption; otherwise the
                // argument follows the worker's asynchronous foreground-info future.
                if (target.resultFuture.value is CancelledMarker) {
                    future.cancel(true)
                } else {
                    future.setFuture(target.worker.getForegroundInfoAsync())
                }
            }
            24 -> (target as PermissionsActivity).addObserverForBackInvoker(argument as BackDispatcher)
            25 -> {
                target as ConstraintTrackingWorker
                val input = argument as ListenableFuture<Nothing>
                // areConstraintsUnmet is read under lock, so the choice between completing with
                // RetryResult and following input cannot interleave with another holder of that lock.
                synchronized(target.lock) {
                    if (target.areConstraintsUnmet) {
                        target.future.set(RetryResult())
                    } else {
                        target.future.setFuture(input)
                    }
                }
            }
            26 -> {
                target as FormatWatcher
                val format = argument as TrackFormat
                // The hash covers only id, size, codecs, mime type and bitrate, so a change in any
                // other format field triggers no update.
                val hash = Objects.hash(
                    format.id,
                    format.width,
                    format.height,
                    format.codecs,
                    format.mimeType,
                    format.bitrate,
                )
                val oldHash = target.lastHash
                target.lastHash = hash
                // The first format only records its hash, and later ones schedule an update only
                // when the hash differs and the watcher is not released; for example, hashes A, A,
                // B schedule one update, at B.
                if (oldHash != null && hash != oldHash && !target.released) {
                    val pending = target.pendingUpdate
                    val handler = target.handler
                    // Any update still waiting is removed first, so changes 50 ms apart collapse
                    // into one update that runs 120 ms after the last change.
                    if (pending != null) {
                        handler.removeCallbacks(pending)
                    }
                    val update = UpdateTask(target, 2)
                    target.pendingUpdate = update
                    handler.postDelayed(update, 120L)
                }
            }
            27 -> {
                // The value is read from the source at run time, not when this task was created,
                // and is then handed to the receiver.
                val value = (target as ValueSource).currentValue()
                (argument as ValueReceiver).receive(value)
            }
            28 -> {
                (target as TrustedFuture)
                val future = argument as ListenableFuture<*>
                // Cancellation of target is passed on to the argument without interrupting it; any
                // other value of target leaves the argument alone.
                if (target.value is Cancellation) future.cancel(false)
            }
            else -> {
                // This branch is reached by kind 29 from the future-chaining constructor and by
                // any other unknown kind.
                val input = argument as ListenableFuture<*>
                target as ChainedFuture
                try {
                    // A cancelled input clears inputFuture before target is cancelled without
                    // interruption.
                    if (input.isCancelled) {
                        target.inputFuture = null
                        target.cancel(false)
                    } else {
                        try {
                            // getDone's value is discarded; the call is there for its failures,
                            // where an ExecutionException is unwrapped to its cause and any other
                            // Throwable is set as it is.
                            FutureUtils.getDone(input)
                        }
                        catch (e: ExecutionException) {
                            target.setException(e.cause)
                        }
                        catch (e: Throwable) {
                            target.setException(e)
                        }
                    }
                }
                finally {
                    // finish(null) runs on every path, including cancellation and caught failures,
                    // so target is finished each time this branch runs.
                    target.finish(null)
                }
            }
        }
    }
}
