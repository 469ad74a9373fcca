package com.sollalio.pocketsalon.ui.home

import com.sollalio.pocketsalon.TestServer
import com.sollalio.pocketsalon.idleUntil
import com.sollalio.pocketsalon.screenTexts
import com.sollalio.pocketsalon.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h3000dp")
class HomeTest {
    @Test
    fun explore() {
        TestServer.signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { screenTexts(activity).any { it.contains("Women") } }
        println("SCREEN " + screenTexts(activity))
    }
}
