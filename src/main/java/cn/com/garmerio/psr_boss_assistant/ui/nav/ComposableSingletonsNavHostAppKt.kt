/*
 * Supplies one composable content lambda per navigation destination, each receiving the
 * destination's back-stack entry and rendering exactly one screen. Parameterless destinations
 * ignore the entry. The others read their route arguments from the entry's argument Bundle and
 * pass them unchanged to the screen's parameters. Every lambda is a field of one object, so it is
 * created once, when the object initializes.
 */
package cn.com.garmerio.psr_boss_assistant.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import cn.com.garmerio.psr_boss_assistant.ui.screens.AdvancedQueryScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.AreaManagementScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.BusinessHoursScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.CategoryManagementScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.DishManagementScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.EditCombinationScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.EditDishScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.LoginScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.MainScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.MerchantSettingScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.PrinterBindScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.PrinterEditScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.PrinterListScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.RemarkManagementScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.StaffManagementScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.StatisticRankingScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.TableManagementScreen
import cn.com.garmerio.psr_boss_assistant.ui.screens.TemplateManagementScreen
import cn.com.garmerio.psr_boss_assistant.vm.TemplateKind

// Navigation destination contents shared by the nav host; missing arguments fall back to "" / 0.
internal object `ComposableSingletons$NavHostAppKt` {

    /**
     * Like most destinations here, this one never reads the back-stack entry, so route arguments
     * cannot affect what it shows.
     */
    internal val `lambda$-1281853327`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        LoginScreen()
    }

    internal val `lambda$-411604440`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        MainScreen()
    }

    internal val `lambda$290330153`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        DishManagementScreen()
    }

    internal val `lambda$992264746`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        CategoryManagementScreen()
    }

    internal val `lambda$1694199339`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        AreaManagementScreen()
    }

    internal val `lambda$-1898833364`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        RemarkManagementScreen()
    }

    /**
     * The template kind is fixed at Spec, so this destination never opens template management for
     * any other kind.
     */
    internal val `lambda$-1196898771`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        TemplateManagementScreen(TemplateKind.Spec)
    }

    /**
     * Both values are forwarded as raw strings without validation. An absent argument reaches
     * StatisticRankingScreen as an empty string, not null.
     */
    internal val `lambda$-494964178`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
        var type = backStackEntry.arguments?.getString("type") ?: ""
        var scope = backStackEntry.arguments?.getString("scope") ?: ""
        StatisticRankingScreen(type, scope)
    }

    /**
     * The start and end values stay unparsed strings here. If the arguments Bundle is null, all
     * three screen parameters become empty strings.
     */
    internal val `lambda$206970415`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
        var mode = backStackEntry.arguments?.getString("mode") ?: ""
        var start = backStackEntry.arguments?.getString("start") ?: ""
        var end = backStackEntry.arguments?.getString("end") ?: ""
        AdvancedQueryScreen(mode, start, end)
    }

    /**
     * Bundle.getInt already returns 0 for a missing key, and also for a value stored under another
     * type, so areaId only works if the route declares it as an Int. The elvis fallback only
     * matters when the arguments Bundle itself is null.
     */
    internal val `lambda$908905008`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
        var areaId = backStackEntry.arguments?.getInt("areaId") ?: 0
        var areaName = backStackEntry.arguments?.getString("areaName") ?: ""
        TableManagementScreen(areaId, areaName)
    }

    /**
     * This passes the same 0L that the foodId destination below falls back to, so both reach
     * EditDishScreen with identical input when no id is supplied.
     */
    internal val `lambda$-157786754`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        EditDishScreen(0L)
    }

    /**
     * getLong returns 0 for an absent key, so a missing foodId is indistinguishable from the
     * argument-free dish destination above.
     */
    internal val `lambda$544147839`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
        var foodId = backStackEntry.arguments?.getLong("foodId") ?: 0L
        EditDishScreen(foodId)
    }

    /**
     * This passes the same 0L that the comboId destination at the end of the object uses as its
     * fallback.
     */
    internal val `lambda$1246082432`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        EditCombinationScreen(0L)
    }

    internal val `lambda$1948017025`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        StaffManagementScreen()
    }

    internal val `lambda$-1645015678`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        MerchantSettingScreen()
    }

    internal val `lambda$-943081085`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        BusinessHoursScreen()
    }

    internal val `lambda$-241146492`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        PrinterListScreen()
    }

    /**
     * The printer edit and printer bind destinations read the same printerId key with the same 0L
     * fallback.
     */
    internal val `lambda$460788101`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
        PrinterEditScreen(backStackEntry.arguments?.getLong("printerId") ?: 0L)
    }

    /**
     * This destination differs from the one above only in which screen receives the printerId.
     */
    internal val `lambda$1162722694`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
        PrinterBindScreen(backStackEntry.arguments?.getLong("printerId") ?: 0L)
    }

    /**
     * The comboId must be declared as a Long argument, because getLong yields 0 for a value stored
     * under another type.
     */
    internal val `lambda$1864657287`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
        var comboId = backStackEntry.arguments?.getLong("comboId") ?: 0L
        EditCombinationScreen(comboId)
    }
}
