package core

import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.E_2
import androidx.lifecycle.Observable
import camera.CameraSessionHolder
import dispatch.EventListenerEntry
import dispatch.ToggleDispatcher
import flags.FlagGatedDispatcher
import items.ItemDispatcher
import items.ItemReceiver
import items.ListenerItem
import messaging.ChannelEventDispatcher
import navigation.NavigationEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import requests.RequestListenerRegistration
import transition.FragmentTransitionOwner
import transition.TransitionEffect
import transition.TransitionHandler

@RunWith(RobolectricTestRunner::class)
class HandOnJobsTest {
    private fun run(primary: Any?, secondary: Any?, tertiary: Any?, type: Int) =
        MultiTaskRunnable(primary, secondary, tertiary, type).run()

    @Test
    fun removesOnlyTheListenersRegistration() {
        val listener = object : RequestListener {}
        val tracker = RequestTracker()
        val done = RequestListenerRegistration(listener)
        val other = RequestListenerRegistration(object : RequestListener {})
        tracker.listeners += listOf(done, other)
        run(tracker, listener, done, 0)
        assertEquals(listOf(other), tracker.listeners)
    }

    @Test
    fun endsTheViewTransitionThenTellsTheHandler() {
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val view = View(parent.context)
        parent.addView(view)
        parent.startViewTransition(view)
        parent.removeView(view)
        assertSame(parent, view.parent)
        val handler = TransitionHandler()
        val owner = FragmentTransitionOwner(TransitionEffect(handler))
        run(parent, view, owner, 5)
        assertEquals(null, view.parent)
        assertEquals(setOf(owner), handler.finished)
    }

    @Test
    fun deliversTheEntryOrElseTheItems() {
        val got = mutableListOf<Any?>()
        val dispatcher = ItemDispatcher(object : ItemReceiver {
            override fun onEntry(entry: NavigationEntry) { got.add(entry) }
            override fun onItems(items: List<*>?) { got.add(items) }
        })
        val entry = object : NavigationEntry {}
        run(entry, dispatcher, listOf("a"), 6)
        run(null, dispatcher, listOf("b"), 6)
        run(null, dispatcher, null, 6)
        assertEquals(listOf(entry, listOf("b"), null), got)
    }

    @Test
    fun releasesTheFirstMatchingItemsObserversForTheOwner() {
        val owner = object : E_2 {}
        val otherOwner = object : E_2 {}
        fun observed() = Observable().apply {
            observers[owner] = mutableListOf("o")
            observers[otherOwner] = mutableListOf("p")
        }
        val items = arrayListOf(ListenerItem("a", observed()), ListenerItem("a", observed()), ListenerItem(null, observed()))
        run(items, owner, "a", 7)
        assertEquals(setOf(otherOwner), items[0].getObservable()!!.observers.keys)
        assertEquals(2, items[1].getObservable()!!.observers.size)
        run(items, owner, null, 7)
        assertEquals(setOf(otherOwner), items[2].getObservable()!!.observers.keys)
        run(items, otherOwner, "none", 7)
        assertEquals(2, items[1].getObservable()!!.observers.size)
    }

    @Test
    fun runsOneOfTwoActionsByTheFlag() {
        val ran = mutableListOf<String>()
        val first = Runnable { ran += "first" }
        val second = Runnable { ran += "second" }
        run(ToggleDispatcher(true), first, second, 8)
        run(ToggleDispatcher(false), first, second, 8)
        run(FlagGatedDispatcher(true), first, second, 11)
        run(FlagGatedDispatcher(false), first, second, 11)
        assertEquals(listOf("first", "second", "first", "second"), ran)
    }

    @Test
    fun handsTheEventToTheListener() {
        var got: Pair<Any?, Any?>? = null
        run(ChannelEventDispatcher(), EventListenerEntry { key, value -> got = key to value }, mapOf("k" to 1).entries.first(), 9)
        assertEquals("k" to 1, got)
    }

    @Test
    fun reportsThePreparedSurface() {
        val session = Shadow.newInstanceOf(CameraCaptureSessionImpl::class.java)
        val surface = Surface(SurfaceTexture(0))
        var got: Pair<Any, Any>? = null
        val callback = object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(session: CameraCaptureSession) {}
            override fun onConfigureFailed(session: CameraCaptureSession) {}
            override fun onSurfacePrepared(session: CameraCaptureSession, surface: Surface) { got = session to surface }
        }
        run(CameraSessionHolder(callback), session, surface, 13)
        assertEquals(session to surface, got)
    }
}
