/*
 * Supplies a content-type function that maps every item to null.
 */
package com.norvonix.app.history

object DefaultContentType : (Any?) -> Nothing? {
    override fun invoke(_ignored: Any?): Nothing? = null
}
