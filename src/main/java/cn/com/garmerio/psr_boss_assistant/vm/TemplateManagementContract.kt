/*
 * Defines the immutable screen state, user intents and one-off side effects for listing, editing
 * and deleting spec and flavor templates. Intents describe user actions, State carries what the
 * screen renders, and SideEffect reports save, delete and error outcomes.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseContract
import cn.com.garmerio.psr_boss_assistant.data.FlavorTemplate
import cn.com.garmerio.psr_boss_assistant.data.SpecTemplate

abstract class TemplateManagementContract {
    /**
     * Both template lists are kept together with kind, the selected TemplateKind, and each list
     * has its own nullable editing slot.
     */
    data class State(
        val isLoading: Boolean,
        val hasLoaded: Boolean,
        val languageTag: String,
        val kind: TemplateKind,
        val specTemplates: List<SpecTemplate>,
        val flavorTemplates: List<FlavorTemplate>,
        val editingSpec: SpecTemplate?,
        val editingFlavor: FlavorTemplate?,
        val pendingDeleteId: Long
    ) : BaseContract.UiState {
        companion object {
            /**
             * Starts not loading and not yet loaded, with language tag "zh", the Spec kind
             * selected, empty lists, no template being edited and pendingDeleteId 0L.
             */
            fun initial() = State(
                isLoading = false,
                hasLoaded = false,
                languageTag = "zh",
                kind = TemplateKind.Spec,
                specTemplates = emptyList(),
                flavorTemplates = emptyList(),
                editingSpec = null,
                editingFlavor = null,
                pendingDeleteId = 0L
            )
        }
    }

    /**
     * ShowEditSpec and ShowEditFlavor accept a null template, while AskDelete and ConfirmDelete
     * both carry a Long id.
     */
    sealed class Intent : BaseContract.Intent {
        data object LoadTemplates : Intent()
        data class SelectKind(val kind: TemplateKind) : Intent()
        data class ShowEditSpec(val template: SpecTemplate?) : Intent()
        data class ShowEditFlavor(val template: FlavorTemplate?) : Intent()
        data object DismissEdit : Intent()
        data class AskDelete(val id: Long) : Intent()
        data object DismissDelete : Intent()
        data class ConfirmDelete(val id: Long) : Intent()
        data class SaveSpec(val template: SpecTemplate) : Intent()
        data class SaveFlavor(val template: FlavorTemplate) : Intent()
    }

    /**
     * These outcomes are sent as separate events rather than stored in State, and ShowError
     * carries the Throwable itself.
     */
    sealed class SideEffect : BaseContract.SideEffect {
        data object SaveSuccess : SideEffect()
        data object DeleteSuccess : SideEffect()
        data class ShowError(val error: Throwable) : SideEffect()
    }
}
