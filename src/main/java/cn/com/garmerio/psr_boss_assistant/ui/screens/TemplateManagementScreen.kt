/*
 * Renders the spec and flavour templates under two tabs, driven by TemplateManagementViewModel
 * from Koin. Tapping a template, or the add button, opens its edit form (names and value rows in
 * Chinese and Uyghur), which the view model holds as editingSpec / editingFlavor; an existing
 * template's form also offers delete behind a confirmation. Errors open a message dialog. The bar,
 * tabs, dialog and fields are TableManagementScreen's.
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.data.FlavorTemplate
import cn.com.garmerio.psr_boss_assistant.data.SpecTemplate
import cn.com.garmerio.psr_boss_assistant.ui.components.FullScreenLoading
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainNav
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor
import cn.com.garmerio.psr_boss_assistant.vm.TemplateKind
import cn.com.garmerio.psr_boss_assistant.vm.TemplateManagementContract.Intent
import cn.com.garmerio.psr_boss_assistant.vm.TemplateManagementContract.SideEffect
import cn.com.garmerio.psr_boss_assistant.vm.TemplateManagementViewModel

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils

@Composable
fun TemplateManagementScreen(
    kind: TemplateKind,
    onBack: () -> Unit = { MainNav.back() },
    viewModel: TemplateManagementViewModel = koinViewModel()
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // The screen's current lifecycle state is read here and handed to Orbit's collectAsState along
    // with the view model.
    val state by viewModel.collectAsState(lifecycleOwner.lifecycle.currentStateAsState().value)
    // The error text lives only in this composable, not in the view model; null means no error
    // dialog, and the value is lost when the screen leaves composition.
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so this runs once each time the screen enters composition. SelectKind is sent
    // before LoadTemplates. A later change to the kind argument while the screen stays shown is
    // not applied; after entry, only the tabs change the kind.
    LaunchedEffect(Unit) {
        viewModel.setIntent(Intent.SelectKind(kind))
        viewModel.setIntent(Intent.LoadTemplates)
    }

    viewModel.collectSideEffect {
        when (it) {
            is SideEffect.ShowError -> {
                LogUtils.e("TemplateManagementScreen", it.error)
                // A null exception message becomes "", which the dialog below replaces with the
                // load-failed text.
                errorMessage = it.error.message.orEmpty()
            }
            SideEffect.SaveSuccess -> ToastUtils.showShort(R.string.save_success)
            SideEffect.DeleteSuccess -> ToastUtils.showShort(R.string.delete_success)
        }
    }

    // Layout is forced left-to-right for the whole screen, whatever the locale's direction, so the
    // tabs and rows keep one order in both languages.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(OkColor.grayLight5)
        ) {
            // The list and add button follow state.kind rather than the kind argument, so
            // switching tabs changes what is shown and what gets added.
            val isSpec = state.kind == TemplateKind.Spec
            Column(modifier = Modifier.fillMaxSize()) {
                // The shared bar is used with sorting hidden, so its sort callbacks do nothing.
                SortableTopBar(
                    title = stringResource(id = R.string.template_settings_title),
                    subtitle = null,
                    isSortMode = false,
                    showSort = false,
                    onBack = onBack,
                    onSortClick = {},
                    onSaveSort = {}
                )
                Box(modifier = Modifier.padding(vertical = 12.dp)) {
                    // onSelect gets true for the right tab. For example, tapping the flavour tab
                    // sends SelectKind(Flavor).
                    TwoTabs(
                        left = stringResource(id = R.string.spec_tab),
                        right = stringResource(id = R.string.flavor_tab),
                        rightSelected = !isSpec,
                        onSelect = { viewModel.setIntent(Intent.SelectKind(if (it) TemplateKind.Flavor else TemplateKind.Spec)) }
                    )
                }

                val count = if (isSpec) state.specTemplates.size else state.flavorTemplates.size
                // The empty message waits for hasLoaded. Before the first load finishes, an empty
                // list shows the bare LazyColumn instead of "no templates".
                if (state.hasLoaded && count == 0) {
                    ManagementEmptyState(
                        iconRes = R.drawable.ic_edit,
                        text = stringResource(id = if (isSpec) R.string.empty_spec_template else R.string.empty_flavor_template),
                        modifier = Modifier.weight(1f)
                    )
                } else {
                    // The 112 dp bottom padding lets the last card scroll clear of the add button,
                    // which floats over the bottom of the list.
                    LazyColumn(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 112.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        if (isSpec) {
                            val specs = state.specTemplates
                            // A tap sends the tapped template itself to ShowEditSpec, and the view
                            // model then holds it as editingSpec. Item keys come from the template
                            // id lambda.
                            val itemContent = SpecTemplateItem(specs) { viewModel.setIntent(Intent.ShowEditSpec(it)) }
                            items(
                                count = specs.size,
                                key = SpecTemplateKey({ _, t -> t.id }, specs),
                                contentType = SpecTemplateContentType(specs)
                            ) { index -> with(itemContent) { Content(index) } }
                        } else {
                            val flavors = state.flavorTemplates
                            val itemContent = FlavorTemplateItem(flavors) { viewModel.setIntent(Intent.ShowEditFlavor(it)) }
                            items(
                                count = flavors.size,
                                key = FlavorTemplateKey({ _, t -> t.id }, flavors),
                                contentType = FlavorTemplateContentType(flavors)
                            ) { index -> with(itemContent) { Content(index) } }
                        }
                    }
                }
            }

            // Adds a template of the kind shown; id 0 makes the view model create it.
            GradientAddButton(
                text = stringResource(id = R.string.add),
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .navigationBarsPadding()
                    .padding(bottom = 24.dp)
                    .zIndex(2f),
                onClick = {
                    viewModel.setIntent(if (isSpec) Intent.ShowEditSpec(SpecTemplate()) else Intent.ShowEditFlavor(FlavorTemplate()))
                }
            )

            // isEdit is true only for a positive id, so a template created by the add button opens
            // in add mode with no delete action. Save copies the edited names and values onto t,
            // keeping its id and any other fields.
            state.editingSpec?.let { t ->
                TemplateEditDialog(
                    key = t,
                    title = stringResource(id = R.string.spec_tab),
                    isEdit = t.id > 0,
                    nameZh = t.nameZh, nameUg = t.nameUg, valuesZh = t.valuesZh, valuesUg = t.valuesUg,
                    onDismiss = { viewModel.setIntent(Intent.DismissEdit) },
                    onDelete = { viewModel.setIntent(Intent.AskDelete(t.id)) },
                    onSave = { zh, ug, valuesZh, valuesUg ->
                        viewModel.setIntent(Intent.SaveSpec(t.copy(nameZh = zh, nameUg = ug, valuesZh = valuesZh, valuesUg = valuesUg)))
                    }
                )
            }
            // The flavour form mirrors the spec form but sends SaveFlavor. t.copy keeps the
            // flavour's id, so saving an existing template reuses it.
            state.editingFlavor?.let { t ->
                TemplateEditDialog(
                    key = t,
                    title = stringResource(id = R.string.flavor_tab),
                    isEdit = t.id > 0,
                    nameZh = t.nameZh, nameUg = t.nameUg, valuesZh = t.valuesZh, valuesUg = t.valuesUg,
                    onDismiss = { viewModel.setIntent(Intent.DismissEdit) },
                    onDelete = { viewModel.setIntent(Intent.AskDelete(t.id)) },
                    onSave = { zh, ug, valuesZh, valuesUg ->
                        viewModel.setIntent(Intent.SaveFlavor(t.copy(nameZh = zh, nameUg = ug, valuesZh = valuesZh, valuesUg = valuesUg)))
                    }
                )
            }

            // The view model deletes by state.kind, so the name is looked up in the list shown.
            if (state.pendingDeleteId != 0L) {
                // A pendingDeleteId of 0 means nothing is waiting to be deleted.
                val id = state.pendingDeleteId
                // The Chinese name is used, or the Uyghur one when the Chinese name is blank. If
                // the id is not in the shown list, name is null and the message gets "".
                val name = if (isSpec) state.specTemplates.firstOrNull { it.id == id }?.let { it.nameZh.ifBlank { it.nameUg } }
                else state.flavorTemplates.firstOrNull { it.id == id }?.let { it.nameZh.ifBlank { it.nameUg } }
                // The trailing lambda is the confirm action. It sends DismissEdit before
                // ConfirmDelete, so the edit form is closed before the delete is requested.
                ConfirmDeleteDialog(message = stringResource(id = R.string.delete_template_message, name.orEmpty()), onDismiss = { viewModel.setIntent(Intent.DismissDelete) }) {
                    viewModel.setIntent(Intent.DismissEdit)
                    viewModel.setIntent(Intent.ConfirmDelete(id))
                }
            }

            // Dismissing the dialog clears errorMessage, which removes it. For example, a
            // ShowError whose message is null shows the load_template_failed text.
            errorMessage?.let { ErrorMessageDialog(it.ifBlank { stringResource(R.string.load_template_failed) }) { errorMessage = null } }

            // The loading overlay is the last child of the Box, so it is drawn over the list and
            // the add button.
            if (state.isLoading) {
                FullScreenLoading()
            }
        }
    }
}

/** One template card: its name, and its values on a second line; a tap opens it for editing. */
@Composable
internal fun TemplateRow(title: String, values: List<String>, onEdit: () -> Unit) {
    // clip comes before background and clickable, so both the fill and the touch ripple follow the
    // rounded corners. padding comes after clickable, so the whole card, padding included, is the
    // tap target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(OkColor.white)
            .clickable(onClick = onEdit)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(text = title, color = OkColor.black, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            // For example, values ["Large", "Small"] show as "Large / Small". An empty list leaves
            // the second line empty.
            Text(
                modifier = Modifier.padding(top = 4.dp),
                text = values.joinToString(" / "),
                color = OkColor.grayDark1,
                fontSize = 13.sp
            )
        }
        Icon(
            painter = painterResource(id = R.drawable.ic_edit),
            contentDescription = stringResource(id = R.string.edit),
            modifier = Modifier.size(18.dp),
            tint = OkColor.grayLight1
        )
    }
}

/**
 * The add / edit form of either kind. Its text lives here, keyed on the template being edited;
 * save hands back both names and the value rows that are not wholly blank.
 */
@Composable
private fun TemplateEditDialog(
    key: Any,
    title: String,
    isEdit: Boolean,
    nameZh: String,
    nameUg: String,
    valuesZh: List<String>,
    valuesUg: List<String>,
    onDismiss: () -> Unit,
    onDelete: () -> Unit,
    onSave: (String, String, List<String>, List<String>) -> Unit
) {
    // remember compares its key with equals. The form text resets when a different template is
    // opened, but survives recompositions for the same one.
    var zh by remember(key) { mutableStateOf(nameZh) }
    var ug by remember(key) { mutableStateOf(nameUg) }
    // The row count is the larger of the two lists, and at least 1. The shorter side is padded
    // with "". For example, valuesZh [a, b] and valuesUg [x] give rows (a, x) and (b, ""). Two
    // empty lists give one blank row.
    var rows by remember(key) {
        mutableStateOf(
            List(maxOf(valuesZh.size, valuesUg.size, 1)) { TemplateValueRow(valuesZh.getOrElse(it) { "" }, valuesUg.getOrElse(it) { "" }) }
        )
    }
    // The title reads "Edit" or "Add" plus the kind, e.g. edit + spec tab. On confirm, a row is
    // dropped only when both sides are blank. A half-filled row keeps "" on the empty side, so the
    // two saved lists stay the same length and aligned. Names are passed on as typed, without
    // trimming or checks.
    NameFormDialog(
        title = stringResource(id = if (isEdit) R.string.edit else R.string.add) + " " + title,
        onDismiss = onDismiss,
        onConfirm = {
            val kept = rows.filter { it.zh.isNotBlank() || it.ug.isNotBlank() }
            onSave(zh, ug, kept.map { it.zh }, kept.map { it.ug })
        },
        extraAction = if (isEdit) {
            {
                // onDelete does not delete. The caller sends AskDelete, which opens the
                // confirmation.
                Text(
                    modifier = Modifier.clickable(onClick = onDelete),
                    text = stringResource(id = R.string.delete),
                    color = OkColor.redLight,
                    fontSize = 14.sp
                )
            }
        } else null
    ) {
        NameTextField(zh, stringResource(R.string.template_name_zh), { zh = it })
        NameTextField(ug, stringResource(R.string.template_name_ug), { ug = it })
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            text = stringResource(id = R.string.template_values),
            color = OkColor.grayDark1,
            fontSize = 14.sp
        )
        // The height cap of 240 dp makes a long value list scroll inside the form, keeping the
        // add-row link in view.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 240.dp)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // rows is read once here, so every item in this pass indexes the same list. The key
            // lambda returns the row's position. After a removal, the rows below take over the
            // keys of the ones above them.
            val current = rows
            items(
                count = current.size,
                key = TemplateItemKeyLookup({ index, _ -> index }, current),
                contentType = TemplateItemNullType(current)
            ) { index ->
                val row = current[index]
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Each edit builds a new list with the changed row at index. Assigning rows
                    // then triggers recomposition, since the list itself is never mutated in
                    // place.
                    TemplateValueField(row.zh, stringResource(R.string.value_zh_hint), Modifier.weight(1f)) { v ->
                        rows = rows.toMutableList().also { it[index] = row.copy(zh = v) }
                    }
                    TemplateValueField(row.ug, stringResource(R.string.value_ug_hint), Modifier.weight(1f).padding(start = 8.dp)) { v ->
                        rows = rows.toMutableList().also { it[index] = row.copy(ug = v) }
                    }
                    // Removal is by position. For example, deleting index 0 of [(a, x), (b, "")]
                    // leaves [(b, "")]. Removing the last row leaves none, and save then passes
                    // two empty lists.
                    Icon(
                        painter = painterResource(id = R.drawable.ic_trash),
                        contentDescription = stringResource(id = R.string.delete),
                        modifier = Modifier
                            .padding(start = 8.dp)
                            .size(20.dp)
                            .clickable { rows = rows.filterIndexed { i, _ -> i != index } },
                        tint = OkColor.grayLight1
                    )
                }
            }
        }
        // An appended row starts blank on both sides. If left that way, it is dropped on save.
        Text(
            modifier = Modifier
                .clickable { rows = rows + TemplateValueRow("", "") }
                .padding(horizontal = 16.dp, vertical = 4.dp),
            text = "＋ " + stringResource(id = R.string.add_value_row),
            color = OkColor.carrot,
            fontSize = 14.sp
        )
    }
}

@Composable
private fun TemplateValueField(value: String, placeholder: String, modifier: Modifier, onValueChange: (String) -> Unit) {
    // Used for both sides of each value row. The field is single-line and passes each change
    // straight to the caller's lambda.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        placeholder = { Text(text = placeholder, color = OkColor.grayLight1, fontSize = 13.sp) },
        singleLine = true,
        shape = RoundedCornerShape(9.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = OkColor.grayLight2,
            unfocusedBorderColor = OkColor.grayLight3,
            cursorColor = OkColor.carrot
        )
    )
}
