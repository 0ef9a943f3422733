/*
 * Shows one photo from the history at full size, with its metadata and share and delete actions.
 * When the photo id changes, an effect loads the preview bitmap and then the detail record from
 * PhotoRepository into state kept per photo id. Until each one arrives, a spinner or a loading
 * line stands in for it. When coordinates are known, the map, the directions pill and the
 * coordinates row all call openDirections. That function tries a navigation app first and a web
 * map second. Deletion runs off the main thread and reports its result through a toast and
 * onDeleted.
 */
package com.norvonix.app.history

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Directions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norvonix.app.ads.AdMobManager
import com.norvonix.app.i18n.AppStrings
import com.norvonix.app.i18n.stringsFor
import com.norvonix.app.map.LeafletMapView
import com.norvonix.app.settings.SettingsRepository
import com.norvonix.app.ui.theme.LightColors
import com.norvonix.app.ui.theme.LightTopBar
import com.norvonix.app.ui.theme.SectionCard
import com.norvonix.app.ui.theme.SectionDivider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Foto otevřené z historie ve vysoké kvalitě + podrobná metadata:
 * místo, adresa, souřadnice, nadmořská výška, datum a čas, jméno osoby
 * a počasí. Akce: sdílet / smazat.
 */
@Composable
fun DetailScreen(
    photo: HistoryPhoto,
    onBack: () -> Unit,
    onDeleted: () -> Unit,
) {
    val context = LocalContext.current
    // Settings are read only when the screen first enters composition and are kept across
    // recompositions, so the language (and with it `strings`) stays the same while the screen is
    // open.
    val settings = remember { SettingsRepository.load(context) }
    val strings = stringsFor(settings.language)

    // Keyed by photo.id, so opening another photo resets the image and detail to null and brings
    // back the spinner and the loading text instead of showing stale data.
    var fullImage by remember(photo.id) { mutableStateOf<ImageBitmap?>(null) }
    var detail by remember(photo.id) { mutableStateOf<PhotoRepository.FullPhotoDetail?>(null) }
    // Not keyed by photo id; it only guards the delete button against repeated taps while a delete
    // is running.
    var isDeleting by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Both loads run one after the other in one coroutine, so the detail starts loading only after
    // the preview returns. A new photo.id cancels the coroutine and starts it again, and so does
    // the screen leaving composition.
    LaunchedEffect(photo.id) {
        fullImage = PhotoRepository.loadFullPreview(context, photo.uri)
        detail = PhotoRepository.loadFullDetail(context, photo.uri, strings, settings.language)
    }

    Column(modifier = Modifier.fillMaxSize().background(LightColors.bg)) {
        LightTopBar(strings.detailTitle, onBack)

        // weight(1f) gives the scrolling column the height left under the top bar. It needs a
        // bounded height like this to scroll, and it keeps the top bar fixed.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(220.dp)
                    .background(LightColors.surface),
                contentAlignment = Alignment.Center,
            ) {
                // Copied to a local so the null check holds for the value passed to Image, because
                // `fullImage` is a delegated state property.
                val img = fullImage
                if (img != null) {
                    Image(
                        bitmap = img,
                        contentDescription = photo.placeName,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    CircularProgressIndicator(color = LightColors.accent)
                }
            }

            Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                val d = detail
                if (d == null) {
                    Text(strings.detailLoadingMeta, color = LightColors.textSecondary, fontSize = 11.sp)
                } else {
                    // Local copies let the null check hold for lat and lon in the map, in the
                    // pill's click lambda and in the coordinates row below.
                    val lat = d.latitude
                    val lon = d.longitude
                    if (lat != null && lon != null) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(160.dp),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            LeafletMapView(
                                modifier = Modifier.fillMaxSize(),
                                latitude = lat,
                                longitude = lon,
                                onMarkerClick = OpenDirectionsAction(context, lat, lon, strings),
                            )
                            // Declared after the map inside the same Box, so it is drawn on top of
                            // the map in the bottom-right corner. The outer padding works as a
                            // margin outside the rounded pill. The inner padding comes after
                            // clickable, so the whole pill is the touch target.
                            Box(
                                modifier = Modifier
                                    .align(Alignment.BottomEnd)
                                    .padding(8.dp)
                                    .clip(RoundedCornerShape(20.dp))
                                    .background(LightColors.accent)
                                    .clickable { openDirections(context, lat, lon, strings) }
                                    .padding(horizontal = 12.dp, vertical = 8.dp),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Icon(Icons.Filled.Directions, contentDescription = null,
                                        modifier = Modifier.size(15.dp), tint = Color.White)
                                    Spacer(Modifier.width(4.dp))
                                    Text(strings.detailDirections, color = Color.White,
                                        fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                                }
                            }
                        }
                        Spacer(Modifier.height(10.dp))
                    } else {
                        // Without both coordinates, a fixed 80dp placeholder takes the map's
                        // place, so the metadata card below still starts after a gap.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(80.dp)
                                .clip(RoundedCornerShape(14.dp))
                                .background(LightColors.surface),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                strings.detailMapUnavailable,
                                color = LightColors.textSecondary,
                                fontSize = 10.5.sp,
                                textAlign = TextAlign.Center,
                            )
                        }
                        Spacer(Modifier.height(10.dp))
                    }

                    // Each optional row adds its own divider before itself, so dividers only ever
                    // sit between rows and none trails at the end, whichever rows are missing.
                    SectionCard {
                        Column {
                            MetaRow(strings.detailPlaceName, d.placeName)
                            SectionDivider()
                            MetaRow(strings.detailAddress, d.address)
                            SectionDivider()
                            // The row is tappable only when both coordinates exist. MetaRow then
                            // colors the value with the accent to show it can be tapped. If the
                            // formatted text is null, the unavailable label is shown.
                            MetaRow(
                                strings.detailCoordinates, d.coordinates ?: strings.detailUnavailable,
                                onClick = if (lat != null && lon != null) {
                                    { openDirections(context, lat, lon, strings) }
                                } else null,
                            )
                            SectionDivider()
                            // An altitude of 312 becomes "312 m". A null altitude shows the
                            // unavailable label.
                            MetaRow(strings.detailAltitude,
                                d.altitudeMeters?.let { "$it m" } ?: strings.detailUnavailable)
                            SectionDivider()
                            MetaRow(strings.detailTime, d.dateTimeDisplay)
                            if (d.personName != null) {
                                SectionDivider()
                                MetaRow(strings.detailPerson, d.personName)
                            }
                            if (d.weatherTempC != null) {
                                SectionDivider()
                                // With temperature 18 and condition "Cloudy" the value reads "18°C
                                // Cloudy". With no condition it is just "18°C", because orEmpty
                                // turns the null into an empty suffix.
                                val cond = d.weatherCondition?.let { " $it" }.orEmpty()
                                MetaRow(strings.detailWeather, "${d.weatherTempC}°C$cond")
                            }
                            if (d.windKmh != null) {
                                SectionDivider()
                                MetaRow(strings.detailWind, "${d.windKmh} ${strings.weatherWindUnit}")
                            }
                            if (d.humidityPercent != null) {
                                SectionDivider()
                                MetaRow(strings.detailHumidity, "${d.humidityPercent}%")
                            }
                            if (d.pressureHpa != null) {
                                SectionDivider()
                                MetaRow(strings.detailPressure, "${d.pressureHpa} hPa")
                            }
                        }
                    }

                }
            }

            Row(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // ACTION_SEND carries the photo URI as the stream. The read grant flag lets the
                // receiving app open that content URI without its own storage permission.
                ActionButton(strings.detailShare, modifier = Modifier.weight(1f), onClick = {
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        type = "image/jpeg"
                        putExtra(Intent.EXTRA_STREAM, photo.uri)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    // Před sdílením případně zobrazí připravenou interstitial reklamu.
                    AdMobManager.showInterstitialIfReady(context)
                    context.startActivity(Intent.createChooser(intent, strings.detailShareChooserTitle))
                })
                Spacer(Modifier.width(10.dp))
                ActionButton(
                    text = if (isDeleting) strings.detailDeleting else strings.detailDelete,
                    modifier = Modifier.weight(1f),
                    danger = true,
                    enabled = !isDeleting,
                    onClick = { scope.launch(Dispatchers.Main) {
                        // Set before the IO call, so the button is disabled and its label changes
                        // for the whole deletion.
                        isDeleting = true
                        val ok = withContext(Dispatchers.IO) { PhotoRepository.deletePhoto(context, photo.uri) }
                        isDeleting = false
                        // onDeleted is called only on success. On failure the screen stays open,
                        // so the user can try again.
                        if (ok) {
                            Toast.makeText(context, strings.detailDeletedToast, Toast.LENGTH_SHORT).show()
                            onDeleted()
                        } else {
                            Toast.makeText(context, strings.detailDeleteFailedToast, Toast.LENGTH_SHORT).show()
                        }
                    } },
                )
            }
        }
    }
}

/**
 * Spustí navigaci k bodu v Google Maps (`com.google.android.apps.maps`).
 * Když to nejde, otevře univerzální `https://www.google.com/maps/dir/?api=1`;
 * když selže i to, ukáže toast.
 */
internal fun openDirections(context: Context, lat: Double, lon: Double, strings: AppStrings) {
    // Coordinates go into the URI through Double's toString, which always uses a dot separator, so
    // for example 50.08 and 14.42 give "q=50.08,14.42". mode=d asks for driving directions.
    val gmm = Uri.parse("google.navigation:q=$lat,$lon&mode=d")
    val intent = Intent(Intent.ACTION_VIEW, gmm).apply {
        // Pinning the package makes startActivity throw when that maps app is not installed. The
        // exception is what sends control to the web fallback.
        setPackage("com.google.android.apps.maps")
    }
    try {
        context.startActivity(intent)
    } catch (_: Exception) {
        try {
            // The fallback opens a generic VIEW intent with a web directions URI, which any
            // browser or maps handler can take. A toast is shown only when this launch fails too.
            val fallback = Uri.parse("https://www.google.com/maps/dir/?api=1&destination=$lat,$lon")
            context.startActivity(Intent(Intent.ACTION_VIEW, fallback))
        } catch (_: Exception) {
            Toast.makeText(context, strings.detailDirectionsFailedToast, Toast.LENGTH_SHORT).show()
        }
    }
}

/**
 * Displays one label and value pair. The value is pushed to the right and turns into a tappable
 * accent link only when onClick is given.
 */
@Composable
private fun MetaRow(label: String, value: String, onClick: (() -> Unit)? = null) {
    // Without a handler, the plain Modifier adds nothing, so rows that cannot be tapped get no
    // ripple and no click semantics.
    val clickableModifier = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier
    // clickable comes before padding in the chain, so the touch area covers the padded row and not
    // just the text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(clickableModifier)
            .padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, color = LightColors.textSecondary, fontSize = 11.sp)
        // Odstup hodnoty od popisku zleva.
        Text(
            value,
            modifier = Modifier.padding(start = 12.dp),
            color = if (onClick != null) LightColors.accent else LightColors.textPrimary,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.End,
        )
    }
}

/**
 * Draws a rounded button used for share and delete. The danger style switches to the dim danger
 * background with danger-colored text instead of the accent with white text.
 */
@Composable
private fun ActionButton(
    text: String,
    modifier: Modifier = Modifier,
    danger: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    val bg = if (danger) LightColors.dangerDim else LightColors.accent
    val fg = if (danger) LightColors.danger else Color.White
    // The caller's modifier is applied first, so a weight from the Row sizes the button before it
    // is clipped and padded.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(bg.copy(alpha = if (enabled) 1f else 0.5f))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = fg, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)
    }
}
