// The start: launches MainActivity under Robolectric with the stand-ins registered (MediaStore,
// camera, permissions, a GPS fix and its address, the weather service), lets the splash pass and
// saves a PNG of the screen it reaches to target/start.png. Run: mvn test -Dtest=StartApp
package com.norvonix.app.stubs

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.norvonix.app.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        HostStandIns.install(app)
        WeatherStandIn(29.4, 2, 11.0, 74, 1009.0).use {
            HostStandIns.setAddress(app, "Monas", "Jl. Medan Merdeka, Jakarta Pusat")
            HostStandIns.simulateFix(app, -6.175392, 106.827153, 4f, 12.0)
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // The splash waits on the real clock, so the looper is run between short sleeps.
            repeat(30) {
                Thread.sleep(100)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            }
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val out = File(System.getProperty("start.png", "target/start.png"))
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved ${out.absolutePath}")
        }
    }
}
