/*
 * A single Robolectric test that builds the sign-in activity against the server from
 * StandIn.prepare, checks the login button is shown and saves a PNG of its window. NATIVE graphics
 * mode makes the drawing produce real pixels.
 */
package com.dravitec.supplyapply

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.dravitec.supplyapply.ui.auth.LoginActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The app's start: the stand-in server on a free port, the launcher opened against it, a screenshot in target/start.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun signInScreenShows() {
        val server = StandIn.prepare()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val root = login.window.decorView
        assertTrue(root.findViewById<View>(R.id.login).isShown)
        // The bitmap takes the size of the laid-out decor view. For PNG output the quality
        // argument of 100 has no effect.
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        // outputStream throws if the target directory does not exist.
        File("target/start.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Started against the stand-in at ${server.baseUrl()}; screenshot: target/start.png")
    }
}
