/*
 * Shows the live back-camera preview with a GPS status pill and a live stamp card over it, and
 * saves a stamped photo when the shutter is tapped. Settings are loaded once into settingsState,
 * which the composition, the shutter callback and the reset dialog all read. The camera provider
 * arrives asynchronously; once it is in cameraProviderState, an effect binds the preview and
 * capture use cases and hands the capture use case on through imageCaptureState. A separate effect
 * rebuilds the card's LocationPreview whenever the fix or the settings change. A capture runs from
 * takePicture through upright() to capturePhotoAndToast, with isBusyState blocking the shutter
 * until the capture ends.
 */
package com.norvonix.app.camera

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.MediaActionSound
import android.util.Log
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.norvonix.app.i18n.AppStrings
import com.norvonix.app.i18n.stringsFor
import com.norvonix.app.location.AccurateLocationProvider
import com.norvonix.app.settings.AppSettings
import com.norvonix.app.settings.SettingsRepository
import com.norvonix.app.settings.StampPosition
import com.norvonix.app.settings.TEMPLATES
import com.norvonix.app.settings.parseColorOr
import com.norvonix.app.settings.stampPositionFromKey
import com.norvonix.app.settings.updateSettings
import com.norvonix.app.settings.withTemplate
import com.norvonix.app.ui.theme.LightColors
import com.norvonix.app.stamp.StampData
import com.norvonix.app.ui.theme.PillTone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Live CameraX preview with the GPS pill and the stamp card over it; the shutter saves a stamped
 * photo. Koleksi opens History, Template opens Settings, Default restores template 1.
 */
@Composable
fun CameraScreen(onOpenHistory: () -> Unit, onOpenSettings: () -> Unit) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    // Callbacks read settingsState.value rather than the settings snapshot below, so a capture
    // started after a settings change uses the new values.
    val settingsState = remember { mutableStateOf(SettingsRepository.load(context)) }
    val settings = settingsState.value
    val strings = stringsFor(settings.language)
    // Remembered so one provider lives across recompositions; the effect keyed on it starts it on
    // entry and stops it when the screen leaves composition.
    val provider = remember { AccurateLocationProvider(context) }
    val cameraProviderState = remember { mutableStateOf<ProcessCameraProvider?>(null) }
    // Stays null until a capture use case is bound, and while it is null the shutter returns
    // without doing anything.
    val imageCaptureState = remember { mutableStateOf<ImageCapture?>(null) }
    // Set true on each shutter press and cleared in onError; it is also passed to
    // capturePhotoAndToast for the success path.
    val isBusyState = remember { mutableStateOf(false) }
    // One PreviewView is shared by the AndroidView factory and the Preview use case's surface
    // provider, so the bound preview draws into the view on screen.
    val previewView = remember { PreviewView(context) }
    val shutterSound = remember { MediaActionSound() }
    var preview by remember { mutableStateOf<LocationPreview?>(null) }
    var showResetDialog by remember { mutableStateOf(false) }

    DisposableEffect(provider) {
        provider.start()
        onDispose { provider.stop() }
    }
    // The Unit key runs this once per entry into composition; the returned
    // OrientationListenerDisposable is the effect's disposal result.
    DisposableEffect(Unit) {
        val listener = CameraOrientationListener(context, imageCaptureState)
        listener.enable()
        OrientationListenerDisposable(listener)
    }
    DisposableEffect(Unit) {
        // Loading the click ahead of time keeps the first play() from waiting on the sound to
        // load.
        shutterSound.load(MediaActionSound.SHUTTER_CLICK)
        ShutterSoundDisposable(shutterSound)
    }
    // The listener runs on the main executor after the future completes, so future.get() returns
    // without blocking.
    LaunchedEffect(Unit) {
        val future = ProcessCameraProvider.getInstance(context)
        val callback = CameraProviderCallback(cameraProviderState)
        future.addListener({ callback(future.get()) }, ContextCompat.getMainExecutor(context))
    }
    val cameraProvider = cameraProviderState.value
    // Keyed on the provider: the first pass sees null and binds nothing, and the ?. in onDispose
    // makes unbinding a no-op in that case.
    DisposableEffect(cameraProvider) {
        if (cameraProvider != null) {
            val previewUseCase = Preview.Builder().build().also { it.setSurfaceProvider(previewView.surfaceProvider) }
            // Minimize-latency mode favours a quick shot over image quality.
            val capture = ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build()
            try {
                // Unbinding first clears use cases from any earlier binding. If bindToLifecycle
                // throws, the error is only logged, ImageCaptureCallback never sees the capture,
                // and the shutter stays inert.
                cameraProvider.unbindAll()
                cameraProvider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, previewUseCase, capture)
                ImageCaptureCallback(imageCaptureState)(capture)
            } catch (e: Exception) {
                Log.e("CameraScreen", "Camera bind failed", e)
            }
        }
        // Unbinds when the screen leaves composition or the provider changes, which releases the
        // camera.
        onDispose { cameraProvider?.unbindAll() }
    }
    val location = provider.location
    // A change to either key cancels the running build and starts a new one, so a slow geocode or
    // weather fetch for an older fix cannot overwrite a newer one. A null location sets preview to
    // null, and the card then shows its waiting line.
    LaunchedEffect(location, settings) {
        preview = location?.let { buildLocationPreview(context, it, provider.satellites, settings, strings) }
    }

    // The label lets the function return early when no capture use case is bound yet.
    val onShutter: () -> Unit = shutter@{
        val capture = imageCaptureState.value ?: return@shutter
        // Set before takePicture, so the next recomposition greys the button and swaps in
        // BusyShutterClickNoop, which blocks a second capture while this one runs.
        isBusyState.value = true
        if (settingsState.value.captureSound) shutterSound.play(MediaActionSound.SHUTTER_CLICK)
        capture.takePicture(ContextCompat.getMainExecutor(context), object : ImageCapture.OnImageCapturedCallback() {
            override fun onCaptureSuccess(image: ImageProxy) {
                // The bitmap is copied out before close(), so the ImageProxy's buffer is released
                // before the slower stamping and saving.
                val bitmap = upright(image.toBitmap(), image.imageInfo.rotationDegrees)
                image.close()
                // The stamp position is read from the latest settings at capture time, not from
                // when the screen was composed.
                val position = stampPositionFromKey(settingsState.value.stampPosition)
                // The saving continues in the composable's scope on the main thread.
                scope.launch(Dispatchers.Main) {
                    capturePhotoAndToast(context, capture, provider, position, strings, bitmap, settingsState, isBusyState)
                }
            }

            // Clearing busy re-enables the shutter after a failed capture.
            override fun onError(exception: ImageCaptureException) {
                isBusyState.value = false
                Toast.makeText(context, strings.cameraSaveFailedToast, Toast.LENGTH_SHORT).show()
            }
        })
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        AndroidView(factory = { previewView }, modifier = Modifier.fillMaxSize())
        // TOP_FULL puts the card under the pill at the top. Every other position puts it above the
        // bottom bar, 240 dp wide for BOTTOM_COMPACT and full width otherwise.
        val position = stampPositionFromKey(settings.stampPosition)
        val onTop = position == StampPosition.TOP_FULL
        Column(Modifier.align(Alignment.TopCenter).padding(top = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            GpsPill(provider.tone(), strings, GpsPillClickNoop)
            if (onTop) LocationStampCard(preview, settings, strings, LocationStampCardNoop, Modifier.padding(12.dp))
        }
        Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth()) {
            if (!onTop) {
                val width = if (position == StampPosition.BOTTOM_COMPACT) Modifier.width(240.dp) else Modifier.fillMaxWidth()
                LocationStampCard(preview, settings, strings, LocationStampCardNoop, width.padding(12.dp))
            }
            Row(
                Modifier.fillMaxWidth().background(Color(0x99000000)).padding(vertical = 14.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                BarButton(strings.cameraGallery, onOpenHistory)
                BarButton(strings.cameraTemplate, onOpenSettings)
                // Read here so that a change to busy recomposes the shutter's colour and click
                // handler.
                val busy = isBusyState.value
                Box(
                    Modifier.size(68.dp).clip(CircleShape).border(4.dp, Color.White, CircleShape)
                        .background(if (busy) Color.Gray else LightColors.accent)
                        .clickable(onClick = if (busy) BusyShutterClickNoop else onShutter),
                )
                // This only opens the dialog; the settings change happens in its confirm button.
                BarButton(strings.cameraDefault) { showResetDialog = true }
            }
        }
    }

    // Confirm applies TEMPLATES[0] through withTemplate and updateSettings. Dismissing or
    // cancelling closes the dialog and changes nothing.
    if (showResetDialog) {
        AlertDialog(
            onDismissRequest = { showResetDialog = false },
            title = { Text(strings.resetDialogTitle) },
            text = { Text(strings.resetDialogMessage) },
            confirmButton = {
                TextButton(onClick = {
                    updateSettings(context, settingsState, settingsState.value.withTemplate(TEMPLATES[0]))
                    showResetDialog = false
                    Toast.makeText(context, strings.defaultResetToast, Toast.LENGTH_SHORT).show()
                }) { Text(strings.resetDialogConfirm) }
            },
            dismissButton = { TextButton(onClick = { showResetDialog = false }) { Text(strings.historyCancel) } },
        )
    }
}

/** The frame turned by the rotation CameraX reports, so that it stands as the device held it. */
private fun upright(bitmap: Bitmap, degrees: Int): Bitmap =
    if (degrees == 0) bitmap
    else Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)

/**
 * clip comes before clickable so the tap ripple follows the rounded shape, and padding comes after
 * it so the padded area also takes taps.
 */
@Composable
private fun BarButton(text: String, onClick: () -> Unit) {
    Text(
        text,
        color = Color.White,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.clip(RoundedCornerShape(16.dp)).clickable(onClick = onClick).padding(horizontal = 10.dp, vertical = 8.dp),
    )
}

@Composable
private fun GpsPill(tone: PillTone, strings: AppStrings, onClick: () -> Unit) {
    // Maps each of the three tones to a label and a background colour; the when must stay
    // exhaustive if PillTone gains values.
    val (text, color) = when (tone) {
        PillTone.NEUTRAL -> strings.gpsSearching to Color(0xFF5F6673)
        PillTone.SUCCESS -> strings.gpsLocked to Color(0xFF1E8E3E)
        PillTone.DANGER -> strings.gpsWeak to LightColors.danger
    }
    Text(
        text,
        color = Color.White,
        fontSize = 12.sp,
        modifier = Modifier.clip(RoundedCornerShape(20.dp)).background(color).clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 6.dp),
    )
}

/** The live tag card: the preview's lines that the field toggles leave on, in the overlay colour. */
@Composable
internal fun LocationStampCard(
    preview: LocationPreview?,
    settings: AppSettings,
    strings: AppStrings,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Uses the default card colour of a plain StampData() as parseColorOr's fallback, the same
    // source stampDataFor uses, so the live card and the saved stamp share a background.
    val background = Color(parseColorOr(settings.overlayBoxColor, StampData().cardBackgroundColor))
    val fields = settings.fields
    Column(modifier.clip(RoundedCornerShape(12.dp)).background(background).clickable(onClick = onClick).padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(8.dp).clip(CircleShape).background(LightColors.accent))
            Spacer(Modifier.width(6.dp))
            Text(strings.cameraMapData, color = Color(0xFFDCE0E6), fontSize = 10.sp)
        }
        Spacer(Modifier.height(4.dp))
        // Without a preview, only the header and the waiting line show; return@Column skips all
        // field lines.
        if (preview == null) {
            CardLine(strings.cameraWaitingLocation)
            return@Column
        }
        if (fields.address) {
            Text(preview.placeName, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            CardLine(preview.address)
        }
        if (fields.gps) {
            Text(preview.coordinates, color = Color.White, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
            // Renders the satellite count and the rounded accuracy, e.g. 9 satellites at 4.6 m
            // gives "9 … · ±5 m".
            CardLine("${preview.satellites} ${strings.cameraSatellites} · ±${preview.accuracyMeters} m")
        }
        if (fields.datetime) CardLine(preview.dateTime)
        // Shown only when the toggle is on and the fix carried an altitude.
        if (fields.altitude) preview.altitudeMeters?.let { CardLine(altitudeText(it, strings)) }
        // weatherLine returns null when no weather field has a value, and then no line is drawn.
        weatherLine(preview, settings, strings)?.let { CardLine(it) }
        // A blank note is skipped even with the note toggle on, matching stampDataFor.
        if (fields.note && settings.customNote.isNotBlank()) CardLine(strings.cameraNotePrefix + settings.customNote)
    }
}

/**
 * The shared style for the card's secondary lines.
 */
@Composable
private fun CardLine(text: String) {
    Text(text, color = Color(0xFFDCE0E6), fontSize = 12.sp)
}
