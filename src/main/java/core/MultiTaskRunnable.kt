/*
 * Runs one of several unrelated background jobs, chosen by an integer task type, with three
 * untyped payload slots that each job casts to the types it expects. run() sends types 0 to 13 to
 * their own method and every other value to runTask14. Each job casts its slots first, so a slot
 * holding the wrong type fails with ClassCastException before any work is done. The jobs cover
 * listener cleanup, emoji font loading, Firebase app and messaging calls, push message routing,
 * view and camera callbacks, a lead update over HTTP, and transport event scheduling. The
 * secondary constructor always builds a task of type 12.
 */
package core

import emoji.ExecutorCallbackWrapper
import emoji.FontProviderLoader
import navigation.NavigationEntry
import transition.FragmentTransitionOwner
import fonts.FontProviderFinder
import items.ItemDispatcher
import items.ListenerItem
import callbacks.ErrorCallback
import dispatch.EventListenerEntry
import dispatch.ToggleDispatcher
import calls.CallButtonUpdater
import calls.CallLeadData
import flags.FlagGatedDispatcher
import utils.ForegroundChecker
import utils.ResultUnwrapper
import requests.RequestListenerRegistration
import firebasecore.FirebaseAppData
import firebasecore.FirebaseOptionsMapper
import messaging.BackgroundMessageHandler
import messaging.ChannelEventDispatcher
import messaging.EventSchedulingTask
import messaging.MessagingResultMap
import tasks.PluginResultCallback
import firebase.FirebaseAppWrapper
import transport.EventPayload
import transport.TransportContext
import scheduling.EventScheduler
import camera.CameraSessionHolder
import push.RemoteMessageWrapper
import push.ServiceIntentHandler

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCaptureSession
import android.os.Parcel
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.lifecycle.LifecycleOwner

import com.google.firebase.messaging.FirebaseMessaging
import com.kkorine.spcrm.IncomingCallOverlayService

import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingReceiver

import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ThreadPoolExecutor

import org.json.JSONObject

/**
 * Runnable whose work is selected by [taskType]; the three payload slots are
 * interpreted differently for each task.
 */
class MultiTaskRunnable(
    val primary: Any?,
    val secondary: Any?,
    val tertiary: Any?,
    val taskType: Int
) : Runnable {

    /**
     * Any taskType outside 0..13, including negative values, falls through to runTask14.
     */
    override fun run() {
        when (taskType) {
            0 -> runTask0()
            1 -> runTask1()
            2 -> runTask2()
            3 -> runTask3()
            4 -> runTask4()
            5 -> runTask5()
            6 -> runTask6()
            7 -> runTask7()
            8 -> runTask8()
            9 -> runTask9()
            10 -> runTask10()
            11 -> runTask11()
            12 -> runTask12()
            13 -> runTask13()
            else -> runTask14()
        }
    }

    /**
     * Puts the scheduler in primary, the context in secondary and the payload in tertiary, with
     * type 12; taskDescriptor is not stored.
     */
    constructor(
        eventScheduler: EventScheduler,
        transportContext: TransportContext,
        taskDescriptor: TaskDescriptor,
        eventPayload: EventPayload
    ) : this(
        eventScheduler,
        transportContext,
        eventPayload,
        12
    )

    /**
     * The listener is only used in the log message; the tracker's listener collection is keyed by
     * the registration token.
     */
    private fun runTask0() {
        (primary as RequestTracker).let { tracker ->
            val listenerItem = secondary as RequestListener
            val listenerToken = tertiary as RequestListenerRegistration
            Log.d("RequestMonitor", "RequestListener $listenerItem done $tracker")
            tracker.listeners.remove(listenerToken)
        }
    }

    private fun runTask1() {
        val fontLoader = primary as FontProviderLoader
        val errorCallback = secondary as ErrorCallback
        val compatExecutor = tertiary as ThreadPoolExecutor
        try {
            // A null result is turned into an exception so that a missing provider goes through
            // the same failure path as a load error.
            val holder = FontProviderFinder.find(fontLoader.context)
                ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
            val fontProviderHelper = holder.loader
            // The compat executor is set under the helper's own lock, so code that synchronizes on
            // the same lock sees it before load starts.
            synchronized(fontProviderHelper.lock) {
                fontProviderHelper.executor = compatExecutor
            }
            // The callback is wrapped together with the executor that was just installed on the
            // loader.
            holder.loader.load(ExecutorCallbackWrapper(errorCallback, compatExecutor))
        } catch (e: Throwable) {
            // The callback is told of the failure first, and then the executor is shut down so it
            // takes no more tasks.
            errorCallback.onFailed(e)
            compatExecutor.shutdown()
        }
    }

    /**
     * Blocks on the plugin-constants task, then builds a FirebaseAppData from the app's name,
     * options, data-collection flag and per-plugin constants; any Exception goes to setException.
     */
    private fun runTask2() {
        val firebaseApp = primary as FirebaseAppWrapper
        val resultCallback = secondary as PluginResultCallback
        try {
            val pluginConstants = ResultUnwrapper.await(
                FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(firebaseApp)
            ) as Map<*, *>?
            val pluginMap = pluginConstants ?: emptyMap<Any?, Any?>()
            // A null constants map gives an empty map of size 0; a key that is not a String throws
            // ClassCastException, which is reported through setException.
            val constantsByPlugin = HashMap<String, Any?>(pluginMap.size)
            for ((key, value) in pluginMap.entries) {
                constantsByPlugin[key as String] = value
            }
            // Each read of name and options is preceded by a check that the app has not been
            // deleted.
            firebaseApp.checkNotDeleted()
            val appName = firebaseApp.name
            firebaseApp.checkNotDeleted()
            val options = firebaseApp.options
            val optionsData = FirebaseOptionsMapper.toOptionsData(options)
            val isAutomaticDataCollectionEnabled = firebaseApp.isDataCollectionEnabled()
            val data = FirebaseAppData(
                appName,
                optionsData,
                isAutomaticDataCollectionEnabled,
                constantsByPlugin
            )
            resultCallback.setResult(data)
        } catch (e: Exception) {
            resultCallback.setException(e)
        }
    }

    /**
     * primary is not used here.
     */
    private fun runTask3() {
        val arguments = secondary as Map<*, *>
        val resultCallback = tertiary as PluginResultCallback
        try {
            val firebaseMessaging = FirebaseMessaging.getInstance()
            // A missing "enabled" key throws NullPointerException and a non-Boolean value throws
            // ClassCastException; both are reported through setException.
            val enabled = arguments["enabled"]!! as Boolean
            firebaseMessaging.setAutoInitEnabled(enabled)
            val resultMap = MessagingResultMap(0)
            // The reply reports the value read back after setting it, not the argument that was
            // passed in.
            val isAutoInitEnabled = firebaseMessaging.isAutoInitEnabled()
            resultMap.put("isAutoInitEnabled", isAutoInitEnabled)
            resultCallback.setResult(resultMap)
        } catch (e: Exception) {
            resultCallback.setException(e)
        }
    }

    /**
     * Because finish() sits in finally, the pending broadcast is completed on every path,
     * including the early return and any exception.
     */
    private fun runTask4() {
        val message = primary as RemoteMessageWrapper
        val context = secondary as Context
        val pendingResult = tertiary as BroadcastReceiver.PendingResult
        val receiverMap = FlutterFirebaseMessagingReceiver.notifications
        try {
            val notification = message.getNotification()
            // Only messages that carry a notification are stored and indexed by their
            // "google.message_id".
            if (notification != null) {
                RemoteMessageStore.getInstance().storeMessage(message)
                receiverMap[message.bundle.getString("google.message_id")] = message
            }
            // When isForeground returns true, the message is handled in process by a handler
            // created on first use; otherwise it is handed to the background service.
            if (ForegroundChecker.isForeground(context)) {
                if (BackgroundMessageHandler.instance == null) {
                    BackgroundMessageHandler.instance = BackgroundMessageHandler()
                }
                val backgroundHandler = BackgroundMessageHandler.instance
                backgroundHandler!!.postMessage(message)
                return
            }
            val intent = Intent(context, FlutterFirebaseMessagingBackgroundService::class.java)
            // The message travels to the service as marshalled Parcel bytes under the
            // "notification" extra.
            val parcel = Parcel.obtain()
            message.writeToParcel(parcel, 0)
            intent.putExtra("notification", parcel.marshall())
            val bundle = message.bundle
            // The original priority is preferred. For example, original "high" with priority
            // "normal" gives high, and neither key present gives false.
            val priorityName = (bundle.getString("google.original_priority")
                ?: bundle.getString("google.priority"))
            // Only an explicit "high" priority counts as high.
            val isHighPriority = when (priorityName) {
                "high" -> true
                "normal" -> false
                else -> false
            }
            FlutterFirebaseMessagingBackgroundService.enqueueMessageProcessing(
                context,
                intent,
                isHighPriority
            )
        } finally {
            pendingResult.finish()
        }
    }

    /**
     * The view transition is ended on the container before the owner's handler is told the
     * transition ended.
     */
    private fun runTask5() {
        (primary as ViewGroup).endViewTransition(secondary as View)
        val transitionOwner = tertiary as FragmentTransitionOwner
        val transitionHandler = transitionOwner.effect.handler
        transitionHandler.onTransitionEnd(transitionOwner)
    }

    /**
     * A non-null entry goes to onEntry; otherwise the tertiary list, which may be null, goes to
     * onItems.
     */
    private fun runTask6() {
        val navItem = primary as NavigationEntry?
        (secondary as ItemDispatcher).let { dispatcher ->
            if (navItem != null) {
                dispatcher.receiver.onEntry(navItem)
            } else {
                val newItems = tertiary as List<*>?
                dispatcher.receiver.onItems(newItems)
            }
        }
    }

    /**
     * Finds the first item whose id equals itemId (a null itemId matches a null id) and removes
     * its observers for the lifecycle owner; no match does nothing.
     */
    private fun runTask7() {
        (primary as ArrayList<*>).let { listenerItems ->
            val lifecycleOwner = secondary as LifecycleOwner
            val itemId = tertiary as String?
            try {
                // An IllegalArgumentException raised while searching or removing is swallowed.
                val targetItem = listenerItems.firstOrNull { item ->
                    (item as ListenerItem).getId() == itemId
                } as ListenerItem?
                targetItem?.getObservable()?.removeObservers(lifecycleOwner)
            } catch (ignored: IllegalArgumentException) {
            }
        }
    }

    /**
     * Exactly one of the two runnables runs, on the current thread, chosen by the dispatcher's
     * active flag.
     */
    private fun runTask8() {
        (primary as ToggleDispatcher).let { dispatcher ->
            if (dispatcher.active) {
                (secondary as Runnable).run()
            } else {
                (tertiary as Runnable).run()
            }
        }
    }

    private fun runTask9() {
        (primary as ChannelEventDispatcher).dispatch(
            secondary as EventListenerEntry,
            tertiary as Map.Entry<*, *>
        )
    }

    /**
     * Makes a blocking HTTP PUT on the current thread, then posts a CallButtonUpdater carrying the
     * outcome to the service's handler.
     */
    private fun runTask10() {
        val service = primary as IncomingCallOverlayService
        val callData = secondary as CallLeadData
        val leadId = callData.leadId
        // Each check short-circuits to false, so a missing lead id, blank name or status, blank
        // token or blank base URL posts false without making a request.
        val requestSuccess =
            leadId != null && leadId.toInt().let { intLeadId ->
                val status = callData.status.trim()
                // The payload's name field is trimmed, but the stream message below uses the
                // untrimmed caller name.
                val name = callData.callerName.trim()

                if (name.isBlank() || status.isBlank()) {
                    false
                } else {
                    val authPrefs = service.getSharedPreferences(
                        "FlutterSharedPreferences",
                        Context.MODE_PRIVATE
                    )
                    // A missing token reads as the empty string and so counts as blank.
                    val authToken = authPrefs.getString("flutter.auth_token", "") ?: ""
                    val baseUrlRaw = authPrefs.getString(
                        "flutter.incoming_call_api_base_url",
                        "https://api.example/crm/public/api"
                    )
                    // Trailing slashes are removed, so a base ending in "/api//" gives an endpoint
                    // ending in "/api/calls/leads/42" for lead 42.
                    val normalizedBase = baseUrlRaw
                        ?.trim()
                        ?.trimEnd('/')
                        ?: ""

                    if (authToken.isBlank() || normalizedBase.isBlank()) {
                        false
                    } else {
                        val endpoint = "$normalizedBase/calls/leads/$intLeadId"
                        // The timestamp uses the device's default locale and time zone.
                        val timestamp = SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss",
                            Locale.getDefault()
                        ).format(Date())
                        val payload = JSONObject()
                            .put("name", name)
                            .put("status", status)
                            .put(
                                "stream_message",
                                "Incoming call received from ${callData.callerName} at $timestamp."
                            )
                            .toString()

                        val connection = URL(endpoint)
                            .openConnection() as HttpURLConnection

                        try {
                            connection.requestMethod = "PUT"
                            // Eight-second connect and read timeouts limit how long this thread
                            // can block.
                            connection.connectTimeout = 8_000
                            connection.readTimeout = 8_000
                            connection.doOutput = true
                            connection.setRequestProperty("Accept", "application/json")
                            connection.setRequestProperty("Content-Type", "application/json")
                            connection.setRequestProperty("Authorization", "Bearer $authToken")

                            // The body is written as UTF-8, and use closes the stream before the
                            // response is read.
                            connection.outputStream.use { stream ->
                                stream.write(payload.toByteArray(Charsets.UTF_8))
                            }

                            // Reading the response code completes the exchange; only codes 200 to
                            // 299 count as success.
                            val responseCode = connection.responseCode
                            responseCode in 200..299
                        } catch (error: Throwable) {
                            // Any failure during the request counts as an unsuccessful update.
                            false
                        } finally {
                            // The connection is released whether the request succeeded or threw.
                            connection.disconnect()
                        }
                    }
                }
            }

        // The button update is posted to the service's handler rather than run on this worker
        // thread.
        service.handler.post(
            CallButtonUpdater(
                service,
                requestSuccess,
                tertiary as Button,
                0
            )
        )
    }

    /**
     * Runs the secondary runnable when the dispatcher is enabled and the tertiary one otherwise,
     * on the current thread.
     */
    private fun runTask11() {
        (primary as FlagGatedDispatcher).let { dispatcher ->
            if (dispatcher.enabled) {
                (secondary as Runnable).run()
            } else {
                (tertiary as Runnable).run()
            }
        }
    }

    /**
     * Looks up the backend's factory by name, decorates the event into a request and schedules it
     * through the scheduler's guard; any Exception is logged and not rethrown.
     */
    private fun runTask12() {
        val backend = secondary as TransportContext
        val backendName = backend.backendName
        val event = tertiary as EventPayload
        (primary as EventScheduler).let { scheduler ->
            try {
                val serverFactory = scheduler.backends.get(backendName)
                if (serverFactory == null) {
                    val msg = "Transport backend '$backendName' is not registered"
                    EventScheduler.LOGGER.warning(msg)
                    // Created but not thrown; an unknown backend is only logged.
                    IllegalArgumentException(msg)
                } else {
                    val request = serverFactory.decorate(event)
                    scheduler.guard
                        .runGuarded(EventSchedulingTask(scheduler, backend, request, 5))
                }
            } catch (e: Exception) {
                EventScheduler.LOGGER.warning("Error scheduling event ${e.message}")
            }
        }
    }

    /**
     * Forwards the session and surface unchanged to the holder's callback.
     */
    private fun runTask13() {
        (primary as CameraSessionHolder).callback.onSurfacePrepared(
            secondary as CameraCaptureSession,
            tertiary as Surface
        )
    }

    /**
     * The completion gets a null result in finally, so it is signalled even when handleIntent
     * throws; the exception still propagates afterwards.
     */
    private fun runTask14() {
        val messageIntent = secondary as Intent
        val completion = tertiary as PluginResultCallback
        (primary as ServiceIntentHandler).let { handler ->
            try {
                handler.handleIntent(messageIntent)
            } finally {
                completion.setResult(null)
            }
        }
    }
}
