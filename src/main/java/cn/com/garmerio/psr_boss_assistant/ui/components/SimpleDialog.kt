/*
 * Shows a modal Material3 dialog with a title, body text and one or two right-aligned text
 * buttons. The positive button calls onPositiveButtonClick. The negative button and any dismiss
 * request from the dialog both call onDismissRequest, so the caller cannot tell them apart. The
 * dialog stays on screen for as long as it is composed, so the caller must stop showing it inside
 * these callbacks. A null button label falls back to the confirm or cancel string resource.
 */
package cn.com.garmerio.psr_boss_assistant.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor

/**
 * 简单的对话框
 * @param title 标题
 * @param message 内容
 * @param positiveText 【肯定】按钮文本，为 null 时显示【确定】
 * @param negativeText 【否定】按钮文本，为 null 时显示【取消】
 * @param isMessageDialog 是否只显示【肯定】键，默认显示两个按钮
 * @param onDismissRequest 关闭对话框，也是【否定】键调用函数
 * @param onPositiveButtonClick 【肯定】键调用函数
 */
@Composable
fun SimpleDialog(
    title: String = "title",
    message: String = "text",
    positiveText: String? = null,
    negativeText: String? = null,
    isMessageDialog: Boolean = false,
    onDismissRequest: () -> Unit,
    onPositiveButtonClick: () -> Unit,
) {
    // 当前的布局方向
    val currentLayoutDirection = LocalLayoutDirection.current

    // Dialog 内的布局方向与当前布局方向一致
    val computedLayoutDirection =
        if (currentLayoutDirection == LayoutDirection.Rtl) LayoutDirection.Rtl
        else LayoutDirection.Ltr // Set default Ltr if not Rtl.

    // LayoutDirection has only Ltr and Rtl, so the computed value always equals the current one,
    // and the dialog content keeps the caller's direction.
    CompositionLocalProvider(LocalLayoutDirection provides computedLayoutDirection) {
        // The dialog requests dismissal on a back press or a tap outside it. That request goes to
        // the same onDismissRequest as the negative button.
        BasicAlertDialog(onDismissRequest = onDismissRequest) {
            // The order of modifiers matters here. Clipping before the background gives the white
            // area rounded corners, and the padding comes last, so the 32dp sits inside the white
            // area.
            Column(
                Modifier
                    .width(400.dp)
                    .heightIn(min = 100.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(OkColor.white)
                    .padding(32.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The title is a single Text with no line limit, so a long title wraps and pushes
                // the body down.
                Text(
                    text = title,
                    color = OkColor.carrot,
                    fontSize = 24.sp
                )
                Spacer(Modifier.height(16.dp))
                // The body text can grow the column past its 100dp minimum height.
                Text(
                    text = message,
                    color = OkColor.grayDark3,
                    fontSize = 16.sp
                )
                Spacer(Modifier.height(16.dp))
                // 按钮靠右排列
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // With isMessageDialog true, only the positive button is drawn. Otherwise the
                    // negative button comes first, so in Ltr it sits left of the positive button,
                    // and in Rtl the order mirrors.
                    if (!isMessageDialog) {
                        // Clip and background come before clickable, so the ripple is drawn within
                        // the rounded shape. Padding comes after clickable, so the 16dp by 8dp
                        // padding is part of the tap area.
                        Text(
                            text = negativeText ?: stringResource(R.string.cancel),
                            Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(OkColor.gradientSecondary)
                                .clickable { onDismissRequest() }
                                .padding(horizontal = 16.dp, vertical = 8.dp),
                                color = OkColor.white,
                            fontSize = 16.sp
                        )
                        // This gap exists only alongside the negative button, so a single positive
                        // button sits flush at the end.
                        Spacer(Modifier.width(16.dp))
                    }
                    // The positive button is always shown, and onPositiveButtonClick does not close the dialog
                    // by itself.
                    Text(
                        text = positiveText ?: stringResource(R.string.confirm),
                        Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(OkColor.gradientPrimary)
                            .clickable { onPositiveButtonClick() }
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                            color = OkColor.white,
                        fontSize = 16.sp
                    )
                }
            }
        }
    }
}
