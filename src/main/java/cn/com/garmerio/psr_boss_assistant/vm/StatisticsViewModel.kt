/*
 * Computes default start and end strings from the device clock in the default time zone. One is a
 * day range starting today, and the other is a month range starting this month.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal fun defaultDateRange(): Pair<String, String> {
    val df = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    val cal = Calendar.getInstance()
    val start = df.format(cal.time)
    // Adding six days makes a seven-day span, counting both ends.
    cal.add(Calendar.DAY_OF_MONTH, 6)
    val end = df.format(cal.time)
    return start to end
}

internal fun defaultMonthRange(): Pair<String, String> {
    val df = SimpleDateFormat("yyyy-MM", Locale.US)
    val cal = Calendar.getInstance()
    cal.set(Calendar.DAY_OF_MONTH, 1)
    val start = df.format(cal.time)
    // Adding two months makes a span of three months, counting both ends.
    cal.add(Calendar.MONTH, 2)
    val end = df.format(cal.time)
    return start to end
}
