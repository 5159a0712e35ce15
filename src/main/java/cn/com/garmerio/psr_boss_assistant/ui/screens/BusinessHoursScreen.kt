/*
 * Shows a screen for choosing the hour, 0 to 23, at which a business day is cut, and saves that
 * choice through the view model. On first composition it sends a load intent. While the state
 * reports loading, only a spinner is drawn; otherwise a card offers a dropdown of the 24 hours.
 * Picking an hour that differs from the stored one opens a confirmation dialog, and confirming
 * sends a save intent. View model side effects either show an error toast, or on a successful save
 * show a toast and navigate back.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.ui.components.LoadingIndicator
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainNav
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor
import cn.com.garmerio.psr_boss_assistant.vm.BusinessHoursContract.Intent
import cn.com.garmerio.psr_boss_assistant.vm.BusinessHoursContract.SideEffect
import cn.com.garmerio.psr_boss_assistant.vm.BusinessHoursViewModel
import es.dmoral.toasty.Toasty
import java.util.Locale
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 营业日切割时点设置页面
 */
@OptIn(ExperimentalMaterial3Api::class)
@Suppress("ktlint:standard:function-naming")
@Composable
fun BusinessHoursScreen(
    modifier: Modifier = Modifier,
    viewModel: BusinessHoursViewModel = koinViewModel()

) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The lifecycle state is read as Compose state so it can be handed to collectAsState below,
    // tying state collection to it.
    val lifecycleState by lifecycle.currentStateAsState()
    val state by viewModel.collectAsState(lifecycleState)
    // 进入时加载切割时点
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the load intent is sent once when the screen enters composition, not
        // on every recomposition.
        viewModel.setIntent(Intent.LoadCutHour)
    }
    viewModel.collectSideEffect { effect ->
    withContext(Dispatchers.Main.immediate) {
        when (effect) {
            is SideEffect.ShowError -> {
                // A null error message produces a toast with empty text rather than being skipped.
                Toasty.error(context, effect.error.message ?: "").show()
            }

            SideEffect.SaveSuccess -> {
                Toasty.success(context, context.getString(R.string.save_success)).show()
                // Navigation back happens only on a successful save; an error keeps the user on
                // this screen so they can retry.
                MainNav.back()
            }
        }
    }
    }

    // -1 means no pending change; any value from 0 to 23 makes the confirmation dialog at the end
    // of this function appear.
    var selectedHour by remember { mutableStateOf(-1) }
    // Set true by the button and false on dismiss or on any item click, so the menu always closes
    // after a choice.
    var menuExpanded by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text(text = stringResource(R.string.business_day_cut_hour)) })
        }
    ) {
        if (state.isLoading) {
            Box(modifier = Modifier.fillMaxSize().padding(it), contentAlignment = Alignment.Center) {
                LoadingIndicator(32.dp)
            }
            // Returning early from the Scaffold content skips the form, so no hour can be picked
            // until loading finishes.
            return@Scaffold
        }

        // The caller's modifier is applied to this content column, not to the Scaffold.
        Column(
            modifier = modifier.fillMaxSize().padding(it).verticalScroll(rememberScrollState()).padding(16.dp)
        ) {
            Card(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)),
                colors = CardDefaults.cardColors(containerColor = OkColor.white)
            ) {
                Column(modifier = Modifier.padding(20.dp)) {
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = stringResource(R.string.business_day_cut_hour),
                            modifier = Modifier.weight(1f),
                            color = OkColor.grayDark3,
                            fontSize = 15.sp
                        )
                        // Wrapping the button and the menu in one Box anchors the dropdown to the
                        // button's position.
                        Box(contentAlignment = Alignment.TopStart) {
                            OutlinedButton(onClick = { menuExpanded = true }) {
                                // Hour 0 shows the natural-day label; other hours are zero-padded,
                                // e.g. 6 renders as "06:00". Locale.US keeps the digits ASCII
                                // whatever the device locale.
                                Text(
                                    text = if (state.cutHour == 0) stringResource(R.string.business_day_natural)
                                    else "%02d:00".format(Locale.US, state.cutHour),
                                    fontSize = 14.sp
                                )
                                Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
                            }
                            DropdownMenu(
                                expanded = menuExpanded,
                                onDismissRequest = { menuExpanded = false }
                            ) {
                                // Offers 24 entries labelled the same way as the button, so the
                                // menu and the current value always match.
                                for (h in 0..23) {
                                    DropdownMenuItem(
                                        text = {
                                            Text(
                                                text = if (h == 0) stringResource(R.string.business_day_natural)
                                                else "%02d:00".format(Locale.US, h)
                                            )
                                        },
                                        onClick = {
                                            menuExpanded = false
                                            if (h != state.cutHour) {
                                                // Choosing the hour that is already stored only
                                                // closes the menu. For example, with cutHour at 5,
                                                // tapping "05:00" opens no dialog and sends no save
                                                // request.
                                                selectedHour = h
                                            }
                                        }
                                    )
                                }
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = stringResource(R.string.business_day_cut_hour_hint),
                        modifier = Modifier.background(Color.Transparent),
                        color = OkColor.grayNatural,
                        fontSize = 12.sp
                    )
                }
            }
        }
    }

    // 切割时点变更弹窗
    if (selectedHour >= 0) {
        // Drawn outside the Scaffold so it overlays the whole screen. On confirm, the save intent
        // reads selectedHour before it is reset, because resetting first would send -1. Dismissing
        // or cancelling resets the value without saving, and the stored hour on the button stays
        // unchanged.
        AlertDialog(
            onDismissRequest = { selectedHour = -1 },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.setIntent(Intent.SaveCutHour(selectedHour))
                    selectedHour = -1
                }) {
                    // Confirm and cancel use the platform's built-in ok and cancel strings rather
                    // than app resources.
                    Text(text = stringResource(android.R.string.ok))
                }
            },
            dismissButton = {
                TextButton(onClick = { selectedHour = -1 }) {
                    // Cancel behaves the same as dismissing the dialog: the pending hour is
                    // discarded and nothing is sent to the view model.
                    Text(text = stringResource(android.R.string.cancel))
                }
            },
            title = { Text(text = stringResource(R.string.business_day_cut_hour)) },
            text = { Text(text = stringResource(R.string.business_day_cut_hour_hint)) }
        )
    }
}
