/*
 * Renders the staff management screen (route `staff_management`, opened from Settings): the
 * merchant's staff with their areas, an add button, and per staff an edit dialog (names, phone,
 * may return / gift food, areas) from which the password can be reset or the staff deleted after
 * confirmation. Rendered state comes from StaffManagementViewModel; dialog visibility and form text
 * are local. Errors arrive as ShowError side effects and open a message dialog.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.data.Area
import cn.com.garmerio.psr_boss_assistant.data.Staff
import cn.com.garmerio.psr_boss_assistant.data.displayName
import cn.com.garmerio.psr_boss_assistant.ui.components.FullScreenLoading
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainNav
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor
import cn.com.garmerio.psr_boss_assistant.vm.StaffManagementContract
import cn.com.garmerio.psr_boss_assistant.vm.StaffManagementViewModel

/** The staff's name in the given language, falling back to the other language. */
internal fun Staff.displayName(languageTag: String): String {
    // For the tag "ug" the Uyghur name is preferred and for any other tag the Chinese one is, the
    // other name serving as fallback; e.g. tag "ug" with a blank name_ug and name_zh "A" returns
    // "A".
    val preferred = if (languageTag == "ug") name_ug else name_zh
    val other = if (languageTag == "ug") name_zh else name_ug
    // takeIf lets a blank preferred name fall through to the other language, and orEmpty makes the
    // result "" when both are missing, so callers never get null.
    return preferred?.takeIf { it.isNotBlank() } ?: other.orEmpty()
}

/**
 * Keeps dialog visibility and the error text as local remembered state and sends every change to
 * the view model as an intent; the add/edit and reset dialogs close only when the matching success
 * side effect arrives, while the delete confirmation closes at once.
 */
@Composable
fun StaffManagementScreen(
    onBack: () -> Unit = { MainNav.back() },
    viewModel: StaffManagementViewModel = koinViewModel()
) {
    // Read through a delegate, so each use of state below sees the latest value the view model
    // published.
    val state by viewModel.collectAsState()
    // Non-null opens the error dialog; an empty string is still shown, replaced by the
    // load-failure text.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // A null value hides the add/edit dialog; a Staff without id means add mode.
    var editingStaff by remember { mutableStateOf<Staff?>(null) }
    // Non-null opens the reset-password dialog for that staff; cleared by Cancel, dismiss or
    // ResetPasswordSuccess.
    var resettingStaff by remember { mutableStateOf<Staff?>(null) }
    // Non-null opens the delete confirmation for that staff; cleared by dismiss, confirm or
    // DeleteStaffSuccess.
    var deletingStaff by remember { mutableStateOf<Staff?>(null) }

    // Keyed on Unit, so both loads run once when the screen enters composition and not on each
    // recomposition; until areas arrive, areaNames resolves nothing and every row shows the
    // empty-areas hint.
    LaunchedEffect(Unit) {
        viewModel.setIntent(StaffManagementContract.Intent.LoadStaffs)
        viewModel.setIntent(StaffManagementContract.Intent.LoadAreas)
    }

    // Writes to the remembered state are moved onto the main thread. Because only success effects
    // close a dialog, a failed create, update or reset leaves the form with its input open beneath
    // the error dialog.
    viewModel.collectSideEffect {
    withContext(Dispatchers.Main.immediate) {
        when (it) {
            is StaffManagementContract.SideEffect.ShowError -> errorMessage = it.error.message.orEmpty()
            StaffManagementContract.SideEffect.CreateStaffSuccess -> editingStaff = null
            StaffManagementContract.SideEffect.UpdateStaffSuccess -> editingStaff = null
            StaffManagementContract.SideEffect.ResetPasswordSuccess -> resettingStaff = null
            StaffManagementContract.SideEffect.DeleteStaffSuccess -> deletingStaff = null
        }
    }
    }

    // Maps the staff's area ids through areaList and joins the names in the current language with
    // "、"; ids with no matching area are dropped, e.g. ids [3, 5] with only area 3 loaded give one
    // name, and a staff without id or areas gives "".
    val areaNames: (Staff) -> String = { staff ->
        state.staffAreaMap[staff.id].orEmpty()
            .mapNotNull { id -> state.areaList.firstOrNull { it.id?.toLong() == id }?.displayName(state.languageTag) }
            .joinToString("、")
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(OkColor.grayLight5)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // The shared top bar is used with sorting switched off, so its sort callbacks are
            // no-ops.
            SortableTopBar(
                title = stringResource(id = R.string.staff_management_title),
                subtitle = null,
                isSortMode = false,
                showSort = false,
                onBack = onBack,
                onSortClick = {},
                onSaveSort = {}
            )
            // The empty hint waits for hasLoaded, so before the first load completes the empty
            // list is drawn under the loading overlay instead of the hint.
            if (state.hasLoaded && state.staffList.isEmpty()) {
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 58.dp),
                    text = stringResource(id = R.string.empty_staff),
                    color = OkColor.grayLight2,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
            } else {
                val staffs = state.staffList
                // The bottom content padding lets the last card scroll clear of the add button,
                // which floats over the list's bottom edge.
                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    contentPadding = PaddingValues(bottom = 112.dp)
                ) {
                    // A staff without id is keyed by its hash code. StaffListItemContent gets the
                    // list, language, a callback that puts the clicked staff into editingStaff,
                    // and areaNames, and is invoked with the item scope and index.
                    items(
                        count = staffs.size,
                        key = StaffListItemKeyFunction({ _, staff -> staff.id ?: staff.hashCode() }, staffs),
                        contentType = StaffListItemTypeFunction(staffs)
                    ) { index ->
                        StaffListItemContent(staffs, state.languageTag, { editingStaff = it }, areaNames)(this, index)
                    }
                }
            }
        }

        // Drawn after the list inside the Box, so it floats above it; the empty Staff() it stores
        // has no id, which opens the dialog in add mode.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(bottom = 24.dp)
                .clip(RoundedCornerShape(26.dp))
                .background(OkColor.orangeLight)
                .clickable { editingStaff = Staff() }
                .padding(horizontal = 48.dp, vertical = 14.dp)
        ) {
            Text(text = stringResource(id = R.string.add_staff), color = OkColor.white, fontSize = 16.sp)
        }

        // Current area ids are looked up only for an existing staff, so add mode starts with no
        // area ticked. Reset and delete close this dialog first and carry the same staff into
        // resettingStaff or deletingStaff.
        editingStaff?.let { staff ->
            StaffEditDialog(
                staff = staff,
                areas = state.areaList,
                languageTag = state.languageTag,
                selectedAreaIds = staff.id?.let { state.staffAreaMap[it] }.orEmpty(),
                onDismiss = { editingStaff = null },
                onResetPassword = { resettingStaff = staff; editingStaff = null },
                onDelete = { deletingStaff = staff; editingStaff = null },
                onConfirm = { nameZh, nameUg, phone, password, canReturn, canGift, areaIds ->
                    viewModel.setIntent(
                        if (staff.id == null) {
                            // A staff without id is created with the form's password; an existing
                            // one is updated from the original Staff plus the edited fields, and
                            // the form's password is not sent.
                            StaffManagementContract.Intent.CreateStaff(nameZh, nameUg, phone, password, canReturn, canGift, areaIds)
                        } else {
                            StaffManagementContract.Intent.UpdateStaff(staff, nameZh, nameUg, phone, canReturn, canGift, areaIds)
                        }
                    )
                }
            )
        }

        // The password is remembered inside this branch, so it starts empty each time the dialog
        // opens; after Save the dialog stays until ResetPasswordSuccess, so a failure keeps the
        // typed text.
        resettingStaff?.let { staff ->
            var password by remember { mutableStateOf("") }
            AlertDialog(
                onDismissRequest = { resettingStaff = null },
                title = { Text(stringResource(id = R.string.reset_password_title)) },
                text = {
                    OutlinedTextField(
                        modifier = Modifier.testTag("reset_password_field"),
                        value = password,
                        onValueChange = { password = it },
                        singleLine = true,
                        label = { Text(stringResource(id = R.string.reset_password_hint)) }
                    )
                },
                confirmButton = {
                    TextButton(
                        modifier = Modifier.testTag("reset_password_confirm"),
                        onClick = {
                            viewModel.setIntent(StaffManagementContract.Intent.ResetPassword(staff.id ?: 0, password))
                        }
                    ) { Text(stringResource(id = R.string.save)) }
                },
                dismissButton = {
                    TextButton(onClick = { resettingStaff = null }) { Text(stringResource(id = R.string.cancel)) }
                }
            )
        }

        // The message embeds the staff's name in the current language; confirming clears both
        // dialog states before the request is sent, so the dialog does not wait for the result.
        deletingStaff?.let { staff ->
            ConfirmDeleteDialog(message = stringResource(id = R.string.delete_staff_message, staff.displayName(state.languageTag)), onDismiss = { deletingStaff = null }) {
                deletingStaff = null
                editingStaff = null
                viewModel.setIntent(StaffManagementContract.Intent.DeleteStaff(staff.id ?: 0))
            }
        }

        // Blank messages show the load-failure text; dismissing sets errorMessage back to null.
        errorMessage?.let { ErrorMessageDialog(it.ifBlank { stringResource(R.string.load_staff_failed) }) { errorMessage = null } }

        // The full-screen spinner covers only the first load; later loads leave the list visible.
        if (state.isLoading && !state.hasLoaded) {
            FullScreenLoading()
        }
    }
}

/** One white card: the staff's name, phone and areas; a click opens the edit dialog. */
@Composable
internal fun StaffRow(
    staff: Staff,
    languageTag: String,
    onStaffClick: (Staff) -> Unit,
    areaNames: String = "",
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(OkColor.white)
            .clickable { onStaffClick(staff) }
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        // Uses the language fallback of displayName, so a staff with only one name still shows it.
        Text(text = staff.displayName(languageTag), color = OkColor.black, fontSize = 17.sp, fontWeight = FontWeight.Medium)
        // A missing phone gives an empty line rather than removing it.
        Text(text = staff.phone.orEmpty(), color = OkColor.grayLight1, fontSize = 14.sp)
        // A blank areaNames, e.g. a staff with no areas or before areas load, shows the empty hint
        // after the label.
        Text(
            text = stringResource(id = R.string.staff_areas) + "\uFF1A" +
                areaNames.ifBlank { stringResource(id = R.string.staff_areas_empty_hint) },
            color = OkColor.grayLight1,
            fontSize = 13.sp
        )
    }
}

/**
 * Keeps the whole form in its own remembered state, seeded from staff when the dialog enters
 * composition; the screen removes it by nulling editingStaff, so each open reseeds, and later
 * changes to selectedAreaIds do not reach an open form. Nothing is sent until Save hands all seven
 * values to onConfirm.
 */
@Composable
private fun StaffEditDialog(
    staff: Staff,
    areas: List<Area>,
    languageTag: String,
    selectedAreaIds: List<Long>,
    onDismiss: () -> Unit,
    onResetPassword: () -> Unit,
    onDelete: () -> Unit,
    onConfirm: (String, String, String, String, Boolean, Boolean, List<Long>) -> Unit,
) {
    // Edit mode is decided only by whether the staff has an id.
    val isEdit = staff.id != null
    var nameZh by remember { mutableStateOf(staff.name_zh.orEmpty()) }
    var nameUg by remember { mutableStateOf(staff.name_ug.orEmpty()) }
    var phone by remember { mutableStateOf(staff.phone.orEmpty()) }
    var password by remember { mutableStateOf("") }
    // Only the value 1 turns a switch on; 0, null or any other value leaves it off.
    var canReturn by remember { mutableStateOf(staff.can_return_food == 1) }
    var canGift by remember { mutableStateOf(staff.can_gift_food == 1) }
    var areaIds by remember { mutableStateOf(selectedAreaIds) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(id = if (isEdit) R.string.edit_staff else R.string.add_staff_title)) },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                OutlinedTextField(
                    modifier = Modifier.testTag("staff_name_zh"),
                    value = nameZh, onValueChange = { nameZh = it }, singleLine = true,
                    label = { Text(stringResource(id = R.string.staff_name_zh_hint)) }
                )
                OutlinedTextField(
                    modifier = Modifier.testTag("staff_name_ug"),
                    value = nameUg, onValueChange = { nameUg = it }, singleLine = true,
                    label = { Text(stringResource(id = R.string.staff_name_ug_hint)) }
                )
                OutlinedTextField(
                    modifier = Modifier.testTag("staff_phone"),
                    value = phone, onValueChange = { phone = it }, singleLine = true,
                    label = { Text(stringResource(id = R.string.staff_phone_hint)) }
                )
                // The password is asked for only when adding; in edit mode it stays "" and still
                // goes to onConfirm, where updates leave it out.
                if (!isEdit) {
                    OutlinedTextField(
                        modifier = Modifier.testTag("staff_password"),
                        value = password, onValueChange = { password = it }, singleLine = true,
                        label = { Text(stringResource(id = R.string.staff_password_hint)) }
                    )
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(modifier = Modifier.weight(1f), text = stringResource(id = R.string.can_return_food))
                    Switch(modifier = Modifier.testTag("staff_can_return"), checked = canReturn, onCheckedChange = { canReturn = it })
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(modifier = Modifier.weight(1f), text = stringResource(id = R.string.can_gift_food))
                    Switch(modifier = Modifier.testTag("staff_can_gift"), checked = canGift, onCheckedChange = { canGift = it })
                }
                Text(text = stringResource(id = R.string.staff_areas), fontWeight = FontWeight.Medium)
                // An area without id is treated as id 0 for both ticking and the test tag.
                areas.forEach { area ->
                    val areaId = (area.id ?: 0).toLong()
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("staff_area_$areaId")
                            .clickable { areaIds = if (areaId in areaIds) areaIds - areaId else areaIds + areaId },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A null onCheckedChange makes the checkbox display-only, so the row's
                        // click is the single toggle.
                        Checkbox(checked = areaId in areaIds, onCheckedChange = null)
                        Text(text = area.displayName(languageTag))
                    }
                }
                // Reset and delete need an existing staff, so they appear only in edit mode.
                if (isEdit) {
                    Row {
                        TextButton(modifier = Modifier.testTag("staff_reset_password"), onClick = onResetPassword) {
                            Text(stringResource(id = R.string.reset_password))
                        }
                        TextButton(modifier = Modifier.testTag("staff_delete"), onClick = onDelete) {
                            Text(stringResource(id = R.string.delete), color = OkColor.redLight)
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                modifier = Modifier.testTag("staff_save"),
                onClick = { onConfirm(nameZh, nameUg, phone, password, canReturn, canGift, areaIds) }
            ) { Text(stringResource(id = R.string.save)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(id = R.string.cancel)) }
        }
    )
}
