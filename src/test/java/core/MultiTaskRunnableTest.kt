/*
 * Drives MultiTaskRunnable through each type code under Robolectric and checks the effect of each.
 * Most cases call run with three arguments and a type, while event scheduling builds it with four
 * arguments and no type. RemoteMessageStore, the plugin registry, the background queue, the
 * notification map and FirebaseMessaging are process-wide, so cases clear what they count on or
 * restore what they change. Outcomes that go through a PluginResultCallback are read as futures,
 * and failure unwraps a failed one to its cause's class.
 */
package core

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.Process
import android.view.Surface
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import backends.TransportFactory
import callbacks.ErrorCallback
import calls.CallLeadData
import camera.CameraSessionHolder
import com.google.firebase.messaging.FirebaseMessaging
import com.kkorine.spcrm.IncomingCallOverlayService
import com.sun.net.httpserver.HttpServer
import dispatch.EventListenerEntry
import dispatch.ToggleDispatcher
import emoji.FontProviderLoader
import firebase.FirebaseAppOptions
import firebase.FirebaseAppWrapper
import firebasecore.FirebaseAppData
import flags.FlagGatedDispatcher
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingReceiver
import items.ItemDispatcher
import items.ItemReceiver
import items.ListenerItem
import messaging.BackgroundMessageHandler
import messaging.ChannelEventDispatcher
import navigation.NavigationEntry
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import push.RemoteMessageWrapper
import push.ServiceIntentHandler
import requests.RequestListenerRegistration
import scheduling.EventScheduler
import synchronization.SynchronizationExecutor
import tasks.PluginResultCallback
import transition.FragmentTransitionOwner
import transition.TransitionEffect
import transition.TransitionHandler
import transport.EventPayload
import transport.TransportContext
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.ExecutionException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MultiTaskRunnableTest {
    /**
     * The application context; each case shadows its package manager, content resolver or activity
     * manager as needed.
     */
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Builds a fresh runnable per call and runs it on the calling thread; work it hands to an
     * executor needs its own wait.
     */
    private fun run(primary: Any?, secondary: Any?, tertiary: Any?, type: Int) =
        MultiTaskRunnable(primary, secondary, tertiary, type).run()

    /**
     * Blocks on the future and expects it to have failed, returning the class of the cause that
     * ExecutionException wraps; a normal completion fails the test.
     */
    private fun failure(callback: PluginResultCallback) =
        assertThrows(ExecutionException::class.java) { callback.get() }.cause!!.javaClass

    @Test
    fun t0RemovesOnlyTheListenersRegistration() {
        val listener = object : RequestListener {}
        // Both registrations share one listener, so removal must pick the one passed as the third
        // argument rather than match by listener.
        val done = RequestListenerRegistration(listener)
        val other = RequestListenerRegistration(listener)
        val tracker = RequestTracker().apply { listeners += listOf(done, other) }
        run(tracker, listener, done, 0)
        assertEquals(listOf(other), tracker.listeners)
    }

    @Test
    fun t1LoadsTheFontFromASystemProviderElseFails() {
        // Each load puts exactly one outcome: the bytes as a list on success, else the error's
        // message or, lacking one, its class.
        val outcome = LinkedBlockingQueue<Any>()
        val callback = object : ErrorCallback {
            override fun onLoaded(font: ByteArray) = outcome.put(font.toList())
            override fun onFailed(error: Throwable) = outcome.put(error.message ?: error.javaClass)
        }
        fun load(): Any {
            // A one-thread pool per load; awaitTermination only returns true once the runnable has
            // shut the pool down after reporting.
            val executor = ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue())
            run(FontProviderLoader(context), callback, executor, 1)
            assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS))
            return outcome.take()
        }
        // Registers a provider for the emoji font action, owned by an app with the given flags;
        // registrations add up across calls.
        fun addProvider(authority: String, flags: Int) = shadowOf(context.packageManager).addResolveInfoForIntent(
            Intent("androidx.content.action.LOAD_EMOJI_FONT"),
            ResolveInfo().apply {
                providerInfo = ProviderInfo().also {
                    it.authority = authority
                    it.applicationInfo = ApplicationInfo().apply { this.flags = flags }
                }
            }
        )
        // A non-system provider alone is skipped, so the load fails with the no-provider message.
        addProvider("fonts.user", 0)
        assertEquals("EmojiCompat font provider not available on this device.", load())
        // A system provider now exists but no stream is registered for it, so reading fails
        // instead of giving bytes.
        addProvider("fonts.system", ApplicationInfo.FLAG_SYSTEM)
        assertTrue(load() !is List<*>)
        shadowOf(context.contentResolver)
            .registerInputStream(Uri.parse("content://fonts.system"), byteArrayOf(1, 2).inputStream())
        assertEquals(listOf<Byte>(1, 2), load())
    }

    @Test
    fun t2ReportsTheAppsDataElseFails() {
        // Data collection is on, so the report must carry true.
        val app = FirebaseAppWrapper("main", FirebaseAppOptions("key", "app", "sender", "project"), true)
        // The registry is shared, so it is emptied before adding the one plugin whose constants
        // echo the app name.
        val plugins = FlutterFirebasePluginRegistry.plugins.apply { clear() }
        plugins["messaging"] = { mapOf("app" to it.name) }
        val callback = PluginResultCallback()
        // Type 2 takes the app and the callback that receives its data.
        run(app, callback, null, 2)
        val data = callback.get() as FirebaseAppData
        assertEquals(listOf("main", true), listOf(data.name, data.isAutomaticDataCollectionEnabled))
        // The options come out as the four named strings of FirebaseAppOptions.
        assertEquals(mapOf("apiKey" to "key", "appId" to "app", "messagingSenderId" to "sender", "projectId" to "project"), data.options)
        assertEquals(mapOf("messaging" to mapOf("app" to "main")), data.pluginConstants)

        // An Int key slips into the String-keyed map through an unchecked cast; reading the
        // constants then fails with ClassCastException, reported through the callback.
        @Suppress("UNCHECKED_CAST")
        (plugins as MutableMap<Any, Any>)[1] = plugins.getValue("messaging")
        val badKey = PluginResultCallback().also { run(app, it, null, 2) }
        assertEquals(ClassCastException::class.java, failure(badKey))
        // Emptying the plugins before deleting the app leaves only the deleted check to fail, with
        // the IllegalStateException from checkNotDeleted.
        plugins.clear()
        app.delete()
        val deleted = PluginResultCallback().also { run(app, it, null, 2) }
        assertEquals(IllegalStateException::class.java, failure(deleted))
    }

    @Test
    fun t3SetsAutoInitAndReportsItElseFails() {
        // False comes first, so the check cannot pass on the initial true by chance.
        for (enabled in listOf(false, true)) {
            // Type 3 reads enabled from the arguments map, sets auto-init and reports the new
            // value under isAutoInitEnabled.
            val callback = PluginResultCallback().also { run(null, mapOf("enabled" to enabled), it, 3) }
            assertEquals(enabled, FirebaseMessaging.getInstance().isAutoInitEnabled())
            assertEquals(mapOf("isAutoInitEnabled" to enabled), callback.get())
        }
        // A missing key and a non-Boolean value must both fail the callback, whatever the cause's
        // class.
        for (arguments in listOf(emptyMap(), mapOf("enabled" to "yes"))) {
            failure(PluginResultCallback().also { run(null, arguments, it, 3) })
        }
    }

    /**
     * Builds a message whose bundle holds the given string pairs.
     */
    private fun message(vararg values: Pair<String, String>) =
        RemoteMessageWrapper(Bundle().apply { values.forEach { putString(it.first, it.second) } })

    /** Runs T4 on [message] and asserts that the broadcast was finished. */
    private fun take(message: RemoteMessageWrapper) {
        // Built by hand with no real broadcast behind it; the check below passes only once the
        // runnable has finished it.
        val pendingResult = BroadcastReceiver.PendingResult(0, null, null, 0, false, false, null, 0, 0)
        run(message, context, pendingResult, 4)
        assertTrue(shadowOf(pendingResult).future.isDone)
    }

    @Test
    fun t4InTheForegroundStoresANotificationAndHandsItToTheApp() {
        // The gcm.notification key makes this message carry a notification; with no processes set
        // up, this process reads as foreground here.
        val withNotification = message("google.message_id" to "1", "gcm.notification.title" to "Hi")
        take(withNotification)
        // The notification is stored, kept by its message id and posted as the latest message.
        assertTrue(withNotification in RemoteMessageStore.getInstance().messages)
        assertSame(withNotification, FlutterFirebaseMessagingReceiver.notifications["1"])
        assertSame(withNotification, BackgroundMessageHandler.instance!!.latestMessage)
        // Without gcm.notification keys, getNotification is null, so this message is not stored.
        val dataOnly = message("google.message_id" to "2")
        take(dataOnly)
        assertTrue(dataOnly !in RemoteMessageStore.getInstance().messages)
        // In the foreground no background service starts for either message.
        assertNull(shadowOf(context).nextStartedService)
    }

    @Test
    fun t4InTheBackgroundStartsTheServiceAndT14RebuildsTheMessage() {
        // Marks this process as cached, so the foreground check fails and messages go to the
        // background service.
        shadowOf(context.getSystemService(ActivityManager::class.java)).setProcesses(listOf(RunningAppProcessInfo().apply {
            pid = Process.myPid()
            importance = RunningAppProcessInfo.IMPORTANCE_CACHED
        }))
        // The queue is shared and is emptied so the three entries below are its only ones.
        val queue = FlutterFirebaseMessagingBackgroundService.queue.apply { clear() }
        // Priority follows google.original_priority when present, else google.priority: high over
        // normal gives true, high alone gives true, normal over high gives false.
        val high = message("google.original_priority" to "high", "google.priority" to "normal")
        take(high)
        take(message("google.priority" to "high"))
        take(message("google.original_priority" to "normal", "google.priority" to "high"))
        assertEquals(listOf(true, true, false), queue.map { it.second })
        // The first started service is the one for the high message, whose intent type 14 takes
        // next.
        val intent = shadowOf(context).nextStartedService
        assertEquals(FlutterFirebaseMessagingBackgroundService::class.java.name, intent.component!!.className)

        var rebuilt: Bundle? = null
        // Captures the bundle that the handler rebuilds from the intent's notification bytes.
        val handler = ServiceIntentHandler { rebuilt = it.bundle }
        // Type 14 hands the intent to the handler and completes the callback with null.
        val completion = PluginResultCallback().also { run(handler, intent, it, 14) }
        assertNull(completion.get())
        // The bundle survives the parcel round trip: same keys, and the original google.priority
        // value.
        assertEquals(high.bundle.keySet(), rebuilt!!.keySet())
        assertEquals("normal", rebuilt!!.getString("google.priority"))
        val failed = PluginResultCallback()
        // An intent without notification bytes throws out of the runnable, yet the callback is
        // still completed with null.
        assertThrows(NullPointerException::class.java) { run(handler, Intent(), failed, 14) }
        assertNull(failed.get())
    }

    @Test
    fun t5EndsTheViewTransitionThenTellsTheHandler() {
        val parent = FrameLayout(context)
        val view = View(context).also { parent.addView(it) }
        // startViewTransition keeps the removed view as the parent's child until its transition
        // ends.
        parent.startViewTransition(view)
        parent.removeView(view)
        val handler = TransitionHandler()
        val owner = FragmentTransitionOwner(TransitionEffect(handler))
        // Type 5 ends the view's transition on the parent, then reports the owner to the handler
        // through its effect.
        run(parent, view, owner, 5)
        // The view's parent clears only once the transition has ended.
        assertNull(view.parent)
        assertEquals(setOf(owner), handler.finished)
    }

    @Test
    fun t6DeliversTheEntryOrElseTheItems() {
        val got = mutableListOf<Any?>()
        val dispatcher = ItemDispatcher(object : ItemReceiver {
            override fun onEntry(entry: NavigationEntry) { got.add(entry) }
            override fun onItems(items: List<*>?) { got.add(items) }
        })
        val entry = object : NavigationEntry {}
        // A non-null entry wins and its list is dropped; without one the list, even a null one,
        // goes to onItems.
        run(entry, dispatcher, listOf("a"), 6)
        run(null, dispatcher, listOf("b"), 6)
        run(null, dispatcher, null, 6)
        assertEquals(listOf(entry, listOf("b"), null), got)
    }

    @Test
    fun t7ReleasesTheFirstMatchingItemsObserversForTheOwner() {
        // An owner that is always resumed, so observe adds an active observer; adding and removing
        // observers on its lifecycle does nothing.
        val owner = object : LifecycleOwner {
            override val lifecycle = object : Lifecycle() {
                override val currentState = State.RESUMED
                override fun addObserver(observer: LifecycleObserver) {}
                override fun removeObserver(observer: LifecycleObserver) {}
            }
        }
        // Two items share id a and one has a null id, each with one observer.
        val items = listOf("a", "a", null).map { ListenerItem(it, MutableLiveData<Int>().apply { observe(owner) {} }) }
        // Each run gets its own copy of the list, looking up a, then null, then an id no item has.
        for (id in listOf("a", null, "none")) run(ArrayList(items), owner, id, 7)
        // Only the first a and the null-id item lose their observers, so matching stops at the
        // first hit and two null ids count as equal.
        assertEquals(listOf(false, true, false), items.map { it.getObservable()!!.hasObservers() })
    }

    @Test
    fun t8AndT11RunOneOfTwoActionsByTheFlag() {
        val ran = mutableListOf<Int>()
        for ((dispatcher, type) in listOf(ToggleDispatcher(true) to 8, ToggleDispatcher(false) to 8,
                FlagGatedDispatcher(true) to 11, FlagGatedDispatcher(false) to 11)) {
            // A true flag runs the first action and false the second, for both dispatcher types.
            run(dispatcher, Runnable { ran += 1 }, Runnable { ran += 2 }, type)
        }
        assertEquals(listOf(1, 2, 1, 2), ran)
    }

    @Test
    fun t9HandsTheEventToTheListener() {
        var got: Pair<Any?, Any?>? = null
        // Type 9 passes the entry's key and value to the listener through the dispatcher.
        run(ChannelEventDispatcher(), EventListenerEntry { key, value -> got = key to value }, mapOf("k" to 1).entries.first(), 9)
        assertEquals("k" to 1, got)
    }

    @Test
    fun t10SendsTheLeadUpdateAndShowsTheOutcomeOnTheButton() {
        // A service built through its lifecycle, whose preferences hold the token and base URL.
        val service = Robolectric.buildService(IncomingCallOverlayService::class.java).create().get()
        val requests = Collections.synchronizedList(mutableListOf<String>())
        var answer = 200
        // A local server on a free port that logs each request's method, path, Authorization
        // header and body, then replies with answer and no body.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") {
            requests += "${it.requestMethod} ${it.requestURI} ${it.requestHeaders["Authorization"]} ${it.requestBody.reader().readText()}"
            it.sendResponseHeaders(answer, -1)
            it.close()
        }
        server.start()
        /** Runs T10 on a worker; what the button shows once the main looper has run. */
        fun update(data: CallLeadData, token: String = "secret"): Any {
            // Writes the token and base URL under the keys type 10 reads; commit finishes the
            // write before the worker starts.
            service.getSharedPreferences("FlutterSharedPreferences", 0).edit().putString("flutter.auth_token", token)
                .putString("flutter.incoming_call_api_base_url", "http://127.0.0.1:${server.address.port}/api/").commit()
            val button = Button(service).apply { isEnabled = false }
            // Type 10 runs on its own thread and is joined before the main looper is idled, so the
            // button changes are applied before they are read.
            thread { MultiTaskRunnable(service, data, button, 10).run() }.join()
            shadowOf(Looper.getMainLooper()).idle()
            return button.text.toString() to button.isEnabled
        }
        val failed = "Update failed, retry" to true
        try {
            // The status is trimmed, the path carries the lead id, and the stream message starts
            // with the caller's name.
            assertEquals("Lead updated" to false, update(CallLeadData(7, "Ann", " new ")))
            assertTrue(requests.single().startsWith("PUT /api/calls/leads/7 [Bearer secret] " +
                "{\"name\":\"Ann\",\"status\":\"new\",\"stream_message\":\"Incoming call received from Ann at "))
            // A null id, a blank name or an empty token each fail without sending anything, as the
            // count of one shows.
            assertEquals(failed, update(CallLeadData(null, "Ann", "new")))
            assertEquals(failed, update(CallLeadData(7, " ", "new")))
            assertEquals(failed, update(CallLeadData(7, "Ann", "new"), token = ""))
            assertEquals(1, requests.size)
            // A 500 reply still sends the request but counts as a failure.
            answer = 500
            assertEquals(failed, update(CallLeadData(7, "Ann", "new")))
            assertEquals(2, requests.size)
        } finally {
            server.stop(0)
        }
        // With the server stopped the connection fails, which shows as the same failure.
        assertEquals(failed, update(CallLeadData(7, "Ann", "new")))
    }

    @Test
    fun t12SchedulesTheDecoratedEventElseOnlyLogs() {
        val warnings = mutableListOf<String>()
        // A backend whose decoration throws, to reach the error path.
        val failing = object : TransportFactory(emptyMap()) {
            override fun decorate(event: EventPayload) = throw IllegalStateException("no encoder")
        }
        val scheduler = EventScheduler(mapOf("cct" to TransportFactory(mapOf("backend" to "cct")), "bad" to failing), SynchronizationExecutor())
        val event = EventPayload(byteArrayOf(1), mapOf("sent" to "now"))
        val descriptor = object : TaskDescriptor {}
        val cct = TransportContext("cct")
        // The filter records each message and returns false so nothing is printed; it is removed
        // in finally so later tests still log.
        EventScheduler.LOGGER.setFilter { warnings += it.message; false }
        try {
            // The four-argument form takes scheduler, context, descriptor and event.
            MultiTaskRunnable(scheduler, cct, descriptor, event).run()
            // An unregistered name and a failing backend each only log a warning and schedule
            // nothing.
            MultiTaskRunnable(scheduler, TransportContext("other"), descriptor, event).run()
            MultiTaskRunnable(scheduler, TransportContext("bad"), descriptor, event).run()
        } finally {
            EventScheduler.LOGGER.filter = null
        }
        val stored = scheduler.scheduledEvents.getValue(cct).single()
        // The stored event has the backend's metadata added to the original's, and it holds the
        // same payload array.
        assertEquals(mapOf("sent" to "now", "backend" to "cct"), stored.metadata)
        assertSame(event.payload, stored.payload)
        assertEquals(setOf(cct), scheduler.scheduledEvents.keys)
        // The warnings come in run order.
        assertEquals(listOf("Transport backend 'other' is not registered", "Error scheduling event no encoder"), warnings)
    }

    @Test
    fun t13ReportsThePreparedSurface() {
        // A session instance made without a real camera.
        val session = Shadow.newInstanceOf(CameraCaptureSessionImpl::class.java)
        val surface = Surface(SurfaceTexture(0))
        var got: Pair<Any, Any>? = null
        val callback = object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(session: CameraCaptureSession) {}
            override fun onConfigureFailed(session: CameraCaptureSession) {}
            override fun onSurfacePrepared(session: CameraCaptureSession, surface: Surface) { got = session to surface }
        }
        // Type 13 forwards the session and surface to the callback's onSurfacePrepared.
        run(CameraSessionHolder(callback), session, surface, 13)
        assertEquals(session to surface, got)
    }
}
