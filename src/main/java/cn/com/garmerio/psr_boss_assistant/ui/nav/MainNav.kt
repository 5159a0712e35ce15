/*
 * Holds one NavHostController and wraps its navigation and back-stack calls; init must run before
 * any other call. navigate drops a repeat of the same route within 800 ms, and also a route
 * matching the current one. It records the last accepted route and time as shared state for that
 * check.
 */
package cn.com.garmerio.psr_boss_assistant.ui.nav

import android.os.SystemClock

import androidx.navigation.NavHostController

/**
 * 主页导航控制器
 */
object MainNav {

    private lateinit var navController: NavHostController

    // 记录上次导航的路由，防止短时间内重复导航
    private var lastNavigateAt: Long = 0L
    private var lastNavigateRoute: String? = null

    fun init(navController: NavHostController) {
        this.navController = navController
    }

    /**
     * 导航到目的地
     */
    fun navigate(route: String) {
        val now = SystemClock.elapsedRealtime() // 用开机时间，不受用户改时间影响
        // 过滤：同一个路由 800ms 内重复触发直接丢弃
        if (route == lastNavigateRoute && now - lastNavigateAt < 800L) {
            return
        }
        // 若当前栈顶已经是目标，直接忽略
        val current = navController.currentDestination?.route
        // Compares with the destination's pattern, so a filled route such as edit_dish/5 never
        // matches edit_dish/{foodId} here.
        if (current == route) return

        // Only accepted navigations update this state, so a dropped tap does not extend the
        // window.
        lastNavigateRoute = route
        lastNavigateAt = now

        // launchSingleTop reuses the top entry when it already holds this destination, instead of
        // stacking a copy.
        navController.navigate(route) {
            launchSingleTop = true
        }
    }

    /**
     * 返回上一页
     */
    fun back() {
        navController.popBackStack()
    }

    /**
     * 根据路由返回到指定页面
     */
    fun backTo(route: String) {
        navController.popBackStack(route, inclusive = false, saveState = false)
    }

    /**
     * 返回到起始页面
     */
    fun backToStart() {
        navController.popBackStack(navController.graph.startDestinationId, false)
    }

    /**
     * 返回并移除起始页面本身
     */
    fun backToStartInclusive() {
        navController.popBackStack(navController.graph.startDestinationId, true)
    }

    fun navigateAndReplaceStartRoute(newHomeRoute: String) {
        navController.navigateAndReplaceStartRoute(newHomeRoute)
    }

    /**
     * Returns an empty string when no destination is shown.
     */
    fun currentRoute(): String {
        return navController.currentDestination?.route ?: ""
    }

}
