/*
 * Builds the app's single navigation graph, mapping each MainDestination route to the screen
 * composable shown for it and starting at the route of the destination passed in. The controller
 * is created here and handed to MainNav.init before NavHost uses it. Typed route arguments are
 * declared here and parsed by the navigation library.
 *
 * Each composable block holds one content lambda per navigation destination, each receiving the
 * destination's back-stack entry and rendering exactly one screen. Parameterless destinations
 * ignore the entry. The others read their route arguments from the entry's argument Bundle and
 * pass them unchanged to the screen's parameters.
 */
package cn.com.garmerio.psr_boss_assistant.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import cn.com.garmerio.psr_boss_assistant.ui.screens.AdvancedQueryScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.LoginScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.DishManagementScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.EditCombinationScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.EditDishScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.CategoryManagementScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.MainScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.StatisticRankingScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.AreaManagementScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.RemarkManagementScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.TableManagementScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.TemplateManagementScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.PrinterListScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.PrinterEditScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.PrinterBindScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.StaffManagementScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.MerchantSettingScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.BusinessHoursScreen
import cn.com.garmerio.psr_boss_assistant.vm.TemplateKind

@Composable
internal fun NavHostApp(
    dest: MainDestination
) {
    // rememberNavController keeps the same controller across recompositions, so the back stack is
    // not lost when this function redraws.
    val navController = rememberNavController()
    // Runs on every recomposition, each time with the same remembered controller, and before
    // NavHost so the controller is passed on before the graph is composed.
    MainNav.init(navController)
    // The first screen depends on the caller's dest, for example Login or Main, and the back stack
    // begins there.
    // Navigation destination contents; missing arguments fall back to "" / 0.
    NavHost(navController, startDestination = dest.route) {
        /**
         * Like most destinations here, this one never reads the back-stack entry, so route arguments
         * cannot affect what it shows.
         */
        composable(route = MainDestination.Login.route) {
            LoginScreen()
        }
        composable(route = MainDestination.Main.route) {
            MainScreen()
        }
        composable(MainDestination.DishManagement.route) {
            DishManagementScreen()
        }
        composable(MainDestination.CategoryManagement.route) {
            CategoryManagementScreen()
        }
        composable(MainDestination.AreaManagement.route) {
            AreaManagementScreen()
        }
        composable(MainDestination.RemarkManagement.route) {
            RemarkManagementScreen()
        }
        /**
         * The template kind is fixed at Spec, so this destination never opens template management for
         * any other kind.
         */
        composable(MainDestination.TemplateManagement.route) {
            TemplateManagementScreen(TemplateKind.Spec)
        }
        // Argument names are matched against placeholders in the route string, so renaming one
        // side without the other breaks the lookup.
        composable(
            route = MainDestination.StatisticRanking.route,
            arguments = listOf(
                navArgument("type") { type = NavType.StringType },
                navArgument("scope") { type = NavType.StringType }
            )
        ) { backStackEntry ->
            /**
             * Both values are forwarded as raw strings without validation. An absent argument reaches
             * StatisticRankingScreen as an empty string, not null.
             */
            var type = backStackEntry.arguments?.getString("type") ?: ""
            var scope = backStackEntry.arguments?.getString("scope") ?: ""
            StatisticRankingScreen(type, scope)
        }
        composable(
            route = MainDestination.AdvancedQuery.route,
            arguments = listOf(
                navArgument("mode") { type = NavType.StringType },
                navArgument("start") { type = NavType.StringType },
                navArgument("end") { type = NavType.StringType }
            )
        ) { backStackEntry ->
            /**
             * The start and end values stay unparsed strings here. If the arguments Bundle is null, all
             * three screen parameters become empty strings.
             */
            var mode = backStackEntry.arguments?.getString("mode") ?: ""
            var start = backStackEntry.arguments?.getString("start") ?: ""
            var end = backStackEntry.arguments?.getString("end") ?: ""
            AdvancedQueryScreen(mode, start, end)
        }
        // areaId is IntType, so a non-integer value in the route cannot be parsed as this
        // argument, while areaName stays a plain string.
        composable(
            route = MainDestination.TableManagement.route,
            arguments = listOf(
                navArgument("areaId") { type = NavType.IntType },
                navArgument("areaName") { type = NavType.StringType }
            )
        ) { backStackEntry ->
            /**
             * Bundle.getInt already returns 0 for a missing key, and also for a value stored under another
             * type, so areaId only works if the route declares it as an Int. The elvis fallback only
             * matters when the arguments Bundle itself is null.
             */
            var areaId = backStackEntry.arguments?.getInt("areaId") ?: 0
            var areaName = backStackEntry.arguments?.getString("areaName") ?: ""
            TableManagementScreen(areaId, areaName)
        }
        /**
         * This passes the same 0L that the foodId destination below falls back to, so both reach
         * EditDishScreen with identical input when no id is supplied.
         */
        composable(MainDestination.CreateDish.route) {
            EditDishScreen(0L)
        }
        // foodId, like printerId and comboId below, is LongType, so ids beyond the Int range still
        // parse.
        composable(
            route = MainDestination.EditDish.route,
            arguments = listOf(
                navArgument("foodId") { type = NavType.LongType }
            )
        ) { backStackEntry ->
            /**
             * getLong returns 0 for an absent key, so a missing foodId is indistinguishable from the
             * argument-free dish destination above.
             */
            var foodId = backStackEntry.arguments?.getLong("foodId") ?: 0L
            EditDishScreen(foodId)
        }
        /**
         * This passes the same 0L that the comboId destination at the end of the graph uses as its
         * fallback.
         */
        composable(MainDestination.CreateCombination.route) {
            EditCombinationScreen(0L)
        }
        composable(MainDestination.StaffManagement.route) {
            StaffManagementScreen()
        }
        composable(MainDestination.MerchantSetting.route) {
            MerchantSettingScreen()
        }
        composable(MainDestination.BusinessHours.route) {
            BusinessHoursScreen()
        }
        composable(MainDestination.PrinterList.route) {
            PrinterListScreen()
        }
        // PrinterEdit and PrinterBind declare the same printerId argument and type, so one id
        // value fits either route.
        /**
         * The printer edit and printer bind destinations read the same printerId key with the same 0L
         * fallback.
         */
        composable(
            route = MainDestination.PrinterEdit.route,
            arguments = listOf(navArgument("printerId") { type = NavType.LongType })
        ) { backStackEntry ->
            PrinterEditScreen(backStackEntry.arguments?.getLong("printerId") ?: 0L)
        }
        /**
         * This destination differs from the one above only in which screen receives the printerId.
         */
        composable(
            route = MainDestination.PrinterBind.route,
            arguments = listOf(navArgument("printerId") { type = NavType.LongType })
        ) { backStackEntry ->
            PrinterBindScreen(backStackEntry.arguments?.getLong("printerId") ?: 0L)
        }
        composable(
            route = MainDestination.EditCombination.route,
            arguments = listOf(
                navArgument("comboId") { type = NavType.LongType }
            )
        ) { backStackEntry ->
            /**
             * The comboId must be declared as a Long argument, because getLong yields 0 for a value stored
             * under another type.
             */
            var comboId = backStackEntry.arguments?.getLong("comboId") ?: 0L
            EditCombinationScreen(comboId)
        }
    }
}
