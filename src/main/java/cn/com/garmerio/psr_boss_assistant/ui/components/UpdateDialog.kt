/*
 * Shows a modal dialog that announces a new app version, formats its versionName into a string
 * resource and lists its update notes. The AppVersion's forceUpdate flag drives every dismissal
 * path: when it is true, back press, outside taps and the Cancel button are all disabled, so the
 * only exit is the Update button. onUpdate receives the same AppVersion that was passed in, and
 * onCancel is only ever invoked when forceUpdate is false.
 */
package cn.com.garmerio.psr_boss_assistant.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.data.AppVersion
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor

@Composable
fun UpdateDialog(
    appVersion: AppVersion,
    onUpdate: (AppVersion) -> Unit,
    onCancel: () -> Unit
) {
    // A mandatory update cannot be dismissed
    Dialog(
        onDismissRequest = { if (!appVersion.forceUpdate) onCancel() },
        properties = DialogProperties(
            dismissOnBackPress = !appVersion.forceUpdate,
            dismissOnClickOutside = !appVersion.forceUpdate
        )
    ) {
        // The card takes 90% of the dialog window's width. Background is applied before padding,
        // so the 20dp padding lies inside the white rounded area.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.9f)
                .background(Color.White, MaterialTheme.shapes.medium)
                .padding(20.dp)
        ) {
            Text(
                text = stringResource(R.string.new_version_available),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = OkColor.carrot,
                modifier = Modifier.padding(bottom = 16.dp)
            )

            Text(
                text = stringResource(R.string.current_version_format, appVersion.versionName),
                fontSize = 14.sp,
                color = Color.Gray,
                modifier = Modifier.padding(bottom = 8.dp)
            )

            Text(
                text = stringResource(R.string.update_content),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.padding(bottom = 8.dp)
            )

            // The notes box has a fixed 120dp height with vertical scrolling, so long notes scroll
            // instead of pushing the buttons out of view. Padding comes before height, so the box
            // takes 120 + 24 = 144dp in total. rememberScrollState keeps the scroll offset across
            // recompositions.
            Text(
                text = appVersion.updateContent,
                fontSize = 14.sp,
                color = Color.Black,
                modifier = Modifier
                    .padding(bottom = 24.dp)
                    .height(120.dp)
                    .verticalScroll(rememberScrollState())
            )

            // Arrangement.End keeps the buttons on the right, so in the mandatory case the Update
            // button sits alone at the right edge.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Leaving out Cancel for mandatory updates matches the dialog properties above, so
                // no UI path reaches onCancel.
                if (!appVersion.forceUpdate) {
                    Button(
                        onClick = onCancel,
                        modifier = Modifier.padding(end = 12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color.Gray)
                    ) {
                        Text(text = stringResource(R.string.cancel))
                    }
                }

                // Returning the same appVersion lets the caller act on it without capturing it
                // separately.
                Button(
                    onClick = { onUpdate(appVersion) },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = OkColor.carrot
                    )
                ) {
                    Text(text = stringResource(R.string.update_now))
                }
            }
        }
    }
}
