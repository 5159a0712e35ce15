/*
 * Pops the old start destination inclusively, makes newHomeRoute the start, then navigates to it.
 */
package cn.com.garmerio.psr_boss_assistant.ui.nav

import androidx.navigation.NavHostController

fun NavHostController.navigateAndReplaceStartRoute(newHomeRoute: String) {
    this.popBackStack(graph.startDestinationId, true)
    graph.setStartDestination(newHomeRoute)
    this.navigate(newHomeRoute)
}
