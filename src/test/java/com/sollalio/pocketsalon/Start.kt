package com.sollalio.pocketsalon

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): runs the app under Robolectric, the host, against the stand-in server. It
 * launches the launcher activity, follows each activity that one opens, and prints what every
 * screen shows; a screenshot of each goes to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class Start {

    private fun show(activity: Activity, step: Int) {
        val shown = System.currentTimeMillis()
        // Gives each screen two seconds of looper time, so splash timers and network answers show
        // before it is read.
        idleUntil { System.currentTimeMillis() - shown > 2000 }
        println("=== ${activity.javaClass.simpleName}: " + screenTexts(activity).joinToString(" | "))
        val root = activity.window.decorView
        // The size is at least 1 by 1 because createBitmap rejects a zero width or height, which a
        // window not yet laid out has.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$step-${activity.javaClass.simpleName}.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("    screenshot: $file")
    }

    @Test
    fun start() {
        // Touching the lazy server starts it and points the API at it before the first activity
        // makes a call.
        TestServer.server
        var activity: Activity = Robolectric.buildActivity(Class.forName("com.sollalio.pocketsalon.ui.launch.LaunchActivity") as Class<Activity>).setup().get()
        var step = 1
        while (true) {
            show(activity, step++)
            // The walk ends when the shown activity started no other.
            val next = shadowOf(activity).nextStartedActivity ?: break
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
    }
}
