/*
 * Builds the staff login screen in Compose. LoginScreen reads the app's version name and collects
 * the LoginViewModel's state while the lifecycle is at least STARTED. It also triggers a
 * staff-info check once and turns side effects into toasts or log lines. StaffLoginBox lays out
 * the logo, a card with phone and password InputRow fields, the login button, an alert message and
 * footer text, and sends every user action back to the view model as a LoginContract intent.
 * InputRow keeps its own copy of the text so typing shows at once, forwards each change upward,
 * and reports focus so the view model can track the active field through activeInputNo.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.ui.components.LoadingIndicator
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor
import cn.com.garmerio.psr_boss_assistant.vm.LoginContract
import cn.com.garmerio.psr_boss_assistant.vm.LoginViewModel
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

@Composable
fun LoginScreen(viewModel: LoginViewModel = koinViewModel()) {
    val context = LocalContext.current
    // Resolves the version name so that no failure reaches the UI: an exception or a null
    // versionName both yield an empty string, and the footer then reads "version " with nothing
    // after it.
    val appVersionName =
        runCatching {
            // API 33 and later use the PackageInfoFlags overload, and lower levels use the
            // int-flags overload. Both pass no flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager
                    .getPackageInfo(
                        context.packageName,
                        PackageManager.PackageInfoFlags.of(0L),
                    )
            } else {
                context.packageManager
                    .getPackageInfo(context.packageName, 0)
            }.versionName.orEmpty()
        }.getOrDefault("")

    // State is collected only while the lifecycle is at least STARTED, so updates are not applied
    // while the screen is stopped.
    val state by viewModel.collectAsState(Lifecycle.State.STARTED)

    // Keyed on Unit, the effect runs once when LoginScreen enters composition and not on
    // recompositions. It runs again only if the screen leaves and re-enters composition.
    LaunchedEffect(Unit) {
        viewModel.setIntent(LoginContract.Intent.CheckStaffInfo)
    }

    // ShowToast shows a short toast. ShowError only logs the error message at debug level, so the
    // user sees nothing for it.
    viewModel.collectSideEffect { sideEffect ->
        when (sideEffect) {
            is LoginContract.SideEffect.ShowToast -> ToastUtils.showShort(sideEffect.text)
            is LoginContract.SideEffect.ShowError -> {
                // 不提示，仅记录日志
                LogUtils.d("LoginScreenError: " + sideEffect.error.message)
            }
        }
    }

    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .background(OkColor.white)
                .systemBarsPadding(),
        contentAlignment = Alignment.Center,
    ) {
        // Passes the view model along so the inner layout can send intents to it directly.
        StaffLoginBox(viewModel, state, appVersionName)
    }
}

/**
 * Everything shown comes from state, so this layout redraws whenever the collected state changes,
 * and every user action goes back to the view model as an intent.
 */
@Composable
fun StaffLoginBox(
    viewModel: LoginViewModel,
    state: LoginContract.State,
    appVersionName: String,
) {
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // This spacer and the one after the alert text both have weight 1f, so leftover height is
        // split evenly between them. The logo-to-alert block therefore sits centred, with the
        // footer pushed down.
        Spacer(modifier = Modifier.weight(1f))

        Image(
            painterResource(R.drawable.big_logo),
            "",
            modifier = Modifier.size(70.dp),
        )

        Spacer(modifier = Modifier.height(70.dp))

        // Card holding both fields. An activeInputNo of 1 marks the phone field, 2 marks the
        // password field and 0 means neither. Pressing Go on the password keyboard first resets
        // the active field to 0 and then sends Login, so the highlight is cleared before the login
        // starts.
        Column(
            modifier =
                Modifier
                    .width(272.dp)
                    .height(104.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(OkColor.grayLight5),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // staff phone
            InputRow(
                value = state.staffPhone,
                icon = R.drawable.ic_phone,
                isActive = state.activeInputNo == 1,
                onHasFocus = { viewModel.setIntent(LoginContract.Intent.OnInputFocusChanged(1)) },
                onValueChanged = {
                    viewModel.setIntent(
                        LoginContract.Intent.OnStaffPhoneChanged(it),
                    )
                },
            )

            // line
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .padding(start = 48.dp)
                    .background(OkColor.grayLight4),
            )

            // password
            InputRow(
                value = state.staffPassword,
                isPasswordField = true,
                icon = R.drawable.ic_lock,
                isActive = state.activeInputNo == 2,
                onHasFocus = { viewModel.setIntent(LoginContract.Intent.OnInputFocusChanged(2)) },
                onGo = {
                    viewModel.setIntent(LoginContract.Intent.OnInputFocusChanged(0))
                    viewModel.setIntent(LoginContract.Intent.Login)
                },
                onValueChanged = {
                    viewModel.setIntent(
                        LoginContract.Intent.OnStaffPasswordChanged(it),
                    )
                },
            )
        }

        Spacer(modifier = Modifier.height(25.dp))

        // The shadow is applied before the clip so it is drawn outside the rounded shape instead
        // of being cut off. The click handler comes after the clip and the background, so its
        // ripple stays inside the rounded corners.
        val btnModifier =
            Modifier
                .width(272.dp)
                .height(51.dp)
                .shadow(
                    elevation = 18.dp,
                    shape = RoundedCornerShape(26.dp),
                    ambientColor = OkColor.yellowLight.copy(alpha = 0.35f),
                    spotColor = OkColor.orangeLight.copy(alpha = 0.35f),
                ).clip(RoundedCornerShape(26.dp))
                .background(OkColor.gradientPrimary)
                .then(
                    if (!state.isLoading) {
                        // Click handling exists only while not loading, so taps during a login in
                        // progress send no further Login intents.
                        Modifier.clickable { viewModel.setIntent(LoginContract.Intent.Login) }
                    } else {
                        Modifier
                    },
                )

        Box(modifier = btnModifier, contentAlignment = Alignment.Center) {
            AnimatedContent(targetState = state.isLoading, label = "btn anim") { isLoading ->
                // A spinner while logging in, else the button's label.
                if (isLoading) {
                    LoadingIndicator(24.dp, OkColor.white)
                } else {
                    Text(stringResource(R.string.login), color = OkColor.white, fontSize = 16.sp)
                }
            }
        }

        // The red alert animates in whenever alertText is non-empty and hides again once the view
        // model clears it.
        AnimatedVisibility(visible = state.alertText.isNotEmpty()) {
            Text(
                text = state.alertText,
                modifier = Modifier.padding(top = 24.dp),
                fontSize = 13.sp,
                color = OkColor.redLight,
            )
        }

        Spacer(modifier = Modifier.weight(1f))

        // Shows the appVersionName computed in LoginScreen, which is empty when the lookup failed.
        Text("version $appVersionName", color = OkColor.grayLight2, fontSize = 11.sp)

        Spacer(modifier = Modifier.height(22.dp))

        Text(
            stringResource(R.string.company_name),
            color = OkColor.grayLight2,
            fontSize = 12.sp,
        )

        Spacer(modifier = Modifier.height(38.dp))
    }
}

/**
 * Single-line input row with an optional 48dp icon slot and a highlight when isActive.
 * isPasswordField picks the keyboard type and IME action: Password with Go, or Phone with Next.
 */
@Composable
fun InputRow(
    value: String,
    isPasswordField: Boolean = false,
    @DrawableRes icon: Int? = null,
    isActive: Boolean = false,
    isDisable: Boolean = false,
    onHasFocus: () -> Unit = {},
    onGo: () -> Unit = {},
    onValueChanged: (String) -> Unit,
) {
    // Local copy of the text, re-seeded whenever the value passed in changes. Typing updates this
    // copy first so the field shows the keystroke immediately, then forwards it through
    // onValueChanged.
    val editStateValue = remember(value) { mutableStateOf(value) }
    // Active rows add a grayLight5 background on top of the transparent base.
    val rowModifier =
        Modifier
            .fillMaxWidth()
            .height(52.dp)
            .background(Color.Transparent)
            .then(
                if (isActive) {
                    Modifier.background(OkColor.grayLight5)
                } else {
                    Modifier
                },
            )

    //通过CompositionLocalProvider将输入区域强制为从左向右布局
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // With the direction fixed to Ltr, Arrangement.Start puts the icon at the left edge and
        // the text field after it in every locale.
        Row(modifier = rowModifier, Arrangement.Start, Alignment.CenterVertically) {
            // Read here in composable scope because the keyboard action lambda below runs outside
            // composition and cannot read composition locals itself.
            val focusManage = LocalFocusManager.current
            // Without an icon, no 48dp slot is laid out and the text field starts at the row's
            // edge.
            if (icon != null) {
                Box(Modifier.size(48.dp), contentAlignment = Alignment.Center) {
                    Image(
                        painter = painterResource(icon),
                        contentDescription = "",
                        modifier = Modifier.size(22.dp),
                    )
                }
            }

            // weight(1f) gives the field all the width left after the icon. The focus callback
            // fires only when the field gains focus, never when it loses it.
            val textFieldModifier =
                Modifier
                    .weight(1f)
                    .height(51.5.dp)
                    .onFocusChanged { if (it.isFocused) onHasFocus() }

            // Only onGo is handled, so Next falls back to Compose's default action, which moves
            // focus onward. After onGo runs, focus is cleared from the field. The decoration box
            // draws the bare inner field with no placeholder or inner padding.
            BasicTextField(
                value = editStateValue.value,
                onValueChange = {
                    editStateValue.value = it
                    onValueChanged(it)
                },
                modifier = textFieldModifier,
                enabled = !isDisable,
                textStyle = TextStyle(OkColor.grayDark5, 16.sp),
                keyboardOptions =
                    KeyboardOptions(
                        keyboardType = if (isPasswordField) KeyboardType.Password else KeyboardType.Phone,
                        imeAction = if (isPasswordField) ImeAction.Go else ImeAction.Next,
                    ),
                keyboardActions =
                    KeyboardActions(
                        onGo = {
                            onGo()
                            focusManage.clearFocus()
                        },
                    ),
                singleLine = true,
                visualTransformation =
                    if (isPasswordField) {
                        // Masks only what is drawn. The value kept locally and passed to
                        // onValueChanged stays the plain text.
                        PasswordVisualTransformation()
                    } else {
                        VisualTransformation.None
                    },
                decorationBox = { innerTextField ->
                    innerTextField()
                },
            )
        }
    }
}
