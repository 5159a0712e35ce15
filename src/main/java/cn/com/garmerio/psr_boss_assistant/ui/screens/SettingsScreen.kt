/*
 * Renders the settings page for the signed-in staff member and turns every user action into a
 * SettingsViewModel intent. SettingsScreen reads one state object from the ViewModel, sends
 * LoadLocalData once, and draws a header, a card of setting rows and whichever dialogs the state
 * flags switch on. One-off side effects from the ViewModel are handled here: recreating the
 * Activity, dialing, applying a language, navigating, or setting local message ids that open hint
 * dialogs. Private composables build the password dialog, its masked fields, the avatar and the
 * card rows, and a row click reports only its index back to the ViewModel.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForwardIos
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.data.SettingItem
import cn.com.garmerio.psr_boss_assistant.ui.components.AboutUsDialog
import cn.com.garmerio.psr_boss_assistant.ui.components.LanguagePreferenceDialog
import cn.com.garmerio.psr_boss_assistant.ui.components.SimpleDialog
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainNav
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor
import cn.com.garmerio.psr_boss_assistant.vm.SettingsContract
import cn.com.garmerio.psr_boss_assistant.vm.SettingsViewModel
import com.blankj.utilcode.util.LanguageUtils
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Entry composable of the screen; the ViewModel comes from Koin unless a caller passes one, so
 * state and intents always go through that single model instance.
 */
@Composable
fun SettingsScreen(modifier: Modifier = Modifier, model: SettingsViewModel = koinViewModel()) {
    val ctx = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The whole UI below reads from this one snapshot, so any change the ViewModel reduces into
    // its state recomposes the header, the card and the dialog flags together.
    val state = model.collectAsState(lifecycle.currentStateAsState().value).value
    // Message dialogs are kept as local string-resource ids rather than ViewModel state: null
    // means no dialog, and because they sit in remember they are lost when the screen leaves
    // composition or the Activity is recreated.
    var errorMessageRes by remember { mutableStateOf<Int?>(null) }
    var successMessageRes by remember { mutableStateOf<Int?>(null) }

    // 进入设置时执行一次本地数据加载。
    LaunchedEffect(Unit) {
        // Keyed on Unit, so it fires once per entry into composition; an Activity recreate from a
        // side effect below starts a new composition and loads again.
        model.setIntent(SettingsContract.Intent.LoadLocalData)
    }

    // Each side effect is handled once as it arrives; the Activity cast is optional, so if the
    // context is not an Activity the recreate requests are silently skipped.
    model.collectSideEffect { se ->
    withContext(Dispatchers.Main.immediate) {
        when (se) {
            is SettingsContract.SideEffect.RefreshApp -> (ctx as? Activity)?.recreate()
            // RefreshApp and RecreateActivity end in the same recreate call here, so the screen
            // treats them alike.
            SettingsContract.SideEffect.RecreateActivity -> (ctx as? Activity)?.recreate()
            is SettingsContract.SideEffect.DialPhone ->
                ctx.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${se.phone}")))

            // 界面只负责把 ViewModel 给出的语言标签交给系统。
            is SettingsContract.SideEffect.ApplyLanguage ->
                LanguageUtils.applyLanguage(Locale.forLanguageTag(se.languageTag))

            is SettingsContract.SideEffect.ShowError -> errorMessageRes = se.messageRes
            // The success side effect carries no payload; the message is always the fixed
            // change-password-success string.
            SettingsContract.SideEffect.ChangePasswordSuccess -> successMessageRes =
                R.string.change_password_success

            // 页面跳转为一次性事件。
            SettingsContract.SideEffect.NavigateToStaffManagement -> MainNav.navigate(MainDestination.StaffManagement.route)
            // Navigation goes through MainNav with a route string, so the destination's route must
            // be registered there for these events to land.
            SettingsContract.SideEffect.NavigateToMerchantSetting -> MainNav.navigate(MainDestination.MerchantSetting.route)
            SettingsContract.SideEffect.NavigateToBusinessHours -> MainNav.navigate(MainDestination.BusinessHours.route)
        }
    }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(modifier = Modifier.height(18.dp))
        // BottomCenter alignment stacks the role badge over the lower edge of the avatar, and the
        // 10dp offset below pushes it partly past the circle's bottom.
        Box(contentAlignment = Alignment.BottomCenter) {
            SettingsAvatar()
            Box(
                modifier = Modifier
                    .offset(y = 10.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(
                        Brush.linearGradient(
                            listOf(
                                Color(0xFFFFCC00), Color(0xFFFF8D28)
                            )
                        )
                    )
                    .padding(horizontal = 8.dp, vertical = 3.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // roleName is shown as given; an empty value leaves only the padded gradient pill.
                Text(
                    text = state.roleName,
                    color = OkColor.white,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
        Text(
            state.staffName,
            modifier = Modifier.padding(top = 18.dp),
            color = OkColor.black,
            fontSize = 20.sp,
            fontWeight = FontWeight.Medium
        )
        Text(
            text = state.staffPhone,
            modifier = Modifier.padding(top = 6.dp),
            color = Color(0xFF8E8E93),
            fontSize = 15.sp,
        )
        // The layout direction is overridden only for the card, so the name and phone above keep
        // the inherited direction while the rows and their arrows follow state.isRtl.
        CompositionLocalProvider(
            LocalLayoutDirection provides if (state.isRtl) LayoutDirection.Rtl else LayoutDirection.Ltr,
        ) {
            // The click lambda sends just the position in state.items, so the ViewModel's handling
            // of ClickItem relies on the list order it built.
            SettingsCard(
                state.items,
                { index -> model.setIntent(SettingsContract.Intent.ClickItem(index)) },
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 32.dp)
            )
        }
        Spacer(Modifier.weight(1f))
    }

    // 弹窗全部按状态展示和关闭。
    if (state.isShowLanguageDialog) {
        // The dialog receives the current tag and three callbacks; the first two always send the
        // fixed tags "zh" and "ug", so adding a language means adding a callback here and in the
        // dialog.
        LanguagePreferenceDialog(
            state.currentLanguageTag,
            { model.setIntent(SettingsContract.Intent.SelectLanguage("zh")) },
            { model.setIntent(SettingsContract.Intent.SelectLanguage("ug")) },
            { model.setIntent(SettingsContract.Intent.DismissLanguageDialog) })
    }

    if (state.isShowChangePasswordDialog) {
        // The three typed strings go to the ViewModel untouched; this screen does no matching or
        // length checks, and isChangingPassword from state locks the dialog while a request is
        // running.
        ChangePasswordDialog(isLoading = state.isChangingPassword,
            onDismiss = { model.setIntent(SettingsContract.Intent.DismissChangePasswordDialog) },
            onConfirm = { old, new, confirm ->
                model.setIntent(
                    SettingsContract.Intent.ChangePassword(
                        old,
                        new,
                        confirm
                    )
                )
            })
    }

    // Closing and dialing both go back to the ViewModel as intents; the DialPhone side effect
    // handled above is what actually opens the dialer.
    if (state.isShowSupportDialog) {
        // 界面层只把状态里的客服号码显示出来。
        // 拨号是一次性副作用，界面只负责关闭或确认。
        SimpleDialog(
            stringResource(R.string.customer_service),
            stringResource(R.string.customer_service_phone, state.supportPhone),
            stringResource(R.string.dial),
            stringResource(R.string.cancel),
            false,
            { model.setIntent(SettingsContract.Intent.DismissSupportDialog) },
            { model.setIntent(SettingsContract.Intent.ConfirmSupportCall) })
    }
    // All About texts come from state; the description is a resource id, so it must always be a
    // valid string resource or stringResource fails.
    if (state.isShowAboutDialog) {
        AboutUsDialog(
            state.aboutUsCompanyName,
            state.aboutUsVersionName,
            state.aboutUsContactPhone,
            state.aboutUsWebsiteOrAddress,
            stringResource(state.aboutUsDescriptionRes)
        ) { model.setIntent(SettingsContract.Intent.DismissAboutDialog) }
    }
    // Passing null for both button labels leaves the dialog to use its own labels for dismiss and
    // confirm.
    if (state.isShowExitDialog) {
        SimpleDialog(
            stringResource(R.string.safe_exit),
            stringResource(R.string.safe_exit_message),
            null,
            null,
            false, {
                // 弹窗只通知 ViewModel 关闭，不直接管理导航栈或账号状态。
                model.setIntent(SettingsContract.Intent.DismissExitDialog)
            }, { model.setIntent(SettingsContract.Intent.ConfirmExit) })
    }

    // Both the dismiss and confirm callbacks only reset the local id to null, which removes this
    // dialog on the next recomposition.
    errorMessageRes?.let { messageRes ->
        // 错误提示由状态驱动，点击关闭只清空该状态。
        SimpleDialog(
            stringResource(R.string.hint),
            stringResource(messageRes),
            null,
            null,
            true,
            { errorMessageRes = null },
            { errorMessageRes = null },
        )
    }

    // Works like the error dialog but for success; both can be set at once, since they are
    // independent variables.
    successMessageRes?.let { messageRes ->
        // 成功提示同样由状态展示。
        SimpleDialog(
            stringResource(R.string.hint),
            stringResource(messageRes),
            null,
            null,
            true,
            { successMessageRes = null },
            { successMessageRes = null },
        )
    }
}

/**
 * Modal password form drawn as a full-screen scrim: tapping the dim area or Cancel calls
 * onDismiss, Save calls onConfirm with the three current inputs, and every control is disabled
 * while isLoading is true so a second request cannot be sent or the form closed mid-save.
 */
@Composable
private fun ChangePasswordDialog(
    isLoading: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (old: String, new: String, confirm: String) -> Unit,
) {
    // These live only while the dialog is in composition; since the caller removes it when its
    // flag turns false, reopening always starts with empty fields.
    var oldPassword by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }

    // The 0.46 alpha black fills the whole screen behind the card, and its click dismisses only
    // when not loading.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.46f))
            .clickable(enabled = !isLoading, onClick = onDismiss),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(OkColor.white)
                .clickable(enabled = false) {}
                .padding(horizontal = 18.dp, vertical = 18.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                stringResource(R.string.change_password_title),
                color = OkColor.black,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
            )
            PasswordInputField(
                oldPassword,
                stringResource(R.string.old_password_hint),
                !isLoading,
                { oldPassword = it },
                Modifier.padding(top = 18.dp),
            )
            PasswordInputField(
                newPassword,
                stringResource(R.string.new_password_hint),
                !isLoading,
                { newPassword = it },
                Modifier.padding(top = 12.dp)
            )
            PasswordInputField(
                confirmPassword,
                stringResource(R.string.confirm_new_password_hint),
                !isLoading,
                { confirmPassword = it },
                Modifier.padding(top = 12.dp)
            )
            // Cancel and Save share the row equally through weight(1f), with a 14dp gap between
            // them.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp)
                        .clip(RoundedCornerShape(24.dp))
                        .background(OkColor.grayLight4)
                        .clickable(enabled = !isLoading, onClick = onDismiss),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = stringResource(R.string.cancel),
                        color = OkColor.grayLight2,
                        fontSize = 15.sp,
                    )
                }
                Spacer(modifier = Modifier.width(14.dp))
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp)
                        .clip(RoundedCornerShape(24.dp))
                        .background(Brush.horizontalGradient(listOf(Color(0xFFFFCC00), Color(0xFFFF8D28))))
                        .clickable(enabled = !isLoading) {
                            // Reads the state values at click time, so the latest keystrokes are
                            // always included.
                            onConfirm(oldPassword, newPassword, confirmPassword)
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // The label swaps to the saving text while isLoading, the only progress
                    // indication the dialog shows.
                    Text(
                        text = stringResource(if (isLoading) R.string.saving else R.string.save),
                        color = OkColor.white,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
    }
}

/**
 * Single-line outlined field that masks input with PasswordVisualTransformation; its height is
 * fixed at 54dp, and the disabled container stays white so a locked form keeps its look, only text
 * and border greying out.
 */
@Composable
private fun PasswordInputField(
    value: String,
    placeholder: String,
    enabled: Boolean,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .fillMaxWidth()
            .height(54.dp),
        enabled = enabled,
        placeholder = {
            Text(
                text = placeholder,
                color = OkColor.grayLight1,
                fontSize = 14.sp,
            )
        },
        visualTransformation = PasswordVisualTransformation(),
        singleLine = true,
        shape = RoundedCornerShape(10.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = OkColor.black,
            unfocusedTextColor = OkColor.black,
            disabledTextColor = OkColor.grayLight2,
            focusedContainerColor = OkColor.white,
            unfocusedContainerColor = OkColor.white,
            disabledContainerColor = OkColor.white,
            cursorColor = OkColor.carrot,
            focusedBorderColor = OkColor.carrot,
            unfocusedBorderColor = OkColor.grayLight3,
            disabledBorderColor = OkColor.grayLight4,
        ),
    )
}

/**
 * Draws the avatar as nested circles: an 88dp white disc padded by 2dp forms a ring around an 84dp
 * clipped area holding a 76dp image, so a margin stays visible around the picture.
 */
@Composable
private fun SettingsAvatar() {
    Box(
        modifier = Modifier
            .size(88.dp)
            .clip(CircleShape)
            .background(OkColor.white)
            .padding(2.dp),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .size(84.dp)
                .clip(CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painterResource(R.drawable.avatar),
                contentDescription = stringResource(R.string.user_avatar),
                modifier = Modifier.size(76.dp),
            )
        }
    }
}

/**
 * Stacks one row per SettingItem on a white rounded card, resolving each title from its string
 * resource, and passes the row's list index back through onItemClick.
 */
@Composable
private fun SettingsCard(
    items: List<SettingItem>, onItemClick: (index: Int) -> Unit, modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(26.dp))
            .background(OkColor.white)
            .padding(horizontal = 16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        items.forEachIndexed { index, item ->
            val txt = stringResource(item.titleRes)
            SettingsRow(
                txt,
                item.backgroundColor,
                item.iconColor,
                {
                    Icon(
                        item.icon,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = OkColor.white,
                    )
                },
                {
                    onItemClick(index)
                })
            // Dividers go only between rows, so n items give n - 1 lines; with three items the
            // dividers fall after indexes 0 and 1, and an empty list draws nothing.
            if (index != items.lastIndex) {
                SettingsDivider()
            }
        }
    }
}

/**
 * One 68dp tappable row: a gradient circle holding the supplied icon, the title taking the
 * remaining width, then a chevron; the whole row is the click target.
 */
@Composable
private fun SettingsRow(
    title: String,
    startColor: Color,
    endColor: Color,
    icon: @Composable () -> Unit,
    onClick: () -> Unit
) {
    // 从右到左布局时将箭头水平翻转
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(68.dp)
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The circle's gradient runs from startColor to endColor, so each item can carry its own
        // colour pair.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(Brush.linearGradient(listOf(startColor, endColor))),
            contentAlignment = Alignment.Center
        ) {
            icon()
        }
        // weight(1f) makes the title absorb leftover width, pushing the chevron to the trailing
        // edge in either layout direction.
        Text(
            text = title,
            modifier = Modifier
                .padding(start = 16.dp)
                .weight(1f),
            color = OkColor.black,
            fontSize = 16.sp,
        )
        // The chevron is mirrored with scaleX -1 in RTL so it points toward the trailing side;
        // graphicsLayer changes only drawing, not its 16dp size or place in the row.
        Icon(
            imageVector = Icons.Filled.ArrowForwardIos,
            contentDescription = null,
            modifier = Modifier
                .size(16.dp)
                .graphicsLayer(scaleX = if (isRtl) -1f else 1f),
            tint = Color(0xFFAEAEB2),
        )
    }
}

/**
 * Plain 1dp full-width line drawn as a filled Box between card rows.
 */
@Composable
private fun SettingsDivider() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(Color(0xFFF0F0F4)),
    )
}
