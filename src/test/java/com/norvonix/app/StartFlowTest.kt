/*
 * Tests the start of the app. The first test launches it with onboarding unseen, walks the three
 * onboarding pages to the camera and checks that the seen flag was stored. On the next launch the
 * camera opens directly. The second test denies camera and location, answers the permission
 * request with denials, checks that the explanation replaces the camera, and then grants the
 * permissions so the retry button reaches the camera.
 */
package com.norvonix.app

import android.Manifest
import android.content.pm.PackageManager
import com.norvonix.app.i18n.ID_STRINGS
import com.norvonix.app.onboarding.OnboardingPrefs
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartFlowTest : AppTest() {

    private val strings = ID_STRINGS

    @Test
    fun firstLaunchWalksOnboardingToCameraAndSecondLaunchSkipsIt() {
        launch(seenOnboarding = false).use {
            waitForText(strings.splashTagline)
            waitForText(strings.onboardingTitle1)
            click(strings.onboardingNext)
            waitForText(strings.onboardingTitle2)
            click(strings.onboardingNext)
            waitForText(strings.onboardingTitle3)
            click(strings.onboardingGetStarted)
            waitForText(strings.cameraGallery)
        }
        // The Get Started click must have stored the seen flag, which is why the second launch
        // below skips the onboarding pages.
        assertTrue(OnboardingPrefs.hasSeenOnboarding(app))
        launch(seenOnboarding = false).use {
            waitForText(strings.cameraGallery)
            assertTrue(gone(strings.onboardingTitle1))
        }
    }

    @Test
    fun denialShowsExplanationAndRetryAsksAgain() {
        val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app).denyPermissions(*permissions)
        val scenario = launch()
        // Polls for up to 10 seconds until the activity has requested permissions, because the
        // request comes after startup.
        compose.waitUntil(10_000) {
            var asked = false
            scenario.onActivity { asked = shadowOf(it).lastRequestedPermission != null }
            asked
        }
        scenario.onActivity {
            val request = shadowOf(it).lastRequestedPermission
            // Every requested permission is answered as denied, with one result per requested
            // permission.
            it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        }
        waitForText("butuh izin Kamera dan Lokasi", substring = true)
        assertTrue(gone(strings.cameraGallery))
        // Permissions are granted before the retry click, so asking again succeeds and the camera
        // screen appears.
        shadowOf(app).grantPermissions(*permissions)
        click("Coba Lagi")
        waitForText(strings.cameraGallery)
    }
}
