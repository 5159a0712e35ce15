/*
 * Shows a 150 dp dialog holding a spinner that the user cannot dismiss; it stays on screen for as
 * long as the caller keeps composing FullScreenLoading.
 */
package cn.com.garmerio.psr_boss_assistant.ui.components

import androidx.compose.foundation.layout.width
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ShapeDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

@Composable
fun FullScreenLoading() {
    BasicAlertDialog(
        onDismissRequest = {},
        modifier = Modifier.width(150.dp),
        properties = DialogProperties(
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        )
    ) {
        CustomSpinner(contentMinSize = 150.dp, shape = ShapeDefaults.Medium)
    }
}

@Preview
@Composable
fun FullScreenLoadingPreview() {
    FullScreenLoading()
}
