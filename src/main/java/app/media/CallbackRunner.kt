/*
 * A Runnable with five untyped slots and a kind, whose run picks one job by kind. Kind 0 joins
 * task completions into one combined task. Kinds 1 and 2 forward two web client callbacks over a
 * message channel. Kind 3 passes a bitmap future on or cancels a task, and kind 4 starts a call
 * with a completion listener. Any other kind builds a legacy media session queue. The two
 * secondary constructors fix the slot order for kinds 0 and 5; other kinds use the primary
 * constructor, so callers must fill each slot with the type that branch casts it to, or run throws
 * ClassCastException.
 */
package app.media

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.util.Log
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import android.webkit.HttpAuthHandler
import android.webkit.WebView

import channels.BasicChannel

import collections.Lists

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors

import concurrent.FutureUtils
import concurrent.RunningState
import concurrent.TaskRunningState
import concurrent.TrustedFuture
import concurrent.TrustedFutureTask

import errors.ErrorFactory

import futures.ResultFuture

import java.io.Serializable
import java.util.ArrayList
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

import media.MediaItem
import media.MediaMetadata
import media.ReplyAdapter
import media.Timeline

import replies.ReplyHandler

import session.CallArgs
import session.CallResult
import session.CompletionRunner
import session.LegacyConversions
import session.SessionCallback

import tasks.Task

import util.Util

import webview.ClientProxy

class CallbackRunner(val owner: Any?, val target: Any?, val extra: Any?, val ref: Any?, val counter: Serializable, val kind: Int) : Runnable
{
    // Maps owner to task, target to combined, extra to failed, ref to firstError and counter to
    // remaining, so run takes the kind 0 branch. The runners built for the tasks share failed,
    // firstError, remaining and combined.
    constructor(task: Task, failed: AtomicBoolean, firstError: AtomicReference<*>, remaining: AtomicInteger, combined: Task) :
            this(task, combined, failed, firstError, remaining, 0)

    // Maps owner to callback, target to mediaItems, extra to bitmapFutures, ref to timeline and
    // counter to completed. Kind 5 matches no numbered branch, so run reaches the else branch.
    constructor(callback: SessionCallback, completed: AtomicInteger, mediaItems: ArrayList<*>, bitmapFutures: ArrayList<*>, timeline: Timeline?) :
            this(callback, mediaItems, bitmapFutures, timeline, completed, 5)

    override fun run()
    {
        when (kind)
        {
            0 -> {
                val task = owner as Task
                // A failed task sets the shared flag before the decrement below, so whichever
                // runner reaches zero sees every earlier failure.
                if (!task.isSuccessful()) {
                    (extra as AtomicBoolean).set(true)
                    // The error is read while holding the task's lock, and a null error skips the
                    // store.
                    synchronized(task.lock) { task.error }?.let {
                        // Only the first error is kept: compareAndSet succeeds only while ref is
                        // null, and once another runner has stored one the loop exits without
                        // replacing it.
                        while (!(ref as AtomicReference<Throwable?>).compareAndSet(null, it)) {
                            if (ref.get() != null) break
                        }
                    }
                }
                // Each task's runner must run exactly once. The one that brings remaining to zero
                // completes combined, with the first error if any task failed, otherwise through
                // succeed().
                if ((counter as AtomicInteger).decrementAndGet() == 0) {
                    if ((extra as AtomicBoolean).get()) (target as Task).fail((ref as AtomicReference<Throwable?>).get())
                    else (target as Task).succeed()
                }
            }

            // Forwards onReceivedLoginRequest. If the registrar's instance manager knows the
            // client, the client, view, realm, ref and counter go out as a five-element list on
            // the named channel. Otherwise an error is created and nothing is sent.
            1 -> {
                val result = ReplyHandler(5)
                val client = owner as ClientProxy
                val view = target as WebView
                val realm = extra as String
                val args = counter as String
                val registrar = client.api.registrar
                if (!registrar.instanceManager.containsInstance(client)) {
                    ErrorFactory.createError(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedLoginRequest` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val codec = registrar.getCodec()
                    BasicChannel(
                        registrar.binaryMessenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedLoginRequest",
                        codec,
                        null
                    ).send(Lists.listOf(client, view, realm, ref as String, args), ReplyAdapter(12, result))
                }
            }

            // Follows the kind 1 pattern for onReceivedHttpAuthRequest, with the auth handler in
            // extra, host in ref and realm in counter, and a different ReplyAdapter argument.
            2 -> {
                val result = ReplyHandler(5)
                val client = owner as ClientProxy
                val view = target as WebView
                val handler = extra as HttpAuthHandler
                val host = ref as String
                val realm = counter as String
                val registrar = client.api.registrar
                if (!registrar.instanceManager.containsInstance(client)) {
                    ErrorFactory.createError(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedHttpAuthRequest` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val codec = registrar.getCodec()
                    BasicChannel(
                        registrar.binaryMessenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpAuthRequest",
                        codec,
                        null
                    ).send(Lists.listOf(client, view, handler, host, realm), ReplyAdapter(19, result))
                }
            }

            3 -> {
                val task: TrustedFuture = owner as TrustedFutureTask
                // Once task is done, the bitmap future goes to target. Otherwise a cancelled ref
                // cancels task only if the NOT_RUN to CANCELLED switch succeeds, and cancel(false)
                // never interrupts it.
                if (task.isDone) (target as ResultFuture).setFuture(extra as ListenableFuture<Bitmap>)
                else if ((ref as ListenableFuture<*>).isCancelled) {
                    // A task whose running state has already left NOT_RUN is not cancelled by this
                    // branch.
                    if ((counter as TaskRunningState).compareAndSet(RunningState.NOT_RUN, RunningState.CANCELLED)) {
                        task.cancel(false)
                    }
                }
            }

            4 -> {
                val future = owner as ResultFuture
                // The listener is added to the future returned by args.call.start and runs on the
                // direct executor.
                val args = target as CallArgs
                // extra, ref and counter are passed to CompletionRunner. The call itself starts on
                // whatever thread executes this run.
                args.call.start(args.first, args.second, args.third).addListener(CompletionRunner(future, extra as AtomicBoolean, ref as CallResult, counter as AtomicBoolean, 9), MoreExecutors.directExecutor())
            }

            else -> {
                val callback = owner as SessionCallback
                val mediaItems = target as ArrayList<*>
                // Each run adds one to completed, and only the run that brings it to
                // mediaItems.size builds the queue. With 3 items, the first two runs return here
                // and the third continues.
                if ((counter as AtomicInteger).incrementAndGet() != mediaItems.size) return
                val items = ArrayList<MediaSessionCompat.QueueItem>()
                // Bitmap futures are matched to media items by index, and a null future leaves
                // that item without a bitmap.
                for ((i, future) in (extra as ArrayList<*>).withIndex())
                {
                    var bitmap: Bitmap? = null
                    if (future != null) {
                        // A cancelled or failed future is logged and leaves bitmap null, so the
                        // item is still queued without artwork.
                        try {
                            bitmap = FutureUtils.getDone(future as ListenableFuture<Bitmap?>)
                        } catch (e: CancellationException) {
                            Log.w(
                                "MediaSessionLegacyStub",
                                Util.appendThrowableString("Failed to get bitmap", e)
                            )
                        } catch (e: ExecutionException) {
                            Log.w(
                                "MediaSessionLegacyStub",
                                Util.appendThrowableString("Failed to get bitmap", e)
                            )
                        }
                    }
                    val mediaItem = mediaItems[i] as MediaItem
                    // An empty mediaId is passed to the description as null.
                    val mediaId = if (mediaItem.mediaId == "") null else mediaItem.mediaId
                    val mediaMetadata: MediaMetadata = mediaItem.mediaMetadata
                    var extras = mediaMetadata.extras
                    val folderType = mediaMetadata.folderType
                    // A folder type of -1 counts as absent, the same as null.
                    val hasFolderType = folderType != null && folderType != -1
                    val mediaType = mediaMetadata.mediaType
                    val hasMediaType = mediaType != null
                    if (hasFolderType || hasMediaType) {
                        // Keys go into a new Bundle, copied from the metadata's extras when there
                        // are any, so the metadata's own Bundle is not changed. With neither type
                        // present, the original extras pass through as they are.
                        extras = if (extras == null) Bundle() else Bundle(extras)
                        if (hasFolderType) {
                            extras.putLong("android.media.extra.BT_FOLDER_TYPE", LegacyConversions.toBluetoothFolderType(folderType!!).toLong())
                        }
                        if (hasMediaType) {
                            extras.putLong("androidx.media3.session.EXTRAS_KEY_MEDIA_TYPE_COMPAT", mediaType!!.toLong())
                        }
                    }
                    // The artist is used as the subtitle, and the metadata subtitle only when
                    // artist is null.
                    var subtitle: CharSequence? = mediaMetadata.artist
                    if (subtitle == null) {
                        subtitle = mediaMetadata.subtitle
                    }
                    val mediaUri: Uri? = mediaItem.requestMetadata.mediaUri
                    MediaDescriptionCompat(
                        mediaId,
                        mediaMetadata.title,
                        subtitle,
                        mediaMetadata.description,
                        bitmap,
                        mediaMetadata.artworkUri,
                        extras,
                        mediaUri
                    ).also {
                        // The queue id is the item's index in mediaItems, so ids run 0, 1, 2 in
                        // list order.
                        items.add(
                            MediaSessionCompat.QueueItem(
                                it,
                                i.toLong()
                            )
                        )
                    }
                }
                val session = callback.session
                // From API 21 (LOLLIPOP) the whole list is set with no size check.
                if (Util.sdkInt >= Build.VERSION_CODES.LOLLIPOP) return session.compat.setQueue(items)

                // Below API 21, only the leading items that fit into 256 KiB when parceled are sent.
                val parcelables = ArrayList<MediaSessionCompat.QueueItem>()
                val data = Parcel.obtain()
                try {
                    for (i in items.indices) {
                        val item = items[i]
                        data.writeParcelable(item, 0)
                        // The parcel holds every item written so far, so dataSize is a running
                        // total. The item that brings it to 262144 or more is dropped, along with
                        // every item after it. With items of 100000 bytes, the totals are 100000,
                        // 200000 and 300000, so two items are kept.
                        if (data.dataSize() >= 262144) {
                            break
                        }
                        parcelables.add(item)
                    }
                } finally {
                    // The parcel only measures size and is recycled even if a write throws.
                    data.recycle()
                }
                // A log line is written whenever the number of items sent differs from the
                // timeline's window count.
                if (parcelables.size != (ref as Timeline).windowCount()) {
                    Log.i(
                        "MediaSessionLegacyStub",
                        "Sending " + parcelables.size + " items out of " + ref.windowCount()
                    )
                }
                session.compat.setQueue(parcelables)
            }
        }
    }

}
