/*
 * Three named stamp placements: two at the bottom and one at the top.
 */
package com.norvonix.app.settings

enum class StampPosition {
    BOTTOM_FULL,
    BOTTOM_COMPACT,
    TOP_FULL,
}
