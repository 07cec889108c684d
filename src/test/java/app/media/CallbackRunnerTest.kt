/*
 * Tests CallbackRunner as it is built with different arguments for different jobs: combining task
 * outcomes, sending WebView client requests over a recorded channel, passing a bitmap or a
 * cancellation between futures, completing a caller's future from a session call, and turning
 * media items and bitmaps into a session queue. Robolectric supplies the Android classes, and
 * RecordingMessenger records every message sent.
 */
package app.media

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import app.RecordingMessenger
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.SettableFuture
import concurrent.RunningState
import concurrent.TaskRunningState
import concurrent.TrustedFutureTask
import futures.ResultFuture
import media.MediaItem
import media.MediaMetadata
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import session.CallArgs
import session.CallResult
import session.LegacySession
import session.SessionCallback
import tasks.Task
import util.Util
import webview.ProxyApi
import webview.ClientProxy
import webview.InstanceManager
import webview.Registrar
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class CallbackRunnerTest {
    /**
     * Runs one CallbackRunner per input, in order, against shared state; a null input makes a
     * succeeded task and any other input a task failed with that error.
     */
    private fun combine(vararg errors: Throwable?): Task {
        val combined = Task()
        val failed = AtomicBoolean()
        val firstError = AtomicReference<Throwable?>()
        // Starts at the number of inputs; the combined task is expected to complete when the last
        // runner counts it to zero.
        val remaining = AtomicInteger(errors.size)
        for (error in errors) {
            val task = Task()
            if (error == null) task.succeed() else task.fail(error)
            CallbackRunner(task, failed, firstError, remaining, combined).run()
        }
        return combined
    }

    @Test
    fun theLastTaskCompletesTheCombinedOne() {
        // Two successes give a successful combined task.
        assertTrue(combine(null, null).isSuccessful())
        val first = IOException()
        // The first error seen is kept, so combined.error is the IOException, not the later
        // IllegalStateException.
        val combined = combine(null, first, IllegalStateException())
        assertFalse(combined.isSuccessful())
        assertSame(first, combined.error)
    }

    @Test
    fun aRegisteredClientSendsLoginAndAuthRequests() {
        val messenger = RecordingMessenger()
        val manager = InstanceManager()
        // The messenger serves as both transport and codec, so sent holds the decoded argument
        // lists.
        val client = ClientProxy(ProxyApi(Registrar(messenger, manager, messenger)))
        val view = WebView(RuntimeEnvironment.getApplication())
        val handler = HttpAuthHandler()
        // Kind 1 is expected to send a login request and kind 2 an HTTP auth request, each with
        // the client and view first.
        val requests = listOf(
            CallbackRunner(client, view, "realm", "account", "args", 1),
            CallbackRunner(client, view, handler, "host", "realm", 2),
        )
        // The client is not in the instance manager yet, so nothing may be sent.
        requests.forEach { it.run() }
        assertTrue(messenger.sent.isEmpty())
        // Registering the client by identity lets the second round send both requests, in order.
        manager.instances.add(client)
        requests.forEach { it.run() }
        // Each channel name is this prefix plus the request type; each payload lists the runner's
        // arguments in constructor order.
        val prefix = "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceived"
        assertEquals(
            listOf(
                prefix + "LoginRequest" to listOf(client, view, "realm", "account", "args"),
                prefix + "HttpAuthRequest" to listOf(client, view, handler, "host", "realm"),
            ),
            messenger.sent,
        )
    }

    @Test
    fun aDoneTaskHandsOnItsBitmapAndACancelledOutputCancelsATaskNotRun() {
        // An already completed future, so its bitmap is available at once.
        val bitmap = Futures.immediateFuture(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        val output = ResultFuture()
        // With a task that has run and no cancelled future, the bitmap is expected to be copied
        // into output.
        CallbackRunner(TrustedFutureTask { 1 }.apply { run() }, output, bitmap, null, TaskRunningState(), 3).run()
        assertSame(bitmap.get(), output.get())

        // When the given future is cancelled and the task has not run, the runner is expected to
        // cancel the task and move state to CANCELLED.
        val cancelled = ResultFuture().apply { cancel(false) }
        val task = TrustedFutureTask { 1 }
        val state = TaskRunningState()
        CallbackRunner(task, ResultFuture(), bitmap, cancelled, state, 3).run()
        assertTrue(task.isCancelled)
        assertEquals(RunningState.CANCELLED, state.get())
        // state is already CANCELLED, so a second task sharing it is left alone.
        val switched = TrustedFutureTask { 1 }
        CallbackRunner(switched, ResultFuture(), bitmap, cancelled, state, 3).run()
        assertFalse(switched.isCancelled)
    }

    @Test
    fun theCallsFutureCompletesTheCallersFuture() {
        val call = SettableFuture.create<Any>()
        val args = ArrayList<Any?>()
        val caller = ResultFuture()
        val finished = AtomicBoolean()
        val marker = CallResult()
        // The call records its three arguments and returns the pending call future.
        CallbackRunner(caller, CallArgs({ first, second, third -> call.also { args.addAll(listOf(first, second, third)) } }, 1, 2, 3), finished, marker, AtomicBoolean(), 4).run()
        assertEquals(listOf(1, 2, 3), args)
        // The caller's future stays pending until the call's future completes.
        assertFalse(caller.isDone)
        // Completing the call is expected to run the completion at once on this thread, marking
        // finished and setting marker into the caller's future.
        call.set("done")
        assertTrue(finished.get())
        assertSame(marker, caller.get())
    }

    @Test
    fun mediaItemsAndTheirBitmapsBecomeTheQueue() {
        val session = MediaSessionCompat()
        val extras = Bundle().apply { putString("key", "value") }
        val uri = Uri.parse("https://media.test/a")
        // The first item has an empty mediaId, extras and folder type 2; the second has a
        // subtitle, folder type -1 and media type 5.
        val items = arrayListOf(
            MediaItem("", MediaMetadata(title = "Song", artist = "Artist", folderType = 2, extras = extras), MediaItem.RequestMetadata(uri)),
            MediaItem("b", MediaMetadata(title = "Other", subtitle = "Album", folderType = -1, mediaType = 5), MediaItem.RequestMetadata()),
        )
        val bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
        // The second bitmap future fails, so its queue entry is expected to have no icon.
        val bitmaps = arrayListOf(Futures.immediateFuture(bitmap), Futures.immediateFailedFuture<Bitmap>(IOException()))
        val runner = CallbackRunner(SessionCallback(LegacySession(session)), AtomicInteger(), items, bitmaps, null)
        // Nothing is queued until run has been called once for each bitmap.
        runner.run()
        assertNull(session.queue)
        runner.run()
        val queue = session.queue!!
        // Queue ids follow list positions, starting at 0.
        assertEquals(listOf(0L, 1L), queue.map { it.id })
        val (first, second) = queue.map { it.description }
        // The empty mediaId becomes null, and the artist fills the subtitle since this item has
        // none.
        assertEquals(listOf(null, "Song", "Artist", bitmap, uri), listOf(first.mediaId, first.title, first.subtitle, first.icon, first.mediaUri))
        // Folder type 2 is passed through unchanged, stored as a long.
        assertEquals(2L, first.extras!!.getLong("android.media.extra.BT_FOLDER_TYPE"))
        assertEquals("value", first.extras!!.getString("key"))
        // The item's own Bundle is not changed, so the description's extras are a copy.
        assertFalse(extras.containsKey("android.media.extra.BT_FOLDER_TYPE"))
        assertEquals(listOf("b", "Other", "Album", null), listOf(second.mediaId, second.title, second.subtitle, second.icon))
        // With folder type -1 no folder key is written; only the media type is, as a long.
        assertEquals(setOf("androidx.media3.session.EXTRAS_KEY_MEDIA_TYPE_COMPAT"), second.extras!!.keySet())
        assertEquals(5L, second.extras!!.getLong("androidx.media3.session.EXTRAS_KEY_MEDIA_TYPE_COMPAT"))
    }

    @Test
    fun belowSdk21OnlyTheItemsThatFitIn256KiBAreQueued() {
        // Pretends to run below SDK 21; finally restores the real level so later tests are
        // unaffected.
        Util.sdkInt = 20
        try {
            val session = MediaSessionCompat()
            val items = arrayListOf<Any>()
            val bitmaps = arrayListOf<Any>()
            for (i in 0..2) {
                items.add(MediaItem("$i", MediaMetadata(), MediaItem.RequestMetadata()))
                // Each 200x200 ARGB_8888 bitmap takes 200 * 200 * 4 = 160000 bytes, against a
                // limit of 256 KiB = 262144 bytes.
                bitmaps.add(Futures.immediateFuture(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)))
            }
            val runner = CallbackRunner(SessionCallback(LegacySession(session)), AtomicInteger(), items, bitmaps) { items.size }
            repeat(items.size) { runner.run() }
            // Only item 0 fits: 160000 bytes is under the limit, while two items need 320000.
            assertEquals(listOf("0"), session.queue!!.map { it.description.mediaId })
        } finally {
            Util.sdkInt = Build.VERSION.SDK_INT
        }
    }
}
