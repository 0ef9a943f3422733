/*
 * Lists saved photos with a search box and a date filter. filterStartMillis turns a DateFilter
 * into a start time, and filterPhotos applies that start time and the query; both are pure, so the
 * visible list is recomputed on each composition. HistoryScreen loads the list in an effect keyed
 * on refreshTrigger, and that counter is passed to the title save and clear helpers. A row sets
 * menuPhotoState, and a non-null value opens the menu dialog. The menu can hand the photo to
 * titleEditPhoto, which opens the title dialog.
 */
package com.norvonix.app.history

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norvonix.app.i18n.AppStrings
import com.norvonix.app.i18n.stringsFor
import com.norvonix.app.settings.SettingsRepository
import com.norvonix.app.ui.theme.LightColors
import com.norvonix.app.ui.theme.LightTopBar
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Start of the range that [filter] keeps, on the device's calendar; null keeps everything. */
internal fun filterStartMillis(filter: DateFilter, now: Calendar): Long? {
    // Works on a clone, so the caller's Calendar is not changed, and sets the clone to midnight of
    // the current day.
    val start = (now.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
    when (filter) {
        DateFilter.ALL -> return null
        DateFilter.TODAY -> Unit
        // Steps back one day at a time until the calendar's own first weekday, at most six steps.
        // For example, with Monday first and today a Thursday, it steps back three days to Monday
        // 00:00.
        DateFilter.WEEK -> while (start.get(Calendar.DAY_OF_WEEK) != start.firstDayOfWeek) start.add(Calendar.DAY_OF_MONTH, -1)
        // Midnight on the first day of the current month.
        DateFilter.MONTH -> start.set(Calendar.DAY_OF_MONTH, 1)
    }
    return start.timeInMillis
}

/** The photos whose place or address holds [query] (any case) and that fall in [filter]'s range. */
internal fun filterPhotos(photos: List<HistoryPhoto>, query: String, filter: DateFilter, now: Calendar = Calendar.getInstance()): List<HistoryPhoto> {
    // A null start means no lower bound. The bound is inclusive, and there is no upper bound.
    val from = filterStartMillis(filter, now)
    // Trimming makes a whitespace-only query match everything.
    val q = query.trim()
    return photos.filter { photo ->
        (from == null || photo.takenAtMillis >= from) &&
            (q.isEmpty() || photo.placeName.contains(q, ignoreCase = true) || photo.address.contains(q, ignoreCase = true))
    }
}

/** Saved photos, newest first, with search, date filter, a row menu and the title dialog. */
@Composable
fun HistoryScreen(onBack: () -> Unit, onOpenCamera: () -> Unit, onSelectPhoto: (HistoryPhoto) -> Unit) {
    val context = LocalContext.current
    // Loaded once while the screen stays in composition, so a language change takes effect only
    // when the screen is entered again.
    val settings = remember { SettingsRepository.load(context) }
    val strings = stringsFor(settings.language)
    val scope = rememberCoroutineScope()
    // Changing this counter re-runs the loading effect below.
    val refreshTrigger = remember { mutableStateOf(0) }
    val menuPhotoState = remember { mutableStateOf<HistoryPhoto?>(null) }
    val titleEditPhoto = remember { mutableStateOf<HistoryPhoto?>(null) }
    // Null while loading, and the spinner shows until then.
    var photos by remember { mutableStateOf<List<HistoryPhoto>?>(null) }
    var query by remember { mutableStateOf("") }
    var filter by remember { mutableStateOf(DateFilter.ALL) }

    LaunchedEffect(refreshTrigger.value) {
        photos = PhotoRepository.listSavedPhotos(context, strings, settings.language)
    }

    Column(Modifier.fillMaxSize().background(LightColors.bg)) {
        LightTopBar(strings.historyTitle, onBack)
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            placeholder = { Text(strings.historySearchPlaceholder) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        )
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The labels are taken by the index in DateFilter.entries, so this list must keep the
            // same order and length as the enum.
            val labels = listOf(strings.historyFilterAll, strings.historyFilterToday, strings.historyFilterWeek, strings.historyFilterMonth)
            DateFilter.entries.forEachIndexed { i, f ->
                FilterChip(selected = filter == f, onClick = { filter = f }, label = { Text(labels[i]) })
            }
        }
        val all = photos
        val visible = all?.let { filterPhotos(it, query, filter) }
        Box(Modifier.weight(1f).fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
            when {
                // visible is null only when all is null, so both checks mean the list is still
                // loading.
                all == null || visible == null -> CircularProgressIndicator(color = LightColors.accent)
                // An empty store offers a tap to the camera. A non-empty store whose rows are all
                // filtered out gets the no-match text instead.
                all.isEmpty() -> Text(
                    strings.historyEmpty,
                    color = LightColors.textSecondary,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.clickable(onClick = onOpenCamera),
                )
                visible.isEmpty() -> Text(strings.historyNoMatch, color = LightColors.textSecondary, textAlign = TextAlign.Center)
                else -> {
                    val content = HistoryItemContent(visible, strings, menuPhotoState)
                    @Suppress("UNCHECKED_CAST")
                    val key = HistoryPhotoIdKey as (Any?) -> Any
                    LazyColumn(Modifier.fillMaxSize()) {
                        // ItemKeyAt and ItemContentTypeAt are given the current filtered list, so
                        // keys and types are looked up by index in what is on screen.
                        items(visible.size, key = ItemKeyAt(key, visible), contentType = ItemContentTypeAt(DefaultContentType, visible)) { index ->
                            content(this, index)
                        }
                    }
                }
            }
        }
    }

    // A non-null photo opens the menu, and close clears the state, which hides the menu.
    menuPhotoState.value?.let { photo ->
        val close = { menuPhotoState.value = null }
        AlertDialog(
            onDismissRequest = close,
            title = { Text(photo.title ?: photo.placeName) },
            text = {
                Column {
                    // Closes the menu before navigating, so it does not stay open behind the
                    // detail view.
                    TextButton(onClick = { close(); onSelectPhoto(photo) }) { Text(strings.historyViewDetail) }
                    // Moves the photo from the menu to the title dialog, so the two dialogs never
                    // show together.
                    TextButton(onClick = { close(); titleEditPhoto.value = photo }) { Text(strings.titleEditTitle) }
                }
            },
            confirmButton = { TextButton(onClick = close) { Text(strings.historyCancel) } },
        )
    }

    titleEditPhoto.value?.let { photo ->
        val text = remember(photo.id) { mutableStateOf(photo.title.orEmpty()) }
        AlertDialog(
            onDismissRequest = { titleEditPhoto.value = null },
            title = { Text(strings.titleEditTitle) },
            text = {
                OutlinedTextField(
                    value = text.value,
                    onValueChange = TitleTextChange(text),
                    label = { Text(strings.titleLabel) },
                    placeholder = { Text(strings.titlePlaceholder) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            },
            confirmButton = {
                // The toasts and state writes after the I/O belong on the main thread.
                val onSave: (String) -> Unit = { title -> scope.launch(Dispatchers.Main) { saveTitleEdit(context, photo, title, strings, refreshTrigger, titleEditPhoto) } }
                TextButton(onClick = TitleSaveClick(onSave, text)) { Text(strings.titleSave) }
            },
            dismissButton = {
                Row {
                    // Clearing also runs on the main thread, like saving, and gets the same state
                    // to update.
                    TextButton(onClick = { scope.launch(Dispatchers.Main) { clearTitleEdit(context, photo, strings, refreshTrigger, titleEditPhoto) } }) {
                        Text(strings.titleClear)
                    }
                    // Cancel closes the dialog and leaves the stored title as it is.
                    TextButton(onClick = { titleEditPhoto.value = null }) { Text(strings.historyCancel) }
                }
            },
        )
    }
}

/** One row: thumbnail, title or place, address, coordinates, date-time and the Saved pill. */
@Composable
fun HistoryItem(photo: HistoryPhoto, strings: AppStrings, onClick: () -> Unit) {
    val context = LocalContext.current
    // Keyed on the uri, so a row reused for another photo drops the old thumbnail.
    var thumbnail by remember(photo.uri) { mutableStateOf<ImageBitmap?>(null) }
    LaunchedEffect(photo.uri) { thumbnail = PhotoRepository.loadThumbnail(context, photo.uri) }
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(LightColors.surface).clickable(onClick = onClick).padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val thumbModifier = Modifier.size(64.dp).clip(RoundedCornerShape(10.dp))
        // The plain box stays until loadThumbnail returns a bitmap, and it stays if the result is
        // null.
        thumbnail?.let { Image(it, contentDescription = null, modifier = thumbModifier, contentScale = ContentScale.Crop) }
            ?: Box(thumbModifier.background(LightColors.cardBorder))
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // Falls back to the place name when the photo has no title, as the menu dialog's
            // heading does.
            Text(photo.title ?: photo.placeName, color = LightColors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text(photo.address, color = LightColors.textSecondary, fontSize = 11.sp)
            // Photos saved without coordinates show the unavailable text.
            Text(photo.coordinates ?: strings.historyCoordinatesUnavailable, color = LightColors.textSecondary, fontSize = 11.sp)
            Text(photo.dateTimeDisplay, color = LightColors.textSecondary, fontSize = 11.sp)
        }
        Text(
            strings.historySaved,
            color = LightColors.accent,
            fontSize = 10.sp,
            modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(LightColors.accentDim).padding(horizontal = 8.dp, vertical = 3.dp),
        )
    }
}
