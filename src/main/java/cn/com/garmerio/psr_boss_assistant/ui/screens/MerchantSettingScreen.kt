/*
 * Renders the merchant settings form and forwards every user action to MerchantSettingViewModel as
 * an orbit intent. State flows one way: the view model's state object decides what is drawn, and
 * each toggle, keystroke or button press goes back as a MerchantSettingContract.Intent. A one-time
 * LoadSetting intent starts the screen, and a spinner covers the form until loading ends. Side
 * effects from the view model become toasts, and SaveSuccess also navigates back. Two private
 * helpers, SettingCard and SettingSwitchRow, give both password sections the same card and switch
 * layout.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import org.koin.compose.viewmodel.koinViewModel
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.ui.components.LoadingIndicator
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainNav
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor
import cn.com.garmerio.psr_boss_assistant.vm.MerchantSettingContract
import cn.com.garmerio.psr_boss_assistant.vm.MerchantSettingViewModel
import es.dmoral.toasty.Toasty
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The view model comes from Koin by default, so callers and previews can pass their own instance.
 * The modifier is applied only to the loaded form column, not to the loading box.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MerchantSettingScreen(
    modifier: Modifier = Modifier,
    viewModel: MerchantSettingViewModel = koinViewModel()
) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Reading the lifecycle state as Compose state recomposes the screen when the lifecycle
    // changes, and the value is passed to orbit's collectAsState.
    val lifecycleState = lifecycle.currentStateAsState().value
    // Everything below reads from this snapshot. Fields such as isLoading, isSaving and the two
    // enable flags pick which branch is drawn.
    val state = viewModel.collectAsState(lifecycleState).value

    // 加载数据
    LaunchedEffect(Unit) {
        // A Unit key runs this once each time the screen enters composition, not on every
        // recomposition. Leaving the screen and coming back sends LoadSetting again.
        viewModel.setIntent(MerchantSettingContract.Intent.LoadSetting)
    }

    // 处理副作用
    viewModel.collectSideEffect { sideEffect ->
    withContext(Dispatchers.Main.immediate) {
        when (sideEffect) {
            is MerchantSettingContract.SideEffect.ShowError -> {
                // ShowError carries a string resource id, so it is resolved through the context
                // here before the toast is built.
                Toasty.error(context, context.getString(sideEffect.messageRes)).show()
            }

            is MerchantSettingContract.SideEffect.ShowMessage -> {
                // ShowMessage already carries finished text and is shown as is.
                Toasty.info(context, sideEffect.message).show()
            }

            is MerchantSettingContract.SideEffect.SaveSuccess -> {
                Toasty.success(context, context.getString(R.string.save_success)).show()
                // The success toast is created first, then MainNav.back() is called, so the toast
                // still appears after this screen leaves.
                MainNav.back()
            }
        }
    }
    }

    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.merchant_setting)) }) }
    ) { innerPadding ->
        if (state.isLoading) {
            // While loading, the whole form is swapped for a centred spinner, so no field or
            // switch can be changed before the settings arrive.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                contentAlignment = Alignment.Center
            ) {
                LoadingIndicator(32.dp)
            }
        } else {
            // Order of modifiers matters: innerPadding comes before verticalScroll, which keeps
            // the scroll area below the top bar. The 16.dp padding comes after it, so that inset
            // sits inside the scrolled content and moves with it.
            Column(
                modifier = modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 创建会员密码设置
                SettingCard(
                    title = stringResource(R.string.create_member_password_setting),
                    description = stringResource(R.string.create_member_password_description)
                ) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // 启用开关
                        SettingSwitchRow(
                            label = stringResource(R.string.enable_create_member_password),
                            checked = state.enableCreateMemberPassword,
                            onCheckedChange = {
                                viewModel.setIntent(
                                    MerchantSettingContract.Intent.OnEnableCreateMemberPasswordChange(
                                        it
                                    )
                                )
                            }
                        )

                        // 密码输入框（仅在启用时显示）
                        if (state.enableCreateMemberPassword) {
                            // The spacer sits inside the enabled branch, so the gap below the
                            // switch goes away along with the field when the switch is off.
                            Spacer(modifier = Modifier.height(12.dp))
                            // The field is fully controlled. Each keystroke only sends an intent,
                            // and the text shown is whatever state.createMemberPassword holds
                            // afterwards. PasswordVisualTransformation masks only what is drawn;
                            // the state keeps the plain text. Turning the switch off removes the
                            // field, but this screen does not clear the stored value.
                            OutlinedTextField(
                                value = state.createMemberPassword,
                                onValueChange = {
                                    viewModel.setIntent(
                                        MerchantSettingContract.Intent.OnCreateMemberPasswordChange(
                                            it
                                        )
                                    )
                                },
                                label = { Text(stringResource(R.string.create_member_password)) },
                                placeholder = { Text(stringResource(R.string.password_placeholder)) },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth(),
                                visualTransformation = PasswordVisualTransformation(),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedBorderColor = OkColor.orangeLight,
                                    unfocusedBorderColor = Color(0xFFE0E0E0)
                                )
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))

                // 充值密码设置
                SettingCard(
                    title = stringResource(R.string.recharge_password_setting),
                    description = stringResource(R.string.recharge_password_description)
                ) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // 启用开关
                        SettingSwitchRow(
                            label = stringResource(R.string.enable_recharge_password),
                            checked = state.enableRechargePassword,
                            onCheckedChange = {
                                viewModel.setIntent(
                                    MerchantSettingContract.Intent.OnEnableRechargePasswordChange(
                                        it
                                    )
                                )
                            }
                        )

                        // 密码输入框（仅在启用时显示）
                        if (state.enableRechargePassword) {
                            Spacer(modifier = Modifier.height(12.dp))
                            // Same controlled pattern as the member password field, bound to
                            // state.rechargePassword, and it reuses the password_placeholder
                            // placeholder.
                            OutlinedTextField(
                                value = state.rechargePassword,
                                onValueChange = {
                                    viewModel.setIntent(
                                        MerchantSettingContract.Intent.OnRechargePasswordChange(it)
                                    )
                                },
                                label = { Text(stringResource(R.string.recharge_password)) },
                                placeholder = { Text(stringResource(R.string.password_placeholder)) },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth(),
                                visualTransformation = PasswordVisualTransformation(),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedBorderColor = OkColor.orangeLight,
                                    unfocusedBorderColor = Color(0xFFE0E0E0)
                                )
                            )
                        }
                    }
                }

                // A larger gap separates the two cards from the save action.
                Spacer(modifier = Modifier.height(32.dp))

                // 保存按钮
                Button(
                    onClick = { viewModel.setIntent(MerchantSettingContract.Intent.SaveSetting) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    enabled = !state.isSaving,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = OkColor.orangeLight,
                        disabledContainerColor = Color(0xFFE0E0E0)
                    )
                ) {
                    // While saving, the label is replaced by a white spinner, so the button keeps
                    // its 50.dp height and only its content changes.
                    if (state.isSaving) {
                        CircularProgressIndicator(
                            modifier = Modifier
                                .width(24.dp),
                            color = OkColor.white
                        )
                    } else {
                        Text(
                            stringResource(R.string.save),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }
}

/**
 * Wraps a titled section: a bold title, a grey description, then the caller's content, all inside
 * a white rounded card.
 */
@Composable
private fun SettingCard(
    title: String,
    description: String,
    content: @Composable () -> Unit
) {
    // clip comes before background so the white fill takes the 12.dp rounded corners. padding
    // comes after background so the 16.dp inset falls inside the card, not around it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(OkColor.white)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = title,
            color = OkColor.black,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = description,
            color = Color(0xFF8E8E93),
            fontSize = 13.sp
        )
        // This fixed 16.dp gap always separates the description from content, even if content
        // draws nothing.
        Spacer(modifier = Modifier.height(16.dp))
        // The slot is composed last, so the caller's controls always appear under the title and
        // description.
        content()
    }
}

/**
 * A label with a switch at its right edge. The switch holds no state of its own; it shows checked
 * and reports taps through onCheckedChange.
 */
@Composable
private fun SettingSwitchRow(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) makes the label take all space the switch leaves, which pins the switch to
        // the right edge. Long labels wrap instead of pushing the switch off screen.
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = OkColor.black,
            fontSize = 15.sp,
        )
        // Both thumb colours are white, so only the track colour, orange or light grey, shows
        // whether the switch is on.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(
                checkedThumbColor = OkColor.white,
                checkedTrackColor = OkColor.orangeLight,
                uncheckedThumbColor = OkColor.white,
                uncheckedTrackColor = Color(0xFFE0E0E0)
            )
        )
    }
}
