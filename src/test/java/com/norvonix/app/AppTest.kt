/*
 * Base class for the Robolectric UI tests. Before each test it installs the host pieces from
 * `HostStandIns` and keeps the returned media store. Weather servers and launched scenarios are
 * collected in one list and closed after the test. The helpers wrap Compose test calls so that
 * tests wait for text, click by text and read the latest toast without handling timing themselves.
 */
package com.norvonix.app

import android.app.Application
import android.os.Looper
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.norvonix.app.onboarding.OnboardingPrefs
import com.norvonix.app.stubs.HostStandIns
import com.norvonix.app.stubs.MediaStoreProvider
import com.norvonix.app.stubs.WeatherStandIn
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Robolectric with the host stand-ins of stubs/ installed, and MainActivity launched on demand. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /**
     * An empty rule starts no activity itself. It attaches to whatever `launch()` starts, so tests
     * that never launch can still use `compose`.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    val app: Application get() = ApplicationProvider.getApplicationContext()
    lateinit var store: MediaStoreProvider
    /**
     * Filled by `weather()` and `launch()`. `stopHost` closes the entries in the order they were
     * added.
     */
    private val closing = mutableListOf<AutoCloseable>()

    @Before
    fun installHost() {
        store = HostStandIns.install(app)
    }

    @After
    fun stopHost() {
        closing.forEach { it.close() }
        // Shuts the camera provider down and then idles the main looper, so its async work
        // finishes before the next test starts.
        ProcessCameraProvider.getInstance(app).get().shutdownAsync()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The defaults give the weather that CameraScreenTest and CaptureTest expect, 29.4 °C and code
     * 2, shown as "29°C Berawan sebagian".
     */
    fun weather(temperatureC: Double = 29.4, code: Int = 2): WeatherStandIn =
        WeatherStandIn(temperatureC, code, 11.2, 74, 1009.4).also { closing += it }

    fun launch(seenOnboarding: Boolean = true): ActivityScenario<MainActivity> {
        // With the default true, the stored flag is written before the activity starts. With
        // false, the flag is left as it is.
        if (seenOnboarding) OnboardingPrefs.setSeenOnboarding(app)
        return ActivityScenario.launch(MainActivity::class.java).also { closing += it }
    }

    /**
     * Polls up to 10 seconds for at least one node with the text, exact or as a substring. On
     * timeout it throws, which fails the test.
     */
    fun waitForText(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Checks once, without waiting. Callers that need to wait wrap it in `compose.waitUntil`.
     */
    fun gone(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty()

    fun click(text: String) {
        waitForText(text)
        val node = compose.onNodeWithText(text)
        // Rows of the scrolling screens are scrolled into view first; the others have no scroll parent.
        try {
            node.performScrollTo()
        } catch (e: AssertionError) {
        }
        // Clicks the first node with exact text. `onNodeWithText` fails when more than one node
        // matches.
        node.performClick()
        compose.waitForIdle()
    }

    fun lastToast(): String? {
        // Idles the main looper first, so a toast posted from a callback is already recorded.
        // Returns null when no toast was shown.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowToast.getTextOfLatestToast()
    }
}
