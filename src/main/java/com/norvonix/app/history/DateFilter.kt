/*
 * Names four history date-range choices: all, today, week and month.
 */
package com.norvonix.app.history

enum class DateFilter {
    ALL,
    TODAY,
    WEEK,
    MONTH
}
