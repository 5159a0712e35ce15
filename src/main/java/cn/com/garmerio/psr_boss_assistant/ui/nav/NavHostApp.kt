/*
 * Builds the app's single navigation graph, mapping each MainDestination route to the screen
 * composable shown for it and starting at the route of the destination passed in. The controller
 * is created here and handed to MainNav.init before NavHost uses it. Screens are called without
 * parameters, so typed route arguments are only declared here and parsed by the navigation
 * library.
 */
package cn.com.garmerio.psr_boss_assistant.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument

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
    NavHost(navController, startDestination = dest.route) {
        composable(route = MainDestination.Login.route) {
            LoginContent()
        }
        composable(route = MainDestination.Main.route) {
            MainContent()
        }
        composable(MainDestination.DishManagement.route) {
            DishManagementContent()
        }
        composable(MainDestination.CategoryManagement.route) {
            CategoryManagementContent()
        }
        composable(MainDestination.AreaManagement.route) {
            AreaManagementContent()
        }
        composable(MainDestination.RemarkManagement.route) {
            RemarkManagementContent()
        }
        composable(MainDestination.TemplateManagement.route) {
            TemplateManagementContent()
        }
        // Argument names are matched against placeholders in the route string, so renaming one
        // side without the other breaks the lookup.
        composable(
            route = MainDestination.StatisticRanking.route,
            arguments = listOf(
                navArgument("type") { type = NavType.StringType },
                navArgument("scope") { type = NavType.StringType }
            )
        ) {
            StatisticRankContent()
        }
        composable(
            route = MainDestination.AdvancedQuery.route,
            arguments = listOf(
                navArgument("mode") { type = NavType.StringType },
                navArgument("start") { type = NavType.StringType },
                navArgument("end") { type = NavType.StringType }
            )
        ) {
            AdvancedQueryContent()
        }
        // areaId is IntType, so a non-integer value in the route cannot be parsed as this
        // argument, while areaName stays a plain string.
        composable(
            route = MainDestination.TableManagement.route,
            arguments = listOf(
                navArgument("areaId") { type = NavType.IntType },
                navArgument("areaName") { type = NavType.StringType }
            )
        ) {
            TableManagementContent()
        }
        composable(MainDestination.CreateDish.route) {
            CreateDishContent()
        }
        // foodId, like printerId and comboId below, is LongType, so ids beyond the Int range still
        // parse.
        composable(
            route = MainDestination.EditDish.route,
            arguments = listOf(
                navArgument("foodId") { type = NavType.LongType }
            )
        ) {
            EditDishContent()
        }
        composable(MainDestination.CreateCombination.route) {
            CreateCombinationContent()
        }
        composable(MainDestination.StaffManagement.route) {
            StaffListScreen()
        }
        composable(MainDestination.MerchantSetting.route) {
            MerchantSettingContent()
        }
        composable(MainDestination.BusinessHours.route) {
            BusinessHoursContent()
        }
        composable(MainDestination.PrinterList.route) {
            PrinterListContent()
        }
        // PrinterEdit and PrinterBind declare the same printerId argument and type, so one id
        // value fits either route.
        composable(
            route = MainDestination.PrinterEdit.route,
            arguments = listOf(navArgument("printerId") { type = NavType.LongType })
        ) {
            PrinterEditContent()
        }
        composable(
            route = MainDestination.PrinterBind.route,
            arguments = listOf(navArgument("printerId") { type = NavType.LongType })
        ) {
            PrinterBindContent()
        }
        composable(
            route = MainDestination.EditCombination.route,
            arguments = listOf(
                navArgument("comboId") { type = NavType.LongType }
            )
        ) {
            EditCombinationContent()
        }
    }
}
