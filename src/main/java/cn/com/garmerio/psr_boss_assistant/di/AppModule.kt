/*
 * Registers the app's screen view models and one shared HotSpot with Koin dependency injection.
 * Each view model is built with a no-argument constructor, so no definition depends on another and
 * their order has no effect. The view models are created per owner through Koin's Android
 * ViewModel support, while HotSpot is shared by every caller.
 */
package cn.com.garmerio.psr_boss_assistant.di

import cn.com.garmerio.psr_boss_assistant.utils.HotSpot
import cn.com.garmerio.psr_boss_assistant.vm.AdvancedQueryViewModel
import cn.com.garmerio.psr_boss_assistant.vm.AreaManagementViewModel
import cn.com.garmerio.psr_boss_assistant.vm.BusinessHoursViewModel
import cn.com.garmerio.psr_boss_assistant.vm.CategoryManagementViewModel
import cn.com.garmerio.psr_boss_assistant.vm.DishManagementViewModel
import cn.com.garmerio.psr_boss_assistant.vm.EditCombinationViewModel
import cn.com.garmerio.psr_boss_assistant.vm.EditDishViewModel
import cn.com.garmerio.psr_boss_assistant.vm.LoginViewModel
import cn.com.garmerio.psr_boss_assistant.vm.MainViewModel
import cn.com.garmerio.psr_boss_assistant.vm.MerchantSettingViewModel
import cn.com.garmerio.psr_boss_assistant.vm.PrinterBindViewModel
import cn.com.garmerio.psr_boss_assistant.vm.PrinterEditViewModel
import cn.com.garmerio.psr_boss_assistant.vm.PrinterListViewModel
import cn.com.garmerio.psr_boss_assistant.vm.RemarkManagementViewModel
import cn.com.garmerio.psr_boss_assistant.vm.SettingsViewModel
import cn.com.garmerio.psr_boss_assistant.vm.SplashViewModel
import cn.com.garmerio.psr_boss_assistant.vm.StaffManagementViewModel
import cn.com.garmerio.psr_boss_assistant.vm.StatisticRankingViewModel
import cn.com.garmerio.psr_boss_assistant.vm.StatisticsViewModel
import cn.com.garmerio.psr_boss_assistant.vm.TableManagementViewModel
import cn.com.garmerio.psr_boss_assistant.vm.TemplateManagementViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Koin resolves nothing from this module until it is loaded into a started Koin application.
 */
val appModule = module {
    // A viewModel definition gives each ViewModelStoreOwner its own instance, which survives
    // configuration changes and is cleared with that owner.
    viewModel { SplashViewModel() }
    viewModel { LoginViewModel() }
    viewModel { MainViewModel() }
    viewModel { CategoryManagementViewModel() }
    viewModel { AreaManagementViewModel() }
    viewModel { DishManagementViewModel() }
    viewModel { EditDishViewModel() }
    viewModel { EditCombinationViewModel() }
    viewModel { EditCombinationViewModel() }
    viewModel { SettingsViewModel() }
    viewModel { StatisticsViewModel() }
    viewModel { StatisticRankingViewModel() }
    viewModel { AdvancedQueryViewModel() }
    viewModel { TableManagementViewModel() }
    viewModel { RemarkManagementViewModel() }
    viewModel { StaffManagementViewModel() }
    viewModel { MerchantSettingViewModel() }
    viewModel { BusinessHoursViewModel() }
    viewModel { TemplateManagementViewModel() }
    viewModel { PrinterListViewModel() }
    viewModel { PrinterEditViewModel() }
    viewModel { PrinterBindViewModel() }

    // A single definition yields one HotSpot for the whole Koin container, built on first request
    // by default. Any state it holds is therefore shared by every class that injects it.
    single { HotSpot() }
}
