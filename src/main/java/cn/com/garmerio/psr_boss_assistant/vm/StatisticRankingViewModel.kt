/*
 * Builds the default ranking date label. ByMonth gives the current month, and ByDay gives
 * yesterday.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

private fun defaultRankingDateLabel(timeScope: StatisticRankingContract.TimeScope): String {
    val cal = Calendar.getInstance()
    return if (timeScope == StatisticRankingContract.TimeScope.ByMonth) SimpleDateFormat("yyyy-MM", Locale.US).format(cal.time)
    else {
        // Calendar.add rolls back across month and year boundaries.
        cal.add(Calendar.DAY_OF_MONTH, -1)
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.time)
    }
}
