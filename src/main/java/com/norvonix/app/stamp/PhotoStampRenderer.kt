/*
 * Draws a text card onto a copy of a captured photo and returns that copy, so the source bitmap is
 * never drawn on. Each non-null StampData text field becomes one line with its own paint. The line
 * count sets the card's height, and the position sets its width and vertical placement. The card
 * background, accent dot, text lines and optional logo are then painted in that order.
 */
package com.norvonix.app.stamp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import com.norvonix.app.settings.StampPosition

/**
 * Renders the stamp card directly onto a captured Bitmap.
 */
object PhotoStampRenderer {

    /**
     * Position only changes the card's width and top edge and the line length limit.
     */
    fun stamp(source: Bitmap, data: StampData, position: StampPosition = StampPosition.BOTTOM_FULL): Bitmap {
        // Mutable copy so the canvas can draw on it
        val mutable = source.copy(Bitmap.Config.ARGB_8888, /* isMutable = */ true)
        val canvas = Canvas(mutable)

        val w = mutable.width.toFloat()
        val h = mutable.height.toFloat()
        // Sizes scale with the image: for h = 4000, the title is 96 px and body text is 66 px.
        val pad = w * 0.035f
        val titleSize = h * 0.024f
        val bodySize = h * 0.0165f
        val microSize = h * 0.0155f

        val titleStyle = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = titleSize
            typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD)
        }
        val bodyStyle = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(230, 220, 224, 230)
            textSize = bodySize
        }
        val coordStyle = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = microSize
            typeface = Typeface.MONOSPACE
        }

        // Per-line character budget: narrower for compact cards and when a logo is shown
        val maxChars = (if (position == StampPosition.BOTTOM_COMPACT) 26 else 46) - (if (data.logoBitmap != null) 6 else 0)
        // Lines keep a fixed order. Coordinates and date are never truncated, and the note gets 4
        // extra characters. For example, a compact card with a logo gives 20 characters, or 24 for
        // the note.
        val lines = mutableListOf<Pair<String, Paint>>()
        data.placeName?.let { lines += truncate(it, maxChars) to titleStyle }
        data.address?.let { lines += truncate(it, maxChars) to bodyStyle }
        data.coordinates?.let { lines += it to coordStyle }
        data.dateTimeLine?.let { lines += it to bodyStyle }
        data.weatherLine?.let { lines += truncate(it, maxChars) to bodyStyle }
        data.note?.let { lines += truncate(it, maxChars + 4) to bodyStyle }

        // When no text is present, the copy comes back without a card or logo, even if a logo is
        // set.
        if (lines.isEmpty()) return mutable

        val innerPad = h * 0.026f
        val radius = w * 0.02f

        // Each line adds titleSize, whatever its paint. For h = 4000 and 3 lines, the height is 80
        // + 104 + 288 = 472 px.
        val cardHeight = h * 0.02f + innerPad + lines.size * titleSize
        val cardWidth = if (position == StampPosition.BOTTOM_COMPACT) w * 0.58f else w - pad * 2

        val logoSize = h * 0.032f
        val logoPad = h * 0.012f

        // A bottom card sits pad above the image's bottom edge. A top card is pushed a further 6%
        // of the height down.
        val top = when (position) {
            StampPosition.TOP_FULL -> pad + h * 0.06f
            StampPosition.BOTTOM_FULL, StampPosition.BOTTOM_COMPACT -> h - cardHeight - pad
        }
        val cardRect = RectF(pad, top, pad + cardWidth, top + cardHeight)

        // Card background
        val cardPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = data.cardBackgroundColor }
        canvas.drawRoundRect(cardRect, radius, radius, cardPaint)

        // Maroon accent dot
        val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#B40C0C") }
        val dotRadius = h * 0.014f
        canvas.drawCircle(cardRect.left + dotRadius * 2.4f, cardRect.top + dotRadius * 2.4f, dotRadius, dotPaint)

        // The dot's centre is 2.4 radii from the card edge, so text starting at 5 radii clears it.
        var textX = cardRect.left + dotRadius * 5f
        // drawText treats y as the baseline, so innerPad leaves room for the first line's ascent.
        var textY = cardRect.top + innerPad
        for ((text, style) in lines) {
            canvas.drawText(text, textX, textY, style)
            textY += titleSize
        }

        data.logoBitmap?.let { logo ->
            val dest = RectF(
                cardRect.right - logoPad - logoSize,
                cardRect.top + logoPad,
                cardRect.right - logoPad,
                cardRect.top + logoPad + logoSize,
            )
            // A null source rect draws the whole logo scaled into the square dest. The filter flag
            // smooths that scaling.
            canvas.drawBitmap(logo, null, dest, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
        }

        return mutable
    }


    /**
     * The result never exceeds max characters: "abcdefg" with max 5 becomes "abcd…".
     */
    private fun truncate(s: String, max: Int): String =
        if (s.length > max) s.take(max - 1) + "…" else s
}
