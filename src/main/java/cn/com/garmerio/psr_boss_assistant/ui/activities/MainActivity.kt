/*
 * Hosts the app's Compose UI, which runs a splash step and then the navigation host. Two
 * remembered states drive it: the destination passed to NavHostApp and a flag passed to
 * SplashScreen, which is set once AppSplashScreen reports a destination. A lifecycle observer
 * sends the user back to Login when the activity resumes on Main without a stored login status.
 */
package cn.com.garmerio.psr_boss_assistant.ui.activities

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import br.com.frazo.splashscreens.SplashScreen
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import cn.com.garmerio.psr_boss_assistant.ui.nav.NavHostApp
import cn.com.garmerio.psr_boss_assistant.ui.screens.AppSplashScreen
import cn.com.garmerio.psr_boss_assistant.ui.theme.PsrBarTheme
import cn.com.garmerio.psr_boss_assistant.utils.HotSpot
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import cn.com.garmerio.psr_boss_assistant.utils.PsrScreenUtils
import org.koin.compose.KoinContext
import org.koin.java.KoinJavaComponent

class MainActivity : ComponentActivity() {

    /**
     * Resolved lazily from Koin's global context on first access.
     */
    private val hotSpot: HotSpot by KoinJavaComponent.inject(HotSpot::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before composition, since the resume observer reads
        // LocalSettingUtils.loginStatus.
        LocalSettingUtils.init(this)
        enableEdgeToEdge()
        PsrScreenUtils.hideNavBar(this)

        setContent {
            PsrBarTheme {
                KoinContext {
                    val splashFinished = remember { mutableStateOf(false) }
                    // Starts at Login; the splash callback or the resume observer replaces it.
                    val appState = remember { mutableStateOf<MainDestination>(MainDestination.Login) }

                    // Keyed on Unit, so the observer is added once per composition and removed on
                    // dispose, which keeps observers from piling up.
                    DisposableEffect(Unit) {
                        val observer = LifecycleEventObserver { _, event ->
                            // Back to login when resuming on the main screen without a login status
                            if (event == Lifecycle.Event.ON_RESUME &&
                                !LocalSettingUtils.loginStatus &&
                                appState.value == MainDestination.Main
                            ) {
                                appState.value = MainDestination.Login
                                // Sets the flag the same way the splash callback does, so the
                                // Login destination is shown through the same path.
                                splashFinished.value = true
                            }
                        }
                        lifecycle.addObserver(observer)
                        onDispose { lifecycle.removeObserver(observer) }
                    }

                    SplashScreen(
                        Modifier.fillMaxSize(),
                        splashFinished.value,
                        {
                            AppSplashScreen {
                                // AppSplashScreen decides which destination follows the splash.
                                appState.value = it
                                splashFinished.value = true
                            }
                        }
                    ) {
                        NavHostApp(appState.value)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Hidden again on each resume, not only in onCreate.
        PsrScreenUtils.hideNavBar(this)
    }
}
