/*
 * Hosts the screen for creating or editing a combination. It chooses which data to load from the
 * id, reads a picked image into memory, and passes the view model state, image data and dialog
 * flags to EditCombinationContent. View model side effects either log an error or navigate back
 * after a save. The image values and dialog flags live only in this composable's remembered state
 * and change only through the picker or the content's callbacks.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainNav
import cn.com.garmerio.psr_boss_assistant.vm.EditCombinationContract
import cn.com.garmerio.psr_boss_assistant.vm.EditCombinationViewModel
import com.blankj.utilcode.util.LogUtils
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

@Composable
fun EditCombinationScreen(
    comboId: Long,
    onBack: () -> Unit = { MainNav.back() },
    viewModel: EditCombinationViewModel = koinViewModel()
) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val state = viewModel.collectAsState(lifecycle.currentStateAsState().value).value
    val ctx = LocalContext.current

    // Both dialog flags are owned here, and the content switches them through the two visibility
    // callbacks.
    var loadingDialogVisible by remember { mutableStateOf(false) }
    var errorDialogVisible by remember { mutableStateOf(false) }

    var sourceUri by remember { mutableStateOf<String?>(null) }
    var imageBytes by remember { mutableStateOf<ByteArray?>(null) }
    var imageFileName by remember { mutableStateOf<String?>(null) }
    var imageMimeType by remember { mutableStateOf<String?>(null) }

    // GetContent delivers a null uri when the picker is dismissed, and then nothing changes.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // This is assigned before reading, so it updates even when reading the bytes later fails.
        sourceUri = uri.toString()
        runCatching {
            // The type falls back to image/jpeg when unknown. Any other type, such as image/gif,
            // gets the jpg extension while keeping its own mime type.
            val mime = ctx.contentResolver.getType(uri) ?: "image/jpeg"
            val ext = when (mime) {
                "image/png" -> "png"
                "image/webp" -> "webp"
                else -> "jpg"
            }
            // A null stream leaves the current image untouched without reporting an error
            val bytes = ctx.contentResolver.openInputStream(uri)?.use { input ->
                input.readBytes()
            }
            // The bytes, file name and mime type are replaced together, so they always describe
            // the same pick.
            if (bytes != null) {
                imageBytes = bytes
                // The name is built from the current milliseconds, for example combo_<millis>.png.
                imageFileName = "combo_${System.currentTimeMillis()}.$ext"
                imageMimeType = mime
            }
        }.onFailure { t ->
            LogUtils.e("EditCombinationScreen", t)
        }
    }

    // This is keyed on comboId, so it runs again if the id changes. A positive id loads that
    // combination, while zero or a negative id loads the create data.
    LaunchedEffect(comboId) {
        if (comboId > 0L) {
            viewModel.setIntent(EditCombinationContract.Intent.LoadCombo(comboId))
        } else {
            viewModel.setIntent(EditCombinationContract.Intent.LoadCreateData)
        }
    }

    viewModel.collectSideEffect { sideEffect ->
        when (sideEffect) {
            is EditCombinationContract.SideEffect.ShowError -> {
                // Errors are only logged here, and no dialog is opened.
                LogUtils.e("EditCombinationScreen", sideEffect.error)
            }

            EditCombinationContract.SideEffect.SaveSuccess -> {
                // The default onBack pops through MainNav.back().
                onBack()
            }
        }
    }

    // The content is always laid out left to right, whatever the locale direction.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        EditCombinationContent(
            state = state,
            viewModel = viewModel,
            onBack = onBack,
            onPickImage = {
                imagePicker.launch("image/*")
            },
            sourceUri = sourceUri,
            imageFileName = imageFileName,
            imageBytes = imageBytes,
            imageMimeType = imageMimeType,
            errorDialogVisible = errorDialogVisible,
            onErrorDialogVisibleChange = { errorDialogVisible = it },
            loadingDialogVisible = loadingDialogVisible,
            onLoadingDialogVisibleChange = { loadingDialogVisible = it }
        )
    }

}
