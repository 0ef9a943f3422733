/*
 * Effect cleanup that releases the MediaActionSound; the sound must not be played after disposal.
 */
package com.norvonix.app.camera

import android.media.MediaActionSound
import androidx.compose.runtime.DisposableEffectResult

internal class ShutterSoundDisposable(private val shutterSound: MediaActionSound) : DisposableEffectResult {
    override fun dispose() {
        shutterSound.release()
    }
}
