// Stand-in for the Sensey gesture library (com.github.nisrulz:sensey, not served here): detects
// taps, scrolls and swipes from the touch events that the activity hands to it.
package com.github.nisrulz.sensey

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

class TouchTypeDetector(context: Context, private val listener: TouchTypListener) {

    interface TouchTypListener {
        fun onDoubleTap()
        fun onLongPress()
        fun onScroll(scrollDirection: Int)
        fun onSingleTap()
        fun onSwipe(swipeDirection: Int)
        fun onThreeFingerSingleTap()
        fun onTwoFingerSingleTap()
    }

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean { listener.onSingleTap(); return true }

        override fun onDoubleTap(e: MotionEvent): Boolean { listener.onDoubleTap(); return true }

        override fun onLongPress(e: MotionEvent) = listener.onLongPress()

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            listener.onScroll(direction(-dx, -dy, SCROLL_DIR_UP))
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, vx: Float, vy: Float): Boolean {
            val start = e1 ?: return false
            val dx = e2.x - start.x
            val dy = e2.y - start.y
            if (abs(dx) < SWIPE_DISTANCE && abs(dy) < SWIPE_DISTANCE) return false
            listener.onSwipe(direction(dx, dy, SWIPE_DIR_UP))
            return true
        }
    })

    /** up, right, down and left, numbered from base on: the larger movement decides. */
    private fun direction(dx: Float, dy: Float, base: Int) =
        if (abs(dy) >= abs(dx)) (if (dy < 0) base else base + 2) else (if (dx > 0) base + 1 else base + 3)

    private var fingers = 0

    fun onTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> fingers = 1
            MotionEvent.ACTION_POINTER_DOWN -> fingers = maxOf(fingers, event.pointerCount)
            MotionEvent.ACTION_UP -> {
                if (fingers == 2) listener.onTwoFingerSingleTap()
                if (fingers == 3) listener.onThreeFingerSingleTap()
            }
        }
        if (fingers < 2) detector.onTouchEvent(event)
    }

    companion object {
        const val SCROLL_DIR_UP = 1
        const val SWIPE_DIR_UP = 5
        private const val SWIPE_DISTANCE = 100
    }
}

class Sensey private constructor() {

    private var context: Context? = null
    private var touchTypeDetector: TouchTypeDetector? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun startTouchTypeDetection(context: Context?, listener: TouchTypeDetector.TouchTypListener) {
        touchTypeDetector = TouchTypeDetector(context ?: this.context!!, listener)
    }

    fun stopTouchTypeDetection() {
        touchTypeDetector = null
    }

    /** The host activity passes each touch event here, from its dispatchTouchEvent. */
    fun setupDispatchTouchEvent(event: MotionEvent) {
        touchTypeDetector?.onTouchEvent(event)
    }

    companion object {
        private val instance = Sensey()

        @JvmStatic
        fun getInstance() = instance
    }
}
