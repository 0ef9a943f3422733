/*
 * Extracts a photo's id as an untyped key value.
 */
package com.norvonix.app.history

internal object HistoryPhotoIdKey : (HistoryPhoto) -> Any? {
    override fun invoke(p: HistoryPhoto): Any? = p.id
}
