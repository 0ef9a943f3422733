/*
 * History screen tests on an xlarge screen. Three saved photos get backdated add times, then the
 * test checks newest-first order, editing and clearing a title, and search combined with the date
 * chips. A pure test of `filterPhotos` pins the query matching and the exact start of the today,
 * week and month filters against a fixed clock.
 */
package com.norvonix.app

import android.content.ContentValues
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.norvonix.app.history.DateFilter
import com.norvonix.app.history.HistoryPhoto
import com.norvonix.app.history.filterPhotos
import com.norvonix.app.i18n.ID_STRINGS
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xlarge")
class HistoryTest : AppTest() {

    private val strings = ID_STRINGS

    private fun setAddedSecondsAgo(placeRow: Int, secondsAgo: Long) {
        // `DATE_ADDED` is stored in seconds, so the current millis are divided by 1000 before the
        // offset is subtracted.
        val values = ContentValues().apply { put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000 - secondsAgo) }
        // Rows are addressed by id, which here follows save order: 1 for Monas, 2 for Kota Tua, 3
        // for Ancol.
        app.contentResolver.update(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "$placeRow"), values, null, null)
    }

    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun historyListsSearchesFiltersAndEditsTitles() {
        savePhoto("Monas", "Jl. Medan Merdeka")
        savePhoto("Kota Tua", "Jl. Pintu Besar Utara")
        savePhoto("Ancol", "Jl. Lodan Timur")
        setAddedSecondsAgo(1, 60)
        setAddedSecondsAgo(2, 120)
        // Monas is 60 s old, Kota Tua 120 s and Ancol 40 days, so the list order should be Monas,
        // Kota Tua, Ancol.
        setAddedSecondsAgo(3, 40L * 24 * 3600)
        launch()
        click(strings.cameraGallery)
        waitForText("Kota Tua")
        assertTrue(top("Monas") < top("Kota Tua"))
        // Scrolls to Ancol before measuring it, since it may lie below the visible part of the
        // list. The list is scrolled back to the top afterwards.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Ancol"))
        assertTrue(top("Kota Tua") < top("Ancol"))
        compose.onNode(hasScrollAction()).performScrollToIndex(0)

        click("Monas")
        click(strings.titleEditTitle)
        compose.onNodeWithText(strings.titleLabel).performTextInput("Meteran lantai 2")
        click(strings.titleSave)
        // A saved title replaces the place name in the list. Clearing the title shows the place
        // name again.
        compose.waitUntil(10_000) { gone("Monas") }
        assertEquals(strings.titleSavedToast, lastToast())
        click("Meteran lantai 2")
        click(strings.titleEditTitle)
        click(strings.titleClear)
        waitForText("Monas")
        assertEquals(strings.titleClearedToast, lastToast())

        // The query "LODAN" matches Ancol through its address, regardless of case.
        compose.onNodeWithText(strings.historySearchPlaceholder).performTextInput("LODAN")
        waitForText("Ancol")
        assertTrue(gone("Monas") && gone("Kota Tua"))
        click(strings.historyFilterToday)
        // Today plus the query leaves nothing, because Ancol is 40 days old. Clearing the query
        // keeps the Today chip, so Kota Tua (2 minutes old) shows while Ancol stays hidden.
        waitForText(strings.historyNoMatch)
        compose.onNodeWithText("LODAN").performTextClearance()
        waitForText("Kota Tua")
        assertTrue(gone("Ancol"))

        click("Monas")
        click(strings.historyViewDetail)
        waitForText(strings.detailTitle)
    }

    @Test
    fun emptyStoreShowsEmptyText() {
        launch()
        click(strings.cameraGallery)
        waitForText(strings.historyEmpty)
        // Tapping the empty text leads back to the screen with the gallery button.
        click(strings.historyEmpty)
        waitForText(strings.cameraGallery)
    }

    @Test
    fun searchMatchesPlaceOrAddressAndDateFiltersStartAtTheirBoundaries() {
        // The fixed clock is Thursday 17 December 2026 at 10:00, with weeks starting on Monday.
        // Today therefore starts on the 17th, the week on Monday the 14th, and the month on the
        // 1st, each at 00:00.
        val now = Calendar.getInstance().apply {
            firstDayOfWeek = Calendar.MONDAY
            set(2026, Calendar.DECEMBER, 17, 10, 0, 0)
        }
        fun at(day: Int, month: Int = Calendar.DECEMBER, hour: Int = 0, minute: Int = 0): Long =
            (now.clone() as Calendar).apply { set(2026, month, day, hour, minute, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
        fun photo(id: Long, place: String, address: String, taken: Long) =
            HistoryPhoto(id, Uri.EMPTY, null, place, address, null, "", taken)
        val photos = listOf(
            photo(1, "Monas", "Jl. Medan Merdeka", at(17)),
            photo(2, "Kantor", "Jl. Sudirman", at(16, hour = 23, minute = 59)),
            photo(3, "Gudang", "Jl. Monas Raya", at(15)),
            photo(4, "Pasar", "Jl. Pasar Baru", at(14)),
            photo(5, "Toko", "Jl. Toko", at(13, hour = 23, minute = 59)),
            photo(6, "Pabrik", "Jl. Pabrik", at(30, Calendar.NOVEMBER, hour = 23)),
        )
        // Rows come back in their input order. Each boundary is tested a minute or an hour before
        // it: 16 Dec 23:59 is outside Today, 13 Dec 23:59 is outside the week, and 30 Nov 23:00 is
        // outside the month.
        fun ids(query: String, filter: DateFilter) = filterPhotos(photos, query, filter, now).map { it.id }
        // The query is trimmed and compared without case. It matches Monas by place name and
        // Gudang by its address "Jl. Monas Raya".
        assertEquals(listOf(1L, 3L), ids(" monas ", DateFilter.ALL))
        assertEquals(listOf(1L), ids("", DateFilter.TODAY))
        assertEquals(listOf(1L, 2L, 3L, 4L), ids("", DateFilter.WEEK))
        assertEquals(listOf(1L, 2L, 3L, 4L, 5L), ids("", DateFilter.MONTH))
        assertEquals(listOf(1L, 3L), ids("MONAS", DateFilter.WEEK))
        assertEquals(6, ids("", DateFilter.ALL).size)
    }
}
